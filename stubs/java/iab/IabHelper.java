// Stand-in for Google's in-app billing helper (the "IabHelper" sample, which is not a Maven
// library), written from what PaymentActivity and the payment fragments call. No billing service
// is reached: every purchase ends unpaid (the listener gets a failed IabResult and no Purchase),
// and the inventory holds no purchase, unless a test's own call says otherwise
// (completeNextPurchaseForTest, holdPurchaseForTest). Results are posted to the main thread, as
// the real helper delivers them after its billing screen closes.
package iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no startSetup() or dispose(), and no call needs setup first, unlike the sample's helper,
 * which must finish setup before any purchase, query or consume.
 */
public class IabHelper {

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // What Google Play would know: purchases bought and not consumed, and the answer a test has
    // set up for the next purchase. Shared by every helper instance, like the Play account.
    private static final List<Purchase> heldPurchases = new ArrayList<Purchase>();
    private static String nextPurchaseToken = null;
    private static String nextPurchaseOrderId = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The purchase waiting for its billing screen result.
    private int pendingRequestCode = -1;
    private String pendingSku = null;
    private OnIabPurchaseFinishedListener pendingListener = null;

    /**
     * Test only: the next launchPurchaseFlow succeeds, once, with this token and order id.
     */
    public static void completeNextPurchaseForTest(String token, String orderId) {
        nextPurchaseToken = token;
        nextPurchaseOrderId = orderId;
    }

    /**
     * Test only: puts a bought, not yet consumed purchase into the inventory.
     */
    public static void holdPurchaseForTest(String sku, String token, String orderId) {
        heldPurchases.add(new Purchase(sku, token, orderId));
    }

    /**
     * Opens no billing screen; the result comes back through handleActivityResult as if the
     * screen had closed, paid only when a test called completeNextPurchaseForTest.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
            OnIabPurchaseFinishedListener listener, String payload) {
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingListener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode,
                        nextPurchaseToken != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
        });
    }

    /**
     * Finishes the pending purchase of this request code; false when there is none.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // data is ignored here, while the sample reads the purchase from it, checks its signature,
        // and fails on null data.
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        String sku = pendingSku;
        pendingListener = null;
        pendingSku = null;
        pendingRequestCode = -1;
        if (resultCode == Activity.RESULT_OK && nextPurchaseToken != null) {
            Purchase purchase = new Purchase(sku, nextPurchaseToken, nextPurchaseOrderId);
            nextPurchaseToken = null;
            nextPurchaseOrderId = null;
            heldPurchases.add(purchase);
            listener.onIabPurchaseFinished(new IabResult(true, "Purchase successful."), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(false, "Purchase not paid."), null);
        }
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(true, "Inventory loaded."),
                        new Inventory(heldPurchases));
            }
        });
    }

    /**
     * Removes a held purchase; fails for one that is not held (or null).
     */
    public void consume(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // This is the sample's consumeAsync under another name; the sample's own consume(Purchase)
        // works at once and throws IabException.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (heldPurchases.remove(purchase)) {
                    listener.onConsumeFinished(purchase, new IabResult(true, "Purchase consumed."));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(false, "Purchase not held."));
                }
            }
        });
    }
}
