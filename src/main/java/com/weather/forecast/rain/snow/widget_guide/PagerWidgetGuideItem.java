package com.weather.forecast.rain.snow.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.utility.DebugLog;
import com.weather.forecast.rain.snow.R;

import i2.e_2;

import i2.g_2;

import guide.WidgetGuide;

/**
 * One page of the widget guide. It shows the step image and description of the WidgetGuide passed
 * in through newInstance.
 */
public class PagerWidgetGuideItem extends Fragment {

    @BindView(R.id.wfr_iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.wfr_tv_step_description)
    TextView tvStepDescription;

    private WidgetGuide widgetGuide;

    Unbinder unbinder;

    public PagerWidgetGuideItem() {
    }

    public static PagerWidgetGuideItem newInstance(WidgetGuide widgetGuide) {
        Bundle args = new Bundle();
        // The key "widgetGuide" must match the one read back in O0.
        args.putParcelable("widgetGuide", widgetGuide);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.W1(args);
        return fragment;
    }

    @Override
    public void O0(Bundle savedInstanceState) {
        super.O0(savedInstanceState);
        // widgetGuide stays null when Q() is null, and n1 then dereferences it without a check.
        if (Q() != null) {
            widgetGuide = Q().getParcelable("widgetGuide");
        }
    }

    @Override
    public View S0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_widget_help_item, container, false);
        // unbinder is set only here; V0 calls unbind() on it unguarded, so this must have run
        // first.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void V0() {
        super.V0();
        unbinder.unbind();
    }

    /**
     * Any failure is logged and swallowed, and the image view keeps whatever it showed before.
     */
    public void loadImage(Context context, int resource_id, ImageView imageView) {
        try {
            e_2.r(context)
                    .s(resource_id).J()
                    .O(resource_id)
                    .P(g_2.IMMEDIATE).p(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void n1(View view, Bundle savedInstanceState) {
        super.n1(view, savedInstanceState);
        // Requires a non-null widgetGuide with its description and imageResId set.
        tvStepDescription.setText(widgetGuide.description);
        loadImage(S(), widgetGuide.imageResId, ivStepOfGuide);
    }
}
