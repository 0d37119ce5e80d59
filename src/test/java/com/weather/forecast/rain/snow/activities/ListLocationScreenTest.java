/*
 * Tests ListLocationScreen on addresses written with Preference.saveDataBase just before each
 * build. open() saves the given names, all at 10,20, then builds the screen, so the rows match
 * exactly those names in order. row() lays the RecyclerView out by hand to reach a row's view,
 * confirm() accepts the latest dialog, saved() reads names back from storage, and result() reads
 * the intent the screen set. search() types a query, clicks the search icon and polls until
 * results or the not-found label show. The optional server and its URL property are removed after
 * each test.
 */
package com.weather.forecast.rain.snow.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.database.Preference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.models.FamousCity;
import com.weather.forecast.rain.snow.models.Location.Address;
import com.weather.forecast.rain.snow.models.Location.Geometry;
import com.weather.forecast.rain.snow.models.Location.Location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.WeatherServer;

/** The locations list: tap, delete, edit-mode delete and their results; search locally, through the back end, not found. */
@RunWith(RobolectricTestRunner.class)
public class ListLocationScreenTest {
    /**
     * The application context is shared by every helper, so the saved list, the stored current
     * address and the screen all use the same preference files.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private ListLocationScreen screen;

    @After
    public void tearDown() {
        // server stays null in tests that never start one, and the back-end search test nulls it
        // after stopping it itself.
        if (server != null) server.stop();
        System.clearProperty("weather.api.url");
    }

    /**
     * Only the formatted name and coordinates are set; the other fields keep their defaults.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private void open(String... saved) {
        List<Address> list = new ArrayList<>();
        // Every saved place gets the same coordinates, so rows differ only by name.
        for (String name : saved) list.add(place(name, 10, 20));
        Preference.saveDataBase(context, list);
        screen = Robolectric.buildActivity(ListLocationScreen.class).setup().get();
    }

    private View row(int position) {
        RecyclerView list = screen.findViewById(R.id.loc_rv_locations);
        // Without a measure and layout pass the RecyclerView binds no view holders and the lookup
        // below returns null. measure(0, 0) passes UNSPECIFIED specs; calling it again after a
        // delete lays out the updated adapter.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the confirm handler runs during this idle, so saved() afterwards sees the
        // change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> saved() {
        List<String> names = new ArrayList<>();
        // Reads from storage rather than the adapter, so assertions check what was persisted.
        for (Address address : Preference.getAddressList(context)) names.add(address.getFormatted_address());
        return names;
    }

    private Intent result() {
        // Null until the screen calls setResult.
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void listsCurrentAndSavedPlacesAndTapReturnsTheName() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        PreferenceHelper.saveObjectSPR(place("Hanoi, Vietnam", 21.03, 105.85), "KEY_OBJECT_ADDRESS", context);
        open("Paris, France", "Tokyo, Japan");
        assertEquals("Hanoi, Vietnam", ((TextView) screen.findViewById(R.id.loc_tv_current_location)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.loc_rv_locations)).getAdapter().getItemCount());
        row(1).performClick();
        assertEquals("Tokyo, Japan", result().getStringExtra("KEY_FORMATTED_ADDRESS"));
        // A plain tap returns the chosen name without changing the list, so no change flag is set.
        assertFalse(result().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesThatRowAndBackReportsTheChange() {
        open("Paris, France", "Tokyo, Japan", "Cairo, Egypt");
        // After Tokyo is deleted, position 1 holds Cairo, so the second delete leaves only Paris.
        row(1).findViewById(R.id.wfr_ivDelete).performClick();
        confirm();
        assertEquals(Arrays.asList("Paris, France", "Cairo, Egypt"), saved());
        row(1).findViewById(R.id.wfr_ivDelete).performClick();
        confirm();
        assertEquals(Collections.singletonList("Paris, France"), saved());
        screen.onBackPressed();
        // Back sets the result, and the flag reports that the list was changed by the deletes.
        assertTrue(result().getBooleanExtra("KEY_ADDRESS_LIST_BE_CHANGED", false));
    }

    @Test
    public void editModeDeletesTheSelectedRowsByName() {
        open("Paris, France", "Tokyo, Japan", "Cairo, Egypt");
        screen.findViewById(R.id.loc_tv_edit).performClick();
        // In edit mode a tap selects the row rather than returning it; positions 0 and 2 are Paris
        // and Cairo.
        row(0).performClick();
        row(2).performClick();
        screen.findViewById(R.id.loc_tv_delete_selected).performClick();
        confirm();
        assertEquals(Collections.singletonList("Tokyo, Japan"), saved());
        // The adapter shrinks as well as the stored list.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.loc_rv_locations)).getAdapter().getItemCount());
    }

    private void search(String text) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.loc_et_search)).setText(text);
        screen.findViewById(R.id.loc_iv_search).performClick();
        ListView results = screen.findViewById(R.id.loc_lv_search_result);
        View notFound = screen.findViewById(R.id.loc_tv_not_found);
        // Waits at most 200 rounds of idling plus 50 ms, about ten seconds. Visibility is checked
        // before the first idle, so a view still visible from an earlier search ends the wait at
        // once.
        for (int i = 0; i < 200 && results.getVisibility() != View.VISIBLE && notFound.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void pick(int position) {
        ListView results = screen.findViewById(R.id.loc_lv_search_result);
        // Clicks the wfr_ll_item_search view inside a row that getView builds on its own, without
        // laying out the ListView.
        results.getAdapter().getView(position, null, results).findViewById(R.id.wfr_ll_item_search).performClick();
    }

    @Test
    public void searchFindsFamousCitiesLocallyAndPickingSavesThePlace() throws Exception {
        FamousCity city = new FamousCity();
        city.address_name = "Ho Chi Minh City, Vietnam";
        city.search_name = "ho chi minh city vietnam";
        city.latitude = 10.82;
        city.longitude = 106.63;
        // No server or URL property is set in this test, so the single result below can only come
        // from this local entry.
        ApplicationModules.getInstance().insertFamousCity(context, Collections.singletonList(city));
        open("Paris, France");
        search("Minh");
        assertEquals(1, ((ListView) screen.findViewById(R.id.loc_lv_search_result)).getAdapter().getCount());
        pick(0);
        // The picked place is appended after the one already saved.
        assertEquals(Arrays.asList("Paris, France", "Ho Chi Minh City, Vietnam"), saved());
        assertEquals("Ho Chi Minh City, Vietnam", result().getStringExtra("KEY_FORMATTED_ADDRESS"));
        assertTrue(result().getBooleanExtra("KEY_ADDRESS_LIST_BE_CHANGED", false));
    }

    @Test
    public void searchAsksTheBackEndAndKeepsItsAnswerForLocalSearches() throws Exception {
        server = new WeatherServer(0, "Paris").start();
        System.setProperty("weather.api.url", server.url());
        open();
        search("Tokyo");
        pick(0);
        // open() with no names saves an empty list, so the picked place is the only entry.
        Address added = Preference.getAddressList(context).get(0);
        assertEquals("Tokyo, Japan", added.getFormatted_address());
        // The longitude comes from the server's answer and must match to within 1e-9.
        assertEquals(139.6503, added.getGeometry().getLocation().getLng(), 1e-9);
        server.stop();
        server = null;
        // open() saves an empty list again and the server is gone, yet "tok" is still expected to
        // give one result, so the earlier answer must be kept apart from the saved-address list.
        open();
        search("tok");
        assertEquals(1, ((ListView) screen.findViewById(R.id.loc_lv_search_result)).getAdapter().getCount());
    }

    @Test
    public void emptyOrUnknownNamesShowNotFoundAndAddNothing() throws Exception {
        server = new WeatherServer(0, "Paris").start();
        System.setProperty("weather.api.url", server.url());
        open("Paris, France");
        // A query of only spaces is expected to show not-found as well.
        search("  ");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loc_tv_not_found).getVisibility());
        search("Atlantis");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loc_tv_not_found).getVisibility());
        // The result list must be hidden while not-found shows, and nothing is added.
        assertEquals(View.GONE, screen.findViewById(R.id.loc_lv_search_result).getVisibility());
        assertEquals(Collections.singletonList("Paris, France"), saved());
    }
}
