/*
 * Turns a server JSON list of payments into Transaction objects, each holding an id, a time, an
 * amount and a payment-type label as strings. parseTransactions is static and builds fresh
 * instances. These are separate from the shared instance that getInstance creates on first call
 * and then reuses.
 */
package com.soldavex.model;

import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
   private String transactionId;
   private String responseTime;
   private String amount;
   private String type;
   public static Transaction instance;
   public TransactionListAdapter adapter;

   public static Transaction getInstance() {
      if (instance == null) {
         instance = new Transaction();
      }
      return instance;
   }

   public String getTransactionId() {
      return transactionId;
   }

   public void setTransactionId(final String transactionId) {
      this.transactionId = transactionId;
   }

   public String getResponseTime() {
      return responseTime;
   }

   public void setResponseTime(final String responseTime) {
      this.responseTime = responseTime;
   }

   public String getAmount() {
      return amount;
   }

   public void setAmount(final String amount) {
      this.amount = amount;
   }

   public String getType() {
      return type;
   }

   public void setType(final String type) {
      this.type = type;
   }

   /**
    * Reads the "datas" array, where each entry needs transaction_id, response_time, amount and
    * type_pay. The id is upper-cased, and amount is kept as text. A missing array or key ends
    * parsing silently and returns the transactions built so far, possibly none.
    */
   public static ArrayList parseTransactions(final JSONObject jsonObject) {
      final ArrayList transactions = new ArrayList();
      try {
         final JSONArray jsonTransactions = jsonObject.getJSONArray("datas");
         for (int i = 0; i < jsonTransactions.length(); i++) {
            final Transaction t = new Transaction();
            final JSONObject jsonTransaction = jsonTransactions.getJSONObject(i);
            t.setTransactionId(jsonTransaction.getString("transaction_id").toUpperCase());
            t.setResponseTime(jsonTransaction.getString("response_time"));
            t.setAmount(jsonTransaction.getString("amount"));
            // 1 gives CARD, 2 gives BANK, and 3 to 5 give the three IAP labels. Any other number,
            // for example 7, gives "UNKNOWN".
            final int type_pay = jsonTransaction.getInt("type_pay");
            // Labels are in English unless the UI language is Vietnamese. The IAP labels read
            // the same in both languages.
            if (type_pay == 2) {
               t.setType((SdkUtils.isSessionEmpty() != true) ? "BANK" : "NGÂN HÀNG");
            } else if (type_pay == 1) {
               t.setType((SdkUtils.isSessionEmpty() != true) ? "CARD" : "THẺ CÀO");
            } else if (type_pay == 3) {
               t.setType((SdkUtils.isSessionEmpty() != true) ? "GOOGLE IAP" : "GOOGLE IAP");
            } else if (type_pay == 4) {
               t.setType((SdkUtils.isSessionEmpty() != true) ? "APPLE IAP" : "APPLE IAP");
            } else if (type_pay == 5) {
               t.setType((SdkUtils.isSessionEmpty() != true) ? "WINDOWS PHONE IAP"
                        : "WINDOWS PHONE IAP");
            } else {
               t.setType("UNKNOWN");
            }
            transactions.add(t);
         }
      } catch (final JSONException e1) {
      }
      return transactions;
   }
}
