/*
 * Builds the drawer's menu, wiring each row either to the activity through
 * NavigationDrawerCallbacks or to a dialog, screen or share action, and closing the drawer first.
 * setupDrawer must run before the drawer can be closed from here, and it also registers this
 * fragment for lock-state answers. The lock row flips the KEY_LOCK_SCREEN preference, starts or
 * stops the LockScreen service and broadcasts the unlock action, but when turning it on without
 * the overlay permission it only opens the system setting. updateLockState redraws the lock icon
 * from the preference whenever the view is built or a change is reported.
 */
package com.weather.forecast.rain.snow.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.utility.RuntimePermissions;
import com.weather.forecast.rain.snow.FirstActivityScreen;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.activities.BuyProVersionScreen;
import com.weather.forecast.rain.snow.database.PreferenceHelper;
import com.weather.forecast.rain.snow.service.LockScreen;
import com.weather.forecast.rain.snow.utils.PermissionUtils;
import com.weather.forecast.rain.snow.utils.ShareUtils;
import com.weather.forecast.rain.snow.widget_guide.AppWidgetsGuideFragment;

import app.weather.units.UnitConfigDialog;
import callback.LockStateListener;

/**
 * The main screen's drawer: the locations list and the home page (through the activity), the units
 * dialog, the lock-screen switch, the widget guide, the pro screen, share and rate.
 */
public class MenuLeftFragment extends Fragment implements LockStateListener {
    /**
     * Static, so they outlive this fragment instance; closeDrawer does nothing until setupDrawer
     * has set them.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * Optional; without it the locations and home rows only close the drawer.
     */
    private NavigationDrawerCallbacks listener;
    private ImageView lockIcon;

    public interface NavigationDrawerCallbacks {
        void onNavigationItemSelected(int position);
    }

    public void setListener(NavigationDrawerCallbacks listener) {
        this.listener = listener;
    }

    /** Keeps the drawer and its panel for the activity, and takes the lock-state answers of request 1102. */
    public void setupDrawer(int fragmentId, DrawerLayout drawer, Toolbar toolbar) {
        drawerView = requireActivity().findViewById(fragmentId);
        drawerLayout = drawer;
        ((FirstActivityScreen) requireActivity()).setLockStateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_menu_left, container, false);
        lockIcon = view.findViewById(R.id.wfr_iv_menu_lock);
        // Positions 0 and 1 are the only values sent to the listener: 0 for the locations list, 1
        // for the home page.
        view.findViewById(R.id.wfr_menu_locations).setOnClickListener(v -> selectItem(0));
        view.findViewById(R.id.wfr_menu_home).setOnClickListener(v -> selectItem(1));
        view.findViewById(R.id.wfr_menu_units).setOnClickListener(v -> openUnits());
        view.findViewById(R.id.wfr_menu_lock_screen).setOnClickListener(v -> switchLockScreen());
        view.findViewById(R.id.wfr_menu_widget_guide).setOnClickListener(v -> openWidgetGuide());
        view.findViewById(R.id.wfr_menu_buy_pro).setOnClickListener(v -> openBuyPro());
        view.findViewById(R.id.wfr_menu_share).setOnClickListener(v -> ShareUtils.shareApp(requireContext()));
        view.findViewById(R.id.wfr_menu_rate).setOnClickListener(v -> ShareUtils.openRateApp(requireContext()));
        updateLockState();
        return view;
    }

    public void updateLockState() {
        // The icon exists only after onCreateView, so a lock-state answer arriving earlier is
        // skipped here and picked up when the view is built.
        if (lockIcon == null)
            return;
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", requireContext()))
            lockIcon.setImageResource(R.drawable.wfr_ic_lock_black_24dp);
        else lockIcon.setImageResource(R.drawable.wfr_ic_lock_open_black_24dp);
    }

    @Override
    public void onLockStateChanged(boolean locked, String source) {
        // Both arguments are ignored; the preference alone decides the icon.
        updateLockState();
    }

    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    private void selectItem(int position) {
        closeDrawer();
        if (listener != null)
            listener.onNavigationItemSelected(position);
    }

    private void openUnits() {
        closeDrawer();
        // Added on the back stack, so the main screen closes it on back like a detail.
        UnitConfigDialog.newInstance().show(getParentFragmentManager().beginTransaction().addToBackStack(null), "UnitConfigDialog");
    }

    private void openWidgetGuide() {
        closeDrawer();
        ((FirstActivityScreen) requireActivity()).showFragment(AppWidgetsGuideFragment.newInstance(), true);
    }

    private void openBuyPro() {
        closeDrawer();
        startActivity(new Intent(requireContext(), BuyProVersionScreen.class));
    }

    /**
     * Off: saves it, stops the lock-screen service and broadcasts the unlock action, as the lock
     * screen's own switch does. On: without the overlay permission the activity asks for it (request
     * 1102, answered through onLockStateChanged); with it, saves it and starts the service.
     */
    private void switchLockScreen() {
        Context context = requireContext();
        Intent service = new Intent(context, LockScreen.class);
        // Three cases: on goes off; off without overlay permission opens the setting and changes
        // nothing; off with permission goes on.
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            context.stopService(service);
        } else if (!RuntimePermissions.checkOverlayPermission(context)) {
            // Started from the activity so its result, request 1102, reaches the activity rather
            // than this fragment.
            requireActivity().startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), 1102);
            // Returns before the broadcast, since the preference and the service are unchanged
            // until the permission answer comes back.
            return;
        } else {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
            Toast.makeText(context, R.string.wfr_msg_lock_screen_on, Toast.LENGTH_LONG).show();
            context.startService(service);
            // The phone-state permission is asked for only after the lock screen is switched on,
            // and only when it is missing.
            if (!PermissionUtils.getInstance().hasPhoneStatePermission(context))
                PermissionUtils.getInstance().requestPhoneStatePermission(requireActivity());
        }
        // Sent after both the off and the on change, restricted to this app's package.
        context.sendBroadcast(new Intent("com.weather.forecast.rain.snow.unlock").setPackage(context.getPackageName()));
    }
}
