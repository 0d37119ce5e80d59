/*
 * Builds the rows of a weather forecast list, one row per hour or per day depending on dataType,
 * from untyped lists whose elements are cast to DataHour or DataDay. The constructor stores the
 * lists, time-zone data and unit flags, and loads the localized labels once. getCount and getItem
 * pick a list by dataType. getView inflates a row when there is none to reuse, keeps its child
 * views in a ViewHolder and fills them again on each bind. Fahrenheit and 12-hour display come
 * from constructor flags, while precipitation and pressure units are read from SharedPreference on
 * every bind. Tapping a row opens one shared WeatherDetailDialog with that row's entry and the
 * moon phase given through setMoonPhase.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.fragments.WeatherDetailDialog;
import com.weather.forecast.rain.snow.models.Precipitation;
import com.weather.forecast.rain.snow.models.Pressure;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.utils.Utils;

import ads.AdConfig;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class DetailsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Hourly entries, cast to DataHour in getView and in the click handler; the list is untyped,
     * so an element of any other type fails only at that cast.
     */
    private ArrayList hourList;
    /**
     * Zone id passed to Utils.getDayLabel for daily rows and to the detail dialog; clock times are
     * formatted with timeZoneOffset instead.
     */
    private String timeZoneId;
    /**
     * Compared with AdConfig.TYPE_DAILY and TYPE_HOURLY to choose the list and the branch of
     * getView; equals is called on it, so it must not be null.
     */
    private String dataType;
    /**
     * Offset handed to DateTimeUtils with each millisecond timestamp when times and dates are
     * formatted.
     */
    private int timeZoneOffset;
    /**
     * When true, temperatures are shown as stored with unit F; when false, each one goes through
     * Utils.convertFahrenheitToCelsius first and is shown with C.
     */
    private boolean useFahrenheit;
    /**
     * When true, hourly times use the pattern hh:mm a instead of HH:mm.
     */
    private boolean use12HourClock;

    // Moon phase used for hourly rows, which carry none of their own
    private String moonPhase = "0";

    /**
     * Created on the first tap and then reused for every later tap on any row.
     */
    private WeatherDetailDialog detailDialog;

    /**
     * Daily entries, cast to DataDay when a row is bound or tapped.
     */
    private ArrayList dayList;

    /**
     * Label prefixes filled in the constructor and placed in front of each value in getView.
     */
    private String cloudCoverLabel = "";
    private String precipitationLabel = "";
    private String feelsLikeLabel = "";
    private String moonPhaseLabel = "";
    private String windSpeedLabel = "";
    private String humidityLabel = "";
    private String dewPointLabel = "";
    private String pressureLabel = "";
    private String uvIndexLabel = "";
    private String windDirectionLabel = "";

    public DetailsAdapter(Context context, ArrayList hourList,ArrayList dayList, String timeZoneId, int timeZoneOffset, String dataType, boolean useFahrenheit, boolean use12HourClock) {
        this.context = context;
        this.hourList = hourList;
        this.dayList=dayList;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZoneId = timeZoneId;
        this.dataType = dataType;
        this.useFahrenheit = useFahrenheit;
        this.use12HourClock = use12HourClock;
        // Every colon in the resource text gets a space after it, so a label ending in a colon
        // reads cleanly once the value is appended.
        cloudCoverLabel = context.getString(R.string.wfr_lbl_cloud_cover).replace(":", ": ");
        precipitationLabel = context.getString(R.string.wfr_details_weather_precipitation).replace(":", ": ");
        feelsLikeLabel = context.getString(R.string.wfr_details_weather_feels_like).replace(":", ": ");
        moonPhaseLabel = context.getString(R.string.wfr_lbl_moon_phases).replace(":", ": ");
        windSpeedLabel = context.getString(R.string.wfr_details_weather_wind_speed).replace(":", ": ");
        humidityLabel = context.getString(R.string.wfr_details_weather_humidity).replace(":", ": ");
        dewPointLabel = context.getString(R.string.wfr_details_weather_dew_point).replace(":", ": ");
        pressureLabel = context.getString(R.string.wfr_details_weather_pressure).replace(":", ": ");
        uvIndexLabel = context.getString(R.string.wfr_uv_index_str).replace(":", ": ");
        windDirectionLabel = context.getString(R.string.wfr_details_weather_wind_direct).replace(":", ": ");
    }


    @Override
    public int getCount() {
        // Any dataType other than TYPE_DAILY counts hourList, so only the list that matches the
        // type needs to be non-null.
        if (dataType.equals(AdConfig.TYPE_DAILY))
            return dayList.size();
        else
            return hourList.size();
    }

    @Override
    public Object getItem(int position) {
        if (dataType.equals(AdConfig.TYPE_DAILY))
            return dayList.get(position);
        else
            return hourList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types are declared, but getItemViewType reports 0 for every position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Because this is always 0, getView takes the inflating branch for every row.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;
        ViewHolder holder;
        int type = getItemViewType(position);
        if (type == 1) {
            if (rowView == null)
                holder = new ViewHolder();
            else
                holder = (ViewHolder) convertView.getTag();
            holder.itemBackground.setBackgroundDrawable(null);
        } else {
            // A fresh row is inflated against the parent without being attached to it. Each child
            // view is looked up once and kept in the holder.
            if (rowView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.itm_list_details_weainfo, viewGroup, false);

                holder.hourText = rowView.findViewById(R.id.wfr_tvTimeHour);

                holder.dateText = rowView.findViewById(R.id.wfr_tvDateHourly);

                holder.humidityText = rowView.findViewById(R.id.wfr_tvHumidity);

                holder.rainChanceText = rowView.findViewById(R.id.wfr_tvRainChanceValueDetail);

                holder.rainChanceIcon = rowView.findViewById(R.id.wfr_ivIconRainChanceDetail);

                holder.precipitationText = rowView.findViewById(R.id.wfr_tvPrecipitation);

                holder.windSpeedText = rowView.findViewById(R.id.wfr_tvWidSpeed);

                holder.apparentTemperatureText = rowView.findViewById(R.id.wfr_tvWillChill);

                holder.dewPointText = rowView.findViewById(R.id.wfr_tvDewPoint);

                holder.cloudCoverText = rowView.findViewById(R.id.wfr_tvCloudCover);

                holder.ozoneText = rowView.findViewById(R.id.wfr_tv_ozone);


                holder.pressureText = rowView.findViewById(R.id.wfr_tvPressure);

                holder.weatherIcon = rowView.findViewById(R.id.wfr_ivWeather);
                holder.weatherIconDay = rowView.findViewById(R.id.wfr_ivWeatherDay);

                holder.temperatureText = rowView.findViewById(R.id.wfr_tvTemperature);
                holder.minTemperatureText = rowView.findViewById(R.id.wfr_tvMinTemperature);
                holder.maxTemperatureText = rowView.findViewById(R.id.wfr_tvMaxTemperature);
                holder.windDirectionText = rowView.findViewById(R.id.wfr_tvWindDrect);
                holder.dayText = rowView.findViewById(R.id.wfr_tvDay);
                holder.summaryText = rowView.findViewById(R.id.wfr_tv_summary_item);

                holder.temperatureUnit = rowView.findViewById(R.id.wfr_tvTypeTemperature);

                holder.temperatureLayout = rowView.findViewById(R.id.wfr_llTemperature);

                holder.minMaxTemperatureLayout = rowView.findViewById(R.id.wfr_llMinMaxTemperature);

                holder.uvIndexText = rowView.findViewById(R.id.wfr_tv_uv_index);
                holder.moonPhaseText = rowView.findViewById(R.id.wfr_tv_moon_phases);

                holder.backgroundImage = rowView.findViewById(R.id.wfr_img_background);
                holder.blurImage = rowView.findViewById(R.id.wfr_img_blur);
                holder.itemLayout = rowView.findViewById(R.id.wfr_ll_detail_weather_item);
                holder.clickableItem = rowView.findViewById(R.id.wfr_tv_detail_weather_item);

                holder.minMaxUnit = rowView.findViewById(R.id.wfr_tvTypeTemperatureMinMAx);

                // The tag lets a recycled convertView hand its holder back in the else branch,
                // which skips every findViewById.
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row keeps whatever state its last bind left, so these visibilities are
            // set again on every bind.
            holder.blurImage.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);

            // Prints at most two decimals and at least one integer digit: 1.256 becomes 1.26, 2.5
            // stays 2.5 and 0 prints as 0.
            NumberFormat numberFormat = new DecimalFormat("#0.##");
            // A new listener is set on each bind, so a recycled row opens the entry at its current
            // position and not the one it showed before.
            holder.clickableItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (detailDialog == null)
                        detailDialog = new WeatherDetailDialog();

                    DataHour hourly = null;
                    DataDay daily = null;
                    // For the two known types exactly one of hourly and daily is filled; the other
                    // reaches the dialog as null.
                    if (dataType.equals(AdConfig.TYPE_HOURLY))
                        hourly = (DataHour) hourList.get(position);
                    else if (dataType.equals(AdConfig.TYPE_DAILY))
                        daily = (DataDay) dayList.get(position);
                    // The adapter-wide moonPhase is passed even for daily rows.
                    detailDialog.showHourlyDetailPopup(context, daily, hourly, timeZoneOffset, timeZoneId, moonPhase);
                }
            });

            // These builders are filled by whichever branch runs and trimmed once after both, so
            // stray spaces from the lookups are dropped.
            StringBuilder direction = new StringBuilder();
            direction.append(windDirectionLabel);

            StringBuilder rainChanceValue = new StringBuilder();
            StringBuilder moonPhaseValue = new StringBuilder();

            if (dataType.equals(AdConfig.TYPE_HOURLY)) {
                DataHour hourly = (DataHour) hourList.get(position);
                // Hourly rows show a single temperature and hide the day text and the min/max
                // block.
                holder.dayText.setVisibility(View.GONE);

                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);

                // The humidity drawable is shown only when Utils.isPrecipTypeEmpty reports no
                // precipitation type; otherwise the icon is cleared.
                if (Utils.isPrecipTypeEmpty(context, hourly.getPrecipType()))
                    holder.rainChanceIcon.setImageResource(R.drawable.hourly_weather_ic_humidity);
                else
                    holder.rainChanceIcon.setImageDrawable(null);
                try {
                    // The probability is a fraction held in a string: 0.5 times 100 gives 50, and
                    // null counts as 0. An unparseable string lands in the catch, which appends a
                    // space and 0; the later trim turns that into 0%.
                    rainChanceValue.append((int) ((Float.parseFloat(hourly.getPrecipProbability() == null ? "0" : hourly.getPrecipProbability())) * 100));
                } catch (NumberFormatException e) {
                    rainChanceValue.append(" 0");
                }
                rainChanceValue.append("%");

                // Summaries are limited to two lines on hourly rows.
                holder.summaryText.setMaxLines(2);
                holder.summaryText.setText(Utils.getLocalizedSummary(hourly.getSummary(), context));

                if (useFahrenheit) {
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(hourly.getDewPoint())));
                    holder.temperatureText.setText(String.valueOf(Math.round(hourly.getTemperature())));
                    holder.temperatureUnit.setText("F");
                    holder.apparentTemperatureText.setText(feelsLikeLabel + String.valueOf(Math.round(hourly.getApparentTemperature())));
                } else {
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(hourly.getDewPoint()))));
                    holder.temperatureText.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(hourly.getTemperature()))));
                    holder.temperatureUnit.setText("C");
                    holder.apparentTemperatureText.setText(feelsLikeLabel + String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(hourly.getApparentTemperature()))));
                }

                // The precipitation unit is read from preferences with mm as the default.
                // Intensity is shown as stored for mm and converted by Utils.convertMmToInch
                // otherwise, formatted by numberFormat in both cases.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString()))
                    holder.precipitationText.setText(precipitationLabel + String.valueOf(numberFormat.format(hourly.getPrecipIntensity()) + " " + context.getString(R.string.wfr_unit_mm)));
                else
                    holder.precipitationText.setText(precipitationLabel + numberFormat.format(Utils.convertMmToInch(hourly.getPrecipIntensity())) + " " + context.getString(R.string.wfr_unit_in));

                // Wind speed text, unit included, comes entirely from Utils.getWindSpeedText.
                String speedValue=Utils.getWindSpeedText(context,hourly.getWindSpeed());

                holder.windSpeedText.setText(windSpeedLabel + speedValue);

                // Pressure is treated as stored in mbar. mmHg and inHg are converted and rounded
                // to whole numbers. hPa and mbar both print the rounded stored value and differ
                // only in the unit string. Any other preference value falls through to mbar.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString()))
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(Utils.convertMbarToMmHg(hourly.getPressure()))) + " " + context.getString(R.string.wfr_unit_mmHg));
                else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString()))
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(Utils.convertMbarToInHg(hourly.getPressure()))) + " " + context.getString(R.string.wfr_unit_inHg));
                else
                    holder.pressureText.setText(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString()) ? pressureLabel + String.valueOf(Math.round(hourly.getPressure())) + " " + context.getString(R.string.wfr_unit_hPa)
                            : pressureLabel + String.valueOf(Math.round(hourly.getPressure())) + " " + context.getString(R.string.wfr_unit_mbar));
                // The cast truncates, so 6.8 shows as 6.
                int uvIndex = (int) hourly.getUvIndex();
                holder.uvIndexText.setText(uvIndexLabel + uvIndex + "");

                if (!use12HourClock) {
                    // Seconds times 1000L gives milliseconds, computed in long arithmetic before
                    // formatting.
                    holder.hourText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(hourly.getTime() * 1000L, timeZoneOffset, "HH:mm"));
                } else {
                    holder.hourText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatWithPattern(hourly.getTime() * 1000L, timeZoneOffset, "hh:mm a"));
                }
                holder.dateText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatMonthDayLocale(hourly.getTime() * 1000L, timeZoneOffset, context));

                // Fractions are scaled and rounded, so 0.42 shows as 42%.
                holder.cloudCoverText.setText(cloudCoverLabel + Math.round(hourly.getCloudCover() * 100.0) + "%");
                holder.humidityText.setText(humidityLabel + Math.round(hourly.getHumidity() * 100.0) + "%");
                // Ozone is printed as stored, followed by the Dobson unit string.
                holder.ozoneText.setText(hourly.getOzone() + " " + context.getString(R.string.wfr_unit_dobson));

                // The icon resource is chosen from the summary text and the icon code together.
                int imageResource = Utils.getWeatherIconRes(hourly.getSummary(), hourly.getIcon());

                direction.append(Utils.getWindDirection(hourly.getWindBearing(), context));
                // Hourly rows use the adapter-wide moonPhase, which must parse as a double. It
                // stays 0 until setMoonPhase is called.
                moonPhaseValue.append(Utils.getMoonPhaseName(Double.parseDouble(moonPhase), context));

                holder.weatherIcon.setImageResource(imageResource);
                // Hourly rows draw into weatherIcon and hide weatherIconDay; the daily branch does
                // the reverse.
                holder.weatherIconDay.setVisibility(View.GONE);


            }

            // This is a separate if rather than else if, but a given dataType can match at most
            // one of the two checks.
            if (dataType.equals(AdConfig.TYPE_DAILY)) {
                DataDay day = (DataDay) dayList.get(position);
                // Daily rows swap the single temperature for the min/max block.
                holder.dayText.setVisibility(View.VISIBLE);

                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

                if (Utils.isPrecipTypeEmpty(context, day.getPrecipType()))
                    holder.rainChanceIcon.setImageResource(R.drawable.hourly_weather_ic_humidity);
                else
                    holder.rainChanceIcon.setImageDrawable(null);
                try {


                    // Same parsing rule as hourly: null counts as 0, and a bad string ends up as
                    // 0% after the trim.
                    rainChanceValue.append((int) ((Float.parseFloat(day.getPrecipProbability() != null ? day.getPrecipProbability() : "0")) * 100));
                } catch (NumberFormatException e) {
                    rainChanceValue.append(" 0");
                }
                rainChanceValue.append("%");

                holder.summaryText.setText(Utils.getLocalizedSummary(day.getSummary(), context));

                if (useFahrenheit) {
                    // For a day, feels-like uses the apparent maximum, converted the same way as
                    // the other temperatures.
                    holder.apparentTemperatureText.setText(feelsLikeLabel + String.valueOf(Math.round(day.getApparentTemperatureMax())));
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(day.getDewPoint())));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
                    holder.minMaxUnit.setText("F");
                } else {
                    holder.apparentTemperatureText.setText(feelsLikeLabel + String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(day.getApparentTemperatureMax()))));
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(day.getDewPoint()))));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMax()))));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMin()))));
                    holder.minMaxUnit.setText("C");
                }

                // Same preference lookup and mm default as the hourly branch.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString()))
                    holder.precipitationText.setText(precipitationLabel + String.valueOf(numberFormat.format(day.getPrecipIntensity()) + " " + context.getString(R.string.wfr_unit_mm)));
                else
                    holder.precipitationText.setText(precipitationLabel + numberFormat.format(Utils.convertMmToInch(day.getPrecipIntensity())) + " " + context.getString(R.string.wfr_unit_in));

                String speedValue= Utils.getWindSpeedText(context,day.getWindSpeed());

                holder.windSpeedText.setText(windSpeedLabel + speedValue);

                // Same mbar-based ladder as the hourly branch, with hPa and mbar written as
                // separate cases.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString()))
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(Utils.convertMbarToMmHg(day.getPressure()))) + " " + context.getString(R.string.wfr_unit_mmHg));
                else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString()))
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(Utils.convertMbarToInHg(day.getPressure()))) + " " + context.getString(R.string.wfr_unit_inHg));
                else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString()))
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(day.getPressure())) + " " + context.getString(R.string.wfr_unit_hPa));
                else
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(day.getPressure())) + " " + context.getString(R.string.wfr_unit_mbar));

                int uvIndex = (int) day.getUvIndex();
                holder.uvIndexText.setText(uvIndexLabel + uvIndex + "");

                holder.cloudCoverText.setText(cloudCoverLabel + Math.round(day.getCloudCover() * 100.0) + "%");
                // On daily rows dateText carries the day label from getDayLabel, which uses the
                // zone id, and hourText carries month and day, which uses the offset. dayText is
                // emptied and hidden after being shown above, so it ends up hidden.
                String date = Utils.getDayLabel(day.getTime(), timeZoneId, context);
                holder.dayText.setText("");
                holder.dayText.setVisibility(View.GONE);
                holder.dateText.setText(date);
                holder.hourText.setText(com.weather.forecast.rain.snow.utils.DateTimeUtils.formatMonthDayLocale(day.getTime() * 1000L, timeZoneOffset, context));

                holder.humidityText.setText(humidityLabel + Math.round(day.getHumidity() * 100.0) + "%");

                // The single temperature view is hidden, and the min/max views carry the values
                // instead.
                holder.temperatureText.setVisibility(View.GONE);
                holder.ozoneText.setText(day.getOzone() + " " + context.getString(R.string.wfr_unit_dobson));
                // Icon selection works as in the hourly branch, but the result goes into
                // weatherIconDay.
                int imageResource = Utils.getWeatherIconRes(day.getSummary(), day.getIcon());

                direction.append(Utils.getWindDirection(day.getWindBearing(), context));
                // Daily rows use their own moon phase, which must parse as a double.
                moonPhaseValue.append(Utils.getMoonPhaseName(Double.parseDouble(day.getMoonPhase()), context));

                holder.weatherIconDay.setImageResource(imageResource);
                holder.weatherIcon.setVisibility(View.GONE);


            }
            // The trim strips surrounding spaces from the label plus direction text.
            holder.windDirectionText.setText(direction.toString().trim());


            holder.rainChanceText.setText(rainChanceValue.toString().trim());
            // The label is added outside the trim, so the space after its colon stays between
            // label and value.
            holder.moonPhaseText.setText(moonPhaseLabel + moonPhaseValue.toString().trim());

        }
        return rowView;
    }

    /**
     * The new value takes effect at the next bind and the next tap, because getView and the click
     * handler read the field at those moments.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    /**
     * Caches a row's child views so that binding a recycled row skips findViewById; one instance
     * is stored as each inflated row's tag.
     */
    public class ViewHolder {
        TextView hourText;
        TextView dateText;
        TextView humidityText;
        TextView rainChanceText;
        ImageView rainChanceIcon;
        TextView precipitationText;
        TextView windSpeedText;
        TextView apparentTemperatureText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView ozoneText;
        TextView pressureText;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView summaryText;
        ImageView weatherIcon;
        ImageView weatherIconDay;
        TextView temperatureUnit;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        TextView uvIndexText;
        TextView moonPhaseText;
        ImageView backgroundImage;
        View blurImage;
        View clickableItem;
        View itemLayout;
        ViewGroup itemBackground;
        TextView minMaxUnit;
    }
}
