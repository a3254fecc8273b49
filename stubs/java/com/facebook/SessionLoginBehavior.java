// Stand-in for the Facebook Android SDK 3.x enum SessionLoginBehavior. Here every session opens
// at once without a login screen, so the behavior changes nothing.
package com.facebook;

public enum SessionLoginBehavior {
    /**
     * The SDK's enum also has SSO_ONLY and SUPPRESS_SSO.
     */
    SSO_WITH_FALLBACK
}
