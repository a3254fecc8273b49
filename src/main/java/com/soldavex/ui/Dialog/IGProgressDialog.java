/*
 * A ProgressDialog subclass whose methods do not show the instance itself: they create and manage
 * a separate IGProgressDialog held in progressDialog. Each show method builds a non-cancelable
 * dialog with a message. showIfIdle and showLoading do nothing while one is held, but
 * showWithMessage always builds a new one. hideLoading and dismissSafely dismiss the held dialog
 * if it is showing and swallow any exception thrown while doing so.
 */
package com.soldavex.ui.Dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.soldavex.util.SdkUtils;

public class IGProgressDialog extends ProgressDialog {
    private IGProgressDialog progressDialog;
    public IGProgressDialog(Context context) {
        super(context, SdkUtils.getResourceId(context, "style_ProgressDialog"));
    }
    public void showWithMessage(Context _context, String _message)
    {
        progressDialog = new IGProgressDialog(_context);
        progressDialog.setMessage(_message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    public void showIfIdle(Context _context) {

        if(progressDialog == null) {
            progressDialog = new IGProgressDialog(_context);
            progressDialog.setMessage(SdkUtils.isSessionEmpty() ? "Vui l\u00f2ng ch\u1edd..." : "Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void showLoading(Context context) {
        if (progressDialog == null) {
            progressDialog = new IGProgressDialog(context);
            progressDialog.setMessage(!SdkUtils.isSessionEmpty() ? "Please wait..."
                    : "Vui lòng chờ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideLoading() {
        try {
            if (progressDialog != null) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }
        } catch (IllegalArgumentException ex) {
        } catch (Exception ex) {
        } finally {
            // The finally block clears the reference even when the dialog was not showing or
            // dismiss threw, so the next showLoading or showIfIdle builds a fresh dialog.
            progressDialog = null;
        }

    }

    public void dismissSafely() {
        try {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch(IllegalArgumentException e) {
            // Avoid receiving message based on dead objects stuff.
        } catch(Exception e) {
            // Ignore any other failure while dismissing.
        } finally {
            progressDialog = null;
        }
    }
}
