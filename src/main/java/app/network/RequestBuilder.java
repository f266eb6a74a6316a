/*
 * Assembles server addresses and the analytics parameter set from StringDecoder output, device
 * data and saved preferences. The URL builders let a saved preference take the place of the
 * decoded default, so a stored base_url, app_url or files_url takes precedence.
 * buildAnalyticsParams gathers package, device and locale data, leaves a field empty when its
 * lookup throws, and sends each value under a decoded key. Methods that need decoded text create a
 * fresh StringDecoder on each call.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.loopj.android.http.RequestParams;

import app.model.LocalFile;
import app.common.util.AdUtils;
import app.common.util.Logger;

import java.util.Locale;

public class RequestBuilder {
    public static String getBaseHost(Context context) {
        StringDecoder stringDecoder = new StringDecoder();
        return stringDecoder.getHostPrefix() + stringDecoder.getHostSuffix();
    }

    public static String getBaseUrl(Context context) {
        StringDecoder stringDecoder = new StringDecoder();
        // A saved base_url replaces only the host part, and the decoded path pieces and query key
        // are still appended after it. The default host is decoded even when a preference exists,
        // because Java evaluates the argument first.
        return AdUtils.getPrefString(context, "base_url", getBaseHost(context) + "") + stringDecoder.getPathSuffix() + stringDecoder.getPathPrefix() + stringDecoder.getQueryKey();
    }

    public static String getFileUrl(Context context, LocalFile localFile) {
        if (localFile.path != null && localFile.path.length() > 0) {

            return "file://" + localFile.path;
        } else {
            return "";
        }
    }

    public static String getAppUrl(Context context) {
        StringDecoder stringDecoder = new StringDecoder();
        return AdUtils.getPrefString(context, "app_url", stringDecoder.getHostPrefix() + stringDecoder.getQueryValue());
    }

    public static String getFilesUrl(Context context, String url) {
        // Rewrites every occurrence of the literal prefix with the saved files_url. When the
        // lookup returns its default, the replacement equals the prefix and the URL comes back
        // unchanged. A null url throws.
        return url.replace("https://files.example", AdUtils.getPrefString(context, "files_url", "https://files.example"));
    }

    public static String getSecretValue(Context context) {
        StringDecoder stringDecoder = new StringDecoder();
        return stringDecoder.getSecret() + "";
    }

    public static RequestParams buildAnalyticsParams(Context context) {
        StringDecoder stringDecoder = new StringDecoder();
        String version = "", deviceId = "", osVersion = "", language = "", country = "", manufacturer = "", model = "";
        try {
            PackageInfo packageInfo = context
                    .getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
            // If versionName is null, concatenation stores the text "null" rather than an empty
            // value.
            version = packageInfo.versionName + "";
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Values after a failing lookup stay empty
        try {
            // A single try covers all six lookups. For example, an exception from getDeviceId
            // leaves the OS, build and locale values below it as "".
            deviceId = AdUtils.getDeviceId(context) + "";
            osVersion = Build.VERSION.RELEASE + "";
            manufacturer = Build.MANUFACTURER + "";
            model = Build.MODEL + "";
            language = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();

        } catch (Exception e) {
            Logger.logException(e);
        }

        RequestParams params = new RequestParams();
        // Fixed token value sent with every request.
        params.put(stringDecoder.getParamKey(), "YOUR_API_TOKEN");
        params.put(stringDecoder.getPrefixKey(), deviceId);
        params.put(stringDecoder.getUrlKey(), version + "");
        params.put(stringDecoder.getTokenKey(), osVersion + "");
        params.put(stringDecoder.getAppKey(), "Google Play Store");

        // Repeats the earlier entry with the same key and value; put keeps one value per key, so
        // the result does not change.
        params.put(stringDecoder.getPrefixKey(), deviceId);
        // Counters that were never stored read as 0 and are sent as decimal text.
        params.put(stringDecoder.getNotifyCountKey(), "" + AdUtils.getPrefInt(context, "notification_generate_count", 0) + "");
        params.put(stringDecoder.getNotifyOpenKey(), "" + AdUtils.getPrefInt(context, "notification_open", 0) + "");

        params.put(stringDecoder.getTitleKey(), "" + manufacturer + "");
        params.put(stringDecoder.getBodyKey(), "" + model + "");
        params.put(stringDecoder.getCodeKey(), "" + language + "");
        params.put(stringDecoder.getDeviceKey(), "" + country + "");
        return params;
    }
}
