package com.weather.forecast.rain.snow.utils;

public interface CountryCodes {

    /**
     * ISO 3166-1 alpha-2 codes. How this list is used is decided by its callers.
     */
    String[] fahrenheitCountryCodes = {
            "BS",  // Bahamas
            "BZ",  // Belize
            "KY",  // Cayman Islands
            "PW",  // Palau
            "US"   // United States
    };

    /**
     * Countries whose local city list is seeded. Entries are compared case-insensitively.
     */
    String[] localCityCountryCodes = {
            "GB",  // United Kingdom
            "US",  // United States
            "WS",  // Samoa
            "BS",  // Bahamas
            "BZ",  // Belize
            "VG",  // British Virgin Islands
            "VI",  // U.S. Virgin Islands
            "KY",  // Cayman Islands
            "DM",  // Dominica
            "DO",  // Dominican Republic
            "GD",  // Grenada
            "MM"   // Myanmar
    };
}
