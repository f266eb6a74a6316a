// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd.
package com.facebook.ads;

import android.content.Context;

/** A native ad that never loads and never calls its listener. */
public class NativeAd {

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
