/*
 * Lists the Google Play products from PaymentConfig and starts a Play purchase for the one the
 * user taps. loadData also asks PaymentActivity's billing helper to query the inventory
 * asynchronously, with the results going to PaymentActivity's static inventory listener.
 * onItemClick launches the purchase flow with the product id and PaymentActivity's purchase
 * listener, then shows a progress dialog, so outcomes are handled in PaymentActivity rather than
 * here.
 */
package com.soldavex.ui.bank;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.ui.Fragments.BaseFragment;
import com.soldavex.payment.CardSpinnerAdapter;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.payment.PurchasePackage;
import com.soldavex.util.SdkUtils;
import com.soldavex.ui.PaymentActivity;

import java.util.ArrayList;

public class GooglePaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = GooglePaymentFragment.class.getSimpleName();
    private TextView captionView;
    private ArrayList products;
    private ListView productList;
    private CardSpinnerAdapter adapter;
    private LinearLayout containerLayout;

    @Override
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
    protected void loadData() {
        Log.i(TAG, "Querying inventory.");
        // The query is asynchronous, so the product list below is built from PaymentConfig without
        // waiting for the inventory result.
        PaymentActivity.getBillingHelper().queryInventoryAsync(PaymentActivity.inventoryListener);
        products = PaymentConfig.getInstance().getGooglePackages();
    }

    @Override
    protected void initViews() {
        captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
        captionView.setVisibility(View.VISIBLE);
        captionView.setText(!SdkUtils.isSessionEmpty() ? "Payment via Google" : "Thanh toán qua Google");
        productList = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_packages"));
        adapter = new CardSpinnerAdapter(getActivity(), products);
        productList.setAdapter(adapter);
        productList.setOnItemClickListener(this);

        containerLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_google_payment_container"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Tablets get 200dp side margins on the caption and list. Phones pad the container by 20dp
        // sides and a 65dp bottom in portrait, or 70dp sides and a 3dp bottom otherwise.
        if (SdkUtils.isTablet(getActivity())) {
            layoutParams.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0, SdkUtils.dpToPx(getActivity(), 200), 0);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerLayout.setPadding(SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 10),
                    SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 65));
        } else {
            containerLayout.setPadding(SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 10),
                    SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 3));
        }

        captionView.setLayoutParams(layoutParams);
        productList.setLayoutParams(layoutParams);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        // The helper is read through the static field here but through getBillingHelper in
        // loadData. 10001 is passed as the request code and an empty string as the extra argument.
        PaymentActivity.billingHelper.launchPurchaseFlow(getActivity(), ((PurchasePackage) products.get(position)).getProductId(), 10001,
                PaymentActivity.purchaseListener, "");
        SdkUtils.showProgress(getActivity());
    }
}
