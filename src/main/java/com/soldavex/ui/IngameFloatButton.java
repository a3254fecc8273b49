/*
 * Floating in-game button kept in its own window. A background Timer moves the static posX two
 * pixels left every millisecond once five seconds pass without a touch, and each step posts
 * SoldaVex's positionUpdater through mainHandler. Past the left edge the timer stops, and after a
 * five-second delay the image slides off and collapses. A tap opens a four-item menu that closes
 * itself after five seconds. Position, the expanded flag and screen size are static, so
 * ButtonTouchListener and any other instance see the same values. ButtonTouchListener and the
 * timer classes drive it through its package-private methods.
 */
package com.soldavex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavex.storage.UserManager;
import com.soldavex.common.Constants;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.Config;
import com.soldavex.model.IGSession;
import com.soldavex.util.SdkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class IngameFloatButton extends RelativeLayout {

	WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    private WindowManager.LayoutParams closeParams;
    RelativeLayout rootView;
    ImageView buttonImage;
    Activity activity;
    /**
     * Window origin in pixels. A value below 0 means the button has drifted past the left edge,
     * and updatePosition then pins it at -1.
     */
    public static int posX;
    public static int posY;
    /**
     * 1 means shown in full. 0 means collapsed, with the image shifted left by -30dp of padding.
     */
    public static int expanded = 1;
    /**
     * Filled from the default display in the constructor. ButtonTouchListener uses them for the
     * drop zone.
     */
    public static int halfWidth, screenHeight;
    private LinearLayout itemContainer, itemAccount, itemGiftCode, itemFanpage, itemSupport;
    private TextView labelAccount, labelGiftCode, labelFanpage, labelSupport;
    /**
     * Time of the last lift or menu close. Drifting waits until 5000 ms have passed since then.
     */
    private long lastTouchTime;
    public boolean menuOpen, moved;
    private CountDownTimer autoCloseTimer;

    /**
     * Holds either a TouchHideTimer or a HideDelayTimer, and both end in animateToEdge.
     * ButtonTouchListener cancels it on a press.
     */
    CountDownTimer hideTimer;
    /**
     * The drift timer. Null means stopped, and each start checks for null so that only one runs at
     * a time.
     */
    Timer updateTimer;

    CloseButtonView closeButton;

    /**
     * These start empty. The fanpage item ignores an empty URL.
     */
    String giftCode = "";
    String fanpageUrl = "";
    String supportUrl = "";

	public IngameFloatButton(Activity _activity, WindowManager windowManager, WindowManager.LayoutParams windowParams) {
		super(_activity);
        this.windowManager = windowManager;
        this.windowParams = windowParams;
        activity = _activity;
        rootView = this;

        // The static position restarts from the window params given here, replacing any value left
        // by an earlier instance.
        posX = this.windowParams.x;
        posY = this.windowParams.y;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        halfWidth = displayMetrics.widthPixels/2;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int buttonCompId =  SdkUtils.getResourceId(activity, "layout_ingame_comp_button");
        inflater.inflate(buttonCompId, this, true);

        buttonImage = (ImageView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_img"));
        // 0.6 is the idle dimmed look. 1.0 is used while pressed or while the menu is open.
        buttonImage.setAlpha(0.6f);

        itemContainer = (LinearLayout) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_container"));
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setVisibility(View.GONE);
        itemAccount = (LinearLayout) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_item1"));
        itemGiftCode = (LinearLayout) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_item2"));
        itemFanpage = (LinearLayout) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_item3"));
        itemSupport = (LinearLayout) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_item4"));

        labelAccount = (TextView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_tvItem1"));
        // These first labels are replaced by showMenu each time the menu opens.
        labelAccount.setText(SdkUtils.isSessionEmpty() ? "ACCOUNT" : "ACCOUNT");
        labelGiftCode = (TextView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_tvItem2"));
        labelFanpage = (TextView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_tvItem3"));
        labelFanpage.setText(SdkUtils.isSessionEmpty() ? "LOG OUT" : "LOG OUT");
        labelSupport = (TextView) findViewById(SdkUtils.getResourceId(activity, "id_comp_button_tvItem4"));
        labelSupport.setText(SdkUtils.isSessionEmpty() ? "LOG OUT" : "LOG OUT");
        // Reset because the static flag may still be 0 from an earlier instance.
        expanded = 1;

        setupListeners();
	}

    /**
     * Adds a new CloseButtonView in its own non-focusable window, 60dp square and centered at the
     * bottom. ButtonTouchListener calls this at most once per press and calls hideCloseButton on
     * lift.
     */
    final void showCloseButton()
    {
        closeParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        closeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        closeParams.x = 0;
        closeParams.y = 0;
        closeParams.width = SdkUtils.dpToPx(getContext(), 60);
        closeParams.height = SdkUtils.dpToPx(getContext(), 60);
        closeButton = new CloseButtonView(activity);
        windowManager.addView(closeButton, closeParams);
    }

    final void hideCloseButton()
    {
        // removeView fails when no target is attached, for example after a tap with no drag. That
        // failure is ignored.
        try {
            windowManager.removeView(closeButton);
        } catch (Exception ignored) {}
    }

    /**
     * Replaces only the activity used for resources and for starting screens. The window manager
     * and window stay the same.
     */
    public void setContext(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that loads this
     * class. Posting to it moves work off the Timer thread.
     */
    public static final Handler mainHandler = new Handler();

    /**
     * Runs on the Timer thread every millisecond. For example, with posX 200 after five idle
     * seconds, it reaches 0 after 100 ticks, becomes -2 on the next, and the tick after that takes
     * the else branch.
     */
    private void updatePosition() {
        if (posX >= 0){

            if (!menuOpen) {
                if ((System.currentTimeMillis() - lastTouchTime) > 5000)
                {
                    posX -= 2;
                    mainHandler.post(SoldaVex.getInstance().positionUpdater);
                }
            }
        }
        else
        {
            // Pins the button one pixel past the edge, however far the last step went.
            posX = -1;
            mainHandler.post(SoldaVex.getInstance().positionUpdater);
            // Starts the five-second delay that leads to animateToEdge.
            mainHandler.post(this.hideRunnable);
            //stop timer
            if (updateTimer != null) {
                updateTimer.cancel();
                updateTimer = null;
            }
        }
    }

    //Collapse and Expand, auto move to left
    private void collapseToEdge()
    {
        // The guard makes collapsing happen once. The negative left padding pushes part of the
        // image off screen.
        if (expanded == 1)
        {
            expanded = 0;
            int leftPaddingMin = -30;
            buttonImage.setPadding(SdkUtils.dpToPx(activity, leftPaddingMin), 0, 0, 0);
        }
    }
    /**
     * Called on a press of a collapsed button. It removes the padding and calls showMenu right
     * away, which launches the login screen instead if the player is not logged in.
     */
    final void expandFromEdge()
    {
        if (expanded == 0)
        {
            expanded = 1;
            buttonImage.setPadding(0, 0, 0, 0);

            showMenu();
        }
    }

    private void setupListeners()
    {
        // Called only from the constructor, after expanded is set to 1, so the drift timer starts
        // for every new button.
        if (posX >= 0 || expanded == 1)
        {
            lastTouchTime = System.currentTimeMillis();
            if (updateTimer == null) {
                updateTimer = new Timer();
                // No initial delay and a one-millisecond period.
                updateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        updatePosition();
                    }

                }, 0, 1);
            }
        }
        //Handle when click
        itemAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before the account screen opens.
                closeMenu();
                SdkUtils.startActivitySingleTop(activity, UserInfoActivity.class);
            }
        });
        itemGiftCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the current activity unless it is the task root. It then opens
                // UserInfoActivity with isGiftCode set, which selects the games page there.
                if (!activity.isTaskRoot()) {
                    activity.finish();
                }
                Intent intent = new Intent(activity, UserInfoActivity.class);
                intent.putExtra("isGiftCode", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
        });
        itemFanpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty fanpage URL makes this item do nothing. The support URL is passed on
                // without a check.
                if (!fanpageUrl.equals(""))
                    SdkUtils.openUrl(fanpageUrl);
            }
        });
        itemSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkUtils.openUrl(supportUrl);
            }
        });
        // Touches are handled on the image, not on the root layout.
        buttonImage.setOnTouchListener(new ButtonTouchListener(this));
    }

    /**
     * Dims the button unless the menu is open, restarts the five-second idle clock, and restarts
     * the drift timer if it was stopped.
     */
    final void resetAutoHide()
    {
        if (menuOpen == false) {
            buttonImage.setAlpha(0.6f);
        }
        lastTouchTime = System.currentTimeMillis();

        if (updateTimer == null) {
            updateTimer = new Timer();
            updateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updatePosition();
                }

            }, 0, 1);
        }
    }

    //Menu control
    final void showMenu()
    {
        // When not logged in, no menu opens. A session with levelUpdate 0 and login type 3 or 4
        // gets a toast, and every other case opens the login screen.
        if (SoldaVex.isLogin() == false) {
            IGSession session = UserManager.getInstance().getCurrentSession();
            if (session != null) {
                if (session.getLevelUpdate() == 0 &&
                        (Config.getInstance().getLoginType() == 4 || Config.getInstance().getLoginType() == 3)) {
                    SdkUtils.showToast(activity, !SdkUtils.isSessionEmpty() ? "Please update your information" : "Vui lòng cập nhật thông tin của bạn");
                } else {
                    SdkUtils.startActivitySingleTop(activity, LoginActivity.class);
                }
            } else {
                SdkUtils.startActivitySingleTop(activity, LoginActivity.class);
            }
            return;
        }
        // Each call toggles the menu, so a second tap closes it.
        if (menuOpen == false)
        {
            // LANGUAGE_ALT gets the alternative-language labels, and every other language gets
            // English.
            if (UserManager.getInstance().getLanguage().equals(Constants.LANGUAGE_ALT)) {
                labelAccount.setText("TÀI KHOẢN");
                labelGiftCode.setText("GIFTCODE");
                labelFanpage.setText("FANPAGE");
                labelSupport.setText("CSKH");
            }
            else {
                labelAccount.setText("ACCOUNT");
                labelGiftCode.setText("GIFTCODE");
                labelFanpage.setText("FANPAGE");
                labelSupport.setText("SUPPORT");
            }
            animateMenuItems();
            // Closes the menu five seconds after it opens. closeMenu cancels it when the menu is
            // closed sooner.
            autoCloseTimer = new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    closeMenu();
                }

            };
            autoCloseTimer.start();

            buttonImage.setAlpha(1.0f);
            // spinButton only runs while menuOpen is false, so it must come before menuOpen is set
            // to true.
            spinButton();
            menuOpen = true;
            itemContainer.setVisibility(View.VISIBLE);
            // The window is laid out again so it can fit the container that just became visible.
            windowManager.updateViewLayout(rootView, windowParams);
        }
        else
        {
            closeMenu();
        }
    }

    public void cancelTimer()
    {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Also reached from autoCloseTimer and from a drag while the menu is open. resetAutoHide
     * restores the dim look and restarts drifting.
     */
    public void closeMenu()
    {
        menuOpen = false;
        if (autoCloseTimer != null)
            autoCloseTimer.cancel();
        itemContainer.setVisibility(View.GONE);
        resetAutoHide();

    }

    //runnable for invoke hide delay timer
    public final Runnable hideRunnable = new HideRunnable(this);

    /**
     * Reached when either hide timer finishes. A button right of the edge first snaps to x 0, and
     * a drifted posX of -1 is left as is. The image then slides 30dp left over three seconds and
     * collapses.
     */
    final void animateToEdge()
    {
        if (posX > 0) {
            posX = windowParams.x = 0;
            try {
                windowManager.updateViewLayout(rootView, windowParams);
            } catch (Exception ex) {
            }
        }

        int leftPaddingMin = -30;
        AnimationSet set = new AnimationSet(true);
        // TranslateAnimation with plain numbers uses pixels, so the dp offset is converted first
        // and is negative.
        TranslateAnimation slide = new TranslateAnimation(0, SdkUtils.dpToPx(activity, leftPaddingMin), 0, 0);
        slide.setStartOffset(0);
        set.addAnimation(slide);
        set.setDuration(3000);
        buttonImage.startAnimation(set);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Collapsing sets the same -30dp padding the slide ended at, so the image stays
                // where the animation left it.
                collapseToEdge();
            }

        });
    }

    private void spinButton()
    {
        if (menuOpen == false)
        {
            // One full turn in 500 ms around a pivot 75 px from the image's top-left corner.
            final RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, 69 + 6, 69 + 6);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            buttonImage.startAnimation(animation);
        }
    }

    private void animateMenuItems()
    {
        // Each item starts 150 px farther left than the one before and gets 40 ms less time. Later
        // items therefore travel farther, faster, and finish sooner, from 340 ms down to 220 ms.
        TranslateAnimation anim = new TranslateAnimation(-150, 0, 0, 0);
        anim.setDuration(340);
        itemAccount.startAnimation(anim);

        TranslateAnimation anim2 = new TranslateAnimation(-300, 0, 0, 0);
        anim2.setDuration(300);
        itemGiftCode.startAnimation(anim2);

        TranslateAnimation anim3 = new TranslateAnimation(-450, 0, 0, 0);
        anim3.setDuration(260);
        itemFanpage.startAnimation(anim3);

        TranslateAnimation anim4 = new TranslateAnimation(-600, 0, 0, 0);
        anim4.setDuration(220);
        itemSupport.startAnimation(anim4);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one hides the gift-code item.
     */
    public void setUrls(String giftCode, String fanpage, String support)
    {
        this.giftCode = giftCode;
        this.fanpageUrl = fanpage;
        this.supportUrl = support;
        if (TextUtils.isEmpty(giftCode)) {
            itemGiftCode.setVisibility(View.GONE);
        }
        else {
            itemGiftCode.setVisibility(View.VISIBLE);
        }
    }
}
