// Stand-in for Facebook Audience Network's com.facebook.ads.AdView.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view: it loads nothing and never calls its listener. */
public class AdView extends View {

    /**
     * Placement id and size are ignored here; Audience Network requests the banner with them.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
