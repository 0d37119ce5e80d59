package ads;

import h4.a_2;
import w3.h_2;

/**
 * The ad views the main screen loads and its pages show, the data types the detail lists are built
 * for, and the count of detail screens opened.
 */
public class AdConfig {

    public static final String TYPE_HOURLY = "TYPE_HOURLY";
    public static final String TYPE_DAILY = "TYPE_DAILY";

    public static h_2 bannerAdView;
    public static h_2 mediumAdView;
    public static a_2 rewardAd;

    /** The address the rate dialog offers for feedback. */
    public static String exitAdId = "";

    public static int detailScreenCount = 0;
}
