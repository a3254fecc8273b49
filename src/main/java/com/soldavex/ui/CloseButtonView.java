/*
 * Drop target shown at the bottom of the screen while the button is dragged. It inflates the
 * layout resource named layout_ingame_comp_button_close, found by name at runtime, into itself.
 */
package com.soldavex.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.soldavex.util.SdkUtils;

public class CloseButtonView extends RelativeLayout {

    public CloseButtonView(Activity _activity) {
        super(_activity);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int buttonCompId =  SdkUtils.getResourceId(_activity, "layout_ingame_comp_button_close");
        inflater.inflate(buttonCompId, this, true);
    }
}
