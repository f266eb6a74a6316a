// Stand-in for Facebook Audience Network's com.facebook.ads.AdError.
package com.facebook.ads;

/** An ad error; the stand-ins never create one. */
public class AdError {

    /**
     * Always empty here; Audience Network's AdError returns the error's message.
     */
    public String getErrorMessage() {
        return "";
    }
}
