/*
 * Chooses between two radar layer lists by a public static switch: when useNewUnits is set, the
 * eight-entry RadarUtils list, otherwise the eleven-entry RadarTypes list.
 */
package welvitra;

import android.content.Context;

import com.weather.forecast.rain.snow.models.radar.RadarType;

import java.util.List;

public abstract class RadarTypeProvider {
    static public boolean useNewUnits = true;

    static public List<RadarType> getRadarTypes(final Context context) {

        if (useNewUnits) {   // defaults to true
            return RadarUtils.getRadarTypes(context);
        } 
        return RadarTypes.getRadarTypes(context);
    }
}
