/*
 * Drives the SDK's start, login, register, guest and saved-account flows through LoginActivity and
 * UserInfoActivity, against the SdkServer that SdkScreens starts on the sandbox port. Each test
 * first adds the accounts it needs to the server, then starts the game, which opens the login
 * screen when no session is saved. The inherited helpers type into fields, click and run the main
 * looper until a condition holds. Results are read from the latest toast, the game's "Game" log of
 * listener calls, and SdkUtils' session store. One test skips the screens and feeds raw bytes
 * straight to SdkRequest's response parser.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.manager.SdkRequest;
import com.soldavex.model.IGSession;
import com.soldavex.storage.UserManager;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * The start and the login jobs, through the real screens against the server stand-in.
 */
public class LoginJobsTest extends SdkScreens {

    @Test
    public void startWithoutSavedAccountShowsTheLoginScreen() {
        // login() fails unless LoginActivity is the next activity started, so reaching the
        // assertions already proves the screen opened.
        LoginActivity screen = login();
        assertEquals("Login to your account", text(screen, "id_caption_id"));
        assertEquals("Login", text(screen, "id_login_btnLogin"));
    }

    @Test
    public void loginWithGoodAndWrongPassword() {
        server.addAccount("player1", "secret1", "p1@example.com", "");
        LoginActivity screen = login();

        // The wrong password goes first, so its refusal is seen while no session exists; only the
        // word "password" is required in the toast, not the exact wording.
        logIn(screen, "player1", "wrong1");
        waitUntil("the refusal", () -> gameLog().contains("login failed"));
        assertTrue(latestToast(), latestToast().toLowerCase().contains("password"));

        // The same screen is reused; after success the store holds exactly one session and the
        // login activity finishes itself.
        logIn(screen, "player1", "secret1");
        waitUntil("the login", () -> gameLog().contains("logged in"));
        assertEquals("Welcome player1", latestToast());
        // gameLog joins every logged line, so this finds the listener's JSON naming the user among
        // them.
        assertTrue(gameLog(), gameLog().contains("\"userName\":\"player1\""));
        assertEquals("player1", SdkUtils.getCurrentSession().getUsername());
        assertEquals(1, SdkUtils.getSessions().size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAnswerWhoseSignDoesNotCheckOutIsNotActedOn() {
        server.addAccount("player1", "secret1", "", "");
        LoginActivity screen = login();
        // a game built with another app's key: the server refuses it, and here its answer's sign fails
        UserManager.getInstance().setClientSecret("another-app-key");
        // The secret is swapped only after login() so the screen opens normally; toasts are
        // cleared so the wait below only ends on the answer to this request.
        ShadowToast.reset();
        logIn(screen, "player1", "secret1");
        waitUntil("the answer", () -> latestToast() != null);
        assertEquals("Sign is not valid", latestToast());
        // No "login failed" line means the answer never reached the game's listener.
        assertFalse(gameLog(), gameLog().contains("login failed"));
    }

    /** Hands out what the SDK makes of a server answer. */
    private static class AnswerReader extends SdkRequest {
        /**
         * Only parseNetworkResponse is used, so the method, URL and empty parameter list exist
         * just to satisfy the constructor.
         */
        AnswerReader() {
            super(Request.Method.POST, "https://api.sdkservice.example/sdk/login", new ArrayList(), null, null);
        }

        /**
         * Wraps the body and a single Content-Type header in a NetworkResponse and returns the
         * parsed result, which callers cast to JSONObject.
         */
        Object read(String contentType, byte[] body) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", contentType);
            return parseNetworkResponse(new NetworkResponse(body, headers)).result;
        }
    }

    @Test
    public void aJsonAnswerNamingNoCharsetIsReadAsUtf8() throws Exception {
        String msg = "Đăng nhập thành công";
        // The header names no charset, so the non-ASCII message only survives if the parser
        // decodes the bytes as UTF-8 rather than as ISO-8859-1, HTTP's default.
        Object read = new AnswerReader().read("application/json", new JSONObject().put("msg", msg).toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(msg, ((JSONObject) read).getString("msg"));
    }

    @Test
    public void loginChecksSendNothing() {
        LoginActivity screen = login();
        // An empty password, an upper-case letter in the name and a hyphen in the password are
        // each refused on the device with a toast.
        logIn(screen, "player1", "");
        assertEquals("The account and password can not blank.", latestToast());
        logIn(screen, "Player1", "secret1");
        assertEquals("Only accept a-z, 0-9 characters for account name.", latestToast());
        logIn(screen, "player1", "secret-1");
        assertEquals("Only accept a-z, 0-9 characters for password.", latestToast());
        // getCurrentRequest is still null, so none of the three attempts reached the network.
        assertNull(SdkApiClient.getInstance().getCurrentRequest());
    }

    @Test
    public void registerChecksThenCreatesTheAccount() {
        LoginActivity screen = login();
        click(screen, "id_login_btnRegister");
        // Each row is name, password, phone, email and the expected toast; every row breaks one
        // rule, e.g. "newp" has 4 characters, below the 5 to 16 range, and "np.example.com" has no
        // '@'.
        String[][] cases = {
                {"newplayer", "secret1", "", "np@example.com", "Must complete information."},
                {"new_player", "secret1", "0912345678", "np@example.com", "Only accept a-z, 0-9 characters for account name."},
                {"newplayer", "Secret1", "0912345678", "np@example.com", "Only accept a-z, 0-9 characters for password."},
                {"newp", "secret1", "0912345678", "np@example.com", "The account name required length from 5 to 16 characters."},
                {"newplayer", "sec", "0912345678", "np@example.com", "The password required length from 5 to 16 characters."},
                {"newplayer", "secret1", "09123", "np@example.com", "Phone number is invalid."},
                {"newplayer", "secret1", "0912345678", "np.example.com", "Email is invalid."},
        };
        // All four fields are retyped on every pass so a bad value from one row cannot decide the
        // next row's result.
        for (String[] c : cases) {
            type(screen, "id_register_txtname", c[0]);
            type(screen, "id_register_txtpassword", c[1]);
            type(screen, "id_register_txtphone", c[2]);
            type(screen, "id_register_txtEmail", c[3]);
            click(screen, "id_register_btnRegister");
            assertEquals(c[4], latestToast());
        }
        assertNull(SdkApiClient.getInstance().getCurrentRequest());

        // The fields still hold the last row, which is valid except for the email, so fixing only
        // the email gives a full valid registration, which also logs the player in.
        type(screen, "id_register_txtEmail", "np@example.com");
        click(screen, "id_register_btnRegister");
        waitUntil("the login", () -> gameLog().contains("logged in"));
        assertEquals("Welcome newplayer", latestToast());
        assertEquals("np@example.com", SdkUtils.getCurrentSession().getEmail());
    }

    @Test
    public void quickLoginMakesAGuestAndOpensTheAccountScreen() {
        LoginActivity screen = login();
        click(screen, "id_login_btnQuickLogin");
        UserInfoActivity account = nextActivity(UserInfoActivity.class);
        IGSession guest = SdkUtils.getCurrentSession();
        assertTrue(guest.getUsername().startsWith("guest"));
        // A fresh guest starts at level 0, and the account screen shows the same generated name.
        assertEquals(0, guest.getLevelUpdate());
        assertEquals(guest.getUsername(), text(account, "id_info_txtUsername"));
    }

    @Test
    public void savedAccountsAreListedLoggedInAndDeleted() throws Exception {
        server.addAccount("player1", "secret1", "", "");
        server.addAccount("player2", "secret2", "", "");
        LoginActivity screen = login();
        // Two logins store two sessions; the first waits for the login and the button's URLs so
        // the second request does not overlap it.
        logIn(screen, "player1", "secret1");
        waitForLogin();
        logIn(screen, "player2", "secret2");
        waitUntil("player2", () -> gameLog().contains("player2"));

        // With sessions saved, this button shows the saved list in a dialog where the other tests
        // make a guest.
        click(screen, "id_login_btnQuickLogin");
        ListView list = view(screen, "id_listUsers");
        // populateItems lays out the rows so getChildAt below finds them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("player1", list.getAdapter().getItem(0));

        // Tapping a name logs that account in again; the wait needs both the welcome toast and the
        // switched session, since either could lag.
        list.getChildAt(0).findViewById(SdkUtils.getResourceId(screen, "id_username")).performClick();
        waitUntil("player1 again", () -> "Welcome player1".equals(latestToast()) && SdkUtils.getCurrentSession().getUsername().equals("player1"));

        // Row 1 is player2; its delete icon asks for confirmation, and the first dialog button
        // confirms, leaving player1 alone at index 0.
        list.getChildAt(1).findViewById(SdkUtils.getResourceId(screen, "id_imgDelete")).performClick();
        idle();
        assertEquals("Want to delete this account?", text(screen, "id_txt_alertDialog"));
        click(screen, "id_btn_alertDialog1");
        assertEquals(1, SdkUtils.getSessions().size());
        assertEquals("player1", UserManager.getInstance().getUserByIndex(0).getUsername());
    }

    @Test
    public void startWithASavedAccountLogsItInAgainOrOpensTheLoginScreen() throws Exception {
        server.addAccount("player1", "secret1", "", "");
        logIn(login(), "player1", "secret1");
        waitForLogin();
        // Clears queued activity intents so the null check below sees only what the restarted game
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // resetSdk drops the singletons but keeps stored sessions, as a new run of the game would.
        resetSdk();
        startGame();
        waitForLogin();
        // One "logged in" from the first run plus one from the silent relogin: a log of "a logged
        // in\nb logged in\n" splits into 3 pieces, giving 2, and the trailing newline keeps the
        // last piece non-empty.
        assertEquals(2, gameLog().split("logged in").length - 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a server that no longer knows the account refuses it
        server.stop();
        // A new server on the same port starts with no accounts, so the saved login is refused.
        server = SdkServer.start(8443);
        resetSdk();
        startGame();
        LoginActivity screen = nextActivity(LoginActivity.class);
        // The login screen opens with the saved name filled in.
        assertEquals("player1", text(screen, "id_login_username"));
        assertTrue(gameLog().contains("login failed"));
    }
}
