/*
 * A TextView that takes its typeface from SdkUtils when inflated with attributes; the constructor
 * used decides, through the attrs it forwards, whether the custom font is applied.
 */
package com.soldavex.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

public class IGTextView extends TextView {

	public IGTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.applyCustomFont(attrs);
	}

	public IGTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyCustomFont(attrs);
	}

	public IGTextView(Context context) {
		super(context);
		this.applyCustomFont(null);
	}

	private void applyCustomFont(AttributeSet attrs) {
		// Null here comes from the code-only constructor and skips the font, leaving TextView's
		// default typeface.
		if (attrs!= null) {
			Typeface customFont = SdkUtils.loadTypeface(getContext(), SdkUtils.getResourceId(getContext(),"raw_roboto_light"));
			setTypeface(customFont);	
		}
		
	}
}
