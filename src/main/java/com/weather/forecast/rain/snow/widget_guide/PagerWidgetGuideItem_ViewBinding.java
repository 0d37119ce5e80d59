/*
 * Binds the image and description views of a PagerWidgetGuideItem by id in the constructor and
 * clears them in unbind(). A missing or wrongly typed view throws during construction, and a
 * second unbind() throws because the first one sets target to null.
 */
package com.weather.forecast.rain.snow.widget_guide;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.forecast.rain.snow.R;

public class PagerWidgetGuideItem_ViewBinding implements Unbinder {
    private PagerWidgetGuideItem target;

    public PagerWidgetGuideItem_ViewBinding(PagerWidgetGuideItem target, View source) {
        this.target = target;

        target.ivStepOfGuide = Utils.findRequiredViewAsType(source, R.id.wfr_iv_step_of_guide, "field 'ivStepOfGuide'", AppCompatImageView.class);
        target.tvStepDescription = Utils.findRequiredViewAsType(source, R.id.wfr_tv_step_description, "field 'tvStepDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        PagerWidgetGuideItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivStepOfGuide = null;
        target.tvStepDescription = null;
    }
}
