/*
 * Shows LoadOption entries in a spinner. The closed spinner shows the chosen option's name, and
 * each drop-down row shows the name plus a logo found by resource name from the option's value.
 * Layouts and view ids are looked up by name through SdkUtils.getResourceId.
 */
package com.soldavex.payment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class BankSpinnerAdapter extends ArrayAdapter{
	private Activity activity;
	private ArrayList items = new ArrayList();
	
	/**
	 * items must hold LoadOption objects, because both views cast each element and would throw
	 * ClassCastException on anything else.
	 */
	public BankSpinnerAdapter(Activity activity, ArrayList items) {
		super(activity, SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_layout") , items);
		this.activity = activity;
		this.items = items;
	}
	
	/**
	 * Counts this adapter's own list rather than the superclass's, and gives 0 when that list is
	 * null.
	 */
	public int getCount() {
		int count = 0;
		if(this.items !=null){
			count =this.items.size();
		}
		return count;
	}
	
	 /**
	  * Inflates a fresh view on every call, so convertView is never reused.
	  */
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View v = this.activity.getLayoutInflater().inflate(SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_layout"), null);
		 
		 TextView text = (TextView) v.findViewById(SdkUtils.getResourceId(activity, "id_text"));
		 text.setText(((LoadOption)this.items.get(position)).getName());
		 
		 return v;
	 }
	 
	 
	 public View getDropDownView(int position, View convertView, ViewGroup parent) {
		 View v = this.activity.getLayoutInflater().inflate(SdkUtils.getResourceId(this.activity, "layout_ingame_spinner_text_dropdown_layout"), null);
		 TextView text = (TextView) v.findViewById(SdkUtils.getResourceId(this.activity, "id_text"));
		 ImageView logo = (ImageView) v.findViewById(SdkUtils.getResourceId(getContext(), "id_distributor_logo"));
		 text.setText(((LoadOption)this.items.get(position)).getName());
		 
		 // The logo name is built from the option's value, so value "xyz" gives
		 // "drawable_ingame_xyz_logo". A positive id counts as found, and any other result hides
		 // the logo. Each row is newly inflated, so a GONE logo never carries over to another row.
		 if(SdkUtils.getResourceId(activity, "drawable_ingame_"+((LoadOption)this.items.get(position)).getValue()+"_logo")>0){
			 logo.setImageDrawable(activity.getResources().getDrawable(SdkUtils.getResourceId(activity, "drawable_ingame_"+((LoadOption)this.items.get(position)).getValue()+"_logo")));
		 } else {
			 logo.setVisibility(View.GONE);
		 }
		 
		
		 return v;
	 }
}
