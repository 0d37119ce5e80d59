/*
 * Process-wide in-memory store that hands objects between parts of the app, keyed by class, by int
 * or by string. pop returns an object and removes it, while get leaves it in place. Each map is
 * created by the first push of its kind, so get and pop expect an earlier push of that kind.
 */
package com.weather.forecast.rain.snow.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private static DataCache instance;

    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> intKeyMap;
    private Map<String, Object> stringKeyMap;

    public static DataCache getInstance(){
        if(instance == null) {
            synchronized (DataCache.class){
                if(instance == null) {
                    instance =  new DataCache();
                }
            }
        }

        return instance;
    }

    public <T> T get(Class clazz) {
        return (T)dataMap.get(clazz);
    }

    /**
     * Returns the live map, which is null until the first string-keyed push.
     */
    public Map<String, Object> getStringKeyMap() {
        return stringKeyMap;
    }

    public <T> T pop(Class clazz) {
        T result = (T)dataMap.get(clazz);
        dataMap.remove(clazz);
        return result;
    }

    public <T> void push(T object) {
        if(dataMap == null) {
            dataMap = new HashMap<Class<?>, Object>();
        }
        // Keyed by runtime class, so an object must be fetched with its exact class, and a second
        // push of the same class replaces the first.
        dataMap.put(object.getClass(), object);
    }

    public <T> T get(int key) {
        return (T)intKeyMap.get(key);
    }
    public <T> T get(String key) {
        return (T)stringKeyMap.get(key);
    }

    public <T> T pop(int key) {
        T result = (T)intKeyMap.get(key);
        intKeyMap.remove(key);
        return result;
    }

    public <T> void push(int key, T object) {
        if(intKeyMap == null) {
            intKeyMap = new HashMap<Integer, Object>();
        }
        intKeyMap.put(key, object);
    }

    public <T> T pop(String key) {
        T result = (T)stringKeyMap.get(key);
        stringKeyMap.remove(key);
        return result;
    }

    public <T> void push(String key, T object) {
        if(stringKeyMap == null) {
            stringKeyMap = new HashMap<String, Object>();
        }
        stringKeyMap.put(key, object);
    }
}
