/*
 * Holds one forecast data point as the back end's JSON gives it. Its private fields have no
 * setters or constructor, so only deserialization fills them, as in Utils.parseWeatherEntity;
 * callers read them through the getters. DataHour reuses this shape for each hourly point.
 */
package com.weather.forecast.rain.snow.models.weather;

import java.io.Serializable;

/** One point of the forecast (Dark Sky data point), in the back end's "us" units. */
public class Currently implements Serializable {
    /**
     * Epoch seconds; Utils.getDayLabel multiplies by 1000 before formatting.
     */
    private long time;
    private String summary;
    private String icon;
    /**
     * In °F: 68 becomes (68 − 32) × 5 / 9 = 20 °C through convertFahrenheitToCelsius.
     */
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    /**
     * In mph; getWindSpeedText converts it to the WIND_SPEED_UNIT preference and rounds the
     * result.
     */
    private double windSpeed;
    /**
     * Degrees, 0 meaning from the north; getWindDirection maps 200 to round(200 / 45) = 4, south.
     */
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double ozone;
    private double precipIntensity;
    /**
     * Kept as text rather than a number, unlike the other measures.
     */
    private String precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getOzone() {
        return ozone;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
