/*
 * Byte tables that hold text in shifted form. Each table is read by one StringDecoder getter,
 * which turns the bytes into a String and subtracts four from every character. Every value lies in
 * the printable ASCII range, so each byte becomes exactly one character. The arrays are not final,
 * and the getters read them again on every call, so changing an element changes every later
 * decoded value.
 */
package app.network;

class EncodedStrings {
    /**
     * Read only through StringDecoder.getSecret, which RequestBuilder.getSecretValue returns.
     */
    public static byte[] encodedSecret = new byte[] {108, 120, 120, 116, 62, 51, 51, 112, 115, 107, 109, 114, 50, 123, 105, 105, 120, 105, 103, 108, 119, 115, 112, 121, 120, 109, 115, 114, 50, 103, 115, 113, 51, 103, 118, 101, 119, 108, 99, 119, 120, 115, 118, 105};
    /**
     * RequestBuilder.getBaseHost joins this prefix and the host suffix below in that order;
     * getAppUrl also uses it.
     */
    static byte[] encodedHostPrefix = new byte[] {108, 120, 120, 116, 62, 51, 51, 123, 123, 123, 50, 103, 118, 118, 101, 119, 108, 105, 119, 50, 103, 115, 113, 51};
    public static byte[] encodedHostSuffix = new byte[] {109, 113, 107, 99, 102, 115, 124, 51};
    /**
     * RequestBuilder.getBaseUrl appends the decoded path suffix before this decoded prefix.
     */
    public static byte[] encodedPathPrefix = new byte[] {102, 115, 124, 51, 108, 115, 123, 99, 120, 115, 99, 104, 118, 101, 123, 51};
    public static byte[] encodedPathSuffix = new byte[] {109, 114, 104, 105, 124, 50, 116, 108, 116, 67, 103, 101, 120, 105, 107, 115, 118, 125, 65};
    /**
     * Decoded and appended last to the base URL.
     */
    public static byte[] encodedQueryKey = new byte[] {120, 101, 120, 120, 115, 115};
    /**
     * Appended after the host prefix to form the default app URL.
     */
    static byte[] encodedQueryValue = new byte[] {101, 123, 119, 120, 101, 118, 120};
    /**
     * Key for the fixed token parameter in the analytics request.
     */
    static byte[] encodedParamKey = new byte[] {109, 104};
    /**
     * Key paired with the device ID in the analytics params.
     */
    static byte[] encodedPrefixKey = new byte[] {104, 105, 122, 109, 103, 105, 99, 109, 104};
    /**
     * Key for the app version name in the analytics params.
     */
    static byte[] encodedUrlKey = new byte[] {101, 116, 116, 99, 122, 105, 118, 119, 109, 115, 114};

    /**
     * Key for the OS release in the analytics params; the next table keys the store name.
     */
    public static byte[] encodedTokenKey = new byte[] {115, 119, 99, 122, 105, 118, 119, 109, 115, 114};
    public static byte[] encodedAppKey = new byte[] {101, 116, 116, 99, 119, 120, 115, 118, 105};
    /**
     * Keys for the two notification counters read from preferences.
     */
    static byte[] encodedNotifyCountKey = new byte[] {114, 115, 120, 109, 106, 125, 99, 103, 115, 121, 114, 120};
    static byte[] encodedNotifyOpenKey = new byte[] {114, 115, 120, 109, 106, 125, 99, 115, 116, 105, 114};
    static byte[] encodedStatusKey = new byte[] {101, 116, 116, 112, 109, 103, 101, 120, 109, 115, 114, 99, 114, 101, 113, 105};
    static byte[] encodedMatchKey = new byte[] {104, 105, 122, 109, 103, 105, 109, 104};
    static byte[] encodedPlatformKey = new byte[] {104, 105, 122, 109, 103, 105, 99, 114, 101, 113, 105};
    static byte[] encodedLanguageKey = new byte[] {119, 120, 101, 103, 111, 120, 118, 101, 103, 105};
    static byte[] encodedSettingsKey = new byte[] {105, 124, 120, 118, 101, 99, 104, 101, 120, 101};
    static byte[] encodedCountryKey = new byte[] {115, 119};
    static byte[] encodedManufacturerKey = new byte[] {119, 104, 111};
    public static byte[] encodedModelKey = new byte[] {116, 118, 115, 110, 105, 103, 120, 99, 102, 125};
    public static byte[] encodedVersionKey = new byte[] {113, 109, 112, 101, 114};
    /**
     * These four keys carry manufacturer, model, language and country, in that order.
     */
    public static byte[] encodedTitleKey = new byte[] {116, 108, 115, 114, 105, 99, 102, 118, 101, 114, 104};
    public static byte[] encodedBodyKey = new byte[] {116, 108, 115, 114, 105, 99, 113, 115, 104, 105, 112};
    public static byte[] encodedCodeKey = new byte[] {112, 101, 114, 107, 121, 101, 107, 105};
    public static byte[] encodedDeviceKey = new byte[] {112, 101, 114, 107, 99, 118, 105, 107, 109, 115, 114};
}
