package com.weather.forecast.rain.snow.models.search;

import java.util.List;

/** The results of one address search, with the text searched for. */
public class SearchAddress {
    /**
     * These are public fields with no defaults, so results stays null unless set.
     */
    public String key;
    public List<SearchAddressEntity> results;
}
