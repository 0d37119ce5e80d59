package ads;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import location.LocationListener;
import refresh.RefreshListener;
import share.ShareListener;
import sync.SyncListener;
import theme.ThemeListener;
import units.UnitListener;

/**
 * The ad views the main screen loads and its pages show, the data types the detail lists are built
 * for, and the count of detail screens opened.
 */
public class AdConfig {

    public static final String TYPE_HOURLY = "TYPE_HOURLY";
    public static final String TYPE_DAILY = "TYPE_DAILY";

    /**
     * Static, so one view of each size outlives the activities; a new load replaces the held one.
     */
    public static AdView bannerAdView;
    public static AdView mediumAdView;
    public static InterstitialAd rewardAd;

    /** The address the rate dialog offers for feedback. */
    public static String exitAdId = "";

    /**
     * Static: it starts again at 0 whenever the process restarts.
     */
    public static int detailScreenCount = 0;

    /** The settings changes the open screens follow; each stream tells its listeners through fire. */
    public static final Events<LocationListener> locationEvents = new Events<>();
    public static final Events<UnitListener> unitEvents = new Events<>();
    public static final Events<ThemeListener> themeEvents = new Events<>();
    public static final Events<RefreshListener> refreshEvents = new Events<>();
    public static final Events<ShareListener> shareEvents = new Events<>();
    public static final Events<SyncListener> syncEvents = new Events<>();

    public static class Events<T> {
        /**
         * Copy-on-write, so a listener may add or remove itself during fire; the loop walks the
         * list as it was when fire began.
         */
        private final List<T> listeners = new CopyOnWriteArrayList<>();

        public void addListener(T listener) {
            // Duplicates are kept: a listener added twice is called twice, and remove takes out
            // one copy.
            listeners.add(listener);
        }

        public void removeListener(T listener) {
            listeners.remove(listener);
        }

        /**
         * Listeners run in the order they were added, on the calling thread. An exception stops
         * the rest.
         */
        public void fire(Consumer<T> event) {
            for (T listener : listeners) {
                event.accept(listener);
            }
        }
    }
}
