/*
 * Countdown that does nothing on each tick and, when time runs out, calls hideToEdge on the
 * floating button it was given.
 */
package com.soldavex.ui;

import android.os.CountDownTimer;

class EdgeHideTimer extends CountDownTimer {

	final FloatingGameButton outer;

	EdgeHideTimer(FloatingGameButton outer, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.outer = outer;
	}

	public void onTick(long l) {
	}

	public void onFinish() {
		this.outer.hideToEdge();
	}
}
