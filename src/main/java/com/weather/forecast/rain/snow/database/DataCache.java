package com.weather.forecast.rain.snow.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map of objects keyed by class, int or String. Each map is created on its first
 * push, so get or pop before that throws NullPointerException.
 */
public class DataCache {
    private static DataCache instance;

    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataListMap2;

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

    public Map<String, Object> getDataListMap2() {
        return dataListMap2;
    }

    /**
     * pop returns the stored value and removes it. A missing entry gives null.
     */
    public <T> T pop(Class clazz) {
        T result = (T)dataMap.get(clazz);
        dataMap.remove(clazz);
        return result;
    }

    public <T> void push(T object) {
        if(dataMap == null) {
            dataMap = new HashMap<Class<?>, Object>();
        }
        // The key is the runtime class of object, so a later get has to pass that exact class, not
        // a supertype. A new push replaces any earlier object of the same class.
        dataMap.put(object.getClass(), object);
    }

    public <T> T get(int key) {
        return (T)dataListMap.get(key);
    }
    public <T> T get(String key) {
        return (T)dataListMap2.get(key);
    }

    public <T> T pop(int key) {
        T result = (T)dataListMap.get(key);
        dataListMap.remove(key);
        return result;
    }

    public <T> void push(int key, T object) {
        if(dataListMap == null) {
            dataListMap = new HashMap<Integer, Object>();
        }
        dataListMap.put(key, object);
    }

    public <T> T pop(String key) {
        T result = (T)dataListMap2.get(key);
        dataListMap2.remove(key);
        return result;
    }

    public <T> void push(String key, T object) {
        if(dataListMap2 == null) {
            dataListMap2 = new HashMap<String, Object>();
        }
        dataListMap2.put(key, object);
    }
}
