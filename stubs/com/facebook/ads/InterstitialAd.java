// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd.
package com.facebook.ads;

import android.content.Context;

/** An interstitial that never loads: isAdLoaded answers false and the listener is never called. */
public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Does nothing here; Audience Network shows a loaded ad full screen.
     */
    public void show() {
    }

    public void destroy() {
    }
}
