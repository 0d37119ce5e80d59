/*
 * Builds and shows three popup dialogs that fill cached layouts with weather readings: one for
 * current conditions, one for a fuller current-conditions view with sun and moon times, and one
 * for a single day or hour. Each show method inflates its layout on its first call and stores the
 * root view and its child views in fields. Later calls reuse those views, detaching the root from
 * any old parent before placing it in a new Dialog. Readings are formatted from string preferences
 * read on every call: a Fahrenheit flag, a 12-hour flag, and units for wind speed, pressure and
 * precipitation. Each call then creates a fresh Dialog, stretches it to full width, centres it,
 * and rebinds the close button to dismiss that dialog.
 */
package com.weather.forecast.rain.snow.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Precipitation;
import com.weather.forecast.rain.snow.models.Pressure;
import com.weather.forecast.rain.snow.models.WindSpeed;
import com.weather.forecast.rain.snow.models.weather.Currently;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Holds no weather data of its own, only cached views, so one instance can show its popups again
 * and again. The three popups use separate layouts, and each show method touches only its own
 * group of fields.
 */
public class WeatherDetailDialog {
    /**
     * Child views of the day/hour popup layout. They are found once, when hourlyItemView is first
     * inflated, and then rewritten on each showHourlyDetailPopup call. They stay null until that
     * first call.
     */
    TextView hourlySummary;
    TextView hourlyTimeHour;
    TextView hourlyDate;
    TextView hourlyHumidity;
    TextView hourlyChanceOfRain;
    TextView hourlyPrecipitation;
    TextView hourlyWindSpeed;
    TextView hourlyWindChill;
    TextView hourlyDewPoint;
    TextView hourlyCloudCover;
    TextView hourlyPressure;
    TextView hourlyTemperature;
    TextView hourlyMinTemperature;
    TextView hourlyMaxTemperature;
    TextView hourlyWindDirection;
    TextView hourlyOzone;
    TextView hourlyDay;
    TextView hourlyUvIndex;
    TextView hourlySunrise;
    TextView hourlySunset;
    TextView hourlyMoonPhases;
    /**
     * hourlyTypeTemperature and hourlyTemperatureType are two different views: the hour branch
     * writes the unit letter into the first, and the day branch writes it into the second.
     */
    TextView hourlyTypeTemperature;
    TextView hourlyTemperatureType;

    /**
     * Its click listener is replaced on every showHourlyDetailPopup call, so it always dismisses
     * the most recently created dialog.
     */
    View hourlyCloseButton;

    ImageView hourlyWeatherIcon;

    /**
     * These two layouts are switched per branch: the day branch shows the min/max pair and hides
     * the single temperature, and the hour branch does the reverse.
     */
    LinearLayout hourlyTemperatureLayout;
    LinearLayout hourlyMinMaxTemperatureLayout;

    /**
     * Root of the day/hour popup. A non-null value means the child fields above have already been
     * looked up.
     */
    private View hourlyItemView;

    /**
     * Root of the current-conditions popup, inflated on the first showCurrentlyPopup call. The
     * fields down to currentlyContainer are looked up from it.
     */
    private View currentlyView;
    private TextView currentlyDate;
    private TextView currentlyHour;
    private TextView currentlyTemperature;
    private TextView currentlyTypeTemperature;
    private TextView currentlyMaxTemperature;
    private TextView currentlyMinTemperature;
    private TextView currentlyRainProbability;
    private TextView currentlyWind;
    private TextView currentlyWindSpeed;
    private TextView currentlySummary;
    private ImageView currentlySummaryIcon;
    private ImageView currentlyCloseButton;
    private View currentlyContainer;

    /**
     * Root of the detail popup, inflated on the first showWeatherDetailPopup call. The detail text
     * fields and the three image fields below are looked up from it.
     */
    private View weatherDetailView;
    private TextView detailChanceOfRain;
    private TextView detailPrecipitation;
    private TextView detailHumidity;
    private TextView detailUvIndex;
    private TextView detailApparentTemperature;
    private TextView detailDewPoint;
    private TextView detailPressure;
    private TextView detailCloudCover;
    private TextView detailSunrise;
    private TextView detailSunset;
    private TextView detailMoonPhases;

    private ImageView detailWeatherIcon;
    private ImageView moonPhaseIcon;
    private ImageView closeButtonDetail;
    /**
     * Creates no views. Each popup layout is inflated lazily with the Context of the first call to
     * its show method, and later calls reuse those views even if they pass another Context.
     */
    public WeatherDetailDialog() {
    }

    /**
     * Reads the 12-hour preference as a string. Boolean.parseBoolean gives true only for "true" in
     * any letter case, so a missing value (null) or any other text means 24-hour output.
     */
    public boolean is12HourFormat(Context context) {
        String format = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);
        return Boolean.parseBoolean(format);
    }

    /**
     * Parsed the same way as is12HourFormat: only "true", ignoring case, selects Fahrenheit. A
     * missing value or any other text falls back to the branches that pass values through
     * convertFahrenheitToCelsius and label them "C".
     */
    public boolean isFahrenheit(Context context) {
        String convert = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
        return Boolean.parseBoolean(convert);
    }

    /**
     * Fills and shows the current-conditions popup. The current reading supplies the icon, time,
     * summary, temperature, precipitation chance and wind, while dataDay supplies only the day's
     * minimum and maximum. Any exception inside the try, such as a null summary or a null dataDay,
     * is printed, and no dialog appears if it happens before show().
     */
    public void showCurrentlyPopup(Context context, Currently currently, int timezone, DataDay dataDay) {
        // The layout and its children are looked up only once; later calls go straight to
        // rebinding the same views.
        if (null == currentlyView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            currentlyView = inflater.inflate(R.layout.popup_detail_currently, null);
            currentlyDate = currentlyView.findViewById(R.id.wfr_tvDate);
            currentlyHour = currentlyView.findViewById(R.id.wfr_tvHour);
            currentlyTemperature = currentlyView.findViewById(R.id.wfr_tvTemperature);
            currentlyTypeTemperature = currentlyView.findViewById(R.id.wfr_tvTypeTemperature);
            currentlyMaxTemperature = currentlyView.findViewById(R.id.wfr_tvMaxTemperature);
            currentlyMinTemperature = currentlyView.findViewById(R.id.wfr_tvMinTemperature);
            currentlyRainProbability = currentlyView.findViewById(R.id.wfr_tv_rain_probability);
            currentlyWind = currentlyView.findViewById(R.id.wfr_tvWind);
            currentlyWindSpeed = currentlyView.findViewById(R.id.wfr_tv_wind_speed);
            currentlySummary = currentlyView.findViewById(R.id.wfr_tvSummary);
            currentlySummaryIcon = currentlyView.findViewById(R.id.wfr_iv_summary);
            currentlyCloseButton = currentlyView.findViewById(R.id.wfr_iv_close_dialog);
            currentlyContainer = currentlyView.findViewById(R.id.wfr_rl_dialog_container);
        }
        try {
            // A cached view that still belongs to an earlier dialog's content frame must be
            // detached, because setContentView below throws when the view already has a parent.
            // Removing every child of that parent frees the view for the new dialog.
            if (null != currentlyView.getParent()) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            // The icon is chosen from the icon code first. It is then overridden when the summary
            // contains "Humid" (case-sensitive), so a summary such as "Humid and Overcast" gets
            // the humid banner whatever its icon code.
            int conditionIcon = Utils.getWeatherIconRes(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                conditionIcon = R.drawable.wfr_little_humid_banner;
            }

            currentlySummaryIcon.setImageResource(conditionIcon);

            // Times are scaled from seconds to milliseconds. The long literal 1000L keeps the
            // product in long arithmetic, so current epoch values do not overflow an int. This
            // popup always uses the 24-hour pattern and ignores is12HourFormat.
            currentlyDate.setText(DateTimeUtils.formatWithPattern(currently.getTime() * 1000L, timezone, "EEE.MM/dd/yyyy"));
            currentlyHour.setText(DateTimeUtils.formatWithPattern(currently.getTime() * 1000L, timezone, "HH:mm"));

            currentlySummary.setText(Utils.getLocalizedSummary(currently.getSummary(), context));
            // With the Fahrenheit flag, the raw values are rounded and shown as they are.
            // Otherwise each value passes through convertFahrenheitToCelsius first. Math.round on
            // a double returns a long, so 71.6 shows as "72".
            if (isFahrenheit(context)) {
                currentlyTemperature.setText(Math.round(currently.getTemperature()) + "");
                currentlyMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
                currentlyMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
                currentlyTypeTemperature.setText("F");
            } else {
                // Both branches of this range test set the same rounded text, so the displayed
                // temperature does not depend on the test.
                if (Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) > 0) {
                    currentlyTemperature.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) + "");
                } else {
                    currentlyTemperature.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) + "");
                }
                currentlyMinTemperature.setText(Math.round(Utils.convertFahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                currentlyMaxTemperature.setText(Math.round(Utils.convertFahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                currentlyTypeTemperature.setText("C");
            }
            // Builds text of the form "(type) 40%": the bracketed text from getPrecipTypeText, a
            // space, the whole percentage, then "%". Here the brackets are added whatever
            // getPrecipTypeText returns, unlike in the detail popup.
            StringBuilder probability = new StringBuilder();
            probability.append("(")
                    .append(Utils.getPrecipTypeText(context, currently.getPrecipType()))
                    .append(")");
            // The probability is a fraction stored as a string, and null counts as "0". For
            // example, "0.4" becomes (int)(0.4f * 100) = 40, and the cast truncates rather than
            // rounds. Text that is not a number throws NumberFormatException and is shown as 0.
            try {
                probability.append(" ")
                        .append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                probability.append(" 0");
            }
            probability.append("%");
            currentlyRainProbability.setText(probability.toString().trim());

            // The unit preference defaults to the Kmh name, so an unset value takes the first
            // branch. Each branch re-reads the preference and compares it with one enum name. A
            // stored value matching none of Kmh, Ms, Knot or Fts shows the raw speed, rounded,
            // with the miles label.
            StringBuilder windSpeed = new StringBuilder();
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeed.append(String.valueOf(Math.round(Utils.convertToKmh(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.wfr_distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeed.append(String.valueOf(Math.round(Utils.convertToMs(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.wfr_distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeed.append(String.valueOf(Math.round(Utils.convertToKnot(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.wfr_distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT",
                    WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeed.append(String.valueOf(Math.round(Utils.convertToFts(currently.getWindSpeed()))));
                windSpeed.append(" ").append(context.getString(R.string.wfr_distance_fts));
            } else {
                windSpeed.append(String.valueOf(Math.round(currently.getWindSpeed())));
                windSpeed.append(" ").append(context.getString(R.string.wfr_distance_mi));
            }
            // The direction text comes from the bearing alone; the speed text built above goes
            // into its own view.
            currentlyWind.setText(Utils.getWindDirection(currently.getWindBearing(), context));
            currentlyWindSpeed.setText(windSpeed.toString());
            // A new Dialog is made on every call, while the content view is reused from the cache.
            final Dialog dialog = new Dialog(context);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The no-title feature is requested before this call because Android rejects feature
            // requests once content has been added to the window.
            dialog.setContentView(currentlyView);
            dialog.show();
            // Window attributes are applied after show(). A copy of the current attributes is
            // taken so other settings survive; then width is set to fill the screen, height to
            // wrap the content, and the window is centred.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            // Rebinding here points the reused close button at this call's dialog; without it, the
            // button would keep dismissing an older one. A failure from dismiss is logged rather
            // than thrown.
            currentlyCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });

        } catch (Exception e) {
            // Failures are only printed. The caller gets no signal, and no dialog appears if the
            // failure happened before show().
            e.printStackTrace();
        }
    }

    /**
     * Fills and shows the detail popup for current conditions: cloud cover, humidity, dew point,
     * apparent temperature, precipitation, pressure, UV and precipitation chance. Sunrise, sunset
     * and moon phase come from the first entry of the daily forecast. timeOffset is passed to
     * every time format.
     */
    public void showWeatherDetailPopup(Context context, WeatherEntity weatherEntity, Currently currently, int timeOffset) {
        if (weatherDetailView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            weatherDetailView = inflater.inflate(R.layout.popup_weather_detail, null);
            detailHumidity = weatherDetailView.findViewById(R.id.wfr_tvHumidity);
            detailChanceOfRain = weatherDetailView.findViewById(R.id.wfr_tv_chance_of_rain);
            detailPrecipitation = weatherDetailView.findViewById(R.id.wfr_tvPrecipitation);
            detailApparentTemperature = weatherDetailView.findViewById(R.id.wfr_tvWillHome);
            detailSunrise = weatherDetailView.findViewById(R.id.wfr_tvSunrise);
            detailDewPoint = weatherDetailView.findViewById(R.id.wfr_tvDewPoint);
            detailCloudCover = weatherDetailView.findViewById(R.id.wfr_tvCloudCover);
            detailUvIndex = weatherDetailView.findViewById(R.id.wfr_tv_uv_index);
            detailPressure = weatherDetailView.findViewById(R.id.wfr_tvPressure);
            detailSunset = weatherDetailView.findViewById(R.id.wfr_tvSunset);
            detailMoonPhases = weatherDetailView.findViewById(R.id.wfr_tv_moon_phases);
            detailWeatherIcon = weatherDetailView.findViewById(R.id.wfr_ivWeatherHome);
            moonPhaseIcon = weatherDetailView.findViewById(R.id.wfr_iv_moon_phases);
            closeButtonDetail = weatherDetailView.findViewById(R.id.wfr_iv_close_dialog);
        }
        try {
            if (null != weatherDetailView.getParent()) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }
            // The icon is chosen the same way as in the current-conditions popup, including the
            // case-sensitive "Humid" override.
            int conditionIcon = Utils.getWeatherIconRes(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                conditionIcon = R.drawable.wfr_little_humid_banner;
            }
            // Fractions become whole percentages: 0.456 * 100 = 45.6, which rounds to 46 and shows
            // as "46%".
            detailCloudCover.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + "%");
            detailWeatherIcon.setImageResource(conditionIcon);
            detailHumidity.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + "%");
            // Dew point and apparent temperature follow the same Fahrenheit rule as the other
            // popups. Neither gets a unit letter in this popup.
            if (isFahrenheit(context)) {
                detailDewPoint.setText(String.valueOf(Math.round(currently.getDewPoint())));
                detailApparentTemperature.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                detailDewPoint.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(currently.getDewPoint()))));
                detailApparentTemperature.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(currently.getApparentTemperature()))));
            }
            // "#0.##" keeps at least one integer digit and at most two decimals, dropping trailing
            // zeros. So 0 shows as "0", 0.5 as "0.5", and 1.456 as "1.46" (DecimalFormat rounds
            // half-even by default).
            NumberFormat precipitation = new DecimalFormat("#0.##");
            // An unset preference means mm, which shows the intensity unconverted. Any other
            // stored value goes through convertMmToInch and gets the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                detailPrecipitation.setText(String.valueOf(precipitation.format(currently.getPrecipIntensity())
                        + " " + context.getString(R.string.wfr_unit_mm)));
            } else {
                detailPrecipitation.setText(precipitation.format(Utils.convertMmToInch(currently.getPrecipIntensity()))
                        + " " + context.getString(R.string.wfr_unit_in));
            }

            // Checked in the order mmHg, inHg, hPa; anything else, including the default mbar,
            // falls to the last branch. hPa and mbar show the same rounded number and differ only
            // in the label. The inHg value is also rounded to a whole number, so 29.6 shows as 30.
            if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                detailPressure.setText(String.valueOf(Math.round(Utils.convertMbarToMmHg(currently.getPressure())))
                        + " " + context.getString(R.string.wfr_unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                detailPressure.setText(String.valueOf(Math.round(Utils.convertMbarToInHg(currently.getPressure())))
                        + " " + context.getString(R.string.wfr_unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT",
                    Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                detailPressure.setText(String.valueOf(Math.round(currently.getPressure()))
                        + " " + context.getString(R.string.wfr_unit_hPa));
            } else {
                detailPressure.setText(String.valueOf(Math.round(currently.getPressure()))
                        + " " + context.getString(R.string.wfr_unit_mbar));
            }
            // The number shown is truncated by the cast, while the level text is computed from the
            // unrounded index. An index of 6.8 shows as "6 (" followed by the level for 6.8 and
            // ")".
            int uvNumber = (int) currently.getUvIndex();
            String uv = Utils.getUvIndexLevel(context, currently.getUvIndex());
            StringBuilder sb = new StringBuilder();
            sb.append(uvNumber + " (" + uv + ")");
            detailUvIndex.setText(sb.toString());

            // Here the bracketed type is added only when isPrecipTypeEmpty reports the type as not
            // empty. Otherwise the string starts with the space before the number, which trim then
            // removes, giving for example "40%".
            StringBuilder probability = new StringBuilder();
            if (!Utils.isPrecipTypeEmpty(context, currently.getPrecipType())) {
                probability.append("(")
                        .append(Utils.getPrecipTypeText(context, currently.getPrecipType()))
                        .append(")");
            }
            // The same parse rule as the other popups: null counts as "0", the cast truncates, and
            // text that is not a number shows as 0.
            try {
                probability.append(" ")
                        .append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                probability.append(" 0");
            }
            probability.append("%");
            detailChanceOfRain.setText(probability.toString().trim());
            // Sunrise and sunset come from index 0 of the daily data. An empty or null daily list
            // throws, and the outer catch logs it before any dialog is shown. The 12-hour pattern
            // "hh:mm a" adds the AM/PM marker.
            if (!is12HourFormat(context)) {
                detailSunrise.setText(DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                detailSunset.setText(DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                detailSunrise.setText(DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                detailSunset.setText(DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }
            // The moon phase is stored as a string and parsed twice, once for the name and once
            // for the icon. A non-numeric value throws NumberFormatException, which the outer
            // catch logs, and the popup is not shown.
            detailMoonPhases.setText(Utils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(Utils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Dialog setup mirrors showCurrentlyPopup: a new dialog, no title, the cached view as
            // content, then full-width centred attributes applied after show().
            final Dialog dialog = new Dialog(context);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            // Rebound on every call so the cached close button dismisses this call's dialog and
            // not an earlier one.
            closeButtonDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });

        } catch (Exception e) {
            // Unlike showCurrentlyPopup, failures here go to DebugLog.loge and are not rethrown.
            DebugLog.loge(e);
        }
    }

    /**
     * Shows one popup layout for either a day or an hour. dataDay wins when both are given, and
     * dataHour is used only when dataDay is null. With neither, only the icon is set to a default,
     * and the dialog shows whatever text an earlier call left in the cached views. There is no try
     * block, so any exception from the data or parsing reaches the caller. timezone drives time
     * formatting, timeZoneId only the day label, and moonPhase only the hour branch.
     */
    public void showHourlyDetailPopup(Context context, DataDay dataDay, DataHour dataHour, int timezone, String timeZoneId, String moonPhase) {
        // The layout is inflated and looked up once. Every later call rewrites the same views,
        // which is why each branch below sets visibility explicitly instead of relying on the
        // layout defaults.
        if (null == hourlyItemView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialoglayout = inflater.inflate(R.layout.popup_weather_detail_item, null);
            hourlyItemView = dialoglayout;

            hourlySummary = dialoglayout.findViewById(R.id.wfr_tv_summary_item);
            hourlyTimeHour = dialoglayout.findViewById(R.id.wfr_tvTimeHour);
            hourlyDate = dialoglayout.findViewById(R.id.wfr_tvDateHourly);
            hourlyHumidity = dialoglayout.findViewById(R.id.wfr_tvHumidity);
            hourlyChanceOfRain = dialoglayout.findViewById(R.id.wfr_tv_chance_of_rain);
            hourlyPrecipitation = dialoglayout.findViewById(R.id.wfr_tvPrecipitation);
            hourlyWindSpeed = dialoglayout.findViewById(R.id.wfr_tvWidSpeed);
            hourlyWindChill = dialoglayout.findViewById(R.id.wfr_tvWillChill);
            hourlyDewPoint = dialoglayout.findViewById(R.id.wfr_tvDewPoint);
            hourlyCloudCover = dialoglayout.findViewById(R.id.wfr_tvCloudCover);
            hourlyPressure = dialoglayout.findViewById(R.id.wfr_tvPressure);
            hourlyWeatherIcon = dialoglayout.findViewById(R.id.wfr_ivWeather);
            hourlyTemperature = dialoglayout.findViewById(R.id.wfr_tvTemperature);
            hourlyMinTemperature = dialoglayout.findViewById(R.id.wfr_tvMinTemperature);
            hourlyMaxTemperature = dialoglayout.findViewById(R.id.wfr_tvMaxTemperature);
            hourlyWindDirection = dialoglayout.findViewById(R.id.wfr_tvWindDrect);
            hourlyDay = dialoglayout.findViewById(R.id.wfr_tvDay);
            hourlyTypeTemperature = dialoglayout.findViewById(R.id.wfr_tvTypeTemperature);
            hourlyTemperatureLayout = dialoglayout.findViewById(R.id.wfr_llTemperature);
            hourlyMinMaxTemperatureLayout = dialoglayout.findViewById(R.id.wfr_llMinMaxTemperature);
            hourlyOzone = dialoglayout.findViewById(R.id.wfr_tv_ozone);
            hourlyUvIndex = dialoglayout.findViewById(R.id.wfr_tv_uv_index);
            hourlySunrise = dialoglayout.findViewById(R.id.wfr_tv_sunrise);
            hourlySunset = dialoglayout.findViewById(R.id.wfr_tv_sunset);
            hourlyMoonPhases = dialoglayout.findViewById(R.id.wfr_tv_moon_phases);
            hourlyCloseButton = dialoglayout.findViewById(R.id.wfr_iv_close_dialog);
            hourlyTemperatureType = dialoglayout.findViewById(R.id.wfr_tvTemperatureType);
        }
        // Each branch below assigns this before it is used for the icon.
        int weatherDrawableResId = 0;
        // Same pattern as the detail popup: at most two decimals, trailing zeros dropped, so 2.50
        // shows as "2.5".
        NumberFormat precipitation = new DecimalFormat("#0.##");
        if (null != dataDay) {
            // Sunrise and sunset rows apply only to days. They are looked up on each call rather
            // than cached, and made visible here because an earlier hour popup may have hidden
            // them.
            LinearLayout sunriseLayout = hourlyItemView.findViewById(R.id.wfr_ll_sunrise);
            sunriseLayout.setVisibility(View.VISIBLE);

            LinearLayout sunsetLayout = hourlyItemView.findViewById(R.id.wfr_ll_sunset);
            sunsetLayout.setVisibility(View.VISIBLE);

            hourlyDay.setVisibility(View.VISIBLE);
            // A day shows a min/max pair instead of a single temperature.
            hourlyTemperatureLayout.setVisibility(View.GONE);
            hourlyMinMaxTemperatureLayout.setVisibility(View.VISIBLE);

            // The apparent-temperature view gets the day's maximum apparent temperature. The unit
            // letter goes into hourlyTemperatureType, not into hourlyTypeTemperature as in the
            // hour branch.
            if (isFahrenheit(context)) {
                hourlyWindChill.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                hourlyDewPoint.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                hourlyMaxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                hourlyMinTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
                hourlyTemperatureType.setText("F");
            } else {
                hourlyWindChill.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                hourlyDewPoint.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(dataDay.getDewPoint()))));
                hourlyMaxTemperature.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(dataDay.getTemperatureMax()))));
                hourlyMinTemperature.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(dataDay.getTemperatureMin()))));
                hourlyTemperatureType.setText("C");
            }

            // An unset preference means mm and shows the raw intensity; any other value is passed
            // through convertMmToInch and gets the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                hourlyPrecipitation.setText(String.valueOf(precipitation.format(dataDay.getPrecipIntensity()) + " " + context.getString(R.string.wfr_unit_mm)));
            } else {
                hourlyPrecipitation.setText(precipitation.format(Utils.convertMmToInch(dataDay.getPrecipIntensity()))
                        + " " + context.getString(R.string.wfr_unit_in));
            }

            // Checked in the order mmHg, inHg, hPa, then mbar for anything else, including the
            // unset default. Math.round gives a whole number before the label is appended.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                hourlyPressure.setText(String.valueOf(Math.round(Utils.convertMbarToMmHg(dataDay.getPressure())) + " " + context.getString(R.string.wfr_unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                hourlyPressure.setText(String.valueOf(Math.round(Utils.convertMbarToInHg(dataDay.getPressure())) + " " + context.getString(R.string.wfr_unit_inHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                hourlyPressure.setText(String.valueOf(Math.round(dataDay.getPressure()) + " " + context.getString(R.string.wfr_unit_hPa)));
            } else {
                hourlyPressure.setText(String.valueOf(Math.round(dataDay.getPressure()) + " " + context.getString(R.string.wfr_unit_mbar)));
            }

            // Same unit choice as the current-conditions popup: an unset value takes the Kmh
            // branch, and an unmatched value shows the raw speed with the miles label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                hourlyWindSpeed.setText(String.valueOf(Math.round(Utils.convertToKmh(dataDay.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_km)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                hourlyWindSpeed.setText(String.valueOf(Math.round(Utils.convertToMs(dataDay.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_ms)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                hourlyWindSpeed.setText(String.valueOf(Math.round(Utils.convertToKnot(dataDay.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_knot)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                hourlyWindSpeed.setText(String.valueOf(Math.round(Utils.convertToFts(dataDay.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_fts)));
            } else {
                hourlyWindSpeed.setText(String.valueOf(Math.round(dataDay.getWindSpeed()) + " " + context.getString(R.string.wfr_distance_mi)));
            }

            // The cast truncates the displayed number, while the level text uses the full value,
            // so 2.9 shows as "2 (" plus the level for 2.9 and ")".
            int uvNumber = (int) dataDay.getUvIndex();
            String uv = Utils.getUvIndexLevel(context, dataDay.getUvIndex());
            StringBuilder sb = new StringBuilder();
            sb.append(uvNumber + " (" + uv + ")");
            hourlyUvIndex.setText(sb.toString());
            hourlyCloudCover.setText(String.valueOf(Math.round(dataDay.getCloudCover() * 100)) + "%");
            hourlySummary.setText(Utils.getLocalizedSummary(dataDay.getSummary(), context));
            // The day view is shown but left empty; the day label goes into hourlyDate instead.
            hourlyDay.setText("");
            // The day time is passed to getDayLabel as given, in seconds, together with the caller's
            // time zone id. The time field below multiplies it by 1000 first.
            String day = Utils.getDayLabel(dataDay.getTime(), timeZoneId, context);
            hourlyDate.setText(day);
            // For a day, the time view gets the full formatDateTime string rather than an hour
            // pattern.
            hourlyTimeHour.setText(DateTimeUtils.formatDateTime(context, dataDay.getTime() * 1000L, timezone));
            hourlyHumidity.setText(String.valueOf(Math.round(dataDay.getHumidity() * 100)) + "%");
            // Hidden after the layout toggles so that text left by an earlier hour popup never
            // appears on a day.
            hourlyTemperature.setVisibility(View.GONE);
            // Sunrise and sunset use timezone, not timeZoneId, and follow the 12-hour preference.
            if (!is12HourFormat(context)) {
                hourlySunrise.setText(DateTimeUtils.formatWithPattern(dataDay.getSunriseTime() * 1000L, timezone, "HH:mm"));
                hourlySunset.setText(DateTimeUtils.formatWithPattern(dataDay.getSunsetTime() * 1000L, timezone, "HH:mm"));
            } else {
                hourlySunrise.setText(DateTimeUtils.formatWithPattern(dataDay.getSunriseTime() * 1000L, timezone, "hh:mm a"));
                hourlySunset.setText(DateTimeUtils.formatWithPattern(dataDay.getSunsetTime() * 1000L, timezone, "hh:mm a"));
            }
            hourlyWindDirection.setText(Utils.getWindDirection(dataDay.getWindBearing(), context));
            // A day's moon phase comes from dataDay. A null or non-numeric string throws to the
            // caller, because this method has no catch.
            hourlyMoonPhases.setText(Utils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));

            StringBuilder probability = new StringBuilder();
            // As in the detail popup, brackets appear only for a non-empty type, and trim removes
            // the leading space otherwise.
            if (!Utils.isPrecipTypeEmpty(context, dataDay.getPrecipType())) {
                probability.append("(")
                        .append(Utils.getPrecipTypeText(context, dataDay.getPrecipType()))
                        .append(")");
            }
            try {
                probability.append(" ")
                        .append((int) (Float.parseFloat(dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                probability.append(" 0");
            }
            probability.append("%");
            hourlyChanceOfRain.setText(probability.toString().trim());
            // Ozone is appended unrounded, followed by a space and the Dobson unit label.
            hourlyOzone.setText(dataDay.getOzone() + " " + context.getString(R.string.wfr_unit_dobson));
            // The day icon follows the same rule as the other popups, with the case-sensitive
            // "Humid" override.
            weatherDrawableResId = Utils.getWeatherIconRes(dataDay.getIcon());
            if (dataDay.getSummary().contains("Humid")) {
                weatherDrawableResId = R.drawable.wfr_little_humid_banner;
            }
        } else if (null != dataHour) {
            LinearLayout sunriseLayout = hourlyItemView.findViewById(R.id.wfr_ll_sunrise);
            sunriseLayout.setVisibility(View.GONE);

            LinearLayout sunsetLayout = hourlyItemView.findViewById(R.id.wfr_ll_sunset);
            sunsetLayout.setVisibility(View.GONE);

            hourlyDay.setVisibility(View.GONE);
            hourlyTemperatureLayout.setVisibility(View.VISIBLE);
            hourlyTemperature.setVisibility(View.VISIBLE);
            hourlyMinMaxTemperatureLayout.setVisibility(View.GONE);

            // Apparent temperature goes into the same view that the day branch fills with the
            // maximum apparent temperature. The unit letter goes into hourlyTypeTemperature.
            if (isFahrenheit(context)) {
                hourlyDewPoint.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                hourlyWindChill.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                hourlyTemperature.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                hourlyTypeTemperature.setText("F");
            } else {
                hourlyDewPoint.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(dataHour.getDewPoint()))));
                hourlyWindChill.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(dataHour.getApparentTemperature()))));
                hourlyTemperature.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(dataHour.getTemperature()))));
                hourlyTypeTemperature.setText("C");
            }

            // Same pressure order as the day branch: mmHg, inHg, hPa, and mbar for anything else.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                hourlyPressure.setText(String.valueOf(Math.round(Utils.convertMbarToMmHg(dataHour.getPressure()))) + " " + context.getString(R.string.wfr_unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                hourlyPressure.setText(String.valueOf(Math.round(Utils.convertMbarToInHg(dataHour.getPressure()))) + " " + context.getString(R.string.wfr_unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                hourlyPressure.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.wfr_unit_hPa));
            } else {
                hourlyPressure.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.wfr_unit_mbar));
            }

            // An unset preference means mm; any other value goes through convertMmToInch.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                hourlyPrecipitation.setText(String.valueOf(precipitation.format(dataHour.getPrecipIntensity()) + " " + context.getString(R.string.wfr_unit_mm)));
            } else {
                hourlyPrecipitation.setText(precipitation.format(Utils.convertMmToInch(dataHour.getPrecipIntensity()))
                        + " " + context.getString(R.string.wfr_unit_in));
            }

            // An unset value takes the Kmh branch; a value matching no listed unit shows the raw
            // speed with the miles label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                hourlyWindSpeed.setText(String.valueOf(Math.round(Utils.convertToKmh(dataHour.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_km)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                hourlyWindSpeed.setText(String.valueOf(Math.round(Utils.convertToMs(dataHour.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_ms)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                hourlyWindSpeed.setText(String.valueOf(Math.round(Utils.convertToKnot(dataHour.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_knot)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                hourlyWindSpeed.setText(String.valueOf(Math.round(Utils.convertToFts(dataHour.getWindSpeed())) + " " + context.getString(R.string.wfr_distance_fts)));
            } else {
                hourlyWindSpeed.setText(String.valueOf(Math.round(dataHour.getWindSpeed()) + " " + context.getString(R.string.wfr_distance_mi)));
            }
            // The cast truncates the shown number, while the level text uses the unrounded index.
            int uvNumber = (int) dataHour.getUvIndex();
            String uv = Utils.getUvIndexLevel(context, dataHour.getUvIndex());
            StringBuilder sb = new StringBuilder();
            sb.append(uvNumber + " (" + uv + ")");
            hourlyUvIndex.setText(sb.toString());

            // For an hour, the time view holds the hour in the chosen 12- or 24-hour pattern, and
            // the date view gets the formatDateTime string. This is the reverse of how the day
            // branch uses these two views.
            if (!is12HourFormat(context)) {
                hourlyTimeHour.setText(DateTimeUtils.formatWithPattern(dataHour.getTime() * 1000L, timezone, "HH:mm"));
            } else {
                hourlyTimeHour.setText(DateTimeUtils.formatWithPattern(dataHour.getTime() * 1000L, timezone, "hh:mm a"));
            }

            hourlySummary.setText(Utils.getLocalizedSummary(dataHour.getSummary(), context));
            hourlyDate.setText(DateTimeUtils.formatDateTime(context, dataHour.getTime() * 1000L, timezone));
            hourlyCloudCover.setText(String.valueOf(Math.round(dataHour.getCloudCover() * 100)) + "%");
            hourlyHumidity.setText(String.valueOf(Math.round(dataHour.getHumidity() * 100)) + "%");
            hourlyWindDirection.setText(Utils.getWindDirection(dataHour.getWindBearing(), context));
            // Hours carry no moon phase of their own, so the caller's moonPhase string is parsed.
            // A null or non-numeric value throws to the caller.
            hourlyMoonPhases.setText(Utils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            // As in showCurrentlyPopup, the bracketed type is always added here, without the
            // isPrecipTypeEmpty check used for days.
            StringBuilder probability = new StringBuilder();
            probability.append("(")
                    .append(Utils.getPrecipTypeText(context, dataHour.getPrecipType()))
                    .append(")");
            // A null probability counts as "0", the cast truncates, so "0.25" gives 25, and text
            // that is not a number shows as 0.
            try {
                probability.append(" ")
                        .append((int) (Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                probability.append(" 0");
            }
            probability.append("%");
            hourlyChanceOfRain.setText(probability.toString().trim());
            hourlyOzone.setText(dataHour.getOzone() + " " + context.getString(R.string.wfr_unit_dobson));
            // The hour icon is chosen from the icon code, with the same "Humid" override.
            weatherDrawableResId = Utils.getWeatherIconRes(dataHour.getIcon());
            if (dataHour.getSummary().contains("Humid")) {
                weatherDrawableResId = R.drawable.wfr_little_humid_banner;
            }
        } else {
            // With no day and no hour, only this default icon is set, and every text view keeps
            // its previous contents.
            weatherDrawableResId = R.drawable.wfr_sun_paritial_cloud;
        }
        hourlyWeatherIcon.setImageResource(weatherDrawableResId);
        // The cached view must be detached from an earlier dialog's frame, or setContentView
        // throws because the view already has a parent.
        if (null != hourlyItemView.getParent()) {
            ((ViewGroup) hourlyItemView.getParent()).removeAllViews();
        }
        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView adds content, or Android
        // rejects the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //setting custom layout to dialog
        dialog.setContentView(hourlyItemView);
        dialog.show();
        // Applied after show(): the current attributes are copied, then the window is set to full
        // width, content height and centred.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        // The lambda captures this call's dialog, replacing the listener from any earlier call on
        // the shared close button.
        hourlyCloseButton.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    /**
     * Dismisses the given dialog and logs any exception from dismiss instead of letting it reach
     * the click handler.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
