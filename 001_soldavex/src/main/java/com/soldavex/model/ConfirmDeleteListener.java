package com.soldavex.model;

import android.content.DialogInterface;

import com.soldavex.common.SdkUtils;

/**
 * Holds the session looked up when the dialog was opened.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final IGSession user;
    final AccountDeleteListener accountDeleteListener;

    ConfirmDeleteListener(final AccountDeleteListener accountDeleteListener, final IGSession user) {
        this.accountDeleteListener = accountDeleteListener;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Called before the activity is finished and started again.
        SdkUtils.setSessionTag(user.getUsername());

        // restart the current activity
        accountDeleteListener.accountAdapter.activity.finish();
        // Starts the same Activity class again, so the list is built anew.
        SdkUtils.switchActivity(accountDeleteListener.accountAdapter.activity, accountDeleteListener.accountAdapter.activity.getClass());
    }

}
