package com.soldavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.soldavex.util.SdkUtils;

/**
 * A button that uses the raw_roboto_light typeface when it is built with attributes.
 */
public class IGButton extends Button
{
    public IGButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }
    
    public IGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }
    
    public IGButton(Context context) {
        super(context);
        applyFont(null);
    }

    /**
     * The code-only constructor passes null, so those buttons keep the default typeface.
     */
    private void applyFont(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        this.setTypeface(SdkUtils.loadTypeface(this.getContext(), SdkUtils.getResourceId(this.getContext(), "raw_roboto_light")));
    }
}
