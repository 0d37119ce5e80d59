/*
 * Maps pager positions to saved addresses and caches one HomeWeatherFragment per page position.
 * With more than one address there are count + 2 pages. Page 0 mirrors the last address and the
 * final page mirrors the first, and getRealPosition, refreshPage and reloadPage all translate a
 * page index this way. getItem creates a page's fragment on first request and stores it in
 * fragments, which the refresh and ads methods read later to update that page in place.
 */
package adapters;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.weather.forecast.rain.snow.BuildFlags;
import com.weather.forecast.rain.snow.fragments.HomeWeatherFragment;
import com.weather.forecast.rain.snow.models.Location.Address;

import java.util.ArrayList;

/**
 * Pages through a weather fragment for each saved address; with more than one
 * address an extra page is added at each end so the pages can loop.
 */
public class WeatherPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList addresses;

    private boolean loopEnabled = true;

    /**
     * Keyed by page position; initFragments fills it with null placeholders, and a null entry
     * means the page has no fragment yet.
     */
    SparseArray fragments = new SparseArray<>();

    public WeatherPagerAdapter(FragmentManager fragmentManager, ArrayList addresses) {
        super(fragmentManager);
        this.addresses = addresses;
        // A null list is replaced by an empty one, so the page count is 0 and later size calls are
        // valid.
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        initFragments();
    }

    private void initFragments() {
        fragments.clear();
        int count = addresses.size();
        // Applies the same count rule as getCount, so every page position gets a slot.
        if (count > 1) {
            count += 2;
        }
        for (int i = 0; i < count; i++) {
            fragments.put(i, null);
        }
    }

    public void refreshPage(int position) {
        int count = addresses.size();
        int addressPosition = 0;
        if (position == 0)
            addressPosition = count - 1;
        else if (position == count + 1)
            addressPosition = 0;
        else
            addressPosition = position - 1;

        // Only an already created fragment is updated. The flag is true when the page shows the
        // first address; with three addresses, for example, pages 1 and 4 both map to address 0.
        if (fragments.get(position) != null) {
            ((HomeWeatherFragment) fragments.get(position)).setAddress((Address) addresses.get(addressPosition),
                    addressPosition == 0);
        }
    }

    @Override
    public int getCount() {
        int count = addresses.size();
        if (count > 1) {
            count += 2;
        }
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        int addressPosition = getRealPosition(position);
        if (fragments.get(position) == null) {
            // Page 1 gets false as the second argument, and every other page gets true, including
            // both wrap pages.
            fragments.put(position, HomeWeatherFragment.newInstance((Address)addresses.get(addressPosition),
                    position != 1));
        }
        return (Fragment) fragments.get(position);
    }

    public int getAddressCount() {
        if (addresses == null)
            return 0;
        else
            return addresses.size();
    }

    /**
     * With three addresses, pages 0 to 4 map to addresses 2, 0, 1, 2, 0. With one address the only
     * page, 0, returns count - 1 = 0.
     */
    public int getRealPosition(int position) {
        int count = addresses.size();

        if (position == 0) {
            return count - 1;
        } else if (position == count + 1)
            return 0;
        else {
            return position - 1;
        }
    }

    /**
     * Wrap pages are skipped; only inner pages, or the only page of a single address, refresh
     * their ad layout.
     */
    public void updateAdsLayout(int position) {
        int count = addresses.size();
        boolean isInnerFragment = count == 1 || !(position == 0 || position == count + 1);
        if (fragments != null && fragments.get(position) != null && isInnerFragment) {
            HomeWeatherFragment currentFragment = (HomeWeatherFragment) fragments.get(position);
            // The ad layout is updated only when the build enables ads.
            if(BuildFlags.adsEnabled && currentFragment!=null){
                currentFragment.updateAdsLayout();
            }
        }
    }

    public void reloadPage(int position) {
        int count = addresses.size();
        int addressPosition = 0;
        // A single address has no wrap pages: its page 0 is the inner page.
        boolean isInnerFragment = count == 1;
        if (position == 0)
            addressPosition = count - 1;
        else if (position == count + 1)
            addressPosition = 0;
        else {
            addressPosition = position - 1;
            isInnerFragment = true;
        }

        // Any exception while rebinding is caught and discarded, so reloadPage does not throw.
        try {
            if (fragments != null && fragments.get(position) != null && isInnerFragment) {
                HomeWeatherFragment currentFragment = (HomeWeatherFragment) fragments.get(position);
                if (currentFragment != null) {
                    currentFragment.setAddress((Address) addresses.get(addressPosition), addressPosition == 0);
                    if(BuildFlags.adsEnabled){
                        currentFragment.updateAdsLayout();
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
