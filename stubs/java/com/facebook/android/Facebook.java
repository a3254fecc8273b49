// Stand-in for the Facebook Android SDK 3.x facade android.Facebook. authorize() shows no dialog:
// it opens a Session at once with the permissions asked for and reports the token to onComplete.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

public class Facebook {
    private Session session;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /** The app id is not checked here. */
    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        Session opened = new Session.Builder(activity).build();
        opened.openForPublish(new Session.OpenRequest(activity).setPermissions(permissions));
        session = opened;
        Bundle values = new Bundle();
        values.putString("access_token", opened.getAccessToken());
        // onComplete runs inside authorize, before it returns, while the SDK calls the listener
        // later, once its dialog or login activity has finished.
        listener.onComplete(values);
    }

    /** authorize() finished at once, so no result is pending. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String getAccessToken() {
        return session != null ? session.getAccessToken() : null;
    }

    public Session getSession() {
        return session;
    }
}
