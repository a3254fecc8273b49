/*
 * Tests the payment flows from the game's callPayment through PaymentActivity's chooser, card,
 * bank, Google Play, SMS and customer-care screens, with SdkServer answering requests and
 * IabHelper's test hooks standing in for billing results. Every test first logs player1 in,
 * because payment needs a session, then asserts on three kinds of output: what the screen shows,
 * what the server recorded with payments(), and the parameters of the SDK's last request. Result
 * messages arrive in an alert dialog, read through message(), which must be closed with OK before
 * the next one can show. Server config changes only take effect on the next callPayment, which
 * reloads it.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavex.manager.SdkApiClient;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import iab.IabHelper;
import iab.Purchase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The payment jobs, from the game's callPayment through the real payment screens against the
 * server stand-in and the billing stand-in.
 */
public class PaymentJobsTest extends SdkScreens {

    /**
     * Resource names of the alert dialog's message text and its first button, shared by every
     * payment result.
     */
    private static final String MESSAGE = "id_txt_alertDialog";
    private static final String OK = "id_btn_alertDialog1";

    /** Logs player1 in, then opens payment the way the game does. */
    private PaymentActivity openPayment() {
        // Each test builds its own account, since the server is restarted per test.
        server.addAccount("player1", "secret1", "", "");
        logIn(login(), "player1", "secret1");
        waitForLogin();
        return callPayment();
    }

    /**
     * Opens payment as the game does; fails unless PaymentActivity is the next activity started.
     */
    private PaymentActivity callPayment() {
        SoldaVex.getInstance().callPayment();
        return nextActivity(PaymentActivity.class);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one in
     * order.
     */
    private static Intent nextStartedIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Parameters of the request SdkApiClient keeps as current, which is the last one it sent;
     * callers must have caused a request first.
     */
    private static Map<String, String> lastParams() throws Exception {
        return SdkApiClient.getInstance().getCurrentRequest().getParams();
    }

    /** The text of the dialog in front, "" while none is shown. */
    private static String message() {
        // Returns "" when there is no dialog, when it is closed, or when it has no message view,
        // so waits can compare with equals safely.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null
                : (TextView) dialog.findViewById(SdkUtils.getResourceId(dialog.getContext(), MESSAGE));
        return text == null ? "" : text.getText().toString();
    }

    /**
     * populateItems is needed before performItemClick can find the row; idle then runs what the
     * click posted.
     */
    private void pick(ListView list, int position) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        idle();
    }

    @Test
    public void theChooserShowsTheMethodsTheConfigEnables() {
        PaymentActivity screen = openPayment();
        assertEquals("Choose payment method", text(screen, "id_caption_id"));
        // The default server config enables all four methods, and the player's name is shown under
        // them.
        for (String tile : new String[] {"id_btn_payment_card", "id_btn_payment_bank", "id_btn_payment_google", "id_btn_payment_SMS"}) {
            assertEquals(tile, View.VISIBLE, view(screen, tile).getVisibility());
        }
        assertEquals("player1", text(screen, "id_payment_username"));

        // The old screen is finished first, and the next callPayment reads the changed config,
        // hiding only the disabled tiles.
        screen.finish();
        server.paymentConfig("bank", false);
        server.paymentConfig("sms", false);
        screen = callPayment();
        assertEquals(View.VISIBLE, view(screen, "id_btn_payment_card").getVisibility());
        assertEquals(View.GONE, view(screen, "id_btn_payment_bank").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "id_btn_payment_google").getVisibility());
        assertEquals(View.GONE, view(screen, "id_btn_payment_SMS").getVisibility());
    }

    @Test
    public void cardPaymentChecksTheCardThenSendsIt() throws Exception {
        PaymentActivity screen = openPayment();
        click(screen, "id_btn_payment_card");
        assertEquals("Payment via Card", text(screen, "id_caption_id"));
        Spinner types = view(screen, "id_cardlist");
        // Three card types come from the config; row 1 of the drop-down shows both a name and a
        // logo drawable.
        assertEquals(3, types.getAdapter().getCount());
        View mobifone = types.getAdapter().getDropDownView(1, null, types);
        assertEquals("Mobifone", ((TextView) mobifone.findViewById(SdkUtils.getResourceId(screen, "id_text"))).getText());
        assertNotNull(((ImageView) mobifone.findViewById(SdkUtils.getResourceId(screen, "id_distributor_logo"))).getDrawable());
        // the inputs are 50 dp high; the caption, the type list and the button keep their own height
        assertEquals(SdkUtils.dpToPx(screen, 50), view(screen, "id_card_serial").getLayoutParams().height);
        for (String other : new String[] {"id_caption_id", "id_cardlist", "id_btnCardPayment"}) {
            assertEquals(other, ViewGroup.LayoutParams.WRAP_CONTENT, view(screen, other).getLayoutParams().height);
        }

        // Each row leaves one field blank; both are refused on the device with the same toast.
        String[][] bad = {{"", "111122223333"}, {"10000000001", ""}};
        for (String[] c : bad) {
            type(screen, "id_card_serial", c[0]);
            type(screen, "id_card_pinnumber", c[1]);
            click(screen, "id_btnCardPayment");
            assertEquals("Card info is invalid, please check and try again", latestToast());
        }
        // The last request is still the config fetch, so neither invalid card was sent.
        assertTrue(lastRequest().endsWith("/getconfig"));

        // the first type is chosen, as the spinner shows it
        type(screen, "id_card_serial", "10000000001");
        // A well-formed serial and PIN that the server refuses; its message comes back as a toast,
        // not a dialog.
        type(screen, "id_card_pinnumber", "999999999999");
        click(screen, "id_btnCardPayment");
        waitUntil("the refusal", () -> "The card is invalid. Please check the serial and PIN.".equals(latestToast()));

        // Only the PIN changes; the serial typed above is kept.
        type(screen, "id_card_pinnumber", "111122223333");
        click(screen, "id_btnCardPayment");
        // The server records the payment before the result dialog shows, so the two waits run in
        // that order.
        waitUntil("the server's answer", () -> !server.payments("player1").isEmpty());
        waitUntil("the message", () -> message().equals("Card accepted: 10000 added to your account."));
        // The first spinner entry is sent as type "1".
        assertEquals("1", lastParams().get("type"));
        // Back leaves the message up; after OK the next message shows
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("Card accepted: 10000 added to your account.", message());
        // OK closes the message; a second card then yields its own amount, proving the next result
        // is not held back.
        click(screen, OK);
        type(screen, "id_card_serial", "10000000002");
        type(screen, "id_card_pinnumber", "444455556666");
        click(screen, "id_btnCardPayment");
        waitUntil("the next message", () -> message().equals("Card accepted: 50000 added to your account."));
        click(screen, OK);

        // The rate page lists four rows of money and value; row 0 maps 10.000 VND to 100.
        click(screen, "id_card_rate");
        assertEquals("Regulations conversion", text(screen, "id_caption_id"));
        ListView rates = view(screen, "id_packages");
        assertEquals(4, rates.getAdapter().getCount());
        assertEquals("10.000 VND", rowText(rates, 0, "id_textMoney"));
        assertEquals("100", rowText(rates, 0, "id_textValue"));

        // a config without card types leaves no type to choose
        screen.finish();
        // With an empty card list the spinner has no selection, so even valid-looking input is
        // refused before any request, and the config fetch stays the last request.
        server.paymentConfig("cards", new JSONArray());
        PaymentActivity noTypes = callPayment();
        click(noTypes, "id_btn_payment_card");
        type(noTypes, "id_card_serial", "10000000002");
        type(noTypes, "id_card_pinnumber", "444455556666");
        click(noTypes, "id_btnCardPayment");
        assertEquals("Card info is invalid, please check and try again", latestToast());
        assertTrue(lastRequest().endsWith("/getconfig"));
    }

    @Test
    public void bankPaymentOpensTheBankPageThenConfirmsOrCancels() throws Exception {
        PaymentActivity screen = openPayment();
        click(screen, "id_btn_payment_bank");
        ListView banks = view(screen, "id_packages");
        // Three bank packages are listed; picking one loads a bank page whose URL carries the
        // transaction reference.
        assertEquals(3, banks.getAdapter().getCount());
        assertEquals("20.000 VND", rowText(banks, 0, "id_textMoney"));
        pick(banks, 0);
        WebView page = view(screen, "id_bank_view");
        waitUntil("the bank page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("/sdk/bankpage?trans_ref="));
        // Takes everything after the first '=', e.g. ".../bankpage?trans_ref=R1" gives "R1", which
        // holds only while trans_ref is the first and only parameter.
        String ref = url.substring(url.indexOf('=') + 1);

        // Back on the bank page asks the player to confirm they finished paying.
        screen.onBackPressed();
        idle();
        assertEquals("Click submit after finished payment on website", text(screen, MESSAGE));
        // OK finishes the screen and sends the confirmation with the same reference; the server
        // then records one payment.
        click(screen, OK);
        assertTrue(screen.isFinishing());
        waitUntil("the confirmation", () -> server.payments("player1").size() == 1);
        assertEquals(ref, lastParams().get("trans_ref"));
        waitUntil("the message", () -> message().equals("Bank payment " + ref + " confirmed: 20000 added to your account."));
        // The payment screen is gone, so the result dialog is found through the game activity;
        // view() checks the front dialog first.
        click(game, OK);

        screen = callPayment();
        click(screen, "id_btn_payment_bank");
        pick(view(screen, "id_packages"), 1);
        WebView page2 = view(screen, "id_bank_view");
        waitUntil("the bank page", () -> shadowOf(page2).getLastLoadedUrl() != null);
        screen.onBackPressed();
        idle();
        // The second button cancels: the screen finishes, the bank-page request stays last, and no
        // payment is added.
        click(screen, "id_btn_alertDialog2");
        assertTrue(screen.isFinishing());
        assertTrue(lastRequest().endsWith("/paymentbank"));
        assertEquals(1, server.payments("player1").size());
    }

    @Test
    public void googlePaymentSignsInThenPaysOnlyWhatGooglePlayCompleted() throws Exception {
        PaymentActivity screen = openPayment();
        click(screen, "id_btn_payment_google");
        // With no Google account on the device, the SDK opens the system's add-account settings
        // instead of billing.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, nextStartedIntent().getAction());

        shadowOf(AccountManager.get(screen)).addAccount(new Account("player1@example.com", "com.google"));
        // A purchase left unconsumed in billing is sent to the server as soon as Google payment
        // opens, before any package is chosen.
        IabHelper.holdPurchaseForTest("com.soldavex.example.gold100", "held-token", "GPA.1");
        click(screen, "id_btn_payment_google");
        waitUntil("the held purchase", () -> server.payments("player1").size() == 1);
        assertEquals("held-token", lastParams().get("purchase_token"));
        waitUntil("the message", () -> message().equals("Purchase successful: 100 added to your account."));
        click(screen, OK);
        // An empty inventory shows the held purchase was consumed after the server accepted it.
        assertTrue(inventory().isEmpty());

        ListView packages = view(screen, "id_packages");
        assertEquals(2, packages.getAdapter().getCount());
        assertEquals("4.99 USD", rowText(packages, 1, "id_textMoney"));
        // Billing is not told to complete this purchase, so only a toast shows and no new request
        // goes out; the last parameters still carry the held token.
        pick(packages, 1);
        assertEquals("The payment was not completed.", latestToast());
        assertTrue(lastRequest().endsWith("/paymentgoogle"));
        assertEquals("held-token", lastParams().get("purchase_token"));

        // The next purchase completes, and its token, order id and the product id of row 1 are all
        // sent to the server.
        IabHelper.completeNextPurchaseForTest("paid-token", "GPA.2");
        pick(packages, 1);
        waitUntil("the purchase", () -> server.payments("player1").size() == 2);
        assertEquals("paid-token", lastParams().get("purchase_token"));
        assertEquals("GPA.2", lastParams().get("google_order_id"));
        assertEquals("com.soldavex.example.gold550", lastParams().get("product_id"));
        waitUntil("the message", () -> message().equals("Purchase successful: 550 added to your account."));
        click(screen, OK);
        assertTrue(inventory().isEmpty());
    }

    /** The purchases Google Play still holds for the player. */
    private List<Purchase> inventory() {
        // The query's callback fills the list; idle() runs the main looper so the answer is in
        // before the list is returned.
        List<Purchase> held = new ArrayList<Purchase>();
        PaymentActivity.getBillingHelper().queryInventoryAsync((result, inventory) -> held.addAll(inventory.getAllPurchases()));
        idle();
        return held;
    }

    @Test
    public void smsPaymentWritesTheMessageToTheShortCodeOfTheAmount() {
        PaymentActivity screen = openPayment();
        click(screen, "id_btn_payment_SMS");
        assertEquals("Payment via SMS", text(screen, "id_caption_id"));
        ListView packages = view(screen, "id_packages");
        assertEquals(2, packages.getAdapter().getCount());
        assertEquals("15.000 VND", rowText(packages, 1, "id_textMoney"));
        // Row 1 opens the messaging app with the short code for 15.000 VND and a body built from a
        // fixed prefix, a number and the game order id.
        pick(packages, 1);
        Intent sms = nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("8756", sms.getStringExtra("address"));
        // With no game order id set, the body ends with the trailing space before the empty id.
        assertEquals("Ingame nap 1001 ", sms.getStringExtra("sms_body"));
        // Setting an order id changes the next message's body, so the id is read each time a
        // package is picked.
        SoldaVex.getInstance().setGameOrderId("order-42");
        pick(packages, 1);
        assertEquals("Ingame nap 1001 order-42", nextStartedIntent().getStringExtra("sms_body"));
    }

    @Test
    public void customerCareOpensTheCarePageOfThePlayer() {
        PaymentActivity screen = openPayment();
        click(screen, "id_customer_care");
        // The care page's query carries the user name, user id and app name of the current
        // session.
        assertEquals("http://service.example/open.php?username=player1&userid="
                + SdkUtils.getCurrentSession().getUserId() + "&gamename=" + SdkUtils.getAppName(screen),
                nextStartedIntent().getDataString());
    }
}
