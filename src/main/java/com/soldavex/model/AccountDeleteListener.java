/*
 * Handles a tap on an account row's delete image by asking for confirmation in a dialog styled
 * from the activity's resources. The session at the row index is looked up when the tap happens
 * and is passed to ConfirmDeleteListener, while CancelDeleteListener only closes the dialog.
 */
package com.soldavex.model;

import android.app.AlertDialog;
import android.view.View;

import com.soldavex.util.SdkUtils;

class AccountDeleteListener implements View.OnClickListener {

    final AccountAdapter accountAdapter;
    final int position;

    AccountDeleteListener(final AccountAdapter accountAdapter, final int position) {
        this.accountAdapter = accountAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        IGSession user = SdkUtils.getSessionAt(position);
        // Button and message text are English unless the UI language is Vietnamese.
        String acceptTitle = !SdkUtils.isSessionEmpty()? "OK" : "Chấp nhận";
        AlertDialog.Builder builder = new AlertDialog.Builder(accountAdapter.activity,
                SdkUtils.getResourceId(accountAdapter.activity, "style_UserAlertDialog"));
        builder.setPositiveButton(acceptTitle, new ConfirmDeleteListener(this, user));
        builder.setNegativeButton(!SdkUtils.isSessionEmpty()? "NO" : "Thôi", new CancelDeleteListener(this));
        builder.setMessage(!SdkUtils.isSessionEmpty()? "Want to delete this account?" : "Bạn có thật sự muốn xóa tài khoản này?");
        builder.setCancelable(true);
        builder.show();
    }

}
