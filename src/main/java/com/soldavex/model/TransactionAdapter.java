/*
 * Shows Transaction records in a list, with the id, type, response time and amount on each row.
 * Like PaymentAdapter, it gives no data to the base adapter and answers getCount and
 * getTransaction from its own list. Row views are reused through a ViewHolder stored in each row's
 * tag.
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

public class TransactionAdapter extends ArrayAdapter {
    private Activity activity;

    /**
     * The empty list is only a default; the constructor replaces it.
     */
    private ArrayList transactions = new ArrayList();

    public TransactionAdapter(Activity activity, ArrayList transactions) {
        super(activity, android.R.layout.simple_list_item_1);

        this.activity = activity;
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (transactions != null) {
            return transactions.size();
        } else {
            return 0;
        }
    }

    /**
     * Casts the raw entry; the position must be within the list, or the list throws
     * IndexOutOfBoundsException.
     */
    public Transaction getTransaction(int position) {
        return (Transaction) transactions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // The parent is passed so the row gets its layout parameters, but it is not attached
            // here because the list view adds the row itself.
            convertView = inflater.inflate(SdkUtils.getResourceId(activity,
                    "layout_ingame_user_transaction_layout"),
                    parent, false);


            holder = new ViewHolder();

            holder.idView = (TextView)convertView.findViewById(SdkUtils.getResourceId(activity, "id_userTransaction_transactionId"));
            holder.typeView = (TextView)convertView.findViewById(SdkUtils.getResourceId(activity, "id_userTransaction_transactionType"));
            holder.timeView = (TextView)convertView.findViewById(SdkUtils.getResourceId(activity, "id_userTransaction_responseTime"));
            holder.amountView = (TextView)convertView.findViewById(SdkUtils.getResourceId(activity, "id_userTransaction_amount"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Transaction transaction = (Transaction) transactions.get(position);
        // A null entry skips binding, so the row keeps the texts it held before.
        if (transaction != null) {
            holder.idView.setText(transaction.getTransactionId());
            // Each child text view gets a fixed tag naming its field; the ViewHolder sits on the
            // row's own tag, so the two do not clash.
            holder.idView.setTag("TransactionId");
            holder.typeView.setText(transaction.getType());
            holder.typeView.setTag("TransactionType");
            holder.timeView.setText(transaction.getResponseTime());
            holder.timeView.setTag("ResponseTime");
            holder.amountView.setText(transaction.getAmount());
            holder.amountView.setTag("Amount");

        }

        return convertView;
    }

    static class ViewHolder {
        TextView idView;
        TextView typeView;
        TextView timeView;
        TextView amountView;
    }
}
