package com.weather.forecast.rain.snow.models;

import android.content.Context;

import com.weather.forecast.rain.snow.R;

import java.util.ArrayList;
import java.util.List;

/** Pressure units; the constant names are the stored PRESSURE_UNIT values. */
public enum Pressure {
    /**
     * The names are stored, so renaming breaks saved choices. Utils looks up display names by
     * ordinal, so order matters too. 1 hPa equals 1 mbar.
     */
    mmHg(R.string.wfr_unit_mmHg),
    inHg(R.string.wfr_unit_inHg),
    hPa(R.string.wfr_unit_hPa),
    mbar(R.string.wfr_unit_mbar);

    private final int nameRes;

    Pressure(int nameRes) {
        this.nameRes = nameRes;
    }

    /** The display names, in values() order. */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Pressure unit : values()) {
            list.add(context.getString(unit.nameRes));
        }
        return list;
    }
}
