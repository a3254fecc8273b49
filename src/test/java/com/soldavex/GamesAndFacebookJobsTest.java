/*
 * Tests the more-games list, the gift code page and Facebook login, friend list and sharing
 * through the real screens. Before each test, StandInData is given three friends whose pictures
 * are served by `server`, and it records each post made through the graph. List screens are
 * awaited by their adapter's row count, then populated by Robolectric so their rows exist as child
 * views for reading and clicking. Counts of server requests and of log lines show that loaded data
 * is reused and not fetched again.
 */
package com.soldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.Session;
import com.facebook.StandInData;
import com.soldavex.facebook.FacebookManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.ui.AdditionalServicesActivity;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * More games, the gift code page, and Facebook login, friends and sharing, through the real screens
 * against the server stand-in and the Facebook stand-in.
 */
public class GamesAndFacebookJobsTest extends SdkScreens {

    /**
     * Resource names that click resolves for the account screen's menu buttons.
     */
    private static final String MORE_GAMES = "drawable_ingame_menu_button2_selector";
    private static final String ACCOUNT = "drawable_ingame_menu_button1_selector";
    private static final String SHARE = "drawable_ingame_menu_button3_selector";

    @Before
    public void addFriends() {
        StandInData.addFriend("2001", "Anna Lee", "https://api.sdkservice.example:8443/sdk/icon/lanternrush.png");
        StandInData.addFriend("2002", "Bob Stone", "https://api.sdkservice.example:8443/sdk/icon/tidekeepers.png");
        StandInData.addFriend("2003", "Joanna Park", "https://api.sdkservice.example:8443/sdk/icon/mountaintactics.png");
    }

    /** A guest from quick login lands on the account screen. */
    private UserInfoActivity accountScreen() {
        startGame();
        // Quick login creates a guest account and opens the account screen directly.
        click(nextActivity(LoginActivity.class), "id_login_btnQuickLogin");
        return nextActivity(UserInfoActivity.class);
    }

    private ListView listOf(Activity screen, String what, int count) {
        ListView list = view(screen, "id_list");
        // Waits for an adapter with exactly count rows. Robolectric does not lay out list rows on
        // its own, so populateItems creates them before getChildAt is used.
        waitUntil(what, () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void moreGamesListsTheServersGamesOnce() {
        UserInfoActivity account = accountScreen();
        click(account, MORE_GAMES);
        ListView games = listOf(account, "the game list", 3);
        assertEquals("Lantern Rush", rowText(games, 0, "id_id_gamename"));
        assertEquals("15230 players", rowText(games, 0, "id_gamer_amount"));
        NetworkImageView icon = (NetworkImageView) games.getChildAt(0).findViewById(SdkUtils.getResourceId(account, "id_icon"));
        // The icon is fetched over the network, so the wait lasts until a bitmap replaces any
        // placeholder.
        waitUntil("the icon", () -> icon.getDrawable() instanceof BitmapDrawable);
        // the server draws Lantern Rush's icon in #D9482B
        assertEquals(0xFFD9482B, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(10, 10));
        // no gift code URL yet (a guest has no floating button): the tab is hidden
        assertEquals(View.GONE, view(account, "id_tab_Giftcode").getVisibility());

        // Tapping a row opens the game's store page with a view intent.
        games.getChildAt(1).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.soldavex.tidekeepers", open.getDataString());

        click(account, ACCOUNT);
        click(account, MORE_GAMES);
        assertEquals(3, listOf(account, "the game list again", 3).getAdapter().getCount());
        // Leaving the games tab and returning reuses the loaded list; the server saw only one
        // getadvertise request.
        assertEquals(1, server.requests("getadvertise"));
    }

    @Test
    public void giftCodeTabShowsTheServersPageAfterLogin() {
        server.addAccount("player1", "secret1", "", "");
        logIn(login(), "player1", "secret1");
        waitForLogin();
        // The login fetches the URLs exactly once.
        assertEquals(1, server.requests("geturl"));

        SoldaVex.getInstance().callShowMoreGame();
        Activity games = nextActivity(AdditionalServicesActivity.class);
        listOf(games, "the game list", 3);
        assertEquals(View.VISIBLE, view(games, "id_tab_GameContainer").getVisibility());
        click(games, "id_tab_Giftcode");
        assertEquals(View.VISIBLE, view(games, "id_tab_GiftCodeContainer").getVisibility());
        assertEquals(View.GONE, view(games, "id_tab_GameContainer").getVisibility());
        WebView page = view(games, "id_giftcode_view");
        // The page URL is the gift code address with the device model appended as a query
        // parameter.
        assertEquals("https://sdkservice.example/giftcode?device=" + SdkUtils.getDeviceModelName(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void facebookButtonLogsInWithTheSessionToken() {
        startGame();
        click(nextActivity(LoginActivity.class), "id_login_btnFacebookLogin");
        UserInfoActivity account = nextActivity(UserInfoActivity.class);
        IGSession session = SdkUtils.getCurrentSession();
        // The username is given as the failure message so a wrong prefix shows in the report.
        assertTrue(session.getUsername(), session.getUsername().startsWith("fb"));
        // A new Facebook account starts with level update 0, which the account screen reflects.
        assertEquals(0, session.getLevelUpdate());
        assertEquals(session.getUsername(), text(account, "id_info_txtUsername"));
    }

    @Test
    public void friendListForTheGame() throws Exception {
        startGame();
        FacebookManager.getInstance().getFriendList();
        waitUntil("the friends", () -> gameLog().contains("friends: "));
        // Takes the text after the first "friends: " up to the end of its line and parses it as a
        // JSON object.
        String line = gameLog().split("friends: ")[1].split("\n")[0];
        JSONArray datas = new JSONObject(line).getJSONArray("datas");
        assertEquals(3, datas.length());
        assertEquals("2001", datas.getJSONObject(0).getString("id"));
        assertEquals("Anna Lee", datas.getJSONObject(0).getString("name"));
        assertEquals("https://api.sdkservice.example:8443/sdk/icon/lanternrush.png", datas.getJSONObject(0).getString("picture"));

        // once fetched, the list is answered at once, without a new graph request
        FacebookManager.getInstance().getFriendList();
        // Three pieces after the split means exactly two "friends: " lines, the second logged
        // without a new wait.
        assertEquals(3, gameLog().split("friends: ").length);
    }

    @Test
    public void aFriendListTheGraphRefusesTakesTheSpinnerDown() {
        startGame();
        // the player's Facebook session holds a token the graph no longer takes
        Session.openActiveSession(game, true, null);
        StandInData.setUser("100002", "Other Player");
        FacebookManager.getInstance().getFriendList();
        // A spinner dialog shows while the request is running; idle lets the refusal arrive and
        // take it down, and nothing is logged.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(gameLog().contains("friends: "));
    }

    @Test
    public void shareFromTheAccountScreenTagsThePickedFriends() {
        UserInfoActivity account = accountScreen();
        click(account, SHARE);
        ListView friends = listOf(account, "the friend list", 3);
        // "anna" matches both Anna Lee and Joanna Park, so two rows remain, with Joanna Park
        // second.
        type(account, "id_searchView1", "anna");
        friends = listOf(account, "the filtered list", 2);
        assertEquals("Joanna Park", rowText(friends, 1, "id_id_username"));
        friends.getChildAt(1).performClick();
        friends.getChildAt(0).performClick();
        // Names join with ";" in the order picked, not list order.
        assertEquals("Joanna Park;Anna Lee", text(account, "id_edit_namelist"));

        click(account, "id_btn_share");
        waitUntil("the post", () -> "Sent successfully!".equals(latestToast()));
        assertEquals(1, StandInData.getPosts().size());
        StandInData.Post post = StandInData.getPosts().get(0);
        // Tag ids follow the same pick order as the names.
        assertEquals(Arrays.asList("2003", "2001"), post.tagIds);
        assertEquals("Come and play with me! Download the game and use my invite.", post.message);
        assertTrue(gameLog(), gameLog().contains("friends invited: [2003, 2001]"));
    }

    @Test
    public void inviteFromTheGameOpensTheFriendListScreen() {
        startGame();
        SoldaVex.getInstance().callInviteFriend();
        AdditionalServicesActivity screen = nextActivity(AdditionalServicesActivity.class);
        ListView friends = listOf(screen, "the friend list", 3);
        // Unfiltered, row 1 is Bob Stone.
        friends.getChildAt(1).performClick();
        assertEquals("Bob Stone", text(screen, "id_edit_namelist"));
        click(screen, "id_btn_share");
        waitUntil("the post", () -> StandInData.getPosts().size() == 1);
        assertEquals(Arrays.asList("2002"), StandInData.getPosts().get(0).tagIds);
        // After the post, the screen finishes itself.
        assertTrue(screen.isFinishing());
    }
}
