/*
 * Base HTTP callback for the async client. It logs the status code of each successful reply and
 * shows user messages on timeouts or empty replies. Subclasses implement onRequestSuccess, which
 * onSuccess calls after its own checks, whether or not the body parsed.
 */
package app.network;

import android.app.Activity;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import app.model.StatusResponse;
import app.common.util.AdUtils;
import app.common.util.Logger;

import cz.msebera.android.httpclient.Header;

public abstract class AsyncResponseHandler extends AsyncHttpResponseHandler {
    private String tag = "AsyncResponseHandler";
    private Activity activity;

    public AsyncResponseHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Receives the raw body unchanged, and parsing it is left to the subclass.
     */
    public abstract void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody);

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

        try {
            // Matches on a substring of the class name, so both timeout kinds show the same
            // message. Other failures show nothing, and onRequestSuccess is not called on this
            // path.
            if (throwable.getClass().getName() != null && throwable.getClass().getName().contains("ConnectTimeoutException")) {
                AdUtils.showMessage(activity, "Server taking too long to respond. Please try after some time");
            }

            if (throwable.getClass().getName() != null && throwable.getClass().getName().contains("SocketTimeoutException")) {
                AdUtils.showMessage(activity, "Server taking too long to respond. Please try after some time");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            // A null body throws here. The exception is logged, and the subclass is still called
            // with the original bytes.
            String result = new String(response, "UTF-8");

            if (result.length() > 0) {
                Logger.log(tag, "response:" + result);
                // Parsed only for logging; nothing here branches on the status code.
                StatusResponse getStatus = new Gson().fromJson(result, StatusResponse.class);
                if (getStatus != null)
                    Logger.log(tag, "statuscode:" + getStatus.statusCode);

            } else {
                AdUtils.showMessage(activity, "There is a problem at the server side. Please try again later");
            }
        } catch (Exception e) {
            Logger.logException(e);

        }

        onRequestSuccess(statusCode, headers, response);
    }
}
