/*
 * Lets the user pick Fahrenheit, 12-hour time, a date format, and wind speed, pressure and
 * precipitation units inside a dialog fragment. onCreateView inflates the layout, bindViews wires
 * the rows and toggles, and loadSettings copies stored preferences into the fields and labels;
 * onResume sizes the window and loads again. Row taps open single-choice MaterialDialog pickers
 * whose callbacks change only the pending fields and labels. Nothing is stored until Done, when
 * saveSettings writes every field, refreshes widgets, fires change events and leaves through the
 * activity's back handling.
 */
package app.weather.units;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Precipitation;
import com.weather.forecast.rain.snow.models.Pressure;
import com.weather.forecast.rain.snow.models.WindSpeed;
import com.weather.forecast.rain.snow.utils.Utils;
import com.weather.forecast.rain.snow.utils.AdUtils;
import com.weather.forecast.rain.snow.utils.DatePatterns;
import com.weather.forecast.rain.snow.utils.NotificationScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ads.AdConfig;
import com.afollestad.materialdialogs.MaterialDialog;
import location.LocationListener;
import share.ShareListener;
import sync.SyncListener;
import theme.ThemeListener;
import units.UnitListener;

public class UnitConfigDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set from getActivity in onCreate, so it is null until then; every reader runs in or after
     * onCreateView.
     */
    private Context context;
    private ToggleButton temperatureToggle, timeFormatToggle;
    private TextView dateFormatText, pressureText, precipitationText,
        precipitationTitle, distanceText;

    private View distanceRow, pressureRow,
        dateRow, doneButton,
        precipitationRow;
    /**
     * Pending choices: the toggles write them at once, but they reach storage only in
     * saveSettings.
     */
    boolean useFahrenheit = false, use12HourFormat = false;
    /**
     * The unit fields hold enum constant strings that loadSettings feeds back to valueOf, so a
     * stored string that is not a constant name makes valueOf throw IllegalArgumentException.
     * dateFormatPref holds a pattern from DatePatterns.PATTERNS, "SYSTEM_DATE_FORMAT" or an empty
     * string, and the last two both mean the system format.
     */
    String dateFormatPref = "", windSpeedUnit = "",
        pressureUnit = "", precipitationUnit = "";

    /**
     * Picker labels, built once per fragment on the first open and then reused; the pickers treat
     * position i as values()[i] when preselecting.
     */
    private List windSpeedOption,
        pressureOption, precipitationOption;

    private View rootView;

    /**
     * Each value is written before its event fires, so a listener that reads the preference back
     * sees the new value; all six values are written even if unchanged.
     */
    private void saveSettings() {
        // Booleans are stored as the text "true" or "false", which loadSettings parses with
        // Boolean.parseBoolean.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(useFahrenheit), this.getActivity());
        Utils.updateAllWidgets(this.getContext());
        AdConfig.syncEvents.fire(SyncListener::onTemperatureUnitChanged);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(use12HourFormat), this.getActivity());
        Utils.updateAllWidgets(this.getContext());
        AdConfig.unitEvents.fire(UnitListener::onTimeFormatChanged);
        // The ongoing notification is restarted and rescheduled only when that preference is on.
        Boolean showNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this.getActivity());
        if (showNotification) {
            NotificationScheduler.startNotificationServiceAndSchedule(this.getActivity());
        }
        SharedPreference.setString(this.getActivity(), "DATE_FORMAT", dateFormatPref);
        AdConfig.locationEvents.fire(LocationListener::onLocationChanged);
        SharedPreference.setString(this.getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        AdConfig.unitEvents.fire(UnitListener::onWindSpeedUnitChanged);
        SharedPreference.setString(this.getActivity(), "PRESSURE_UNIT", pressureUnit);
        AdConfig.themeEvents.fire(ThemeListener::onPressureUnitChanged);
        SharedPreference.setString(this.getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        AdConfig.shareEvents.fire(ShareListener::onPrecipitationUnitChanged);

        // Closing goes through the activity's back handling rather than by dismissing this
        // fragment directly.
        this.getActivity().onBackPressed();
    }

    /**
     * Returns today's date for the first picker entry. The system "date_format" setting is used as
     * a SimpleDateFormat pattern; when it is null or empty, the locale's medium date format is
     * used instead.
     */
    private String formatCurrentDate() {
        String strDateFormat = Settings.System.getString(this.getContext().getContentResolver(), "date_format");
        java.text.DateFormat formatter = TextUtils.isEmpty(strDateFormat) ? DateFormat.getMediumDateFormat(getContext().getApplicationContext()) : new SimpleDateFormat(strDateFormat);

        long currentTime = System.currentTimeMillis();

        return formatter.format(currentTime).trim();
    }

    /**
     * Must run after rootView is inflated and before loadSettings, which writes to the views found
     * here.
     */
    private void bindViews() {
        this.temperatureToggle = rootView.findViewById(R.id.wfr_tg_temperature);
        this.timeFormatToggle = rootView.findViewById(R.id.wfr_tg_time_format);
        this.dateFormatText = rootView.findViewById(R.id.wfr_tv_date_format);
        this.pressureText = rootView.findViewById(R.id.wfr_tv_pressure_format);
        this.precipitationText = rootView.findViewById(R.id.wfr_tv_precipitation_format);
        this.precipitationTitle = rootView.findViewById(R.id.wfr_tv_precipitation);
        this.distanceText = rootView.findViewById(R.id.wfr_tv_distance_format);
        this.distanceRow = rootView.findViewById(R.id.wfr_rl_distance_format);
        this.pressureRow = rootView.findViewById(R.id.wfr_rl_pressure_format);
        this.precipitationRow = rootView.findViewById(R.id.wfr_rl_precipitation_format);
        this.dateRow = rootView.findViewById(R.id.wfr_rl_date_format);
        this.doneButton = rootView.findViewById(R.id.wfr_btn_done);

        this.dateRow.setOnClickListener(this);
        this.distanceRow.setOnClickListener(this);
        this.pressureRow.setOnClickListener(this);
        this.precipitationRow.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);

        // The toggles only update the pending fields; setChecked in loadSettings also fires these
        // listeners, which just write back the value that was loaded.
        temperatureToggle.setOnCheckedChangeListener(this::setFahrenheit);
        timeFormatToggle.setOnCheckedChangeListener(this::set12HourFormat);
        // Every colon in the label text is removed, so a label such as "Precipitation:" becomes
        // "Precipitation".
        precipitationTitle.setText(context.getString(R.string.wfr_details_weather_precipitation).replaceAll(":", ""));


        if (AdUtils.shouldShowAds(context)) {
            if (AdConfig.bannerAdView != null) {

                // The banner container is looked up but not used further.
                LinearLayout linearLayout = rootView.findViewById(R.id.wfr_ll_banner_dialog);

            }
        }
    }

    private void setFahrenheit(CompoundButton buttonView, boolean isChecked) {
        this.useFahrenheit = isChecked;
    }

    private void set12HourFormat(CompoundButton buttonView, boolean isChecked) {
        this.use12HourFormat = isChecked;
    }

    private boolean onDateFormatSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        // Item 0 is the system format; the others follow DatePatterns.PATTERNS.
        if (which == 0) {
            this.dateFormatPref = "SYSTEM_DATE_FORMAT";
            this.dateFormatText.setText(this.getContext().getString(R.string.wfr_lbl_system));
        } else {
            // For example, which 2 picks PATTERNS[1], and the label previews the current time
            // formatted with it.
            this.dateFormatPref = DatePatterns.PATTERNS[which - 1];
            this.dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), this.dateFormatPref));
        }

        // Returning true lets the picker accept the choice.
        return true;
    }

    /**
     * Index 0 maps to mm and 1 maps to in; any other index leaves the unit and label unchanged.
     */
    private boolean onPrecipitationSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            this.precipitationUnit = Precipitation.mm.toString();
            this.precipitationText.setText(Utils.getPrecipitationUnitName(context, Precipitation.mm));
        } else if (which == 1) {
            this.precipitationUnit = Precipitation.in.toString();
            this.precipitationText.setText(Utils.getPrecipitationUnitName(context, Precipitation.in));
        }

        return true;
    }

    /**
     * The index order mmHg, inHg, hPa, mbar must match the order of Pressure.getList and
     * Pressure.values(), since the picker preselects by values() position.
     */
    private boolean onPressureSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            this.pressureUnit = Pressure.mmHg.toString();
            this.pressureText.setText(Utils.getPressureUnitName(context, Pressure.mmHg));
        } else if (which == 1) {
            this.pressureUnit = Pressure.inHg.toString();
            this.pressureText.setText(Utils.getPressureUnitName(context, Pressure.inHg));
        } else if (which == 2) {
            this.pressureUnit = Pressure.hPa.toString();
            this.pressureText.setText(Utils.getPressureUnitName(context, Pressure.hPa));
        } else if (which == 3) {

            this.pressureUnit = Pressure.mbar.toString();
            this.pressureText.setText(Utils.getPressureUnitName(context, Pressure.mbar));
        }

        return true;
    }

    /**
     * Indices 0 to 4 map to Mph, Kmh, Ms, Knot and Fts; the wind speed label is the view held in
     * distanceText.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            this.windSpeedUnit = WindSpeed.Mph.toString();
            this.distanceText.setText(Utils.getWindSpeedUnitName(this.context, WindSpeed.Mph));
        } else if (which == 1) {
            this.windSpeedUnit = WindSpeed.Kmh.toString();
            this.distanceText.setText(Utils.getWindSpeedUnitName(this.context, WindSpeed.Kmh));
        } else if (which == 2) {
            this.windSpeedUnit = WindSpeed.Ms.toString();
            this.distanceText.setText(Utils.getWindSpeedUnitName(this.context, WindSpeed.Ms));
        } else if (which == 3) {
            this.windSpeedUnit = WindSpeed.Knot.toString();
            this.distanceText.setText(Utils.getWindSpeedUnitName(this.context, WindSpeed.Knot));
        } else if (which == 4) {
            this.windSpeedUnit = WindSpeed.Fts.toString();
            this.distanceText.setText(Utils.getWindSpeedUnitName(this.context, WindSpeed.Fts));
        }

        return true;
    }

    /**
     * The arguments bundle is empty; the dialog reads all its state from preferences.
     */
    public static UnitConfigDialog newInstance() {
        Bundle args = new Bundle();

        UnitConfigDialog fragment = new UnitConfigDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing preferences default to Kmh, mbar and mm. The booleans parse to false unless the
     * stored text is "true" in any letter case, so a first run shows both toggles unchecked and an
     * empty date format labelled with the system text.
     */
    private void loadSettings() {
        this.use12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context));
        this.useFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this.context));
        this.dateFormatPref = SharedPreference.getString(this.context, "DATE_FORMAT", "");
        this.windSpeedUnit = SharedPreference.getString(this.context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        this.pressureUnit = SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString());
        this.precipitationUnit = SharedPreference.getString(this.context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        this.timeFormatToggle.setChecked(this.use12HourFormat);
        this.temperatureToggle.setChecked(this.useFahrenheit);

        // An empty or "SYSTEM_DATE_FORMAT" value, compared ignoring case, shows the system label;
        // any other value previews the current time formatted with it.
        this.dateFormatText.setText(this.dateFormatPref.isEmpty() || this.dateFormatPref.equalsIgnoreCase("SYSTEM_DATE_FORMAT")
            ? this.context.getString(R.string.wfr_lbl_system) : UtilsLib.getDateTime(System.currentTimeMillis(), this.dateFormatPref));
        this.distanceText.setText(Utils.getWindSpeedUnitName(this.context, WindSpeed.valueOf(this.windSpeedUnit)));
        this.pressureText.setText(Utils.getPressureUnitName(this.context, Pressure.valueOf(this.pressureUnit)));
        this.precipitationText.setText(Utils.getPrecipitationUnitName(this.context, Precipitation.valueOf(this.precipitationUnit)));
    }

    /**
     * Builds PATTERNS.length + 1 labels: entry 0 is today in the system format plus the localized
     * system label, and entry i + 1 is the current time formatted with PATTERNS[i], followed by
     * the pattern in parentheses.
     */
    private void showDateFormatDialog() {
        int dateFormatIndex = 0;

        List<String> dateFormats = new ArrayList<String>();
        dateFormats.add(this.formatCurrentDate() + " (" + this.getContext().getString(R.string.wfr_lbl_system) + ")");

        for (int i = 0; i < DatePatterns.PATTERNS.length; i++) {
            String pattern = DatePatterns.PATTERNS[i];
            dateFormats.add(UtilsLib.getDateTime(System.currentTimeMillis(), pattern) + " (" + pattern + ")");
        }

        // Preselection is i + 1 for the matching pattern, the same offset onDateFormatSelected
        // undoes; an empty, system or unknown value leaves it at 0, and if a pattern appears
        // twice, the last match wins.
        for (int i = 0; i < DatePatterns.PATTERNS.length; i++) {
            String pattern = DatePatterns.PATTERNS[i];

            if (this.dateFormatPref.equals(pattern)) {
                dateFormatIndex = i + 1;
            }
        }

        (new MaterialDialog.Builder(this.getActivity()))
            .title(R.string.wfr_lbl_choose_date_format)
            .items(dateFormats)
            .itemsCallbackSingleChoice(dateFormatIndex, this::onDateFormatSelected)
            .negativeText(R.string.wfr_button_cancel)
            .build()
            .show();
    }

    /**
     * Preselects the values() position whose string equals the pending unit, falling back to 0
     * when none match; if several match, the last one wins.
     */
    private void showPrecipitationDialog() {
        if (this.precipitationOption == null) {
            this.precipitationOption = Precipitation.getList(this.context);
        }

        int precipitationUnitSelected = 0;

        for (int i = 0; i < Precipitation.values().length; i++) {
            Precipitation precipitationValue = Precipitation.values()[i];
            if (this.precipitationUnit.equals(precipitationValue.toString())) {
                precipitationUnitSelected = i;
            }
        }

        (new MaterialDialog.Builder(this.getActivity()))
            .title(R.string.wfr_lbl_choose_precipitation_unit)
            .items(precipitationOption)
            .itemsCallbackSingleChoice(precipitationUnitSelected, this::onPrecipitationSelected)
            .negativeText(R.string.wfr_button_cancel)
            .build()
            .show();
    }

    /**
     * Uses the same lazy label list and preselection as the precipitation picker.
     */
    private void showPressureDialog() {
        if (this.pressureOption == null) {
            this.pressureOption = Pressure.getList(this.context);
        }

        int pressureUnitSelected = 0;

        for (int i = 0; i < Pressure.values().length; i++) {
            Pressure pressureValue = Pressure.values()[i];
            if (this.pressureUnit.equals(pressureValue.toString())) {
                pressureUnitSelected = i;
            }
        }

        (new MaterialDialog.Builder(this.getActivity()))
            .title(R.string.wfr_lbl_choose_pressure_unit)
            .items(pressureOption)
            .itemsCallbackSingleChoice(pressureUnitSelected, this::onPressureSelected)
            .negativeText(R.string.wfr_button_cancel)
            .build()
            .show();
    }

    /**
     * Works like the pressure picker, over WindSpeed.
     */
    private void showWindSpeedDialog() {
        if (this.windSpeedOption == null) {
            this.windSpeedOption = WindSpeed.getList(this.context);
        }

        int windSpeedUnitSelected = 0;

        for (int i = 0; i < WindSpeed.values().length; i++) {
            WindSpeed windSpeedValue = WindSpeed.values()[i];
            if (this.windSpeedUnit.equals(windSpeedValue.toString())) {
                windSpeedUnitSelected = i;
            }
        }

        (new MaterialDialog.Builder(this.getActivity()))
            .title(R.string.wfr_lbl_choose_wind_speed_unit)
            .items(windSpeedOption)
            .itemsCallbackSingleChoice(windSpeedUnitSelected, this::onWindSpeedSelected)
            .negativeText(R.string.wfr_button_cancel)
            .build()
            .show();
    }

    public UnitConfigDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context is captured before super.onCreate; getActivity is already set because the
        // fragment is attached by this point.
        this.context = this.getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.popup_unit_config, container, false);

        this.bindViews();
        this.loadSettings();

        // Requested before the view is returned, since DialogFragment sets the dialog's content
        // after onCreateView and window features must be requested before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the existing window attributes and overrides only size and gravity, so the dialog
        // spans the screen width while its height wraps its content.
        params.copyFrom(this.getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        this.getDialog().getWindow().setAttributes(params);

        // Reloading here replaces any unsaved picks with stored values whenever the fragment
        // resumes, for example after the app returns from the background.
        this.loadSettings();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Only the four rows and Done reach here; the toggles report through their change
        // listeners.
        switch (v.getId()) {
            case R.id.wfr_btn_done:
                this.saveSettings();
                break;
            case R.id.wfr_rl_date_format:
                this.showDateFormatDialog();
                break;
            case R.id.wfr_rl_distance_format:
                this.showWindSpeedDialog();
                break;
            case R.id.wfr_rl_precipitation_format:
                this.showPrecipitationDialog();
                break;
            case R.id.wfr_rl_pressure_format:
                this.showPressureDialog();
                break;
        }
    }
}
