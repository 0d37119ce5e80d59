/*
 * Stand-in for Google Mobile Ads' InitializationStatus, which no registry serves: here only READY.
 */
package com.google.android.gms.ads.initialization;

public enum InitializationStatus { READY }
