/*
 * Top-level Gson reply holding a status code, the nested AppConfig and an integer ad-disable flag.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("statuscode")
    public int statusCode;

    @SerializedName("meta_values")
    public AppConfig metaValues;
    @SerializedName("disabled_ad")
    public int disabledAd;
}
