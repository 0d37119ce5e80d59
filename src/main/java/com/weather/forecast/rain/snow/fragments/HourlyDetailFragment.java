/*
 * Shows the detail view for the next 24 hours from data passed in the arguments: hourly data, the
 * day list, timezone, offset and address name. The hourly items are copied into hourlyList for a
 * DetailsAdapter list, which also receives the day list and the first day's moon phase. The
 * horizontal HourlyOverviewAdapter strip receives its own separate copy. Temperature-unit,
 * time-format and refresh events rebuild only the list adapter with the current preferences; these
 * handlers leave the strip with the settings it was built with.
 */
package com.weather.forecast.rain.snow.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.utils.AdUtils;

import adapters.DetailsAdapter;
import adapters.HourlyOverviewAdapter;
import ads.AdConfig;

import java.util.ArrayList;

public class HourlyDetailFragment extends BaseFragment {
    private View rootView;
    private String timeZone, addressName;
    /**
     * hourlyList is this fragment's copy of the hourly data, while dayList is replaced by the list
     * taken straight from the arguments.
     */
    private ArrayList hourlyList = new ArrayList<>(), dayList = new ArrayList<>();
    private TextView hourlyTimeText, addressText;
    private ListView hourListView;
    private LinearLayout bannerBottom;
    private int offset = 0;
    private Toolbar toolbar;
    private DetailsAdapter hourAdapter;
    /**
     * Holds the list exactly as read from the arguments, so it is null when KEY_HOURLY is missing.
     */
    private ArrayList hourlyData = new ArrayList<>();
    private HourlyOverviewAdapter hourlyAdapter;
    private RecyclerView overviewRecycler;

    private void copyHourly() {
        // When no hourly data was passed, hourlyList keeps what it already held, which on the
        // first call is an empty list.
        if (hourlyData == null) return;
        hourlyList.clear();
        hourlyList.addAll(hourlyData);
    }

    private void setupViews() {
        toolbar = rootView.findViewById(R.id.wfr_toolbar_hourly);
        addressText = rootView.findViewById(R.id.wfr_tv_address_name);
        hourlyTimeText = rootView.findViewById(R.id.wfr_tv_hourly_time);
        hourListView = rootView.findViewById(R.id.wfr_lvHour);
        bannerBottom = rootView.findViewById(R.id.wfr_ll_banner_bottom);
        overviewRecycler = rootView.findViewById(R.id.wfr_rvHourOverview);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before the arguments are read, once bannerBottom has been found.
        showBanner();

        Bundle bundle = getArguments();
        hourlyData = (ArrayList) bundle.getSerializable("KEY_HOURLY");
        dayList = (ArrayList) bundle.getSerializable("KEY_DAY");

        copyHourly();

        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);
        // A fixed "next 24 hours" title; unlike HourlyWeatherFragment, no date is formatted into
        // it.
        hourlyTimeText.setText(getContext().getString(R.string.wfr_title_24_hours_next));

        hourAdapter = new DetailsAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AdConfig.TYPE_HOURLY, isFahrenheit(), isTwelveHourFormat());

        // Reads the moon phase from the first entry of dayList, so the day list passed in must
        // hold at least one DataDay.
        hourAdapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        hourListView.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();
        // With no hours, the list is hidden and the host activity switches to the search-location
        // background.
        if (hourlyList.size() == 0) {
            hourListView.setVisibility(View.GONE);
            activity.hideContentForBackground(R.drawable.wt_bg_search_location);
        } else {
            hourListView.setVisibility(View.VISIBLE);
        }

        // The strip gets a separate list, so refilling hourlyList later does not change what the
        // strip shows.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(hourlyData);
        hourlyAdapter = new HourlyOverviewAdapter(getContext(), arrayList, offset, isFahrenheit(), isTwelveHourFormat());
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        overviewRecycler.setLayoutManager(layoutManager);
        overviewRecycler.setItemAnimator(new DefaultItemAnimator());
        overviewRecycler.setAdapter(hourlyAdapter);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // After a temperature unit change the list adapter is rebuilt to read the current settings.
        hourAdapter = new DetailsAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AdConfig.TYPE_HOURLY, isFahrenheit(), isTwelveHourFormat());
        // A new adapter starts without a moon phase, so it is set again on every rebuild.
        hourAdapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        hourListView.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_hour_list, container, false);
        // Same shared counter that DailyWeatherFragment increments.
        AdConfig.detailScreenCount = AdConfig.detailScreenCount + 1;
        setupViews();
        return rootView;
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Rebuilding the adapter is how the time-format change reaches it, since
        // isTwelveHourFormat is read only when the adapter is built.
        hourAdapter = new DetailsAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AdConfig.TYPE_HOURLY, isFahrenheit(), isTwelveHourFormat());
        hourAdapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        hourListView.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();
    }

    public void showBanner() {
        AdUtils.showBanner(getContext(), bannerBottom, AdConfig.bannerAdView);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Refresh rebuilds the adapter in the same way as the unit and time-format handlers.
        hourAdapter = new DetailsAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AdConfig.TYPE_HOURLY, isFahrenheit(), isTwelveHourFormat());
        hourAdapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        hourListView.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();
    }
}
