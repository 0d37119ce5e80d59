/*
 * Screen that offers a paid unlock and a watch-a-video option. The pay button calls startPurchase,
 * the video text button calls showRewardVideo, and the toolbar's navigation icon acts like the
 * back key; the activity itself keeps no state and leaves the purchase and video handling to those
 * inherited methods.
 */
package com.weather.forecast.rain.snow.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.weather.forecast.rain.snow.R;

public class BuyProVersionScreen extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acscreen_buy_pro);
		final TextView wfr_bt_choice_view_video = (TextView)findViewById(R.id.wfr_bt_choice_view_video);
		ViewGroup wfr_ll_bt_choice_video = (ViewGroup)findViewById(R.id.wfr_ll_bt_choice_video);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.wfr_toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		findViewById(R.id.wfr_bt_choice_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPurchase();
			}
		});
		wfr_bt_choice_view_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRewardVideo();
			}
		});

	}
}
