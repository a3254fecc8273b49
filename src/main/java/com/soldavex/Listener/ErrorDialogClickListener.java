/*
 * Handles a click on a network-error dialog: it always dismisses the dialog, and when the Volley
 * error has a non-empty message it tells the host listener of a logout and, unless LoginFragment
 * is showing, starts LoginActivity, finishing the current activity when it is not its task's root.
 */
package com.soldavex.Listener;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.ui.LoginActivity;

class ErrorDialogClickListener implements View.OnClickListener {

    final Dialog dialog;
    final VolleyError error;

    final ErrorDialogListener parent;
    
    ErrorDialogClickListener(ErrorDialogListener parent, final Dialog dialog,
			final VolleyError error) {
		super();
		this.parent = parent;
		this.dialog = dialog;
		this.error = error;
	}

	@Override
    public void onClick(View view) {
        dialog.dismiss();
        // An error with a null or empty message only closes the dialog and changes nothing else.
        if (!TextUtils.isEmpty(error.getMessage())) {
            SoldaVex.getInstance().getListener().LogOutSuccessListener();
            
            if (!LoginFragment.isShowing()) {
                Intent loginActivity = new Intent(SoldaVex.getInstance().getContext(),
                		LoginActivity.class);
                SoldaVex.getInstance().getContext().startActivity(loginActivity);

                if (!SoldaVex.getInstance().getContext().isTaskRoot()) {
                    SoldaVex.getInstance().getContext().finish();
                }	
            }
            
        }

    }

}
