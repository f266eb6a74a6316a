/*
 * Base activity that runs banner and interstitial advertising for its subclasses, plus shared
 * helpers for storage permissions, progress dialogs, image loading and a static list of image
 * paths. Banners start from onResume through initBannerAd, which posts a delayed refresh.
 * refreshBannerAd either builds its own Google or Facebook AdView in the ad container or polls
 * AdNetworkHelper every 1500 ms until it reports a loaded ad; a failed first own banner falls back
 * once to the other network. Interstitials live in static fields shared by every instance:
 * onResume prefetches one through loadRandomAd, and showInterstitialThen either shows a ready ad,
 * whose dismissal listener then runs the caller's AdCallback, or runs the callback at once. The
 * isResumed flag, cleared in onPause, keeps delayed shows from firing while the activity is in the
 * background, and onDestroy removes the three banner runnables.
 */
package com.pelvavex.photosuit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.progressview.MaterialProgressDialog;
import com.cai.teeth.braces.photo.R;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import lib.ads.config.AdSettings;
import app.common.util.AdIdKeys;
import lib.ads.util.AdNetworkHelper;
import app.common.util.AdTypeKeys;
import app.common.util.AdUtils;
import app.common.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BaseAdActivity extends AppCompatActivity {


    /**
     * Static, so one Google interstitial is shared by every activity built on this class. Only the
     * load callback sets it to an ad, and each show site sets it back to null so
     * loadGoogleInterstitial can fetch a new one.
     */
    static InterstitialAd googleInterstitial;
    /**
     * Static Facebook interstitial, replaced by loadFacebookInterstitial whenever the current one
     * has no loaded ad. setupFacebookInterstitialListener swaps its listener to carry the current
     * caller's callback.
     */
    static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Static, so paths added by addImage from any activity of this type collect in one list for
     * the life of the process; duplicates are kept.
     */
    public static ArrayList<String> imageArray = new ArrayList<>();
    public static ArrayList<String> redoPaths = new ArrayList<>();
    /**
     * Becomes true only in the Google load callback, together with googleInterstitial, and every
     * place that clears the ad clears this too; show paths check both.
     */
    static boolean googleAdLoaded = false;
    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    public String logTag = this.getClass().getName();
    public AdSettings adSettings;
    public Handler handler;
    public ImageLoader imageLoader;
    /**
     * Banner container. When null it is looked up lazily, by R.id.adLayout in the two banner
     * loaders or by the id passed to initBannerAd.
     */
    protected LinearLayout adContainer;
    /**
     * Wait dialog shown before a delayed interstitial; it is built by createProgressDialog and
     * dismissed by the interstitial listeners once an ad is displayed.
     */
    private ProgressDialog progressDialog;
    MaterialProgressDialog materialProgress;
    /**
     * True from construction and between onResume and onPause. The delayed interstitial shows and
     * the Google failure path check it so that no ad is shown while the activity is in the
     * background.
     */
    boolean isResumed = true;
    private AdView googleBannerAd;
    private com.facebook.ads.AdView facebookBannerAd;
    /**
     * Each banner loader sets this to its allowFallback argument. A failure listener that finds it
     * true clears it and loads the other network once with fallback off, which prevents a second
     * switch.
     */
    private boolean retryPending;

    /**
     * The no-argument Handler binds to the constructing thread's looper, which for a
     * framework-created activity is the main thread, so every runnable posted here runs on the UI
     * thread.
     */
    public BaseAdActivity() {
        this.adSettings = new AdSettings();
        this.handler = new Handler();
        this.retryPending = false;
    }


    private AdListener googleListener = new AdListener() {

        // On failure the view is destroyed and dropped, so loadBannerAd sees no banner. Trace:
        // network 1 is picked, loadGoogleBanner(true) fails, retryPending is true so it is cleared
        // and loadFacebookBanner(false) runs; that call also sets it false, so a Facebook failure
        // ends the chain.
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {

            super.onAdFailedToLoad(adError);
            try {

                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
                Logger.debug("LocalBaseActivity", "isRetry:|| " + retryPending);


                if (retryPending) {
                    retryPending = false;
                    loadFacebookBanner(false);

                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // adLoaded gates rotateAd and the reuse check in loadBannerAd.
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        public void onAdOpened() {

            super.onAdOpened();
        }
    };


    /**
     * Listener for the Facebook banner, mirroring googleListener. Success sets adLoaded. An error
     * destroys the view and, only when retryPending is set, falls back once to a Google banner
     * with no further fallback.
     */
    com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {

        @Override
        public void onAdLoaded(Ad facebookAd) {
            try {
                adLoaded = true;

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdClicked(Ad facebookAd) {

        }

        @Override
        public void onLoggingImpression(Ad facebookAd) {

        }


        @Override
        public void onError(Ad facebookAd, com.facebook.ads.AdError adError) {
            try {
                {

                    adLoaded = false;
                    if (facebookBannerAd != null) {
                        facebookBannerAd.destroy();
                        facebookBannerAd = null;
                    }
                    Log.e(logTag, "onError: " + adError.getErrorMessage());

                    if (retryPending) {
                        retryPending = false;
                        loadGoogleBanner(false);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    };


    /**
     * Posted by initBannerAd with a 1500 ms delay; it checks the network and then refreshes.
     */
    protected Runnable reloadAdRunnable = new Runnable() {
        public void run() {
            if (AdUtils.isNetworkAvailable(asContext())) {
                refreshBannerAd();
            }
        }
    };
    /**
     * Posted by refreshBannerAd itself as a 1500 ms poll while AdNetworkHelper has no ad. It needs
     * no network check of its own because refreshBannerAd does nothing when offline, and that also
     * ends the poll.
     */
    protected Runnable loadAdRunnable = new Runnable() {
        public void run() {

            refreshBannerAd();

        }
    };
    protected boolean adLoaded = false;
    /**
     * rotateRunnable flips this, and rotateAd sets it false before posting; it decides whether the
     * next run hides or shows the container.
     */
    protected boolean canRotate = true;  // if we can show the view
    /**
     * Copy of the rotate_data setting, refreshed in initBannerAd and rotateAd.
     */
    protected boolean rotateData = false;
    /**
     * Set when the Google failure path shows a ready Facebook ad behind the progress dialog;
     * cleared once that ad is displayed.
     */
    private boolean progressPending = false;
    /**
     * Set when a Facebook interstitial error discards a ready Google ad; cleared when a Google ad
     * appears on screen.
     */
    private boolean pendingGoogleRetry = false;
    /**
     * Alternates on each Google load failure; a successful load resets it to false.
     */
    private boolean googleInterstitialRetried = false;

    /**
     * With rotateData true a run only marks canRotate false and shows the container. Otherwise the
     * runs toggle: rotateAd sets canRotate false and posts, so the first run sets it true, hides
     * the container and reposts after 3000 ms. The second run finds it true, sets it false and
     * shows the container again without reposting, which gives one 3 second gap in the banner per
     * rotation.
     */
    protected Runnable rotateRunnable = new Runnable() {

        public void run() {

            if (rotateData) {
                canRotate = false;

                if (adContainer != null && adContainer.getVisibility() == View.GONE) {

                    adContainer.setVisibility(View.VISIBLE);


                }
                return;
            } else if (!canRotate) {
                canRotate = true;

                if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }

                handler.postDelayed(rotateRunnable, 3000L);
                return;
            } else {
                canRotate = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {


                    adContainer.setVisibility(View.VISIBLE);


                }
                return;
            }


        }
    };


    protected void setRotateData(boolean state) {

        rotateData = state;
    }

    protected void refreshBannerAd() {


        // There are three cases when online. With reload_ad_view set, loadBannerAd builds its own
        // banner. Otherwise, if AdNetworkHelper already has an ad, loadBannerAd inserts the
        // helper's view, adLoaded is set and rotateRunnable is rescheduled for 3000 ms. If not,
        // the container is hidden, a helper load starts and this method runs again after 1500 ms;
        // removing loadAdRunnable first keeps at most one poll pending.
        if (AdUtils.isNetworkAvailable(asContext())) {

            handler.removeCallbacks(loadAdRunnable);

            if (AdUtils.getBoolean(asContext(), "reload_ad_view", false)) {

                loadBannerAd();
            } else if (AdNetworkHelper.isAdLoaded(asContext())) {

                loadBannerAd();
                adLoaded = true;
                handler.removeCallbacks(rotateRunnable);
                handler.postDelayed(rotateRunnable, 3000L);
            } else {
                adLoaded = false;

                if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {


                    adContainer.setVisibility(View.GONE);
                }
                AdNetworkHelper.loadAd(asContext());

                handler.postDelayed(loadAdRunnable, 1500L);
            }
        }
    }

    /**
     * This function will try to show banner ad
     */
    protected void loadBannerAd() {
        // Does nothing offline or without a container. With reload_ad_view set, a new banner is
        // requested unless a Google banner exists and adLoaded is true. Otherwise the container is
        // emptied and filled with AdNetworkHelper's view.
        Logger.debug(logTag, "loadBannerAd ||");


        if (AdUtils.isNetworkAvailable(asContext())) {


            if (adContainer == null) {
                return;
            }


            try {

                if (AdUtils.getBoolean(asContext(), "reload_ad_view", false)) {
                    if (googleBannerAd == null || !adLoaded) {

                        Logger.debug(logTag, "loadBannerAd  IN ||");
                        // Network 1 is Google and 2 is Facebook; any other value falls to Google.
                        // The chosen loader gets allowFallback true, so one failure switches
                        // networks.
                        int randomNetwork = AdUtils.getRandomAdNetwork(getApplicationContext());
                        Logger.debug(logTag, "*** getRandomAd **" + randomNetwork);
                        switch (randomNetwork) {

                            case 1:
                                loadGoogleBanner(true);
                                break;
                            case 2:
                                loadFacebookBanner(true);

                                break;
                            default:
                                loadGoogleBanner(true);
                                break;
                        }


                    }
                } else {
                    Logger.debug(logTag, "AddUtils.getAdView Call");
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.addView(AdNetworkHelper.getAdView(this));
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }


    /**
     * Builds a fresh Google AdView, requests an ad and puts the view in the container, replacing
     * whatever was there. allowFallback is stored in retryPending for googleListener.
     */
    private void loadGoogleBanner(boolean allowFallback) {
        Logger.debug(logTag, "loadGoogleBannerAdd Call||");
        retryPending = allowFallback;
        if (adContainer == null) {

            adContainer = findViewById(R.id.adLayout);

            try {
                // Here the software layer is forced only on API level exactly 21 or on models
                // whose name contains "nexus"; initBannerAd uses 21 and above. Any exception, such
                // as one from a container that was not found, is logged and the load continues.
                boolean m21 = Build.VERSION.SDK_INT == 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (m21 || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception ignored) {
                Logger.logException(ignored);
            }
        }
        // The new view has loaded nothing yet, so it is always requested below.
        adLoaded = false;
        if (googleBannerAd != null) {
            googleBannerAd.destroy();
        }
        googleBannerAd = new AdView(asContext());
        googleBannerAd.setAdUnitId(AdUtils.getString(asContext(), AdIdKeys.googleBannerKey, AdTypeKeys.googleBannerType));
        Logger.debug(logTag, "********* Google Banner Ad loaded **********");

        googleBannerAd.setAdSize(AdSize.BANNER);
        //Setup Ad View Builder
        if (googleBannerAd == null || !adLoaded) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            AdUtils.markBannerRequested(asContext());
            googleBannerAd.loadAd(adRequest);
        }

        googleBannerAd.setAdListener(googleListener);


        // Replaces any earlier banner in the container and reveals the container if it was hidden.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(googleBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Facebook counterpart of loadGoogleBanner. adLoaded is cleared first so loadBannerAd treats
     * the slot as empty until facebookBannerListener reports success. Only
     * Resources.NotFoundException, which the is_tablet lookup can throw, is caught here; other
     * exceptions reach the caller.
     */
    public void loadFacebookBanner(boolean allowFallback) {
        try {
            Logger.debug(logTag, "loadFacebookBannerAdd Call ||");
            adLoaded = false;
            retryPending = allowFallback;
            if (adContainer == null) {

                adContainer = findViewById(R.id.adLayout);
                try {
                    boolean m21 = Build.VERSION.SDK_INT == 21;
                    boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                    if (m21 || isNexus) {
                        adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                } catch (Exception ignored) {
                    Logger.logException(ignored);
                }

            }

            if (facebookBannerAd != null) {
                facebookBannerAd.destroy();
            }
            boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);
            Logger.debug("LocalBaseActivity", "isRetry:|| " + allowFallback);
            // A first attempt, which may still fall back, uses one fixed size. The fallback picks
            // between two sizes using the is_tablet resource flag.
            if (allowFallback) {


                Logger.debug(logTag, "********* Facebook Banner Ad loaded **********");
                facebookBannerAd = new com.facebook.ads.AdView(asContext(), AdUtils.getString(asContext(), AdIdKeys.facebookBannerKey, AdTypeKeys.facebookBannerType), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

            } else {
                Logger.debug(logTag, "********* Facebook Banner Ad loaded **********");

                facebookBannerAd = new com.facebook.ads.AdView(asContext(), AdUtils.getString(asContext(), AdIdKeys.facebookBannerKey, AdTypeKeys.facebookBannerType),
                        is_tablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            }


            facebookBannerAd.setAdListener(facebookBannerListener);

            facebookBannerAd.loadAd();

            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(facebookBannerAd);
                if (adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException ex) {
            Logger.logException(ex);

        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {


        // Only the write permission is requested, while hasStoragePermission also needs read. The
        // result comes back to onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions(asContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);

    }

    /**
     * If ads can be shown, updates the ad counters.
     */
    public void updateAdCounters() {
        // All four conditions must hold: app active, not premium, ads not blocked and network
        // available. The three counter calls then run in the order update, reset, clear.
        try {

            if (AdUtils.isAppActive(asContext()) && !AdUtils.isPremium(asContext()) && !AdUtils.isAdBlocked(asContext()) && AdUtils.isNetworkAvailable(asContext())) {

                AdUtils.updateAdCounter(asContext());
                AdUtils.resetAdCounter(asContext());
                AdUtils.clearAdCounter(asContext());


            }
        } catch (Exception ex) {

            Logger.logException(ex);
        }


    }

    @Override
    public void onBackPressed() {


        // Back does not call super. Counters are updated, a rotation may be posted, and then the
        // activity finishes itself with the fade animations.
        updateAdCounters();
        rotateAd();
        asContext().finish();
        asContext().overridePendingTransition(com.cai.teeth.braces.photo.R.anim.fadein, com.cai.teeth.braces.photo.R.anim.fadeout);

    }

    /**
     * Shows interstitial ad for the given context, or runs the callback when none is shown
     */
    public void showInterstitialThen(final Activity activity, final AdCallback callback) {
        // Decides whether an interstitial appears before the caller continues. The callback runs
        // directly when offline, when ads are blocked, when no interstitial object exists, when
        // the showAdsFlagKey setting is true, when no ad is loaded, or when progress_ad_count is
        // above ad_counter_progress. Otherwise an ad is shown and its listener runs the callback
        // on dismissal. A loaded Google ad wins over a loaded Facebook one.
        try {

            if (AdUtils.isNetworkAvailable(asContext()) && !AdUtils.isAdBlocked(activity)) {
                Logger.debug(logTag, "ProcessDir");

                if (googleInterstitial != null || facebookInterstitial != null) {
                    if (googleInterstitial != null) {
                        if (googleInterstitial != null) {
                            Logger.debug(logTag, "processDirectAd: googleInterstial is not null....");
                            // showGoogleInterstitial only attaches the dismissal callback that
                            // will run callback; the show itself happens further down.
                            if (googleInterstitial != null && googleAdLoaded) {
                                showGoogleInterstitial(activity, callback);
                            }
                        } else {
                            Logger.debug(logTag, "processDirectAd: googleInterstial is null....");

                            loadGoogleInterstitial();
                        }
                    } else if (facebookInterstitial != null) {
                        Logger.debug(logTag, "processDirectAd: FaceboookInterstial is not null....");

                        // The Facebook listener is reset here with no callback; the show branches
                        // below install it again with the caller's callback.
                        setupFacebookInterstitialListener(activity, null);
                    } else {
                        Logger.debug(logTag, "processDirectAd: FaceboookInterstial is null....");

                        loadFacebookInterstitial();

                    }


                    // When this flag is true no interstitial is shown and the caller continues at
                    // once.
                    if (!AdUtils.getBoolean(activity, AdIdKeys.showAdsFlagKey, false)) {

                        boolean isAdLoaded = false;
                        boolean isGoogleAdLoaded = false;
                        boolean isFacebookAdLoaded = false;
                        boolean isShowGoogle = false;
                        if (googleInterstitial != null) {
                            isGoogleAdLoaded = googleAdLoaded;
                        }
                        if (facebookInterstitial != null) {
                            isFacebookAdLoaded = facebookInterstitial.isAdLoaded();
                        }

                        if (isGoogleAdLoaded) {
                            isAdLoaded = true;
                            isShowGoogle = true;
                        } else if (isFacebookAdLoaded) {
                            isAdLoaded = true;
                            isShowGoogle = false;
                        }


                        Logger.debug(logTag, "*******************************************************");
                        Logger.debug(logTag, "*** isAdLoaded : " + isAdLoaded);
                        Logger.debug(logTag, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                        Logger.debug(logTag, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);

                        Logger.debug(logTag, "*** isShowGoogle: " + isShowGoogle);
                        Logger.debug(logTag, "*******************************************************");


                        if (isAdLoaded) {
                            Logger.debug("LocalBaseActivity", "counter: " + AdUtils.getInt(activity, "ad_counter_progress", 0));
                            Logger.debug("LocalBaseActivity", "PROGRESS_AD_COUNT: " + AdUtils.getInt(activity, "progress_ad_count", 1));

                            // An ad is shown only when the stored counter has reached the
                            // threshold. With the defaults, 1 <= 0 is false and the callback runs;
                            // with progress_ad_count 3 and ad_counter_progress 3 the ad is shown.
                            if (AdUtils.getInt(activity, "progress_ad_count", 1) <= AdUtils.getInt(activity, "ad_counter_progress", 0)) {
                                // With show_progress set, a progress dialog appears first and the
                                // ad follows after PROGRESS_DELAY ms. The method returns without
                                // the fade transition because the callback comes later from the ad
                                // listener.
                                if (AdUtils.getBoolean(activity, "show_progress", false)) {


                                    progressDialog = createProgressDialog();

                                    if (isShowGoogle) {
                                        if (isGoogleAdLoaded) {
                                            showGoogleAfterDelay();
                                        }
                                    } else {

                                        if (isFacebookAdLoaded) {
                                            setupFacebookInterstitialListener(activity, callback);
                                            showFacebookAfterDelay();
                                        }


                                    }
                                    return;
                                } else if (isShowGoogle) {
                                    if (isGoogleAdLoaded) {
                                        Logger.debug(logTag, "isGoogleAdLoaded");
                                        // Clearing the static pair after the show lets the next
                                        // loadGoogleInterstitial start a new load. The callback
                                        // comes from the listener attached above, since the same
                                        // two conditions held there.
                                        googleInterstitial.show(asContext());
                                        googleInterstitial = null;
                                        googleAdLoaded = false;
                                    }
                                    return;
                                } else {


                                    if (isFacebookAdLoaded) {
                                        setupFacebookInterstitialListener(activity, callback);
                                        facebookInterstitial.show();
                                    }
                                    return;
                                }
                            } else {

                                callback.onComplete();
                            }
                        } else {
                            // Nothing is ready, so a load starts for next time and the caller is
                            // not kept waiting.
                            loadRandomAd();
                            callback.onComplete();
                        }
                    } else {
                        callback.onComplete();
                    }
                } else {
                    // No interstitial object exists at all, so the caller continues and the fade
                    // is applied before returning.
                    callback.onComplete();
                    asContext().overridePendingTransition(com.cai.teeth.braces.photo.R.anim.fadein, com.cai.teeth.braces.photo.R.anim.fadeout);

                    return;
                }
            } else {

                callback.onComplete();
            }

            // Only paths that already ran the callback reach this line, so the fade transition is
            // applied right after it.
            asContext().overridePendingTransition(com.cai.teeth.braces.photo.R.anim.fadein, com.cai.teeth.braces.photo.R.anim.fadeout);


        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void clearBannerAd() {
        try {

            // Pending banner runnables are removed first so none of them shows the container again
            // after it is cleared. The helper ad is destroyed only when it is enabled and loaded.
            handler.removeCallbacks(reloadAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);

            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }

            try {

                if (AdNetworkHelper.isAdEnabled(asContext())) {
                    if (AdNetworkHelper.isAdLoaded(asContext())) {
                        AdNetworkHelper.destroyAd(asContext());
                    }
                }


                adLoaded = false;

                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }


        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    public void rotateAd() {


        try {
            // Runs only when a banner is loaded into an existing container. The rotate counter is
            // updated before canShowRotateAd is asked, so this call counts toward its own check.
            // canRotate is set false before posting, so rotateRunnable starts with the hide step
            // when rotate_data is false.
            Logger.debug(logTag, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                Logger.debug(logTag, "rotateAd Call with add loaded");

                AdUtils.updateRotateCounter(asContext());

                if (AdUtils.canShowRotateAd(asContext())) {
                    setRotateData(AdUtils.getBoolean(asContext(), "rotate_data", false));
                    Logger.debug(logTag, "canShowRotateAd Now");
                    canRotate = false;
                    handler.removeCallbacks(rotateRunnable);
                    handler.post(rotateRunnable);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void toggleProgress(boolean show) {
        // Reuses one MaterialProgressDialog per activity. The loader color comes from the
        // APP_COLOR_THEME setting, defaulting to #212121. A malformed color makes Color.parseColor
        // throw, so the dialog is not run and the error is logged. Hiding before any show does
        // nothing.
        try {
            if (show) {
                if (materialProgress == null) {
                    materialProgress = new MaterialProgressDialog(asContext());
                }
                int color = Color.parseColor(AdUtils.getString(asContext(), "APP_COLOR_THEME", "#212121"));
                materialProgress.setLoaderColor(color);
                materialProgress.run();
            } else if (materialProgress != null) {
                materialProgress.ClosePD();
            }
        } catch (Exception e) {


            try {

                Logger.logError(asContext(), logTag, e);

            } catch (Exception ex) {

                Logger.logError(asContext(), logTag, ex);

            }
        }
    }

    /**
     * Sets up the banner ad container and schedules loading the banner ad
     *
     * @param bannerAdResId Resource id of the ad container
     */

    public void initBannerAd(int bannerAdResId) {


        // rotate_data is read again on every call, so a changed setting applies the next time the
        // banner is set up.
        setRotateData(AdUtils.getBoolean(asContext(), "rotate_data", false));


        if (adContainer == null) {

            adContainer = findViewById(bannerAdResId);

            try {
                // Unlike the banner loaders, this lookup forces the software layer on API 21 and
                // above as well as on Nexus models.
                boolean m21 = Build.VERSION.SDK_INT >= 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (m21 || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception ignored) {
                Logger.logException(ignored);
            }
        }

        try {


            // When ads may show, the refresh is debounced: removing the pending reload before
            // posting keeps a single refresh 1500 ms after the latest call. Otherwise the banner
            // is cleared.
            if (AdUtils.isAppActive(asContext()) && !AdUtils.isPremium(asContext()) && !AdUtils.isAdBlocked(asContext()) && AdUtils.isNetworkAvailable(asContext())) {

                handler.removeCallbacks(reloadAdRunnable);

                handler.postDelayed(reloadAdRunnable, 1500L);
                return;
            }
            clearBannerAd();

        } catch (Exception ex) {
            Logger.logException(ex);
        }


    }

    /**
     * Replaces the listener on the shared Facebook interstitial, so the latest caller's callback
     * is the one run on dismissal. Calls from loadFacebookInterstitial pass null.
     */
    private void setupFacebookInterstitialListener(final Activity activity, final AdCallback callback) {
        if (facebookInterstitial != null) {

            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                public void onAdLoaded(Ad facebookAd) {


                    Logger.debug(logTag, "ProcessDir fb");


                }

                public void onAdClicked(Ad facebookAd) {

                }

                public void onInterstitialDisplayed(Ad facebookAd) {

                    // Closing the dialog here ends the wait started by showFacebookAfterDelay or
                    // by the Google failure path.
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }

                    if (progressPending) {
                        progressPending = false;
                    }
                }

                public void onInterstitialDismissed(Ad facebookAd) {

                    AdUtils.markAdShown(activity);
                    if (callback != null) {
                        callback.onComplete();
                    }

                }

                public void onLoggingImpression(Ad facebookAd) {

                }

                @Override
                public void onError(Ad facebookAd, com.facebook.ads.AdError adError) {

                    // If Google has an ad ready, that ad is dropped and pendingGoogleRetry is set.
                    // Otherwise a Google load starts only when facebook_ad_ratio is exactly 100.
                    Log.e(logTag, "FacebookInterstial processdir onError: ");
                    if (googleInterstitial != null && googleAdLoaded) {
                        pendingGoogleRetry = true;
                        googleInterstitial = null;
                        googleAdLoaded = false;
                    } else {
                        if (AdUtils.getInt(asContext(), "facebook_ad_ratio", 0) == 100) {
                            loadGoogleInterstitial();
                        }
                    }
                }
            });
        }
    }

    private void showGoogleInterstitial(final Activity activity, final AdCallback callback) {
        // Attaches the full-screen callback to a loaded Google interstitial but does not show it;
        // the show calls elsewhere trigger these events. It does nothing unless both
        // googleInterstitial and googleAdLoaded are set.
        if (googleInterstitial != null && googleAdLoaded)


            googleInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.e("DataHEre", "click");
                }

                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();

                    // On dismissal the ad is recorded as shown. With a caller callback, the caller
                    // continues and a new Google load starts, which can proceed because each show
                    // site clears the static pair.
                    Log.e(logTag, "process ******* onAdClosed");
                    AdUtils.markAdShown(activity);


                    if (callback != null) {

                        Log.e("DataHEre", "here");


                        callback.onComplete();
                        loadGoogleInterstitial();

                    }


                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);


                    Log.e("DataHEre", "here");

                    callback.onComplete();


                }


                public void onAdImpression() {
                    super.onAdImpression();
                }

                public void onAdShowedFullScreenContent() {

                    super.onAdShowedFullScreenContent();

                    Log.e("DataHEre", "full");

                    // The wait dialog from showGoogleAfterDelay is closed once the ad is on
                    // screen.
                    if (progressDialog != null && progressDialog.isShowing()) {

                        progressDialog.dismiss();
                    }
                    if (pendingGoogleRetry) {
                        pendingGoogleRetry = false;
                    }

                }


            });
    }


    public void loadFacebookInterstitial() {
        try {
            // A Facebook ad that is already loaded is kept. Otherwise a new instance replaces the
            // static one, starts loading and gets a listener with no callback.
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {


                Log.e(logTag, "LoadAdFbInterstitial: loaded ");
            } else {
                Log.e(logTag, "LoadAdFbInterstitial: not loaded ");
                facebookInterstitial = new com.facebook.ads.InterstitialAd(asContext(), AdUtils.getString(asContext(), AdIdKeys.facebookInterstitialKey, AdTypeKeys.facebookInterstitialType));
                facebookInterstitial.loadAd();
                setupFacebookInterstitialListener(this, null);

            }


        } catch (Exception ex) {


            Logger.logException(ex);


        }
    }

    public void loadGoogleInterstitial() {


        try {


            Log.e(logTag, "LoadGoogleInterstitial: not loaded ");

            // A load starts only when no Google ad is held, so a ready ad is never replaced. The
            // result arrives in the callback below, which fills the static pair on success.
            if (googleInterstitial == null && !googleAdLoaded) {


                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                AdUtils.markInterstitialRequested(asContext());
                InterstitialAd.load(asContext(), AdUtils.getString(asContext(), AdIdKeys.googleInterstitialKey, AdTypeKeys.googleInterstitialType), adRequest, new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(logTag, loadAdError.toString());
                        googleInterstitial = null;
                        googleAdLoaded = false;
                        Log.e(logTag, "LoadGoogleInterstital: fail to load ");
                        // A failed load is retried once; a failed retry waits for the next resume
                        // or show to load again.
                        googleInterstitialRetried = !googleInterstitialRetried;
                        if (googleInterstitialRetried) {
                            loadGoogleInterstitial();
                        }
                        // On failure, if Facebook already has an ad ready it is shown instead while
                        // the user waits behind the progress dialog, and progressPending marks that
                        // the dialog should be cleared by its listener. Otherwise a Facebook load
                        // starts only when google_ad_ratio is exactly 100.
                        if (!googleAdLoaded) {
                            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                                if (isResumed && progressDialog != null && progressDialog.isShowing()) {
                                    progressPending = true;
                                    facebookInterstitial.show();
                                }
                            } else {
                                if (AdUtils.getInt(asContext(), "google_ad_ratio", 0) == 100) {
                                    loadFacebookInterstitial();

                                }
                            }
                        } else {
                            googleInterstitial.show(asContext());
                            googleInterstitial = null;
                            googleAdLoaded = false;
                        }

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        googleInterstitial = interstitialAd;
                        googleAdLoaded = true;
                        googleInterstitialRetried = false;
                        Log.i(logTag, "onAdLoaded");
                    }
                });
                showGoogleInterstitial(this, null);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }


    }


    public void loadRandomAd() {

        // Prefetches one interstitial: network 1 is Google, 2 is Facebook, and anything else is
        // Google.
        int adNetworkRandom = AdUtils.getRandomAdNetwork(asContext().getApplicationContext());
        Logger.debug(logTag, "*** getRandomAd **" + adNetworkRandom);
        switch (adNetworkRandom) {

            case 1:
                loadGoogleInterstitial();
                break;
            case 2:
                loadFacebookInterstitial();
                break;
            default:
                loadGoogleInterstitial();
                break;

        }

    }

    public void showFacebookAfterDelay() {
        try {

            // Requires createProgressDialog to have run first, because the dialog is shown here
            // directly. After PROGRESS_DELAY ms, default 1000, the ad is shown if it is still
            // loaded and the activity is resumed. If the activity is paused the dialog is closed
            // instead, and if the ad is gone a new load begins.
            if (facebookInterstitial != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            if (isResumed) {


                                facebookInterstitial.show();
                            } else {
                                progressDialog.dismiss();
                            }

                        } else {

                            loadFacebookInterstitial();


                        }
                    }
                }, AdUtils.getInt(asContext(), "PROGRESS_DELAY", 1000));

            }

        } catch (Exception e) {


            Logger.logException(e);
        }
    }


    public void showGoogleAfterDelay() {
        try {
            // Same wait as showFacebookAfterDelay, for Google. After the show the static pair is
            // cleared so a later load can fetch the next ad, and onAdShowedFullScreenContent
            // closes the dialog.
            if (googleInterstitial != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (googleInterstitial != null && googleAdLoaded) {
                            if (isResumed) {

                                googleInterstitial.show(asContext());
                                googleInterstitial = null;
                                googleAdLoaded = false;
                            } else {
                                progressDialog.dismiss();
                            }
                        } else {

                            loadGoogleInterstitial();


                        }
                    }
                }, AdUtils.getInt(asContext(), "PROGRESS_DELAY", 1000));
            }

        } catch (Exception e) {


            Logger.logException(e);
        }
    }


    @Override
    protected void onDestroy() {
        try {

            // Removing the three banner runnables stops a pending refresh or rotation from
            // touching this activity's views after destruction.
            handler.removeCallbacks(reloadAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);
            Log.e(logTag, "Desttoy");
            if (googleBannerAd != null) {
                googleBannerAd.destroy();
                googleBannerAd = null;
            }
            if (facebookBannerAd != null) {
                facebookBannerAd.destroy();
                facebookBannerAd = null;
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // The shared Facebook interstitial is destroyed outside the try, so an exception above
        // does not skip it.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // isResumed is cleared first, so delayed interstitial shows posted earlier close their
        // dialog instead of showing.
        isResumed = false;
        try {

            if (AdNetworkHelper.isAdEnabled(asContext())) {
                if (AdNetworkHelper.isAdLoaded(asContext())) {
                    AdNetworkHelper.pauseAd(asContext());
                }
            }


            if (googleBannerAd != null) {
                googleBannerAd.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        Logger.debug(logTag, "LocalBaseActivity :: onResume");
        // Each resume prefetches an interstitial; both loaders skip the load when they already
        // hold a ready ad.
        loadRandomAd();

        Log.e(logTag, "0");

        try {

            // The banner is set up on resume only when AdNetworkHelper reports an enabled, loaded
            // ad. A Google banner built earlier is resumed either way.
            if (AdNetworkHelper.isAdEnabled(asContext())) {
                if (AdNetworkHelper.isAdLoaded(asContext())) {
                    AdNetworkHelper.resumeAd(asContext());
                    Log.e(logTag, "1");
                    initBannerAd(R.id.adLayout);

                }
            }


            if (googleBannerAd != null) {
                Log.e(logTag, "2");
                googleBannerAd.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void addImage(String imagePath) {
        imageArray.add(imagePath);
        Logger.debug(logTag, "imageArray: " + imageArray.size() + " " + imagePath);

    }


    public boolean hasStoragePermission() {
        int hasWritePermission = ContextCompat.checkSelfPermission(asContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        int hasReadPermission = ContextCompat.checkSelfPermission(asContext(), "android.permission.READ_EXTERNAL_STORAGE");

        // True only when both read and write storage permissions are granted.
        return hasReadPermission == PackageManager.PERMISSION_GRANTED && hasWritePermission == PackageManager.PERMISSION_GRANTED;
    }


    public void hideBanner(boolean hide) {
        try {
            // Pending banner runnables are stopped on every call, even when the container is left
            // alone below.
            handler.removeCallbacks(reloadAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            // The container changes only when reload_ad_view is off, and only if it is currently
            // visible. hide true sets GONE so the layout space is freed; false sets INVISIBLE so
            // the space is kept.
            if (!AdUtils.getBoolean(asContext(), "reload_ad_view", false)) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    if (hide) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    } else if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Returns this activity typed as FragmentActivity; the rest of the class uses it as the
     * Context and Activity argument.
     */
    public FragmentActivity asContext() {
        return this;
    }


    public void initImageLoader() {
        // A new loader is built on each call and stored in imageLoader. If creation throws, the
        // field keeps its earlier value.
        try {
            // The disk cache is cleared before the memory cache.
            imageLoader = AdUtils.createImageLoader(asContext());
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Continuation run when the interstitial flow is over, either at once or from an ad listener
     * on dismissal.
     */
    public interface AdCallback {
        void onComplete();
    }

    /**
     * This will create progress dialog
     *
     * @return progress dialog created
     */
    public ProgressDialog createProgressDialog() {
        // close previous progress if its open
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        // The dialog uses a themed context from AdUtils and cannot be cancelled when rotate_data
        // is set. It is stored in progressDialog, which the interstitial listeners dismiss once an
        // ad appears.
        ContextThemeWrapper context = AdUtils.createThemeContext(asContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(!AdUtils.getBoolean(asContext(), "rotate_data", false));

        return progressDialog;
    }
}
