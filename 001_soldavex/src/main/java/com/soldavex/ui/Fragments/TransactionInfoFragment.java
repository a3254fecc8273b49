package com.soldavex.ui.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldavex.Listener.SessionResponseHandler;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.model.Transaction;

/**
 * The views are static fields, so each new view of this fragment replaces them.
 */
public class TransactionInfoFragment extends Fragment {
 public static ListView listTransactionInfo;
 public static ProgressBar loading;
 public static TextView tvPayment;
 private SessionResponseHandler m_RequestListener;
 private static TransactionInfoFragment m_Instance;
 
 @Override
 public View onCreateView(final LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
  View rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_transaction_infos_tab_layout"),
    container,
    false);
    
  m_Instance = this;
  m_RequestListener = new SessionResponseHandler();
  listTransactionInfo = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_log"));
  tvPayment = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_text"));

  tvPayment.setText(!SdkUtils.isSessionEmpty()?  "You have not made any payment":
   "Bạn chưa có lịch sử thanh toán");
   // The empty-state text starts hidden.
   tvPayment.setVisibility(View.GONE);
  loading = (ProgressBar) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_loading"));
  
  listTransactionInfo.setOnTouchListener(new View.OnTouchListener() {
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    // Stops parent views from intercepting the gesture so the list scrolls by itself. Returning
    // false still lets the list handle the touch normally.
    v.getParent().requestDisallowInterceptTouchEvent(true);
    return false;
   }
  });
  
  listTransactionInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

   @Override
   public void onItemClick(AdapterView parent, View view, int position,
     long id) {
    // The item comes from the adapter stored in Transaction, not from parent, so position must be
    // valid for that adapter.
    Transaction transaction = Transaction.getInstance().session.getTransaction(position);
    // Joins the fields with underscores, e.g. id 12, amount 500, time t, type card gives
    // "12_500_t_card".
    String copyText = transaction.getTransactionId() + "_"+ transaction.getAmount() +"_"+ transaction.getResponseTime() + "_" + transaction.getPaymentType();
    ClipboardManager clipboard = (ClipboardManager) getActivity().getBaseContext().getSystemService(getActivity().getBaseContext().CLIPBOARD_SERVICE); 
    ClipData clip = ClipData.newPlainText("Transaction Info",copyText);
    clipboard.setPrimaryClip(clip);
    if(!SdkUtils.isSessionEmpty()) {
     SdkUtils.showToast(getActivity(), "Copied to clipboard."); 
    }else {
     SdkUtils.showToast(getActivity(), "Đã sao chép.");
    }
   }
   
  });
  
  
  return rootView;
    
 }

 @Override
 public void onResume() {
  super.onResume();
  
  // Runs on every resume, so coming back to this tab fetches the log again.
  SdkApiClient.getInstance().getPaymentLog(m_RequestListener.createResponseListener(),
    m_RequestListener.createDialogErrorListener());
 }
}
