package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Read from the JSON key "statuscode", the same key as in ServerResponse.
 */
public class StatusResponse {
    @SerializedName("statuscode")
    public int statusCode;

}
