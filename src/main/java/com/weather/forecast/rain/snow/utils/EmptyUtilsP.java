/*
 * Declares an abstract class with no members and no behavior.
 */
package com.weather.forecast.rain.snow.utils;

public abstract class EmptyUtilsP {
}
