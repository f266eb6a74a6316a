// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Renders a native ad from a template; the stand-in renders an empty view. */
public class NativeAdView {

    /**
     * Only HEIGHT_300 exists here; Audience Network's enum lists other template heights too.
     */
    public enum Type {
        HEIGHT_300
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        return new View(context);
    }
}
