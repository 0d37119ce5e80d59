/*
 * Builds a fixed list of eleven radar layer entries. Each entry pairs a localized label from
 * string resources with a RadarMetric name as its key and two drawable ids, a plain icon and an
 * _active icon. A new list is returned on each call, in the enum's order.
 */
package welvitra;

import android.content.Context;

import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public abstract class RadarTypes {

    /**
     * Package-private; its constant names, through toString, are the keys stored in each
     * RadarType, so renaming a constant changes the key.
     */
    enum RadarMetric {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }

    /**
     * Context must be non-null; each label is read from the context's resources at call time.
     */
    static public List<RadarType> getRadarTypes(final Context context) {
        List<RadarType> radarTypes = new ArrayList<>();

        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_temperature), RadarMetric.TEMPERATURE.toString(), R.drawable.ic_temp, R.drawable.ic_temp_active));
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_fell_live), RadarMetric.APPARENT_TEMPERATURE.toString(), R.drawable.ic_feels_like, R.drawable.ic_feels_like_active));
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_radar), RadarMetric.RADAR.toString(), R.drawable.ic_radar, R.drawable.ic_radar_active));
        // The forecast label maps to PRECIPITATION_RATE but reuses the radar icons, so this entry
        // and the previous one differ only in label and key.
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_forecast), RadarMetric.PRECIPITATION_RATE.toString(), R.drawable.ic_radar, R.drawable.ic_radar_active));
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_wind_speed), RadarMetric.WIND_SPEED.toString(), R.drawable.ic_wind_speed, R.drawable.ic_wind_speed_active));
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_wind_gust), RadarMetric.WIND_GUST.toString(), R.drawable.wt_ic_wind_gusts, R.drawable.wt_ic_wind_gusts_active));
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_dew_point), RadarMetric.DEW_POINT.toString(), R.drawable.wt_ic_swell, R.drawable.wt_ic_swell_active));
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_index_uv), RadarMetric.UV_INDEX.toString(), R.drawable.ic_uv, R.drawable.ic_uv_active));
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_msl_pressure), RadarMetric.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_pressure, R.drawable.ic_pressure_active));
        // replaceAll takes a regex; the escaped colon matches a literal ':', so every colon is
        // removed from the ozone label.
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_ozone).replaceAll("\\:", ""), RadarMetric.OZONE.toString(), R.drawable.ic_ozone, R.drawable.ic_ozone_active));
        radarTypes.add(new RadarType(context.getString(R.string.wfr_lbl_emoji), RadarMetric.EMOJI.toString(), R.drawable.ic_emoji, R.drawable.ic_emoji_active));
        return radarTypes;
    }
}
