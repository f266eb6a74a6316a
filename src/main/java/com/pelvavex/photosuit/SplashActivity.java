/*
 * Runs the launch screen of a photo app: it gets a picture from the camera or the gallery once
 * storage permission is held and passes its path to DashActivity, running the interstitial step
 * first. A delayed task fetches the remote config when none was stored today. The response handler
 * writes ad ids, ratios, positions and update flags to preferences through AdUtils and caches the
 * raw JSON, from which loadAdData fills the auto-flipping more-apps pager. Launch and save
 * counters in preferences decide when an in-app review is requested, and each onResume rebuilds
 * the exit dialog that onBackPressed shows.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.cai.teeth.braces.photo.R;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.views.ViewPagerCustomDuration;

import app.model.AdItem;
import app.model.AppConfig;
import app.model.ServerResponse;
import app.network.AsyncResponseHandler;
import app.network.RequestBuilder;
import app.sticker.adapter.AppPagerAdapter;

import app.common.util.AdIdKeys;
import lib.ads.util.AdNetworkHelper;
import app.common.util.AdTypeKeys;
import app.common.util.AdUtils;
import app.utils.AppState;
import app.utils.CrashHandler;
import app.common.util.FileUtils;
import app.common.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseAdActivity {
    /**
     * Photo handed to the editor: a new timestamped file for a camera shot, or the resolved path
     * of a gallery pick; openSavedImage refuses it when it is null or missing on disk.
     */
    File imageFile;
    Dialog backDialog;
    /**
     * Drives the more-apps slideshow; setupMoreAppsPager cancels and replaces it on each call, and
     * onDestroy cancels the last one.
     */
    Timer adTimer;
    /**
     * Written by onPageScrolled and read by the slide task, which wraps it to 0 at the last index
     * of adItems.
     */
    int pagerPosition;
    /**
     * Becomes true the first time startEditor runs; after that a config response sends update and
     * service notices as a delayed local broadcast instead of showing a dialog on this screen.
     */
    boolean isReady;
    /**
     * Lets onResume show a pending update dialog only on the first resume of this instance.
     */
    boolean firstResume = true;
    /**
     * Pages of the more-apps pager; loadAdData appends the cached list to it repeatedly, and a
     * config response may replace its contents before that.
     */
    public ArrayList<AdItem> adItems = new ArrayList<>();
    private LinearLayout adLayout;
    ImageView feedbackIcon;
    private ViewPagerCustomDuration moreAppsPager;
    RoundedImageView moreAppsImage;
    private LinearLayout firstViewLayout;
    private TextView policyText;
    private FrameLayout startLayout;
    private LinearLayout myWorkLayout;
    boolean exitDialogFlag = false;

    @SuppressLint("NewApi")
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any tap cancels the pending rate check and resets Common_Counter to 0 before the
            // action runs, so the delayed review request does not start once the user has acted.
            try {
                handler.removeCallbacks(rateUsChecker);
                AdUtils.setIntPref(asContext(), "Common_Counter", 0);
                AdUtils.refreshCounter(asContext());
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (v == startLayout) {
                showPickDialog();
            } else if (v == myWorkLayout) {
                openMyWorks();
            } else if (v == feedbackIcon) {
                onClickFeedback(v);
            }
        }
    };
    private String tag = "SplashActivity";
    /**
     * Kept so fetchCategories can cancel the previous categories request before issuing a new one.
     */
    private AsyncHttpClient adHttpClient;
    /**
     * Posted 3000 ms after onCreate. An app_open_count of -1, written by onClickRateUs, turns it
     * off; otherwise a review is requested when online and the open count has reached
     * rate_us_count, e.g. with a rate_us_count of 5 on the fifth counted launch and on every one
     * after it.
     */
    Runnable rateUsChecker = new Runnable() {
        @Override
        public void run() {
            if (AdUtils.getIntPref(asContext(), "app_open_count", 0) == -1) {
                return;
            }
            if (AdUtils.isOnline(asContext())) {
                if (AdUtils.getIntPref(asContext(), "app_open_count", 0) >= AdUtils.getIntPref(asContext(), "rate_us_count", 0)) {
                    requestInAppReview();
                }
            }
        }
    };

    /**
     * Common entry to the editor for both camera and gallery results.
     */
    private void startEditor(String path) {
        // A null or empty path shows the missing-picture message and starts nothing.
        if (path == null || path.length() == 0) {
            adSettings.showMessage(asContext(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        Logger.log(this.tag, "cropp_path::" + path);
        // Set before the interstitial step, so a config response arriving while the ad is showing
        // already takes the broadcast route.
        isReady = true;
        updateAdCounters();
        rotateAd();
        // The path travels in the image_uri extra; request code 9824 is the one onActivityResult
        // uses to finish this screen when the editor returns RESULT_OK.
        final Intent dashIntent = new Intent(asContext(), DashActivity.class);
        dashIntent.putExtra("image_uri", path);
        // The editor starts only from this callback, after the interstitial step completes.
        showInterstitialThen(asContext(), new AdCallback() {
            @Override
            public void onComplete() {
                startActivityForResult(dashIntent, 9824);
            }
        });
    }

    /**
     * Records in notification_open whether this launch came with the notify_open extra.
     */
    private void handleNotificationIntent() {
        // An intent without extras leaves the stored value unchanged, so a plain launch keeps the
        // previous flag.
        if (getIntent() != null && getIntent().getExtras() != null) {
            boolean openedFromNotification = getIntent().hasExtra("notify_open");
            AdUtils.setIntPref(asContext(), "notification_open", openedFromNotification ? 1 : 0);
        }
    }

    /**
     * Continuation of requestInAppReview: a failed request ends silently, while a successful one
     * launches the review flow with the returned ReviewInfo and ignores how that flow completes.
     */
    private void onReviewFinished(ReviewManager reviewManager, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(launchTask -> {
            });
        }
    }

    /**
     * Called from every onResume, so the exit dialog's size and ad container are refreshed before
     * onBackPressed can show it; it is also where adLayout is assigned, which onBackPressed then
     * uses.
     */
    private void setupExitDialog() {
        WindowManager.LayoutParams wlp = backDialog.getWindow().getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        // A dim of 0.02 leaves the screen behind the dialog almost undimmed.
        wlp.dimAmount = 0.02f;
        backDialog.getWindow().setAttributes(wlp);
        adLayout = (LinearLayout) backDialog.findViewById(R.id.adLayout);
        Log.e(tag, "showExitDialog: " + AdUtils.getBooleanPref(this, AdIdKeys.AD_VIEW_DISABLED, false));
        // The ad container is hidden when the server flag disables ads or there is no connection;
        // onBackPressed repeats this test because either can change between resume and back press.
        if (AdUtils.getBooleanPref(this, AdIdKeys.AD_VIEW_DISABLED, false) || !AdUtils.isOnline(getApplicationContext())) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
        }
        Button yesButton = (Button) backDialog.findViewById(R.id.btnyes);
        Button buttonNo = (Button) backDialog.findViewById(R.id.btnno);
        int position = AdUtils.getRandomAd(getApplicationContext());
        Logger.log(tag, "*** getRandomAd **" + position);
        // A new ExitBannerAds is attached to the container on every call.
        ExitBannerAds showAds = new ExitBannerAds();
        showAds.attachContainer(adLayout, this);
        // Yes closes both the dialog and the activity; no only closes the dialog.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                finish();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
    }

    /**
     * Shared end point of the camera and gallery results.
     */
    public void openSavedImage() {
        // Stops here when a capture wrote nothing or a pick left no usable file.
        if (imageFile == null || !imageFile.exists()) {
            adSettings.showMessage(asContext(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        String file_path = imageFile.getAbsolutePath();
        Logger.log(this.tag, "file_path::" + file_path);
        startEditor(file_path);
    }

    /**
     * Handles the config POST sent by fetchAppConfig. Status 1 or 2 stores the config and rebuilds
     * the pager, status 3 switches the service off, any other status only resets
     * notification_generate_count, and an empty body only stores the date.
     */
    private class AdDataResponseHandler extends AsyncResponseHandler {
        public AdDataResponseHandler(Activity context) {
            super(context);
        }

        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Stored before parsing, even for an empty body or an unknown status, so onCreate
                // will not fetch again on the same day; a failed request reaches onFailure instead
                // and leaves the date alone, so the next launch tries again.
                AdUtils.setStringPref(getApplicationContext(), "LAST_META_DATE", AdUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                String responseStr = new String(responseBody, "UTF-8");
                if (responseStr.length() > 0) {
                    Logger.log(tag, "UpdateAppData response:" + responseStr);
                    AdUtils.setIntPref(asContext(), "notification_generate_count", 0);
                    Type t = new TypeToken<ServerResponse>() {
                    }.getType();
                    // Malformed JSON throws JsonSyntaxException, which the outer catch logs,
                    // skipping every later step including loadAdData.
                    final ServerResponse response = new Gson().fromJson(responseStr, t);
                    if (response != null && (response.statusCode == 1 || response.statusCode == 2)) {
                        final String responseValue = responseStr;
                        // The raw JSON is cached as updateappdata; loadAdData later reads the ad
                        // list back from this string, not from the parsed object.
                        AdUtils.setStringPref(asContext(), "updateappdata", responseStr);
                        // A good status clears a service-disabled flag left by an earlier status
                        // 3.
                        AdUtils.setBooleanPref(asContext(), AdIdKeys.SERVICE_DISABLED, false);
                        if (response.disabledAd == 1) {
                            AdUtils.setBooleanPref(asContext(), AdIdKeys.AD_VIEW_DISABLED, true);
                        } else {
                            AdUtils.setBooleanPref(asContext(), AdIdKeys.AD_VIEW_DISABLED, false);
                        }
                        Logger.log(tag, "IsAdViewDisabled Call:" + AdUtils.isAdViewDisabled(asContext()));
                        // With no metaValues the handler returns after caching, without calling
                        // loadAdData.
                        AppConfig appConfig = response.metaValues;
                        if (appConfig != null) {
                            // Each id is written only when non-empty, so an empty field keeps
                            // whatever id was stored before, both in the preference and in the
                            // static field of AdTypeKeys.
                            if (!appConfig.admobAdIds.bannerId.equals("")) {
                                AdUtils.setStringPref(asContext(), AdIdKeys.ADMOB_BANNER_ID, appConfig.admobAdIds.bannerId);
                                AdTypeKeys.admobBannerId = appConfig.admobAdIds.bannerId;
                            }
                            if (!appConfig.facebookAdIds.bannerId.equals("")) {
                                AdUtils.setStringPref(asContext(), AdIdKeys.FACEBOOK_BANNER_ID, appConfig.facebookAdIds.bannerId);
                                AdTypeKeys.facebookBannerId = appConfig.facebookAdIds.bannerId;
                            }
                            if (!appConfig.admobAdIds.interstitialId.equals("")) {
                                AdUtils.setStringPref(asContext(), AdIdKeys.ADMOB_INTERSTITIAL_ID, appConfig.admobAdIds.interstitialId);
                                AdTypeKeys.admobInterstitialId = appConfig.admobAdIds.interstitialId;
                            }
                            if (!appConfig.facebookAdIds.interstitialId.equals("")) {
                                AdUtils.setStringPref(asContext(), AdIdKeys.FACEBOOK_INTERSTITIAL_ID, appConfig.facebookAdIds.interstitialId);
                                AdTypeKeys.facebookInterstitialId = appConfig.facebookAdIds.interstitialId;
                            }
                            if (!appConfig.facebookAdIds.nativeId.equals("")) {
                                AdUtils.setStringPref(asContext(), AdIdKeys.FACEBOOK_NATIVE_ID, appConfig.facebookAdIds.nativeId);
                                AdTypeKeys.facebookNativeId = appConfig.facebookAdIds.nativeId;
                            }
                            AdUtils.setIntPref(asContext(), "google_ad_ratio", appConfig.adRatio.googleRatio);
                            AdUtils.setIntPref(asContext(), "facebook_ad_ratio", appConfig.adRatio.facebookRatio);
                            // When the server asks for a facebook ratio of 100 but either facebook
                            // id is still empty, the ratios switch to google 100 and facebook 0 so
                            // ads still have usable ids.
                            if ((AdTypeKeys.facebookBannerId.equals("") || AdTypeKeys.facebookInterstitialId.equals("")) && appConfig.adRatio.facebookRatio == 100) {
                                AdUtils.setIntPref(asContext(), "google_ad_ratio", 100);
                                AdUtils.setIntPref(asContext(), "facebook_ad_ratio", 0);
                            }
                            AdUtils.setIntPref(asContext(), "rate_us_count", appConfig.rateUsCount);
                            AdUtils.setIntPref(asContext(), "flickr_img", appConfig.flickrImg);
                            AdUtils.setIntPref(asContext(), "BlOG_DATA", appConfig.blogData);
                            AdUtils.setIntPref(asContext(), "PROGRESS_DELAY", appConfig.progressDelay);
                            AdUtils.setIntPref(asContext(), "FLIP_ADS_DELAY", appConfig.flipAdsDelay);
                            // The mapping is inverted: rotateData 1 stores rotate_data false, and
                            // any other value stores true.
                            if (appConfig.rotateData == 1) {
                                AdUtils.setBooleanPref(asContext(), "rotate_data", false);
                            } else {
                                AdUtils.setBooleanPref(asContext(), "rotate_data", true);
                            }
                            // showProgress and reloadAdView both map 1 to true and any other value
                            // to false.
                            if (appConfig.showProgress == 1) {
                                AdUtils.setBooleanPref(asContext(), "show_progress", true);
                            } else {
                                AdUtils.setBooleanPref(asContext(), "show_progress", false);
                            }
                            if (appConfig.reloadAdView == 1) {
                                AdUtils.setBooleanPref(asContext(), "reload_ad_view", true);
                            } else {
                                AdUtils.setBooleanPref(asContext(), "reload_ad_view", false);
                                AdNetworkHelper.stopAdReload(asContext());
                            }
                            // Missing or empty positions fall back to 7 for interstitial, 5 for
                            // direct and 7 for rotate, and show_ad_after_days falls back to 0; a
                            // non-numeric value makes parseInt throw, and the outer catch then
                            // skips every later step of this handler.
                            if (appConfig.interstitialPosition == null || appConfig.interstitialPosition.length() <= 0) {
                                AdUtils.setIntPref(asContext(), "interstitial_position", 7);
                            } else {
                                AdUtils.setIntPref(asContext(), "interstitial_position", Integer.parseInt(appConfig.interstitialPosition));
                            }
                            if (appConfig.directPosition == null || appConfig.directPosition.length() <= 0) {
                                AdUtils.setIntPref(asContext(), "direct_position", 5);
                            } else {
                                AdUtils.setIntPref(asContext(), "direct_position", Integer.parseInt(appConfig.directPosition));
                            }
                            if (appConfig.rotatePosition == null || appConfig.rotatePosition.length() <= 0) {
                                AdUtils.setIntPref(asContext(), "rotate_position", 7);
                            } else {
                                AdUtils.setIntPref(asContext(), "rotate_position", Integer.parseInt(appConfig.rotatePosition));
                            }
                            if (appConfig.showAdAfterDays == null || appConfig.showAdAfterDays.length() <= 0) {
                                AdUtils.setIntPref(asContext(), "show_ad_after_days", 0);
                            } else {
                                AdUtils.setIntPref(asContext(), "show_ad_after_days", Integer.parseInt(appConfig.showAdAfterDays));
                            }
                            // The in-memory list is replaced only when the server sends more than
                            // one item. No list, or a list of one item or zero items, leaves the
                            // current adItems untouched.
                            if (response.metaValues.adData != null && response.metaValues.adData.size() > 1) {
                                adItems.clear();
                                adItems.addAll(response.metaValues.adData);
                            }
                            // update_app and update_url are stored even when no update applies;
                            // onResume reads them back whenever isshowupdateDialog is set.
                            AdUtils.setIntPref(asContext(), "update_app", appConfig.isUpdate);
                            AdUtils.setStringPref(asContext(), "update_url", appConfig.updateAppUrl);
                            // A prompt needs isUpdate 1 or 2 and a server version code above the
                            // installed one, e.g. 12 against 11; an equal or lower code shows
                            // nothing.
                            if (appConfig.isUpdate == 1 || appConfig.isUpdate == 2) {
                                if (appConfig.currentAppVersion > AdUtils.getVersionCode(asContext())) {
                                    // Once the editor has been reached, the raw JSON is broadcast
                                    // locally 4000 ms later with action package name plus
                                    // .UPDATE_ACTION and the body in the .SPLASH_DATA extra;
                                    // before that the dialog is shown here, and isshowupdateDialog
                                    // makes the first onResume of a later instance show it again.
                                    if (isReady) {
                                        try {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Logger.log(tag, "UpdateAppData Call:" + responseValue);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(getPackageName() + ".SPLASH_DATA", responseValue);
                                                        Intent intent = new Intent();
                                                        intent.setAction(getPackageName() + ".UPDATE_ACTION");
                                                        intent.putExtras(bundle);
                                                        LocalBroadcastManager.getInstance(asContext()).sendBroadcast(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 4000);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    } else {
                                        AdUtils.setBooleanPref(asContext(), "isshowupdateDialog", true);
                                        adSettings.showUpdateDialog(asContext(), appConfig.isUpdate, appConfig.updateAppUrl);
                                    }
                                }
                            }
                            // Rebuilds the more-apps pager from the JSON just cached.
                            loadAdData();
                            return;
                        }
                        return;
                    }
                    // Status 3 stores SERVICE_DISABLED, which makes onCreate show the no-service
                    // dialog on later launches, and cancels the pending rate check and config
                    // refresh.
                    if (response != null && response.statusCode == 3) {
                        AdUtils.setBooleanPref(asContext(), AdIdKeys.SERVICE_DISABLED, true);
                        handler.removeCallbacks(rateUsChecker);
                        handler.removeCallbacks(dataRefreshTask);
                        // Same routing as updates: a broadcast 4000 ms later once the editor was
                        // reached, otherwise the service dialog here; this path never calls
                        // loadAdData.
                        if (isReady) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Logger.log(tag, "UpdateAppData Call:" + responseStr);
                                            Bundle bundle = new Bundle();
                                            bundle.putString(getPackageName() + ".SPLASH_DATA", responseStr);
                                            Intent intent = new Intent();
                                            intent.setAction(getPackageName() + ".UPDATE_ACTION");
                                            intent.putExtras(bundle);
                                            LocalBroadcastManager.getInstance(asContext()).sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 4000);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            return;
                        }
                        adSettings.showServiceDialog(asContext(), getString(R.string.no_service_available), false, true);
                    }
                }
            } catch (Exception e2) {
                Logger.logException(e2);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            // A failed request forces flickr_img to 1 and builds the pager from whatever config
            // JSON was cached earlier.
            AdUtils.setIntPref(asContext(), "flickr_img", 1);
            Log.e(tag, " Utils.setPref(getActivity(), ChangeConstants.FLICKERIMG, 1)--->" + AdUtils.getIntPref(asContext(), "flickr_img", 1));
            Logger.log(tag, "error:" + e.getMessage());
            loadAdData();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * Handles the categories GET from fetchCategories; a non-empty body is cached as
     * category_json_data together with the fetch time.
     */
    private class CategoryResponseHandler extends AsyncResponseHandler {
        public CategoryResponseHandler(Activity context) {
            super(context);
        }

        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String responseStr = new String(responseBody, "UTF-8");
                if (responseStr.length() > 0) {
                    Logger.log(tag, "getCategoryData response:" + responseStr);
                    AdUtils.setStringPref(asContext(), "category_json_data", responseStr);
                    // Integer division keeps whole seconds, e.g. 90,500 ms is stored as 90.
                    long currentTime = System.currentTimeMillis() / 1000;
                    AdUtils.setLongPref(asContext(), "category_time", currentTime);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * Builds the more-apps area from adItems: a pager when the list has items, otherwise a single
     * fallback tile. It uses moreAppsPager, firstViewLayout and moreAppsImage, so onCreate has to
     * look them up before calling loadAdData, which ends here.
     */
    public void setupMoreAppsPager() {
        // A new adapter replaces the old one on each call, and the page listener below is added
        // again each time.
        AppPagerAdapter adapter = new AppPagerAdapter(this, imageLoader);
        moreAppsPager.setAdapter(adapter);
        Logger.log(tag, "adData::::" + adItems.size());
        if (adItems.size() > 0) {
            firstViewLayout.setVisibility(View.GONE);
            moreAppsPager.setVisibility(View.VISIBLE);
            adapter.setItems(adItems);
            // Starts on page 2; once loadAdData has padded the list past 60 entries there are
            // pages on both sides of it.
            moreAppsPager.setCurrentItem(2);
        } else {
            firstViewLayout.setVisibility(View.VISIBLE);
            moreAppsPager.setVisibility(View.GONE);
            // The fallback tile carries a package name in its tag, which its click listener reads
            // back to open the store page.
            firstViewLayout.setTag(getString(R.string.moreapps_package_1));
            moreAppsImage.setImageResource(R.drawable.ic_teeth_braces);
        }
        // Flip transition: a page is hidden once it has turned past 90 degrees.
        moreAppsPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Position 0 is the centred page and 1 or -1 a neighbour, so rotation spans 180 to
                // -180 degrees; e.g. position 0.5 gives -90 and stays visible, while 0.6 gives
                // -108 and is hidden.
                float rotation = position * -180.0f;
                view.setAlpha((rotation > 90.0f || rotation < -90.0f) ? 0.0f : 1.0f);
                // Pivoting on the view centre makes the page turn in place about its horizontal
                // axis.
                view.setPivotX(((float) view.getWidth()) * 0.5f);
                view.setPivotY(((float) view.getHeight()) * 0.5f);
                view.setRotationX(rotation);
            }
        });
        moreAppsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The slide task resumes from the scrolled position, not from the selected one.
                pagerPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        final Handler timerHandler = new Handler();
        final Runnable slideRunnable = new Runnable() {
            @Override
            public void run() {
                // At the last index the value wraps to 0; the current value is passed to
                // setCurrentItem and only then incremented.
                if (pagerPosition == adItems.size() - 1) {
                    pagerPosition = 0;
                }
                moreAppsPager.setCurrentItem(pagerPosition++, true);
            }
        };
        // The first slide comes 1000 ms after setup, then one every 2500 ms. Each call cancels
        // the previous Timer and creates a new one; onDestroy cancels the last.
        if (adTimer != null) {
            adTimer.cancel();
        }
        adTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts slideRunnable to
        // timerHandler, which runs it on the looper of the thread that called setupMoreAppsPager.
        adTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(slideRunnable);
            }
        }, 1000, 2500);
        adapter.setListener(new AppPagerAdapter.AppClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes adItems directly to pick the package whose store page
                // opens.
                AdTypeKeys.openPlayStore(asContext(), adItems.get(position).packageName);
            }
        });
        firstViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdTypeKeys.openPlayStore(asContext(), (String) view.getTag());
            }
        });
    }

    /**
     * Starts the camera writing into a new file in internal storage named by the current time in
     * milliseconds, e.g. 1234567.jpg; the result comes back as request 191.
     */
    public void captureFromCamera() {
        try {
            toggleProgress(true);
            updateAdCounters();
            rotateAd();
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            imageFile = new File(getFilesDir() + File.separator + new Date().getTime() + ".jpg");
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(tag, "SDK >= N 24");
                fileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFile);
            } else {
                Logger.log(tag, "SDK: " + Build.VERSION.SDK_INT);
                fileUri = Uri.fromFile(imageFile);
            }
            // "output" is the MediaStore.EXTRA_OUTPUT key, from which the camera reads where to
            // write the picture.
            intent.putExtra("output", fileUri);
            startActivityForResult(intent, 191);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens any app that returns an image through GET_CONTENT, kept out of recents; the result
     * comes back as request 292.
     */
    public void pickFromGallery() {
        try {
            toggleProgress(true);
            updateAdCounters();
            rotateAd();
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Without storage permission this asks for it with REQUEST_CAMERA, and
     * onRequestPermissionsResult calls back here once it is granted; with permission the capture
     * starts at once.
     */
    @SuppressLint("NewApi")
    public void checkCameraAndCapture() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AdIdKeys.REQUEST_CAMERA);
            return;
        }
        try {
            captureFromCamera();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same permission gate as the camera path, resumed through REQUEST_GALLERY.
     */
    @SuppressLint("NewApi")
    public void checkGalleryAndPick() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AdIdKeys.REQUEST_GALLERY);
            return;
        }
        try {
            pickFromGallery();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same permission gate, resumed through REQUEST_MY_WORKS, then the interstitial step before
     * MyWorksActivity starts.
     */
    @SuppressLint("NewApi")
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AdIdKeys.REQUEST_MY_WORKS);
            return;
        }
        try {
            updateAdCounters();
            rotateAd();
            final Intent intent = new Intent(asContext(), MyWorksActivity.class);
            showInterstitialThen(asContext(), new AdCallback() {
                @Override
                public void onComplete() {
                    startActivityForResult(intent, AdIdKeys.REQUEST_MY_WORKS);
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Appends the cached ad list again and again until the pager holds more than 60 pages.
    public void loadAdData() {
        // Worked case: a cached list of 7 items with adItems empty grows to 7, 14, ... 63, taking
        // nine calls before the size passes 60 and setupMoreAppsPager runs once; if adItems
        // already held items, appending continues on top of them.
        try {
            String responseStr = AdUtils.getStringPref(asContext(), "updateappdata", "");
            Type t = new TypeToken<ServerResponse>() {
            }.getType();
            ServerResponse response = new Gson().fromJson(responseStr, t);
            // An empty stored string parses to null, so with nothing cached the pager is built
            // from the current adItems.
            if (response != null) {
                // Only status codes 1 and 2 carry ad data. Any other status, missing meta values, or
                // a null or empty list, leaves adItems as it is.
                if ((response.statusCode == 1 || response.statusCode == 2) && response.metaValues != null && response.metaValues.adData != null && !response.metaValues.adData.isEmpty()) {
                    Logger.log(tag, "adData::::" + response.metaValues.adData.size());
                    // Both branches append the whole cached list in its order.
                    if (adItems.size() == 0) {
                        adItems.addAll(response.metaValues.adData);
                    } else {
                        for (int i = 0; i < response.metaValues.adData.size(); i++) {
                            adItems.add(response.metaValues.adData.get(i));
                        }
                    }
                    if (adItems.size() <= 60) {
                        loadAdData();
                        return;
                    }
                }
            }
            setupMoreAppsPager();
        } catch (JsonSyntaxException e) {
            setupMoreAppsPager();
        }
    }

    /**
     * Offline, nothing is sent or stored, so the date check in onCreate lets a later launch try
     * again.
     */
    public void fetchAppConfig() {
        if (AdUtils.isOnline(asContext())) {
            try {
                RequestParams buildAnalyticsParams = RequestBuilder.buildAnalyticsParams(asContext());
                AsyncHttpResponseHandler asyncCallback = new AdDataResponseHandler(this);
                AsyncHttpClient httpClient = new AsyncHttpClient();
                // A timeout of 60000 ms is 60 s; the user agent comes from the User_Agent
                // preference and is empty if none was stored.
                httpClient.setTimeout(60000);
                httpClient.setEnableRedirects(true);
                httpClient.setUserAgent(AdUtils.getStringPref(asContext(), "User_Agent", ""));
                httpClient.post(asContext(), RequestBuilder.getAppUrl(asContext()), buildAnalyticsParams, asyncCallback);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Clears the image loader's disk and memory caches about once a week, tracked through
     * last_user_update; the fallback date is old enough that the first run clears them.
     */
    public void clearImageCacheWeekly() {
        String lastUserAdUpdate = AdUtils.getStringPref(getApplicationContext(), "last_user_update", "01-01-2016");
        String currentUserAdUpdate = AdUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Both dates are rewritten from dd-MM-yyyy to yyyy-MM-dd before daysBetween compares them.
        int day_different = AdUtils.daysBetween(AdUtils.convertDateFormat(lastUserAdUpdate, "dd-MM-yyyy", "yyyy-MM-dd"), AdUtils.convertDateFormat(currentUserAdUpdate, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.log(tag, "last_update:" + lastUserAdUpdate);
        Logger.log(tag, "current_update:" + currentUserAdUpdate);
        Logger.log(tag, "day_different:" + day_different);
        // The refresh runs when more than 7 days have passed, so after 8 days or more. The date is
        // stored only when the image loader exists, so a null loader retries on every launch.
        if (day_different > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();
                    AdUtils.setStringPref(getApplicationContext(), "last_user_update", AdUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Requests the category JSON on each launch while online; cancelling the previous client's
     * requests first keeps an earlier, slower response from overwriting the cache after a newer
     * one.
     */
    public void fetchCategories() {
        if (AdUtils.isOnline(asContext())) {
            try {
                if (adHttpClient != null) {
                    adHttpClient.cancelRequests(asContext(), true);
                }
                adHttpClient = new AsyncHttpClient();
                AdUtils.setClientHeaders(asContext(), adHttpClient);
                adHttpClient.get(asContext(), RequestBuilder.getBaseUrl(asContext()), new CategoryResponseHandler(this));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Shows the camera or gallery chooser; the dialog is built and shown only when it has a
     * window.
     */
    public void showPickDialog() {
        ContextThemeWrapper wrapper = AdUtils.getThemedContext(asContext());
        final Dialog dialog = new Dialog(wrapper, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.copyFrom(window.getAttributes());
            window.setAttributes(lp);
            View view = getLayoutInflater().inflate(R.layout.dialog_select_pic, null);
            LinearLayout ll_gallery = (LinearLayout) view.findViewById(R.id.ll_gallery);
            ((LinearLayout) view.findViewById(R.id.ll_camera)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(tag, "***** Process Ad 1 ***** ");
                    // Without a camera the message is shown and the chooser stays open, so the
                    // gallery can still be chosen.
                    if (!AdUtils.hasCamera(asContext())) {
                        adSettings.showMessage(asContext(), getString(R.string.camera_not_found));
                        return;
                    }
                    dialog.dismiss();
                    checkCameraAndCapture();
                }
            });
            // The gallery choice closes the chooser before the permission check.
            ll_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(tag, "***** Process Ad 2 ***** ");
                    dialog.dismiss();
                    checkGalleryAndPick();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Starts the review request, whose result continues in onReviewFinished; errors while creating
     * the manager are only logged.
     */
    public void requestInAppReview() {
        try {
            ReviewManager reviewManager = ReviewManagerFactory.create(this);
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewFinished(reviewManager, task));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dispatches by request code: 9824 editor, 111 config refresh, 191 camera and 292 gallery; any
     * other code, such as 108 from feedback, returns after the progress toggle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, undoing the toggleProgress(true) made before the camera, gallery
        // and feedback launches.
        toggleProgress(false);
        try {
            if (requestCode == 9824) {
                // An editor that returns RESULT_OK ends this screen; any other result updates the
                // ad counters and rotation instead.
                if (resultCode == RESULT_OK) {
                    finish();
                } else {
                    updateAdCounters();
                    rotateAd();
                }
            } else if (requestCode == 111) {
                // Request 111 reschedules the config fetch 2000 ms later, removing any pending one
                // first so only one is queued.
                handler.removeCallbacks(dataRefreshTask);
                handler.postDelayed(dataRefreshTask, 2000);
            } else {
                if (requestCode == 191) {
                    // A cancelled capture returns without touching imageFile.
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    // If the planned file was not written but the result carries a URI, its
                    // resolved path replaces imageFile; a path that cannot be resolved leaves the
                    // missing file, which openSavedImage rejects.
                    if ((imageFile == null || !imageFile.exists()) && data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        Logger.log(tag, "fileUri Temp : " + tmp_fileUri.getPath());
                        String selectedImagePath = FileUtils.getPath(asContext(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            imageFile = new File(selectedImagePath);
                            Logger.log(tag, "fileUri : " + imageFile.getAbsolutePath());
                        }
                    }
                } else if (requestCode != 292 || resultCode != RESULT_OK) {
                    return;
                } else {
                    // A missing URI or an unresolved path keeps imageFile's earlier value, and
                    // openSavedImage decides on that.
                    if (data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        Logger.log(tag, "tmp_fileUri : " + fileUri.getPath());
                        String selectedImagePath = FileUtils.getPath(asContext(), fileUri);
                        if (selectedImagePath != null && !selectedImagePath.equals("")) {
                            Logger.log(tag, "selectedImagePath : " + selectedImagePath);
                            imageFile = new File(selectedImagePath);
                            Logger.log(tag, "fileUri : " + imageFile.getAbsolutePath());
                        }
                    }
                }
                openSavedImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the exit confirmation instead of leaving, unless AppState reports an exit request, in
     * which case the activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        toggleProgress(false);
        if (AppState.isExitRequested()) {
            finish();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && backDialog != null && !isDestroyed()) {
            if (AdUtils.getBooleanPref(asContext(), AdIdKeys.AD_VIEW_DISABLED, false) || !AdUtils.isOnline(getApplicationContext())) {
                adLayout.setVisibility(View.GONE);
            } else {
                adLayout.setVisibility(View.VISIBLE);
            }
            backDialog.show();
        }
    }

    /**
     * Opens a plain-text mail draft to the support address with the app name in the subject;
     * offline it only shows a toast.
     */
    public void onClickFeedback(View v) {
        try {
            if (!AdUtils.isOnline(asContext())) {
                AdUtils.showToast(asContext(), getString(R.string.connection_not_available));
                return;
            }
            toggleProgress(true);
            String subject = (("Feedback for " + getString(R.string.app_name)) + " downloaded from ") + "Google Play Store";
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{getString(R.string.support_address)});
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
            ResolveInfo best = null;
            // The last resolver whose package ends in .gm or whose class name contains gmail in
            // any case wins; with no match the intent stays implicit and the system resolves it.
            for (ResolveInfo info : activities) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }
            if (best != null) {
                intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }
            updateAdCounters();
            rotateAd();
            // onActivityResult handles request 108 only through its progress toggle.
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs a connection; offline it shows a toast and opens nothing.
     */
    public void onClickMoreApps(View v) {
        try {
            if (!AdUtils.isOnline(asContext())) {
                AdUtils.showToast(asContext(), getString(R.string.connection_not_available));
                return;
            }
            toggleProgress(true);
            AdTypeKeys.openMoreApps(asContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Marks the app as rated by setting app_open_count to -1, which stops the launch counting in
     * onCreate and turns off both automatic review requests.
     */
    public void onClickRateUs(View v) {
        try {
            if (!AdUtils.isOnline(asContext())) {
                AdUtils.showToast(asContext(), getString(R.string.connection_not_available));
                return;
            }
            AdUtils.setIntPref(asContext(), "app_open_count", -1);
            toggleProgress(true);
            AdTypeKeys.rateApp(asContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Unlike the other menu actions, counters and ad rotation are updated before the online check,
     * so they change even when offline.
     */
    public void onClickShareApp(View v) {
        try {
            updateAdCounters();
            rotateAd();
            if (!AdUtils.isOnline(asContext())) {
                AdUtils.showToast(asContext(), getString(R.string.connection_not_available));
                return;
            }
            toggleProgress(true);
            AdTypeKeys.shareApp(asContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sets up the exit dialog, default preferences, scheduled tasks and views in an order the
     * later steps rely on: the pager views are found before loadAdData, because loadAdData ends in
     * setupMoreAppsPager, which uses them.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Path of the external cache directory with a trailing slash, shared through a static
        // field.
        AdIdKeys.cacheDirPath = getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/";
        backDialog = new Dialog(this);
        backDialog.setContentView(R.layout.back_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = backDialog.getWindow();
        backDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        AdUtils.init();
        try {
            // Logs a base64 SHA-1 hash of each signing certificate under the KeyHash: tag; any
            // failure is only printed.
            for (Signature signature : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest sha = MessageDigest.getInstance("SHA");
                sha.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(sha.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First launch: store the default settings.
        if (AdUtils.getStringPref(asContext(), "LAST_META_DATE", "").equals("")) {
            AdUtils.setStringPref(asContext(), "APP_COLOR_THEME", "#212121");
            AdUtils.setBooleanPref(asContext(), AdIdKeys.SERVICE_DISABLED, false);
            AdUtils.setBooleanPref(asContext(), AdIdKeys.AD_VIEW_DISABLED, false);
            AdUtils.setIntPref(asContext(), "notification_open", 0);
            AdUtils.setIntPref(asContext(), "show_ad_after_days", 0);
            AdUtils.setBooleanPref(asContext(), "rotate_data", true);
            AdUtils.setBooleanPref(asContext(), "reload_ad_view", false);
            AdUtils.setIntPref(asContext(), "google_ad_ratio", 100);
            AdUtils.setIntPref(asContext(), "facebook_ad_ratio", 0);
            AdUtils.setBooleanPref(asContext(), "show_progress", true);
            AdUtils.setIntPref(asContext(), "BlOG_DATA", 0);
            AdUtils.setBooleanPref(asContext(), "isTattooAPP", true);
            AdUtils.setIntPref(asContext(), "PROGRESS_DELAY", 1000);
            AdUtils.setIntPref(asContext(), "FLIP_ADS_DELAY", 8000);
            AdUtils.saveDefaults(asContext());
            // rate_us_count and the three positions are set only while still 0, so values already
            // stored are kept.
            if (AdUtils.getIntPref(asContext(), "rate_us_count", 0) == 0) {
                AdUtils.setIntPref(asContext(), "rate_us_count", 5);
            }
            if (AdUtils.getIntPref(asContext(), "interstitial_position", 0) == 0) {
                AdUtils.setIntPref(asContext(), "interstitial_position", 7);
            }
            if (AdUtils.getIntPref(asContext(), "direct_position", 0) == 0) {
                AdUtils.setIntPref(asContext(), "direct_position", 5);
            }
            if (AdUtils.getIntPref(asContext(), "rotate_position", 0) == 0) {
                AdUtils.setIntPref(asContext(), "rotate_position", 7);
            }
            // A first launch always schedules the config fetch 2000 ms later.
            handler.removeCallbacks(dataRefreshTask);
            handler.postDelayed(dataRefreshTask, 2000);
        } else if (!AdUtils.getStringPref(asContext(), "LAST_META_DATE", "").equals(AdUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"))) {
            handler.removeCallbacks(dataRefreshTask);
            handler.postDelayed(dataRefreshTask, 2000);
        }
        handleNotificationIntent();
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Stored as e.g. " (1080 X 1920 Dpi-480)".
            AdUtils.setStringPref(asContext(), "screen_information", " (" + displaymetrics.widthPixels + " X " + displaymetrics.heightPixels + " Dpi-" + displaymetrics.densityDpi + ")");
            // The first ad-update date is written once; later launches leave it as it is.
            if (AdUtils.getStringPref(asContext(), "last_user_ad_update_date", "").length() == 0) {
                AdUtils.setStringPref(getApplicationContext(), "last_user_ad_update_date", AdUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // From here on every thread's uncaught exceptions go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(asContext()));
        initImageLoader();
        startLayout = (FrameLayout) findViewById(R.id.lyStart);
        myWorkLayout = (LinearLayout) findViewById(R.id.lymywork);
        feedbackIcon = (ImageView) findViewById(R.id.iv_feedback);
        startLayout.setOnClickListener(clickListener);
        myWorkLayout.setOnClickListener(clickListener);
        feedbackIcon.setOnClickListener(clickListener);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ll_ads);
        firstViewLayout = (LinearLayout) findViewById(R.id.ll_first_view);
        moreAppsPager = (ViewPagerCustomDuration) findViewById(R.id.vp_more_app);
        moreAppsImage = (RoundedImageView) findViewById(R.id.img_more_apps);
        TextView tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        // Set before loadAdData builds the pager for the first time.
        moreAppsPager.setScrollDurationFactor(4.0);
        loadAdData();
        try {
            Color.parseColor(AdUtils.getStringPref(asContext(), "APP_COLOR_THEME", "#212121"));
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (hasStoragePermission()) {
            AdUtils.prepareStorage(asContext(), false);
        }
        clearImageCacheWeekly();
        // Counts this launch unless the app is marked rated (-1), e.g. 4 becomes 5, which
        // rateUsChecker compares with rate_us_count 3000 ms later.
        if (AdUtils.getIntPref(asContext(), "app_open_count", 0) != -1) {
            AdUtils.setIntPref(asContext(), "app_open_count", AdUtils.getIntPref(asContext(), "app_open_count", 0) + 1);
        }
        handler.removeCallbacks(rateUsChecker);
        handler.postDelayed(rateUsChecker, 3000);
        // A status 3 stored by an earlier response shows the no-service dialog at once, before
        // today's fetch can change the flag.
        if (AdUtils.getBooleanPref(this, AdIdKeys.SERVICE_DISABLED, false)) {
            adSettings.showServiceDialog(asContext(), getString(R.string.no_service_available), false, true);
        }
        fetchCategories();
        TextView tvPolicy = (TextView) findViewById(R.id.tvpolicy);
        policyText = tvPolicy;
        // Underlines the policy link; a tap opens PrivacyPolicy.
        tvPolicy.setPaintFlags(policyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, PrivacyPolicy.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            AdNetworkHelper.destroyAds(asContext());
            handler.removeCallbacks(rateUsChecker);
            handler.removeCallbacks(dataRefreshTask);
            if (adTimer != null) {
                adTimer.cancel();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Repeats the action that asked for permission, but only when permission is now held; a denial
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AdIdKeys.REQUEST_MY_WORKS) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == AdIdKeys.REQUEST_GALLERY) {
            if (hasStoragePermission()) {
                checkGalleryAndPick();
            }
        } else if (requestCode == AdIdKeys.REQUEST_CAMERA && hasStoragePermission()) {
            checkCameraAndCapture();
        }
    }

    @Override
    public void onResume() {
        // Each resume may show a pending update dialog, resets category_page to 0, rebuilds the
        // exit dialog before super.onResume and may request a review after saves.
        try {
            if (firstResume) {
                firstResume = false;
                // A pending update dialog from an earlier launch shows on the first resume of this
                // instance only.
                if (AdUtils.getBooleanPref(this, "isshowupdateDialog", false)) {
                    adSettings.showUpdateDialog(asContext(), AdUtils.getIntPref(this, "update_app", 0), AdUtils.getStringPref(this, "update_url", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdUtils.setIntPref(asContext(), "category_page", 0);
        Logger.log(tag, "LoadGoogleInterstital onResume----------------------");
        Log.e(tag, "onResume: flag::" + exitDialogFlag);
        setupExitDialog();
        super.onResume();
        // Once save_image_count reaches 2 it goes back to 0, and a review is requested if the app
        // is not marked rated and is online; the reset happens even when the request is skipped.
        if (AdUtils.getIntPref(asContext(), "save_image_count", 0) == 2) {
            Logger.log(tag, "!!! SAVE_IMAGE_COUNT == 2");
            AdUtils.setIntPref(asContext(), "save_image_count", 0);
            if (AdUtils.getIntPref(asContext(), "app_open_count", 0) == -1) {
                return;
            }
            if (AdUtils.isOnline(asContext())) {
                requestInAppReview();
            }
        }
    }

    /**
     * Posted 2000 ms after onCreate or after request 111 returns, and removed in onDestroy and on
     * status 3; it sends the config request only while online.
     */
    Runnable dataRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (AdUtils.isOnline(asContext())) {
                fetchAppConfig();
            }
        }
    };
}
