package com.weather.forecast.rain.snow.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Helpers that replace the fragment in a container view.
 */
public abstract class FragmentUtils {

	//show fragment on top of all fragement that had been pushed to backstack
	public static void showFragment(Fragment fragment, boolean join_backstack, String tag,
			FragmentManager fragmentManager, int viewId) {
			
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replaces whatever is in viewId. With join_backstack the transaction is recorded under
		// tag; otherwise the existing back stack is cleared first.
		fragmentTransaction.replace(viewId, fragment, tag);
		if (join_backstack) {
			fragmentTransaction.addToBackStack(tag);
		} else {
			// clear all old fragments out of backstack
			popAllBackStack(fragmentManager);
		}      
		fragmentTransaction.commit();
    }
    
	//pop all fragments which have been pushed to backstack
	public static void popAllBackStack(FragmentManager manager) {
		// pop all back stack
		for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
			manager.popBackStack(); // remove all fragment in the back stack
		}
		if (manager.getBackStackEntryCount() > 0)
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
