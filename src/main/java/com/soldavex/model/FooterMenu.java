/*
 * Builds a row of footer buttons inside a LinearLayout and tracks which one is selected. Callers
 * set titles and drawable ids first, then call addButtons. addButtons inflates buttonCount views,
 * adds them to the container and keeps them in buttons, and selectButton then highlights one of
 * them by index.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class FooterMenu {
	/**
	 * Fixed at 4, and addButtons reads this many entries from both titles and buttonIds. Either
	 * list with fewer than 4 items makes get throw IndexOutOfBoundsException.
	 */
	private int buttonCount=4;
	private ArrayList titles=new ArrayList();
	private ArrayList buttons;
	private ArrayList buttonIds=new ArrayList();
	public FooterMenu() {
		buttons=new ArrayList();
	}
	public void setTitles(ArrayList titles) {
		this.titles = titles;
	}
	public ArrayList getButtons() {
		return buttons;
	}
	public void setButtonIds(ArrayList buttonIds) {
		this.buttonIds = buttonIds;
	}
	/**
	 * id serves as both the view id and the drawable resource for the icon. With text shown, each
	 * button is a quarter of the display width by a tenth of its height, so 1080x1920 gives
	 * 270x192. With text hidden, it is a tenth of the width by a quarter of the height.
	 */
	private View createButton(Activity activity,String title,int id,boolean textHidden) {
		LinearLayout.LayoutParams params;
		View button=activity.getLayoutInflater().inflate(SdkUtils.getResourceId(activity, "layout_ingame_footer_button_layout"),null);
		button.setId(id);
		ImageView img=(ImageView)button.findViewById(SdkUtils.getResourceId(activity, "id_menu_button"));
		img.setImageDrawable(activity.getResources().getDrawable(id));
		TextView button_title=(TextView)button.findViewById(SdkUtils.getResourceId(activity, "id_menu_button_text"));
		button_title.setText(title);
		if(!textHidden)	params = new LinearLayout.LayoutParams(SdkUtils.getDefaultDisplay2(activity).getWidth()/buttonCount,SdkUtils.getDefaultDisplay2(activity).getHeight()/10);
		else {
			button_title.setVisibility(View.GONE);
			params = new LinearLayout.LayoutParams(SdkUtils.getDefaultDisplay2(activity).getWidth()/10,SdkUtils.getDefaultDisplay2(activity).getHeight()/buttonCount);
		}
		button.setLayoutParams(params);
		return button;
	}
	public void addButtons(Activity activity,int containerID,boolean textHidden) {
		LinearLayout container=(LinearLayout)activity.findViewById(containerID);
		for(int i=0;i<buttonCount;i++){
			View button=createButton(activity,(String)titles.get(i),(Integer)buttonIds.get(i),textHidden);
			buttons.add(button);
			container.addView(button);
		}
	}
	/**
	 * Every button other than index is deselected; an index outside the list deselects them all.
	 */
	public void selectButton(int index){
		for(int i=0;i<buttons.size();i++){
			if(i==index){
				((View)buttons.get(i)).setSelected(true);
			}else{
				((View)buttons.get(i)).setSelected(false);
			}
		}
	}
}
