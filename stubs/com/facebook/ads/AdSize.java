// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize.
package com.facebook.ads;

/** The banner sizes the app asks for. */
public final class AdSize {

    /**
     * These sizes carry no dimensions, unlike Audience Network's AdSize.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
