/*
 * Checks what the account screen does by driving the real LoginActivity and UserInfoActivity
 * against SdkServer, with the SdkScreens helpers for clicks, typing, toasts and waiting.
 * guestAccount reaches the screen by quick login, and accountOf by a password login plus the
 * floating button. Each test then checks views, toasts, the stored session and the path of the
 * last request. Because lastRequest still shows the login call after a rejected update, it proves
 * the update sent nothing. Tests that wait on the network poll the game log or a toast with
 * waitUntil rather than sleeping.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.manager.SdkApiClient;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.ui.Fragments.GameFragment;
import com.soldavex.util.SdkUtils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * The account screen's jobs (UserInfoActivity with UserInfoFragment), through the real screen
 * against the server stand-in.
 */
public class AccountScreenJobsTest extends SdkScreens {

    /** Quick login: the new guest account opens the account screen. */
    private UserInfoActivity guestAccount() {
        startGame();
        // Quick login creates a guest account on the server, and the guest then lands on the
        // account screen.
        click(nextActivity(LoginActivity.class), "id_login_btnQuickLogin");
        return nextActivity(UserInfoActivity.class);
    }

    /** Logs a full account in and opens the account screen from the floating button. */
    private UserInfoActivity accountOf(String username, String password) {
        logIn(login(), username, password);
        waitForLogin();
        // The first item of the floating button opens the account screen.
        SoldaVex.getInstance().sdkButton.findViewById(SdkUtils.getResourceId(game, "id_comp_button_item1")).performClick();
        return nextActivity(UserInfoActivity.class);
    }

    private String hint(UserInfoActivity screen, String name) {
        // A full account's email and phone fields show the stored values as hints, so those are
        // read with getHint.
        return ((TextView) view(screen, name)).getHint().toString();
    }

    @Test
    public void theScreenShowsTheAccountAndTheFooter() {
        server.addAccount("player1", "secret1", "p1@example.com", "0912345678");
        UserInfoActivity screen = accountOf("player1", "secret1");
        assertEquals("player1", text(screen, "id_info_txtUsername"));
        // The username cannot be edited for a full account, and neither can the phone checked
        // below.
        assertFalse(view(screen, "id_info_txtUsername").isEnabled());
        assertEquals("", text(screen, "id_info_txtEmail"));
        assertEquals("p1@example.com", hint(screen, "id_info_txtEmail"));
        assertEquals("0912345678", hint(screen, "id_info_txtphone"));
        assertFalse(view(screen, "id_info_txtphone").isEnabled());
        // The skip button is hidden for a full account, whereas a guest's screen shows it, as the
        // skip tests click it.
        assertEquals(View.GONE, view(screen, "id_btnSkipUpdate").getVisibility());
        assertTrue(view(screen, "id_btn_tab_UserInfo").isSelected());

        LinearLayout footer = view(screen, "id_common_footer");
        assertEquals(4, footer.getChildCount());
        String[] labels = {"Account", "MoreGames", "Share", "Logout"};
        for (int i = 0; i < 4; i++) {
            View button = footer.getChildAt(i);
            // Each footer button's id is its drawable's resource id, button1 to button4 in order.
            assertEquals(SdkUtils.getResourceId(screen, "drawable_ingame_menu_button" + (i + 1) + "_selector"), button.getId());
            assertEquals(labels[i], ((TextView) button.findViewById(SdkUtils.getResourceId(screen, "id_menu_button_text"))).getText().toString());
            assertEquals(i == 0, button.isSelected());
            // The buttons split the display width evenly with integer division, for example 1080
            // px gives 270 px each.
            assertEquals(SdkUtils.getDefaultDisplay2(screen).getWidth() / 4, button.getLayoutParams().width);
        }

        // a full account with nothing new typed sends nothing
        ShadowToast.reset();
        // An update with no new input shows no toast, and the last request is still the login, so
        // nothing was sent.
        click(screen, "id_btnInfoUpdate");
        assertNull(latestToast());
        assertTrue(lastRequest().endsWith("/login"));
    }

    @Test
    public void updateChecksSendNothing() {
        UserInfoActivity screen = guestAccount();
        // Each row gives username, password, email, phone and the expected toast. Every row makes
        // the earlier fields valid, so only the next check can fail.
        String[][] cases = {
                {" ", "", "", "", "The account can not blank."},
                {"Newplayer", "", "", "", "Only accept a-z, 0-9 characters for account name."},
                {"newp", "", "", "", "The account name required length from 5 to 16 characters."},
                {"newplayer", "Secret1", "", "", "Only accept a-z, 0-9 characters for password."},
                {"newplayer", "sec", "", "", "The password required length from 5 to 16 characters."},
                {"newplayer", "secret1", "np.example.com", "", "Email is invalid."},
                {"newplayer", "secret1", "np@example.com", "09123", "Phone number is invalid."},
        };
        for (String[] c : cases) {
            type(screen, "id_info_txtUsername", c[0]);
            type(screen, "id_info_txtPassword", c[1]);
            type(screen, "id_info_txtEmail", c[2]);
            type(screen, "id_info_txtphone", c[3]);
            // The toast is read after each click, so every case must raise its own toast.
            click(screen, "id_btnInfoUpdate");
            assertEquals(c[4], latestToast());
        }
        // After all seven cases the last request is still the quick login that made the guest.
        assertTrue(lastRequest().endsWith("/loginquick"));
    }

    @Test
    public void updateMakesTheGuestAFullAccount() throws Exception {
        UserInfoActivity screen = guestAccount();
        type(screen, "id_info_txtUsername", "newplayer");
        type(screen, "id_info_txtPassword", "secret9");
        type(screen, "id_info_txtEmail", "np@example.com");
        // an expired token is refreshed and the update sent again
        server.expireAccessTokens();
        click(screen, "id_btnInfoUpdate");
        waitUntil("the update", () -> gameLog().contains("logged in"));
        assertEquals("Updated successfully!", latestToast());
        // gameLog is passed as the failure message so the log is printed when the check fails.
        assertTrue(gameLog(), gameLog().contains("\"userName\":\"newplayer\""));
        IGSession stored = SdkUtils.getCurrentSession();
        assertEquals("newplayer", stored.getUsername());
        assertEquals("np@example.com", stored.getEmail());
        // levelUpdate 1 marks the account as updated, as markLevelUpdated does.
        assertEquals(1, stored.getLevelUpdate());
        // A successful update closes the screen.
        assertTrue(screen.isFinishing());
        waitForLogin();

        // the server took the new name and password: the next start logs them in again
        resetSdk();
        startGame();
        // The welcome toast after a fresh start shows the stored new name being logged in.
        waitUntil("the login again", () -> "Welcome newplayer".equals(latestToast()));
    }

    @Test
    public void skipMarksTheGuestUpdatedAndLogsItIn() {
        UserInfoActivity screen = guestAccount();
        // Read before the skip so the log can be searched for this guest's name.
        String guest = SdkUtils.getCurrentSession().getUsername();
        ShadowToast.reset();
        click(screen, "id_btnSkipUpdate");
        // The game is told of the login under the guest's own name.
        assertTrue(gameLog(), gameLog().contains("\"userName\":\"" + guest + "\""));
        assertEquals(1, SdkUtils.getCurrentSession().getLevelUpdate());
        assertTrue(screen.isFinishing());
        // a skip logs the guest in without the welcome of a login
        assertNull(latestToast());
    }

    /** Logs out from the game, then taps the first saved account of the quick login list. */
    private UserInfoActivity tapFirstSavedAccount() {
        SoldaVex.getInstance().callLogout();
        LoginActivity login = nextActivity(LoginActivity.class);
        click(login, "id_login_btnQuickLogin");
        ListView saved = view(login, "id_listUsers");
        // Robolectric does not lay out list rows by itself; populateItems creates them so
        // getChildAt(0) returns a row.
        shadowOf(saved).populateItems();
        // The tap goes to the name view inside the row, which opens that saved account.
        saved.getChildAt(0).findViewById(SdkUtils.getResourceId(login, "id_username")).performClick();
        return nextActivity(UserInfoActivity.class);
    }

    @Test
    public void skipAndUpdateActOnTheGuestTappedFromTheSavedList() {
        server.addAccount("player1", "secret1", "", "");
        UserInfoActivity screen = guestAccount();
        // The guest skips and is logged out, then player1 logs in, so two accounts are saved.
        String guest = SdkUtils.getCurrentSession().getUsername();
        click(screen, "id_btnSkipUpdate");
        waitForLogin();
        SoldaVex.getInstance().callLogout();
        logIn(nextActivity(LoginActivity.class), "player1", "secret1");
        waitUntil("player1", () -> "Welcome player1".equals(latestToast()));

        // the guest stands before player1 in the saved list
        ShadowLog.reset();
        // ShadowLog.reset above clears the earlier log lines, so the check below can only match
        // this skip's login.
        click(tapFirstSavedAccount(), "id_btnSkipUpdate");
        assertTrue(gameLog(), gameLog().contains("\"userName\":\"" + guest + "\""));
        // Skipping leaves the guest as the current session instead of player1.
        assertEquals(guest, SdkUtils.getCurrentSession().getUsername());

        screen = tapFirstSavedAccount();
        type(screen, "id_info_txtUsername", "newplayer");
        type(screen, "id_info_txtPassword", "secret9");
        click(screen, "id_btnInfoUpdate");
        waitUntil("the update", () -> "Updated successfully!".equals(latestToast()));
        // The update renames the tapped guest, not player1, and marks it as updated.
        assertEquals("newplayer", SdkUtils.getCurrentSession().getUsername());
        assertEquals(1, SdkUtils.getCurrentSession().getLevelUpdate());
        SoldaVex.getInstance().callPayment();
        // The test ends by checking that the payment screen opens for the renamed account.
        nextActivity(PaymentActivity.class);
    }

    @Test
    public void transactionLogListsThePaymentsAndCopiesOne() {
        UserInfoActivity screen = guestAccount();
        click(screen, "id_btn_tab_Transaction");
        assertTrue(view(screen, "id_btn_tab_Transaction").isSelected());
        // The log loads in the background; the empty text appears once the server's empty answer
        // arrives.
        waitUntil("the empty log", () -> view(screen, "id_list_transaction_text").getVisibility() == View.VISIBLE);
        assertEquals("You have not made any payment", text(screen, "id_list_transaction_text"));
        assertEquals(View.GONE, view(screen, "id_list_loading").getVisibility());

        AtomicBoolean paid = new AtomicBoolean();
        // A card payment through SdkApiClient; the success callback sets paid and no error
        // callback is given.
        SdkApiClient.getInstance().payByCard("111122223333", "10000000001", 1, response -> paid.set(true), null);
        waitUntil("the card payment", paid::get);
        // The server's record of that payment supplies the id and time the row must show.
        SdkServer.Payment payment = server.payments(SdkUtils.getCurrentSession().getUsername()).get(0);

        // each selection of the tab loads the log again, also after a token refresh
        server.expireAccessTokens();
        click(screen, "id_btn_tab_Transaction");
        ListView list = view(screen, "id_list_transaction_log");
        // Polled until the reloaded adapter holds exactly the one payment.
        waitUntil("the log", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, view(screen, "id_list_transaction_text").getVisibility());
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        String[] shown = new String[4];
        // Each name completes the id_userTransaction_ view id of one row field.
        String[] names = {"transactionId", "transactionType", "responseTime", "amount"};
        for (int i = 0; i < 4; i++) {
            shown[i] = ((TextView) row.findViewById(SdkUtils.getResourceId(screen, "id_userTransaction_" + names[i]))).getText().toString();
        }
        assertEquals(payment.id, shown[0]);
        assertEquals("CARD", shown[1]);
        assertEquals(payment.time, shown[2]);
        // The amount appears as plain digits, 10000 with no separator.
        assertEquals("10000", shown[3]);

        shadowOf(list).performItemClick(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is id, amount, time and type joined by underscores, a different order
        // from the row.
        assertEquals(payment.id + "_10000_" + payment.time + "_CARD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard.", latestToast());
    }

    @Test
    public void logoutNeedsASecondPressWithinThreeSeconds() {
        UserInfoActivity screen = guestAccount();
        String logout = "drawable_ingame_menu_button4_selector";
        click(screen, logout);
        // The first press only warns and opens the 3-second window.
        assertEquals("Press again to logout", latestToast());
        // after 3 s the press counts as a first one again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        click(screen, logout);
        // The last request is still the quick login, so the press after the wait did not log out.
        assertTrue(lastRequest().endsWith("/loginquick"));
        click(screen, logout);
        // Pressed again inside the new window, so this press logs out.
        waitUntil("the logout", () -> gameLog().contains("logged out"));
        assertEquals("Logged out successfully!", latestToast());
        nextActivity(LoginActivity.class);
        // No current session remains after logout.
        assertNull(SdkUtils.getCurrentSession());

        // Back from the login screen finds this screen with no account behind it
        click(screen, "id_btnInfoUpdate");
        // With no session, the update asks for a new login instead of sending anything.
        assertEquals("Please log in again.", latestToast());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rotationKeepsThePageShownAndItsFooterButton() {
        UserInfoActivity screen = guestAccount();
        // The second footer button opens GameFragment in the container.
        click(screen, "drawable_ingame_menu_button2_selector");
        RuntimeEnvironment.setQualifiers("+land");
        // Setting the qualifiers alone does not notify the activity, so the configuration change
        // is delivered by hand.
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        idle();
        int container = SdkUtils.getResourceId(screen, "id_fragment_container");
        // Exactly one fragment in the container proves the rotation did not add a second page.
        assertEquals(1, screen.getFragmentManager().getFragments().stream().filter(page -> page.getId() == container).count());
        assertTrue(screen.getFragmentManager().findFragmentById(container) instanceof GameFragment);
        assertTrue(view(screen, "drawable_ingame_menu_button2_selector").isSelected());
        assertFalse(view(screen, "drawable_ingame_menu_button1_selector").isSelected());
        // The game page's tab stays visible after the rotation.
        assertEquals(View.VISIBLE, view(screen, "id_tab_GameContainer").getVisibility());
    }
}
