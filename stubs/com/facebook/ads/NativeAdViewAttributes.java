// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdViewAttributes.
package com.facebook.ads;

/** Colours for a rendered native ad; the stand-in keeps none. */
public class NativeAdViewAttributes {

    public void setBackgroundColor(int color) {
    }

    public void setButtonColor(int color) {
    }

    public void setTitleTextColor(int color) {
    }
}
