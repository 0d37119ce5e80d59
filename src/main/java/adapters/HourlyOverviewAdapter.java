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
 * Displays information for the hourly overview.
 */
public class HourlyOverviewAdapter extends RecyclerView.Adapter {
    public int offset = 0;
    private ArrayList hours;

    private boolean showFeelsLike;

    private boolean showSummary;
    private int currentIndex = 0;
    private String timeZone;

    protected Context context;

    public HourlyOverviewAdapter(Context context, ArrayList hours, String timeZone, boolean showFeelsLike, boolean showSummary) {
        this.context = context;
        this.hours = hours;
        this.showSummary = showSummary;
        this.showFeelsLike = showFeelsLike;
        this.timeZone = timeZone;
    }

    public class HourlyOverviewViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public ImageView iconView;
        public TextView rainChanceText;
        public TextView tempText;
        public ImageView rainChanceIcon;
        private LinearLayout hourLayout;
        public LinearLayout rainChanceLayout;

        public HourlyOverviewViewHolder(View view) {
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
        return hours.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHour((HourlyOverviewViewHolder) viewHolder, position);
    }

    /**
     * The source temperatures are Fahrenheit; they are converted only when the Fahrenheit setting
     * is off. Example: 50-68 shows as 10-20.
     */
    public void bindHour(HourlyOverviewViewHolder viewHolder, int position) {
        DataDay hour = (DataDay) this.hours.get(position);

        if (isFahrenheit())
            viewHolder.tempText.setText(Math.round(hour.getTemperatureMin()) + "-" + Math.round(hour.getTemperatureMax()));
        else {
            String minTemper = Math.round(Utils.convertFahrenheitToCelsius(hour.getTemperatureMin())) + "";
            String maxTemper = Math.round(Utils.convertFahrenheitToCelsius(hour.getTemperatureMax())) + "";
            viewHolder.tempText.setText(minTemper + "-" + maxTemper);
        }

        int icon = Utils.getWeatherIconRes(hour.getIcon());
        // A summary containing "humid" overrides the icon with the humidity one; a null summary
        // would throw here.
        if (hour.getSummary().toLowerCase().contains("humid"))
            icon = R.drawable.wfr_ic_humidity;
        viewHolder.iconView.setImageResource(icon);

        try {
            // Unlike the daily lists, a null probability is not defaulted; the parse fails and the
            // rain row is hidden.
            String rainProb = Math.round(Float.parseFloat(hour.getPrecipProbability()) * 100) + "%";
            viewHolder.rainChanceText.setText(rainProb);

            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                viewHolder.rainChanceIcon.setImageResource(R.drawable.wfr_ic_precipitation);
            } else {
                viewHolder.rainChanceIcon.setImageResource(R.drawable.wfr_ic_rain_probability);
            }
            viewHolder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            viewHolder.rainChanceLayout.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)viewHolder.hourText.getLayoutParams());
        // The label is a short weekday name, from a time in seconds, not an hour of day.
        String text = Utils.formatDate(hour.getTime() * 1000L, timeZone, "EEE");
        viewHolder.hourText.setText(text);
        // The label width is set to 60dp on every bind so recycled rows all have the same width.
        params.width=UtilsLib.convertDPtoPixel(context,60);
        viewHolder.hourText.setLayoutParams(params);
    }

    @Override
    public HourlyOverviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itm_hourly_inlist_overview, parent, false);
        return new HourlyOverviewViewHolder(view);
    }

    /**
     * The setting is stored as text; any value other than "true", ignoring case, means Celsius.
     */
    public boolean isFahrenheit() {
        String str = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
        return Boolean.parseBoolean(str);
    }
}
