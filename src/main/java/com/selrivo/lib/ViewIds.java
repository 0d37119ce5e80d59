/*
 * Holds the int ids for the rate dialog's title, message, rate and later views.
 */
package com.selrivo.lib;

public abstract class ViewIds {



    public static final int rateTitle = 0x7f080242;
    public static final int rateMessage = 0x7f080246;
    public static final int rateButton = 0x7f08024b;
    public static final int rateLater = 0x7f08030f;

}
