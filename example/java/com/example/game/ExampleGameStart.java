/*
 * Runs one end-to-end pass: it starts SdkServer on port 8443, switches the SDK to sandbox, builds
 * GameActivity (whose onCreate calls SoldaVex.init), then pumps the main looper until the SDK
 * starts another activity or 15 seconds pass. The started activity, or the game activity if none
 * started, is built from the captured Intent and its visible texts are printed. server.stop() sits
 * in finally, so it runs even when building or printing throws.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldavex.manager.SoldaVex;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * The start: runs the example game under Robolectric against the server stand-in (sandbox port
 * 8443) and prints the visible texts of the screen the SDK shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start(8443);
        try {
            // Must be set before the activity is built, because setup() runs onCreate, which calls
            // init and may send the login request at once.
            SoldaVex.isSandbox = true;
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Stays the game activity when nothing is started before the deadline, so the printout
            // then shows the game's own window.
            Activity screen = game;
            long deadline = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < deadline) {
                // Each pass runs the main-looper tasks that are due within the next 10 ms, such as
                // replies posted back to the main thread. Robolectric only records started
                // activities, so the loop polls for them.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    // Robolectric does not launch the recorded Intent itself. The class is loaded
                    // by name and built with that Intent, so extras such as LoginActivity's
                    // "username" reach its onCreate.
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    // Runs the work posted during the new screen's setup, such as fragment
                    // commits, before its views are read.
                    shadowOf(Looper.getMainLooper()).idle();
                    break;
                }
                // The real-time pause gives work on other threads time to finish before the next
                // idle.
                Thread.sleep(10);
            }
            System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
            System.out.println(visibleTexts(screen.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }

    /**
     * The texts of the shown views, one a line; an empty field shows its hint in brackets.
     */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An INVISIBLE or GONE view is skipped together with all its children, so text inside a
        // hidden container is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append(text.getText()).append('\n');
            } else if (view instanceof EditText && text.getHint() != null) {
                out.append('[').append(text.getHint()).append("]\n");
            }
        }
        // Recursion only descends into containers, visiting children in index order. That order is
        // the line order of the output.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
