/*
 * Builds and shows modal dialogs that all use one shared layout: a plain alert, a
 * transaction-information notice, and a payment confirmation with two buttons. The alertDialog
 * field tracks at most one of them at a time. showAlert and showTransactionInfo do nothing while a
 * dialog is tracked, but showPaymentDialog dismisses any tracked dialog first. Button handlers and
 * cancel listeners clear the tracked reference so that a later show call can proceed. The payment
 * dialog also writes BankPaymentFragment's inPaymentPage flag, and its accept button asks the
 * server to confirm the payment.
 */
package com.soldavex.ui.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.ui.Fragments.BankPaymentFragment;
import com.soldavex.util.SdkUtils;

@SuppressLint("NewApi")
public class AlertDialogHelper {
    /**
     * The dialog currently tracked by this helper. A null value means a new show call may build
     * and show one.
     */
    private Dialog alertDialog;

    /**
     * An alert closed by Back or an outside touch is forgotten too, so a later one can show.
     */
    private final DialogInterface.OnCancelListener forgetOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            alertDialog = null;
        }
    };

    /**
     * Inflates the shared layout and fills in the title and message, then wires the accept button.
     * The second button is hidden, so only one choice appears. A null or empty title falls back to
     * the default notification text, whose language depends on SdkUtils.isSessionEmpty().
     */
    private Dialog buildAlertDialog(final Activity activity, String title, String message,
                                    boolean cancelable, final boolean finishActivity) {

        Dialog dialog = new Dialog(activity, SdkUtils.getResourceId(activity, "style_UserAlertDialog"));
        dialog.setContentView(SdkUtils.getResourceId(activity, "layout_ingame_alertdialog_layout"));
        // The cancelable flag decides whether Back and outside touches can close the dialog. When
        // they do, forgetOnCancel clears alertDialog.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(forgetOnCancel);
        TextView textViewAlertDialogTitle = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity,
                "id_txt_title_alertDialog"));
        if(!TextUtils.isEmpty(title))
            textViewAlertDialogTitle.setText(title);
        else textViewAlertDialogTitle.setText(SdkUtils.isSessionEmpty() ? "Th\u00f4ng B\u00e1o" : "Notification");
        TextView textView = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_alertDialog"));
        textView.setText(message);
        Button buttonAccept = (Button) dialog.findViewById(SdkUtils.getResourceId(activity,
                "id_btn_alertDialog1"));
        buttonAccept.setText(SdkUtils.isSessionEmpty() ? "Ch\u1ea5p nh\u1eadn" : "OK");
        buttonAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With finishActivity set, the host activity is finished unless it is the task
                // root. A task-root activity stays open and only the dialog goes away.
                if (finishActivity) {
                    if (!activity.isTaskRoot()) {
                        activity.finish();
                    }
                }
                // Dismisses whatever alertDialog holds and clears it.
                dismissAlert();
            }
        });
        Button buttonCancel = (Button) dialog.findViewById(SdkUtils.getResourceId(activity,
                "id_btn_alertDialog2"));
        buttonCancel.setText(SdkUtils.isSessionEmpty() ? "H\u1ee7y" : "NO");
        buttonCancel.setVisibility(View.GONE);
        return dialog;
    }

    /**
     * While any dialog is tracked, this call is ignored, so a second alert is dropped rather than
     * stacked. The empty title passed to buildAlertDialog selects the default title.
     */
    public void showAlert(Activity activity, String msg, boolean cancelable, boolean finishActivity) {

        if (alertDialog == null) {
            alertDialog = buildAlertDialog(activity, "", msg,cancelable, finishActivity);
            alertDialog.show();
        }
    }
    /**
     * Does nothing when no dialog is tracked. Otherwise it dismisses the dialog and forgets it, so
     * it can be called repeatedly.
     */
    public void dismissAlert() {

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
    /**
     * Uses the same guard as showAlert. The accept button built here always tries to finish the
     * activity, whatever the caller wants.
     */
    public void showTransactionInfo(Activity activity, String msg, boolean cancelable) {

        if (alertDialog == null) {
            alertDialog = buildCancelableDialog(activity, SdkUtils.isSessionEmpty() ? "Th\u00f4ng tin giao d\u1ecbch " : "Transaction information", msg, cancelable);
            alertDialog.show();
        }
    }
    public void showPaymentDialog(Activity activity, String trans_ref,
                                   boolean cancelable) {
        // Unlike the other show methods, this one replaces a tracked dialog instead of being
        // ignored.
        if(alertDialog != null) dismissAlert();
        alertDialog = createPaymentDialog(activity, trans_ref, cancelable);
        alertDialog.show();
    }

    /**
     * Same layout as buildAlertDialog, but its accept button always tries to finish the
     * activity.
     */
    private Dialog buildCancelableDialog(final Activity activity, String title, String message,
                                         boolean cancelable) {

        Dialog dialog = new Dialog(activity, SdkUtils.getResourceId(activity, "style_UserAlertDialog"));
        dialog.setContentView(SdkUtils.getResourceId(activity, "layout_ingame_alertdialog_layout"));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(forgetOnCancel);
        TextView textViewAlertDialogTitle = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity,
                "id_txt_title_alertDialog"));
        if(!TextUtils.isEmpty(title))
            textViewAlertDialogTitle.setText(title);
        else textViewAlertDialogTitle.setText(SdkUtils.isSessionEmpty() ? "Th\u00f4ng B\u00e1o" : "Notification");
        TextView textView = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_alertDialog"));
        textView.setText(message);
        Button buttonAccept = (Button) dialog.findViewById(SdkUtils.getResourceId(activity,
                "id_btn_alertDialog1"));
        buttonAccept.setText(SdkUtils.isSessionEmpty() ? "Ch\u1ea5p nh\u1eadn" : "OK");
        buttonAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Dismisses first and then finishes the activity, unless the activity is the task
                // root.
                dismissAlert();
                if (!activity.isTaskRoot()) {
                    activity.finish();
                }
            }
        });
        Button buttonCancel = (Button) dialog.findViewById(SdkUtils.getResourceId(activity,
                "id_btn_alertDialog2"));
        buttonCancel.setText(SdkUtils.isSessionEmpty() ? "H\u1ee7y" : "NO");
        buttonCancel.setVisibility(View.GONE);
        return dialog;
    }

    /**
     * Returns an untracked dialog. Only showPaymentDialog stores the result in alertDialog, which
     * is what lets the buttons' dismissAlert calls reach it.
     */
    public Dialog createPaymentDialog(final Activity activity, final String transRef, boolean cancelable) {
        String message = SdkUtils.isSessionEmpty() ? "Nh\u1ea5n ch\u1ea5p nh\u1eadn sau khi \u0111\u00e3 ho\u00e0n t\u1ea5t thanh to\u00e1n tr\u00ean website" : "Click submit after finished payment on website";
        Dialog dialog = new Dialog(activity, SdkUtils.getResourceId(activity, "style_UserAlertDialog"));
        dialog.setContentView(SdkUtils.getResourceId(activity, "layout_ingame_alertdialog_layout"));
        // Closing through Back or an outside touch sets inPaymentPage to true.
        // BankPaymentFragment.onResume then keeps the web pane instead of returning to the package
        // list.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BankPaymentFragment.getInstance().inPaymentPage =  true;
                alertDialog = null;
            }
        });
        TextView textViewAlertDialogTitle = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity,
                "id_txt_title_alertDialog"));
        textViewAlertDialogTitle.setText(SdkUtils.isSessionEmpty() ? "Th\u00f4ng B\u00e1o" : "Notification");
        TextView textView = (TextView) dialog.findViewById(SdkUtils.getResourceId(activity, "id_txt_alertDialog"));
        textView.setText(message);
        Button buttonAccept = (Button) dialog.findViewById(SdkUtils.getResourceId(activity,
                "id_btn_alertDialog1"));
        buttonAccept.setText(SdkUtils.isSessionEmpty() ? "Ch\u1ea5p nh\u1eadn" : "OK");
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears the flag and dismisses the dialog. It then shows progress on the SDK
                // context and asks the server to confirm the payment for transRef, with a fresh
                // ResponseHandler receiving the reply. The activity is finished as soon as that
                // call returns, without waiting for the answer.
                BankPaymentFragment.getInstance().inPaymentPage =  false;
                dismissAlert();
                ResponseHandler requestParams = new ResponseHandler();
                SdkUtils.showProgress(SoldaVex.getInstance().getContext());
                SdkApiClient.getInstance().confirmBankPayment(transRef,
                        requestParams.getDispatchListener(),
                        requestParams.getErrorDialogListener());
                if (!activity.isTaskRoot()) {
                    activity.finish();
                }
            }
        });
        Button buttonCancel = (Button) dialog.findViewById(SdkUtils.getResourceId(activity,
                "id_btn_alertDialog2"));
        buttonCancel.setText(SdkUtils.isSessionEmpty() ? "H\u1ee7y giao d\u1ecbch" : "Cancel");
        buttonCancel.setVisibility(View.VISIBLE);
        // Cancel clears the flag and leaves without sending any confirmation request.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BankPaymentFragment.getInstance().inPaymentPage =  false;
                dismissAlert();
                if (!activity.isTaskRoot()) {
                    activity.finish();
                }
            }
        });
        return dialog;
    }
}
