/*
 * Maps weather metric names to the unit settings used for radar requests and display. Metric names
 * are WeatherMetric constant names, mostly matched without regard to case. buildUnitsQuery turns a
 * name plus the stored unit preferences into a query fragment; getUnitParamName and getUnitTitle
 * give a parameter name and a localized title; getUnitLabel gives the unit text shown to the user;
 * getRadarTypes lists eight layers keyed by the same names. Preferences are read through
 * SharedPreference with defaults Kmh, mmHg and mm, so an unset preference lands on those branches.
 */
package welvitra;

import android.content.Context;

import com.utility.SharedPreference;
import com.weather.forecast.rain.snow.R;
import com.weather.forecast.rain.snow.models.Precipitation;
import com.weather.forecast.rain.snow.models.Pressure;
import com.weather.forecast.rain.snow.models.WindSpeed;
import com.weather.forecast.rain.snow.models.radar.RadarType;
import com.weather.forecast.rain.snow.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class RadarUtils {

    /**
     * Constant names serve as the metric keys compared throughout this class and stored in each
     * RadarType from getRadarTypes, so renaming a constant changes those keys.
     */
    public enum WeatherMetric {
        WIND,
        RAIN,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }

    /**
     * Holds "WIND", the constant name, which getUnitParamName returns for any unmatched metric; it
     * is public and non-final, so it can be reassigned.
     */
    static public String defaultUnit = WeatherMetric.WIND.toString().toString();


    static public String buildUnitsQuery(Context context, String metric) {

        // A null context or metric gives an empty fragment instead of an exception.
        if (context == null || metric == null) {
            return "";
        }

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("&");

        queryBuilder.append("metric=");

        // The temperature parameter comes first for every metric, F when Utils.isFahrenheit
        // reports true, so even a pressure query carries it, e.g. "&metric=C&metricPressure=mmHg"
        // with the default pressure setting.
        if (Utils.isFahrenheit(context)) {
            queryBuilder.append("F");
        } else {
            queryBuilder.append("C");
        }

        // TEMPERATURE needs only that parameter, giving for example "&metric=C".
        if (metric.equalsIgnoreCase(WeatherMetric.TEMPERATURE.toString())) {
            return queryBuilder.toString();
        }

        // Separator for the metric's own parameter. The branches below are mutually exclusive by
        // name, so at most one parameter follows; a metric with no branch, such as HUMIDITY,
        // leaves the fragment ending in "&".
        queryBuilder.append("&");

        // WIND and CURRENTS share the wind speed preference: Mph gives mph, Ms gives ms, and
        // anything else, including the Kmh default, gives kmh. For example, Fahrenheit plus Ms
        // yields "&metric=F&metricWind=ms".
        if (metric.equalsIgnoreCase(WeatherMetric.WIND.toString()) || metric.equalsIgnoreCase(WeatherMetric.CURRENTS.toString())) {
            queryBuilder.append("metricWind=");

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equalsIgnoreCase(WindSpeed.Mph.toString())) {
                queryBuilder.append("mph");
            }else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equalsIgnoreCase(WindSpeed.Ms.toString())) {
                queryBuilder.append("ms");
            } else {
                queryBuilder.append("kmh");
            }
        }

        // The stored value is compared with inHg, mmHg and mbar in turn. The mmHg default matches
        // the second test, so hPa is reached only when a stored value matches none of the three;
        // mbar is written as "mBar".
        if (metric.equalsIgnoreCase(WeatherMetric.PRESSURE.toString())) {
            queryBuilder.append("metricPressure=");

            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).
                    equalsIgnoreCase(Pressure.inHg.toString())) {
                queryBuilder.append("inHg");
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).
                    equalsIgnoreCase(Pressure.mmHg.toString())) {
                queryBuilder.append("mmHg");
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).
                    equalsIgnoreCase(Pressure.mbar.toString())) {
                queryBuilder.append("mBar");
            }else {
                queryBuilder.append("hPa");
            }
        }

        // Clouds follow the wind speed preference: only Mph selects "in", and any other value
        // gives "mm".
        if (metric.equalsIgnoreCase(WeatherMetric.CLOUDS.toString())) {
            queryBuilder.append("metricClouds=");

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equalsIgnoreCase(WindSpeed.Mph.toString())) {
                queryBuilder.append("in");
            } else {
                queryBuilder.append("mm");
            }
        }

        // Only an explicit in setting selects inches; the mm default and any other value give mm.
        if (metric.equalsIgnoreCase(WeatherMetric.RAIN.toString())) {
            queryBuilder.append("metricRain=");
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).
                    equalsIgnoreCase(Precipitation.in.toString())) {
                queryBuilder.append("in");
            } else {
                queryBuilder.append("mm");
            }
        }

        // Waves also follow the wind speed preference: Mph gives ft, anything else m.
        if (metric.equalsIgnoreCase(WeatherMetric.WAVES.toString())) {
            queryBuilder.append("metricWaves=");

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equalsIgnoreCase(WindSpeed.Mph.toString())) {
                queryBuilder.append("ft");
            }else  {
                queryBuilder.append("m");
            }
        }

        return queryBuilder.toString().trim();
    }

    /**
     * Maps a metric name to a short parameter name; null gives "", and any name that matches no
     * branch gives defaultUnit.
     */
    static public String getUnitParamName(String metric) {
        if (metric == null) {
            return "";
        }

        // Only WIND is compared case-sensitively, so "wind" misses this branch and, since it
        // matches no other, returns defaultUnit.
        if (metric.equals(WeatherMetric.WIND.toString())) {
            return "wind";
        } else if (metric.equalsIgnoreCase(WeatherMetric.RAIN.toString())) {
            return "rain";
        } else if (metric.equalsIgnoreCase(WeatherMetric.TEMPERATURE.toString())) {
            return "temp";
        } else if (metric.equalsIgnoreCase(WeatherMetric.CLOUDS.toString())) {
            return "clouds";
        } else if (metric.equalsIgnoreCase(WeatherMetric.HUMIDITY.toString())) {
            return "rh";
        } else if (metric.equalsIgnoreCase(WeatherMetric.PRESSURE.toString())) {
            return "pressure";
        } else if (metric.equalsIgnoreCase(WeatherMetric.WAVES.toString())) {
            return "waves";
        } else if (metric.equalsIgnoreCase(WeatherMetric.CURRENTS.toString())) {
            return "currents";
        }

        return defaultUnit;
    }

    /**
     * Returns the localized title for a metric, or "" for null input or an unknown name; WIND
     * again matches case-sensitively. The wind and humidity titles have every colon removed and
     * equal the labels getRadarTypes uses for those layers.
     */
    static public String getUnitTitle(Context context, String metric) {
        if (context == null || metric == null) {
            return "";
        }

        if (metric.equals(WeatherMetric.WIND.toString())) {
            return context.getString(R.string.wfr_wind).replaceAll("\\:", "");
        } else if (metric.equalsIgnoreCase(WeatherMetric.RAIN.toString())) {
            return context.getString(R.string.wfr_lbl_rain_snow);
        } else if (metric.equalsIgnoreCase(WeatherMetric.TEMPERATURE.toString())) {
            return context.getString(R.string.wfr_settings_temperature);
        } else if (metric.equalsIgnoreCase(WeatherMetric.CLOUDS.toString())) {
            return context.getString(R.string.wfr_lbl_clouds);
        } else if (metric.equalsIgnoreCase(WeatherMetric.HUMIDITY.toString())) {
            return context.getString(R.string.wfr_details_weather_humidity).replaceAll("\\:", "");
        } else if (metric.equalsIgnoreCase(WeatherMetric.PRESSURE.toString())) {
            return context.getString(R.string.wfr_lbl_pressure);
        } else if (metric.equalsIgnoreCase(WeatherMetric.WAVES.toString())) {
            return context.getString(R.string.wfr_lbl_waves);
        } else if (metric.equalsIgnoreCase(WeatherMetric.CURRENTS.toString())) {
            return context.getString(R.string.wfr_lbl_currents);
        }

        return "";
    }


    /**
     * Gives the unit text for display. It reads the same preferences and makes the same choices as
     * buildUnitsQuery, except that temperature adds a degree sign and wind uses "m/s" and "km/h"
     * rather than "ms" and "kmh". The argument is a metric name, not a unit; null input or a name
     * with no branch, such as HUMIDITY, gives "".
     */
    static public String getUnitLabel(Context context, String unit) {
        if (context == null || unit == null) {
            return "";
        }

        if (unit.equalsIgnoreCase(WeatherMetric.TEMPERATURE.toString())) {
            if (Utils.isFahrenheit(context)) {
                return "\u00B0F";
            } else {
                return "\u00B0C";
            }
        } else if (unit.equalsIgnoreCase(WeatherMetric.WIND.toString()) || unit.equalsIgnoreCase(WeatherMetric.CURRENTS.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "mph";
            }else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equalsIgnoreCase(WindSpeed.Ms.toString())) {
                return "m/s";
            } else {
                return "km/h";
            }
        } else if (unit.equalsIgnoreCase(WeatherMetric.PRESSURE.toString())) {
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).
                    equalsIgnoreCase(Pressure.inHg.toString())) {
                return "inHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).
                    equalsIgnoreCase(Pressure.mmHg.toString())) {
                return "mmHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).
                    equalsIgnoreCase(Pressure.mbar.toString())) {
                return "mBar";
            } else {
                return "hPa";
            }

        } else if (unit.equalsIgnoreCase(WeatherMetric.CLOUDS.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "in";
            } else {
                return "mm";
            }
        } else if (unit.equalsIgnoreCase(WeatherMetric.RAIN.toString())) {

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).
                    equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            } else {
                return "mm";
            }

        } else if (unit.equalsIgnoreCase(WeatherMetric.WAVES.toString())) {

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).
                    equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "ft";
            } else {
                return "m";
            }
        }

        return "";
    }
    /**
     * Builds the eight selectable layers in WeatherMetric order, each with a localized label, the
     * constant name as key, and plain and _active drawable ids. Each label equals getUnitTitle for
     * the same metric, so passing an entry's key there returns that entry's label.
     */
    static public List<RadarType> getRadarTypes(final Context context) {
        List<RadarType> radarTypes = new ArrayList<>();

        radarTypes.add(new RadarType(
                context.getString(R.string.wfr_wind).replaceAll("\\:", ""),
                WeatherMetric.WIND.toString(),
                R.drawable.ic_wind_speed,
                R.drawable.ic_wind_speed_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.wfr_lbl_rain_snow),
                WeatherMetric.RAIN.toString(),
                R.drawable.ic_radar,
                R.drawable.ic_radar_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.wfr_settings_temperature),
                WeatherMetric.TEMPERATURE.toString(),
                R.drawable.ic_temp,
                R.drawable.ic_temp_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.wfr_lbl_clouds),
                WeatherMetric.CLOUDS.toString(),
                R.drawable.ic_clouds,
                R.drawable.ic_clouds_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.wfr_details_weather_humidity).replaceAll("\\:", ""),
                WeatherMetric.HUMIDITY.toString(),
                R.drawable.ic_humidity,
                R.drawable.ic_humidity_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.wfr_lbl_pressure),
                WeatherMetric.PRESSURE.toString(),
                R.drawable.ic_pressure,
                R.drawable.ic_pressure_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.wfr_lbl_waves),
                WeatherMetric.WAVES.toString(),
                R.drawable.ic_waves,
                R.drawable.ic_waves_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.wfr_lbl_currents),
                WeatherMetric.CURRENTS.toString(),
                R.drawable.ic_currents,
                R.drawable.ic_currents_active));

        return radarTypes;
    }
}
