package com.soldavex.Listener;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;

class ErrorDialogListener implements Response.ErrorListener {
    final SessionResponseHandler handler;
	ErrorDialogListener(SessionResponseHandler handler) {
        this.handler = handler;
    }

    @Override
	public void onErrorResponse(VolleyError error) {
		SdkUtils.dismissProgress();
		error.printStackTrace();
		SoldaVex.setIsLogin(false);

		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(SoldaVex
					.getInstance().getActivity(),
					SdkUtils.getResourceId(SoldaVex.getInstance()
							.getActivity(), "style_UserAlertDialog"));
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

            builder.setCancelable(false);
            builder.setPositiveButton("OK", new RetryDialogClickListener(this, error));
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
