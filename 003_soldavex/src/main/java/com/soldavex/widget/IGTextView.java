package com.soldavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

/**
 * A text view that uses the raw_roboto_light typeface when it is built with attributes.
 */
public class IGTextView extends TextView
{
    public IGTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }
    
    public IGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }
    
    public IGTextView(Context context) {
        super(context);
        applyFont(null);
    }

    /**
     * The code-only constructor passes null, so those views keep the default typeface.
     */
    private void applyFont(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        this.setTypeface(SdkUtils.loadTypeface(this.getContext(), SdkUtils.getResourceId(this.getContext(), "raw_roboto_light")));
    }
}
