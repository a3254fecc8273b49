/*
 * Lists the bank purchase packages from PaymentConfig and starts a bank payment for the one the
 * user taps. onItemClick sends the package amount to SdkApiClient.payByBank with the
 * ResponseHandler's listeners, hides the form and shows a progress dialog. showPaymentPage takes a
 * JSON response holding "url" and "trans_ref", reveals the result tab and loads that url into a
 * JavaScript-enabled WebView. The WebViewClient dismisses the progress dialog and swaps in a
 * message when the page is cancelled or fails. initViews builds its adapter from packages, so
 * loadData has to run first.
 */
package com.soldavex.ui.bank;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.ui.Fragments.BaseFragment;
import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.payment.CardSpinnerAdapter;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.payment.PurchasePackage;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BankPaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = BankPaymentFragment.class.getSimpleName();
    /**
     * Set true only by showPaymentPage and reset to false by initViews; onResume reads it so it
     * does not bring the form back over a payment page that is already open.
     */
    public boolean paymentStarted = false;
    /**
     * False from each loadUrl in showPaymentPage until onPageFinished fires for some page.
     */
    public boolean pageLoaded = false;
    /**
     * Holds the "trans_ref" of the last response passed to showPaymentPage; it stays empty until
     * one arrives.
     */
    public String transactionRef = "";
    private TextView captionView;
    private ArrayList packages;
    private LinearLayout formTab, resultTab;
    private WebView webView;
    private ListView packageList;
    private CardSpinnerAdapter packageAdapter;
    private ResponseHandler paymentInfo;
    /**
     * Every constructor call overwrites this, so it always refers to the most recently constructed
     * instance.
     */
    private static BankPaymentFragment instance;

    public BankPaymentFragment() {
        instance = this;
    }

    /**
     * Creates an instance only if none has ever been constructed; otherwise it returns the newest
     * one, which may not be the one on screen.
     */
    public static BankPaymentFragment getInstance() {
        if (instance == null) {
            instance = new BankPaymentFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                SdkUtils.getResourceId(getActivity(),
                        "layout_ingame_bank_payment_layout"), null);
        return rootView;
    }

    @Override
    public void onResume() {
        // formTab and resultTab are set in initViews, which must have run before this. Once a
        // payment page is loaded the visible tabs are left as they are across pause and resume.
        if (!paymentStarted) {
            formTab.setVisibility(View.VISIBLE);
            resultTab.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    protected void loadData() {
        packages = PaymentConfig.getInstance().getBankPackages();
        paymentInfo = new ResponseHandler();
    }

    @Override
    protected void initViews() {
        paymentStarted = false;
        formTab = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_tab1"));
        resultTab = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_tab2"));
        resultTab.setVisibility(View.GONE);
        webView = (WebView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_view"));
        webView.getSettings().setJavaScriptEnabled(true);

        WebViewClient webViewClient = new WebViewClient() {

            // The url is compared by exact string match, so the same address with a query string
            // or a different scheme does not count as a cancel.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reaching this address means the payment was cancelled
                if (url.equals("http://pay.example/")) {
                    // Replaces the cancel page with a local message, English when a session exists
                    // and Vietnamese otherwise.
                    webView.loadDataWithBaseURL("", !SdkUtils.isSessionEmpty() ? "The payment process was cancelled. Please try again."
                                    : "Quá trình thanh toán đã bị hủy bỏ.<br/>Vui lòng thực hiện thanh toán khác.",
                            "text/html", "UTF-8", "");
                    SdkUtils.dismissProgress();
                }
            }

            // Ends the progress dialog shown by onItemClick once any page finishes loading.
            public void onPageFinished(WebView view, String url) {
                SdkUtils.dismissProgress();
                pageLoaded = true;
            }

            // Loads every link in this same WebView and returns true, so navigation never leaves
            // the fragment for an external browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                System.err.println("BankPayment SslError");
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                System.out.println("BankPayment errorCode: " + errorCode + " - " + description);
                // Any load error replaces the page with a connection message so the user is not
                // left on an empty view.
                webView.loadDataWithBaseURL("", !SdkUtils.isSessionEmpty() ? "Can not connect to server.<br/>Please try again."
                                : "Không thể kết nối đến máy chủ.<br/>Vui lòng thử lại sau.",
                        "text/html", "UTF-8", "");
                SdkUtils.dismissProgress();
            }
        };
        webView.setWebViewClient(webViewClient);

        captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
        captionView.setVisibility(View.VISIBLE);
        captionView.setText(!SdkUtils.isSessionEmpty() ? "Payment via Bank" : "Thanh toán qua ngân hàng");
        packageList = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_packages"));
        packageAdapter = new CardSpinnerAdapter(getActivity(), packages);
        packageList.setAdapter(packageAdapter);
        packageList.setOnItemClickListener(this);

        // One params object is shared by the caption and the list; on tablets both get 200dp side
        // margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (SdkUtils.isTablet(getActivity())) {
            layoutParams.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0, SdkUtils.dpToPx(getActivity(), 200), 0);
        }

        // Side padding of the form is 20dp in portrait and 70dp otherwise; top and bottom are 10dp
        // and 3dp in both.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            formTab.setPadding(SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 10),
                    SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 3));
        } else {
            formTab.setPadding(SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 10),
                    SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 3));
        }

        captionView.setLayoutParams(layoutParams);
        packageList.setLayoutParams(layoutParams);
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long id) {
        // position indexes packages directly, which lines up because the adapter was built over
        // the same list.
        String amount = ((PurchasePackage) packages.get(position)).getAmount();
        SdkApiClient.getInstance().payByBank(amount,
                paymentInfo.getDispatchListener(),
                paymentInfo.getErrorDialogListener());

        // The form is hidden at once, but the result tab appears only in showPaymentPage, so
        // neither tab shows while the request is pending.
        formTab.setVisibility(View.GONE);
        SdkUtils.showProgressWithMessage(getActivity(), !SdkUtils.isSessionEmpty() ? "Connecting to the server... " : "Đang kết nối tới máy chủ... ");
    }

    public void showPaymentPage(JSONObject jsonObject) {
        try {
            // getString throws JSONException if "url" is missing; the catch then prints the trace
            // and nothing else changes, including transactionRef, which is read after it.
            String url = jsonObject.getString("url");
            transactionRef = SdkUtils.getJsonString(jsonObject, "trans_ref");

            resultTab.setVisibility(View.VISIBLE);
            paymentStarted = true;
            webView.loadUrl(url);
            // loadUrl only starts loading, so pageLoaded is cleared here and set again later by
            // onPageFinished.
            pageLoaded = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
