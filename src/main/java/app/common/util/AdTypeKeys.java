/*
 * Holds ad unit id constants and reassignable id holders, parallel tables that describe
 * downloadable sticker packs, and helpers that open store pages and share text or an image. Every
 * launch goes through start, which calls startActivityForResult with one private request code. The
 * calling activity therefore gets a result callback when the external screen returns.
 */
package app.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Default ad unit ids, the sticker download tables, and the Play Store and share intents.
 */
public final class AdTypeKeys {

    private AdTypeKeys() {
    }

    /**
     * This stays outside the 1001..1009 range used in AdIdKeys, so the caller can recognise this
     * result.
     */
    private static final int REQUEST_EXTERNAL = 1010;
    private static final String PUBLISHER = "Example Developer";

    public static final String googleBannerType = "";
    public static final String GOOGLE_BANNER_ID = googleBannerType;
    public static final String DEFAULT_BANNER_AD_UNIT = googleBannerType;
    public static final String facebookBannerType = "";
    public static final String FACEBOOK_BANNER_ID = facebookBannerType;
    public static final String googleInterstitialType = "";
    public static final String facebookInterstitialType = "";

    /**
     * Unlike the constants above, these are not final, so they can be reassigned at run time.
     */
    public static String admobBannerId = "";
    public static String facebookBannerId = "";
    public static String admobInterstitialId = "";
    public static String facebookInterstitialId = "";
    public static String facebookNativeId = "";

    /**
     * These arrays are parallel: index i of the count keys, file names, URLs and size keys
     * describes the same pack. Add or remove entries at the same index in each array.
     * frameFileNames and frameUrls refer to the same array objects as their counterparts, so a
     * write through one is seen through the other.
     */
    public static final String[] STICKER_COUNT_KEYS = {"sticker_count_1", "sticker_count_2"};
    public static final String[] STICKER_FILE_NAMES = {"sticker_pack_1.zip", "sticker_pack_2.zip"};
    public static final String[] frameFileNames = STICKER_FILE_NAMES;
    public static final String[] STICKER_URLS = {
            "https://files.example/data/uploads/resources/sticker_pack_1.zip",
            "https://files.example/data/uploads/resources/sticker_pack_2.zip"};
    public static final String[] frameUrls = STICKER_URLS;
    public static final String[] STICKER_SIZE_KEYS = {"sticker_size_1", "sticker_size_2"};
    /**
     * A separate single-entry table, not aligned with the two-pack arrays above.
     */
    public static final String[] stickerSizeKeys = {"boys_sticker_size"};
    public static final String[] stickerUrls = {"https://files.example/data/uploads/resources/braces_stickers.zip"};

    public static void openPlayStore(Activity activity, String packageName) {
        // The market: scheme opens the store's detail page for the given package.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void openMoreApps(Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + PUBLISHER)));
    }

    public static void rateApp(Activity activity) {
        // Uses this app's own package name.
        openPlayStore(activity, activity.getPackageName());
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares a plain-text web store link rather than a market: Uri, so any app that accepts
        // text can receive it.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        start(activity, intent);
    }

    public static void shareFile(Activity activity, String path, String text) {
        // The authority must match a FileProvider declared as PACKAGE.provider, and path must lie
        // under one of its configured roots; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Grants the receiving app temporary read access to the content Uri. Without this flag the
        // receiver cannot open the image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent);
    }

    /** For result, so the caller's onActivityResult hides the progress it showed before. */
    private static void start(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, REQUEST_EXTERNAL);
    }
}
