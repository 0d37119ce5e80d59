/*
 * Draws one vertical bar per daily item, scaled so that every bar shares a common temperature
 * axis. The constructor scans all items once for the lowest min and highest max, and stores the
 * span between them. Binding each row writes the min and max labels, gives the frame a fixed 180dp
 * height, and places the bar inside it. The bar's bottom margin comes from how far the item's min
 * lies above the overall min, and its height from the item's own span.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.BarChartItem;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter {

    /**
     * Raw list, cast to BarChartItem wherever it is read.
     */
    private List items;
    private Context context;
    /**
     * Starting values that any real reading replaces when the range is computed.
     */
    private int minValue = 9999;
    private int maxValue = -9999;
    private int valueRange = 0;


    public class ChartViewHolder extends RecyclerView.ViewHolder {

        public TextView minTempView;
        public TextView maxTempView;
        public ImageView chartBar;
        public ImageView chartFrame;

        public ChartViewHolder(View view) {
            super(view);

            this.maxTempView = view.findViewById(R.id.wfr_tv_temp_max);
            this.minTempView = view.findViewById(R.id.wfr_tv_temp_min);
            this.chartBar = view.findViewById(R.id.wfr_iv_chart_item_daily);
            this.chartFrame = view.findViewById(R.id.wfr_frame_chart_item_daily);
        }
    }


    public DailyChartAdapter(Context context, List data) {

        this.context = context;
        this.items = data;

        // The range is computed only here, so it reflects the list as passed in; the bars depend
        // on it having run.
        computeRange();
    }



    /**
     * Uses the same 180dp as the bar scale, so a bar spanning the full range fills the frame. If
     * the parent is not a RelativeLayout the cast throws, and the error is only logged.
     */
    private void applyFixedHeight(View view) {

        try {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            layoutParams.height = UtilsLib.convertDPtoPixel(context, 180);

            view.setLayoutParams(layoutParams);

        } catch (Exception e){
            DebugLog.loge(e);
        }
    }

    // Positions and sizes the bar relative to the overall min/max range of all items
    private void applyBarLayout(View view, BarChartItem data) {

        try {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            // Example with 180 px, range 20 and overall min 10: 180/20 gives 9 px per degree. An
            // item with min 12 and max 25 gets margin 9*2=18 and height 9*13=117. Integer division
            // drops any fraction before the multiply.
            int bottomMargin = (UtilsLib.convertDPtoPixel(context, 180) / this.valueRange) * (data.min - this.minValue);
            int barHeight = (UtilsLib.convertDPtoPixel(context, 180) / this.valueRange) * (data.max - data.min);

            layoutParams.setMargins(0, 0, 0, bottomMargin);
            layoutParams.height = barHeight;

            view.setLayoutParams(layoutParams);

        } catch (Exception e){
            DebugLog.loge(e);
        }
    }


    private void computeRange() {

        // With an empty list the loop never runs and the sentinels remain; nothing is bound then.
        // The range is at least 1, since the bars divide by it.
        for (BarChartItem bci: (List<BarChartItem>)this.items) {

            if (this.minValue > bci.min) this.minValue = bci.min;
            if (this.maxValue < bci.max) this.maxValue = bci.max;
        }

        this.valueRange = Math.max(1, this.maxValue - this.minValue);
    }


    public void bindItem(DailyChartAdapter.ChartViewHolder holder, int position) {

        // Prepends a space that trim() removes again, so the shown text is the value followed by
        // the escaped character.
        String minTempText = " " + ((BarChartItem) items.get(position)).min + "\u1d52";
        String maxTempText = " " + ((BarChartItem) items.get(position)).max + "\u1d52";

        holder.minTempView.setText(minTempText.trim());
        holder.maxTempView.setText(maxTempText.trim());

        applyFixedHeight(holder.chartFrame);
        applyBarLayout(holder.chartBar, ((BarChartItem) items.get(position)));
    }


    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.itm_daily_chart, parent, false);

        return new ChartViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        this.bindItem((ChartViewHolder)holder, position);
    }


    @Override
    public int getItemCount() {

        // Zero items yields zero rows, so an empty list never reaches bindItem.
        return this.items.size();
    }

}
