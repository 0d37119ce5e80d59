package listeners;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import adapters.WeatherPagerAdapter;

/**
 * Follows the main screen's looping pager. A selected page is refreshed, which loads its address
 * and sets the toolbar title. When the pager settles on a wrap page (0 shows the last address,
 * count+1 the first) it jumps without animation to the inner page of the same address.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager pager;
    private final WeatherPagerAdapter adapter;
    private final ArrayList addresses;

    public PageChangeListener(ViewPager pager, WeatherPagerAdapter adapter, ArrayList addresses) {
        this.pager = pager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Wrap jumps go through setCurrentItem, which selects the new page, so the page landed on
        // is refreshed too.
        adapter.refreshPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int count = addresses.size();
        // The jump waits for the scroll to settle so the animation is not cut. With fewer than two
        // addresses there are no wrap pages.
        if (state != ViewPager.SCROLL_STATE_IDLE || count < 2) return;
        int current = pager.getCurrentItem();
        if (current == 0) {
            // With 3 addresses, positions run 0 to 4: position 0 goes to 3 and position 4 goes to
            // 1.
            pager.setCurrentItem(count, false);
        } else if (current == count + 1) {
            pager.setCurrentItem(1, false);
        }
    }
}
