/*
 * Handles a click on an error dialog: when the held Volley error has a non-empty message, it
 * reports a logout through the SDK's listener and opens LoginActivity unless LoginFragment says it
 * is showing. An error with a null or empty message makes the click do nothing.
 */
package com.soldavex.Listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.ui.LoginActivity;

class RetryDialogClickListener implements
        DialogInterface.OnClickListener {
    final ErrorDialogListener listener;
    final VolleyError error;

    RetryDialogClickListener(ErrorDialogListener listener, VolleyError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (!TextUtils.isEmpty(error.getMessage())) {
            SoldaVex.getInstance().getListener().LogOutSuccessListener();

            //No need to open the login activity while the login method chooser is showing
            if (!LoginFragment.isShowing()) {
                Intent intent = new Intent(SoldaVex.getInstance().getContext(), LoginActivity.class);
                SoldaVex.getInstance().getContext().startActivity(intent);
                // The current activity is closed only when it is not its task's root, so the root
                // screen stays under LoginActivity.
                if (!SoldaVex.getInstance().getContext().isTaskRoot()) {
                    SoldaVex.getInstance().getContext().finish();
                }
            }
        }
    }
}
