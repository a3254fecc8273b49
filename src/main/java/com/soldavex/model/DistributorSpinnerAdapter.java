/*
 * Adapts a list of LoadOption items to a spinner: the closed spinner shows each item's name, and
 * each drop-down row adds a logo chosen from the item's value. Layouts and view ids are looked up
 * by name through SdkUtils.getResourceId on every call. Both row methods inflate a new view each
 * time and never reuse convertView.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.payment.LoadOption;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class DistributorSpinnerAdapter extends ArrayAdapter {
	
	/**
	 * Elements are cast to LoadOption on every read, so each one must be a LoadOption or a
	 * ClassCastException follows.
	 */
	private ArrayList distributors=new ArrayList();
	private Activity activity;
	public DistributorSpinnerAdapter(Activity activity, ArrayList distributors) 
	{
		super(activity, SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_layout"),  distributors);
		this.activity=activity;
		this.distributors=distributors;
	}
	@Override
	public int getCount() 
	{
		if(distributors!=null){
			return distributors.size();
		}
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = activity.getLayoutInflater().inflate(SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_layout"), null);
		TextView txtdata=(TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_text"));
		txtdata.setText(((LoadOption)distributors.get(position)).getName());
		return row;
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = activity.getLayoutInflater().inflate(SdkUtils.getResourceId(activity, "layout_ingame_spinner_text_dropdown_layout"), null);
		TextView txtdata=(TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_text"));
		// getContext() returns the context passed to super, which is the same activity used for
		// the other lookups.
		ImageView logo=(ImageView)row.findViewById(SdkUtils.getResourceId(getContext(), "id_distributor_logo"));
		txtdata.setText(((LoadOption)distributors.get(position)).getName());
		// The logo resource name comes from the value. For example, value "abc" looks up
		// "drawable_ingame_abc_logo". A result of 0 or less hides the logo.
		if (SdkUtils.getResourceId(activity, "drawable_ingame_" + (((LoadOption)distributors.get(position)).getValue())+"_logo")>0) {
			logo.setImageDrawable(activity.getResources().getDrawable(SdkUtils.getResourceId(activity, "drawable_ingame_" + (((LoadOption)distributors.get(position)).getValue())+"_logo")));
		}else{
			logo.setVisibility(View.GONE);
		}
		return row;
	}
}
