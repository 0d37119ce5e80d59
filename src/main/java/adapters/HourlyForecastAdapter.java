/*
 * Turns a list of hourly forecast entries into RecyclerView rows, each with an hour label, a
 * weather icon and an optional precipitation chance. onCreateViewHolder inflates a row, and
 * HourlyViewHolder looks up its views once. onBindViewHolder then passes each row to bindHour,
 * which reads the DataHour at that position. The constructor's flags and offset choose the hour
 * format and label width, and row clicks and touches go to the two listeners it receives.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import callback.DetailListener;
import callback.HourItemListener;

import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.weather.DataHour;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter {

    protected Context context;
    /**
     * Passed with each hour's timestamp to DateTimeUtils.formatWithPattern when the hour label is
     * built.
     */
    private int timeZoneOffset;
    /**
     * Raw list: bindHour casts every element to DataHour, so any other element type throws
     * ClassCastException when its row is bound.
     */
    private ArrayList hours;
    private boolean use12HourFormat;
    private boolean useFahrenheit;
    public int selectedIndex = 0;

    private HourItemListener clickListener;
    private DetailListener touchListener;



    public HourlyForecastAdapter(Context mContext, ArrayList hours, int timeZoneOffset, boolean useFahrenheit, boolean use12HourFormat, HourItemListener hourItemListener, DetailListener touchListener) {
        this.context = mContext;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = hourItemListener;
        this.touchListener = touchListener;

    }

    public class HourlyViewHolder extends RecyclerView.ViewHolder {

        public TextView hourText, rainChanceText;
        public ImageView iconView, rainChanceIcon;
        public LinearLayout rainChanceLayout;
        private LinearLayout hourLayout;

        public HourlyViewHolder(View itemView) {
            super(itemView);

            hourText = itemView.findViewById(R.id.wfr_tvHourItem);
            iconView = itemView.findViewById(R.id.wfr_ivIconHourly);
            rainChanceText = itemView.findViewById(R.id.wfr_tvRainChanceValue);
            rainChanceIcon = itemView.findViewById(R.id.wfr_ivIconRainChance);
            hourLayout = itemView.findViewById(R.id.wfr_ll_hour);
            rainChanceLayout = itemView.findViewById(R.id.wfr_llRainChance);



        }
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itm_hourly_inlist, viewGroup, false);
        return new HourlyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates HourlyViewHolder instances.
        bindHour((HourlyViewHolder) holder, position);

    }

    public void bindHour(HourlyViewHolder holder, final int position) {

        DataHour hour = (DataHour) hours.get(position);

        // The humidity icon overrides whatever icon the forecast names whenever the summary
        // mentions humid, in any letter case.
        int iconId = Utils.getWeatherIconRes(hour.getIcon());
        if (hour.getSummary().toLowerCase().contains("humid")) {
            // Use icon-humidity only if the summary tells as humid
            iconId = R.drawable.ic_humidity;
        }

        holder.iconView.setImageResource(iconId);

        try {
            // The probability arrives as a fractional string. For example, "0.37" becomes 37.0,
            // rounds to 37 and shows as "37%". A null or non-numeric value makes parsing throw,
            // and the catch then hides the whole rain block.
            String rainChance = ((int) Math.round(Float.parseFloat(hour.getPrecipProbability()) * 100)) + "%";
            holder.rainChanceText.setText(rainChance);
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_snow);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_chance);
            }
            // Visibility is set again on every bind because a recycled holder may still be hidden
            // by an earlier catch.
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception exc) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // 24-hour labels such as "14:00" get 50dp, while 12-hour labels get 70dp to fit the am/pm
        // suffix.
        LinearLayout.LayoutParams hourTextParam = (LinearLayout.LayoutParams) holder.hourText.getLayoutParams();
        if (!use12HourFormat) {
            // 24 hour model
            hourTextParam.width = UtilsLib.convertDPtoPixel(context, 50);
            holder.hourText.setText(DateTimeUtils.formatWithPattern(hour.getTime() * 1000L, timeZoneOffset,
                    "HH:mm"));
        } else {
            // 12 hour model
            hourTextParam.width = UtilsLib.convertDPtoPixel(context, 70);
            // The 12-hour text is lowercased and its periods are removed. For example, "02:00 PM"
            // becomes "02:00 pm", and a locale marker like "p.m." becomes "pm".
            holder.hourText.setText(DateTimeUtils.formatWithPattern(hour.getTime() * 1000L, timeZoneOffset,
                    "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }

        holder.hourText.setLayoutParams(hourTextParam);

        // The click callback gets only the view and false, not the row position.
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onHourItemClick(view, false);
                }

            }
        });

        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The row position is the one captured at bind time. Returning false leaves the
                // event unconsumed, so the click listener above can still fire.
                touchListener.onDetailTouch(view, position);
                return false;
            }
        });
    }
}
