/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback: a = clicked, b = dismissed,
 * c = failed to show, e = showed.
 */
package w3;

public abstract class k_2 {
    public void a() {
    }

    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}
