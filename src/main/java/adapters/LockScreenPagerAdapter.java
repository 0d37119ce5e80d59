/*
 * Drives a two-page lock screen pager that a Service shows above the device lock screen. Page 0 is
 * a banner with a live clock, current conditions, an hourly strip, an unlock bar and settings and
 * camera buttons. Page 1 holds details plus hourly and daily lists. The constructor joins three
 * AdConfig event sources and registers a minute-tick receiver, and the owner must later call
 * unregisterTimeTick to release that receiver. refreshTime writes only to the clock views captured
 * when page 0 is bound. The settings popup writes notification and lock-screen preferences and can
 * stop the LockScreen service.
 */
package adapters;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.BuildFlags;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Precipitation;
import com.weather.forecast.rain.snow.models.weather.Currently;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.service.LockScreen;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.NotificationScheduler;
import com.weather.forecast.rain.snow.utils.PermissionHelper;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.weather.customview.UnlockBar;

import ads.AdConfig;

import callback.DetailListener;
import callback.HourItemListener;

import location.LocationListener;

import share.ShareListener;

import sync.SyncListener;

import unlock.UnlockListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LockScreenPagerAdapter extends PagerAdapter implements ShareListener, LocationListener, SyncListener, DetailListener {
    /**
     * Clock views captured from the banner page in bindBannerPage; they stay null until page 0 is
     * bound, and refreshTime does nothing while either is null.
     */
    private TextView hourText;
    private TextView amPmText;
    private ViewPager pager;
    /**
     * Forecast shown on both pages; when it is null the pages are inflated but no weather values
     * are filled in.
     */
    private WeatherEntity weather;
    private Context context;
    /**
     * Receives every button click on both pages through onHourItemClick; the boolean is true for
     * page buttons and false when the settings popup is closed.
     */
    private HourItemListener listener;
    private PageCallback callbacks;
    private UnlockListener unlockListener;
    private String locationName;
    private PermissionHelper permissionChecker;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    /**
     * Location offset from UTC in milliseconds, passed to the sunrise and sunset formatting and to
     * both hourly adapters. Zero when there is no weather or the offset text is not a number.
     */
    private int utcOffsetMillis = 0;

    /**
     * Registers the tick receiver right away, so the receiver stays registered until
     * unregisterTimeTick is called, even if no page is ever shown.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weatherEntity, String locationName, HourItemListener listener,
                                  PageCallback callbacks, UnlockListener unlockListener, PermissionHelper permissionHelper,
                                  ViewPager pager) {
        this.context = context;
        this.weather = weatherEntity;
        this.listener = listener;
        this.callbacks = callbacks;
        this.unlockListener = unlockListener;
        this.locationName = locationName;
        AdConfig.shareEvents.addListener(this);
        AdConfig.locationEvents.addListener(this);
        AdConfig.syncEvents.addListener(this);
        this.permissionChecker = permissionHelper;
        this.pager = pager;
        // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered at runtime,
        // which is why it is registered here and not in the manifest.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (BuildFlags.saveWeatherInSharedPreference) {
        }
        if (weatherEntity != null) {
            try {
                // Get UTC offset from weather entity
                float offsetHours = Float.parseFloat(weatherEntity.getOffset());
                utcOffsetMillis = (int) (offsetHours * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                utcOffsetMillis = 0;
            }
        }
    }

    /**
     * Reports the touch to the unlock listener first, then hands the same event to the hourly
     * list. Its result is returned, so the touch counts as consumed whenever the list handles it.
     */
    private boolean onHourListTouch(LockPageViews holder, View v, MotionEvent event) {
        if (unlockListener != null) {
            unlockListener.onHourListTouch();
        }
        // Dispatching straight to the RecyclerView keeps horizontal scrolling of the hour strip
        // working while this touch listener is installed.
        return holder.hourRecycler.onTouchEvent(event);
    }

    /**
     * setPackage limits delivery of the unlock action to receivers inside this app.
     */
    private void sendUnlockBroadcast() {
        Intent unlockIntent = new Intent("com.weather.forecast.rain.snow.unlock");
        unlockIntent.setPackage(context.getPackageName());
        context.sendBroadcast(unlockIntent);
    }

    /**
     * Builds the settings dialog once per page holder and reuses it on later clicks. The toggles
     * are reloaded from preferences on every show, so changes dropped without pressing Done are
     * not kept.
     */
    private void showMenuSettings(LockPageViews holder, View v) {
        // The dialog is cached on the holder, so each instantiated banner page gets its own
        // dialog.
        if (holder.popupDialog == null) {
            holder.popupDialog = new Dialog(context);
            holder.popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View parentView = inflater.inflate(R.layout.popup_rename, null);
            // requestFeature has to run before setContentView, or the window throws because the
            // content is already set.
            holder.popupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // An overlay window type lets the dialog show from a Service context above the lock screen
            // (TYPE_APPLICATION_OVERLAY from API 26). Without it the dialog has no activity window to attach to.
            holder.popupDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.popupDialog.setContentView(parentView);
            holder.popupDialog.setCancelable(true);
            // Sizes the popup content through Utils.resizeView with the arguments 90 and -1.
            Utils.resizeView(context, parentView, 90, -1);
        }

        // These lookups work only after setContentView above, which is why they follow the lazy
        // creation block.
        ToggleButton tgNotifi = holder.popupDialog.findViewById(R.id.wfr_tg_notifi_screen_menu);
        ToggleButton tgLockScreen = holder.popupDialog.findViewById(R.id.wfr_tg_lock_screen_menu);
        TextView tvDone = holder.popupDialog.findViewById(R.id.wfr_tvDoneLock);

        // The notification setting is kept as the string "true" or "false", while the lock-screen
        // setting is a real boolean, so the two are read differently.
        tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        Log.d("AdapterLockScreen", "AdapterLockScreen.showMenuSettings.get.KEY_LOCK_SCREEN: = " + PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // When system notifications are off, the toggle still shows its saved state but cannot be
        // flipped.
        if (permissionChecker.areNotificationsEnabled()) {
            tgNotifi.setClickable(true);
        } else {
            tgNotifi.setClickable(false);
        }

        // A new click listener replaces the old one on each show, so Done always acts on the
        // toggles of this same dialog.
        tvDone.setOnClickListener(view -> onMenuDoneClicked(holder, tgNotifi, tgLockScreen, view));
        holder.popupDialog.show();
    }

    /**
     * Stops the LockScreen service by explicit class.
     */
    private void stopLockService() {
        Intent intent = new Intent(context, LockScreen.class);
        context.stopService(intent);
    }

    /**
     * Binds the detail page. Every access assumes the daily data has at least one entry, because
     * index 0 is read as today. Values are treated as Fahrenheit and turned into Celsius when the
     * Fahrenheit preference is false.
     */
    private void bindFirstPage(View view, LockPageViews viewHolder) {
        if (weather != null) {
            int idImage = Utils.getWeatherIconRes(weather.getCurrently().getIcon());
            // A summary that contains "Humid" overrides the icon chosen from the icon code, and
            // the check is case-sensitive.
            if (weather.getCurrently().getSummary().contains("Humid")) {
                // humid weather drawable
                idImage = R.drawable.wt_ic_humid;
            }

            // Unit and clock-format preferences are stored as strings; a missing or unexpected
            // value parses as false, which means Celsius and 24-hour time.
            boolean isFTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isTime12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            viewHolder.topAdContainer = (LinearLayout) view.findViewById(R.id.wfr_ll_native_adview_lock_top);
            viewHolder.bottomAdContainer = (LinearLayout) view.findViewById(R.id.wfr_ll_native_adview_lock_botton);
            viewHolder.temperatureDetailText = (TextView) view.findViewById(R.id.wfr_tv_temperature_lock_details);
            viewHolder.temperatureUnitText = (TextView) view.findViewById(R.id.wfr_tv_type_temperature_details);
            viewHolder.maxTempDetailText = (TextView) view.findViewById(R.id.wfr_tv_temperature_max_lock_details);
            viewHolder.minTempDetailText = (TextView) view.findViewById(R.id.wfr_tv_temperature_min_lock_details);
            viewHolder.windDetailText = (TextView) view.findViewById(R.id.wfr_tv_wind_details);
            viewHolder.windSpeedDetailText = (TextView) view.findViewById(R.id.wfr_tv_wind_speed_details);
            viewHolder.summaryDetailText = (TextView) view.findViewById(R.id.wfr_tv_summary_details);
            viewHolder.precipTypeImage = (ImageView) view.findViewById(R.id.wfr_iv_precip_type_lock_details);
            viewHolder.dayRecycler = (RecyclerView) view.findViewById(R.id.wfr_rv_day_lock_details);
            viewHolder.hourRecycler = (RecyclerView) view.findViewById(R.id.wfr_rv_hour_lock_details);
            viewHolder.nameText = (TextView) view.findViewById(R.id.wfr_tv_name_lock);
            viewHolder.humidityText = (TextView) view.findViewById(R.id.wfr_tvHumidity);
            viewHolder.precipitationText = (TextView) view.findViewById(R.id.wfr_tvPrecipitation);
            viewHolder.apparentTemperatureText = (TextView) view.findViewById(R.id.wfr_tvWillHome);
            viewHolder.sunriseText = (TextView) view.findViewById(R.id.wfr_tvSunrise);
            viewHolder.dewPointText = (TextView) view.findViewById(R.id.wfr_tvDewPoint);
            viewHolder.cloudCoverText = (TextView) view.findViewById(R.id.wfr_tvCloudCover);
            viewHolder.pressureText = (TextView) view.findViewById(R.id.wfr_tvPressure);
            viewHolder.sunsetText = (TextView) view.findViewById(R.id.wfr_tvSunset);
            viewHolder.chanceOfRainText = (TextView) view.findViewById(R.id.wfr_tv_chance_of_rain);
            viewHolder.uvIndexText = (TextView) view.findViewById(R.id.wfr_tv_uv_index);
            viewHolder.moonPhaseText = (TextView) view.findViewById(R.id.wfr_tv_moon_phases);
            viewHolder.moonPhaseImage = (ImageView) view.findViewById(R.id.wfr_iv_moon_phases);
            viewHolder.weatherImage = (ImageView) view.findViewById(R.id.wfr_ivWeatherHome);
            viewHolder.shareButton = (ImageView) view.findViewById(R.id.wfr_iv_share_details_lock);
            viewHolder.rateButton = (ImageView) view.findViewById(R.id.wfr_iv_rate_details_lock);

            Currently currentWeather = weather.getCurrently();
            ArrayList<DataDay> dailyForecast = weather.getDaily().getData();
            ArrayList<DataHour> hourlyForecast = weather.getHourly().getData();
            DataDay todayForecast = weather.getDaily().getData().get(0);
            String timezone = weather.getTimezone();

            viewHolder.nameText.setText(locationName);
            viewHolder.nameText.setSelected(true);

            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHourItemClick(v, true);
                }
            });

            viewHolder.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHourItemClick(v, true);
                }
            });

            // Cloud cover is a fraction, so 0.37 becomes Math.round(37.0) and is shown as "37 %".
            // Humidity below is handled the same way.
            viewHolder.cloudCoverText.setText(String.valueOf(Math.round(currentWeather.getCloudCover() * 100.0)) + " %");
            viewHolder.precipTypeImage.setImageResource(idImage);
            viewHolder.weatherImage.setImageResource(idImage);
            viewHolder.humidityText.setText(String.valueOf(Math.round(currentWeather.getHumidity() * 100.0)) + " %");
            viewHolder.pressureText.setText(String.valueOf(Math.round(currentWeather.getPressure())) + " " + context.getString(R.string.wfr_unit_mbar));
            // Dew point is shown in the chosen unit without a unit label; for example 50 °F gives
            // 10 in Celsius mode.
            viewHolder.dewPointText.setText(String.valueOf(Math.round(isFTemperature ? currentWeather.getDewPoint() : Utils.convertFahrenheitToCelsius(currentWeather.getDewPoint()))));
            viewHolder.summaryDetailText.setText(Utils.getLocalizedSummary(currentWeather.getSummary(), context));
            viewHolder.windDetailText.setText(Utils.getWindDirection(currentWeather.getWindBearing(), context));
            viewHolder.uvIndexText.setText(Utils.getUvIndexLevel(context, currentWeather.getUvIndex()));
            // The moon phase arrives as text and is parsed as a double; text that is not a number
            // throws NumberFormatException, which is not caught here.
            viewHolder.moonPhaseText.setText(Utils.getMoonPhaseName(
                    Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context
            ));
            viewHolder.moonPhaseImage.setImageResource(Utils.getMoonPhaseIcon(
                    Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())
            ));

            // Builds the rain text as an optional "(type)" followed by a percentage. For example
            // type rain with probability "0.4" gives "(Rain) 40%", while an empty type gives "
            // 40%", and trim turns that into "40%".
            StringBuilder strRain = new StringBuilder();
            if (!Utils.isPrecipTypeEmpty(context, currentWeather.getPrecipType())) {
                strRain.append("(")
                        .append(Utils.getPrecipTypeText(context, currentWeather.getPrecipType()))
                        .append(")");
            }

            try {
                // A null probability counts as "0", and text that cannot be parsed falls back to "
                // 0", so the label always ends in a number and "%".
                String probability = currentWeather.getPrecipProbability() == null ? "0" : currentWeather.getPrecipProbability();
                // The cast truncates instead of rounding: 0.456 * 100 = 45.6 shows as 45.
                strRain.append(" ").append((int) (Float.parseFloat(probability) * 100));
            } catch (NumberFormatException e) {
                strRain.append(" 0");
            }
            strRain.append("%");

            viewHolder.chanceOfRainText.setText(strRain.toString().trim());

            if (!isTime12H) {
                // Sunrise and sunset are epoch seconds, so they are multiplied by 1000 to get
                // milliseconds, then formatted with the location offset and not the device time
                // zone.
                viewHolder.sunriseText.setText(DateTimeUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        utcOffsetMillis, "HH:mm"));
                viewHolder.sunsetText.setText(DateTimeUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        utcOffsetMillis, "HH:mm"));
            } else {
                viewHolder.sunriseText.setText(DateTimeUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        utcOffsetMillis, "hh:mm a"));
                viewHolder.sunsetText.setText(DateTimeUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        utcOffsetMillis, "hh:mm a"));
            }

            // The pattern keeps at most two decimals and drops trailing zeros, for example 0.127
            // gives "0.13", 1.5 gives "1.5" and 0 gives "0".
            DecimalFormat formatter = new DecimalFormat("#0.##");
            viewHolder.windSpeedDetailText.setText(Utils.getWindSpeedText(context, currentWeather.getWindSpeed()));

            // The unit defaults to mm when nothing is saved; any other stored value shows the
            // intensity converted to inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                viewHolder.precipitationText.setText(String.valueOf(
                        formatter.format(currentWeather.getPrecipIntensity()) + " " + context.getString(R.string.wfr_unit_mm)
                ));
            } else {
                viewHolder.precipitationText.setText(String.valueOf(
                        formatter.format(Utils.convertMmToInch(currentWeather.getPrecipIntensity())) + " " + context.getString(R.string.wfr_unit_in)
                ));
            }

            // Fahrenheit mode shows the stored values rounded, and the other branch converts each
            // one first; for example 68 °F becomes 20.
            if (isFTemperature) {
                viewHolder.apparentTemperatureText.setText("" + Math.round(currentWeather.getApparentTemperature()));
                viewHolder.temperatureUnitText.setText("f");
                viewHolder.temperatureDetailText.setText("" + Math.round(currentWeather.getTemperature()));
                viewHolder.minTempDetailText.setText("" + Math.round(todayForecast.getTemperatureMin()));
                viewHolder.maxTempDetailText.setText("" + Math.round(todayForecast.getTemperatureMax()));
            } else {
                viewHolder.apparentTemperatureText.setText("" + Math.round(Utils.convertFahrenheitToCelsius(currentWeather.getApparentTemperature())));
                viewHolder.temperatureUnitText.setText("c");

                boolean isBelowTen = Math.round(Utils.convertFahrenheitToCelsius(currentWeather.getTemperature())) < 10;
                boolean isAboveZero = Math.round(Utils.convertFahrenheitToCelsius(currentWeather.getTemperature())) > 0;

                if (isBelowTen & isAboveZero) {
                    viewHolder.temperatureDetailText.setText("" + Math.round(Utils.convertFahrenheitToCelsius(currentWeather.getTemperature())));
                } else {
                    viewHolder.temperatureDetailText.setText("" + Math.round(Utils.convertFahrenheitToCelsius(currentWeather.getTemperature())));
                }

                viewHolder.minTempDetailText.setText("" + Math.round(Utils.convertFahrenheitToCelsius(todayForecast.getTemperatureMin())));
                viewHolder.maxTempDetailText.setText("" + Math.round(Utils.convertFahrenheitToCelsius(todayForecast.getTemperatureMax())));
            }

            // The hourly adapter receives this adapter as its last argument, and the listener
            // callbacks here have empty bodies.
            RecyclerView.Adapter hourAdapter = new HourListAdapter(context, hourlyForecast, utcOffsetMillis, isFTemperature, isTime12H, null, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.hourRecycler.setLayoutManager(layoutManager);
            viewHolder.hourRecycler.setItemAnimator(new DefaultItemAnimator());
            viewHolder.hourRecycler.setAdapter(hourAdapter);
            // These notifyDataSetChanged calls come right after setAdapter, which already triggers
            // a full layout.
            hourAdapter.notifyDataSetChanged();

            RecyclerView.Adapter dayAdapter = new DayListAdapter(context, dailyForecast, timezone, isFTemperature, null, null);
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            viewHolder.dayRecycler.setLayoutManager(dayLayoutManager);
            viewHolder.dayRecycler.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is turned off so the daily list scrolls along with its scrolling
            // parent and does not fight it for the gesture.
            viewHolder.dayRecycler.setNestedScrollingEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setMinimumHeight takes pixels, so 600 is not scaled by screen density.
                viewHolder.dayRecycler.setMinimumHeight(600);
            }

            viewHolder.dayRecycler.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

            // The touch listener goes on last, after the hourly list has its layout manager and
            // adapter, because onHourListTouch forwards events to it.
            viewHolder.hourRecycler.setOnTouchListener((v, event) -> onHourListTouch(viewHolder, v, event));
        }
    }

    /**
     * Binds the banner page. Controls and the clock are wired whether or not weather is present,
     * and weather values are filled only when it is non-null. The whole body sits in one try
     * block, so an exception part-way leaves the later views unbound and nothing is reported.
     */
    private void bindBannerPage(View view, LockPageViews viewHolder) {
        try {
            boolean isFTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isTime12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            viewHolder.summaryText = (TextView) view.findViewById(R.id.wfr_tv_summary_lock);
            viewHolder.temperatureTypeText = (TextView) view.findViewById(R.id.wfr_tv_type_temperate_lock);
            viewHolder.hourTimeText = (TextView) view.findViewById(R.id.wfr_tv_time_hour_lock);
            viewHolder.typeTimeText = (TextView) view.findViewById(R.id.wfr_tv_type_time_lock_home);
            viewHolder.dayTimeText = (TextView) view.findViewById(R.id.wfr_tv_time_day_lock);
            viewHolder.currentTempText = (TextView) view.findViewById(R.id.wfr_tv_temperature_lock);
            viewHolder.maxTempText = (TextView) view.findViewById(R.id.wfr_tv_temperature_max_lock);
            viewHolder.minTempText = (TextView) view.findViewById(R.id.wfr_tv_temperature_min_lock);
            viewHolder.windSpeedText = (TextView) view.findViewById(R.id.wfr_tv_wind_speed);
            viewHolder.thumbnailImage = (ImageView) view.findViewById(R.id.wfr_iv_thumbnail_weather);
            viewHolder.hourRecyclerBanner = (RecyclerView) view.findViewById(R.id.wfr_rv_hour_weather);
            viewHolder.settingsButton = (ImageView) view.findViewById(R.id.wfr_iv_setting_lock);
            viewHolder.cameraButton = (ImageView) view.findViewById(R.id.wfr_iv_camera_lock);
            viewHolder.addressText = (TextView) view.findViewById(R.id.wfr_tv_address_lock);
            viewHolder.unlockBar = (UnlockBar) view.findViewById(R.id.wfr_iv_unlock);

            // Hands the clock views to the adapter-level fields used by refreshTime and the tick
            // receiver; if page 0 is instantiated again, the newest views replace the old ones.
            hourText = viewHolder.hourTimeText;
            amPmText = viewHolder.typeTimeText;

            // Resets the unlock bar each time the page is bound, so a re-created page starts from
            // its initial state.
            viewHolder.unlockBar.reset();
            viewHolder.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockListener != null) {
                        unlockListener.onUnlock();
                    }
                }
            });

            // Returning false reports the touch to the unlock listener without consuming it, so
            // the bar still receives the drag it needs to fire onUnlock.
            viewHolder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    unlockListener.onUnlockBarTouch();
                    return false;
                }
            });

            // The listener is notified before the popup opens, so the owner can react to the click
            // first.
            viewHolder.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHourItemClick(v, true);
                    showMenuSettings(viewHolder, v);
                }
            });

            viewHolder.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHourItemClick(v, true);
                }
            });

            // When weather is null, the clock stays empty until the next minute tick, because
            // refreshTime below runs only in this branch.
            if (weather != null) {
                Currently currentWeather = weather.getCurrently();
                DataDay todayForecast = weather.getDaily().getData().get(0);

                int idImage = Utils.getWeatherIconRes(currentWeather.getIcon());
                if (currentWeather.getSummary().contains("Humid")) {
                    // humid weather drawable
                    idImage = R.drawable.wt_ic_humid;
                }

                viewHolder.unlockBar.setContentDescription("Gif");
                viewHolder.addressText.setText(locationName);
                viewHolder.dayTimeText.setText(DateTimeUtils.formatCurrentMonthDayLocale(context));
                viewHolder.summaryText.setText(Utils.getLocalizedSummary(currentWeather.getSummary(), context));
                viewHolder.thumbnailImage.setImageResource(idImage);

                // Fills the clock at once, since the tick receiver only fires at the next minute
                // boundary.
                refreshTime();

                viewHolder.windSpeedText.setText(Utils.getWindSpeedText(context, currentWeather.getWindSpeed()));

                // Same Fahrenheit-to-Celsius rule as the detail page, with a plain "f" or "c"
                // label.
                if (isFTemperature) {
                    viewHolder.currentTempText.setText("" + Math.round(currentWeather.getTemperature()));
                    viewHolder.minTempText.setText(String.valueOf(Math.round(todayForecast.getTemperatureMin())));
                    viewHolder.maxTempText.setText(String.valueOf(Math.round(todayForecast.getTemperatureMax())));
                    viewHolder.temperatureTypeText.setText("f");
                } else {
                    viewHolder.temperatureTypeText.setText("c");

                    boolean isBelowTen = Math.round(Utils.convertFahrenheitToCelsius(currentWeather.getTemperature())) < 10;
                    boolean isAboveZero = Math.round(Utils.convertFahrenheitToCelsius(currentWeather.getTemperature())) > 0;

                    if (isBelowTen & isAboveZero) {
                        viewHolder.currentTempText.setText("" + Math.round(Utils.convertFahrenheitToCelsius(currentWeather.getTemperature())));
                    } else {
                        viewHolder.currentTempText.setText("" + Math.round(Utils.convertFahrenheitToCelsius(currentWeather.getTemperature())));
                    }

                    viewHolder.minTempText.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(todayForecast.getTemperatureMin()))));
                    viewHolder.maxTempText.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(todayForecast.getTemperatureMax()))));
                }

                ArrayList<DataHour> hourlyForecast = weather.getHourly().getData();
                // The banner strip gets its own HourListAdapter over the same hourly data and
                // offset as the detail page.
                RecyclerView.Adapter hourAdapter = new HourListAdapter(context, hourlyForecast, utcOffsetMillis, isFTemperature, isTime12H, null, this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder.hourRecyclerBanner.setLayoutManager(layoutManager);
                viewHolder.hourRecyclerBanner.setItemAnimator(new DefaultItemAnimator());
                viewHolder.hourRecyclerBanner.setAdapter(hourAdapter);
                hourAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs when Done is pressed. It notifies the listener with false, closes the dialog and sends
     * the in-app unlock broadcast, then applies the toggles. Both settings are applied only here,
     * so closing the dialog another way changes nothing.
     */
    private void onMenuDoneClicked(LockPageViews holder, ToggleButton tgNotifi, ToggleButton tgLockScreen, View v) {
        listener.onHourItemClick(v, false);
        holder.popupDialog.dismiss();
        sendUnlockBroadcast();

        // Preferences and scheduling change only while system notifications are allowed; otherwise
        // the user sees a toast and the saved notification value is left unchanged.
        if (permissionChecker.areNotificationsEnabled()) {
            // A checked toggle calls NotificationScheduler.onServiceIdle and saves "true". An
            // unchecked toggle calls onNotificationStart and saves "false", in the string form
            // that showMenuSettings reads back.
            if (tgNotifi.isChecked()) {
                NotificationScheduler.onServiceIdle(context);
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
            } else {
                NotificationScheduler.onNotificationStart(context);
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.wfr_txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        // Only turning the lock screen off is acted on. The preference is saved first and then the
        // service is stopped, and onUnlock lets the owner dismiss the screen. A checked toggle
        // writes nothing.
        if (!tgLockScreen.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            Log.d("AdapterLockScreen", "FirstActivityScreen.onReceive.KEY_LOCK_SCREEN: = false");
            stopLockService();
            unlockListener.onUnlock();
        }
    }

    /**
     * Writes the device time into the banner clock, using the device clock and time zone and not
     * the location offset. In 24-hour mode, 14:05 shows as "14:05" with the AM/PM field cleared.
     * In 12-hour mode it shows "02:05" and "PM".
     */
    public void refreshTime() {
        // Returns early until the banner page has been bound, which keeps an early tick from the
        // receiver from failing.
        if (hourText == null || amPmText == null) return;
        try {
            if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                hourText.setText(UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "HH:mm"));
                amPmText.setText("");
            } else {
                String strHour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                String strAmpm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                hourText.setText(strHour);
                amPmText.setText(strAmpm);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onPrecipitationUnitChanged() {
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * caught here, so calling this method twice has no further effect.
     */
    public void unregisterTimeTick() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the page view and detaches this adapter from the three AdConfig event sources; this
     * runs whenever the pager destroys either page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        AdConfig.shareEvents.removeListener(this);
        AdConfig.locationEvents.removeListener(this);
        AdConfig.syncEvents.removeListener(this);
    }

    /**
     * The pager calls this on every primary-page update, and each call asks the pager's parents
     * not to take over its touch stream.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        pager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * The page count is fixed at two: the banner at position 0 and the details at position 1.
     */
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Inflates with a null root and adds the page to the container at an index equal to its
     * position. Each call creates a fresh view holder, so cached views and the popup dialog belong
     * to one page instance.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LockPageViews viewHolder;
        // A plain View is the fallback for positions outside 0 and 1; with getCount at 2, the
        // pager does not request such positions.
        View view = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.frag_lock_screen_banner, null);
                container.addView(view, 0);
                viewHolder = new LockPageViews();
                bindBannerPage(view, viewHolder);
                break;
            case 1:
                view = inflater.inflate(R.layout.frag_lock_screen_first, null);
                container.addView(view, 1);
                viewHolder = new LockPageViews();
                bindFirstPage(view, viewHolder);
                break;
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by the view object itself, because instantiateItem returns the page
        // view as its key.
        return view == ((View) object);
    }

    @Override
    public void onLocationChanged() {
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onDetailTouch(View view, int position) {
    }

    public interface PageCallback {

    }

    /**
     * Calls refreshTime once a minute while it is registered; it is registered in the constructor
     * and removed by unregisterTimeTick.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTime();
        }
    };

    /**
     * Holds the views of one page. The banner binder and the detail binder each fill only their
     * own fields and leave the rest null, and the banner's popup dialog is cached here after first
     * use.
     */
    private class LockPageViews {
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        TextView chanceOfRainText;

        TextView moonPhaseText;
        TextView uvIndexText;

        ImageView moonPhaseImage;

        TextView temperatureDetailText;
        TextView temperatureUnitText;
        TextView maxTempDetailText;
        TextView minTempDetailText;
        TextView windSpeedDetailText;
        TextView windDetailText;
        TextView summaryDetailText;
        TextView humidityText;
        TextView precipitationText;
        TextView apparentTemperatureText;
        TextView nameText;

        ImageView precipTypeImage;
        ImageView weatherImage;
        ImageView thumbnailImage;
        ImageView shareButton;
        ImageView rateButton;

        /**
         * The detail page's hourly list, which also receives touches forwarded by onHourListTouch.
         */
        RecyclerView hourRecycler;
        /**
         * The banner page's hourly list, kept apart from hourRecycler because each page inflates
         * its own.
         */
        RecyclerView hourRecyclerBanner;
        RecyclerView dayRecycler;

        LinearLayout topAdContainer;
        LinearLayout bottomAdContainer;

        TextView typeTimeText;
        TextView summaryText;
        TextView temperatureTypeText;
        TextView hourTimeText;
        TextView dayTimeText;
        TextView currentTempText;
        TextView maxTempText;
        TextView minTempText;
        TextView windSpeedText;
        /**
         * Created lazily in showMenuSettings and reused for the lifetime of this holder.
         */
        private Dialog popupDialog;

        /**
         * Swipe control whose unlock callback is forwarded to the unlock listener.
         */
        UnlockBar unlockBar;
        ImageView settingsButton;
        ImageView cameraButton;
        TextView addressText;
    }
}
