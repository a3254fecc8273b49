/*
 * Runs the payment flow using static billing state that its listeners share. onCreate makes a new
 * IabHelper and adds PaymentMethodFragment. A purchase result comes back through onActivityResult
 * to the helper, which then calls purchaseListener. After a consume, consumeListener clears the
 * stored purchase and, on success, queries the inventory again. These fields are static and
 * outlive the activity, so the listeners always use the helper the latest onCreate made.
 */
package com.soldavex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.Dialog.AlertDialogHelper;
import com.soldavex.ui.Fragments.BankPaymentFragment;
import com.soldavex.ui.Fragments.PaymentMethodFragment;
import com.soldavex.util.SdkUtils;

import iab.IabHelper;
import iab.IabResult;
import iab.Inventory;
import iab.Purchase;

/**
 * Payment screen: shows the payment method picker and holds the billing helper and its listeners
 * for the Google payment. A Google purchase is sent to the server (payGoogle) and consumed once
 * the server accepts it; purchases still held from earlier are sent again (payGoogleVerify), one
 * at a time.
 */
public class PaymentActivity extends BaseActivity {

    private static final String TAG = PaymentActivity.class.getSimpleName();

    /**
     * Request code the Google payment fragments pass to launchPurchaseFlow.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    /**
     * Replaced on every onCreate. It is static so fragments and the listeners reach it without a
     * reference to this activity.
     */
    public static IabHelper billingHelper;

    /**
     * The purchase sent to the server last, consumed when the server accepts it.
     */
    private static Purchase purchase;

    public static IabHelper getBillingHelper() {
        return billingHelper;
    }

    public static Purchase getPurchase() {
        return purchase;
    }

    public static IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // On failure the progress indicator is closed here, because no server request follows
            // that would close it.
            if (result.isFailure()) {
                Log.i(TAG, "Purchase failed: " + result.getMessage());
                SdkUtils.dismissProgress();
                SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                        !SdkUtils.isSessionEmpty() ? "The payment was not completed." : "Thanh toán chưa hoàn tất.");
                return;
            }
            // Stored before the request so the consume that follows the server's answer can find
            // this purchase through getPurchase().
            purchase = info;
            ResponseHandler handler = new ResponseHandler();
            SdkApiClient.getInstance().payGoogle(SoldaVex.getInstance().getContext().getPackageName(),
                    info.getSku(), info.getToken(), info.getOrderId(),
                    handler.getDispatchListener(), handler.getErrorDialogListener());
        }
    };

    /**
     * Sends the first purchase still held to the server; the next one follows when this one is
     * consumed, so each server answer consumes the purchase it was sent for.
     */
    public static IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query or an empty inventory ends the chain, and no request is sent.
            if (result.isFailure() || inventory.getAllPurchases().isEmpty()) {
                return;
            }
            // Only the first held purchase goes out. For example, with three held purchases three
            // verify requests follow one another, each sent after the previous consume succeeds.
            Purchase held = inventory.getAllPurchases().get(0);
            purchase = held;
            ResponseHandler handler = new ResponseHandler();
            SdkApiClient.getInstance().payGoogleVerify(SoldaVex.getInstance().getContext().getPackageName(),
                    held.getSku(), held.getToken(), held.getOrderId(),
                    handler.getDispatchListener(), handler.getErrorDialogListener());
        }
    };

    public static IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase consumed, IabResult result) {
            Log.i(TAG, "Consume finished: " + result.getMessage());
            // Cleared whether or not the consume succeeded.
            purchase = null;
            // A failed consume does not query again, so any remaining held purchases wait for the
            // next queryInventoryAsync call.
            if (result.isSuccess()) {
                billingHelper.queryInventoryAsync(inventoryListener);
            }
        }
    };

    /**
     * Opens the system screen for adding a Google account.
     */
    public static void signIn() {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        // Limits the add-account screen to the "com.google" account type.
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
        SoldaVex.getInstance().getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SdkUtils.getResourceId(this, "layout_ingame_payment_activity"));
        // A new helper is made on every creation, including after a configuration change, and it
        // replaces the static one the listeners use.
        billingHelper = new IabHelper();
        // On restore the FragmentManager brings back its fragments, so the picker is added only
        // the first time.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(
                    SdkUtils.getResourceId(this, "id_fragment_container"),
                    new PaymentMethodFragment()).commit();
        }
    }

    /**
     * Back on the bank's payment page asks to confirm the payment made on the website (OK sends
     * the confirmation, Cancel closes without it); elsewhere Back works as usual.
     */
    @Override
    public void onBackPressed() {
        // inPaymentPage and transRef are read from BankPaymentFragment's shared instance,
        // whichever fragment is showing.
        if (BankPaymentFragment.getInstance().inPaymentPage) {
            new AlertDialogHelper().showPaymentDialog(this, BankPaymentFragment.getInstance().transRef, true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only purchase-flow results go to the helper. When handleActivityResult returns true the
        // result counts as handled and super is skipped; any other result goes on to super.
        if (requestCode == PURCHASE_REQUEST_CODE
                && billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
