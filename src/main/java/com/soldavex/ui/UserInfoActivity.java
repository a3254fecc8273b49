/*
 * Account screen opened from the floating button: a fragment container above a four-button footer
 * for account, more games, share and logout. The footer is rebuilt on each orientation change. A
 * gift-code flag, read from the intent or from saved state, chooses the games page over the
 * account page. A static instance lets the footer's click handlers reach the most recently created
 * activity. Leaving by back or pause may resend the stored account JSON as a level update.
 */
package com.soldavex.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.soldavex.storage.UserManager;
import com.soldavex.facebook.FacebookManager;
import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.model.FooterMenu;
import com.soldavex.ui.Fragments.GameFragment;
import com.soldavex.ui.Fragments.UserInfoFragment;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity
{
    /**
     * Set in onCreate. The footer click handlers go through it rather than the enclosing activity.
     */
    static UserInfoActivity instance = null;

    FooterMenu menuModel;

    /**
     * Counts logout presses. It goes back to 0 three seconds after the first press.
     */
    int clickCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        // This activity is registered with SoldaVex before the layout is built.
        SoldaVex.getInstance().setContext(this);
        // setupLayout runs while isGiftCode still holds its initial false, so a fresh start adds
        // the account page. The gift-code branch below then puts the games page into the container
        // of SoldaVex's current context.
        setupLayout(savedInstanceState);
        instance = this;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                isGiftCode = false;
            } else {
                isGiftCode = extras.getBoolean("isGiftCode");
            }
        } else {
            // getBoolean returns false when the key is absent.
            isGiftCode = savedInstanceState.getBoolean("isGiftCode");
        }
        if (isGiftCode) {
            // Index 1 is the more-games footer button.
            menuModel.selectButton(1);
            GameFragment gameFragment = GameFragment.getInstance();
            gameFragment.pendingReload = true;
            // A shared games fragment already added is removed first, then placed again.
            if (gameFragment.isAdded()) {
                SoldaVex.getInstance().getContext().getFragmentManager().beginTransaction().remove(gameFragment).commit();
            }
            SoldaVex.getInstance().getContext().getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(SdkUtils.getResourceId(SoldaVex.getInstance().getContext(),"id_fragment_container"), gameFragment).commit();
        }
    }

    /**
     * Declared after its first use. Its initializer gives false until onCreate reads the extras.
     */
    private boolean isGiftCode = false;

    @SuppressLint("NewApi")
    private void setupLayout(Bundle savedInstanceState)
    {
        menuModel = new FooterMenu();
        LayoutInflater inflater = getLayoutInflater();
        int layoutResId = SdkUtils.getResourceId(this, "layout_ingame_container_main_fragment");
        // The layout is inflated without a parent and then becomes the whole content view.
        View contentView = inflater.inflate(layoutResId, null);
        int menu_resId = SdkUtils.getResourceId(this, "id_common_footer");
        setContentView(contentView);

        // The current orientation chooses the footer's landscape or portrait form.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            setupMenu(menu_resId, true);
        else
            setupMenu(menu_resId, false);

        bindMenuClicks();

        if (!isGiftCode) {
            UserInfoFragment userInfoFragment = new UserInfoFragment();
            // Only with no saved state. A recreated activity gets its fragments back from the
            // fragment manager, and onConfigurationChanged passes a Bundle so that no second page
            // is added.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().setTransition(
                        FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).add(
                        SdkUtils.getResourceId(this, "id_fragment_container"),
                        userInfoFragment).commit();
            }
        }

    }

    private void bindMenuClicks()
    {
        final ArrayList<View> buttons = menuModel.getButtons();

        // Button 0 starts selected. Each handler captures its own index j.
        menuModel.selectButton(0);
        for (int i = 0; i < buttons.size(); i++)
        {
            final int j = i;
            View v = buttons.get(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View actorButton) {
                    // Buttons are told apart by comparing their view ids with the drawable ids
                    // passed in setupMenu. The logout button never takes the selection, so the
                    // button of the page shown stays highlighted.
                    if (actorButton.getId() != SdkUtils.getResourceId(instance, "drawable_ingame_menu_button4_selector"))
                        instance.menuModel.selectButton(j);
                    if (actorButton.getId() == SdkUtils.getResourceId(instance, "drawable_ingame_menu_button1_selector")) {
                        UserInfoFragment userInfoFragment = new UserInfoFragment();
                        instance.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .replace(SdkUtils.getResourceId(instance, "id_fragment_container"), userInfoFragment).commit();
                    }
                    else if (actorButton.getId() == SdkUtils.getResourceId(instance, "drawable_ingame_menu_button2_selector")) {

                        GameFragment gameFragment = GameFragment.getInstance();
                        if (gameFragment.isAdded()) {
                            SoldaVex.getInstance().getContext().getFragmentManager().beginTransaction().remove(gameFragment).commit();
                        }
                        SoldaVex.getInstance().getContext().getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(SdkUtils.getResourceId(SoldaVex.getInstance().getContext(),"id_fragment_container"), gameFragment).commit();
                    }
                    else if (actorButton.getId() == SdkUtils.getResourceId(instance, "drawable_ingame_menu_button3_selector")) {
                        // Share starts the Facebook login. Its result returns through
                        // onActivityResult.
                        FacebookManager.getInstance().login();
                    }
                    else if (actorButton.getId() == SdkUtils.getResourceId(instance, "drawable_ingame_menu_button4_selector")) {
                        // Logout needs two presses. A first press at 0 ms sets clickCount to 1 and
                        // shows a toast, and a second press at 2000 ms logs out. A second press
                        // after 3000 ms counts as a new first press.
                        if (clickCount > 0) {
                            SoldaVex.getInstance().callLogout();
                        }
                        else {
                            clickCount++;

                            // English unless the UI language is Vietnamese. This is
                            // the same rule as the footer labels.
                            SdkUtils.showToast(instance, !SdkUtils.isSessionEmpty() ? "Press again to logout" :"Nhấn lần nữa để đăng xuất");
                            // Click handlers run on the UI thread, so this Handler posts the reset
                            // there.
                            final Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    clickCount = 0;
                                }
                            };
                            handler.postDelayed(r, 3000);

                        }
                    }
                }
            });
        }
    }

    /**
     * The ids and titles lists share one order, indexes 0 to 3. Titles are English when a session
     * is present.
     */
    private void setupMenu(int menu_resId, boolean landscape){
        ArrayList<Integer> btnList = new ArrayList<>();
        btnList.add(SdkUtils.getResourceId(this, "drawable_ingame_menu_button1_selector"));
        btnList.add(SdkUtils.getResourceId(this, "drawable_ingame_menu_button2_selector"));
        btnList.add(SdkUtils.getResourceId(this, "drawable_ingame_menu_button3_selector"));
        btnList.add(SdkUtils.getResourceId(this, "drawable_ingame_menu_button4_selector"));

        ArrayList<String> lblList = new ArrayList<>();
        lblList.add(!SdkUtils.isSessionEmpty() ? "Account" : "Tài Khoản");
        lblList.add(!SdkUtils.isSessionEmpty() ? "MoreGames" : "Chơi Game");
        lblList.add(!SdkUtils.isSessionEmpty() ? "Share" : "Chia Sẻ" );
        lblList.add(!SdkUtils.isSessionEmpty() ? "Logout" : "Đăng Xuất");
        menuModel.setTitles(lblList);
        menuModel.setButtonIds(btnList);
        menuModel.addButtons(this, menu_resId,landscape);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the footer for the new orientation, then passes the change on.
        // A page shown stays: setupLayout gets a state, so it adds none, the page is attached
        // again to the new layout, and its footer button stays selected.
        int selected = 0;
        // If several buttons report selected, the last one wins.
        for (int i = 0; i < menuModel.getButtons().size(); i++) {
            if (((View) menuModel.getButtons().get(i)).isSelected()) selected = i;
        }
        Fragment page = getFragmentManager().findFragmentById(SdkUtils.getResourceId(this, "id_fragment_container"));
        if (page == null) {
            setupLayout(null);
        } else {
            setupLayout(new Bundle());
            getFragmentManager().beginTransaction().detach(page).commitNow();
            getFragmentManager().beginTransaction().attach(page).commitNow();
        }
        menuModel.selectButton(selected);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed()
    {
        // super runs first. Any account status other than 1 then sends the level update.
        // With no account logged in (the player logged out from here) the screen only closes.
        super.onBackPressed();
        // The session is checked only after super has handled back.
        IGSession session = UserManager.getInstance().getCurrentSession();
        if (session == null || session.getLevelUpdate() == 1) {
            finish();
        } else {
            sendLevelUpdate();
        }
    }

    @Override
    protected void onPause() {
        IGSession session = UserManager.getInstance().getCurrentSession();
        // Only a session with levelUpdate 0 stores the username from SdkUtils' current session and
        // resends the level update.
        if (session != null && session.getLevelUpdate() == 0) {
            SdkUtils.storeUserName(SdkUtils.getCurrentSession().getUsername());
            sendLevelUpdate();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device id lookup runs on every resume.
        SdkUtils.getDeviceId2(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on so FacebookManager can finish the share button's login.
        FacebookManager.getInstance().onActivityResult2(requestCode, resultCode, data);
    }

    /**
     * Resends the stored JSON of the account logged in through ResponseHandler.handleRetry. If it
     * has "levelUpdate", three flags are set on it first. Null JSON does nothing. JSON errors are
     * only printed.
     */
    public static void sendLevelUpdate() {
        try {
            UserManager userMgr = UserManager.getInstance();
            JSONObject regInfo = userMgr.getLastUserJson();
            if (regInfo != null) {
                // The flags are stored as the strings "1", "true" and "1", not as a number or
                // boolean.
                if (regInfo.has("levelUpdate")) {
                    regInfo.put("levelUpdate", "1");
                    regInfo.put("skipValid", "true");
                    regInfo.put("status", "1");
                }
                ResponseHandler responseHandler = new ResponseHandler();
                responseHandler.handleRetry(regInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
