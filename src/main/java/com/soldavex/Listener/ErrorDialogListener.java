/*
 * Volley error listener that reports a failed request to the player. Every error first closes the
 * progress indicator and marks the player logged out. Requests built with a SessionResponseHandler
 * get a plain AlertDialog whose OK runs RetryDialogClickListener. Requests built with a
 * ResponseHandler get the SDK's own alert layout with a single OK that runs
 * ErrorDialogClickListener. Both pick one of three messages (no network, error with a message,
 * error without one), in English when SdkUtils.isSessionEmpty() is false and in Vietnamese
 * otherwise.
 */
package com.soldavex.Listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;

class ErrorDialogListener implements Response.ErrorListener {

    /**
     * Each constructor sets exactly one of these two fields. A non-null handler is what selects
     * the retry dialog in onErrorResponse.
     */
    final ResponseHandler responseHandler;
    final SessionResponseHandler handler;

    ErrorDialogListener(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
		this.handler = null;
	}

    ErrorDialogListener(SessionResponseHandler handler) {
        this.responseHandler = null;
        this.handler = handler;
    }

	@Override
    public void onErrorResponse(VolleyError error) {
        // Closed first so the progress indicator never stays over the error dialog, including for
        // requests such as callPayment that showed it.
        SdkUtils.dismissProgress();
        error.printStackTrace();
        // Every failed request clears the login flag, whichever request it was.
        SoldaVex.setIsLogin(false);
        if (handler != null) {
            showRetryDialog(error);
            return;
        }
        try {
            // getContext() gives the SDK screen in front, or the game's activity when that screen
            // is finishing, so the dialog is attached to a window still in use.
            Activity activity = SoldaVex.getInstance().getContext();
            Dialog dialog = new Dialog(
                    activity, 
                    SdkUtils.getResourceId(SoldaVex.getInstance().getContext(), 
                            "style_UserAlertDialog"));
            
            dialog.setContentView(SdkUtils.getResourceId(activity, "layout_ingame_alertdialog_layout"));
            
            TextView title = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_title_alertDialog"));
            title.setText(!SdkUtils.isSessionEmpty() ? "Notification" : "Thông Báo");
            
            TextView message = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_alertDialog"));
            
            // Lost network is checked first, so the no-connection text wins even when the error
            // carries a message.
            if (!SdkUtils.isNetworkAvailable()) {
                message.setText(
                        !SdkUtils.isSessionEmpty() ? "Cannot connect to the server. Please check your Wifi/3G connection and try again." :
                                "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G.");
            } else {
                if (!TextUtils.isEmpty(error.getMessage())) {
                    message.setText(
                            !SdkUtils.isSessionEmpty() ? "Cannot connect to the server. \nPlease try again later." :
                                    "Không thể kết nối đến máy chủ. \nVui lòng thử lại sau.");
                } else {
                    // An error whose message is null or empty is shown as a timeout.
                    message.setText(
                            !SdkUtils.isSessionEmpty() ? "Request timeout. Please try again later." :
                                    "Quá thời gian kết nối. Vui lòng kiểm tra kết nối và thử lại.");
                }
            }
            
            Button positiveButton = 
                    (Button) dialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog1"));
            positiveButton.setText(!SdkUtils.isSessionEmpty() ? "OK" : "Chấp nhận");
            // The click listener is given this listener, the dialog and the error.
            positiveButton.setOnClickListener(new ErrorDialogClickListener(
                    this,
                    dialog, 
                    error));
            
            Button negativeButton = (Button) dialog.findViewById(SdkUtils.getResourceId(activity, "id_btn_alertDialog2"));
            negativeButton.setText(!SdkUtils.isSessionEmpty() ? "NO" : "Hủy");
            // The layout's second button is labelled but hidden, so this dialog offers OK only.
            negativeButton.setVisibility(View.GONE);
            
            dialog.show();
            
        } catch (Exception e) {
            // A dialog that fails to build, for example because of a missing resource id or view,
            // is printed and not shown. The exception does not leave this method.
            e.printStackTrace();
        }
    }

    /** The dialog of a SessionResponseHandler request: a plain AlertDialog whose OK runs RetryDialogClickListener. */
    private void showRetryDialog(VolleyError error) {
		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(SoldaVex
					.getInstance().getContext(),
					SdkUtils.getResourceId(SoldaVex.getInstance()
							.getContext(), "style_UserAlertDialog"));
			if (!SdkUtils.isNetworkAvailable()) {
                builder.setMessage(!SdkUtils.isSessionEmpty() ? "Cannot connect to the server. Please check your Wifi/3G connection and try again."
                                : "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G.");
            } else if (!TextUtils.isEmpty(error.getMessage())) {
                builder.setMessage(!SdkUtils.isSessionEmpty() ? "Cannot connect to the server. \nPlease try again later."
                                : "Không thể kết nối đến máy chủ. \nVui lòng thử lại sau.");
            } else {
                builder.setMessage(!SdkUtils.isSessionEmpty() ? "Request timeout. Please try again later."
                                : "Quá thời gian kết nối. Vui lòng kiểm tra kết nối và thử lại.");
            }

            // Not cancelable, so Back or a touch outside cannot close it without going through OK.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new RetryDialogClickListener(this, error));
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
