/*
 * Countdown started when a collapsed button is pressed. Each constructor fills one owner field and
 * leaves the other null. When the timer finishes, a FloatingGameButton owner gets hideToEdge;
 * otherwise the listener's IngameFloatButton runs animateToEdge. Ticks do nothing.
 */
package com.soldavex.ui;

import android.os.CountDownTimer;

class TouchHideTimer extends CountDownTimer {

    final ButtonTouchListener owner;
    final FloatingGameButton outer;

    TouchHideTimer(ButtonTouchListener _owner, long maxValue, long countDownVal) {
        super(maxValue, countDownVal);
        owner = _owner;
        outer = null;
    }

    TouchHideTimer(FloatingGameButton _outer, long maxValue, long countDownVal) {
        super(maxValue, countDownVal);
        owner = null;
        outer = _outer;
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        // The FloatingGameButton owner is checked first. Without one, the listener owner must be
        // set.
        if (outer != null) {
            outer.hideToEdge();
            return;
        }
        owner.floatButton.animateToEdge();
    }
}
