package com.weather.forecast.rain.snow.models;

import android.content.Context;

import com.weather.forecast.rain.snow.R;

import java.util.ArrayList;
import java.util.List;

/** Precipitation units; the constant names are the stored PRECIPITATION_UNIT values. */
public enum Precipitation {
    /**
     * The constant names are stored, so renaming one breaks saved choices. Reordering breaks the
     * lookup by ordinal in Utils.getPrecipitationUnitName.
     */
    mm(R.string.wfr_unit_mm),
    in(R.string.wfr_unit_in);

    private final int nameRes;

    Precipitation(int nameRes) {
        this.nameRes = nameRes;
    }

    /** The display names, in values() order. */
    public static List<String> getList(Context context) {
        // A new list of display names is built on each call.
        List<String> list = new ArrayList<>();
        for (Precipitation unit : values()) {
            list.add(context.getString(unit.nameRes));
        }
        return list;
    }
}
