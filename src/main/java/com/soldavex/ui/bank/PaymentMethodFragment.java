/*
 * Entry screen for choosing how to pay, with card, bank, Google and SMS buttons. initViews shows
 * each button and attaches the click listener only when PaymentConfig enables that method. onClick
 * maps the clicked view's resource id to one of four show methods. Each creates a new payment
 * fragment and either shows it as a dialog, when the activity is the task root, or swaps it into
 * the fragment container on the back stack. The Google path first requires a Google account on the
 * device and otherwise calls PaymentActivity.signIn.
 */
package com.soldavex.ui.bank;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavex.ui.Fragments.BaseFragment;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.util.SdkUtils;
import com.soldavex.ui.PaymentActivity;

public class PaymentMethodFragment extends BaseFragment implements View.OnClickListener {
    private FrameLayout bankButton;
    private FrameLayout cardButton;
    private FrameLayout googleButton;
    private FrameLayout smsButton;
    private TextView captionView, cardLabel, bankLabel, googleLabel, smsLabel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        rootView = inflater.inflate(
                SdkUtils.getResourceId(getActivity(),
                        "layout_ingame_choose_payment_method_layout"), null);
        return rootView;
    }

    @Override
    protected void loadData() {

    }

    @SuppressLint("NewApi")
    @Override
    protected void initViews() {
        captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
        captionView.setText(!SdkUtils.isSessionEmpty() ? "Choose payment method" : "Chọn cách thức thanh toán");
        cardLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_paymentcard_textname"));
        cardLabel.setText(!SdkUtils.isSessionEmpty() ? "Card" : "Thẻ cào");
        bankLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_paymentbank_textname"));
        // Bank, Google and SMS keep the same label in both languages; only the caption and the
        // card label change.
        bankLabel.setText(!SdkUtils.isSessionEmpty() ? "Bank" : "Bank");
        googleLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_paymentgoogle_textname"));
        googleLabel.setText(!SdkUtils.isSessionEmpty() ? "Google" : "Google");
        smsLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_paymentSMS_textname"));
        smsLabel.setText(!SdkUtils.isSessionEmpty() ? "SMS" : "SMS");
        cardButton = (FrameLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_payment_card"));
        bankButton = (FrameLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_payment_bank"));
        googleButton = (FrameLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_payment_google"));
        smsButton = (FrameLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_payment_SMS"));

        // One params object is shared by the caption and all four buttons, so they share one set
        // of margins. Tablets get 200dp sides and 10dp vertical, landscape phones 50dp and 5dp,
        // and other phones 0dp and 5dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (SdkUtils.isTablet(getActivity())) {
            layoutParams.setMargins(SdkUtils.dpToPx(getActivity(), 200), SdkUtils.dpToPx(getActivity(), 10), SdkUtils.dpToPx(getActivity(), 200), SdkUtils.dpToPx(getActivity(), 10));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.setMargins(SdkUtils.dpToPx(getActivity(), 50), SdkUtils.dpToPx(getActivity(), 5), SdkUtils.dpToPx(getActivity(), 50), SdkUtils.dpToPx(getActivity(), 5));
        } else {
            layoutParams.setMargins(0, SdkUtils.dpToPx(getActivity(), 5), 0, SdkUtils.dpToPx(getActivity(), 5));
        }
        captionView.setLayoutParams(layoutParams);
        cardButton.setLayoutParams(layoutParams);
        bankButton.setLayoutParams(layoutParams);
        googleButton.setLayoutParams(layoutParams);
        smsButton.setLayoutParams(layoutParams);

        // A disabled method is set GONE, so it takes no space, and it never gets a listener.
        if (com.soldavex.payment.PaymentConfig.getInstance().isCardEnabled()) {
            cardButton.setVisibility(View.VISIBLE);
            cardButton.setOnClickListener(this);
        } else {
            cardButton.setVisibility(View.GONE);
        }
        if (com.soldavex.payment.PaymentConfig.getInstance().isBankEnabled()) {
            bankButton.setVisibility(View.VISIBLE);
            bankButton.setOnClickListener(this);
        } else {
            bankButton.setVisibility(View.GONE);
        }
        if (com.soldavex.payment.PaymentConfig.getInstance().isGoogleEnabled()) {
            googleButton.setVisibility(View.VISIBLE);
            googleButton.setOnClickListener(this);
        } else {
            googleButton.setVisibility(View.GONE);
        }
        if (PaymentConfig.getInstance().isSmsEnabled()) {
            smsButton.setVisibility(View.VISIBLE);
            smsButton.setOnClickListener(this);
        } else {
            smsButton.setVisibility(View.GONE);
        }
    }

    /**
     * A new fragment is created on every click, so no input from an earlier visit carries over.
     */
    private void showCardFragment() {
        DialogFragment fragment = new CardPaymentFragment();
        // isTaskRoot chooses the dialog path through the activity's fragment manager; otherwise
        // the fragment replaces the container and goes on the back stack so back returns to this
        // list.
        if (getActivity().isTaskRoot()) {
            fragment.show(getActivity().getFragmentManager(), "");
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void showBankFragment() {
        // Constructing it also makes it the instance returned by BankPaymentFragment.getInstance.
        DialogFragment fragment = new BankPaymentFragment();
        if (getActivity().isTaskRoot()) {
            fragment.show(getActivity().getFragmentManager(), "");
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void showGoogleFragment() {
        // Without a Google account the purchase screen is skipped and sign-in is started instead.
        if (hasGoogleAccount()) {
            DialogFragment fragment = new GooglePaymentFragment();
            if (getActivity().isTaskRoot()) {
                fragment.show(getActivity().getFragmentManager(), "");
            } else {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } else {
            PaymentActivity.signIn();
        }
    }

    private void showSmsFragment() {
        DialogFragment fragment = new SmsPaymentFragment();
        if (getActivity().isTaskRoot()) {
            fragment.show(getActivity().getFragmentManager(), "");
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private boolean hasGoogleAccount() {
        // True when the AccountManager reports at least one account of type "com.google"; zero
        // accounts gives false.
        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
        return (accounts.length >= 1);
    }

    @Override
    public void onClick(View v) {
        // The ids are resolved by name on each click, and an id that matches none of the four is
        // ignored.
        int id = v.getId();
        if (id == SdkUtils.getResourceId(getActivity(), "id_btn_payment_card")) {
            showCardFragment();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_btn_payment_bank")) {
            showBankFragment();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_btn_payment_google")) {
            showGoogleFragment();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_btn_payment_SMS")) {
            showSmsFragment();
        }
    }
}
