/*
 * Lists PaymentPackage entries, each row showing the price and what it buys in the game currency.
 * The base adapter is given no data, so the row count and the items come from the list kept here,
 * and a fresh row is inflated on every call.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class PaymentAdapter extends ArrayAdapter {
    private Activity activity;

    private ArrayList items = new ArrayList();

    public PaymentAdapter(Activity activity, ArrayList items) {
        // The base ArrayAdapter holds no items, which is why getCount is answered from the local
        // list.
        super(activity, android.R.layout.simple_list_item_1);

        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        row = inflater.inflate(SdkUtils.getResourceId(activity, "layout_ingame_card_text_layout"),null);

        TextView money = (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_textMoney"));
        // Type 3 packages show the raw amount followed by " $"; every other type passes the amount
        // through SdkUtils.formatThousands and adds " VND".
        if (((PaymentPackage)items.get(position)).getType() == 3) {
            money.setText(((PaymentPackage)items.get(position)).getAmount()
                    + " $");
        } else {
            money.setText(SdkUtils.formatThousands(((PaymentPackage)items.get(position)).getAmount())
                    + " VND");
        }

        TextView value = (TextView)row.findViewById(SdkUtils.getResourceId(activity, "id_textValue"));
        // The value is followed by a space and the currency copied at parse time; for example,
        // value "100" with currency "KNB" shows "100 KNB".
        value.setText(((PaymentPackage)items.get(position)).getValue()
                + " " + ((PaymentPackage)items.get(position)).getCurrency());

        return row;
    }
}
