/*
 * Binds a list of day objects to compact rows that show a short weekday name, a weather icon and a
 * precipitation percentage. A tap on a row's day container goes to the activity callback with that
 * row's position. onCreateViewHolder inflates each row with the stored context, and
 * DailyViewHolder caches its views. onBindViewHolder casts the holder and hands it to bindDay,
 * which reads the DataDay at the same index in days.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;

import callback.ActivityCallbacks;

/**
 * Lists information of each day for the selected addresses within the day
 * overview.
 */
public class DailyAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * Raw list whose elements are cast to DataDay in bindDay, so every element must be one; its
     * size is the item count.
     */
    private ArrayList days;

    private ActivityCallbacks listener;
    private String timeZone;

    public DailyAdapter(Context context, ArrayList days, String timeZone, ActivityCallbacks listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayOfWeekText;
        public ImageView summaryIcon;
        public RelativeLayout dayContainer;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceLayout;

        public DailyViewHolder(View view) {
            super(view);
            dayOfWeekText = view.findViewById(R.id.wfr_tv_day_of_week);
            summaryIcon = view.findViewById(R.id.wfr_iv_summary);
            dayContainer = view.findViewById(R.id.wfr_rl_day_of_week);
            rainChanceText = view.findViewById(R.id.wfr_tvRainChanceValue);
            rainChanceIcon = view.findViewById(R.id.wfr_ivIconRainChance);
            rainChanceLayout = view.findViewById(R.id.wfr_llRainChance);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDay((DailyViewHolder) viewHolder, position);
    }

    public void bindDay(DailyViewHolder viewHolder, int position) {

        DataDay day = (DataDay) this.days.get(position);

        // The stored time is multiplied by 1000 in long arithmetic, so it is treated as seconds
        // and becomes milliseconds. EEE asks for the abbreviated weekday name in the given time
        // zone.
        String dayOfWeek = Utils.formatDate(day.getTime() * 1000L, timeZone, "EEE");
        viewHolder.dayOfWeekText.setText(dayOfWeek);

        viewHolder.summaryIcon.setImageResource(Utils.getWeatherIconRes(day.getIcon()));

        try {
            // A null probability is read as "0" and shows 0%. Otherwise a fraction such as "0.35"
            // becomes Math.round(35.0) = 35 and the text 35%. Text that does not parse throws, and
            // the catch hides the whole precipitation layout instead.
            viewHolder.rainChanceText.setText("" + Math.round(Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100) + "%");
            // The type is compared case-insensitively, so "Snow" also picks the snow icon; a null
            // or any other type falls to the rain icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                viewHolder.rainChanceIcon.setImageResource(R.drawable.wfr_ic_precipitation);
            } else {
                viewHolder.rainChanceIcon.setImageResource(R.drawable.wfr_ic_rain_probability);
            }
            viewHolder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            viewHolder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The listener is set on every bind and replaces the recycled holder's earlier one, so the
        // captured position belongs to the current row. With no callback the tap is ignored.
        viewHolder.dayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, position, false);
            }
        });
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(R.layout.itm_daily_inlist, parent, false);
        return new DailyViewHolder(view);
    }
}
