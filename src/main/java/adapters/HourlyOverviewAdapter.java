/*
 * Fills overview rows, one per DataHour, with a temperature, a weather icon, a precipitation
 * percentage and a clock time whose label width depends on the clock style. onBindViewHolder casts
 * the holder and calls bindOverview for the hour at the same index. isFahrenheit reads the
 * temperature unit from the stored preference at bind time. The clock style comes from the
 * constructor flag, and the integer time-zone offset is passed to DateTimeUtils.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;

public class HourlyOverviewAdapter extends RecyclerView.Adapter {

    protected Context context;
    private int timeZoneOffset;
    /**
     * Elements are read through casts to DataHour, so every element must be one; the size is the
     * item count.
     */
    private ArrayList hours;
    private boolean use12HourFormat;
    private boolean useFahrenheit;
    public int selectedIndex = 0;


    public HourlyOverviewAdapter(Context mContext, ArrayList hours, int timeZoneOffset, boolean useFahrenheit, boolean use12HourFormat) {
        this.context = mContext;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.useFahrenheit = useFahrenheit;

    }

    public class OverviewViewHolder extends RecyclerView.ViewHolder {

        public TextView hourText, rainChanceText, temperatureText;
        public ImageView iconView, rainChanceIcon;
        public LinearLayout rainChanceLayout;
        private LinearLayout hourLayout;

        public OverviewViewHolder(View itemView) {
            super(itemView);

            hourText = itemView.findViewById(R.id.wfr_tvHourItem);
            iconView = itemView.findViewById(R.id.wfr_ivIconHourly);
            rainChanceText = itemView.findViewById(R.id.wfr_tvRainChanceValue);
            temperatureText = itemView.findViewById(R.id.wfr_tvTempValue);
            rainChanceIcon = itemView.findViewById(R.id.wfr_ivIconRainChance);
            hourLayout = itemView.findViewById(R.id.wfr_ll_hour);
            rainChanceLayout = itemView.findViewById(R.id.wfr_llRainChance);

        }
    }

    @Override
    public OverviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itm_hourly_inlist_overview, viewGroup, false);
        return new OverviewViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindOverview((OverviewViewHolder) holder, position);

    }

    public void bindOverview(OverviewViewHolder holder, final int position) {

        DataHour hour = (DataHour) hours.get(position);

        if (isFahrenheit()){
            holder.temperatureText.setText(""+Math.round(hour.getTemperature()));
        }else {
            // The range flags test the rounded Celsius value, and & evaluates both sides. Each
            // outcome sets that same rounded value, so 3.6 shows as 4.
            boolean belowTen = Math.round(Utils.convertFahrenheitToCelsius(hour.getTemperature())) < 10;
            boolean aboveZero = Math.round(Utils.convertFahrenheitToCelsius(hour.getTemperature())) > 0;
            boolean betweenZeroAndTen = belowTen & aboveZero;
            if (betweenZeroAndTen) {
                holder.temperatureText.setText("" + Math.round(Utils.convertFahrenheitToCelsius(hour.getTemperature())));
            } else {
                holder.temperatureText.setText("" + Math.round(Utils.convertFahrenheitToCelsius(hour.getTemperature())));
            }
        }

        // The icon is looked up from the icon name alone; the summary is checked separately just
        // below.
        int iconId = Utils.getWeatherIconRes(hour.getIcon());
        if (hour.getSummary().toLowerCase().contains("humid")) {
            // Use icon-humidity only if the summary tells as humid
            iconId = R.drawable.ic_humidity;
        }

        holder.iconView.setImageResource(iconId);

        try {
            // Math.round of a float already yields an int, so "0.35" gives 35 and the text 35%. A
            // null or unparsable probability throws, and the catch hides the precipitation layout.
            // A null type, or any type other than snow in any letter case, gets the rain icon.
            String rainChance = ((int) Math.round(Float.parseFloat(hour.getPrecipProbability()) * 100)) + "%";
            holder.rainChanceText.setText(rainChance);
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_snow);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_chance);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception exc) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The cast requires the label's parent to be a LinearLayout. The params are edited in
        // place and set back after the branch so the new width is applied.
        LinearLayout.LayoutParams hourTextParam = (LinearLayout.LayoutParams) holder.hourText.getLayoutParams();
        if (!use12HourFormat) {
            // 24 hour model
            hourTextParam.width = UtilsLib.convertDPtoPixel(context, 50);
            holder.hourText.setText(DateTimeUtils.formatWithPattern(hour.getTime() * 1000L, timeZoneOffset,
                    "HH:mm"));
        } else {
            // 12 hour model
            hourTextParam.width = UtilsLib.convertDPtoPixel(context, 70);
            // The result is lower-cased and every literal dot removed, so "07:30 P.M." becomes
            // "07:30 pm". The dot is escaped because replaceAll takes a regular expression, in
            // which a bare dot matches every character.
            holder.hourText.setText(DateTimeUtils.formatWithPattern(hour.getTime() * 1000L, timeZoneOffset,
                    "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }

        holder.hourText.setLayoutParams(hourTextParam);

    }

    /**
     * The preference is read on each call, so every bound row queries it. parseBoolean yields
     * false for a missing value, which selects Celsius.
     */
    public boolean isFahrenheit() {
        String fahrenheit = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
        return Boolean.parseBoolean(fahrenheit);
    }

}
