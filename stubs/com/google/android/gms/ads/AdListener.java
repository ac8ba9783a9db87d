package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (not served). */
public abstract class AdListener {
    /**
     * Fewer callbacks than the SDK's listener.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
