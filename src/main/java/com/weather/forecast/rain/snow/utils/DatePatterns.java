package com.weather.forecast.rain.snow.utils;

/** The date formats the user may pick (DATE_FORMAT preference). */
public interface DatePatterns {

    /**
     * SimpleDateFormat patterns. Utils.getDateFormatPattern returns a stored one as it is, so any
     * entry here must stay a valid pattern.
     */
    String[] PATTERNS = {
            "MMM d, yyyy",
            "d MMM yyyy",
            "EEE, MMM d, yyyy",
            "MM/dd/yyyy",
            "dd/MM/yyyy",
            "yyyy/MM/dd",
            "MM-dd-yyyy",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy"
    };
}
