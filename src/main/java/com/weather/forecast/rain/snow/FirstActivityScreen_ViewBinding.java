/*
 * Connects FirstActivityScreen to its layout: the constructor looks up the loading FrameLayout in
 * the source view and stores it in mProgressLoading. unbind clears both that field and the held
 * target, so each binding can be released only once.
 */
package com.weather.forecast.rain.snow;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FirstActivityScreen_ViewBinding implements Unbinder {
  private FirstActivityScreen target;

  public FirstActivityScreen_ViewBinding(FirstActivityScreen target, View source) {
    this.target = target;

    // Fails at once if the view with this id is missing or is not a FrameLayout, so the field is
    // never left null after construction.
    target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.wfr_progress_loading, "field 'mProgressLoading'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    FirstActivityScreen target = this.target;
    // A second unbind call reaches this check with a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLoading = null;
  }
}
