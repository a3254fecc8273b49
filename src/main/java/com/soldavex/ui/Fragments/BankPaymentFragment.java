/*
 * A bank payment screen with two panes: a list of bank packages, and a WebView that displays the
 * payment page. Tapping a package asks the server to start a bank payment for that package's
 * amount, then hides the list and shows progress. showPaymentPage takes the server's JSON reply,
 * records trans_ref, reveals the web pane and loads the url. inPaymentPage records whether the web
 * pane is in use, and AlertDialogHelper also writes it through getInstance().
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.model.CardValueAdapter;
import com.soldavex.payment.LoadOption;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.payment.PurchasePackage;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BankPaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private static final String TAG = BankPaymentFragment.class.getSimpleName();

	/**
	 * A placeholder entry inserted at index 0 of bankTypes to act as the prompt row.
	 */
	private LoadOption placeholderBank;

	private ArrayList bankTypes;
	private ArrayList banks;

	private ResponseHandler requestParams;

	private LinearLayout tab1Layout;
	private LinearLayout tab2Layout;
	private CardValueAdapter adapter;
	private ListView packageList;
	private TextView captionText;
	private WebView webView;
	private static BankPaymentFragment instance;
	public boolean inPaymentPage = false;
	public boolean pageLoaded = false;
	public String transRef = "";
	
	/**
	 * Creates a fragment only when none exists. Because the constructor overwrites instance, this
	 * returns the most recently constructed fragment.
	 */
	public  static BankPaymentFragment getInstance(){
		if(instance == null){
			instance = new BankPaymentFragment();
		}
		return  instance;
	}
	public BankPaymentFragment() {
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_bank_payment_layout"), null);
		return rootView;
    }

	@Override
	public void onResume() {
		// The list pane is shown again only when no payment page is in progress. Otherwise both
		// panes keep the state they had.
		if(!inPaymentPage){
			tab1Layout.setVisibility(View.VISIBLE);
			tab2Layout.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
    protected void loadData() {
		placeholderBank = new LoadOption();
		placeholderBank.setName(SdkUtils.isSessionEmpty() ? "[Ch\u1ecdn lo\u1ea1i ng\u00e2n h\u00e0ng...]" : "[Choose type of bank...]");
		// bankTypes copies PaymentConfig's SMS list before the placeholder is prepended. banks is
		// the list the adapter displays and onItemClick indexes.
		bankTypes = new ArrayList(PaymentConfig.getInstance().getSmsList());
		bankTypes.add(0, placeholderBank);
		banks = PaymentConfig.getInstance().getBankPackages();
		requestParams = new ResponseHandler();
	}

	@Override
	protected void setupViews() {
		inPaymentPage = false;
		tab1Layout = (LinearLayout) rootView
				.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_tab1"));
		tab2Layout =  (LinearLayout) rootView
				.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_tab2"));
		tab2Layout.setVisibility(View.GONE);
		webView = (WebView) rootView
				.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_view"));
		// JavaScript is enabled for the payment pages loaded in this WebView.
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewClient wwvc = new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Reaching this address means the payment was cancelled
				if (url.equals("http://ingame.example/")) {
					// Replaces the page with a local message and hides the progress indicator.
					webView.loadDataWithBaseURL("",
							SdkUtils.isSessionEmpty() ? "Qu\u00e1 tr\u00ecnh thanh to\u00e1n \u0111\u00e3 b\u1ecb h\u1ee7y b\u1ecf.<br/>Vui l\u00f2ng th\u1ef1c hi\u1ec7n thanh to\u00e1n kh\u00e1c." : "The payment process was cancelled. Please try again.",
							"text/html", "UTF-8", "");
					SdkUtils.dismissProgress();
				}
			}

			public void onPageFinished(WebView view, String url) {
				SdkUtils.dismissProgress();
				pageLoaded = true;
			}

			// Loads every followed link inside this same WebView instead of handing it to another
			// app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				System.err.println("BankPayment SslError");
				// The base WebViewClient cancels the load on an SSL error, so such a page is not
				// shown.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				System.out.println("BankPayment errorCode: " + errorCode + " - "
						+ description);
				// Any load error replaces the page with a local connection message and hides the
				// progress indicator.
				webView.loadDataWithBaseURL(
						"",
						SdkUtils.isSessionEmpty() ? "Kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i \u0111\u1ebfn m\u00e1y ch\u1ee7.<br/>Vui l\u00f2ng th\u1eed l\u1ea1i sau." : "Can not connect to server.<br/>Please try again.",
						"text/html", "UTF-8", "");
				SdkUtils.dismissProgress();
			}
		};
		webView.setWebViewClient(wwvc);
		captionText = (TextView) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_caption_id"));
		captionText.setVisibility(View.VISIBLE);
		captionText.setText(SdkUtils.isSessionEmpty() ? "Thanh to\u00e1n qua ng\u00e2n h\u00e0ng" : "Payment via Bank");
		packageList = (ListView) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_packages"));
		adapter = new CardValueAdapter(getActivity(), banks);
		packageList.setAdapter(adapter);
		packageList.setOnItemClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
		// On tablets the caption and the list get 200dp side margins. The horizontal padding of
		// the first pane is 20dp in portrait and 70dp otherwise.
		if (SdkUtils.isTablet(getActivity())) {
			params.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0,
						SdkUtils.dpToPx(getActivity(), 200), 0);
		}
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			tab1Layout.setPadding(SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 10), SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 3));
		else
			tab1Layout.setPadding(SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 10), SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 3));
		captionText.setLayoutParams(params);
		packageList.setLayoutParams(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes banks directly, so the adapter must list banks in the same order with
		// no extra rows.
		String amount = ((PurchasePackage) banks.get(position)).getAmount();
		SdkApiClient.getInstance().payByBank(amount, requestParams.getDispatchListener(), requestParams.getErrorDialogListener());
		tab1Layout.setVisibility(View.GONE);
		// The progress indicator stays until the WebView finishes, fails, or reaches the cancel
		// address.
		SdkUtils.showProgressWithMessage(getActivity(), SdkUtils.isSessionEmpty() ? "\u0110ang k\u1ebft n\u1ed1i t\u1edbi m\u00e1y ch\u1ee7... " :"Connecting to the server... ");
	}

	/**
	 * Requires a url key in the data. If it is missing, the JSONException is printed and no state
	 * changes. pageLoaded is reset after loadUrl, and onPageFinished sets it back to true.
	 */
	public void showPaymentPage(JSONObject data) {
		try {
			String url = data.getString("url");
			transRef = SdkUtils.getJsonString(data, "trans_ref");
			tab2Layout.setVisibility(View.VISIBLE);
			inPaymentPage = true;
			webView.loadUrl(url);
			pageLoaded = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
