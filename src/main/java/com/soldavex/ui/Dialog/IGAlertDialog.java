/*
 * Shows at most one alert dialog at a time, tracked in the dialog field. Each show method builds
 * an AlertDialog through a private or public builder helper only while no dialog is held. The OK
 * handlers, dismissDialog and the shared cancel listener all clear that field so a later call can
 * build again. The three variants show a plain message, a transaction message whose OK may finish
 * the activity, and a submit prompt whose OK asks SdkApiClient to confirm a bank payment for an
 * order id.
 */
package com.soldavex.ui.Dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soldavex.Listener.SessionResponseHandler;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.SdkApiClient;

@SuppressLint("NewApi") public class IGAlertDialog extends AlertDialog
{
 /**
  * The dialog on screen, or null; while it is non-null every show method does nothing, so a second
  * call made while one is open is dropped.
  */
 private AlertDialog dialog;

 /**
  * A dialog closed by Back or an outside touch is forgotten too, so later show calls build a new one.
  */
 private final DialogInterface.OnCancelListener forgetOnCancel = new DialogInterface.OnCancelListener() {
  @Override
  public void onCancel(DialogInterface cancelled) {
   dialog = null;
  }
 };

 public IGAlertDialog(Context context) {
  super(context);
 }

 /**
  * Uses the SDK dialog style. Button and label texts are English when !SdkUtils.isSessionEmpty() is
  * true and Vietnamese otherwise.
  */
 private AlertDialog.Builder buildConfirmDialog(final Activity activity, final String title, final String message,
           final boolean cancelable, final boolean finishActivity) {
  AlertDialog.Builder builder = new AlertDialog.Builder(activity,
    SdkUtils.getResourceId(activity, "style_UserAlertDialog"));

  this.getLayoutInflater();
  builder.setPositiveButton(!SdkUtils.isSessionEmpty() ? "OK" : "Chấp nhận",
    new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dialog, int which)
     {
      // With finishActivity false the activity stays; a task-root activity also stays, since
      // finishing it would end its task.
      if (finishActivity && !activity.isTaskRoot()) {
       activity.finish();
      }
      // Runs after the optional finish and clears the field so the next showDialog builds afresh.
      IGAlertDialog.this.dismissDialog();
     }
    });
  builder.setTitle(title);
  builder.setMessage(message);
  builder.setCancelable(cancelable);
  builder.setOnCancelListener(forgetOnCancel);
  return builder;
 }

 public void showDialog(Activity activity, String message, boolean cancelable, boolean finishActivity) {
  if (dialog == null) {
   // An empty title is passed, so the dialog is built the same way as the other variants but with
   // no visible heading text.
   dialog = buildConfirmDialog(activity, "", message, cancelable, finishActivity).create();
   dialog.show();
  }
 }

 public void dismissDialog() {
  if (dialog != null) {
   dialog.dismiss();
   dialog = null;
  }
 }

 public void showTransactionDialog(Activity activity, String message, boolean cancelable) {
  if (dialog == null) {
   dialog = buildDialog(activity, !SdkUtils.isSessionEmpty() ? "Transaction information"
     : "Thông tin giao dịch ", message, cancelable).create();
   dialog.show(); 
  }

 }

 public void showSubmitDialog(Activity activity, String orderId, boolean cancelable) {
  if (dialog == null) {
   dialog = buildSubmitDialog(activity, orderId, cancelable).create();
   dialog.show(); 
  }

 }

 /**
  * Unlike the other builders this one uses the default dialog theme, and its OK always finishes a
  * non-root activity, with no flag to turn that off.
  */
 private AlertDialog.Builder buildDialog(final Activity activity, String title, String message, boolean cancelable)
 {
  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
  builder.setPositiveButton(
    !SdkUtils.isSessionEmpty() ? "OK" : "Chấp nhận",
    new DialogInterface.OnClickListener()
    {
     public void onClick(DialogInterface dialog, int which)
     {
      // The dialog is dismissed and the field cleared before the activity is finished.
      IGAlertDialog.this.dismissDialog();
      if (!activity.isTaskRoot()) {
       activity.finish();
      }
     }
    });
  builder.setTitle(title);
  builder.setMessage(message);
  builder.setCancelable(cancelable);
  builder.setOnCancelListener(forgetOnCancel);
  return builder;
 }
 
 /**
  * Sets no title, only the language-chosen message; orderId is captured for the OK handler.
  */
 public AlertDialog.Builder buildSubmitDialog(final Activity activity,
   final String orderId, boolean cancelable) {
  final String message = !SdkUtils.isSessionEmpty()?  "Click submit after finished payment on website": 
   "Nhấn xác nhận sau khi đã hoàn tất thanh toán trên website";

  AlertDialog.Builder builder = new AlertDialog.Builder(activity, SdkUtils
    .getResourceId(activity, "style_UserAlertDialog"));
  builder.setPositiveButton(!SdkUtils.isSessionEmpty() ? "OK" : "Chấp nhận",
    new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int which) {
      // Dismisses first, then shows progress on the context held by SoldaVex rather than on the
      // activity, then sends the confirmation whose result and error go to the new
      // SessionResponseHandler's listeners.
      IGAlertDialog.this.dismissDialog();
      SessionResponseHandler responseHandler = new SessionResponseHandler();
      SdkUtils.showProgress(SoldaVex.getInstance().getContext());
      SdkApiClient.getInstance().confirmBankPayment(orderId,responseHandler.createResponseListener(),
        responseHandler.createDialogErrorListener());
     }
    });
  builder.setMessage(message);
  builder.setCancelable(cancelable);
  builder.setOnCancelListener(forgetOnCancel);
  return builder;
 }
}
