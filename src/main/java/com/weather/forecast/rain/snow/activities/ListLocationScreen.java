/*
 * Shows the optional current-location row, the saved locations and a search box, and always ends
 * with RESULT_OK through returnAddress, even on back. A search is first answered locally through
 * ApplicationModules; only an empty local answer sends a geocode request, and its results are
 * saved as an earlier search before they are shown. Stale answers are dropped by comparing them
 * with the latest keyword. Adding a search result stores it, marks the list changed and returns
 * that place at once.
 */
package com.weather.forecast.rain.snow.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.search.SearchAddress;
import com.weather.forecast.rain.snow.models.search.SearchAddressEntity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.LocationListAdapter;
import adapters.SearchResultAdapter;
import json.GsonHelper;
import weather.data.RequestType;
import weather.data.UrlBuilder;
import weather.data.VolleyRequester;

/**
 * The locations list (request 110): the current location and the saved ones, search and add, delete
 * and edit-mode delete. Tapping a place returns KEY_FORMATTED_ADDRESS; any change to the saved list
 * returns KEY_ADDRESS_LIST_BE_CHANGED.
 */
public class ListLocationScreen extends BaseActivity implements LocationListAdapter.DataChangeListener,
        ApplicationModules.SearchLocalListener {

    // The saved list only: LocationListAdapter deletes a row from storage by its position.
    private final ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Backs searchAdapter directly, so it is refilled in place and never replaced.
     */
    private final ArrayList<Address> searchResults = new ArrayList<>();
    private LocationListAdapter locationAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Set by any deletion reported through onDataChanged or by adding a search result; it stays
     * true for the rest of the screen.
     */
    private boolean changed = false;
    private boolean editMode = false;
    /**
     * The trimmed text of the latest search; answers for any other keyword are ignored.
     */
    private String searchKeyword;
    private TextView editButton;
    private TextView deleteButton;
    private TextView notFound;
    private ListView searchList;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acscreen_list_location);
        Toolbar toolbar = findViewById(R.id.loc_toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        editButton = findViewById(R.id.loc_tv_edit);
        editButton.setOnClickListener(v -> setEditMode(!editMode));
        deleteButton = findViewById(R.id.loc_tv_delete_selected);
        deleteButton.setOnClickListener(v -> {
            // Deletion is asked for only when rows are selected, so the button does nothing
            // otherwise.
            if (!locationAdapter.isSelectionEmpty()) {
                locationAdapter.confirmDelete(0);
            }
        });
        notFound = findViewById(R.id.loc_tv_not_found);

        searchText = findViewById(R.id.loc_et_search);
        // Only the keyboard's search action is consumed; other actions fall through to the default
        // handling.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(searchText.getText().toString());
                return true;
            }
            return false;
        });
        findViewById(R.id.loc_iv_search).setOnClickListener(v -> search(searchText.getText().toString()));
        searchList = findViewById(R.id.loc_lv_search_result);
        // Search rows are never daily data, so the listener ignores isDaily and uses only the
        // position.
        searchAdapter = new SearchResultAdapter(this, searchResults, (view, position, isDaily) -> addSearchResult(position));
        searchList.setAdapter(searchAdapter);

        View currentRow = findViewById(R.id.loc_ll_current_location);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            Address current = ApplicationModules.getCurrentAddress(this);
            // With no stored current address, the row shows the generic label and a tap returns no
            // place, only the change flag if set.
            String name = current == null ? null : current.getFormatted_address();
            ((TextView) findViewById(R.id.loc_tv_current_location)).setText(name != null ? name : getString(R.string.wfr_txt_current_location));
            currentRow.setOnClickListener(v -> returnAddress(name));
        } else {
            currentRow.setVisibility(View.GONE);
        }

        addresses.addAll(Preference.getAddressList(this));
        // Row positions index addresses, which onDataChanged reloads from storage, so taps and the
        // adapter stay in step.
        locationAdapter = new LocationListAdapter(this, addresses, false,
                (view, position, isDaily) -> returnAddress(addresses.get(position).getFormatted_address()), this);
        RecyclerView list = findViewById(R.id.loc_rv_locations);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(locationAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK rather than cancel, so deletions made here still reach the
        // caller.
        returnAddress(null);
    }

    /** Ends the screen; the main screen reloads its pages on a change and shows the named place. */
    private void returnAddress(String formattedAddress) {
        Intent data = new Intent();
        if (changed) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        if (formattedAddress != null) {
            data.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        }
        setResult(RESULT_OK, data);
        finishOnce();
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        locationAdapter.setEditMode(editMode);
        editButton.setText(editMode ? R.string.wfr_lbl_done : R.string.wfr_lbl_edit);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDataChanged() {
        changed = true;
        addresses.clear();
        addresses.addAll(Preference.getAddressList(this));
        locationAdapter.notifyDataSetChanged();
    }

    /** Looks locally first (famous and local cities, earlier searches), then asks the back end. */
    private void search(String text) {
        // An empty or blank keyword clears the results and, through showResults, shows the
        // not-found message; for example "  " trims to "" and stops here.
        searchKeyword = text.trim();
        showResults(new ArrayList<>());
        if (searchKeyword.isEmpty()) {
            return;
        }
        notFound.setVisibility(View.GONE);
        ApplicationModules.getInstance().searchLocal(this, searchKeyword, this);
    }

    @Override
    public void onSuccess(String keyword, List<Address> found) {
        // A result for an older keyword, e.g. "par" arriving after "paris" was searched, is
        // dropped so it cannot overwrite newer results.
        if (isFinishingOrDestroyed() || !keyword.equals(searchKeyword)) {
            return;
        }
        if (!found.isEmpty()) {
            showResults(found);
        } else {
            // Only an empty local answer reaches the network; the reply arrives in
            // onSuccess(RequestType, ...).
            new VolleyRequester().sendRequestWithCallback(UrlBuilder.buildAddressGeocodeUrl(keyword),
                    "SEARCH_ADDRESS", false, this, RequestType.LOCATION_REQUEST);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extraParam) {
        // Other request types and answers arriving after the screen closes are ignored.
        if (requestType != RequestType.LOCATION_REQUEST || isFinishingOrDestroyed()) {
            return;
        }
        List<Address> found = new ArrayList<>();
        // A malformed or missing results array leaves the list empty, which shows the not-found
        // message.
        try {
            found.addAll(Arrays.asList(new GsonHelper().fromJson(
                    new JSONObject(response).getJSONArray("results").toString(), Address[].class)));
        } catch (Exception ignored) {
        }
        if (!found.isEmpty()) {
            // Kept as an earlier search, so the next search for it is answered locally.
            SearchAddress searchAddress = new SearchAddress();
            searchAddress.key = searchKeyword;
            searchAddress.results = new ArrayList<>();
            for (Address address : found) {
                SearchAddressEntity entity = new SearchAddressEntity();
                entity.address_name = address.getFormatted_address();
                entity.latitude = address.getGeometry().getLocation().getLat();
                entity.longitude = address.getGeometry().getLocation().getLng();
                searchAddress.results.add(entity);
            }
            ApplicationModules.getInstance().saveAddressSearched(this, searchAddress);
        }
        showResults(found);
    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String errorMessage) {
        // A failed lookup clears the results and shows not-found, just like an empty answer.
        if (requestType == RequestType.LOCATION_REQUEST && !isFinishingOrDestroyed()) {
            showResults(new ArrayList<>());
        }
    }

    /** Shows the places found, or the not-found message when there are none. */
    private void showResults(List<Address> found) {
        searchResults.clear();
        searchResults.addAll(found);
        searchAdapter.notifyDataSetChanged();
        searchList.setVisibility(found.isEmpty() ? View.GONE : View.VISIBLE);
        notFound.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addSearchResult(int position) {
        // The position indexes searchResults, which showResults keeps in step with the adapter.
        Address address = searchResults.get(position);
        Preference.addDataBase(this, address);
        changed = true;
        returnAddress(address.getFormatted_address());
    }
}
