/*
 * Binds each DataHour to a row with a summary icon, a temperature, a clock time and a
 * precipitation icon and percentage, and makes the row's hour layout report taps.
 * onCreateViewHolder inflates the row and caches its views in HourViewHolder. onBindViewHolder
 * casts the holder and calls bindHour for the hour at that index. Constructor flags fix the unit
 * and the clock style, and times are formatted with an integer time-zone offset.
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

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;

import callback.DetailListener;
import callback.HourItemListener;

/**
 * Lists information for each hour per day of the selected address.
 */
public class HourListAdapter extends RecyclerView.Adapter {
    private boolean use12Hour;
    private boolean useFahrenheit;
    protected Context context;
    private ArrayList hours;
    /**
     * Integer offset passed unchanged to DateTimeUtils.formatWithPattern with each hour's time.
     */
    private int timeZoneOffset;
    private HourItemListener itemListener;
    private DetailListener detailListener;

    public HourListAdapter(Context context, ArrayList hours, int timeZoneOffset, boolean useFahrenheit, boolean use12Hour,
                           HourItemListener itemListener, DetailListener detailListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        this.itemListener = itemListener;
        this.detailListener = detailListener;
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public TextView tempText;
        public ImageView summaryIcon;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        private LinearLayout hourLayout;

        public HourViewHolder(View view) {
            super(view);
            hourText = view.findViewById(R.id.wfr_tvHourItem);
            tempText = view.findViewById(R.id.wfr_tvTemperature);
            summaryIcon = view.findViewById(R.id.wfr_iv_hourly_summary);
            rainChanceText = view.findViewById(R.id.wfr_tv_hourly_rain_probability);
            rainChanceIcon = view.findViewById(R.id.wfr_iv_hourly_rain_probability);
            hourLayout = view.findViewById(R.id.wfr_ll_hour);
        }
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itm_hour_view_inlist, parent, false);
        return new HourViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHour((HourViewHolder) viewHolder, position);
    }

    public void bindHour(HourViewHolder viewHolder, int position) {
        DataHour hour = (DataHour) hours.get(position);

        // The two-argument Utils.getWeatherIconRes chooses the icon from both the summary and the
        // icon name.
        int summaryIcon = Utils.getWeatherIconRes(hour.getSummary(), hour.getIcon());
        viewHolder.summaryIcon.setImageResource(summaryIcon);

        // With useFahrenheit the raw value is rounded, so 68.4 shows 68. Otherwise the value goes
        // through Utils.convertFahrenheitToCelsius and is then rounded.
        if (useFahrenheit) {
            viewHolder.tempText.setText(Math.round(hour.getTemperature()) + "");
        } else {
            viewHolder.tempText.setText(Math.round(Utils.convertFahrenheitToCelsius(hour.getTemperature())) + "");
        }

        // These are date-format patterns: HH:mm gives a 24-hour time such as 14:05, and hh:mm a
        // gives a zero-padded 12-hour time with a day-period marker.
        if (!use12Hour)
            viewHolder.hourText.setText(DateTimeUtils.formatWithPattern(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        else
            viewHolder.hourText.setText(DateTimeUtils.formatWithPattern(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));

        StringBuilder resultsStringBuilder = new StringBuilder();
        try {
            // A null probability counts as 0, unparsable text also gives 0, and the cast
            // truncates, so "0.5" shows 50%.
            int chance = (int) (Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability()) * 100);
            resultsStringBuilder.append(chance);
        } catch (NumberFormatException e) {
            resultsStringBuilder.append("0");
        }
        resultsStringBuilder.append("%");

        // The icon and the text are both always set, so an hourly row is never hidden because of
        // bad precipitation data.
        int rainChanceIcon = Utils.getPrecipIcon(hour.getPrecipType());
        viewHolder.rainChanceIcon.setImageResource(rainChanceIcon);
        viewHolder.rainChanceText.setText(resultsStringBuilder.toString());

        // A tap tells the item listener, when there is one, and then the detail listener of the
        // row's position.
        viewHolder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null)
                    itemListener.onHourItemClick(view, false);
                if (detailListener != null)
                    detailListener.onDetailTouch(view, position);
            }
        });
    }
}
