package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize (not served). */
public final class AdSize {
    /**
     * No width or height here.
     */
    public static final AdSize BANNER = new AdSize();
}
