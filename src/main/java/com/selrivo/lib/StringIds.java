/*
 * Holds the int ids for the rate dialog's title, message and rate-button strings.
 */
package com.selrivo.lib;

public abstract class StringIds {



    public static final int rateDialogTitle = 0x7f11027e;
    public static final int rateDialogMessage = 0x7f110282;
    public static final int rateDialogRate = 0x7f11029c;

}
