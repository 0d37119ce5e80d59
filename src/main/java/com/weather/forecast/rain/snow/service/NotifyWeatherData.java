/*
 * Serializable snapshot of what the ongoing weather notification draws, built by
 * NotificationService.buildNotifyData, persisted through PreferenceHelper and read back by
 * showNotification on later starts.
 */
package com.weather.forecast.rain.snow.service;

import java.io.Serializable;

public class NotifyWeatherData implements Serializable {
    private String address;
    private String summary;
    private String time;
    private String temperatureText;
    /**
     * Icon level for the temperature glyph, not the shown value: negatives in range are remapped
     * to positive levels (e.g. -5 °C gives 65), while temperatureText keeps the real number.
     */
    private int temperature;
    private String icon;
    private String humidity;
    /**
     * Chooses which of the two level-list icons, °F or °C, showNotification uses.
     */
    private boolean fahrenheit;

    public NotifyWeatherData() {

    }

    public String getAddress() {
        return address;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getTemperatureText() {
        return temperatureText;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getTime() {
        return time;
    }

    public boolean isFahrenheit() {
        return fahrenheit;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTemperatureText(String temperatureText) {
        this.temperatureText = temperatureText;
    }

    public void setFahrenheit(boolean fahrenheit) {
        this.fahrenheit = fahrenheit;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
