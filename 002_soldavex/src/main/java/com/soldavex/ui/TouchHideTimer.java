package com.soldavex.ui;

import android.os.CountDownTimer;

/**
 * Same as HideDelayTimer, but started by a touch on a collapsed button.
 */
class TouchHideTimer extends CountDownTimer {

    final ButtonTouchListener owner;

    TouchHideTimer(ButtonTouchListener _owner, long maxValue, long countDownVal) {
        super(maxValue, countDownVal);
        owner = _owner;
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        owner.floatButton.animateToEdge();
    }
}
