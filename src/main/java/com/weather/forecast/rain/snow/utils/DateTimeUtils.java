/*
 * Formats timestamps as date strings, either at a fixed UTC offset, in a named time zone, or in
 * the device zone. Most date formatters use the same order of choices: a pattern the user saved
 * under "DATE_FORMAT", then the system date-format setting, then the locale's medium date format.
 * Other methods print with an explicit Joda pattern or medium style, optionally in the app's
 * configured locale. getOffsetMillis turns a weather entity's hour offset into the millisecond
 * offset the offset-based formatters take. Every formatter logs any exception and returns an empty
 * string instead of throwing.
 */
package com.weather.forecast.rain.snow.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Only static helpers; the class is abstract and never instantiated here.
 */
public abstract class DateTimeUtils {
    /**
     * Builds today's date at the given offset with a leading short weekday, unless the chosen date
     * format already starts with that weekday.
     */
    public static String formatDateWithDay(Context context, int currentOffsetMillis) {
        StringBuilder stringBuilder = new StringBuilder();
        // Weekday text comes from the Joda "EEE" pattern in the default locale, e.g. "Mon", while
        // the date text below may use another pattern or format.
        String day = formatWithPattern(System.currentTimeMillis(), currentOffsetMillis, "EEE");
        String formatDate = formatDateTime(context, System.currentTimeMillis(), currentOffsetMillis);

        // Example: if the date text is "Tue, 4 Jun" and day is "Tue", nothing is prepended. If
        // formatWithPattern failed and returned "", every string starts with it, so no prefix is
        // added. If only formatDate is empty, the result trims to "Tue,".
        if (!formatDate.startsWith(day)) {
            stringBuilder.append(day).append(", ");
        }
        stringBuilder.append(formatDate);
        return stringBuilder.toString().trim();
    }

    /**
     * Prints the instant shifted to offsetMillis, so a location's local date can differ from the
     * device's date near midnight.
     */
    public static String formatDateTime(Context context, long timeMillis, int offsetMillis) {
        try {
            // Joda accepts offsets only within about plus or minus 24 hours; anything outside
            // throws, which the catch turns into "".
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(timeMillis, dateTimeZone);

            // if use your custom date time format
            final String customFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            // The saved value "SYSTEM_DATE_FORMAT", in any letter case, or an empty value, falls
            // through to the system setting below.
            if (!customFormat.isEmpty() && !customFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                // The saved string is read as a Joda pattern; an invalid one throws
                // IllegalArgumentException and the method returns "".
                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(customFormat);
                return dateTimeFormatter.print(dateTime);
            }

            final String datePattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            java.text.DateFormat dateFormat;
            // An unset or empty system date-format setting falls back to the locale's medium date
            // style from the application context.
            if (TextUtils.isEmpty(datePattern)) {
                dateFormat = DateFormat.getMediumDateFormat(context.getApplicationContext());
            } else {
                // The system pattern is applied with the default locale.
                dateFormat = new SimpleDateFormat(datePattern);
            }
            // Either format prints at offsetMillis, like the custom pattern, not in the device zone.
            dateFormat.setTimeZone(dateTimeZone.toTimeZone());

            // Trimming removes any leading or trailing spaces the system pattern produces.
            return dateFormat.format(dateTime.getMillis()).trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    /**
     * Prints the medium date style at the given offset in the first locale of the app's resource
     * configuration.
     */
    public static String formatMonthDayLocale(long timeMillis, int offsetMillis, Context context) {
        try {
            Locale locale;
            // Android 7.0 and later expose a locale list; older versions expose a single locale
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(timeMillis, dateTimeZone);
            // Style "M-" means medium date and no time part.
            DateTimeFormatter fmt = DateTimeFormat.forStyle("M-").withLocale(locale);
            return fmt.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    public static String formatDateInTimeZone(Context context, long timeMillis, String timeZone) {
        try {
            // Java maps an unknown zone id to GMT instead of failing, so a bad id still prints a
            // date, at UTC.
            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
            DateTime dateTime = new DateTime(timeMillis, dateTimeZone);

            // if use your custom date time format
            final String customFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!customFormat.isEmpty() && !customFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(customFormat);
                return dateTimeFormatter.print(dateTime);
            }

            final String datePattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            java.text.DateFormat dateFormat;
            if (TextUtils.isEmpty(datePattern)) {
                dateFormat = DateFormat.getMediumDateFormat(context.getApplicationContext());
            } else {
                dateFormat = new SimpleDateFormat(datePattern);
            }
            dateFormat.setTimeZone(dateTimeZone.toTimeZone());

            return dateFormat.format(dateTime.getMillis()).trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    /**
     * Unlike the offset and named-zone versions, neither java.text format gets a zone here,
     * because both already print in the device's default zone.
     */
    public static String formatDateDefaultZone(Context context, long timeMillis) {
        try {
            DateTimeZone dateTimeZone = DateTimeZone.getDefault();
            DateTime dateTime = new DateTime(timeMillis, dateTimeZone);

            // if use your custom date time format
            final String customFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!customFormat.isEmpty() && !customFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(customFormat);
                return dateTimeFormatter.print(dateTime);
            }

            final String datePattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            java.text.DateFormat dateFormat;
            if (TextUtils.isEmpty(datePattern)) {
                dateFormat = DateFormat.getMediumDateFormat(context.getApplicationContext());
            } else {
                dateFormat = new SimpleDateFormat(datePattern);
            }

            return dateFormat.format(dateTime.getMillis()).trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    /**
     * Without withLocale, Joda uses the default locale for month and weekday names.
     */
    public static String formatWithPattern(long timeMillis, int offsetMillis, String datePattern) {
        try {
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(datePattern);

            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(timeMillis, dateTimeZone);
            return dateTimeFormatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * Same as formatWithPattern, but month and weekday names follow the app's configured locale.
     */
    public static String formatWithPatternLocale(long timeMillis, int offsetMillis, String datePattern, Context context) {
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(datePattern).withLocale(locale);

            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(timeMillis, dateTimeZone);
            return dateTimeFormatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * Equivalent to formatWithPattern with the current time.
     */
    public static String formatCurrentTime(int offsetMillis, String datePattern) {
        try {
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(datePattern);
            DateTimeZone dateTimeZone = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(System.currentTimeMillis(), dateTimeZone);
            return dateTimeFormatter.print(dateTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String formatCurrentMonthDayLocale(Context context) {
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            // Printing a raw millisecond value uses the device's default zone, not any location
            // offset.
            long currentTime = Calendar.getInstance().getTime().getTime();
            DateTimeFormatter fmt = DateTimeFormat.forStyle("M-").withLocale(locale);
            return fmt.print(currentTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String formatCurrentDateWithPattern(Context context, String pattern) {
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            // As above, the date is printed in the device's default zone.
            long currentTime = Calendar.getInstance().getTime().getTime();
            DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern).withLocale(locale);
            return fmt.print(currentTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * The entity's offset is a decimal hour count, so half-hour and quarter-hour zones are
     * supported.
     */
    public static int getOffsetMillis(WeatherEntity weatherEntity) {
        int offset;
        try {
            float offsetHours = Float.parseFloat(weatherEntity.getOffset());
            // Example: "5.5" gives 5.5 * 3600000 = 19800000 ms; "-3" gives -10800000 ms.
            offset = (int) (offsetHours * 60.0F * 60.0F * 1000.0F);
        } catch (Exception e) {
            // Reached when the offset text is null or not a number, or when the entity itself is
            // null.
            DebugLog.loge("get offset of weather data fail: " + e.getMessage());
            // Falls back to the device's current offset: for a raw offset of 3600000 ms during
            // daylight time with 3600000 ms savings, the result is 7200000 ms.
            offset = TimeZone.getDefault().getRawOffset();
            boolean isDaylightTime = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
            if (isDaylightTime) {
                offset += TimeZone.getDefault().getDSTSavings();
            }
        }
        return offset;
    }
}
