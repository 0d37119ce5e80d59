package com.weather.forecast.rain.snow.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.f0_2;
import androidx.fragment.app.w_2;

/**
 * Helpers that replace the fragment in a container view.
 */
public abstract class FragmentUtils {

	//show fragment on top of all fragement that had been pushed to backstack
	public static void showFragment(Fragment fragment, boolean join_backstack, String tag,
			w_2 fragmentManager, int viewId) {
			
		f0_2 fragmentTransaction = fragmentManager.o();
		// Replaces whatever is in viewId. With join_backstack the transaction is recorded under
		// tag; otherwise the existing back stack is cleared first.
		fragmentTransaction.p(viewId, fragment, tag);
		if (join_backstack) {
			fragmentTransaction.g(tag);
		} else {
			// clear all old fragments out of backstack
			popAllBackStack(fragmentManager);
		}      
		fragmentTransaction.h();
    }
    
	//pop all fragments which have been pushed to backstack
	public static void popAllBackStack(w_2 manager) {
		// pop all back stack
		for (int i = 0; i < manager.n0(); i++) {
			manager.d1(); // remove all fragment in the back stack
		}
		if (manager.n0() > 0)
			manager.c1(null, 1);
	}
}
