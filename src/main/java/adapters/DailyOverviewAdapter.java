/*
 * Fills overview rows, one per DataDay, with a min-max temperature range, a weather icon, a
 * precipitation percentage and a fixed-width short weekday label. onBindViewHolder casts the
 * holder and delegates to bindDay, which reads the day at the same index. isFahrenheit chooses the
 * temperature unit at bind time from the stored preference, so a changed preference shows on the
 * next rebind. Rows use the same layout resource as the hourly overview.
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
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;

/**
 * Displays information for the daily overview, one day per row.
 */
public class DailyOverviewAdapter extends RecyclerView.Adapter {
    public int offset = 0;
    private ArrayList days;

    private boolean useFahrenheit;

    private boolean use12HourFormat;
    private int currentIndex = 0;
    private String timeZone;

    protected Context context;

    public DailyOverviewAdapter(Context context, ArrayList days, String timeZone, boolean useFahrenheit, boolean use12HourFormat) {
        this.context = context;
        this.days = days;
        this.use12HourFormat = use12HourFormat;
        this.useFahrenheit = useFahrenheit;
        this.timeZone = timeZone;
    }

    public class DailyOverviewViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public ImageView iconView;
        public TextView rainChanceText;
        public TextView tempText;
        public ImageView rainChanceIcon;
        private LinearLayout hourLayout;
        public LinearLayout rainChanceLayout;

        public DailyOverviewViewHolder(View view) {
            super(view);
            hourText = view.findViewById(R.id.wfr_tvHourItem);
            iconView = view.findViewById(R.id.wfr_ivIconHourly);
            rainChanceText = view.findViewById(R.id.wfr_tvRainChanceValue);
            tempText = view.findViewById(R.id.wfr_tvTempValue);
            rainChanceIcon = view.findViewById(R.id.wfr_ivIconRainChance);
            hourLayout = view.findViewById(R.id.wfr_ll_hour);
            rainChanceLayout = view.findViewById(R.id.wfr_llRainChance);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDay((DailyOverviewViewHolder) viewHolder, position);
    }

    public void bindDay(DailyOverviewViewHolder viewHolder, int position) {
        DataDay day = (DataDay) this.days.get(position);

        // When isFahrenheit is true the raw values are rounded and shown; otherwise each passes
        // through Utils.convertFahrenheitToCelsius first. Either way the text takes the form
        // min-max, such as 12-19.
        if (isFahrenheit())
            viewHolder.tempText.setText(Math.round(day.getTemperatureMin()) + "-" + Math.round(day.getTemperatureMax()));
        else {
            String minTemper = Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMin())) + "";
            String maxTemper = Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMax())) + "";
            viewHolder.tempText.setText(minTemper + "-" + maxTemper);
        }

        int icon = Utils.getWeatherIconRes(day.getIcon());
        // A summary containing humid, matched case-insensitively as in "Humid and overcast",
        // replaces the mapped icon with the humidity icon.
        if (day.getSummary().toLowerCase().contains("humid"))
            icon = R.drawable.wfr_ic_humidity;
        viewHolder.iconView.setImageResource(icon);

        try {
            // There is no null default here, and Float.parseFloat(null) throws. A missing
            // probability, like unparsable text, therefore lands in the catch and hides the
            // precipitation layout, while "0.4" shows as 40%.
            String rainProb = Math.round(Float.parseFloat(day.getPrecipProbability()) * 100) + "%";
            viewHolder.rainChanceText.setText(rainProb);

            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                viewHolder.rainChanceIcon.setImageResource(R.drawable.wfr_ic_precipitation);
            } else {
                viewHolder.rainChanceIcon.setImageResource(R.drawable.wfr_ic_rain_probability);
            }
            viewHolder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            viewHolder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The cast requires the label's parent in the row layout to be a LinearLayout. The params
        // are changed in place and set back, so the view lays out again with the new width.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)viewHolder.hourText.getLayoutParams());
        String text = Utils.formatDate(day.getTime() * 1000L, timeZone, "EEE");
        viewHolder.hourText.setText(text);
        // A fixed 60 dp, converted to pixels for the device density, gives every weekday label the
        // same width.
        params.width=UtilsLib.convertDPtoPixel(context,60);
        viewHolder.hourText.setLayoutParams(params);
    }

    @Override
    public DailyOverviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itm_hourly_inlist_overview, parent, false);
        return new DailyOverviewViewHolder(view);
    }

    /**
     * Boolean.parseBoolean is true only for the text "true" in any letter case, so a missing or
     * other stored value selects Celsius.
     */
    public boolean isFahrenheit() {
        String fahrenheit = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
        return Boolean.parseBoolean(fahrenheit);
    }
}
