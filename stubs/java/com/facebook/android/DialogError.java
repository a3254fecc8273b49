// Stand-in for the Facebook Android SDK 3.x class android.DialogError (a login dialog error).
// Nothing here raises it: the stand-in's authorize() never fails.
package com.facebook.android;

public class DialogError extends Throwable {
    /**
     * Takes only a message, while the SDK's constructor also takes an error code and a failing
     * URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
