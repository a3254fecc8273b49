/*
 * Shows Transaction items in a list, one row each with id, type, time and amount. A row is
 * inflated only when the view passed in is null. Its four TextViews are then cached in a
 * TransactionViewHolder stored as the view's tag, so recycled rows skip the findViewById lookups.
 */
package com.soldavex.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

public class TransactionListAdapter extends ArrayAdapter {

   private ArrayList transactions = new ArrayList();
   private Activity activity;

   public TransactionListAdapter(final Activity activity, final ArrayList transactionList) {
      super(activity, android.R.layout.simple_list_item_1);
      this.activity = activity;
      this.transactions = transactionList;
   }

   @Override
   public int getCount() {
      if (transactions != null) {
         return transactions.size();
      }
      return 0;
   }

   /**
    * Casts directly, so the list must hold only Transaction objects and position must be in range.
    */
   public Transaction getTransaction(final int position) {
      return (Transaction) transactions.get(position);
   }

   @Override
   public View getView(final int position, View view, final ViewGroup parent) {
      final TransactionViewHolder holder;
      if (view == null) {
         // Passing parent with false gives the row the parent's layout params without attaching
         // it; the list view attaches the row itself.
         view = activity.getLayoutInflater().inflate(
                  SdkUtils.getResourceId(activity, "layout_ingame_user_transaction_layout"),
                  parent, false);
         holder = new TransactionViewHolder();
         holder.transactionId = (TextView) view.findViewById(SdkUtils.getResourceId(activity,
                  "id_userTransaction_transactionId"));
         holder.transactionType = (TextView) view.findViewById(SdkUtils.getResourceId(activity,
                  "id_userTransaction_transactionType"));
         holder.responseTime = (TextView) view.findViewById(SdkUtils.getResourceId(activity,
                  "id_userTransaction_responseTime"));
         holder.amount = (TextView) view.findViewById(SdkUtils.getResourceId(activity,
                  "id_userTransaction_amount"));
         view.setTag(holder);
      } else {
         holder = (TransactionViewHolder) view.getTag();
      }
      final Transaction transaction = (Transaction) transactions.get(position);
      // A null entry leaves a recycled row showing whatever it held before.
      if (transaction != null) {
         holder.transactionId.setText(transaction.getTransactionId());
         holder.transactionId.setTag("TransactionId");
         holder.transactionType.setText(transaction.getType());
         holder.transactionType.setTag("TransactionType");
         holder.responseTime.setText(transaction.getResponseTime());
         holder.responseTime.setTag("ResponseTime");
         holder.amount.setText(transaction.getAmount());
         holder.amount.setTag("Amount");
      }
      return view;
   }

   static class TransactionViewHolder {
      TextView transactionId;
      TextView transactionType;
      TextView responseTime;
      TextView amount;
   }
}
