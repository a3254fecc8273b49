/*
 * Keeps SoldaVex.getContext() pointing at the SDK screen in front, so dialogs and intents the SDK
 * opens attach to it.
 */
package com.soldavex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.soldavex.manager.SoldaVex;

/**
 * Base of the SDK's activities: each one makes itself the SDK's current activity when it is
 * created and whenever it comes back to the front.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoldaVex.getInstance().setContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting it again on resume restores this activity after another SDK screen opened on top
        // has taken its place.
        SoldaVex.getInstance().setContext(this);
    }
}
