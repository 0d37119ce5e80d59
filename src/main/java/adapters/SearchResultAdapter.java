/*
 * Feeds an adapter view with one row per Address, showing its formatted address, and reports a tap
 * on a row to the activity callback with that row's position. getView reuses a recycled row when
 * one is given. It finds a new row's views once and keeps them in a SearchResultHolder stored as
 * the row's tag.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.Location.Address;

import java.util.ArrayList;

import callback.ActivityCallbacks;

/**
 * Displays a list of address info for the suggested address.
 */
public class SearchResultAdapter extends BaseAdapter {

    private Context context;

    private ArrayList addresses;

    private ActivityCallbacks listener;

    public SearchResultAdapter(Context context, ArrayList addresses, ActivityCallbacks listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchResultHolder holder;
        View rowView = convertView;
        // Only a new row is inflated and searched for its views; a recycled row gets its holder
        // back from the tag set here.
        if (convertView == null) {
            holder = new SearchResultHolder();
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.itm_find_location_result, null);

            holder.addressText = rowView.findViewById(R.id.wfr_tv_info_location_search);
            holder.itemLayout = rowView.findViewById(R.id.wfr_ll_item_search);

            rowView.setTag(holder);
        } else {
            holder = (SearchResultHolder) rowView.getTag();
        }

        Address address = (Address) this.addresses.get(position);

        holder.addressText.setText(address.getFormatted_address());

        // The handler is set again on each call, so the captured position belongs to the row's
        // current item. The callback must be non-null when a tap arrives.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position, false);
            }
        });

        return rowView;
    }

    public class SearchResultHolder {
        TextView addressText;
        LinearLayout itemLayout;
    }
}
