// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError.
package com.google.android.gms.ads;

/** An ad error; the stand-ins never create one. */
public class AdError {
}
