// Stand-in for the Facebook Android SDK 3.x class AccessToken. The SDK's code only declares
// fields of this type (tokens travel as Strings from Session.getAccessToken()), so it is empty.
package com.facebook;

/**
 * No getToken() or other accessors here, unlike the SDK's class.
 */
public final class AccessToken {
    private AccessToken() {
    }
}
