/*
 * Shows the SMS top-up packages in a list and, on a tap, opens the messaging app with a short code
 * and a message body filled in. loadData reads the packages and the SMS options from
 * PaymentConfig. initViews binds the tabs, caption and list and sizes them for tablet and
 * orientation. onItemClick matches the tapped package to an SMS option by amount, then sendSms
 * starts the intent. loadData must run before initViews and before any click, because the adapter
 * wraps packages and findShortCode walks smsOptions. smsFlow is the one flag shared with onResume
 * and decides whether returning to the screen resets the tabs.
 */
package com.soldavex.ui.bank;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.soldavex.ui.Fragments.BaseFragment;
import com.soldavex.Listener.ResponseHandler;
import com.soldavex.payment.CardSpinnerAdapter;
import com.soldavex.payment.LoadOption;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.payment.PurchasePackage;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;

import java.util.ArrayList;

/**
 * Lists SMS packages; tapping one opens the messaging app prefilled with the short code whose
 * amount matches that package.
 */
public class SmsPaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = SmsPaymentFragment.class.getSimpleName();
    /**
     * Raw list of PurchasePackage rows, cast on each read; the list adapter shows this same list,
     * so adapter positions index it directly.
     */
    private ArrayList packages;
    /**
     * Raw list of LoadOption entries that findShortCode searches.
     */
    private ArrayList smsOptions;
    private ResponseHandler store;
    private LinearLayout bankTab1, bankTab2;
    private TextView captionView;
    private ListView packageList;
    private CardSpinnerAdapter adapter;
    /**
     * Holds the most recently constructed fragment, since every constructor call overwrites it.
     */
    private static SmsPaymentFragment instance;

    /**
     * When true, onResume leaves the tab visibility as it is; initViews sets it back to false.
     */
    public boolean smsFlow = false;
    public boolean disabled = false;
    public String pendingMessage = "";

    public SmsPaymentFragment() {
        // Every new fragment replaces the static instance, so it always refers to the last one
        // constructed.
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field that initViews looks its views up in. Inflating with a
        // null parent means the layout root's own layout params are not applied.
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_bank_payment_layout"), null);
        return rootView;
    }

    @Override
    public void onResume() {
        // Outside an SMS flow, returning to the fragment always shows the first tab and hides the
        // second.
        if (!smsFlow) {
            bankTab1.setVisibility(View.VISIBLE);
            bankTab2.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void loadData() {

        // smsOptions supplies the short codes and packages supplies the rows; findShortCode links
        // them by amount.
        smsOptions = PaymentConfig.getInstance().getSmsList();
        packages = PaymentConfig.getInstance().getSmsPackages();
        store = new ResponseHandler();
    }

    @Override
    protected void initViews() {
        // A fresh view tree always starts outside the SMS flow.
        smsFlow = false;
        bankTab1 = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_tab1"));
        bankTab2 = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_bank_tab2"));
        // Only the first tab shows until something switches tabs.
        bankTab2.setVisibility(View.GONE);
        captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
        captionView.setVisibility(View.VISIBLE);
        // isSessionEmpty is true for the Vietnamese UI, which picks the Vietnamese caption; any
        // other language gets the English one.
        captionView.setText(SdkUtils.isSessionEmpty() ? "Thanh toán qua tin nhắn" : "Payment via SMS");
        packageList = (ListView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_packages"));
        // The adapter is built on the packages list itself, which keeps list positions and
        // packages indexes in step.
        adapter = new CardSpinnerAdapter(getActivity(), packages);
        packageList.setAdapter(adapter);
        packageList.setOnItemClickListener(this);
        // The caption and the list share this one params object, so the tablet margins apply to
        // both.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (SdkUtils.isTablet(getActivity())) {
            // Large and extra-large screens get 200 dp on each side, for example 400 px per side
            // at density 2.0.
            params.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0, SdkUtils.dpToPx(getActivity(), 200), 0);
        }

        // Landscape gets 70dp side padding, portrait 20dp.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Top padding is 10 dp and bottom padding 3 dp in both orientations.
            bankTab1.setPadding(SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 10), SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 3));
        } else {
            bankTab1.setPadding(SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 10), SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 3));
        }
        // Applied after the padding branch. On phones the margins stay zero, so there the params
        // only set full width and wrapped height.
        captionView.setLayoutParams(params);
        packageList.setLayoutParams(params);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // pos indexes packages directly because the adapter is built on the same list.
        PurchasePackage item = (PurchasePackage) packages.get(pos);
        // address is null when no SMS option has this amount.
        String address = findShortCode(item.getAmount());
        // The body is "Ingame nap", the game id and the order id, separated by single spaces.
        String message = "Ingame nap " + PaymentConfig.getInstance().getGameId() + " " + SoldaVex.getInstance().getGameOrderId();
        sendSms(address, message);
    }

    private void sendSms(String address, String message) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.putExtra("address", address);
        smsIntent.putExtra("sms_body", message);
        // This type opens the messaging app with the address and sms_body extras filled in, and
        // the user still has to send.
        smsIntent.setType("vnd.android-dir/mms-sms");
        // Throws ActivityNotFoundException if no installed app handles this type, and the
        // exception is not caught here.
        startActivity(smsIntent);
    }

    // Returns the short code of the SMS option with the given amount, or null if none matches
    private String findShortCode(String amount) {
        // The first option with a matching amount wins, and amount must be non-null.
        for (int i = 0; i < smsOptions.size(); i++) {
            if (amount.equals(((LoadOption) smsOptions.get(i)).getAmount())) {
                return ((LoadOption) smsOptions.get(i)).getShortCode();
            }
        }
        // Reached when smsOptions is empty or no amount matches; onItemClick passes this null on
        // to sendSms unchanged.
        return null;
    }

}
