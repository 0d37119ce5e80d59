/*
 * Shows three guide steps, each a description and an image, in a ViewPager with a non-looping
 * circle indicator. onCreateView inflates the layout and binds the views with ButterKnife.
 * onViewCreated fills widgetGuides and builds the pager adapter from it, and onDestroyView
 * unbinds. onNextGuide moves forward one page; from the last page it hands over to the activity's
 * back handling.
 */
package com.weather.forecast.rain.snow.widget_guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

import guide.WidgetGuide;

/**
 * How to place the app's widgets: a pager of guide steps with a circle indicator. Next moves to
 * the following step; on the last step it closes the guide.
 */
public class AppWidgetsGuideFragment extends Fragment {

    /**
     * Bound by ButterKnife.bind in onCreateView; use them only until onDestroyView unbinds.
     */
    ViewPager pagerWidgetGuide;
    CirclePageIndicatorLockScreen circlePager;
    TextView tvNextGuide;
    AppCompatImageView ivNextGuide;

    private final List<WidgetGuide> widgetGuides = new ArrayList<>();
    private Unbinder unbinder;

    public static AppWidgetsGuideFragment newInstance() {
        return new AppWidgetsGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_widgets_guide, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again each time the view is recreated, so clearing first keeps the
        // list at three steps.
        widgetGuides.clear();
        widgetGuides.add(new WidgetGuide(getString(R.string.wfr_widget_guide_step_1), R.drawable.wt_widget_guide_step_1));
        widgetGuides.add(new WidgetGuide(getString(R.string.wfr_widget_guide_step_2), R.drawable.wt_widget_guide_step_2));
        widgetGuides.add(new WidgetGuide(getString(R.string.wfr_widget_guide_step_3), R.drawable.wt_widget_guide_step_3));
        // With this behaviour, only the visible step's fragment reaches the resumed state. The
        // adapter reads widgetGuides on every call, so its count and items stay in step.
        pagerWidgetGuide.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return PagerWidgetGuideItem.newInstance(widgetGuides.get(position));
            }

            @Override
            public int getCount() {
                return widgetGuides.size();
            }
        });
        // The indicator takes its circle count from this adapter; since it is the non-looping
        // kind, it shows all three steps.
        circlePager.setViewPager(pagerWidgetGuide);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    void onNextGuide() {
        // On step index 2 of 3, next is 3, which is past the end, so the guide closes.
        int next = pagerWidgetGuide.getCurrentItem() + 1;
        if (next < widgetGuides.size()) {
            pagerWidgetGuide.setCurrentItem(next);
        } else {
            getActivity().onBackPressed();
        }
    }

    /** Taps on the guide's background stop here instead of reaching the screen beneath. */
    void fakeClick() {
    }
}
