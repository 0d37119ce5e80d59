/*
 * Stand-in for Google Mobile Ads' AdRequest; f_2.a_2 is its Builder (c = build).
 */
package w3;

public class f_2 {

    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
