// Stand-in for the Facebook Android SDK 3.x class android.FacebookError (an error answered by
// Facebook). Nothing here raises it: the stand-in's authorize() never fails.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    /**
     * The SDK's class also has a constructor taking an error type and code.
     */
    public FacebookError(String message) {
        super(message);
    }
}
