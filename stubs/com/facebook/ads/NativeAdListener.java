// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdListener.
package com.facebook.ads;

/** Native ad callbacks; the stand-ins never call them. */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
