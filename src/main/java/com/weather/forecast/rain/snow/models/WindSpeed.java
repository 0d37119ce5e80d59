package com.weather.forecast.rain.snow.models;

import android.content.Context;

import com.weather.forecast.rain.snow.R;

import java.util.ArrayList;
import java.util.List;

/** Wind speed units; the constant names are the stored WIND_SPEED_UNIT values. */
public enum WindSpeed {
    /**
     * Mph is the back end's unit and Utils' fallback for unknown stored values. The order must
     * match getList, because Utils looks names up by ordinal.
     */
    Mph(R.string.wfr_distance_mi),
    Kmh(R.string.wfr_distance_km),
    Ms(R.string.wfr_distance_ms),
    Knot(R.string.wfr_distance_knot),
    Fts(R.string.wfr_distance_fts);

    private final int nameRes;

    WindSpeed(int nameRes) {
        this.nameRes = nameRes;
    }

    /** The display names, in values() order. */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed unit : values()) {
            list.add(context.getString(unit.nameRes));
        }
        return list;
    }
}
