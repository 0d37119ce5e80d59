/*
 * Holds the rate-app dialog's layout id as an int constant.
 */
package com.selrivo.lib;

public abstract class LayoutIds {



    public static final int rateAppDialog = 0x7f0b0115;

}
