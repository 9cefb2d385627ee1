/*
 * Stand-in for Google Mobile Ads' interstitial, which isn't served here; it shows no ad. loadAd
 * makes it loaded at once; show uses it up and tells the listener that the ad closed, as a user
 * closing it would. It keeps the last request that it was asked to load.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public AdRequest lastRequest;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null)
            listener.onAdClosed();
    }
}
