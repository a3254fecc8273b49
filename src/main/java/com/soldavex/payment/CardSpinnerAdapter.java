/*
 * Shows PurchasePackage entries in a spinner, each as a money line and a value line, inflating a
 * layout found by name for every position.
 */
package com.soldavex.payment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class CardSpinnerAdapter extends ArrayAdapter{
	private Activity activity;
	private ArrayList items = new ArrayList();
	
	/**
	 * The superclass gets no items, so getCount and getView read the list kept here. That list
	 * must hold PurchasePackage objects, and a null list gives a count of 0.
	 */
	public CardSpinnerAdapter(Activity activity, ArrayList items) {
		super(activity, android.R.layout.simple_list_item_1);
		this.activity = activity;
		this.items = items;
	}
	
	public int getCount() {
		int count = 0;
		if(this.items !=null){
			count =this.items.size();
		}
		return count;
	}
	
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View v = this.activity.getLayoutInflater().inflate(SdkUtils.getResourceId(activity, "layout_ingame_card_text_layout"), null);
		 
		 TextView textMoney = (TextView) v.findViewById(SdkUtils.getResourceId(activity, "id_textMoney"));
		 // Type 3 packages show the raw amount followed by " USD". Every other type goes through
		 // SdkUtils.formatThousands and gets " VND".
		 if(((PurchasePackage)this.items.get(position)).getType() == 3){
			 textMoney.setText(((PurchasePackage)this.items.get(position)).getAmount()+" USD"); 
		 } else {
			 textMoney.setText(SdkUtils.formatThousands(((PurchasePackage)this.items.get(position)).getAmount())+" VND");
		 }
		 
		 
		 
		 TextView textValue = (TextView) v.findViewById(SdkUtils.getResourceId(activity, "id_textValue"));
		 textValue.setText(((PurchasePackage)this.items.get(position)).getValue());

		 return v;
	 }
}
