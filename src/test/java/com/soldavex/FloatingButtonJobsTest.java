/*
 * Exercises the floating button the SDK adds over the game's window after login. Touches are built
 * with MotionEvent.obtain and dispatched to the button's image view, then the main looper is idled
 * so any work the button posts has run before the checks. Positions are read back from the window
 * attributes held by the button's view root, which follow its layout updates. Tests share the
 * static posX, posY, halfWidth and screenHeight fields of IngameFloatButton with the button
 * itself. Two timers in the button read the wall clock, so some steps really sleep or wait instead
 * of advancing the looper.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.soldavex.common.Constants;
import com.soldavex.manager.SoldaVex;
import com.soldavex.storage.UserManager;
import com.soldavex.ui.CloseButtonView;
import com.soldavex.ui.IngameFloatButton;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The floating in-game button (IngameFloatButton held by SoldaVex): shown after login, tapped,
 * its menu, dragged and dropped on the close target, and its drift to the edge when idle.
 */
public class FloatingButtonJobsTest extends SdkScreens {

    /**
     * Set by loggedIn. Kept after the SDK drops its own reference, so a removed button can still
     * be checked.
     */
    private IngameFloatButton button;

    /** Logs player1 in; the button is then over the game and has the URLs geturl gave. */
    private void loggedIn() {
        server.addAccount("player1", "secret1", "", "");
        logIn(login(), "player1", "secret1");
        waitForLogin();
        button = SoldaVex.getInstance().sdkButton;
    }

    private View part(String name) {
        // Child views are found by resource name, resolved against the game activity's resources.
        return button.findViewById(SdkUtils.getResourceId(game, name));
    }

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the current uptime as both its down time and event time, with no meta
        // state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = part("id_comp_button_img").dispatchTouchEvent(event);
        // MotionEvent.obtain takes events from a shared pool, so each event is returned after
        // dispatch.
        event.recycle();
        idle();
        return handled;
    }

    /** As on a device, the rest of the gesture goes to the button only if it took the touch. */
    private void tap() {
        if (touch(MotionEvent.ACTION_DOWN, 20, 20)) {
            touch(MotionEvent.ACTION_UP, 20, 20);
        }
    }

    private boolean menuShown() {
        // isShown is true only when the item and every ancestor are visible and attached.
        return part("id_comp_button_item1").isShown();
    }

    private String labels() {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            // Joins the four labels with single spaces and no trailing space, giving for example
            // "ACCOUNT GIFTCODE FANPAGE SUPPORT".
            out.append(((TextView) part("id_comp_button_tvItem" + i)).getText()).append(i < 4 ? " " : "");
        }
        return out.toString();
    }

    /** The attributes the button's window has now. */
    private WindowManager.LayoutParams window() {
        return button.getViewRootImpl().mWindowAttributes;
    }

    private boolean closeTargetShown() {
        // The close target is its own window, so it is found by scanning every root view the
        // window manager holds.
        return WindowManagerGlobal.getInstance().getWindowViews().stream().anyMatch(v -> v instanceof CloseButtonView);
    }

    private Intent started() {
        // Takes one intent off the queue, or returns null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loginShowsTheButtonOverTheGameWherePosXYSay() {
        loggedIn();
        assertTrue(button.isAttachedToWindow());
        assertSame(game, button.getContext());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, window().type);
        assertNotNull(window().token);
        // The button is a child window of the game activity, sharing its token, rather than a
        // system overlay.
        assertSame(game.getWindow().getAttributes().token, window().token);

        IngameFloatButton.posX = 30;
        IngameFloatButton.posY = 40;
        // Runs the updater directly, so the window moves to the static posX and posY at once.
        SoldaVex.getInstance().positionUpdater.run();
        assertEquals(30, window().x);
        assertEquals(40, window().y);
    }

    @Test
    public void tapOpensTheMenuWhenLoggedInOtherwiseTheLoginScreenOrTheUpdateToast() {
        loggedIn();
        tap();
        assertTrue(menuShown());
        assertEquals("ACCOUNT GIFTCODE FANPAGE SUPPORT", labels());
        tap();
        assertFalse(menuShown());
        // The new language shows the next time the menu opens.
        UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
        tap();
        assertEquals("TÀI KHOẢN GIFTCODE FANPAGE CSKH", labels());
        // Five seconds of looper time with no touch close the menu by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(menuShown());
        // Back to the default, so the later toast is checked in English.
        UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);

        // logged out, the button stays and a tap opens the login screen
        SoldaVex.getInstance().callLogout();
        LoginActivity screen = nextActivity(LoginActivity.class);
        tap();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // While logged out, a tap starts the login screen and opens no menu.
        assertFalse(menuShown());

        // a new Facebook account that has not been updated is asked to update
        click(screen, "id_login_btnFacebookLogin");
        nextActivity(UserInfoActivity.class);
        tap();
        assertEquals("Please update your information", latestToast());
        // The update prompt replaces any activity start.
        assertNull(started());
        assertFalse(menuShown());
    }

    @Test
    public void menuItemsOpenAccountGiftCodeFanpageAndSupport() {
        loggedIn();
        tap();
        part("id_comp_button_item1").performClick();
        assertEquals(UserInfoActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(menuShown());

        tap();
        part("id_comp_button_item2").performClick();
        // Item 2 opens the same account screen, but with isGiftCode set, so the gift code tab
        // shows instead of the games tab.
        UserInfoActivity games = nextActivity(UserInfoActivity.class);
        assertTrue(games.getIntent().getBooleanExtra("isGiftCode", false));
        assertEquals(View.VISIBLE, view(games, "id_tab_GiftCodeContainer").getVisibility());
        assertEquals(View.GONE, view(games, "id_tab_GameContainer").getVisibility());

        // performClick works whether or not the menu is open. Items 3 and 4 open view intents for
        // the URLs the login fetched.
        part("id_comp_button_item3").performClick();
        assertEquals("https://forum.sdkservice.example/", started().getDataString());
        part("id_comp_button_item4").performClick();
        assertEquals("https://support.sdkservice.example/", started().getDataString());

        // With the first two URLs empty, the gift code item is hidden and the fanpage item starts
        // nothing.
        button.setUrls("", "", "https://support.sdkservice.example/");
        assertEquals(View.GONE, part("id_comp_button_item2").getVisibility());
        part("id_comp_button_item3").performClick();
        assertNull(started());
    }

    @Test
    public void dragMovesTheButtonAndADropOnTheCloseTargetRemovesItForGood() throws Exception {
        loggedIn();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 160);
        // The window moves by the finger's offset, 50 and 60, from where it stood at 10 and 10.
        assertEquals(60, window().x);
        assertEquals(70, window().y);
        assertFalse(closeTargetShown());

        Thread.sleep(250); // held over 200 ms (the listener reads the wall clock)
        // Down was at 100 while the window stood at 10, so window x = touch x − 90. Adding 90 puts
        // the window at halfWidth − 30 dp; y works the same way with screenHeight.
        int x = IngameFloatButton.halfWidth - SdkUtils.dpToPx(game, 30) + 90;
        int y = IngameFloatButton.screenHeight - SdkUtils.dpToPx(game, 30) + 90;
        touch(MotionEvent.ACTION_MOVE, x, y);
        assertTrue(closeTargetShown());
        touch(MotionEvent.ACTION_UP, x, y);
        assertFalse(closeTargetShown());
        assertFalse(button.isAttachedToWindow());
        assertNull(SoldaVex.getInstance().sdkButton);
        // Both the SDK's reference and its enabled flag are cleared, and the cleared flag keeps
        // later logins from adding a new button.
        assertFalse(SoldaVex.getInstance().sdkButtonEnabled);

        // logging in again does not bring it back
        SoldaVex.getInstance().callLogout();
        logIn(nextActivity(LoginActivity.class), "player1", "secret1");
        // Waits on the login flag alone, because no button is expected to appear.
        waitUntil("the login", () -> SoldaVex.isLogin());
        assertNull(SoldaVex.getInstance().sdkButton);
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().stream().anyMatch(v -> v instanceof IngameFloatButton));
    }

    @Test
    public void idleButtonDriftsToTheEdgeTucksInAndComesBackOnATouch() {
        loggedIn();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 110, 110);
        touch(MotionEvent.ACTION_UP, 110, 110);
        // A 10-pixel drag from 10 leaves the window at 20 after release.
        assertEquals(20, window().x);

        // the drift timer compares the wall clock with the last touch: 5 s really pass
        waitUntil("the drift to the left edge", () -> window().x == -1);
        // Right at the edge, the image is not yet tucked.
        assertEquals(0, part("id_comp_button_img").getPaddingLeft());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // After eight more seconds, a negative left padding of 30 dp draws the image partly past
        // the screen edge.
        assertEquals(-SdkUtils.dpToPx(game, 30), part("id_comp_button_img").getPaddingLeft());

        // A touch down alone restores the padding and opens the menu.
        touch(MotionEvent.ACTION_DOWN, 5, 20);
        assertEquals(0, part("id_comp_button_img").getPaddingLeft());
        assertTrue(menuShown());
    }
}
