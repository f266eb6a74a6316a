// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (the SDK is served by no registry here).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view: it loads nothing and never calls its listener. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored and repeatable here; Google's AdView throws if the ad unit ID is set twice.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoading() {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
