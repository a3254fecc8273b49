// Stand-in for the Facebook Android SDK 3.x class Session. No login screen is shown: an open call
// opens the session at once with StandInData's access token and grants the permissions asked for.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> permissions = Collections.emptyList();

    private Session() {
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        /**
         * The context is ignored, so no app id or token cache is read, unlike the SDK's Builder,
         * which reads both through it.
         */
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
        }

        /** No login screen is shown here, so the behavior changes nothing. */
        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new active session and opens it at once. It keeps the permissions of the session it
     * replaces (what the real SDK would load from its token cache).
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // allowLoginUI is ignored and the session always opens; the SDK, with allowLoginUI false,
        // opens only a session whose token came from its cache and otherwise returns null.
        List<String> granted = activeSession != null ? activeSession.permissions : Collections.<String>emptyList();
        Session session = new Session();
        setActiveSession(session);
        session.open(granted, callback);
        return session;
    }

    public void openForPublish(OpenRequest openRequest) {
        open(openRequest.permissions, openRequest.callback);
    }

    private void open(List<String> granted, StatusCallback callback) {
        state = SessionState.OPENED;
        accessToken = StandInData.getAccessToken();
        permissions = Collections.unmodifiableList(new ArrayList<>(granted));
        if (callback != null) {
            callback.call(this, state, null);
        }
    }

    /** Nothing is pending here: every open finished at once. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return true;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }
}
