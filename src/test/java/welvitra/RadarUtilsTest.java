/*
 * Checks under Robolectric how RadarUtils turns the app's unit settings into the radar page's
 * query string and unit label for each metric, and which overlay name each metric maps to. The
 * helper query joins the query and the label with a space, so one string checks both. Settings are
 * written through PreferenceHelper and SharedPreference into the test application's storage, and
 * the defaults test relies on none of them being set.
 */
package welvitra;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.database.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The radar units query, overlay names and unit labels for each unit setting. */
@RunWith(RobolectricTestRunner.class)
public class RadarUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String query(String metric) {
        return RadarUtils.buildUnitsQuery(context, metric) + " " + RadarUtils.getUnitLabel(context, metric);
    }

    @Test
    public void defaultsAreCelsiusKmhMmHgAndMm() {
        // Every query starts with the temperature unit; the metric then adds its own metric* pair,
        // or, as HUMIDITY shows, a bare '&' and an empty label.
        assertEquals("&metric=C °C", query("TEMPERATURE"));
        assertEquals("&metric=C&metricWind=kmh km/h", query("WIND"));
        // CURRENTS shares the wind unit and label.
        assertEquals("&metric=C&metricWind=kmh km/h", query("CURRENTS"));
        assertEquals("&metric=C&metricPressure=mmHg mmHg", query("PRESSURE"));
        assertEquals("&metric=C&metricRain=mm mm", query("RAIN"));
        assertEquals("&metric=C&metricClouds=mm mm", query("CLOUDS"));
        assertEquals("&metric=C&metricWaves=m m", query("WAVES"));
        assertEquals("&metric=C& ", query("HUMIDITY"));
    }

    @Test
    public void eachSettingChangesItsUnit() {
        // Fahrenheit is stored as the string "true", and the wind, pressure and precipitation
        // units as their setting names.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Mph");
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        SharedPreference.setString(context, "PRECIPITATION_UNIT", "in");
        assertEquals("&metric=F °F", query("TEMPERATURE"));
        assertEquals("&metric=F&metricWind=mph mph", query("WIND"));
        assertEquals("&metric=F&metricPressure=inHg inHg", query("PRESSURE"));
        assertEquals("&metric=F&metricRain=in in", query("RAIN"));
        assertEquals("&metric=F&metricClouds=in in", query("CLOUDS"));
        // Waves switch to feet with Fahrenheit alone, since no separate wave setting is written.
        assertEquals("&metric=F&metricWaves=ft ft", query("WAVES"));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        SharedPreference.setString(context, "PRESSURE_UNIT", "mbar");
        assertEquals("&metric=F&metricWind=ms m/s", query("WIND"));
        assertEquals("&metric=F&metricPressure=mBar mBar", query("PRESSURE"));
        // Knot has no radar unit of its own, so wind falls back to kmh while the temperature stays
        // F.
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Knot");
        SharedPreference.setString(context, "PRESSURE_UNIT", "hPa");
        assertEquals("&metric=F&metricWind=kmh km/h", query("WIND"));
        assertEquals("&metric=F&metricPressure=hPa hPa", query("PRESSURE"));
    }

    @Test
    public void overlayNamesFollowTheMetricAndFallBackToWind() {
        // Lower-case "rain" still maps to rain, yet lower-case "wind" and the unknown "EMOJI" both
        // give the fallback WIND, which is upper case, unlike the other names.
        String[] metrics = {"WIND", "rain", "TEMPERATURE", "CLOUDS", "HUMIDITY", "PRESSURE", "WAVES", "CURRENTS", "wind", "EMOJI"};
        StringBuilder names = new StringBuilder();
        for (String metric : metrics) names.append(RadarUtils.getUnitParamName(metric)).append(' ');
        assertEquals("wind rain temp clouds rh pressure waves currents WIND WIND ", names.toString());
    }
}
