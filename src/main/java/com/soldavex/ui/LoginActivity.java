/*
 * Shows a new LoginFragment built from the intent's extras, both on first creation and when a new
 * intent reaches an instance already on top. Facebook results are forwarded to FacebookManager.
 */
package com.soldavex.ui;

import android.content.Intent;
import android.os.Bundle;

import com.soldavex.facebook.FacebookManager;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.util.SdkUtils;

/**
 * Hosts the login screen. A "username" extra is handed to LoginFragment, which fills it in.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId(this, "layout_ingame_activity_layout"));
        // On restore the FragmentManager brings back the LoginFragment with its arguments, so none
        // is added.
        if (savedInstanceState == null) {
            showLogin(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the latest extras for later reads.
        setIntent(intent);
        showLogin(intent);
    }

    private void showLogin(Intent intent) {
        LoginFragment loginFragment = new LoginFragment();
        // getExtras() is null when the intent has no extras, which leaves the fragment without
        // arguments.
        loginFragment.setArguments(intent.getExtras());
        getFragmentManager().beginTransaction()
                .replace(SdkUtils.getResourceId(this, "id_fragment_container"), loginFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.getInstance().onActivityResult2(requestCode, resultCode, data);
    }
}
