/*
 * Turns the byte tables in EncodedStrings back into text. Every getter wraps one table in a String
 * and passes it through decode, which lowers each character code by four. The class holds no
 * state, so callers can create a new instance for each use, as RequestBuilder does. A failure
 * inside decode is logged and returns an empty string instead of throwing.
 */
package app.network;

import app.common.util.Logger;

public class StringDecoder {
    public String getSecret() {
        // new String(byte[]) uses the default charset; since every table value is below 128, it
        // gives one char per byte.
        return decode(new String(EncodedStrings.encodedSecret));
    }

    /**
     * Also usable on any string. A null argument throws at value.length(), and the catch turns
     * that into "".
     */
    public String decode(String value) {
        try {
            char[] chars = new char[value.length()];

            // Each stored character is shifted up by four
            for (int i = 0; i < value.length(); i++) {
                // For example, a stored code of 70 becomes 66. A code below 4 would go negative,
                // and the cast to char wraps it to a value near 65535 instead of throwing.
                int a = (value.charAt(i)) - 4;
                chars[i] = (char) a;
            }

            return String.valueOf(chars);

        } catch (Exception e) {
            Logger.logException(e);
        }

        return "";
    }

    public String getHostSuffix() {
        return decode(new String(EncodedStrings.encodedHostSuffix));
    }

    public String getPathPrefix() {
        return decode(new String(EncodedStrings.encodedPathPrefix));
    }

    public String getPathSuffix() {
        return decode(new String(EncodedStrings.encodedPathSuffix));
    }

    public String getQueryKey() {
        return decode(new String(EncodedStrings.encodedQueryKey));
    }

    public String getQueryValue() {
        return decode(new String(EncodedStrings.encodedQueryValue));
    }

    public String getHostPrefix() {
        return decode(new String(EncodedStrings.encodedHostPrefix));
    }

    public String getSettingsKey() {
        return decode(new String(EncodedStrings.encodedSettingsKey));
    }

    public String getParamKey() {
        return decode(new String(EncodedStrings.encodedParamKey));
    }

    public String getNotifyCountKey() {
        return decode(new String(EncodedStrings.encodedNotifyCountKey));
    }

    public String getNotifyOpenKey() {
        return decode(new String(EncodedStrings.encodedNotifyOpenKey));
    }

    public String getStatusKey() {
        return decode(new String(EncodedStrings.encodedStatusKey));
    }

    public String getMatchKey() {
        return decode(new String(EncodedStrings.encodedMatchKey));
    }

    public String getPlatformKey() {
        return decode(new String(EncodedStrings.encodedPlatformKey));
    }

    public String getLanguageKey() {
        return decode(new String(EncodedStrings.encodedLanguageKey));
    }

    public String getCountryKey() {
        return decode(new String(EncodedStrings.encodedCountryKey));
    }

    public String getManufacturerKey() {
        return decode(new String(EncodedStrings.encodedManufacturerKey));
    }

    public String getModelKey() {
        return decode(new String(EncodedStrings.encodedModelKey));
    }

    public String getVersionKey() {
        return decode(new String(EncodedStrings.encodedVersionKey));
    }

    public String getTitleKey() {
        return decode(new String(EncodedStrings.encodedTitleKey));
    }

    public String getBodyKey() {
        return decode(new String(EncodedStrings.encodedBodyKey));
    }

    public String getCodeKey() {
        return decode(new String(EncodedStrings.encodedCodeKey));
    }

    public String getDeviceKey() {
        return decode(new String(EncodedStrings.encodedDeviceKey));
    }

    public String getPrefixKey() {
        return decode(new String(EncodedStrings.encodedPrefixKey));
    }

    public String getUrlKey() {
        return decode(new String(EncodedStrings.encodedUrlKey));
    }

    public String getTokenKey() {
        return decode(new String(EncodedStrings.encodedTokenKey));
    }

    public String getAppKey() {
        return decode(new String(EncodedStrings.encodedAppKey));
    }
}
