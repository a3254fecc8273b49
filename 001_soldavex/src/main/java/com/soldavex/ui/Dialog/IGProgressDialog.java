package com.soldavex.ui.Dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.soldavex.util.SdkUtils;

/**
 * The visible spinner is a separate IGProgressDialog kept in loadingDialog, not this instance.
 */
public class IGProgressDialog extends ProgressDialog {
	private IGProgressDialog loadingDialog;

	public IGProgressDialog(Context context) {
		super(context, SdkUtils.getResourceId(context, "style_ProgressDialog"));

	}

	public void showLoading(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new IGProgressDialog(context);
			loadingDialog.setMessage(!SdkUtils.isSessionEmpty() ? "Please wait..."
					: "Vui lòng chờ...");
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		try {
			if (loadingDialog != null) {

				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}

			}
		} catch (IllegalArgumentException ex) {
		} catch (Exception ex) {
		} finally {
			// Cleared even if dismiss throws or the dialog was not showing, so the next
			// showLoading always builds a new one.
			loadingDialog = null;
		}

	}

}
