/*
 * Shows one page of the widget guide pager: a single WidgetGuide step with its description text
 * and image. The step has to arrive through newInstance, which puts it in the arguments that
 * onCreate reads back. The order of work follows the fragment lifecycle: onCreateView binds the
 * views, onViewCreated fills them, and onDestroyView releases the bindings.
 */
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

import com.bumptech.glide.Glide;

import com.bumptech.glide.Priority;

import guide.WidgetGuide;

public class PagerWidgetGuideItem extends Fragment {

    @BindView(R.id.wfr_iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.wfr_tv_step_description)
    TextView tvStepDescription;

    private WidgetGuide widgetGuide;

    Unbinder unbinder;

    /**
     * The no-argument public constructor stays empty because the framework recreates fragments
     * through it. It then restores the step from the arguments bundle, not from constructor
     * parameters.
     */
    public PagerWidgetGuideItem() {
    }

    public static PagerWidgetGuideItem newInstance(WidgetGuide widgetGuide) {
        Bundle args = new Bundle();
        // The key "widgetGuide" must match the one read back in onCreate.
        args.putParcelable("widgetGuide", widgetGuide);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // widgetGuide stays null when getArguments() is null, and onViewCreated then dereferences it without a check.
        if (getArguments() != null) {
            widgetGuide = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_widget_help_item, container, false);
        // unbinder is set only here; onDestroyView calls unbind() on it unguarded, so this must have run
        // first.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Loads the drawable resource_id into imageView through Glide, using the same resource as the
     * placeholder so no other image shows while it loads. Animation is off and the priority is
     * immediate. Any exception from setting up the request is logged rather than thrown.
     */
    public void loadImage(Context context, int resource_id, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(resource_id).dontAnimate()
                    .placeholder(resource_id)
                    .priority(Priority.IMMEDIATE).into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the bound views are already set here. getContext() is
        // non-null while the fragment is attached.
        tvStepDescription.setText(widgetGuide.description);
        loadImage(getContext(), widgetGuide.imageResId, ivStepOfGuide);
    }
}
