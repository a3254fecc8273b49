/*
 * Locks an activity to the orientation it is showing now, combining the display's rotation with
 * whether the display is wider or taller.
 */
package com.soldavex.payment;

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
		int height;
		int width;
		// From API 13 on, getSize supplies the dimensions; older versions read width and height
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	        Point size = new Point();
	        display.getSize(size);
	        width = size.x;
	        height = size.y;
	    } else{
	        width = display.getWidth();  // deprecated
	        height = display.getHeight();  // deprecated
	    }
		// Rotation alone does not tell landscape from portrait, so the size comparison decides. At
		// ROTATION_90 a 1920x1080 display locks to landscape, while a 1080x1920 one locks to
		// reverse portrait.
		switch (rotation) { 
		case Surface.ROTATION_90:
			if (width > height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
			activity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case Surface.ROTATION_180:
			if (height > width) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			}
			activity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		case Surface.ROTATION_270:
			if (width > height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case Surface.ROTATION_0:
		// Any rotation value not matched above falls through to here and is treated like
		// ROTATION_0.
		default:
			if (height > width) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
