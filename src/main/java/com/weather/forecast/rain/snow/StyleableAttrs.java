/*
 * Groups five fixed int arrays of attribute ids, each kept as an ordered list.
 */
package com.weather.forecast.rain.snow;

public abstract class StyleableAttrs {

    /**
     * Positions matter: reordering or inserting an entry shifts the index of every later
     * attribute, so any reader that indexes these arrays would pick up the wrong attribute.
     */
    public static final int[] attrIdsOne =
    {16842948,16842964,2130903227,2130903534,2130904008,2130904048,2130904127,2130904161,2130904162};

    public static final int[] attrIdsTwo =
    {16842964,2130903227,2130903593,2130903789,2130904085,2130904162,2130904372};

    public static final int[] attrIdsThree =
    {16842901,16842904,16842964,2130903275,2130903582,2130903583,2130903584,2130903585,2130903586,2130903587,2130903787,2130904084,2130904085,2130904319,2130904336};

    public static final int[] attrIdsFour =
    {16842964,2130903526,2130903527,2130903528,2130904085};

    public static final int[] attrIdsFive =
    {2130904388,2130904389,2130904390,2130904391,2130904392,2130904393};

}
