/*
 * Static helpers used across the screens: typed SharedPreferences access to one private file,
 * connectivity checks and HTTP client setup, date handling, writing images to a cache sub-folder
 * or the public Pictures folder, view capture, themed dialog contexts, and ad gating built on
 * server flags and counters kept in preferences. Many public methods are aliases that delegate to
 * a single implementation, so change behaviour in the implementation, not in each alias. Temporary
 * undo images depend on AdIdKeys.cacheDirPath and fall back to the internal cache dir when it is
 * unset.
 */
package app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.cai.teeth.braces.photo.R;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.model.LocalFile;
import app.model.item.FontItem;

/**
 * The app's shared helpers: preferences, network, dates, image files, view capture, dialog
 * context, and the ad gates and counters.
 */
public final class AdUtils {
    /**
     * Every preference helper reads and writes this one file, so the AdIdKeys keys and the counter
     * keys below share one namespace.
     */
    private static final String PREFS_NAME = "app_prefs";
    private static final String TEMP_PREFIX = "temp_";
    /**
     * Must end with a slash, because it is concatenated directly with the prefix and the file
     * name.
     */
    private static final String TEMP_DIR = "states/";
    /**
     * One shared generator, used by getRandomAdNetwork.
     */
    private static final Random random = new Random();

    private AdUtils() {
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- preferences

    public static int getIntPref(Context context, String key, int defValue) {
        // The int getters below all end here, so changing the file or the defaults here changes
        // every alias.
        return prefs(context).getInt(key, defValue);
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        return getIntPref(context, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getIntPref(context, key, defValue);
    }

    public static int getSavedInt(Context context, String key, int defValue) {
        return getIntPref(context, key, defValue);
    }

    public static void setIntPref(Context context, String key, int value) {
        // apply writes to disk asynchronously. A read straight after it already sees the new value
        // from the in-memory map.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setPrefInt(Context context, String key, int value) {
        setIntPref(context, key, value);
    }

    public static void saveInt(Context context, String key, int value) {
        setIntPref(context, key, value);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        // Returns defValue only when the key is absent. A key stored with a different type throws
        // ClassCastException.
        return prefs(context).getString(key, defValue);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return getStringPref(context, key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getStringPref(context, key, defValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPrefString(Context context, String key, String value) {
        setStringPref(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        setBooleanPref(context, key, value);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        setBooleanPref(context, key, value);
    }

    public static void setLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    // ---- network and messages

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    public static void setClientHeaders(Context context, AsyncHttpClient client) {
        // The timeout is in milliseconds, so 60000 is one minute. The user agent comes from the
        // User_Agent preference.
        client.setTimeout(60000);
        client.setUserAgent(getStringPref(context, "User_Agent", ""));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String message) {
        showToast(activity, message);
    }

    // ---- dates and version

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe.
        // Locale.US keeps digits and month names independent of the device locale. The time zone
        // is the device default.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // If the input does not match fromPattern, the catch returns it unchanged, so callers
            // still get a displayable string.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException e) {
            Logger.logException(e);
            return date;
        }
    }

    /** Whole days from the first "yyyy-MM-dd" date to the second; 0 when either does not parse. */
    public static int daysBetween(String fromDate, String toDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // UTC avoids daylight-saving shifts, so dates one day apart always differ by exactly
        // 86,400,000 ms. For example, the 1st to the 4th of a month gives 3, and the reversed
        // order gives -3.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long millis = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
            // toDays truncates toward zero. The result is also 0 when the two dates are equal.
            return (int) TimeUnit.MILLISECONDS.toDays(millis);
        } catch (ParseException e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            // 0 when the lookup of the app's own package fails.
            return 0;
        }
    }

    public static int getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    // ---- files and images

    /**
     * Writes one undo state as temp_NAME.png and returns its plain path, or null on failure. The states go in a
     * sub-folder of the cache dir: the image loader's disk cache is the cache dir itself, and its clearDiskCache
     * (which the sticker screens call) deletes every file there.
     */
    public static String saveTempImage(Context context, Bitmap bitmap, String name) {
        // The fallback adds a trailing slash so that it joins TEMP_DIR the same way; cacheDirPath
        // is concatenated as it is.
        String dir = (AdIdKeys.cacheDirPath != null ? AdIdKeys.cacheDirPath : context.getCacheDir().getAbsolutePath() + "/") + TEMP_DIR;
        // The mkdirs result is ignored. If the folder cannot be created, opening the stream in
        // writeBitmap fails and null is returned.
        new File(dir).mkdirs();
        // PNG is lossless, so compress ignores the quality value. Saving again with the same name
        // overwrites the earlier state.
        return writeBitmap(new File(dir + TEMP_PREFIX + name + ".png"), bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        return saveTempImage(context, bitmap, name);
    }

    public static void clearTempFiles() {
        // Returns early when the cache path was never set.
        if (AdIdKeys.cacheDirPath == null) {
            return;
        }
        // Looks only in the states sub-folder under cacheDirPath.
        File[] files = new File(AdIdKeys.cacheDirPath + TEMP_DIR).listFiles();
        // listFiles returns null when the folder is missing or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only files with the temp_ prefix are deleted; other files in the folder stay.
            if (file.getName().startsWith(TEMP_PREFIX)) {
                file.delete();
            }
        }
    }

    /** Writes the image as NAME.FORMAT into the picture folder, has it scanned, and returns its path. */
    public static String saveImageToGallery(Context context, Bitmap bitmap, String fileName, int quality, String format) {
        File dir = getPictureDir(context);
        dir.mkdirs();
        // The match on png ignores case, and every other format string is written as JPEG; for
        // example, jpg yields a JPEG named NAME.jpg.
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        File file = new File(dir, fileName + "." + format);
        String path = writeBitmap(file, bitmap, compressFormat, quality);
        // Only a successful write is passed to the application for a gallery refresh.
        if (path != null) {
            ((MyApplication) context.getApplicationContext()).refreshGallery(file);
        }
        return path;
    }

    private static String writeBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // try-with-resources closes the stream even if compress throws. A failure to open or close
        // the stream returns null.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    private static File getPictureDir(Context context) {
        // The public Pictures folder, with a sub-folder named from the app_name string resource.
        // saveImageToGallery, getLocalFiles and prepareStorage all use this location.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, context.getString(R.string.app_name));
    }

    /** The saved images in the picture folder, newest first. */
    public static List<LocalFile> getLocalFiles(Context context) {
        List<LocalFile> result = new ArrayList<>();
        // A null listing, such as when the folder does not exist yet, gives an empty list rather
        // than null.
        File[] files = getPictureDir(context).listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            // Sub-folders are skipped; every regular file is listed, whatever its extension.
            if (file.isFile()) {
                LocalFile localFile = new LocalFile();
                localFile.path = file.getAbsolutePath();
                localFile.lastModified = file.lastModified();
                result.add(localFile);
            }
        }
        // Comparing b to a gives descending order. Long.compare avoids the overflow that
        // subtracting two long values cast to int could cause.
        Collections.sort(result, (a, b) -> Long.compare(b.lastModified, a.lastModified));
        return result;
    }

    public static List<LocalFile> getSavedImages(Context context) {
        return getLocalFiles(context);
    }

    public static void deleteImage(Context context, File file) {
        // The result of delete is ignored; the application is asked to remove the gallery entry
        // either way.
        file.delete();
        ((MyApplication) context.getApplicationContext()).removeFromGallery(file);
    }

    /** Creates the app folder and the picture folder; the flag's meaning is not known (callers pass false). */
    public static void prepareStorage(Context context, boolean flag) {
        // mkdirs does nothing when the folders already exist.
        new File(AdIdKeys.STORAGE_DIR).mkdirs();
        getPictureDir(context).mkdirs();
    }

    /** Draws the view, with its colour filter, into a new bitmap; null when the view has no size. */
    public static Bitmap captureView(View view) {
        // A view that has not been laid out yet has zero size, and createBitmap throws for a zero
        // width or height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing onto a fresh canvas renders the view from its own top-left corner at its current
        // size, independent of where it sits on screen.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getBitmapFromView(View view) {
        return captureView(view);
    }

    public static Bitmap getLayoutBitmap(View view) {
        return captureView(view);
    }

    public static Bitmap getViewBitmap(View view) {
        return captureView(view);
    }

    public static boolean hasCamera(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Either the camera feature flag or any app able to handle the capture intent counts as
        // having a camera.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(packageManager) != null;
    }

    public static void sortFonts(ArrayList<FontItem> fonts) {
        // Sorts in place by fontPath, in case-sensitive natural String order.
        Collections.sort(fonts, (a, b) -> a.fontPath.compareTo(b.fontPath));
    }

    // ---- UI context

    public static Typeface getTypeface(Context context) {
        // The context is not used; every caller gets the default bold typeface.
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface appTypeface(Context context) {
        return getTypeface(context);
    }

    public static ContextThemeWrapper getDialogContext(Context context) {
        // Wraps the context with DialogTheme, so dialogs built from it take that style.
        return new ContextThemeWrapper(context, R.style.DialogTheme);
    }

    public static ContextThemeWrapper themedContext(Context context) {
        return getDialogContext(context);
    }

    public static ContextThemeWrapper createThemeContext(Context context) {
        return getDialogContext(context);
    }

    public static ContextThemeWrapper createThemedContext(Context context) {
        return getDialogContext(context);
    }

    public static ContextThemeWrapper getThemedContext(Context context) {
        return getDialogContext(context);
    }

    /** The app's image loader (Universal Image Loader), which BaseAdActivity keeps. */
    public static ImageLoader createImageLoader(FragmentActivity activity) {
        // Returns the process-wide singleton and does not use the activity. The loader must be
        // initialised with a configuration before it loads images.
        return ImageLoader.getInstance();
    }

    // ---- ad gates (no ad network is built in, so these only read the server's flags)

    /** The purchase check: nothing sets this preference, so it answers false. */
    public static boolean isPremium(Context context) {
        return getBoolean(context, AdIdKeys.Premium, false);
    }

    public static boolean isAdBlocked(Context context) {
        return getBoolean(context, AdIdKeys.AD_VIEW_DISABLED, false);
    }

    public static boolean isAdViewDisabled(Context context) {
        return isAdBlocked(context);
    }

    public static boolean isAppActive(Context context) {
        // Inverted: the app counts as active until the service_disabled flag is stored as true.
        return !getBoolean(context, AdIdKeys.SERVICE_DISABLED, false);
    }

    public static boolean isAdEnabled(Context context) {
        // Ads are enabled only when neither the premium flag nor the ad_view_disabled flag is
        // true.
        return !isPremium(context) && !isAdBlocked(context);
    }

    public static boolean shouldShowAds(Context context) {
        return isAdEnabled(context);
    }

    public static boolean shouldShowBanner(Context context) {
        return isAdEnabled(context);
    }

    /** 1 (Google) or 2 (Facebook), weighted by the google_ad_ratio and facebook_ad_ratio preferences. */
    public static int getRandomAdNetwork(Context context) {
        int google = getIntPref(context, "google_ad_ratio", 0);
        int facebook = getIntPref(context, "facebook_ad_ratio", 0);
        // With no positive total weight, network 1 is chosen.
        if (google + facebook <= 0) {
            return 1;
        }
        // nextInt draws from 0 to total-1, and a draw below the first weight picks 1. For example,
        // ratios 3 and 1 give a total of 4: draws 0..2 pick 1 and draw 3 picks 2, a 75/25 split.
        return random.nextInt(google + facebook) < google ? 1 : 2;
    }

    public static int getRandomAdType(Context context) {
        return getRandomAdNetwork(context);
    }

    public static int getRandomAd(Context context) {
        return getRandomAdNetwork(context);
    }

    // ---- ad counters

    public static void updateAdCounter(Context context) {
        // Each call adds one to ad_counter_progress.
        setIntPref(context, "ad_counter_progress", getIntPref(context, "ad_counter_progress", 0) + 1);
    }

    public static void resetAdCounter(Context context) {
    }

    public static void clearAdCounter(Context context) {
        resetAdCounter(context);
    }

    /** An interstitial was closed: counting starts again. */
    public static void markAdShown(Activity activity) {
        // Resets the same key that updateAdCounter increments.
        setIntPref(activity, "ad_counter_progress", 0);
    }

    /** Counts 0, 1, ... up to rotate_position - 1 and then wraps to 0. */
    public static void updateRotateCounter(Context context) {
        // With the default rotate_position of 7, the counter runs 0, 1, ..., 6; the next step
        // computes 7 and wraps to 0. A rotate_position of 1 or less keeps the counter at 0.
        int next = getIntPref(context, "rotate_counter", 0) + 1;
        setIntPref(context, "rotate_counter", next >= getIntPref(context, "rotate_position", 7) ? 0 : next);
    }

    public static boolean canShowRotateAd(Context context) {
        // True before the first update and then once every rotate_position calls, on the call that
        // wraps the counter.
        return getIntPref(context, "rotate_counter", 0) == 0;
    }

    public static void markBannerRequested(Context context) {
    }

    public static void onAdRequest(Context context) {
        markBannerRequested(context);
    }

    public static void markInterstitialRequested(Context context) {
    }

    public static void refreshCounter(Context context) {
    }

    public static void handleCounter(Context context) {
        refreshCounter(context);
    }

    public static void recordAdAction(Context context) {
        refreshCounter(context);
    }

    public static void initAds(Context context) {
    }

    public static void initialize(boolean flag, Context context) {
    }

    public static void init() {
    }

    public static void saveDefaults(Context context) {
    }
}
