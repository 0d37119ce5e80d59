package com.selrivo.lib;

public abstract class StringIds {



    /**
     * String resource ids, each used as a lookup key into string resources.
     */
    public static final int stringTitle = 0x7f11027e;
    public static final int stringMessage = 0x7f110282;
    public static final int stringLabel = 0x7f11029c;

}
