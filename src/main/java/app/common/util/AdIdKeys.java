/*
 * Shared constants for the whole app: the external storage folder and its frames sub-folder, the
 * intent extra key for an image path, request codes for activity results and permission prompts,
 * and the preference keys that the ad gates and ad unit lookups read. Many names are aliases bound
 * to another constant, so changing the base value changes every alias with it.
 */
package app.common.util;

import android.os.Environment;

/**
 * The app's storage paths, intent extra key, request codes and preference keys.
 */
public final class AdIdKeys {

    private AdIdKeys() {
    }

    /**
     * This is computed once, when the class is first loaded. The trailing slash lets callers
     * append sub-folders and file names directly, as storagePath does.
     */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/TeethBracesPhoto/";
    /**
     * BASE_PATH and storagePath are the same string: the frames folder under STORAGE_DIR.
     */
    public static final String storagePath = STORAGE_DIR + "frames/";
    public static final String BASE_PATH = storagePath;

    /** Set by SplashActivity to the external cache dir; the undo states are written there. */
    public static String cacheDirPath;

    /**
     * All three names resolve to one extra key, so sender and receiver match whichever alias each
     * uses.
     */
    public static final String FILEPATH = "image_path";
    public static final String EXTRA_IMAGE_PATH = FILEPATH;
    public static final String imagePathKey = FILEPATH;

    /**
     * The codes run upward from 1001 so that result and permission callbacks can tell the requests
     * apart. AdTypeKeys uses 1010 for its own launches.
     */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_GALLERY = 1002;
    public static final int REQUEST_MY_WORKS = 1003;
    public static final int REQUEST_STORAGE = 1004;
    public static final int RC_STORAGE_SAVE_IMAGE = 1005;
    public static final int IT_STORAGE_PERMISSION_MEDIA = 1006;
    public static final int PERMISSION_VIEW_PHOTO = 1007;
    public static final int PERMISSION_CAMERA = 1008;
    public static final int PERMISSION_GALLERY = 1009;

    /**
     * These are server flags stored in preferences. AdUtils.isAppActive negates SERVICE_DISABLED,
     * and AdUtils.isAdBlocked reads AD_VIEW_DISABLED.
     */
    public static final String SERVICE_DISABLED = "service_disabled";
    public static final String NO_SERVICE = SERVICE_DISABLED;
    public static final String AD_VIEW_DISABLED = "ad_view_disabled";
    public static final String ADS_DISABLED = AD_VIEW_DISABLED;
    public static final String showAdsFlagKey = "show_ads_flag";
    /**
     * Read by AdUtils.isPremium, with false as the default.
     */
    public static final String Premium = "premium";

    /**
     * Preference keys under which the ad unit ids are stored. Each value has several alias names.
     */
    public static final String ADMOB_BANNER_ID = "admob_banner_id";
    public static final String googleBannerKey = ADMOB_BANNER_ID;
    public static final String KEY_GOOGLE_BANNER_ID = ADMOB_BANNER_ID;
    public static final String BANNER_AD_UNIT_KEY = ADMOB_BANNER_ID;
    public static final String FACEBOOK_BANNER_ID = "facebook_banner_id";
    public static final String facebookBannerKey = FACEBOOK_BANNER_ID;
    public static final String KEY_FACEBOOK_BANNER_AD_ID = FACEBOOK_BANNER_ID;
    public static final String ADMOB_INTERSTITIAL_ID = "admob_interstitial_id";
    public static final String googleInterstitialKey = ADMOB_INTERSTITIAL_ID;
    public static final String FACEBOOK_INTERSTITIAL_ID = "facebook_interstitial_id";
    public static final String facebookInterstitialKey = FACEBOOK_INTERSTITIAL_ID;
    public static final String FACEBOOK_NATIVE_ID = "facebook_native_id";
}
