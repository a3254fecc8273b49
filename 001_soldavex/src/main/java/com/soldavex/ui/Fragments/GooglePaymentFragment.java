package com.soldavex.ui.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.common.Constants;
import com.soldavex.util.SdkUtils;
import com.soldavex.storage.UserManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.ConfigManager;
import com.soldavex.model.PaymentAdapter;
import com.soldavex.model.PaymentPackage;
import com.soldavex.ui.PaymentActivity;

import java.util.ArrayList;

/**
 * Lists the Google Play packages from ConfigManager and starts a purchase when one is tapped.
 */
public class GooglePaymentFragment extends BaseFragment implements OnClickListener, OnItemClickListener {

    private static final String TAG = GooglePaymentFragment.class.getSimpleName();

    private ArrayList packages;
    private ListView packageList;
    private PaymentAdapter packageAdapter;
    private TextView titleView;

    // Change language
    private ImageView imgLangEn, imgLangVi;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_google_payment_layout"), null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPrepare() {
        Log.i(TAG, "Querying inventory.");
        // Starts the async inventory query, whose result goes to PaymentActivity.queryListener. It
        // then loads packages, which initViews and onItemClick both read.
        PaymentActivity.getIabHelper().queryInventoryAsync(PaymentActivity.queryListener);
        packages = ConfigManager.getInstance().getGooglePackages();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_text_Title"));
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(!SdkUtils.isSessionEmpty() ? "Payment via Google" : "Thanh toán qua Google");

        imgLangEn = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_en"));
        imgLangVi = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_vi"));
        imgLangEn.setOnClickListener(this);
        imgLangVi.setOnClickListener(this);

        packageList = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_packages"));
        // List positions index straight into packages, so the adapter must show them in the same
        // order with no extra rows.
        packageAdapter = new PaymentAdapter(getActivity(), packages);
        packageList.setAdapter(packageAdapter);
        packageList.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The product id comes from the tapped package. Purchase results are delivered to
        // PaymentActivity.purchaseListener.
        PaymentActivity.iabHelper.launchPurchaseFlow(getActivity(),
                ((PaymentPackage) packages.get(position)).getProductId(), 10001, PaymentActivity.purchaseListener, "");
        // The progress indicator is shown right after the purchase flow is launched.
        SdkUtils.showProgress(getActivity());
    }

    public void refreshLanguage() {
        SoldaVex.getInstance().updateLocale(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_en")) {
            UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);
            refreshLanguage();
        } else if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_vi")) {
            UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
            refreshLanguage();
        }
    }

}
