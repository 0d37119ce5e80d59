/*
 * Connects an AppWidgetsGuideFragment to its inflated layout. The constructor stores four views
 * into the fragment's fields and gives two other views click handlers that call back into the
 * fragment. unbind() undoes all of this. The target field serves as the "still bound" flag, so
 * unbind() can run only once after construction.
 */
package com.weather.forecast.rain.snow.widget_guide;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.weather.indicator.CirclePageIndicatorLockScreen;

public class AppWidgetsGuideFragment_ViewBinding implements Unbinder {
    private AppWidgetsGuideFragment target;

    private View viewNextPage;

    private View viewContainer;

    public AppWidgetsGuideFragment_ViewBinding(final AppWidgetsGuideFragment target,
                                               View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is not found under source or the view is not of
        // the given class. A layout edit that drops or retypes one of these views therefore fails
        // here instead of leaving a null field.
        target.pagerWidgetGuide = Utils.findRequiredViewAsType(source, R.id.wfr_pager_widget_guide, "field 'pagerWidgetGuide'", ViewPager.class);
        target.circlePager = Utils.findRequiredViewAsType(source, R.id.wfr_circle_pager, "field 'circlePager'", CirclePageIndicatorLockScreen.class);
        target.tvNextGuide = Utils.findRequiredViewAsType(source, R.id.wfr_tv_next_guide, "field 'tvNextGuide'", TextView.class);
        target.ivNextGuide = Utils.findRequiredViewAsType(source, R.id.wfr_iv_next_guide, "field 'ivNextGuide'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.wfr_ll_next_page, "method 'onNextGuide'");
        viewNextPage = view;
        // The debouncing listener suppresses rapid repeated taps, so bursts of clicks do not queue
        // several onNextGuide calls.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextGuide();
            }
        });
        view = Utils.findRequiredView(source, R.id.wfr_rl_container, "method 'fakeClick'");
        viewContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        AppWidgetsGuideFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pagerWidgetGuide = null;
        target.circlePager = null;
        target.tvNextGuide = null;
        target.ivNextGuide = null;

        // The clicked views are kept only so their listeners can be removed here. The anonymous
        // listeners capture target, so leaving them attached would keep the fragment reachable
        // from the view tree.
        viewNextPage.setOnClickListener(null);
        viewNextPage = null;
        viewContainer.setOnClickListener(null);
        viewContainer = null;
    }
}
