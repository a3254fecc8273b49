/*
 * Handles touches on the floating button's image. A press on a collapsed button expands it and
 * starts a five-second timer that slides it back to the edge. A press on an expanded button stops
 * the drift and hide timers and records where and when the press began. Holding past 200 ms shows
 * a drop target, and moves drag the window. A lift within 4 pixels of the start is a tap that
 * toggles the menu, and dropping near the bottom center removes the button. Position and the
 * expanded flag are static fields shared with IngameFloatButton.
 */
package com.soldavex.ui;

import android.view.MotionEvent;
import android.view.View;

import com.soldavex.manager.SoldaVex;
import com.soldavex.util.SdkUtils;

class ButtonTouchListener implements  View.OnTouchListener {

    private float downX;
    private float downY;

    final IngameFloatButton floatButton;
    private boolean closeButtonShown;
    private long downTime;

    ButtonTouchListener(IngameFloatButton _floatButton) {
        floatButton = _floatButton;
        closeButtonShown = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen-pixel distances from the start of the last press accepted on an expanded
        // button. They are computed for every action but used only by ACTION_UP and ACTION_MOVE.
        float deltaX = Math.abs(downX - event.getRawX());
        float deltaY = Math.abs(downY - event.getRawY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                closeButtonShown = false;
                // A value of 0 means collapsed at the edge. Returning false leaves this touch
                // unconsumed by the listener.
                if (IngameFloatButton.expanded == 0)
                {
                    floatButton.expandFromEdge();
                    // Five seconds with one-second ticks. When it finishes, TouchHideTimer calls
                    // animateToEdge on this listener's button.
                    floatButton.hideTimer = new TouchHideTimer(this, 5000, 1000);
                    floatButton.hideTimer.start();
                    return false;
                }

                // Stopping the drift timer keeps updatePosition from pulling the button left while
                // a finger is down. resetAutoHide restarts it on lift.
                if (floatButton.updateTimer != null) {
                    floatButton.updateTimer.cancel();
                    floatButton.updateTimer = null;
                }
                if (floatButton.hideTimer != null) {
                    floatButton.hideTimer.cancel();
                    floatButton.hideTimer = null;
                }
                downTime = System.currentTimeMillis();
                floatButton.buttonImage.setAlpha(1.0f);
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is a lift within 4 px on both axes. For example, ending 3 px right and 2
                // px down calls showMenu, which opens the menu or closes it if it is already open.
                if (deltaX <= 4 && deltaY <= 4) {
                    floatButton.showMenu();
                }
                floatButton.resetAutoHide();
                floatButton.hideCloseButton();
                // The drop zone is posX between halfWidth - 50dp and halfWidth - 10dp, with posY
                // within 70dp of the bottom. On a 1080 px wide screen at density 3, posX must be
                // 390 to 510.
                if (IngameFloatButton.posX >= IngameFloatButton.halfWidth - SdkUtils.dpToPx(floatButton.activity, 50) && IngameFloatButton.posX <= IngameFloatButton.halfWidth - SdkUtils.dpToPx(floatButton.activity, 10)) {
                    if (IngameFloatButton.posY >= IngameFloatButton.screenHeight - SdkUtils.dpToPx(floatButton.activity,70)) {
                        IngameFloatButton.posY = 0;
                        IngameFloatButton.posX = 0;
                        SoldaVex.getInstance().sdkButtonEnabled = false;
                        SoldaVex.getInstance().removeSDKButton(floatButton.activity);
                    }
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // Once per press, after 200 ms, the first move shows the close target.
                // closeButtonShown is cleared on each down.
                if (System.currentTimeMillis() - downTime > 200) {
                    if (!closeButtonShown)
                    {
                        floatButton.showCloseButton();
                        closeButtonShown = true;
                    }
                }

                // With the menu open, a move on both axes closes it instead of dragging. A move
                // with zero delta on either axis still drags.
                if (floatButton.menuOpen && deltaX > 0 && deltaY > 0) {
                    floatButton.menuOpen = false;
                    floatButton.closeMenu();
                } else {
                    // The 90 px offset places the window's top-left corner up and left of the
                    // finger. The same value goes into the static posX and posY that
                    // updatePosition reads.
                    floatButton.windowParams.x = IngameFloatButton.posX = (int) (event.getRawX() - 90);
                    floatButton.windowParams.y = IngameFloatButton.posY = (int) (event.getRawY() - 90);
                    // updateViewLayout throws if the view is no longer attached to the window
                    // manager. The exception is ignored, and that drag step is dropped.
                    try {
                        floatButton.windowManager.updateViewLayout(floatButton.rootView, floatButton.windowParams);
                    } catch (Exception ex) {
                    }
                }
                return true;
        }
        // Any other action, such as ACTION_CANCEL, is not consumed.
        return false;
    }
}
