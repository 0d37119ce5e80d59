/*
 * Runs a settings screen that records first choices of units, time format and notifications, then
 * hands over to FirstActivityScreen. onCreate asks for permissions, then forwards straight on when
 * the choices were already confirmed. Otherwise it binds the toggles, whose listeners write into
 * one shared Settings object, seeds defaults from the system time and date formats, and starts
 * location detection. An IP lookup answer reaching onSuccess can switch the defaults to
 * Fahrenheit, mph and inches by country code. The Done button saves everything, updates
 * notification scheduling, fires the change events and closes the screen.
 */
package com.weather.forecast.rain.snow.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.LocationNetwork;
import com.weather.forecast.rain.snow.models.Precipitation;
import com.weather.forecast.rain.snow.models.Settings;
import com.weather.forecast.rain.snow.models.WindSpeed;
import com.weather.forecast.rain.snow.utils.CountryCodes;
import com.weather.forecast.rain.snow.utils.DatePatterns;
import com.weather.forecast.rain.snow.utils.NotificationScheduler;
import com.weather.forecast.rain.snow.utils.PermissionHelper;
import com.weather.forecast.rain.snow.utils.PermissionUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;
import weather.data.LocationDetector;
import weather.data.RequestType;
import ads.AdConfig;
import location.LocationListener;
import refresh.RefreshListener;
import share.ShareListener;
import sync.SyncListener;
import units.UnitListener;
import permissions.PermissionPrompt;

@SuppressWarnings("deprecation")
public class ConfigScreen extends BaseActivity {


    private ToggleButton temperatureToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton locationToggle;
    private ToggleButton timeFormatToggle;
    private TextView windSpeedText;
    private View windSpeedRow;
    /**
     * Holds this screen's pending choices: the toggle listeners, applyTimeFormat, onSuccess and
     * the permission result all write here, and only the Done button persists it.
     */
    private Settings settings = new Settings();
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Created in onCreate only after the remembered-settings check, so it stays null when the
     * screen forwards straight to FirstActivityScreen.
     */
    private PermissionHelper notificationPermissions;


    /**
     * Any exception from the prompt is printed and swallowed so that onCreate carries on to the
     * remembered-settings check.
     */
    private void requestPermissionsIfNeeded() {
        try {
            if (PermissionPrompt.isNeeded(this)) {
                PermissionPrompt.request(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the dialog row to a WindSpeed constant by hand (0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts),
     * stores its name under "WIND_SPEED_UNIT" at once and refreshes the label. Any other position
     * changes nothing. This table must stay in step with the label order from WindSpeed.getList.
     * Returning true lets the dialog accept the choice.
     */
    private boolean onWindSpeedUnitSelected(MaterialDialog dialog, View view, int position, CharSequence text) {
        if (position == 0) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(Utils.getWindSpeedUnitName(getActivityContext(), WindSpeed.Mph));
        } else if (position == 1) {

            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(Utils.getWindSpeedUnitName(getActivityContext(), WindSpeed.Kmh));
        } else if (position == 2) {

            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(Utils.getWindSpeedUnitName(getActivityContext(), WindSpeed.Ms));
        } else if (position == 3) {

            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(Utils.getWindSpeedUnitName(getActivityContext(), WindSpeed.Knot));
        } else if (position == 4) {

            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(Utils.getWindSpeedUnitName(getActivityContext(), WindSpeed.Fts));
        }
        return true;
    }

    private void showWindSpeedDialog() {

        List<String> table = WindSpeed.getList(getActivityContext());
        // Defaults to Kmh when nothing is stored. The preselected row is the unit's index in
        // WindSpeed.values(), so the enum order must match the list order; an unmatched name
        // leaves row 0 selected.
        String windSpeedUnit = SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        int selected = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selected = i;
            }
        }
        new MaterialDialog.Builder(getActivityContext())
                .title(R.string.wfr_lbl_choose_wind_speed_unit)
                .items(table)
                .itemsCallbackSingleChoice(selected,
                        (dialog, v, which, text) -> onWindSpeedUnitSelected(dialog, v, which, text))

                .negativeText(R.string.wfr_button_cancel)
                .build()
                .show();
    }

    @Override
    protected synchronized void finishOnce() {
        super.finishOnce();
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String url) {
        super.onSuccess(requestType, response, url);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // Cheap text check before parsing, so answers without a country code skip Gson
            // entirely.
            if (response.contains("country_code")) {
                try {
                    Gson gsonParser = new Gson();
                    JsonObject jobject = gsonParser.fromJson(response, JsonObject.class);
                    // Parsed twice, first to a JsonObject and then into LocationNetwork; any parse
                    // failure falls through to the catch and leaves the defaults untouched.
                    LocationNetwork locationNetwork = gsonParser.fromJson(jobject, (new TypeToken<LocationNetwork>() {
                    }).getType());

                    String countryCode = locationNetwork.country_code;

                    // Default units depend on the country detected from the IP lookup
                    for (int i = 0; i < CountryCodes.fahrenheitCountryCodes.length; i++) {
                        if (CountryCodes.fahrenheitCountryCodes[i].equals(countryCode)) {
                            settings.isTemperatureF = true;
                            // setChecked also fires the toggle listener set in onCreate, which
                            // writes the same value into settings.
                            temperatureToggle.setChecked(true);
                            break;
                        }
                    }
                    for (int i = 0; i < CountryCodes.localCityCountryCodes.length; i++) {
                        if (CountryCodes.localCityCountryCodes[i].equals(countryCode)) {
                            // Unlike the temperature, which waits for Done, these two units are
                            // written to preferences immediately, so Cancel-free dialogs and later
                            // screens see them even if Done is never pressed.
                            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                            SharedPreference.setString(getActivityContext(), "PRECIPITATION_UNIT", Precipitation.in.toString());
                            windSpeedText.setText(Utils.getWindSpeedUnitName(getActivityContext(), WindSpeed.Mph));
                            break;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    /**
     * Finds which of DatePatterns.PATTERNS renders the current moment exactly like the system's
     * date format, and stores the first match under "DATE_FORMAT". A system DATE_FORMAT setting
     * wins; when it is empty the locale's medium date format is used instead. If no pattern
     * matches, nothing is stored.
     */
    public void applyDateFormat() {
        try {
            String dateFormat = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            Format mediumFormat;
            if (TextUtils.isEmpty(dateFormat)) {
                mediumFormat = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
            } else {
                mediumFormat = new SimpleDateFormat(dateFormat);
            }
            // The format order is only logged; it does not affect which pattern is chosen.
            char[] chars = android.text.format.DateFormat.getDateFormatOrder(getApplicationContext());
            DebugLog.loge("chars:\n" + chars.toString());
            for (int i = 0; i < chars.length; i++) {
                DebugLog.loge("chars:\n" + chars[i]);

            }
            // Trimmed on both sides of the comparison so that padding differences cannot prevent a
            // match.
            String defaultDataFormat = mediumFormat.format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + defaultDataFormat);
            // Find the known pattern that renders the current time like the system date format
            for (int i = 0; i < DatePatterns.PATTERNS.length; i++) {
                String currentTime = UtilsLib.getDateTime(System.currentTimeMillis(), DatePatterns.PATTERNS[i]);
                if (currentTime.trim().equals(defaultDataFormat)) {
                    SharedPreference.setString(this, "DATE_FORMAT", DatePatterns.PATTERNS[i]);
                    DebugLog.loge("Date pattern: " + DatePatterns.PATTERNS[i]);
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Treats a space in the formatted system time as a 12-hour clock: for example "9:05 PM"
     * switches to 12-hour, while "21:05" leaves the setting as it was. It only ever turns 12-hour
     * on, never off.
     */
    public void applyTimeFormat() {
        try {
            Format timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
            String defaultTimeFormat = timeFormat.format(System.currentTimeMillis()).trim();
            if (defaultTimeFormat.contains(" ")) {
                // Set directly because this runs before the toggle listeners are attached in
                // onCreate, so setChecked below does not reach settings.
                this.settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public boolean handleRememberedSettings() {
        // The flag is stored as the string "true" by the Done button; Boolean.parseBoolean gives
        // false for null or any other text, so a fresh install takes the first-run path.
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (remember) {
            Intent intent = new Intent(this, FirstActivityScreen.class);
            // NEW_TASK with CLEAR_TOP, plus no animation and a zero transition below, makes the
            // hand-off look instant. A widget location extra, when present, is forwarded with
            // KEY_HAS_WIDGET so the next screen knows the launch came from a widget.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            Utils.prepareFirstRun(getActivityContext());
        }
        // onCreate returns early on true, because this activity has already been finished.
        return remember;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1102) {
            // This screen has no current-location row, so there may be no toggle to clear.
            if (!Utils.isLocationServicesOn(this) && locationToggle != null) {
                locationToggle.setChecked(false);
            }
        }
        // Every request code still reaches the base class after the local handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acscreen_setting);
        DebugLog.loge(UtilsLib.getInfoDevices(this));
        // A failure while asking for location permission is ignored so that setup continues.
        try {
            if (!PermissionUtils.hasLocationPermission(getActivityContext())) {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        } catch (Exception e) {

        }
        // Defaults to true, so the first-install prompt runs once and the flag is then flipped to
        // false.
        boolean isFirstApp = PreferenceHelper.getBooleanSPR("KEY_FIRST_APP_INSTALLED", getActivityContext(), true);
        if (isFirstApp) {
            PermissionPrompt.onFirstInstall(getActivityContext());
            PreferenceHelper.saveBooleanSPR("KEY_FIRST_APP_INSTALLED", false, getActivityContext());
        }
        requestPermissionsIfNeeded();
        // Must come before any view lookup: when it returns true the activity is finishing and
        // none of the fields below are bound.
        boolean remember = handleRememberedSettings();
        if (remember) return;
        TextView button = findViewById(R.id.wfr_tvDone);
        notificationPermissions = new PermissionHelper(getActivityContext());
        temperatureToggle = findViewById(R.id.wfr_tgTemperature_setting);
        timeFormatToggle = findViewById(R.id.wfr_tg_format_time_setting);
        windSpeedText = findViewById(R.id.wfr_tv_wind_speed_format);
        windSpeedRow = findViewById(R.id.wfr_rl_wind_speed_format);
        dailyNotificationToggle = findViewById(R.id.wfr_tg_daily_notification_setting);
        ongoingNotificationToggle = findViewById(R.id.wfr_tg_ongoing_notification_setting);
        // Called after the toggles are looked up but before their listeners exist, which is why
        // applyTimeFormat writes settings itself.
        applyTimeFormat();
        applyDateFormat();
        // WindSpeed.valueOf throws if the stored text is not a constant name; the default is Kmh.
        windSpeedText.setText(Utils.getWindSpeedUnitName(getActivityContext(), WindSpeed.valueOf( SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });
        dailyNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> settings.isDailyNotification = isChecked);
        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> settings.isOngoingNotification = isChecked);
        windSpeedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindSpeedDialog();
            }
        });

        // Starts FirstActivityScreen first, then saves. Some values are saved as the strings
        // "true"/"false" by appending "", and others as booleans, so readers must use the matching
        // getter. KEY_CURRENT_LOCATION is always set to true here.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getActivityContext(), FirstActivityScreen.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
                preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                preferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getCurrentActivity());
                preferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());
                preferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "", BaseActivity.getCurrentActivity());
                preferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF + "", BaseActivity.getCurrentActivity());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getActivityContext());
                Log.d("ConfigScreen", "ConfigScreen.onClick.set.KEY_LOCK_SCREEN: = " + settings.isLockScreen);
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", settings.isDailyNotification + "", getActivityContext());

                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
                // Scheduling changes only when notifications are enabled; a daily setting of true
                // calls onServiceIdle and false calls onNotificationStart.
                if (notificationPermissions.areNotificationsEnabled()) {
                    if (settings.isDailyNotification) {
                        NotificationScheduler.onServiceIdle(getActivityContext());
                    } else {
                        NotificationScheduler.onNotificationStart(getActivityContext());
                    }
                }
                // Same gate for the ongoing notification: on starts the service and its schedule,
                // off stops the foreground notification.
                if (notificationPermissions.areNotificationsEnabled()) {
                    if (settings.isOngoingNotification) {
                        NotificationScheduler.startNotificationServiceAndSchedule(getActivityContext());
                    } else {
                        NotificationScheduler.stopForegroundNotification(getActivityContext());
                    }
                }
                // Fires one event per changed setting and then a refresh on AdConfig's event hubs,
                // before closing this screen.
                AdConfig.syncEvents.fire(SyncListener::onTemperatureUnitChanged);
                AdConfig.unitEvents.fire(UnitListener::onTimeFormatChanged);
                AdConfig.locationEvents.fire(LocationListener::onLocationChanged);
                AdConfig.unitEvents.fire(UnitListener::onWindSpeedUnitChanged);
                AdConfig.shareEvents.fire(ShareListener::onPrecipitationUnitChanged);
                AdConfig.refreshEvents.fire(RefreshListener::onRefresh);
                finish();
            }
        });
        // Runs after every view is bound; onSuccess, which writes to temperatureToggle and
        // windSpeedText, relies on them being set.
        LocationDetector locationDetector = new LocationDetector(this);
        locationDetector.detectLocation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1668 is the notification permission; the pending flags 1333 and 1332 record
        // whether the daily or the ongoing toggle asked for it. An empty grantResults, as when the
        // request is interrupted, is handled as a denial.
        if (requestCode == 1668) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PermissionHelper.hasPendingRequest(1333)) {
                    settings.isDailyNotification = true;
                }
                if (PermissionHelper.hasPendingRequest(1332)) {
                    settings.isOngoingNotification = true;
                }
            } else {
                // Records whether the daily branch already showed the toast.
                boolean isRequestFailed = false;
                if (PermissionHelper.hasPendingRequest(1333)) {
                    settings.isDailyNotification = false;
                    dailyNotificationToggle.setChecked(false);
                    PermissionHelper.showEnableNotificationToast(this);
                    isRequestFailed = true;
                }

                if (PermissionHelper.hasPendingRequest(1332)) {
                    settings.isOngoingNotification = false;
                    ongoingNotificationToggle.setChecked(false);

                    // Show the hint only once when both requests were denied
                    if (!isRequestFailed) {
                        PermissionHelper.showEnableNotificationToast(this);
                    }
                }
            }
            // Cleared after both grant and denial, so a later result cannot act on a stale
            // request.
            PermissionHelper.clearPendingRequests();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
