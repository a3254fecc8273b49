/*
 * Binds a list of PurchasePackage objects to rows that show a price and a value. Layout and view
 * ids are looked up by name through SdkUtils at runtime. Every element of cards must be a
 * PurchasePackage, or the casts in getView fail.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldavex.payment.PurchasePackage;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

/**
 * A new row is inflated on every call.
 */
public class CardValueAdapter extends ArrayAdapter {

	private ArrayList cards=new ArrayList();
	private Activity activity;
	public CardValueAdapter(Activity activity, ArrayList cards) 
	{
		// Super gets no list, so getCount is overridden to read cards directly. A null list gives
		// zero rows rather than an error.
		super(activity, android.R.layout.simple_list_item_1);
		this.activity=activity;
		this.cards=cards;
	}
	@Override
	public int getCount() {
		if(cards!=null){
			return cards.size();
		}
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Any recycled convertView is ignored.
		View row = activity.getLayoutInflater().inflate(SdkUtils.getResourceId(activity, "layout_ingame_card_text_layout"), null);
		TextView txtmoney=(TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_textMoney"));
		// Type 3 shows the raw amount with USD. Any other type shows thousands-formatted
		// VND.
		if(((PurchasePackage)cards.get(position)).getType()==3){
			txtmoney.setText(((PurchasePackage)cards.get(position)).getAmount()+" USD");
		}else{
			txtmoney.setText(SdkUtils.formatThousands(((PurchasePackage)cards.get(position)).getAmount())+" VND");
		}
		TextView txtvalue=(TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_textValue"));
		txtvalue.setText(((PurchasePackage)cards.get(position)).getValue());
		return row;
	}
}
