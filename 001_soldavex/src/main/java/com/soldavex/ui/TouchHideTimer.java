package com.soldavex.ui;

import android.os.CountDownTimer;

/**
 * After the delay it hides the button again; ticks are ignored.
 */
class TouchHideTimer extends CountDownTimer {

	final FloatingGameButton outer;

	TouchHideTimer(FloatingGameButton outer, long millisInFuture,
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
