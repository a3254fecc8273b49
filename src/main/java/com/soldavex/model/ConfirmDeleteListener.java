/*
 * Positive-button handler for the delete confirmation: it removes the stored session for the
 * chosen user and restarts the current activity so the account list is rebuilt.
 */
package com.soldavex.model;

import android.content.DialogInterface;

import com.soldavex.util.SdkUtils;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final IGSession user;
    final AccountDeleteListener accountDeleteListener;

    ConfirmDeleteListener(final AccountDeleteListener accountDeleteListener, final IGSession user) {
        this.accountDeleteListener = accountDeleteListener;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Removal is keyed by the session's username, not by the row index.
        SdkUtils.removeSession(user.getUsername());

        // restart the current activity
        accountDeleteListener.accountAdapter.activity.finish();
        // The activity is finished first, then the same activity class is started again through
        // SdkUtils.
        SdkUtils.startActivitySingleTop(accountDeleteListener.accountAdapter.activity, accountDeleteListener.accountAdapter.activity.getClass());
    }

}
