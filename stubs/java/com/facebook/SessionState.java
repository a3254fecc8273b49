// Stand-in for the Facebook Android SDK 3.x enum SessionState: a Session is CREATED by its
// Builder and OPENED by an open call. Nothing here closes a session, so CLOSED is never reached.
package com.facebook;

public enum SessionState {
    /**
     * The SDK's enum also has CREATED_TOKEN_LOADED, OPENING, OPENED_TOKEN_UPDATED and
     * CLOSED_LOGIN_FAILED.
     */
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
