// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError.
package com.google.android.gms.ads;

/** A load error; the stand-ins never create one. */
public class LoadAdError extends AdError {
}
