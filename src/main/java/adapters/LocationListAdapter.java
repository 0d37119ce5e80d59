/*
 * Shows saved addresses by their formatted text in two modes. In normal mode a row tap opens the
 * address through the activity callback and a delete button is shown. In edit mode the button is
 * hidden, and row taps toggle selections that are highlighted in a fixed colour. Deletion always
 * passes through the confirmDelete dialog, which removes either the row at a position or every
 * selected address and then tells the DataChangeListener.
 */
package adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.models.Location.Address;

import java.util.ArrayList;
import java.util.List;

import callback.ActivityCallbacks;

/**
 * Lists the saved addresses; in edit mode rows can be selected for deletion.
 */
public class LocationListAdapter extends RecyclerView.Adapter {

    private Context context;

    private boolean editMode = false;

    private ArrayList addresses = new ArrayList<>();
    /**
     * Holds formatted-address strings, not positions, so a selection follows the text, and two
     * addresses with identical text are selected together.
     */
    private List selectedAddresses = new ArrayList<>();

    private ActivityCallbacks clickListener;

    public LocationListAdapter(Context context, ArrayList addresses, boolean editMode, ActivityCallbacks clickListener, DataChangeListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.clickListener = clickListener;
        this.changeListener = changeListener;
    }

    private DataChangeListener changeListener;

    /**
     * Called after a deletion so the owner can refresh. It is called without a null check, so a
     * listener must be supplied before anything is deleted.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }

    private void removeAddress(int position) {
        try {
            // The in-memory entry and the stored entry are removed by the same index, so the list
            // and the stored data must be kept in the same order.
            addresses.remove(position);
            Preference.removeDataBase(context, position);
            notifyItemRemoved(position);
            // Rows after the removed one shift up, and rebinding them refreshes the positions
            // their click listeners captured. Any exception in these steps is printed and the
            // method returns.
            notifyItemRangeChanged(position, addresses.size());
            changeListener.onDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public LocationViewHolder(View view) {
            super(view);
            addressText = view.findViewById(R.id.wfr_tvInfoLocation);
            deleteButton = view.findViewById(R.id.wfr_ivDelete);
            container = view.findViewById(R.id.wfr_ll_my_location);
        }
    }

    /**
     * Deletes each selected address from storage by its text, without changing the in-memory list
     * or notifying the view. The change callback is the only signal that the data moved.
     */
    private void removeSelectedAddresses() {
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, (String) selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        changeListener.onDataChanged();
    }

    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        // Rebinds every row so the highlights match the new selection.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes a caller makes alter what the adapter highlights and
     * deletes.
     */
    public List getSelectedAddresses() {
        return selectedAddresses;
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindAddress((LocationViewHolder) viewHolder, position);
    }

    public void bindAddress(LocationViewHolder viewHolder, int position) {
        // The background is reset first because holders are recycled; otherwise a row rebound to
        // an unselected address could keep an earlier highlight.
        viewHolder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (editMode) {
            viewHolder.deleteButton.setVisibility(View.GONE);
            if (selectedAddresses.contains(((Address) addresses.get(position)).getFormatted_address())) {
                viewHolder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
        viewHolder.addressText.setText(((Address) addresses.get(position)).getFormatted_address());
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time decides which row is deleted.
                confirmDelete(position);
            }
        });
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode is read when the tap happens, not when the row was bound, so a mode
                // change takes effect even before the rows rebind.
                if (editMode) {
                    toggleSelection(((Address) addresses.get(position)).getFormatted_address());
                } else {
                    clickListener.onItemClick(v, position, false);
                }
            }
        });
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itm_location_inlist, parent, false);
        return new LocationViewHolder(view);
    }

    /**
     * Replaces the list reference; a later setEditMode clears whichever list is then held,
     * including one passed in here.
     */
    public void setSelectedAddresses(List selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    /**
     * In edit mode the confirmed deletion ignores position and removes the whole selection. The
     * cancel button only closes the dialog.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.wfr_dialog_delete_address);
        builder.setMessage(R.string.wfr_dialog_msg_delete_address);
        builder.setPositiveButton(R.string.wfr_dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editMode) {
                    removeSelectedAddresses();
                } else {
                    removeAddress(position);
                }
            }
        });
        builder.setNegativeButton(R.string.wfr_dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
