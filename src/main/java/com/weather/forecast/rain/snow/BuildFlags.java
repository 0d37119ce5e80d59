/*
 * Build-time feature switches, each read through a static final boolean field.
 */
package com.weather.forecast.rain.snow;

public abstract class BuildFlags {

    /**
     * Because the value comes from a method call rather than a literal, these fields are not
     * compile-time constants, so other classes read them at runtime instead of inlining them.
     */
    public static final boolean saveWeatherInSharedPreference =
                                Boolean.parseBoolean("false");

    public static final boolean adsEnabled =
                                Boolean.parseBoolean("true");

    public static final boolean openAppAdEnabled =
                                Boolean.parseBoolean("true");

    public static final boolean flagFour =
                                Boolean.parseBoolean("false");

    public static final boolean testAds =
                                Boolean.parseBoolean("false");

}
