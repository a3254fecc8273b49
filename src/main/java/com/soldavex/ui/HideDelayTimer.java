/*
 * Countdown started by HideRunnable. Ticks do nothing, and when it finishes the owner's floating
 * button slides to the screen edge.
 */
package com.soldavex.ui;

import android.os.CountDownTimer;

class HideDelayTimer extends CountDownTimer {

    final HideRunnable owner;

    HideDelayTimer(HideRunnable _owner, long maxValue, long countDownVal) {
        super(maxValue, countDownVal);
        owner = _owner;
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        owner.floatButton.animateToEdge();
    }
}
