/*
 * Shows the weather for one saved address: current conditions, up to 24 hourly entries, a daily
 * list with temperature bars, an hourly temperature line chart, plus banner areas and entry points
 * to the radar map. setAddress (or a pull-to-refresh via fetchWeatherData) starts a background
 * task that reads the stored WeatherEntity for the "lat,lng" key from ApplicationModules. If that
 * stored entity is recent enough it goes straight to updateUi; otherwise WeatherRequester is asked
 * for fresh data. The JSON that reaches onSuccess is parsed and saved by WeatherFetchTask, which
 * then calls updateUi. updateUi keeps the entity and its current and first-day parts in fields,
 * and the unit, time-format and background callbacks redraw the screen from those fields without a
 * new request. Several navigation taps first show the shared interstitial ad and leave the real
 * action in FirstActivityScreen.pendingAdAction.
 */
package com.weather.forecast.rain.snow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.BarChartItem;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Precipitation;
import com.weather.forecast.rain.snow.models.Pressure;
import com.weather.forecast.rain.snow.models.WindSpeed;
import com.weather.forecast.rain.snow.models.weather.Currently;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.AdUtils;
import com.weather.forecast.rain.snow.utils.RemoteConfigHelper;
import com.weather.forecast.rain.snow.utils.ShareUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import adapters.DailyAdapter;
import adapters.DailyChartAdapter;
import adapters.HourlyForecastAdapter;
import ads.AdConfig;
import callback.ActivityCallbacks;
import callback.DetailListener;
import callback.HourItemListener;
import app.weather.units.RoundedLabelFormatter;
import com.android.volley.VolleyError;
import weather.data.RequestType;
import weather.data.WeatherRequester;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Serves as its own listener for view clicks, pull-to-refresh, hour and day item taps, and
 * app-wide setting changes. The request callbacks onSuccess, onFailure and onErrorResponse
 * override versions in BaseFragment and call them after their own work.
 */
public class HomeWeatherFragment extends BaseFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        HourItemListener, DetailListener, ActivityCallbacks {
    /**
     * Created on the first tap of either detail button and then reused for both the
     * current-conditions popup and the full-detail popup.
     */
    private WeatherDetailDialog currentlyDetailDialog;
    HourlyForecastAdapter hourlyAdapter;
    DailyAdapter dailyAdapter;
    /**
     * Null until updateUi first succeeds. LocationWeatherTask uses that null to decide whether
     * stored data should be drawn, and the chart, the day bars and the day-tap handler read the
     * hourly and daily data from here.
     */
    private WeatherEntity weatherEntity;
    /**
     * Replaced by setAddress or the "Address" argument. Its geometry holds the coordinates used as
     * the storage key and as the request position.
     */
    private Address address = new Address();
    /**
     * Start as empty objects and are replaced in updateUi. showWindSpeed and the unit-change
     * handlers render from these two fields, so they show the last drawn data.
     */
    private Currently currently = new Currently();
    private DataDay dailyDay = new DataDay();
    /**
     * After updateUi this holds at most 24 entries. It is passed to the hourly adapter and bundled
     * for HourlyDetailFragment.
     */
    private ArrayList hourlyData = new ArrayList<>();
    /**
     * After updateUi the last entry is dropped whenever there are 8 or more days. This list feeds
     * the day adapter, the minimum list widths and the detail fragments.
     */
    private ArrayList dailyData = new ArrayList<>();
    private String timezone;
    /**
     * Milliseconds added to UTC times when formatting, derived from the entity's offset in hours.
     * For example, an offset of "5.5" becomes 5.5 × 60 × 60 × 1000 = 19,800,000.
     */
    private int timezoneOffset = 0;
    LocationWeatherTask locationTask;
    LinearLayout radarContainer;
    LinearLayout radarOverlayContainer;
    private View rootView;
    private View overlayBlocker;
    private WeatherRequester weatherPresenter;
    private WeatherFetchTask weatherFetchTask;
    /**
     * Set by setAddress. When true, updateUi stores the entity in preferences and replaces the
     * offset with the device's own zone offset.
     */
    private boolean saveToDatabase;
    private ScrollView weatherScrollView, adsScrollView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout weatherDetailLayout, currentlyDetailLayout, clickLocationLayout,
            nativeHomeLayout, adsTwoLayout, bottomAdsLayout, mediumAdsLayout,
            homeWeatherLayout, nativeAdBottomLayout, radarLabelLayout;
    private RelativeLayout adsView;
    private ImageView weatherIconImage, precipTypeImage, moonPhaseImage, rateImage, shareImage, radarImage;
    private Button radarButton;
    private RecyclerView hourRecycler, dayRecycler, dailyChartRecycler;
    private LineChart hourlyChart;
    private TextView hourTypeLabel, chanceOfRainText, moonPhaseText, dateText, hourText,
            temperatureText, summaryText, maxTemperatureText, minTemperatureText, temperatureTypeText,
            rainProbabilityText, windSpeedText, apparentTemperatureText, humidityText, precipitationText, windText,
            sunriseText, dewPointText, cloudCoverText, pressureText, sunsetText, uvIndexText, currentlyDetailButtonText,
            weatherDetailButtonText;
    /**
     * Bound to the main looper so the delayed map refresh runs on the UI thread. onDestroy removes
     * any pending post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposted with a 200 ms delay after a temperature unit change and after AddressWeatherTask
     * finishes, on API 27 and above.
     */
    private final Runnable refreshRunnable = () -> fetchLocationWeather();

    AddressWeatherTask addressTask;

    /**
     * Reads the wind-speed unit preference, which defaults to km/h, and converts the stored speed
     * with the matching Utils converter before rounding. The preference is read again for each
     * branch. An unrecognised stored value falls through to the raw reading, labelled with the mi
     * string.
     */
    private void showWindSpeed() {
        if (currently == null) return;

        StringBuilder builder = new StringBuilder();

        WindSpeed units = WindSpeed.Kmh;

        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", units.toString()).equals(units.toString())) {
            builder.append(String.valueOf(Math.round(Utils.convertToKmh(currently.getWindSpeed()))))
                    .append(" ")
                    .append(getContext().getString(R.string.wfr_distance_km));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", units.toString()).equals(WindSpeed.Ms.toString())) {

            builder.append(String.valueOf(Math.round(Utils.convertToMs(currently.getWindSpeed()))))
                    .append(" ")
                    .append(getContext().getString(R.string.wfr_distance_ms));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", units.toString()).equals(WindSpeed.Knot.toString())) {

            builder.append(String.valueOf(Math.round(Utils.convertToKnot(currently.getWindSpeed()))))
                    .append(" ")
                    .append(getContext().getString(R.string.wfr_distance_knot));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", units.toString()).equals(WindSpeed.Fts.toString())) {

            builder.append(String.valueOf(Math.round(Utils.convertToFts(currently.getWindSpeed()))))
                    .append(" ")
                    .append(getContext().getString(R.string.wfr_distance_fts));
        } else {
            builder.append(String.valueOf(Math.round(currently.getWindSpeed())))
                    .append(" ")
                    .append(getContext().getString(R.string.wfr_distance_mi));
        }
        // Called from updateUi and from onWindSpeedUnitChanged, so a unit change redraws only this
        // field.
        windSpeedText.setText(builder.toString());
    }


    /**
     * Opens the policy page in an external viewer. The page is opened only when some activity can
     * handle the view intent, and any failure is swallowed so the tap does nothing.
     */
    private void openPrivacyPolicy() {
        try {
            Uri uri = Uri.parse("https://privacy-policy.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager packageManager = requireContext().getPackageManager();
            if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Map opening is delegated to the host. When the fragment is attached to any other activity,
     * the tap has no effect.
     */
    private void openRadarMap() {
        if (getContext() instanceof FirstActivityScreen) {
            ((FirstActivityScreen) getContext()).openMap();
        }
    }

    /**
     * Packs the address as a Serializable under "Address" and the flag under "Load". onCreateView
     * reads back only "Address".
     */
    public static HomeWeatherFragment newInstance(Address address, boolean autoLocationChange) {
        HomeWeatherFragment fragment = new HomeWeatherFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", autoLocationChange);
        bundle.putSerializable("Address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the map container inside this fragment's own child manager. It is skipped once
     * state is saved, and it uses commitAllowingStateLoss, so a late call cannot throw for a saved
     * state. Any other exception is ignored.
     */
    private void showMapFragment(double latitude, double longitude, String addressName) {
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (isAdded() && !fragmentManager.isStateSaved()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.map_container, MapWeatherFragment.newInstance(latitude, longitude));
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With openMap true the host opens its full map. Otherwise the embedded map is rebuilt at the
     * address coordinates, which requires the address to have geometry and location;
     * fetchLocationWeather checks the geometry first.
     */
    private void refreshLocation(boolean openMap) {
        if (getContext() instanceof FirstActivityScreen) {
            if (openMap) {
                ((FirstActivityScreen) getContext()).openMap();
            } else {
                showMapFragment(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), address.getFormatted_address());
            }
        }
    }


    /**
     * Draws one WeatherEntity into every view, then rebuilds the hourly and daily lists and the
     * chart. It returns early when the fragment is detached. Its callers in the tasks wrap it in
     * try/catch, so a parse error or missing daily entry stops the drawing part way without
     * crashing.
     */
    private void updateUi(WeatherEntity weatherEntity) {
        if (getContext() == null) return;
        if (saveToDatabase) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        // The preference save above runs before this check whenever saveToDatabase is set.
        if (weatherEntity == null) return;
        DebugLog.loge("updateUI");
        this.weatherEntity = weatherEntity;
        try {
            // A non-numeric offset leaves the previous value in place, which is 0 before the first
            // successful load.
            this.timezoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException ignored) {
        }
        // Both scroll views go back to the top so a new location starts at its header.
        weatherScrollView.fullScroll(ScrollView.FOCUS_UP);

        adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        currently = weatherEntity.getCurrently();
        // For the saved home address, the device's current offset is used, with daylight saving
        // included when it is active. For example, a raw offset of 3,600,000 plus 3,600,000 DST
        // savings gives 7,200,000. That value is stored under KEY_HOME_ADDRESS_OFFSET.
        if (saveToDatabase) {
            TimeZone tz = TimeZone.getDefault();
            int rawOffset = tz.getRawOffset();
            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                rawOffset += tz.getDSTSavings();
            }
            if (timezoneOffset != rawOffset) {
                timezoneOffset = rawOffset;
            }
            PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timezoneOffset, getContext());
        }

        int iconResId = Utils.getWeatherIconRes(currently.getIcon());

        // When the summary mentions "Humid", the humidity drawable is used. The same resource is
        // also set on precipTypeImage further down.
        if (currently.getSummary().contains("Humid")) iconResId = R.drawable.wt_humidity;

        timezone = weatherEntity.getTimezone();

        // API times are in seconds, so they are multiplied by 1000 to get milliseconds before
        // formatting with the address offset.
        dateText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPatternLocale(currently.getTime() * 1000L, timezoneOffset, "EEE", getContext()) + " " + com.weather.forecast.rain.snow.utils.DateTimeUtils.formatMonthDayLocale(currently.getTime() * 1000L, timezoneOffset, getContext()));

        hourText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));

        summaryText.setText(Utils.getLocalizedSummary(currently.getSummary(), getContext()));

        hourlyData = weatherEntity.getHourly().getData();

        // Keeps only indices 0 through 23. For example, 48 hourly entries become the first 24,
        // while exactly 24 or fewer are kept as they are.
        if (hourlyData != null && hourlyData.size() > 24) {
            ArrayList<DataHour> subHourlyData = new ArrayList<>();
            for (int i = 0; i <= 23; i++) {
                subHourlyData.add((DataHour) hourlyData.get(i));
            }
            hourlyData = subHourlyData;
        }

        dailyData = weatherEntity.getDaily().getData();

        // Drops the final day when there are 8 or more. For example, 8 days become 7, and 7 days
        // stay 7.
        if (dailyData != null && dailyData.size() >= 8) {
            dailyData.remove(dailyData.size() - 1);
        }

        // Index 0 is read without a size check. An empty daily list throws here, and the exception
        // is caught by the calling task.
        dailyDay = weatherEntity.getDaily().getData().get(0);
        // Sunrise and sunset come from the first day and use "HH:mm" or "hh:mm a", depending on
        // the 12-hour setting.
        if (!isTwelveHourFormat()) {
            sunriseText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
            sunsetText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
        } else {
            sunriseText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
            sunsetText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
        }

        // Overwrites the hourText value set above with the formatCurrentTime result for the same
        // offset, and fills the AM/PM label.
        updateHourTime();

        // Stored temperatures are treated as Fahrenheit. The Celsius path converts each value
        // through Utils before rounding.
        if (isFahrenheit()) {
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(dailyDay.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(dailyDay.getTemperatureMax()) + "");
            temperatureTypeText.setText("F");

        } else { // Temperature type is Celcius
            boolean betweenZeroAndTen = Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) > 0;
            if (betweenZeroAndTen) {
                temperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) + "");
            } else {
                temperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) + "");
            }
            minTemperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(dailyDay.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(dailyDay.getTemperatureMax())) + "");
            temperatureTypeText.setText("C");
        }

        weatherIconImage.setImageResource(iconResId);

        // Cloud cover and humidity arrive as fractions. For example, 0.43 × 100 rounds to 43 and
        // is shown as "43%".
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");

        humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
        // The moon phase string is parsed as a double here and on the next line. Non-numeric text
        // throws NumberFormatException, which is not caught in this method.
        moonPhaseText.setText(Utils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));
        moonPhaseImage.setImageResource(Utils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
        // The number shown is truncated, while the level text uses the unrounded value. For
        // example, 5.8 is shown as "5" with the level for 5.8.
        int uvValue = (int) currently.getUvIndex();
        String uvLevel = Utils.getUvIndexLevel(getContext(), currently.getUvIndex());
        uvIndexText.setText(uvValue + " (" + uvLevel + ")");

        // Builds the rain text. A known type gives "(" + type + ")". A null probability counts as
        // "0", and an unparsable one appends " 0". For example, type text Rain with "0.35" yields
        // "(Rain) 35%", and no type yields " 35%", which is trimmed to "35%".
        StringBuilder sb = new StringBuilder();
        if (!Utils.isPrecipTypeEmpty(getContext(), currently.getPrecipType()))
            sb.append("(")
                    .append(Utils.getPrecipTypeText(getContext(), currently.getPrecipType()))
                    .append(")");

        try {
            sb.append(" ")
                    .append((int) (Float.parseFloat(currently.getPrecipProbability() == null
                            ? "0" : currently.getPrecipProbability()) * 100));
        } catch (NumberFormatException ignored) {
            sb.append(" 0");
        }
        sb.append("%");

        chanceOfRainText.setText(sb.toString().trim());

        rainProbabilityText.setText(sb.toString().trim());

        // Prints up to six decimals without trailing zeros. For example, 0.25 is shown as "0.25"
        // and 2.0 as "2".
        NumberFormat decimalFormat = new DecimalFormat("#0.######");

        if (isFahrenheit()) {
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            apparentTemperatureText.setText(Math.round(currently.getApparentTemperature()) + "");
        } else {
            dewPointText.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getDewPoint())) + "");
            apparentTemperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getApparentTemperature())) + "");
        }
        showWindSpeed();
        windText.setText(Utils.getWindDirection(currently.getWindBearing(), getContext()));

        // Millimetres are the default. Any other stored unit is converted to inches with the inch
        // label.
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())
                .equals(Precipitation.mm.toString())) {

            precipitationText.setText(String.valueOf(decimalFormat.format(currently.getPrecipIntensity())
                    + " " + getContext().getString(R.string.wfr_unit_mm)));
        } else {
            precipitationText.setText(decimalFormat.format(Utils.convertMmToInch(currently.getPrecipIntensity()))
                    + " "
                    + getContext().getString(R.string.wfr_unit_in)
            );
        }


        // mmHg and inHg are converted from millibars. hPa and any other value print the same
        // rounded number and differ only in the label.
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.mmHg.toString())) {
            pressureText.setText(String.valueOf(Math.round(Utils.convertMbarToMmHg(currently.getPressure()))) + " " + getContext().getString(R.string.wfr_unit_mmHg));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.inHg.toString())) {
            pressureText.setText(String.valueOf(Math.round(Utils.convertMbarToInHg(currently.getPressure()))) + " " + getContext().getString(R.string.wfr_unit_inHg));
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.hPa.toString())) {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.wfr_unit_hPa));
        } else {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.wfr_unit_mbar));
        }

        setupHourlyList();

        setupDailyList();

        precipTypeImage.setImageResource(iconResId);

        // The host activity's background follows the current icon, unless the user has hidden the
        // background image.
        activity.setHomeIcon(Utils.getBackgroundResource(currently.getIcon()), isBackgroundImageHidden());

        // Posted so the visibility check runs after the summary text has been applied.
        summaryText.post(() -> updateDetailVisibility());

        scrollHourlyLater();
    }

    /**
     * Sets the chart's vertical range from a sorted copy, so the caller's order is kept. The top
     * is max + 2 and the bottom is min − 5; for example, temperatures 12..20 give a range of
     * 7..22. Elements must be Integers because of the int casts, and an empty list leaves the axis
     * unchanged.
     */
    private void setChartAxisRange(ArrayList list, YAxis axis) {
        ArrayList sortedList = new ArrayList<>(list);
        Collections.sort(sortedList);

        if (!sortedList.isEmpty()) {
            int maxValue = (int) sortedList.get(sortedList.size() - 1) + 2;
            int minValue = (int) sortedList.get(0) - 5;
            axis.setAxisMaximum(maxValue);
            axis.setAxisMinimum(minValue);
        }
    }

    /**
     * Posts to the looper of the calling thread, so the scroll runs after the current pass in
     * which the adapter was just set.
     */
    private void scrollHourlyLater() {
        new Handler().post(() -> scrollHourlyToEnd());
    }

    /**
     * Moves to the last hour only when Utils allows it for this context. A missing adapter or list
     * throws, and the exception is only logged.
     */
    private void scrollHourlyToEnd() {
        if (!Utils.shouldScrollToEnd(getContext())) return;

        try {
            int lastIndex = hourRecycler.getAdapter().getItemCount() - 1;
            hourRecycler.scrollToPosition(lastIndex);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Pull-to-refresh is allowed only while the weather scroll view is at its very top, so a
     * downward drag inside the content scrolls instead of refreshing. It is registered as a
     * scroll-change listener in bindViews.
     */
    private void updateRefreshEnabled() {
        if (weatherScrollView.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void onShareClicked(View v) {
        ShareUtils.shareApp(getActivity());
    }

    /**
     * Opens the map at once when no interstitial is loaded or remote config disables ads here.
     * Otherwise it shows the ad and leaves the map opening in pendingAdAction. If the fragment is
     * not added, nothing happens. Any exception falls back to opening the map directly.
     */
    private void onRadarClicked(View v) {
        try {
            if (FirstActivityScreen.interstitialAd == null || !RemoteConfigHelper.isOpenAdsInFirstFragment(requireContext())) {
                openRadarMap();
                return;
            }

            if (isAdded()) {
                FirstActivityScreen.interstitialAd.show(requireActivity());

                FirstActivityScreen.pendingAdAction = () -> openMapAfterRadar();
            }

        } catch (Exception e) {
            openRadarMap();
        }
    }

    private void onPrivacyClicked(View v) {
        openPrivacyPolicy();
    }

    private void onRateClicked(View v) {
        ShareUtils.openRateApp(getContext());
    }

    /**
     * The deferred action stored by onRadarClicked.
     */
    private void openMapAfterRadar() {
        openRadarMap();
    }

    /**
     * Same gate as onRadarClicked, wired to the radar image.
     */
    private void onWeatherRadarClicked(View v) {
        try {
            if (FirstActivityScreen.interstitialAd == null || !RemoteConfigHelper.isOpenAdsInFirstFragment(requireContext())) {
                openRadarMap();
                return;
            }

            if (isAdded()) {
                FirstActivityScreen.interstitialAd.show(requireActivity());

                FirstActivityScreen.pendingAdAction = () -> openMapAfterWeatherRadar();
            }

        } catch (Exception e) {
            openRadarMap();
        }
    }

    private void openMapAfterWeatherRadar() {
        openRadarMap();
    }

    /**
     * Same gate as onRadarClicked, wired to the radar label row.
     */
    private void onRadarLabelClicked(View v) {
        try {
            if (FirstActivityScreen.interstitialAd == null || !RemoteConfigHelper.isOpenAdsInFirstFragment(requireContext())) {
                openRadarMap();
                return;
            }

            if (isAdded()) {
                FirstActivityScreen.interstitialAd.show(requireActivity());

                FirstActivityScreen.pendingAdAction = () -> openMapAfterLabel();
            }

        } catch (Exception e) {
            openRadarMap();
        }
    }

    private void openMapAfterLabel() {
        openRadarMap();
    }

    /**
     * Same gate as onRadarClicked, wired to the transparent blocker over the embedded map shown on
     * API 27 and above.
     */
    private void onOverlayClicked(View v) {
        try {
            if (FirstActivityScreen.interstitialAd == null || !RemoteConfigHelper.isOpenAdsInFirstFragment(requireContext())) {
                openRadarMap();
                return;
            }

            if (isAdded()) {
                FirstActivityScreen.interstitialAd.show(requireActivity());

                FirstActivityScreen.pendingAdAction = () -> openMapAfterOverlay();
            }

        } catch (Exception e) {
            openRadarMap();
        }
    }

    private void openMapAfterOverlay() {
        openRadarMap();
    }

    /**
     * Run through refreshRunnable. It rebuilds the embedded map only when the address has
     * geometry, because refreshLocation reads its coordinates.
     */
    private void fetchLocationWeather() {
        if (address != null && address.getGeometry() != null) {
            refreshLocation(false);
        }
    }


    /**
     * Same top-of-scroll rule as updateRefreshEnabled.
     */
    private void updateRefreshOnScroll() {
        if (weatherScrollView.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * The current-details button row is shown only when the summary has text.
     */
    private void updateDetailVisibility() {
        if (Utils.hasText(summaryText)) {
            currentlyDetailLayout.setVisibility(View.VISIBLE);
        } else {
            currentlyDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a stored-data lookup for the current coordinates, cancelling any earlier lookup
     * first. The key joins latitude and longitude with a comma, for example "21.03,105.85". It is
     * skipped when the fragment is detached or the address has no location.
     */
    private void fetchWeatherData() {
        if (getContext() == null) return;

        if (address != null && address.getGeometry() != null) {
            if (address.getGeometry().getLocation() == null) return;

            double longitude = address.getGeometry().getLocation().getLng();

            double latitude = address.getGeometry().getLocation().getLat();
            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
            try {
                if (this.locationTask != null) locationTask.cancel(true);
                String latLng = latitude + "," + longitude;
                locationTask = new LocationWeatherTask(getContext(), latLng, longitude, latitude);
                this.locationTask.execute(new String[]{""});
            } catch (Exception ignored) {

            }
        }

    }

    /**
     * A transport error restores the default background and stops the refresh spinner, then defers
     * to the base class.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        activity.setHomeIcon(R.drawable.wt_bg1, isBackgroundImageHidden());
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onDetailTouch(View view, int position) {

    }

    /**
     * Redraws every temperature field from the stored current and first-day data in the new unit.
     * It then rebuilds both lists, which recompute the hourly chart and the day bars. On API 27
     * and above it schedules the embedded map refresh after 200 ms.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            apparentTemperatureText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(dailyDay.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(dailyDay.getTemperatureMax()) + "");
            temperatureTypeText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            dewPointText.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getDewPoint())) + "");
            apparentTemperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getApparentTemperature())) + "");
            minTemperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(dailyDay.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(dailyDay.getTemperatureMax())) + "");
            temperatureTypeText.setText("C");

            boolean betweenZeroAndTen = Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) > 0;
            if (betweenZeroAndTen) {
                temperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) + "");
            } else {
                temperatureText.setText(Math.round(Utils.convertFahrenheitToCelsius(currently.getTemperature())) + "");
            }
        }


        setupHourlyList();
        setupDailyList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            handler.postDelayed(refreshRunnable, 200);
        }
    }


    /**
     * The chart needs LinearLayout parameters. It gets 16 dp side margins for the wider 12-hour
     * labels and 7 dp for 24-hour labels, converted to pixels.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTwelveHourFormat()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before anything else reads them, since the lock label, the address and
        // the presenter setup all follow.
        rootView = inflater.inflate(R.layout.frag_first, container, false);
        bindViews();

        // The host's lock label is hidden when more than three addresses are saved. For example, 4
        // saved addresses hide it and 3 show it.
        List addresses = Preference.getAddressList(getContext());
        if (addresses != null && addresses.size() > 3) {
            activity.getLockLabel().setVisibility(View.GONE);
        } else {
            activity.getLockLabel().setVisibility(View.VISIBLE);
        }


        // The address comes from the fragment arguments, so the fragment must be created through
        // newInstance, or these arguments must be supplied some other way.
        address = (Address) getArguments().getSerializable("Address");
        // This fragment is the presenter's callback target, so its results arrive in onSuccess and
        // onFailure.
        weatherPresenter = new WeatherRequester(this);
        return rootView;
    }

    /**
     * Removes a queued map refresh so it cannot run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        super.onDestroy();
    }


    /**
     * Emits one list of rounded temperatures, in the display unit, for every hourly entry in
     * weatherEntity. That list may be longer than the 24 kept in hourlyData. It emits an empty
     * list when no entity has been loaded yet. loadHourlyDataObservable runs it on the io
     * scheduler.
     */
    public Observable createHourlyObservable() {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter e) {
                ArrayList tempList = new ArrayList<>();
                if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
                    for (DataHour dataHour : weatherEntity.getHourly().getData()) {
                        int temp = (int) Math.round(dataHour.getTemperature());
                        if (!isFahrenheit()) {
                            temp = (int) Math.round(Utils.convertFahrenheitToCelsius(dataHour.getTemperature()));
                        }
                        tempList.add(temp);
                    }
                }
                if (!e.isDisposed()) {
                    e.onNext(tempList);
                    e.onComplete();
                }
            }
        });
    }


    /**
     * Only onNext does work. Errors and completion are ignored, so a failed emission leaves the
     * chart unchanged.
     */
    public Observer createHourlyObserver() {
        return new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                handleHours((ArrayList) o);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            // Copies up to 24 values. For example, 48 temperatures give the first 24 and 10 give
            // all 10, before charting.
            public void handleHours(ArrayList temperatures) {
                ArrayList temp24Hours = new ArrayList<>();
                int index = 0;

                // At most the first 24 hours are charted
                while (index < temperatures.size() && index != 24) {

                    temp24Hours.add((int) temperatures.get(index));
                    index++;
                }

                setupHourlyChart(temp24Hours);
            }
        };
    }

    /**
     * Finds every view and attaches listeners. It must run before updateUi, setAddress or any
     * callback touches the views.
     */
    public void bindViews() {
        radarContainer = rootView.findViewById(R.id.contain_radar_weather);
        radarOverlayContainer = rootView.findViewById(R.id.contain_radar_weather_overlay);
        // Below API 27 the plain radar container is shown. From API 27 onward the overlay
        // container, with the embedded map and its click blocker, is shown instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            radarContainer.setVisibility(View.VISIBLE);
            radarOverlayContainer.setVisibility(View.GONE);
        } else {
            radarContainer.setVisibility(View.GONE);
            radarOverlayContainer.setVisibility(View.VISIBLE);
        }

        clickLocationLayout = rootView.findViewById(R.id.wfr_ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openListLocation();
            }
        });
        nativeHomeLayout = rootView.findViewById(R.id.wfr_ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.wfr_ll_ads_two);
        bottomAdsLayout = rootView.findViewById(R.id.wfr_ll_AdView_Botton);
        mediumAdsLayout = rootView.findViewById(R.id.wfr_ll_med_ads_home);
        nativeAdBottomLayout = rootView.findViewById(R.id.wfr_ll_native_adview_bottom);
        homeWeatherLayout = rootView.findViewById(R.id.wfr_ll_home_weather);
        adsView = rootView.findViewById(R.id.wfr_ll_adsview);
        currentlyDetailLayout = rootView.findViewById(R.id.wfr_ll_detail_currently);
        weatherDetailLayout = rootView.findViewById(R.id.wfr_ll_detail_weather_detail);

        // Starts with the weather content visible and the current-details button hidden until
        // updateDetailVisibility sees a summary.
        homeWeatherLayout.setVisibility(View.VISIBLE);
        currentlyDetailLayout.setVisibility(View.GONE);
        weatherDetailLayout.setVisibility(View.VISIBLE);

        hourlyChart = rootView.findViewById(R.id.wfr_line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.wfr_rvChartDaily);
        currentlyDetailButtonText = rootView.findViewById(R.id.wfr_tv_detail_currently);
        weatherDetailButtonText = rootView.findViewById(R.id.wfr_tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.wfr_tv_chance_of_rain);

        swipeRefresh = rootView.findViewById(R.id.wfr_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);

        weatherScrollView = rootView.findViewById(R.id.wfr_scrollWeather);
        adsScrollView = rootView.findViewById(R.id.wfr_scroll_page_ads);

        hourTypeLabel = rootView.findViewById(R.id.wfr_tvHourType);

        dateText = rootView.findViewById(R.id.wfr_tvDate);
        hourText = rootView.findViewById(R.id.wfr_tvHour);
        temperatureText = rootView.findViewById(R.id.wfr_tvTemperature);
        temperatureTypeText = rootView.findViewById(R.id.wfr_tvTypeTemperature);
        maxTemperatureText = rootView.findViewById(R.id.wfr_tvMaxTemperature);
        minTemperatureText = rootView.findViewById(R.id.wfr_tvMinTemperature);
        rainProbabilityText = rootView.findViewById(R.id.wfr_tv_rain_probability);
        windSpeedText = rootView.findViewById(R.id.wfr_tv_wind_speed);
        windText = rootView.findViewById(R.id.wfr_tvWind);
        summaryText = rootView.findViewById(R.id.wfr_tvSummary);
        precipTypeImage = rootView.findViewById(R.id.wfr_ivPrecipType);
        rateImage = rootView.findViewById(R.id.wfr_iv_rate_home);
        shareImage = rootView.findViewById(R.id.wfr_iv_share_home);
        radarImage = rootView.findViewById(R.id.ivWeatherRadar);

        radarLabelLayout = rootView.findViewById(R.id.weather_radar_label);
        radarButton = rootView.findViewById(R.id.btn_radar);
        overlayBlocker = rootView.findViewById(R.id.overlayBlocker);

        humidityText = rootView.findViewById(R.id.wfr_tvHumidity);
        precipitationText = rootView.findViewById(R.id.wfr_tvPrecipitation);
        apparentTemperatureText = rootView.findViewById(R.id.wfr_tvWillHome);
        sunriseText = rootView.findViewById(R.id.wfr_tvSunrise);
        dewPointText = rootView.findViewById(R.id.wfr_tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.wfr_tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.wfr_tv_uv_index);
        pressureText = rootView.findViewById(R.id.wfr_tvPressure);
        sunsetText = rootView.findViewById(R.id.wfr_tvSunset);
        weatherIconImage = rootView.findViewById(R.id.wfr_ivWeatherHome);
        moonPhaseText = rootView.findViewById(R.id.wfr_tv_moon_phases);
        moonPhaseImage = rootView.findViewById(R.id.wfr_iv_moon_phases);

        dayRecycler = rootView.findViewById(R.id.wfr_rvDay);
        hourRecycler = rootView.findViewById(R.id.wfr_rvHour);

        TextView moreHourTextView = rootView.findViewById(R.id.wfr_llMoreHour);
        TextView moreDayTextView = rootView.findViewById(R.id.wfr_llMoreDay);

        // Bottom banner slots start hidden. updateAdsLayout and setAddress decide which ad areas
        // get filled.
        nativeAdBottomLayout.setVisibility(View.GONE);
        bottomAdsLayout.setVisibility(View.GONE);

        moreHourTextView.setOnClickListener(this);
        moreDayTextView.setOnClickListener(this);

        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);

        currentlyDetailButtonText.setOnClickListener(this);
        weatherDetailButtonText.setOnClickListener(this);
        weatherScrollView.fullScroll(ScrollView.FOCUS_UP);
        adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        // Toggles pull-to-refresh on every scroll change.
        weatherScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> updateRefreshEnabled());

        shareImage.setOnClickListener(v1 -> onShareClicked(v1));
        rateImage.setOnClickListener(v1 -> onRateClicked(v1));
        radarImage.setOnClickListener(this::onWeatherRadarClicked);

        radarLabelLayout.setOnClickListener(v1 -> onRadarLabelClicked(v1));
        overlayBlocker.setOnClickListener(v1 -> onOverlayClicked(v1));

        radarButton.setOnClickListener(v1 -> onRadarClicked(v1));

        View privacyLayout = rootView.findViewById(R.id.ll_privacy_policy);
        privacyLayout.setOnClickListener(v1 -> onPrivacyClicked(v1));
    }

    /**
     * Binds the day temperature bars into a horizontal list. The minimum width is 56 dp per entry
     * of dailyData; for example, 7 days need 392 dp worth of pixels.
     */
    public void setupDailyChart(ArrayList list) {
        DailyChartAdapter chartAdapter = new DailyChartAdapter(getContext(), list);
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(lm);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(chartAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Turns off all touch, zoom and drag, so the chart is display-only. It returns without change
     * when the data is empty.
     */
    public void setupHourlyChart(ArrayList data) {

        if (hourlyChart == null || data.isEmpty()) return;
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        // In right-to-left layouts the values are reversed, so the first hour sits at the right
        // edge, matching the mirrored hour list.
        if (!isRtl()) {
            setChartData(data);
        } else {
            ArrayList reversed = new ArrayList<>();
            for (int i = data.size() - 1; i >= 0; i--) {
                reversed.add((int) data.get(i));
            }
            setChartData(reversed);

        }

        // Legend and X axis are hidden, so only the filled line and its value labels are drawn.
        hourlyChart.getLegend().setEnabled(false);
        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setYOffset(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Rebuilds the day adapter from dailyData, then the temperature bars. The width is 56 dp per
     * day on API 24 and above, and failures are only logged.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(lm);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dailyAdapter);
            setupDailyBarData();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            // In right-to-left layouts the day strip is scrolled to its right end after 100 ms, so
            // the first day is visible once the list has laid out.
            final HorizontalScrollView scrollView7Day = rootView.findViewById(R.id.wfr_scroll_view7_day);
            if (isRtl()) {
                scrollView7Day.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView7Day.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100L);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the hour adapter with the current offset, unit and clock format, then starts the
     * async chart update. The minimum width is 70 dp per hour for 12-hour labels or 50 dp
     * otherwise; for example, 24 hours × 50 dp = 1200 dp.
     */
    public void setupHourlyList() {
        try {
            hourlyAdapter = new HourlyForecastAdapter(getContext(), hourlyData,
                    timezoneOffset, isFahrenheit(), isTwelveHourFormat(), this, this);
            LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourRecycler.setLayoutManager(lm);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());
            hourRecycler.setAdapter(hourlyAdapter);

            loadHourlyDataObservable();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isTwelveHourFormat()) {
                    hourRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 70));
                } else {
                    hourRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            // In right-to-left layouts the hour strip is scrolled to its right end after 100 ms.
            final HorizontalScrollView scrollView24Hour = rootView.findViewById(R.id.wfr_scroll_view24_hour);
            if (isRtl()) {
                scrollView24Hour.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView24Hour.fullScroll(View.FOCUS_RIGHT);
                        } catch (Exception e) {

                        }
                    }
                }, 100L);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Redraws only the precipitation field from the stored current data, with the same mm and inch
     * rules as updateUi.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        NumberFormat decimalFormat = new DecimalFormat("#0.######");

        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())
                .equals(Precipitation.mm.toString())) {
            precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity())
                    + " "
                    + getContext().getString(R.string.wfr_unit_mm)
            );
        } else {
            precipitationText.setText(decimalFormat.format(Utils.convertMmToInch(currently.getPrecipIntensity()))
                    + " "
                    + getContext().getString(R.string.wfr_unit_in)
            );
        }
    }

    /**
     * Reads the layout direction from the current configuration, so it needs an attached context.
     */
    public boolean isRtl() {
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void onHourItemClick(View view, boolean showHourlyData) {

    }

    /**
     * Hides the loading dialog and spinner. For weather responses it cancels any unfinished parse
     * and parses the new JSON off the main thread. Other request types go only to the base class.
     */
    @Override
    public void onSuccess(RequestType requestType, String jsonBody, String message) {
        Log.e(this.getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        Utils.hideLoading();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            if (this.weatherFetchTask != null) {
                this.weatherFetchTask.cancel(true);
                this.weatherFetchTask = null;
            }
            weatherFetchTask = new WeatherFetchTask(jsonBody);
            weatherFetchTask.execute(new String[]{""});
        }
        super.onSuccess(requestType, jsonBody, message);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The more-hours and more-days links open detail fragments, either directly or after the
     * interstitial through pendingAdAction. Both lock the side drawer closed first and do nothing
     * when their list is empty. The two detail buttons open popups built from the stored current
     * data and offset.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wfr_llMoreHour:

                // Without a loaded ad, or with ads disabled for this screen, the detail fragment
                // opens immediately.
                if (FirstActivityScreen.interstitialAd == null || !RemoteConfigHelper.isOpenAdsInFirstFragment(requireContext())) {
                    // The hourly list must not be empty.
                    if (hourlyData.size() == 0) return;
                    activity.hourlyDetailFragment = new HourlyDetailFragment();
                    Bundle bundle = new Bundle();
                    // The detail screen receives the trimmed hourly and daily lists, the zone
                    // name, the offset in milliseconds and the display name.
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    activity.hourlyDetailFragment.setArguments(bundle);
                    MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.hourlyDetailFragment, true);
                    return;
                }


                // With an ad available, the same navigation is deferred until the host runs
                // pendingAdAction. If the fragment is not added, the tap is dropped.
                if (isAdded()) {
                    FirstActivityScreen.interstitialAd.show(requireActivity());
                    FirstActivityScreen.pendingAdAction = new Runnable() {
                        @Override
                        public void run() {
                            if (hourlyData.size() == 0) return;
                            activity.hourlyDetailFragment = new HourlyDetailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("KEY_HOURLY", hourlyData);
                            bundle.putSerializable("KEY_DAY", dailyData);
                            bundle.putString("KEY_TIMEZONE", timezone);
                            bundle.putInt("KEY_OFFSET", timezoneOffset);
                            bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                            activity.hourlyDetailFragment.setArguments(bundle);
                            MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            activity.showFragment(activity.hourlyDetailFragment, true);
                        }
                    };
                }

                break;
            case R.id.wfr_llMoreDay:
                // Same rule as the hourly link, but only the daily list is bundled.
                if (FirstActivityScreen.interstitialAd == null || !RemoteConfigHelper.isOpenAdsInFirstFragment(requireContext())) {
                    if (dailyData.size() == 0) return;
                    activity.dailyWeatherFragment = new DailyWeatherFragment();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    activity.dailyWeatherFragment.setArguments(bundle);
                    MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.dailyWeatherFragment, true);
                    return;
                }


                if (isAdded()) {
                    FirstActivityScreen.interstitialAd.show(requireActivity());
                    FirstActivityScreen.pendingAdAction = new Runnable() {
                        @Override
                        public void run() {
                            if (dailyData.size() == 0) return;
                            activity.dailyWeatherFragment = new DailyWeatherFragment();

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("KEY_DAY", dailyData);
                            bundle.putString("KEY_TIMEZONE", timezone);
                            bundle.putInt("KEY_OFFSET", timezoneOffset);
                            bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                            activity.dailyWeatherFragment.setArguments(bundle);
                            MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            activity.showFragment(activity.dailyWeatherFragment, true);
                        }
                    };
                }

                break;
            case R.id.wfr_tv_detail_currently:
                if (currentlyDetailDialog == null) currentlyDetailDialog = new WeatherDetailDialog();
                currentlyDetailDialog.showCurrentlyPopup(getContext(), currently, timezoneOffset, dailyDay);
                break;
            case R.id.wfr_tv_detail_weather_detail:
                if (currentlyDetailDialog == null) currentlyDetailDialog = new WeatherDetailDialog();
                currentlyDetailDialog.showWeatherDetailPopup(getContext(), weatherEntity, currently, timezoneOffset);
                break;
        }

    }

    /**
     * Runs only after updateUi has set timezone. It reformats sunrise and sunset, the clock and
     * the hour list, which depend on the 12- or 24-hour setting.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timezone != null) {
            if (!isTwelveHourFormat()) {
                sunriseText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }
            updateHourTime();
            setupHourlyList();
        }
    }

    /**
     * Replaces the date line with a date built from the current offset instead of the entity time.
     */
    @Override
    public void onLocationChanged() {
        super.onLocationChanged();
        dateText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatDateWithDay(getContext(), timezoneOffset));
    }

    /**
     * Same pressure rules as updateUi. mmHg and inHg are converted, and hPa and the default mbar
     * differ only in the label.
     */
    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.mmHg.toString())) {
            pressureText.setText(String.valueOf(Math.round(Utils.convertMbarToMmHg(currently.getPressure())))
                    + " "
                    + getContext().getString(R.string.wfr_unit_mmHg)
            );
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.inHg.toString())) {
            pressureText.setText(String.valueOf(Math.round(Utils.convertMbarToInHg(currently.getPressure())))
                    + " "
                    + getContext().getString(R.string.wfr_unit_inHg)
            );
        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.hPa.toString())) {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.wfr_unit_hPa));
        } else {
            pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + getContext().getString(R.string.wfr_unit_mbar));
        }
    }

    /**
     * Ad addresses swap the weather layout for the ad layout and fill its medium and banner slots.
     * Normal addresses fill the slots inside the weather layout.
     */
    public void updateAdsLayout() {
        if (address != null) {
            if (address.isAdView()) {
                homeWeatherLayout.setVisibility(View.GONE);
                adsView.setVisibility(View.VISIBLE);

                AdUtils.showBanner(getContext(), nativeHomeLayout, AdConfig.mediumAdView);
                AdUtils.showBanner(getContext(), adsTwoLayout, AdConfig.bannerAdView);
                adsScrollView.fullScroll(ScrollView.FOCUS_UP);
            } else {
                AdUtils.showBanner(getContext(), mediumAdsLayout, AdConfig.mediumAdView);
                AdUtils.showBanner(getContext(), bottomAdsLayout, AdConfig.bannerAdView);
            }
        }
    }

    /**
     * Wind speed is the only field that depends on this setting.
     */
    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        showWindSpeed();
    }


    /**
     * Shows the spinner, starts the stored-data check and network fallback, and lets the host
     * accept location taps again.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        fetchWeatherData();
        activity.setLocationClickableNow(true);
    }


    /**
     * Raw AsyncTask whose typed doInBackground and onPostExecute are reached through the Object
     * overrides at the bottom, which cast the arguments.
     */
    private class LocationWeatherTask extends AsyncTask {
        private Context context;
        private String latLng;

        double longitude, latitude;

        public LocationWeatherTask(Context context, String latLng, double longitude, double latitude) {
            this.context = context;
            this.latLng = latLng;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        /**
         * Reads the stored entity for the "lat,lng" key off the main thread.
         */
        protected WeatherEntity doInBackground(String... params) {
            return ApplicationModules.getInstance().getWeatherData(context, latLng);
        }

        /**
         * Stored data under ten minutes old is drawn only when nothing is on screen yet. Otherwise
         * only the spinner stops. Older or missing data triggers a network request when a
         * connection exists. Without one, the default background and a toast are shown.
         */
        protected void onPostExecute(WeatherEntity result) {
            // Stored data younger than ten minutes is used without a new request
            if (result != null && (System.currentTimeMillis() - result.getUpdatedTime()) < 600000) {

                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(result.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                if (weatherEntity == null) {
                    try {
                        updateUi(result);
                    } catch (Exception ignored) {
                    }
                }
                swipeRefresh.setRefreshing(false);
                activity.setLocationClickableNow(true);
                return;
            }
            if (Utils.isNetworkAvailable(context)) {
                Utils.showLoadingMessage(context, context.getString(R.string.wfr_alert_loading_data));
                // Coordinates are passed with 0L as the third argument. The result arrives in
                // onSuccess or onFailure.
                weatherPresenter.requestWeather(latitude, longitude, 0L);
            } else {
                activity.setHomeIcon(R.drawable.wt_bg1, isBackgroundImageHidden());
                swipeRefresh.setRefreshing(false);
                UtilsLib.showToast(context, context.getString(R.string.wfr_network_not_found));
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((WeatherEntity) result);
        }
    }

    /**
     * Runs when an address is selected. It reads the stored entity, sets the background from it
     * right away, and either draws it or asks fetchWeatherData to reload.
     */
    private class AddressWeatherTask extends AsyncTask {
        private Context context;
        private String latLng;

        public AddressWeatherTask(Context context, String latLng) {
            this.context = context;
            this.latLng = latLng;
        }

        protected WeatherEntity doInBackground(String... params) {
            // Uses the fragment's current context, not the one kept in the constructor.
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), latLng);
            return weatherEntity;
        }

        protected void onPostExecute(WeatherEntity result) {
            if (result != null) {
                activity.setHomeIcon(Utils.getBackgroundResource(result.getCurrently().getIcon()), isBackgroundImageHidden());
                // Age in milliseconds since the entity was stamped by WeatherFetchTask.
                long timeUpdate = System.currentTimeMillis() - result.getUpdatedTime();
                // Stored data older than twenty minutes is fetched again
                if (timeUpdate > 1200000L) {
                    // fetchWeatherData reads the same stored entity again. Since it is older than
                    // ten minutes, LocationWeatherTask then requests fresh data when online.
                    fetchWeatherData();
                } else {
                    try {
                        updateUi(result);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                fetchWeatherData();
            }
            // On API 27 and above the embedded map is refreshed 200 ms later whenever the address
            // has geometry, regardless of which branch ran above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (address != null && address.getGeometry() != null) {
                    handler.postDelayed(refreshRunnable, 200);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((WeatherEntity) result);
        }
    }


    /**
     * Parses a weather JSON response off the main thread, stamps it and stores it, then draws it
     * on the main thread.
     */
    private class WeatherFetchTask extends AsyncTask {
        private String jsonData;
        private WeatherEntity entity = null;

        WeatherFetchTask(String jsonData) {
            this.jsonData = jsonData;
        }

        /**
         * The updated-time stamp set here is what the ten-minute and twenty-minute age checks
         * compare against. The storage key repeats the "lat,lng" format used by the lookup tasks,
         * so later reads find this entity. Widgets are told to refresh after saving.
         */
        protected Boolean doInBackground(String... params) {
            entity = Utils.parseWeatherEntity(jsonData);
            if (entity != null) {
                entity.setAddressFormatted(address.getFormatted_address());
                entity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    try {
                        String key = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(getContext(), key, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Utils.updateAllWidgets(getContext());
            }
            // Always returns true. Success is signalled instead by the entity field that
            // onPostExecute checks.
            return true;
        }

        /**
         * Draws only when parsing produced an entity, but always stops the spinner and re-enables
         * location taps.
         */
        protected void onPostExecute(Boolean result) {
            if (entity != null) {
                try {
                    updateUi(entity);
                } catch (Exception ignored) {
                }
            }
            swipeRefresh.setRefreshing(false);
            activity.setLocationClickableNow(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Boolean) result);
        }
    }

    /**
     * Builds one bar item per day from the entity's daily data, holding the day span, low and high
     * in the display unit. Every item's progressMax is then set to the widest span, so bars are
     * scaled against each other. For example, highs and lows of 80/62 and 75/70 give spans 18 and
     * 5, both scaled out of 18.
     */
    public void setupDailyBarData() {
        if (weatherEntity != null && weatherEntity.getDaily() != null && !weatherEntity.getDaily().getData().isEmpty()) {
            ArrayList list = new ArrayList<>();
            int maxGap = 0;
            for (DataDay dailyEntity : weatherEntity.getDaily().getData()) {
                long tempMax = Math.round(dailyEntity.getTemperatureMax());
                long tempMin = Math.round(dailyEntity.getTemperatureMin());
                if (!isFahrenheit()) {
                    tempMax = Math.round(Utils.convertFahrenheitToCelsius(dailyEntity.getTemperatureMax()));
                    tempMin = Math.round(Utils.convertFahrenheitToCelsius(dailyEntity.getTemperatureMin()));
                }

                int diff = (int) Math.abs(tempMax - tempMin);
                if (maxGap < diff) {
                    maxGap = diff;
                }
                list.add(new BarChartItem(diff, (int) tempMin, (int) tempMax));
            }

            for (int i = 0; i < list.size(); i++) {
                ((BarChartItem) list.get(i)).progressMax = maxGap;
            }
            setupDailyChart(list);
        }
    }

    /**
     * Computes the hourly temperatures on the io scheduler and delivers them to the chart on the
     * main thread.
     */
    public void loadHourlyDataObservable() {
        createHourlyObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createHourlyObserver());
    }

    /**
     * Only taps on the day-of-week view act. Position indexes the entity's daily data, and the
     * day's time, the zone name and the coordinates build the day-detail fragment.
     * Current-location addresses mark it with setFromSavedPlace(true). With an ad available, the
     * navigation waits in pendingAdAction, and errors are only logged.
     */
    @Override
    public void onItemClick(View view, int position, boolean isDaily) {
        if (view.getId() == R.id.wfr_rl_day_of_week) {
            try {
                if (FirstActivityScreen.interstitialAd != null && RemoteConfigHelper.isOpenAdsInFirstFragment(requireContext())) {
                    if (isAdded()) {
                        FirstActivityScreen.interstitialAd.show(requireActivity());
                        FirstActivityScreen.pendingAdAction = new Runnable() {
                            @Override
                            public void run() {
                                if (weatherEntity != null) {
                                    String formattedAddress = address.getFormatted_address();
                                    double latitude = address.getGeometry().getLocation().getLat();
                                    double longitude = address.getGeometry().getLocation().getLng();
                                    long time = weatherEntity.getDaily().getData().get(position).getTime();
                                    activity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(formattedAddress, timezone, latitude, longitude, time);
                                    if (address.isCurrentAddress) {
                                        activity.hourlyWeatherFragment.setFromSavedPlace(true);
                                    }
                                    activity.hourlyWeatherFragment.setDataDay(weatherEntity.getDaily().getData().get(position));
                                    MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                    activity.showFragment(activity.hourlyWeatherFragment, true);
                                }
                            }
                        };
                    }
                } else if (weatherEntity != null) {
                    String formattedAddress = address.getFormatted_address();
                    double latitude = address.getGeometry().getLocation().getLat();
                    double longitude = address.getGeometry().getLocation().getLng();
                    long time = weatherEntity.getDaily().getData().get(position).getTime();
                    activity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(formattedAddress, timezone, latitude, longitude, time);
                    if (address.isCurrentAddress) {
                        activity.hourlyWeatherFragment.setFromSavedPlace(true);
                    }
                    activity.hourlyWeatherFragment.setDataDay(weatherEntity.getDaily().getData().get(position));
                    MenuLeftFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.hourlyWeatherFragment, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Switches the fragment to another address. A null address is ignored. An empty name on the
     * current-location entry is filled with the current-location string before the title is set.
     */
    public void setAddress(Address address, boolean saveToDatabase) {
        if (address == null) return;
        this.address = address;
        this.saveToDatabase = saveToDatabase;
        boolean adView = address.isAdView();
        List addresses = Preference.getAddressList(getContext());
        if (addresses != null && addresses.size() > 3) {
            activity.getLockLabel().setVisibility(View.GONE);
        } else {
            activity.getLockLabel().setVisibility(View.VISIBLE);
        }
        if (this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) {
            if (this.address.isCurrentAddress) {
                this.address.setFormatted_address(getString(R.string.wfr_txt_current_location));
            }
        }
        activity.setTitleText(this.address.getFormatted_address());
        // Ad addresses show only the ad layout and start no weather loading. Other addresses show
        // the weather layout and start the stored-data lookup, replacing any lookup already
        // running.
        if (adView) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsView.setVisibility(View.VISIBLE);
            AdUtils.showBanner(getContext(), adsTwoLayout, AdConfig.bannerAdView);
            AdUtils.showBanner(getContext(), nativeHomeLayout, AdConfig.mediumAdView);
            adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        } else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsView.setVisibility(View.GONE);
            weatherScrollView.fullScroll(ScrollView.FOCUS_UP);
            if (this.address != null && this.address.getGeometry() != null) {
                String latLng = this.address.getGeometry().getLocation().getLat() + ","
                        + this.address.getGeometry().getLocation().getLng();
                if (addressTask != null) addressTask.cancel(true);
                addressTask = new AddressWeatherTask(getContext(), latLng);
                addressTask.execute(new String[]{""});
            }
        }
    }

    /**
     * Uses the current icon's background when data exists, and the default background otherwise.
     * isBackgroundImageHidden is passed in both cases.
     */
    @Override
    public void onBackgroundChanged() {
        super.onBackgroundChanged();
        if (currently != null) {
            activity.setHomeIcon(Utils.getBackgroundResource(currently.getIcon()), isBackgroundImageHidden());
        } else {
            activity.setHomeIcon(R.drawable.wt_bg1, isBackgroundImageHidden());
        }
    }

    /**
     * For weather requests it clears the presenter's loading flag and re-enables location taps.
     * The background is reset for any error code other than -101. A non-empty message is shown as
     * a toast.
     */
    @Override
    public void onFailure(RequestType requestType, int errCode, String errMsg) {
        Utils.hideLoading();
        swipeRefresh.setRefreshing(false);
        Log.e(this.getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherPresenter.setLoading(false);
            activity.setLocationClickableNow(true);
            if (errCode != -101) {
                activity.setHomeIcon(R.drawable.wt_bg1, isBackgroundImageHidden());
            }

            swipeRefresh.setRefreshing(false);
            if (!errMsg.isEmpty()) showToast(errMsg);
        }

        super.onFailure(requestType, errCode, errMsg);
    }

    /**
     * Plots each temperature at its list index as x. On the first call it creates the filled line
     * data set. Later calls replace the values of data set 0 and notify the chart, so its style is
     * set up only once. invalidate forces a redraw in both cases.
     */
    public void setChartData(ArrayList temperatures) {
        YAxis yAxis = hourlyChart.getAxisLeft();
        // The range is set before the left axis is hidden, so it still bounds the line even though
        // the axis is not drawn.
        setChartAxisRange(temperatures, yAxis);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setEnabled(false);

        YAxis rightYAxis = hourlyChart.getAxisRight();
        rightYAxis.setEnabled(false);
        List entries = new ArrayList();
        int i = 0;
        while (i < temperatures.size()) {
            entries.add(new Entry((float) i, ((Integer) temperatures.get(i)).intValue(), null));
            i++;
        }
        if (hourlyChart.getData() == null || hourlyChart.getData().getDataSetCount() <= 0) {
            LineDataSet dataSet = new LineDataSet(entries, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#ead709"));
            dataSet.setLineWidth(2.0f);
            dataSet.setValueTextSize(14.0f);
            dataSet.setValueTextColor(-1);
            dataSet.setValueFormatter(new RoundedLabelFormatter(getContext()));
            dataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.wt_fade_white));
            List dataSets = new ArrayList();
            dataSets.add(dataSet);
            LineData lineData = new LineData(dataSets);
            lineData.setHighlightEnabled(false);
            hourlyChart.setData(lineData);
        } else {
            hourlyChart.getData().getDataSetByIndex(0).setValues(entries);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        }
        hourlyChart.invalidate();
    }

    /**
     * Shows the current time at the address offset. The 24-hour mode uses "HH:mm" with an empty
     * AM/PM label. The 12-hour mode uses "hh:mm" and puts the "a" marker in the separate label.
     * Errors are only logged.
     */
    public void updateHourTime() {
        try {
            if (!isTwelveHourFormat()) {
                hourText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatCurrentTime(timezoneOffset, "HH:mm"));
                if (hourTypeLabel != null) hourTypeLabel.setText("");
            } else {
                hourText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatCurrentTime(timezoneOffset, "hh:mm"));
                if (hourTypeLabel != null)
                    hourTypeLabel.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatCurrentTime(timezoneOffset, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
