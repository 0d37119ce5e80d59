import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.weather.forecast.rain.snow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Throwaway check by helper D (deleted after use).
@RunWith(RobolectricTestRunner.class)
public class DLayoutsThrowawayCheck {
    @Test
    public void inflate() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).get();
        a.setTheme(R.style.AppTheme);
        int[] ids = {R.layout.frag_first, R.layout.frag_menu_left, R.layout.frag_days_list, R.layout.frag_hour_list,
                R.layout.popup_detail_currently, R.layout.popup_weather_detail, R.layout.popup_weather_detail_item,
                R.layout.itm_list_details_weainfo, R.layout.itm_daily_inlist, R.layout.itm_daily_chart, R.layout.itm_day_inlist,
                R.layout.itm_hour_view_inlist, R.layout.itm_hourly_inlist, R.layout.itm_hourly_inlist_overview,
                R.layout.itm_location_inlist, R.layout.itm_find_location_result, R.layout.acscreen_setting,
                R.layout.popup_unit_config, R.layout.acscreen_buy_pro, R.layout.frag_widget_help_item, R.layout.frag_widgets_guide};
        for (int id : ids) {
            View v = LayoutInflater.from(a).inflate(id, new FrameLayout(a), false);
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            System.out.println("DCHECK ok " + a.getResources().getResourceEntryName(id));
        }
        int[] d = {R.drawable.back, R.drawable.wt_bg1, R.animator.slidein_left};
        for (int id : d) System.out.println("DCHECK res " + a.getResources().getResourceEntryName(id));
        android.view.animation.AnimationUtils.loadAnimation(a, R.animator.slidein_left);
        System.out.println("DCHECK anim ok");
    }
}
