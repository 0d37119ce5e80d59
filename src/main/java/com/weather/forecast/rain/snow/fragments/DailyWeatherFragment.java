/*
 * Shows a location's daily forecast from data handed over in the fragment arguments: the day list,
 * timezone, offset and address name. The days are copied into dayList, which both a vertical
 * DetailsAdapter list and a horizontal DailyOverviewAdapter strip display. Temperature-unit and
 * refresh events, delivered through the registrations in BaseFragment, rebuild the list adapter so
 * it picks up the current preferences, and tell the strip to rebind. Each creation of the view
 * adds one to the shared AdConfig.detailScreenCount.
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

import com.weather.forecast.rain.snow.BuildFlags;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.utils.AdUtils;

import adapters.DetailsAdapter;
import adapters.DailyOverviewAdapter;
import ads.AdConfig;

import java.util.ArrayList;

public class DailyWeatherFragment extends BaseFragment {
    private View rootView;
    private String timeZone, addressName;
    /**
     * dailyData holds the list read from the arguments, while dayList is the copy that both
     * adapters are given.
     */
    private ArrayList dayList = new ArrayList<>(), dailyData = new ArrayList<>();
    private ListView dayListView;
    private TextView addressText;
    private LinearLayout bannerBottom;
    private Toolbar toolbar;
    /**
     * Read from the arguments and passed unchanged to every DetailsAdapter built here.
     */
    private int offset = 0;
    private DetailsAdapter dayAdapter;
    DailyOverviewAdapter dailyAdapter;
    private RecyclerView overviewRecycler;

    /**
     * Refills dayList in place rather than replacing the reference, so any adapter already holding
     * dayList sees the new contents.
     */
    private void copyDays() {
        dayList.clear();
        dayList.addAll(dailyData);

        if (BuildFlags.saveWeatherInSharedPreference) {
        }
    }

    private void setupViews() {
        // Must run before showBanner and the argument reads, which use bannerBottom and
        // addressText.
        toolbar = rootView.findViewById(R.id.wfr_toolbar_daily);
        addressText = rootView.findViewById(R.id.wfr_tv_address_name);
        dayListView = rootView.findViewById(R.id.wfr_lvDay);
        bannerBottom = rootView.findViewById(R.id.wfr_ll_banner_bottom);
        overviewRecycler = rootView.findViewById(R.id.wfr_rvDayOverview);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The banner is shown before the arguments are read. The bundle from getArguments() is assumed
        // non-null here.
        showBanner();

        Bundle bundle = getArguments();
        dailyData = (ArrayList) bundle.getSerializable("KEY_DAY");
        // Bundle.getInt returns 0 when KEY_OFFSET is absent, and getString returns null for a
        // missing timezone or address.
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);

        copyDays();

        dayAdapter = new DetailsAdapter(getActivity(), null, dayList, timeZone, offset, AdConfig.TYPE_DAILY, isFahrenheit(), isTwelveHourFormat());
        dayListView.setAdapter(dayAdapter);
        // With no days, the list is hidden and the host activity switches to the search-location
        // background instead.
        if (dayList.size() == 0) {
            dayListView.setVisibility(View.GONE);
            activity.hideContentForBackground(R.drawable.wt_bg_search_location);
        } else {
            dayListView.setVisibility(View.VISIBLE);
        }
        dayAdapter.notifyDataSetChanged();

        // The strip takes the same dayList as the list, so both show the same days in the same
        // order.
        dailyAdapter = new DailyOverviewAdapter(getContext(), dayList, timeZone, isFahrenheit(), isTwelveHourFormat());
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        overviewRecycler.setLayoutManager(layoutManager);
        overviewRecycler.setItemAnimator(new DefaultItemAnimator());
        overviewRecycler.setAdapter(dailyAdapter);
    }

    /**
     * After a temperature unit change the list adapter is rebuilt so it reads the current unit and
     * time-format settings, and the overview, which reads them as it binds, binds its rows again.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        dayAdapter = new DetailsAdapter(getActivity(), null, dayList, timeZone, offset, AdConfig.TYPE_DAILY, isFahrenheit(), isTwelveHourFormat());
        dayListView.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
        dailyAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_days_list, container, false);
        // Counts every view creation, including a recreation when the fragment comes back from the
        // back stack.
        AdConfig.detailScreenCount = AdConfig.detailScreenCount + 1;
        setupViews();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Places the shared AdConfig.bannerAdView in bannerBottom, so bannerBottom must already be
     * found.
     */
    public void showBanner() {
        AdUtils.showBanner(getContext(), bannerBottom, AdConfig.bannerAdView);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Same rebuild as the temperature handler: a new DetailsAdapter reads isFahrenheit and
        // isTwelveHourFormat when it is built, while the overview adapter only rebinds.
        dayAdapter = new DetailsAdapter(getActivity(), null, dayList, timeZone, offset, AdConfig.TYPE_DAILY, isFahrenheit(), isTwelveHourFormat());
        dayListView.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
        dailyAdapter.notifyDataSetChanged();
    }
}
