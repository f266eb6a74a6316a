/*
 * Process-wide setup and helpers shared by the activities. It configures the global image loader
 * and stores a user-agent string in preferences. createAdView builds and loads the banner, its
 * listener flips adLoaded, and getAdView hands out the same view again after detaching it from its
 * old parent. pauseAd and resumeAd act only after a load has succeeded, and destroyAdView tears
 * the banner down and clears both fields. The gallery helpers run the media scanner on a file and,
 * for removal, delete the scanned media-store entry.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import app.common.util.AdIdKeys;
import app.common.util.AdTypeKeys;
import app.common.util.AdUtils;
import app.common.util.Logger;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;
import java.util.ArrayList;

/**
 * Application that holds one shared banner AdView and its loaded flag across activities. It also
 * sets up the image loader and a single reused Toast.
 */
public class MyApplication extends Application {
    Toast toast;
    private String tag = getClass().getSimpleName();

    /**
     * Shared by all activities. It is null until createAdView runs and again after destroyAdView.
     */
    public AdView adView;

    /**
     * Set true only by onAdLoaded, and false on a failed load or on destroy. pauseAd, resumeAd and
     * isAdLoading depend on it.
     */
    public boolean adLoaded;

    public MyApplication() {
        new ArrayList<>();
        new ArrayList<>();
        adLoaded = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Detaching the view from its parent before destroying it keeps the old screen's layout from
     * holding a destroyed view.
     */
    public void destroyAdView(Context context) {
        try {
            Logger.debug(tag, "call:" + "addDestory");
            if (adView != null) {
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }

                adView.destroy();
            }

            adView = null;
            adLoaded = false;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A View can sit in only one parent, so an existing banner is removed from its old layout
     * before it is returned for the caller to add. A new one is created and loaded only when none
     * exists.
     */
    public AdView getAdView(Context context) {
        if (adView != null) {
            Logger.debug(tag, "getAdView:" + "!null");
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                Logger.error(e);
            }

        } else {
            Logger.debug(tag, "getAdView:" + "null");
            createAdView(context);
        }
        return adView;
    }

    public void initImageLoader() {
        try {
            // true asks StorageUtils to prefer external storage for the cache directory.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.debug(tag, "cacheDir:" + cacheDir.getAbsolutePath());
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheInMemory(true);
            options.considerExifParams(true);
            options.cacheOnDisc(true);
            options.bitmapConfig(Bitmap.Config.ARGB_8888);
            // EXACTLY decodes to the target view size, and denyCacheImageMultipleSizesInMemory
            // keeps only one size of each image in the weak memory cache. The disk cache has no
            // size limit.
            options.imageScaleType(ImageScaleType.EXACTLY);

            DisplayImageOptions defaultOptions = options.build();
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
            config.threadPriority(3);
            config.denyCacheImageMultipleSizesInMemory();
            config.memoryCache(new WeakMemoryCache());
            config.diskCache(new UnlimitedDiskCache(cacheDir));
            config.defaultDisplayImageOptions(defaultOptions);

            // ImageLoader is a singleton, so this sets up the loader that every displayImage call
            // uses.
            ImageLoader.getInstance().init(config.build());
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    public boolean hasAdView() {
        if (adView != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public boolean isAdLoading() {
        // && binds tighter than ||, so this is true when a view exists and is either loaded or
        // still loading.
        if (adView != null && adLoaded == true || adView != null && adView.isLoading()) {
            Logger.debug(tag, "isAdloading:" + "true");
            return true;
        } else {
            Logger.debug(tag, "isAdloading:" + "false");
            return false;
        }
    }

    public void createAdView(Context context) {
        try {
            adView = new AdView(context);
            // The unit id comes from preferences and falls back to
            // AdTypeKeys.DEFAULT_BANNER_AD_UNIT when none is stored.
            adView.setAdUnitId(AdUtils.getPrefString(context, AdIdKeys.BANNER_AD_UNIT_KEY, AdTypeKeys.DEFAULT_BANNER_AD_UNIT));
            adView.setAdSize(AdSize.BANNER);

            // adView has just been assigned, so only adLoaded decides here; a load is requested
            // while it is false.
            if (adView == null || adLoaded == false) {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdUtils.onAdRequest(context);
                adView.loadAd(adRequest);
            }

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    try {
                        // On failure the view is destroyed but stays in adView, and reload_ad_view
                        // is stored as true in preferences.
                        adLoaded = false;
                        try {
                            if (adView != null) {
                                adView.destroy();
                            }

                            AdUtils.setPrefBoolean(context, "reload_ad_view", Boolean.TRUE);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }

    }


    public void resumeAd() {
        // Skipped until a load has succeeded; pauseAd applies the same check.
        if (adView != null && adLoaded == true) {
            adView.resume();
        }
    }

    public void refreshGallery(File f) {

        try {
            // Only logs the outcome. The scan makes the media store pick up the file at this path.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, final Uri uri) {
                    Logger.debug(tag, "Gallery Refreshed Successfully");
                    try {
                        if (uri != null) {
                            Logger.debug(tag, "Gallery Refreshed uri:" + uri);
                        }

                        if (path != null) {
                            Logger.debug(tag, "Gallery Refreshed path:" + path);
                        }

                    } catch (Exception e) {
                        Logger.error(e);
                    }

                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }


    }


    public void removeFromGallery(File fileToDel) {

        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fileToDel.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, final Uri uri) {
                    Logger.debug(tag, "Gallery Refreshed Successfully");

                    try {

                        if (path != null) {
                            Logger.debug(tag, "Gallery Refreshed path:" + path);
                        }

                        // When the scan gives a Uri, the matching media-store row is deleted and
                        // MEDIA_MOUNTED is broadcast for it. Below KitKat the broadcast covers the
                        // whole external storage instead.
                        if (uri != null) {
                            Logger.debug(tag, "Gallery Refreshed uri:" + uri);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                                getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                            } else {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                                sendBroadcast(intent);
                            }

                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    public void pauseAd() {
        if (adView != null && adLoaded == true) {
            adView.pause();
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing. Over
     * 40 characters it shows long: 41 characters gives LENGTH_LONG, 40 gives LENGTH_SHORT. It runs
     * on the given activity's UI thread.
     */
    public void showToast(final Activity context, final String message) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Covers a call made before onCreate has created the toast.
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(message);
                    int duration = Toast.LENGTH_SHORT;
                    if (message.length() > 40) {
                        duration = Toast.LENGTH_LONG;
                    }

                    toast.setDuration(duration);
                    toast.show();
                } catch (Exception e) {
                    Logger.error(e);
                }


            }
        });


    }

    @Override
    public void onCreate() {
        super.onCreate();

        AdUtils.initialize(true, getApplicationContext());

        try {

            StringBuilder appagent = new StringBuilder();

            String user_agent = System.getProperty("http.agent");
            appagent.append(user_agent);
            // Appends "(versionCode;versionName)" to the system agent, so agent A with code 12 and
            // name 1.2 becomes A(12;1.2). A null http.agent is appended as the text null.
            appagent.append("(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")");
            user_agent = appagent.toString();

            // Saved as User_Agent in preferences for later reads.
            AdUtils.setPrefString(getApplicationContext(), "User_Agent", user_agent);

            Logger.debug("onCreate", "http.agent:" + AdUtils.getPrefString(getApplicationContext(), "User_Agent", ""));

        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }


        // Runs once per process, before any activity displays an image.
        initImageLoader();

        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

    }
}
