/*
 * Drives the SDK's account flows through real activities under Robolectric. Each test builds
 * screens from the intents the SDK starts and types into and clicks their views with helpers
 * inherited from SdkScreens. It then checks toasts, dialogs, the session held by SdkUtils and the
 * game's log. The shared `server` object holds accounts, captcha codes and token state, and tests
 * change that state to provoke refusals, token refreshes and ended sessions. Server answers come
 * back later, so every step that depends on one goes through waitUntil with a condition, while
 * purely local checks are asserted at once. The application's queue of started intents is consumed
 * one entry at a time, so tests must read the starts in the order they happen.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.android.volley.TimeoutError;
import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.manager.SoldaVex;
import com.soldavex.storage.UserManager;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.util.SdkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Captcha, forgot password, terms, log out, switch user, token refresh, ended session, network
 * errors and language, through the real screens against the server stand-in.
 */
public class AccountSecurityJobsTest extends SdkScreens {

    /** Logs player1 in; the login screen finishes and is destroyed, as the system would do. */
    private void loggedIn() {
        server.addAccount("player1", "secret1", "p1@example.com", "");
        startGame();
        // Peeking leaves the intent in the queue, so the next line can still take the same intent
        // and build the screen from it with the extras the SDK set.
        waitUntil("the login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Marks the login screen as not the root of its task, as it is when it opens over the
        // game's activity.
        shadowOf(controller.get()).setIsTaskRoot(false);
        logIn(controller.setup().get(), "player1", "secret1");
        waitForLogin();
        assertTrue(controller.get().isFinishing());
        // Robolectric does not move a finishing activity through its lifecycle on its own; without
        // these calls the login screen would stay resumed beside the game for the rest of the
        // test.
        controller.pause().stop().destroy();
    }

    /** The class of the activity the SDK starts next, without creating it. */
    private String startedActivity() {
        waitUntil("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so a second call waits for a
        // newer start. The class name comes from the intent's component, so this expects an
        // explicit intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** The image of the captcha dialog in front, or null while there is none. */
    private static Drawable captchaImage(LoginActivity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but is closed counts as no captcha. The image view's id is resolved
        // by name at run time.
        ImageView image = dialog == null || !dialog.isShowing() ? null
                : (ImageView) dialog.findViewById(SdkUtils.getResourceId(screen, "id_capcha_imgCapcha"));
        return image == null ? null : image.getDrawable();
    }

    @Test
    public void captchaAfterThreeWrongPasswords() {
        server.addAccount("player1", "secret1", "", "");
        LoginActivity screen = login();
        // Three refusals in a row. Each pass waits until the log holds one more "login failed"
        // than before. After the first refusal, the split gives 2 pieces, so 2 > 1 holds. The
        // limit -1 keeps a trailing empty piece, so a match at the very end of the log still
        // counts.
        for (int i = 1; i <= 3; i++) {
            logIn(screen, "player1", "wrong1");
            // Lambdas may only capture effectively final locals, so the loop counter is copied
            // first.
            int failures = i;
            waitUntil("refusal " + i, () -> gameLog().split("login failed", -1).length > failures);
        }
        // Even with the right password, this fourth attempt is answered with a captcha instead of
        // a login.
        logIn(screen, "player1", "secret1");
        // Both must hold: the server may issue a code before the dialog has its image set.
        waitUntil("the captcha image", () -> server.currentCaptcha() != null && captchaImage(screen) != null);
        assertEquals("Input captcha", text(screen, "id_caption_captcha_input"));
        assertEquals(160, ((BitmapDrawable) captchaImage(screen)).getBitmap().getWidth());

        // A two-character code is refused at once with a toast; the test does not wait for any
        // server answer here.
        type(screen, "id_capcha_txtInput", "AB");
        click(screen, "id_capcha_btnOK");
        assertEquals("Enter the correct characters in the image above", latestToast());

        String first = server.currentCaptcha();
        Drawable firstImage = captchaImage(screen);
        click(screen, "id_capcha_btnRefresh");
        // The image is compared by identity, because refresh must install a new Drawable object;
        // the server's code is then expected to differ too.
        waitUntil("a new image", () -> captchaImage(screen) != firstImage);
        assertNotEquals(first, server.currentCaptcha());

        // a wrong code of four characters: the server asks again with a new dialog
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks a four-character code that surely differs from the current one: if the server
        // holds "2222", "3333" is sent, otherwise "2222".
        type(screen, "id_capcha_txtInput", server.currentCaptcha().equals("2222") ? "3333" : "2222");
        click(screen, "id_capcha_btnOK");
        // Identity comparison with the earlier dialog ensures the old dialog shown again does not
        // count as the new request.
        waitUntil("a new captcha", () -> ShadowDialog.getLatestDialog() != dialog && server.currentCaptcha() != null
                && captchaImage(screen) != null);
        type(screen, "id_capcha_txtInput", server.currentCaptcha());
        click(screen, "id_capcha_btnOK");
        waitUntil("the login", () -> gameLog().contains("logged in"));
        assertEquals("Welcome player1", latestToast());
    }

    @Test
    public void forgotPasswordByMailAndBySms() {
        // The email given here is the one the reset form must match later.
        server.addAccount("player1", "secret1", "p1@example.com", "");
        LoginActivity screen = login();
        click(screen, "id_login_forgot_pass");
        click(screen, "id_forget_btnSubmit");
        assertEquals("Must complete information.", latestToast());
        type(screen, "id_forget_txtUsername", "player1");
        // "p1@example" has no domain suffix, so it is refused locally; the next check confirms no
        // request was left pending.
        type(screen, "id_forget_txtEmailPhone", "p1@example");
        click(screen, "id_forget_btnSubmit");
        assertEquals("Email is invalid.", latestToast());
        assertNull(SdkApiClient.getInstance().getCurrentRequest());

        // A well-formed address that is not the account's own reaches the server, so its refusal
        // is awaited rather than asserted at once.
        type(screen, "id_forget_txtEmailPhone", "p2@example.com");
        click(screen, "id_forget_btnSubmit");
        waitUntil("the refusal", () -> "The account name and email do not match.".equals(latestToast()));
        type(screen, "id_forget_txtEmailPhone", "p1@example.com");
        click(screen, "id_forget_btnSubmit");
        waitUntil("the answer", () -> latestToast().startsWith("Instructions"));
        assertEquals("Instructions to reset your password have been sent to p1@example.com.", latestToast());
        // After a successful reset request, the screen returns to the login form, as shown by its
        // button label.
        assertEquals("Login", text(screen, "id_login_btnLogin"));

        click(screen, "id_login_forgot_pass");
        click(screen, "id_btn_tab_SMS");
        type(screen, "id_forget_txtUsername", "player1");
        // The SMS tab sends no request; it starts an ACTION_VIEW intent for the messaging app,
        // with the number and body as extras and the typed account name at the end of the body.
        click(screen, "id_forget_btnSendSMS");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("8098", sms.getStringExtra("address"));
        assertEquals("INGAME MK player1", sms.getStringExtra("sms_body"));
    }

    @Test
    public void registerScreenOpensTheTerms() {
        // No account is added: the terms dialog needs nothing from the server.
        LoginActivity screen = login();
        click(screen, "id_login_btnRegister");
        click(screen, "id_term_title");
        assertEquals("Terms of use", text(screen, "id_terms_title"));
        assertEquals(screen.getString(SdkUtils.getResourceId(screen, "string_ingame_terms_en")), text(screen, "id_terms_text"));
        click(screen, "id_terms_btnClose");
        // Close only hides the terms dialog; the test reads it through ShadowDialog, which still
        // returns it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutFromTheGame() {
        loggedIn();
        // The logout goes through the server, so the log line is awaited before the new login
        // screen and toast are checked.
        SoldaVex.getInstance().callLogout();
        waitUntil("the logout", () -> gameLog().contains("logged out"));
        assertEquals(LoginActivity.class.getName(), startedActivity());
        assertEquals("Logged out successfully!", latestToast());
        // Both the stored session and the login flag must be cleared, since other calls check
        // either one.
        assertNull(SdkUtils.getCurrentSession());
        assertFalse(SoldaVex.isLogin());
    }

    @Test
    public void switchUserLogsOutAndShowsTheLoginScreen() {
        loggedIn();
        ResponseHandler handler = new ResponseHandler();
        // Calls the client directly with the current access token. The server's answer then goes
        // through the dispatch and error listeners of a fresh ResponseHandler, just as the SDK's
        // own calls do.
        SdkApiClient.getInstance().logoutAll(SdkUtils.getCurrentSession().getAccessToken(),
                handler.getDispatchListener(), handler.getErrorDialogListener());
        assertEquals(LoginActivity.class.getName(), startedActivity());
        waitUntil("the answer", () -> "Logged out successfully!".equals(latestToast()));
        assertNull(SdkUtils.getCurrentSession());
        assertFalse(SoldaVex.isLogin());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestSentAgain() {
        loggedIn();
        String oldToken = SdkUtils.getCurrentSession().getAccessToken();
        // Every access token the server has issued is now refused. The payment call must refresh
        // the token and send the request again before the payment screen can open.
        server.expireAccessTokens();
        SoldaVex.getInstance().callPayment();
        assertEquals(PaymentActivity.class.getName(), startedActivity());
        // The session now holds a new token for the same user, so the refresh replaced only the
        // token.
        assertNotEquals(oldToken, SdkUtils.getCurrentSession().getAccessToken());
        assertEquals("player1", SdkUtils.getCurrentSession().getUsername());
    }

    @Test
    public void endedSessionLogsThePlayerOut() {
        loggedIn();
        // Here the refresh cannot help, so the SDK drops the session and sends the player back to
        // the login screen.
        server.endSessions();
        SoldaVex.getInstance().callPayment();
        assertEquals(LoginActivity.class.getName(), startedActivity());
        assertEquals("Your session has ended. Please log in again.", latestToast());
        assertTrue(gameLog().contains("logged out"));
        assertFalse(SoldaVex.isLogin());
    }

    @Test
    public void networkErrorsShowTheirDialog() {
        loggedIn();
        // Clears the queue so the later startedActivity call sees only the start caused by this
        // error.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // With the server stopped, the payment request fails to connect.
        server.stop();
        SoldaVex.getInstance().callPayment();
        waitUntil("the error dialog", () -> dialogShows(game, "id_txt_alertDialog"));
        assertEquals("Notification", text(game, "id_txt_title_alertDialog"));
        assertEquals("Cannot connect to the server. \nPlease try again later.", text(game, "id_txt_alertDialog"));
        // OK after a failed connection logs the player out to the login screen
        click(game, "id_btn_alertDialog1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(gameLog().contains("logged out"));
        assertEquals(LoginActivity.class.getName(), startedActivity());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device now reports no active network, which selects a different message from the
        // plain connection failure above.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SoldaVex.getInstance().callPayment();
        waitUntil("the error dialog", () -> dialogShows(game, "id_txt_alertDialog"));
        assertEquals("Cannot connect to the server. Please check your Wifi/3G connection and try again.",
                text(game, "id_txt_alertDialog"));
        click(game, "id_btn_alertDialog1");
        // Clears what the second OK started, so the final check sees only what the timeout causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // a timeout: OK only closes the dialog
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Feeds a TimeoutError straight to the error listener; idle then runs the main looper so
        // the dialog is shown before it is read.
        new ResponseHandler().getErrorDialogListener().onErrorResponse(new TimeoutError());
        idle();
        assertEquals("Request timeout. Please try again later.", text(game, "id_txt_alertDialog"));
        click(game, "id_btn_alertDialog1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Null here means OK on a timeout started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void vietnameseTextsAndTheLanguageFlags() {
        server.addAccount("player1", "secret1", "", "");
        startGame();
        // The language is set after the game starts but before the login screen is built, so the
        // screen reads the Vietnamese texts.
        UserManager.getInstance().setLanguage("vi");
        LoginActivity screen = nextActivity(LoginActivity.class);
        assertEquals("Đăng nhập vào tài khoản", text(screen, "id_caption_id"));
        // An empty password is refused at once with a toast and no request.
        logIn(screen, "player1", "");
        assertEquals("Tài khoản và mật khẩu không được phép để trống.", latestToast());
        logIn(screen, "player1", "secret1");
        waitForLogin();
        assertEquals("Chào mừng player1", latestToast());
        // The error dialog's title follows the chosen language as well.
        new ResponseHandler().getErrorDialogListener().onErrorResponse(new TimeoutError());
        idle();
        assertEquals("Thông Báo", text(game, "id_txt_title_alertDialog"));
        click(game, "id_btn_alertDialog1");

        SoldaVex.getInstance().callPayment();
        PaymentActivity payment = nextActivity(PaymentActivity.class);
        assertEquals("Chọn cách thức thanh toán", text(payment, "id_caption_id"));
        // Each flag changes both the stored language and the visible text at once, without
        // rebuilding the screen.
        click(payment, "id_img_lang_en");
        assertEquals("en", UserManager.getInstance().getLanguage());
        assertEquals("Choose payment method", text(payment, "id_caption_id"));
        click(payment, "id_img_lang_vi");
        assertEquals("vi", UserManager.getInstance().getLanguage());
        assertEquals("Chọn cách thức thanh toán", text(payment, "id_caption_id"));
    }
}
