/*
 * Stand-in for Google Mobile Ads' AdSize: i = the 320x50 banner, m = the 300x250 medium
 * rectangle (sizes in dp).
 */
package w3;

public class g_2 {
    public static final g_2 i = new g_2(320, 50);
    public static final g_2 m = new g_2(300, 250);

    private final int width;
    private final int height;

    public g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
