/*
 * Stand-in for Google Mobile Ads' LoadAdError. The stand-in SDK has no ads, so every load fails
 * with NO_FILL.
 */
package w3;

public class l_2 extends a_2 {
    public static final int ERROR_CODE_NO_FILL = 3;

    public l_2(int code, String message) {
        super(code, message);
    }

    public static l_2 noFill() {
        return new l_2(ERROR_CODE_NO_FILL, "No fill.");
    }
}
