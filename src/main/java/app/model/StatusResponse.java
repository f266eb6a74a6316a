package app.model;

/**
 * No SerializedName is given, so Gson matches the JSON key "statusCode" exactly, unlike the
 * "statuscode" key in ServerResponse.
 */
public class StatusResponse {
    public int statusCode;

}
