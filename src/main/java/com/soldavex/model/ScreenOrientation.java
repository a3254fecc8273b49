/*
 * Locks an activity to the orientation it currently shows by combining the display's rotation with
 * whether the screen is wider or taller.
 */
package com.soldavex.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

public class ScreenOrientation {
	@SuppressLint("NewApi")
	public static void lockOrientation(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int screenWidth, screenHeight;
		// From API 13 the size comes from Display.getSize; older devices fall back to getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		// Rotation alone cannot tell portrait from landscape, because a device's natural
		// orientation may be either. Comparing width and height settles it. For example,
		// ROTATION_90 on a 1920x1080 screen locks LANDSCAPE, while on 1080x1920 it locks
		// REVERSE_PORTRAIT.
		switch (rotation) {
		case Surface.ROTATION_90:
			if (screenWidth > screenHeight) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}

			break;

		case Surface.ROTATION_180:
			if (screenHeight > screenWidth) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}

			break;

		case Surface.ROTATION_270:
			if (screenWidth > screenHeight) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			break;

		// Covers ROTATION_0 and any other rotation value.
		default:
			if (screenHeight > screenWidth) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		}
	}
}
