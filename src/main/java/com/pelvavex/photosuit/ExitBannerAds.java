/*
 * Fills a LinearLayout with one advert: either a Google medium-rectangle AdView or a Facebook
 * native ad rendered at height 300. attachContainer stores the container and context that every
 * later step reads, so it must run before any load. When a network is present, loadBanner asks
 * AdUtils.getRandomAdType which network to try. When one network fails to load, the other is tried
 * only if the failing network's stored ratio preference is exactly 100. The container is made
 * visible only when the Premium preference is false.
 */
package com.pelvavex.photosuit;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.common.util.AdIdKeys;
import app.common.util.AdTypeKeys;
import app.common.util.AdUtils;
import app.common.util.Logger;

public class ExitBannerAds {

    /**
     * Both are set only by attachContainer, and every load path depends on them.
     */
    Context context; LinearLayout bannerContainer;
    /**
     * Holds the current Facebook native ad, replaced on each loadFacebookBanner call and set to
     * null after an error.
     */
    private NativeAd facebookNativeAd;
    /**
     * Holds the current Google view, replaced by each loadGoogleBanner call and set to null after
     * a failed load.
     */
    public AdView googleBannerView;
    /**
     * Set when the Google listener reports a load, and cleared when loadGoogleBanner makes a new
     * view.
     */
    boolean googleAdLoaded;String logTag = "LocalBaseExitDialog";


    /**
     * Sets no fields, so context and container stay null until attachContainer runs.
     */
    public ExitBannerAds() {
        new Handler();
    }


    /**
     * Shared by every Google view, since loadGoogleBanner attaches this one listener to each new
     * view it builds.
     */
    private AdListener googleAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            // The container is hidden before any fallback. A Facebook banner loaded afterwards
            // makes it visible again for non-premium users.
            bannerContainer.setVisibility(View.GONE);
            try {
                // Destroying and dropping the failed view means the next loadGoogleBanner starts
                // from null.
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
                // The ratio preference defaults to 0, so the fallback runs only when 100 is
                // stored. With 50 stored, nothing else loads and the container stays hidden.
                if (AdUtils.getIntPref(context, "google_ad_ratio", 0) == 100) {
                    loadFacebookBanner(true);
                }
                Log.e("Main","error google :" + error);
            } catch (Exception e) {
                Log.e("Main", "onAdFailedToLoad: " + e.getMessage());
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                googleAdLoaded = true;
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

        }
    };

    /**
     * Swaps the container's children for the current Google view and unhides the container for
     * non-premium users; with no container it does nothing.
     */
    private void addAdViewToContainer() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();


            // loadGoogleBanner calls this right after loadAd, so the view is shown before its load
            // result arrives.
            bannerContainer.addView(googleBannerView);

            if (!AdUtils.getBooleanPref(context, AdIdKeys.Premium, false)) {
                if (bannerContainer.getVisibility() == View.GONE) {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    protected void loadIfAllowed() {
        if (AdUtils.isNetworkAvailable(context)) {
            loadBanner();
        }
    }

    /**
     * Must run before any load, because it sets the shared context and container. It then starts a
     * load only when AdUtils reports a network.
     */
    public void attachContainer(LinearLayout container, Context context) {
        bannerContainer = container;
        this.context = context;
        if (AdUtils.isNetworkAvailable(context)) {
            loadIfAllowed();
        }
    }



    /**
     * Returns without loading when there is no network or no container. Any exception from the
     * chosen load goes to Logger.logException.
     */
    protected void loadBanner() {
        Logger.debug(logTag, "loadBannerAd ||");
        if (AdUtils.isNetworkAvailable(context)) {
            if (bannerContainer != null) {
                try {
                    Log.e(logTag,"loadBannerAd: addlay not null");
                    Logger.debug(logTag, "loadBannerAd  IN ||");

                    int randomAd = AdUtils.getRandomAdType(context);
                    Logger.debug(logTag, "*** getRandomAd **" + randomAd);
                    // For example, a random type of 2 loads Facebook, while 1, 0 or any other
                    // value loads Google.
                    switch (randomAd) {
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
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        }

    }


    /**
     * addToBase is not read. The Facebook view replaces the container's children only when it
     * reports a load.
     */
    public void loadFacebookBanner(boolean addToBase) {
        // The previous ad is destroyed before the field is overwritten.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        // The placement id comes from AdUtils.getStringPref, with AdTypeKeys.FACEBOOK_BANNER_ID
        // passed as the default.
        facebookNativeAd = new NativeAd(context, AdUtils.getStringPref(context, AdIdKeys.KEY_FACEBOOK_BANNER_AD_ID, AdTypeKeys.FACEBOOK_BANNER_ID));
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onLoggingImpression(Ad facebookAd) {

            }

            @Override
            public void onAdClicked(Ad facebookAd) {

            }

            @Override
            public void onAdLoaded(Ad facebookAd) {
                Log.e(logTag,"onAdLoaded: facebook");
                NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes();
                viewAttributes.setBackgroundColor(Color.LTGRAY);
                viewAttributes.setTitleTextColor(Color.WHITE);
                viewAttributes.setButtonColor(Color.CYAN);

                // Builds the displayed view from the loaded ad with the colours set above.
                // facebookNativeAd must still be non-null here, and only the error callback clears
                // it.
                View adView = NativeAdView.render(context, facebookNativeAd, NativeAdView.Type.HEIGHT_300, viewAttributes);
                // Replaces whatever the container holds, including a Google view added earlier.
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);
                // Shown as addAdViewToContainer shows the Google view.
                if (!AdUtils.getBooleanPref(context, AdIdKeys.Premium, false)) {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onError(Ad facebookAd, AdError facebookAdError) {
                Log.e(logTag,"onError: "+ facebookAdError.getErrorMessage());
                // Dropping the failed ad lets the next loadFacebookBanner skip its destroy step.
                if (facebookNativeAd != null) {
                    facebookNativeAd.destroy();
                    facebookNativeAd = null;
                }
                // Mirrors the Google failure path: Google is tried only when facebook_ad_ratio is
                // stored as exactly 100, and the default is 0.
                if (AdUtils.getIntPref(context, "facebook_ad_ratio", 0) == 100) {
                    loadGoogleBanner(true);

                }          }

            @Override
            public void onMediaDownloaded(Ad facebookAd) {
            }
        };
        // The listener is attached before loadAd so that this load's callbacks reach it.
        facebookNativeAd.setAdListener(adListener);
        facebookNativeAd.loadAd();
    }

    /**
     * addToBase is not read. Each call destroys the previous Google view and builds a new one.
     */
    public void loadGoogleBanner(boolean addToBase) {
        Log.e("Main","loadGoogleBannerAdd Call||");
        // Without a container the layer-type step is skipped, yet a view is still built and
        // loaded; addAdViewToContainer then adds nothing.
        if (bannerContainer != null) {
            try {
                // Software rendering on API 21 and Nexus devices
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                // Lower-casing lets any model name containing Nexus, in any letter case, match.
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception e) {
                Log.e("LocalbaseExit", e.getMessage());
            }
        }

        if (googleBannerView != null) {
            googleBannerView.destroy();
        }
        // Builds a fresh view on each call; the old one was destroyed just above.
        googleBannerView = new AdView(context);
        googleAdLoaded = false;
        googleBannerView.setAdUnitId(AdUtils.getStringPref(context, AdIdKeys.KEY_GOOGLE_BANNER_ID, AdTypeKeys.GOOGLE_BANNER_ID));
        googleBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // The view was just constructed and has loaded nothing, so a request is always sent.
        if (googleBannerView == null || !googleAdLoaded) {
            // AdUtils.initAds runs before every Google request, not just once.
            AdUtils.initAds(context);

            AdRequest adRequest = new AdRequest.Builder().build();
            googleBannerView.loadAd(adRequest);
        }
        googleBannerView.setAdListener(googleAdListener);
        addAdViewToContainer();
    }


}
