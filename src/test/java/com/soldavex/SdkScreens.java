/*
 * Base class for the job tests: before each test it resets the SDK's static singletons by
 * reflection and starts SdkServer on port 8443, and after each test it removes the floating button
 * and stops the server. Subclasses drive the SDK's screens with the helpers here: start the
 * example game, accept the next activity the SDK starts, type, click and read views, and read
 * toasts and the game's log. The SDK works on Volley threads while the main looper is paused, so
 * every helper that acts on the UI then runs the looper, and waitUntil alternates looper runs with
 * real sleeps until a condition holds or 20 seconds pass.
 */
package com.soldavex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.game.GameActivity;
import com.facebook.StandInData;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.manager.SoldaVex;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.Dialog.AlertDialogHelper;
import com.soldavex.ui.IngameFloatButton;
import com.soldavex.util.SdkUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Base of the job tests: the server stand-in on the sandbox port, a fresh SDK for each test (its
 * singletons outlive a Robolectric test), and the steps a player takes on the SDK's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkScreens {

    /**
     * Replaced by a test that restarts it; stopServer stops whichever one is current.
     */
    protected SdkServer server;
    /**
     * The last game activity started, which the floating button is removed from after each test.
     */
    protected Activity game;

    @Before
    public void startServer() throws Exception {
        // Reset comes before the server starts so nothing left from a previous test talks to the
        // new server.
        resetSdk();
        server = SdkServer.start(8443);
    }

    /** Forgets the SDK's singletons, as a new run of the game would; stored data stays. */
    protected void resetSdk() throws Exception {
        // The floating button's position is static, so it would carry its drag position into the
        // next test.
        IngameFloatButton.posX = IngameFloatButton.posY = 0;
        // one alert is held at a time; one left open would hold back the next test's
        ((AlertDialogHelper) getStatic(SdkUtils.class, "alertDialogHelper")).dismissAlert();
        // Nulls each class's static "instance" so the next getInstance builds a fresh one; every
        // listed class must declare that field or the reset throws.
        for (String name : new String[] {"com.soldavex.manager.SoldaVex", "com.soldavex.manager.SdkApiClient",
                "com.soldavex.manager.Config", "com.soldavex.storage.UserManager",
                "com.soldavex.facebook.FacebookManager", "com.soldavex.social.FacebookManager",
                "com.soldavex.model.GameListManager", "com.soldavex.payment.PaymentConfig",
                "com.soldavex.ui.Fragments.GameFragment", "com.soldavex.ui.Fragments.FriendListFragment"}) {
            setStatic(Class.forName(name), "instance", null);
        }
        // Login state, the gift-code URL and sandbox mode are statics too; waitForLogin relies on
        // giftcodeUrl starting empty again.
        setStatic(SoldaVex.class, "isLogin", false);
        setStatic(SdkUtils.class, "giftcodeUrl", "");
        SoldaVex.isSandbox = true;
        StandInData.reset();
    }

    @After
    public void stopServer() {
        // the floating button's drift timer is a thread of its own
        SoldaVex.getInstance().removeSDKButton(game);
        // The button is removed first so its timer thread stops before the server goes away.
        server.stop();
    }

    /**
     * setAccessible lets private statics be read; passing null reads the static value.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a static field, private or not, with the same reflection steps as getStatic.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the example game, which starts the SDK. */
    protected Activity startGame() {
        // setup() takes the game through create, start and resume; idle() then runs the work the
        // SDK posted while starting.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return game;
    }

    /**
     * Only for tests with no saved session, where the game opens the login screen.
     */
    protected LoginActivity login() {
        startGame();
        return nextActivity(LoginActivity.class);
    }

    /**
     * Types and clicks without waiting; callers wait for the answer themselves.
     */
    protected void logIn(LoginActivity screen, String username, String password) {
        type(screen, "id_login_username", username);
        type(screen, "id_login_txtpassword", password);
        click(screen, "id_login_btnLogin");
    }

    /** The URL of the last request the SDK sent that it may send again. */
    protected static String lastRequest() {
        // Only valid after a request was sent; the current request stays set until another
        // replaces it.
        return SdkApiClient.getInstance().getCurrentRequest().getUrl();
    }

    protected static String rowText(ListView list, int row, String name) {
        // Rows exist only after populateItems, and the view is looked up inside that row alone.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(SdkUtils.getResourceId(list.getContext(), name))).getText().toString();
    }

    /** Runs the main looper and gives the network threads time, until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // Each pass runs the main looper for 10 ms of its clock and sleeps 10 ms of real time, so
        // network threads can answer and their callbacks get posted; the final idle runs what the
        // last answer posted.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /**
     * Runs all tasks due now without moving the looper's clock.
     */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the player is logged in and the floating button's URL request has its answer
     * (answers are told apart by the type of the last request sent, so the next request waits).
     */
    protected void waitForLogin() {
        // The gift-code URL arrives with the button's request after login, so a non-empty value
        // marks both done.
        waitUntil("the login and the button's URLs", () -> SoldaVex.isLogin() && !SdkUtils.getGiftcodeUrl().isEmpty());
    }

    /** Waits for the activity the SDK starts next and creates it, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T nextActivity(Class<T> expected) {
        // peek leaves the intent queued; get below removes it, so each call accepts exactly one
        // activity.
        waitUntil("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but " + intent.getComponent().getClassName() + " started");
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
        // Started on top of the game, so not the root of its task.
        shadowOf(controller.get()).setIsTaskRoot(false);
        // Building from the SDK's own intent lets the activity read the extras the SDK put in it.
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** A view of the screen or of the dialog in front of it, by the SDK's resource name. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Activity activity, String name) {
        // A showing dialog is searched first, so a name found in both the dialog and the screen
        // resolves to the dialog's view.
        int id = SdkUtils.getResourceId(activity, name);
        View found = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            found = dialog.findViewById(id);
        }
        if (found == null) {
            found = activity.findViewById(id);
        }
        // A missing view fails the test with its resource name rather than a null pointer later.
        assertNotNull(name + " is not shown", found);
        return (T) found;
    }

    /** True once the dialog in front (not a progress spinner before it) holds the view. */
    protected static boolean dialogShows(Activity activity, String name) {
        // A progress spinner shown before the real dialog does not hold the view, so this stays
        // false until the real dialog is in front.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(SdkUtils.getResourceId(activity, name)) != null;
    }

    protected void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    /**
     * idle() runs what the click posted, so the toast or dialog it causes is readable at once.
     */
    protected void click(Activity activity, String name) {
        view(activity, name).performClick();
        idle();
    }

    protected String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    /**
     * Null when no toast has been shown since the last reset.
     */
    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the example game logged of the SDK's calls to its listener. */
    protected static String gameLog() {
        // Each entry ends with a newline, so a text searched for can only match inside a single
        // entry.
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }
}
