package com.weather.forecast.rain.snow;

public abstract class BuildFlags {

    /**
     * Parsed from strings so the values are not compile-time constants; only "true" (any case)
     * yields true.
     */
    public static final boolean flagOne =
                                Boolean.parseBoolean("false");

    public static final boolean flagTwo =
                                Boolean.parseBoolean("true");

    public static final boolean flagThree =
                                Boolean.parseBoolean("true");

    public static final boolean flagFour =
                                Boolean.parseBoolean("false");

    public static final boolean testAds =
                                Boolean.parseBoolean("false");

}
