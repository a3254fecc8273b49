package com.soldavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.soldavex.util.SdkUtils;

/**
 * An edit text that uses the raw_roboto_light typeface when it is built with attributes.
 */
public class IGEditText extends EditText
{
    public IGEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    public IGEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFont(attrs);
    }

    public IGEditText(Context context)
    {
        super(context);
        applyFont(null);
    }

    /**
     * The code-only constructor passes null, so those fields keep the default typeface.
     */
    private void applyFont(AttributeSet attrs)
    {
        if (attrs == null)
        {
            return;
        }
        this.setTypeface(SdkUtils.loadTypeface(this.getContext(), SdkUtils.getResourceId(this.getContext(), "raw_roboto_light")));
    }
}
