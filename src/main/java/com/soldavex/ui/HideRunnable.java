/*
 * Posted through mainHandler once the button drifts past the left edge. It starts a five-second
 * HideDelayTimer and stores it as the button's hideTimer.
 */
package com.soldavex.ui;

class HideRunnable implements Runnable {

    final IngameFloatButton floatButton;

    HideRunnable(IngameFloatButton _floatButton) {
        floatButton = _floatButton;
    }

    @Override
    public void run() {

        floatButton.hideTimer = new HideDelayTimer(this, 5000, 1000);
        floatButton.hideTimer.start();
    }
}
