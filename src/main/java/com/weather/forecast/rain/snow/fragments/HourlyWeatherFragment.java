/*
 * Loads and shows the hourly weather for one location and timestamp. newInstance puts the
 * arguments in a bundle; onCreate reads them back and creates a WeatherRequester that reports to
 * this fragment. onCreateView binds the views and calls loadWeather, which shows hourly data
 * stored by ApplicationModules for that time if there is any, and otherwise requests it when the
 * network is up. A successful reply is parsed, shown through showHourlyWeather and then saved.
 * showHourlyWeather turns the hour offset into milliseconds and builds both adapters over the
 * shared hourlyList.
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

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.database.ApplicationModules;
import com.weather.forecast.rain.snow.models.weather.DataDay;
import com.weather.forecast.rain.snow.models.weather.WeatherEntity;
import com.weather.forecast.rain.snow.utils.AdUtils;
import com.weather.forecast.rain.snow.utils.DateTimeUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import adapters.DetailsAdapter;
import adapters.HourlyOverviewAdapter;
import ads.AdConfig;
import weather.data.RequestType;
import weather.data.WeatherRequester;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseFragment {
    private WeatherRequester presenter;
    private View rootView;
    private View progressBar;
    private String timeZone, addressName;
    /**
     * Both adapters built in showHourlyWeather share this list; replaceHourlyList refills it in
     * place.
     */
    private ArrayList hourlyList = new ArrayList<>();
    private TextView hourlyTimeText, addressText;
    private ListView hourListView;
    private LinearLayout bannerBottom, bannerEmpty;
    private Toolbar toolbar;
    /**
     * In milliseconds. It stays 0 until data arrives, so the first title in bindViews is formatted
     * with no offset.
     */
    private int timeOffset = 0;
    private boolean fromSavedPlace = false;
    private double latitude, longitude;
    /**
     * Stays true until data is shown or a reply arrives; showBanner reads it to decide whether to
     * fill the empty-state banner.
     */
    private boolean loading = true;
    /**
     * A time in seconds; it is multiplied by 1000 before it is formatted.
     */
    private long time;
    /**
     * Lets showHourlyWeather rewrite the title once, using the real offset.
     */
    private boolean titleSet = false;
    private DetailsAdapter hourAdapter;
    private DataDay dataDay;
    private HourlyOverviewAdapter overviewAdapter;
    private RecyclerView overviewRecycler;

    private void replaceHourlyList(List hours) {
        // A null list leaves the current contents in place.
        if (hours != null) {
            hourlyList.clear();
            hourlyList.addAll(hours);
        }
    }

    private void bindViews() {
        progressBar = rootView.findViewById(R.id.wfr_progressBar);
        toolbar = rootView.findViewById(R.id.wfr_toolbar_hourly);
        addressText = rootView.findViewById(R.id.wfr_tv_address_name);
        hourlyTimeText = rootView.findViewById(R.id.wfr_tv_hourly_time);
        hourListView = rootView.findViewById(R.id.wfr_lvHour);
        bannerBottom = rootView.findViewById(R.id.wfr_ll_banner_bottom);
        bannerEmpty = rootView.findViewById(R.id.wfr_ll_banner_empty);
        overviewRecycler = rootView.findViewById(R.id.wfr_rvHourOverview);
        // Runs while loading is still true, so only the bottom banner is filled at this point.
        showBanner();

        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        // Example: time 1,700,000,000 s becomes 1,700,000,000,000 ms, formatted here with
        // timeOffset still 0.
        hourlyTimeText.setText(getContext().getString(R.string.wfr_title_hourly_weather) + " " +  DateTimeUtils.formatWithPattern(time * 1000L, timeOffset, Utils.getDateFormatPattern(getContext())));

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Every argument is put in the bundle. onCreate reads it back only when "address_name" is present,
     * so a null addressName leaves the fragment without a presenter and without a view.
     */
    public static HourlyWeatherFragment newInstance(String addressName, String zone, double lat, double lon, long time) {
        Bundle bundle = new Bundle();
        DebugLog.loge("address_name: "+addressName);
        bundle.putString("address_name", addressName);
        bundle.putString("timeZone", zone);
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lon);
        bundle.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without "address_name", no field is set and presenter stays null.
        if (getArguments() != null && getArguments().containsKey("address_name")) {
            addressName = getArguments().getString("address_name");
            timeZone = getArguments().getString("timeZone");
            latitude = getArguments().getDouble("latitude");
            longitude = getArguments().getDouble("longitude");
            time = getArguments().getLong("time");
            presenter = new WeatherRequester(this);
            DebugLog.loge("address_name: "+addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // addressName is null only when onCreate skipped the arguments; the fragment then takes
        // Fragment's default view, which has no layout because BaseFragment passes none.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.frag_hour_list, container, false);
            bindViews();
            loadWeather();
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }


    @Override
    public void onSuccess(RequestType requestType, final String content, final String latLongString) {
        super.onSuccess(requestType, content, latLongString);
        // The progress bar and loading flag are cleared for any request type, before the type is
        // checked.
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            presenter.setLoading(false);
            WeatherEntity currentData = Utils.parseWeatherEntity(content);
            if (currentData != null) {
                try {
                    // A reply without current conditions is neither shown nor saved. Errors from
                    // showing or saving are logged and not rethrown.
                    if (currentData.getCurrently() != null) {
                        showHourlyWeather(currentData);
                        if (!fromSavedPlace) {
                        }
                        // Stored under the location string the requester reports back with the
                        // reply.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), latLongString, currentData);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    public void loadWeather() {
        // Stored data is looked up by the requested time.
        WeatherEntity saveData = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time);
        if (saveData != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showHourlyWeather(saveData);
        } else {
            // With no network, a toast is shown and nothing is requested; loading stays true.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.wfr_network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // The reply arrives later, in onSuccess or onFailure.
            presenter.fetchWeatherHourly(latitude, longitude, time);
        }
    }

    public void showBanner() {
        AdUtils.showBanner(getContext(), bannerBottom, AdConfig.bannerAdView);
        // The second banner is filled only when loading has finished with no hours to show.
        if (!loading && hourlyList.isEmpty()) {
            AdUtils.showBanner(getContext(), bannerEmpty, AdConfig.bannerAdView);
        }
    }

    public void setFromSavedPlace(boolean fromSavedPlace) {
        this.fromSavedPlace = fromSavedPlace;
    }

    /**
     * Only used for the moon phase, and only if it is set before showHourlyWeather runs.
     */
    public void setDataDay(DataDay dataDay) {
        this.dataDay = dataDay;
    }

    public void showHourlyWeather(WeatherEntity data) {
        loading = false;
        if (data != null) {

            // offset is given in hours; convert it to milliseconds
            String hoursOffset_string = data.getOffset();
            try {
                // Example: "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms, and "-3" gives -10,800,000
                // ms. Text that cannot be parsed leaves the previous timeOffset in place.
                float offsetHours = Float.parseFloat(hoursOffset_string);
                timeOffset = (int) (offsetHours * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            if (!titleSet) {
                // Stored data and a fresh reply can both arrive here, but titleSet lets the title
                // change only once.
                hourlyTimeText.setText(getContext().getString(R.string.wfr_title_hourly_weather) + " " + DateTimeUtils.formatMonthDayLocale(time*1000, timeOffset, getContext()));
                titleSet = true;
            }
            replaceHourlyList(data.getHourly().getData());

            timeZone = data.getTimezone();

            // No day list is given here, unlike in HourlyDetailFragment; the moon phase comes from
            // dataDay instead.
            hourAdapter = new DetailsAdapter(getActivity(), hourlyList, null, data.getTimezone(), timeOffset, AdConfig.TYPE_HOURLY, isFahrenheit(), isTwelveHourFormat());

            overviewAdapter = new HourlyOverviewAdapter(getContext(), hourlyList, timeOffset, isFahrenheit(), isTwelveHourFormat());
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            overviewRecycler.setLayoutManager(layoutManager);
            overviewRecycler.setItemAnimator(new DefaultItemAnimator());
            overviewRecycler.setAdapter(overviewAdapter);

            if (dataDay != null)
                hourAdapter.setMoonPhase(dataDay.getMoonPhase());
            hourListView.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
            // Empty: the list is hidden, the background is swapped, and showBanner runs again now
            // that loading is false, which fills the empty-state banner.
            if (hourlyList.size() == 0) {
                hourListView.setVisibility(View.GONE);
                activity.hideContentForBackground(R.drawable.wt_bg_search_location);
                showBanner();
            } else {
                hourListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, int code, String error) {
        super.onFailure(requestType, code, error);
        // A failure only hides the progress bar; loading stays true and no message is shown.
        progressBar.setVisibility(View.GONE);
    }
}
