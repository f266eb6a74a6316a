// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (the SDK is served by no registry here).
package com.facebook.ads;

/** Any ad, as passed to the listeners. */
public interface Ad {
}
