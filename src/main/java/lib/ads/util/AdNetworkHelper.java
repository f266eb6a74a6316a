package lib.ads.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelvavex.photosuit.MyApplication;

import app.common.util.AdUtils;

/**
 * Static access to the shared banner that MyApplication keeps.
 */
public final class AdNetworkHelper {

    private AdNetworkHelper() {
    }

    /**
     * The cast holds only while MyApplication is the app's Application class; any other gives
     * ClassCastException.
     */
    private static MyApplication app(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static boolean isAdEnabled(Context context) {
        // Reads the setting through AdUtils, not from whether a banner exists.
        return AdUtils.isAdEnabled(context);
    }

    public static boolean isAdLoaded(Context context) {
        return app(context).isAdLoaded();
    }

    /** Starts a banner request unless one already exists. */
    public static void loadAd(Context context) {
        // Checking first keeps repeated calls from replacing a banner that was already requested.
        if (!app(context).hasAdView()) {
            app(context).createAdView(context);
        }
    }

    public static View getAdView(Activity activity) {
        return app(activity).getAdView(activity);
    }

    public static void destroyAd(Context context) {
        app(context).destroyAdView(context);
    }

    public static void destroyAds(Context context) {
        // There is one shared banner, so destroying all ads is destroying it.
        destroyAd(context);
    }

    public static void pauseAd(Context context) {
        app(context).pauseAd();
    }

    public static void resumeAd(Context context) {
        app(context).resumeAd();
    }

    /** The shared banner has no reload of its own to stop. */
    public static void stopAdReload(Context context) {
    }
}
