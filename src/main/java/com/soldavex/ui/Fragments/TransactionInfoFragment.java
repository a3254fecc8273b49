/*
 * A payment history tab. It inflates a list, an empty-history text and a loading bar, publishes
 * them through static fields, and requests the payment log on each resume. Tapping a row copies
 * that transaction's id, amount, response time and type to the clipboard, joined by underscores,
 * and shows a toast. Rows are read from Transaction.getInstance().adapter, not from the ListView
 * itself.
 */
package com.soldavex.ui.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.soldavex.manager.SdkApiClient;
import com.soldavex.model.Transaction;
import com.soldavex.util.SdkUtils;

public class TransactionInfoFragment extends Fragment {

	// SessionResponseHandler is the handler whose payment log answer fills the static views below
	// (ResponseHandler fills UserInfoFragment's instead).
	private SessionResponseHandler m_RequestListener;

	/**
	 * These fields are static so that code outside the fragment can reach the views. Each
	 * onCreateView replaces them with the new layout's views.
	 */
	public static ListView listTransactionInfo;
	public static ProgressBar loading;
	public static TextView tvPayment;
	private static TransactionInfoFragment m_Instance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_transaction_infos_tab_layout"), container, false);
		m_Instance = this;
		m_RequestListener = new SessionResponseHandler();
		listTransactionInfo = (ListView) layout.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_log"));
		tvPayment = (TextView) layout.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_text"));
		tvPayment.setText(SdkUtils.isSessionEmpty() ? "B\u1ea1n ch\u01b0a c\u00f3 l\u1ecbch s\u1eed thanh to\u00e1n" :"You have not made any payment");
		tvPayment.setVisibility(View.GONE);
		loading = (ProgressBar) layout.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_loading"));
		listTransactionInfo.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        // Stops parent views from intercepting touches so the list can scroll inside a
		        // scrolling container. Returning false still lets the list handle the event.
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
		listTransactionInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final android.view.View view, int position, long id) {
				 Transaction t = Transaction.getInstance().adapter.getTransaction(position);
				 // For example, id T1, amount 50000, time t and type bank give the text
				 // T1_50000_t_bank.
				 String transactionInfoStr = t.getTransactionId() + "_" + t.getAmount() + "_" + t.getResponseTime() +"_" + t.getType();
				 Context baseContext = getActivity().getBaseContext();
				 getActivity().getBaseContext();
				 ClipboardManager clipboardManager = (ClipboardManager) baseContext.getSystemService(Context.CLIPBOARD_SERVICE);
				 ClipData clip = ClipData.newPlainText("Transaction Info", transactionInfoStr);
				 clipboardManager.setPrimaryClip(clip);
				 if(SdkUtils.isSessionEmpty()) SdkUtils.showToast(getActivity(),"\u0110\u00e3 sao ch\u00e9p.");
				 else SdkUtils.showToast(getActivity(),"Copied to clipboard.");
			}
		});
		return layout;
	}

	@Override
	public void onResume() {
		// Requested on every resume, so the log is fetched again each time the tab comes back into
		// view.
		super.onResume();
		SdkApiClient.getInstance().getPaymentLog(
				m_RequestListener.createResponseListener(),
				m_RequestListener.createDialogErrorListener());
	}

}
