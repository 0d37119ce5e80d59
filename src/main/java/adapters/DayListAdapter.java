/*
 * Binds each DataDay to a row with a day label, a summary icon, separate minimum and maximum
 * temperatures, and a precipitation icon and percentage. onBindViewHolder casts the holder and
 * calls bindDay for the day at that index. Whether a click listener was supplied decides two
 * things together. With one, the day label is underlined and gets a tap handler that reports the
 * row through notifyItemClicked; without one, it is plain text with no handler. The useFahrenheit
 * flag given to the constructor fixes the temperature unit.
 */
package adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;

import callback.ActivityCallbacks;
import callback.HourItemListener;

/**
 * Displays daily weather information for the selected city.
 */
public class DayListAdapter extends RecyclerView.Adapter {

    private ArrayList days = new ArrayList<>();
    private String timeZone;

    private HourItemListener itemListener;
    private ActivityCallbacks clickListener;
    protected Context context;

    private boolean useFahrenheit;

    public DayListAdapter(Context context, ArrayList days, String timeZone, boolean useFahrenheit,
                           HourItemListener itemListener, ActivityCallbacks listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.useFahrenheit = useFahrenheit;
        this.itemListener = itemListener;
        this.clickListener = listener;
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public ImageView summaryIcon;
        public RelativeLayout dayContainer;

        public DayViewHolder(View view) {
            super(view);
            dayText = view.findViewById(R.id.wfr_tvDayItem);
            minTempText = view.findViewById(R.id.wfr_tvMinTemperature);
            maxTempText = view.findViewById(R.id.wfr_tvMaxTemperature);
            rainChanceText = view.findViewById(R.id.wfr_tv_rain_probability);
            rainChanceIcon = view.findViewById(R.id.wfr_iv_rain_probability);
            summaryIcon = view.findViewById(R.id.wfr_ivIconDay);
            dayContainer = view.findViewById(R.id.wfr_rl_day);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDay((DayViewHolder) viewHolder, position);
    }

    /**
     * Forwards the tapped view and the row position to the activity callback, if one exists.
     */
    private void notifyItemClicked(int position, View clickedView) {
        if(clickListener != null) {
            clickListener.onItemClick(clickedView, position, false);
        }
    }

    public void bindDay(DayViewHolder viewHolder, int position) {
        DataDay day = (DataDay) days.get(position);

        // Utils.getDayLabel builds the label from the raw time, the time zone and the context. The
        // time is passed here without the multiplication by 1000 used in the formatDate calls.
        String text = Utils.getDayLabel(day.getTime(), timeZone, context);
        if(clickListener != null) {
            // From Android N, fromHtml takes a mode argument; the legacy mode parses as before N.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Wrapping the label in u tags and parsing it as HTML produces an underlined
                // label.
                viewHolder.dayText.setText(Html.fromHtml("<u>" + text + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.dayText.setText(Html.fromHtml("<u>" + text + "</u>"));
            }
        } else {
            viewHolder.dayText.setText(text);
        }

        // This overload takes the summary as well as the icon name, unlike the single-argument
        // form the overview adapters use.
        int summaryIcon = Utils.getWeatherIconRes(day.getSummary(), day.getIcon());
        viewHolder.summaryIcon.setImageResource(summaryIcon);

        long maxTemperature = Math.round(day.getTemperatureMax());
        long minTemperature = Math.round(day.getTemperatureMin());

        // Rounded values in both units feed the 0-to-9 range checks below. Each branch ends by
        // setting the rounded value of its unit, so 50.6 shows as 51.
        long maxTemp = Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMax()));
        long minTemp = Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMin()));
        // Here the constructor flag picks the unit, not a stored preference.
        if (useFahrenheit) {
            if (maxTemperature < 10L && maxTemperature >= 0L)
                viewHolder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            else
                viewHolder.minTempText.setText("" + Math.round(day.getTemperatureMin()));

            if (minTemperature < 10L && minTemperature >= 0L)
                viewHolder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            else
                viewHolder.maxTempText.setText(Math.round(day.getTemperatureMax()) + "");
        } else {
            if (maxTemp < 10L && maxTemp >= 0L)
                viewHolder.maxTempText.setText(Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMax())) + "");
            else
                viewHolder.maxTempText.setText(Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMax())) + "");

            if (minTemp < 10L && minTemp >= 0L)
                viewHolder.minTempText.setText(Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMin())) + "");
            else
                viewHolder.minTempText.setText(Math.round(Utils.convertFahrenheitToCelsius(day.getTemperatureMin())) + "");
        }

        // Utils.getPrecipIcon picks the icon from the type, even a null one. The icon is set
        // whether or not the percentage parses.
        int rainChanceIcon = Utils.getPrecipIcon(day.getPrecipType());
        viewHolder.rainChanceIcon.setImageResource(rainChanceIcon);

        StringBuilder resultsStringBuilder = new StringBuilder();
        try {
            // The cast truncates rather than rounds, so a product of 29.9 shows 29, and a null
            // probability counts as "0". Unparsable text falls back to 0, so this row always shows
            // a percentage rather than being hidden.
            int chance = (int) (Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100);
            resultsStringBuilder.append(chance);
        } catch (NumberFormatException e) {
            resultsStringBuilder.append("0");
        }
        resultsStringBuilder.append("%");
        viewHolder.rainChanceText.setText(resultsStringBuilder.toString());

        // Without a click listener no handler is attached. Every row of one adapter instance makes
        // the same choice, so a recycled holder never needs its handler cleared.
        if(clickListener != null) {
            viewHolder.dayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClicked(position, v);
                }
            });
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itm_day_inlist, parent, false);
        return new DayViewHolder(view);
    }
}
