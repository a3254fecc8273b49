/*
 * Negative-button handler for the delete confirmation; it only closes the dialog and leaves the
 * stored accounts unchanged.
 */
package com.soldavex.model;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

    final AccountDeleteListener accountDeleteListener;

    CancelDeleteListener(AccountDeleteListener accountDeleteListener) {
        this.accountDeleteListener = accountDeleteListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
