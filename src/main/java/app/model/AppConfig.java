/*
 * Gson target for the remote configuration block. It holds a list of AdItem entries, ad unit IDs
 * for each network grouped in inner classes, a ratio between the networks, and integer and string
 * settings for timing, positions and updates. Gson fills each field from the JSON key named in its
 * annotation. Keys absent from the JSON leave ints at 0 and objects at null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppConfig {
    @SerializedName("ad_data")
    public ArrayList<AdItem> adData;

    @SerializedName("admob_ad_id")
    public AdmobAdIds admobAdIds;

    @SerializedName("fb_ad_id")
    public FacebookAdIds facebookAdIds;

    /**
     * The int settings need numeric JSON values; Gson rejects a non-numeric value for an int field
     * with a parse exception.
     */
    @SerializedName("is_update")
    public int isUpdate;

    @SerializedName("show_progress")
    public int showProgress;

    @SerializedName("rotate_data")
    public int rotateData;

    @SerializedName("reload_ad_view")
    public int reloadAdView;


    @SerializedName("flickr_img")
    public int flickrImg;

    @SerializedName("progress_delay")
    public int progressDelay;

    @SerializedName("flip_ads_delay")
    public int flipAdsDelay;

    @SerializedName("rate_us_count")
    public int rateUsCount;

    @SerializedName("update_app_url")
    public String updateAppUrl;

    /**
     * Held as a string, unlike the numeric counts around it.
     */
    @SerializedName("show_ad_after_days")
    public String showAdAfterDays;

    @SerializedName("blog_data")
    public int blogData;

    @SerializedName("ad_ratio")
    public AdRatio adRatio;

    @SerializedName("interstitial_position")
    public String interstitialPosition;

    @SerializedName("direct_position")
    public String directPosition;

    @SerializedName("rotate_position")
    public String rotatePosition;

    @SerializedName("current_app_version")
    public int currentAppVersion;

    public class FacebookAdIds {
        @SerializedName("banner")
        public String bannerId;

        @SerializedName("interstitial")
        public String interstitialId;

        @SerializedName("native")
        public String nativeId;
    }

    public class AdmobAdIds {

        @SerializedName("banner")
        public String bannerId;
        @SerializedName("interstitial")
        public String interstitialId;
    }

    /**
     * Two integer weights, one for each ad network, read as given.
     */
    public class AdRatio {
        @SerializedName("facebook")
        public int facebookRatio;
        @SerializedName("google")
        public int googleRatio;
    }
}
