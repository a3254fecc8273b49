/*
 * Card top-up form in which the user picks a card rate from a spinner, types the serial and PIN,
 * and submits them through SdkApiClient.payByCard with the ResponseHandler's listeners. The
 * spinner keeps selectedRate in step with its selection, and the submit click checks the inputs
 * with isInputValid before sending, showing a toast instead when they fail. Tapping the rate row
 * opens CardRegulationsFragment, either as a dialog or in place of this fragment. initViews builds
 * its adapter from cardRates, so loadData has to run first.
 */
package com.soldavex.ui.bank;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavex.ui.Fragments.BaseFragment;
import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.payment.BankSpinnerAdapter;
import com.soldavex.payment.LoadOption;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;

import java.util.ArrayList;

public class CardPaymentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = CardPaymentFragment.class.getSimpleName();
    private Spinner cardSpinner;
    private TextView captionView, regulationsLink;
    private IGEditText pinInput, serialInput;
    private IGButton submitButton;
    private LinearLayout rateLayout, containerLayout;
    private BankSpinnerAdapter cardAdapter;
    /**
     * Starts as a new LoadOption from loadData and is replaced on each spinner selection;
     * isInputValid treats an id of -1 as no valid rate.
     */
    private LoadOption selectedRate;
    private ArrayList cardRates;
    private ResponseHandler paymentInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is non-null only when this fragment is shown as a dialog; the title feature
        // has to be requested before the content is set, hence here.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_card_payment_layout"), null);
        return rootView;
    }

    @Override
    protected void loadData() {
        selectedRate = new LoadOption();
        cardRates = PaymentConfig.getInstance().getCardList();

        paymentInfo = new ResponseHandler();
    }

    @Override
    protected void initViews() {
        captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
        captionView.setVisibility(View.VISIBLE);
        captionView.setText(!SdkUtils.isSessionEmpty() ? "Payment via Card" : "Thanh toán qua thẻ cào");
        serialInput = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_card_serial"));
        serialInput.setHint(!SdkUtils.isSessionEmpty() ? "Please fill serial number" : "Vui lòng nhập số serial");
        pinInput = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_card_pinnumber"));
        pinInput.setHint(!SdkUtils.isSessionEmpty() ? "Please fill card code" : "Vui lòng nhập mã thẻ");
        rateLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_card_rate"));
        rateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment fragment = new CardRegulationsFragment();
                // When the activity is the root of its task the rules open as a dialog; otherwise
                // they replace the fragment container.
                if (getActivity().isTaskRoot()) {
                    fragment.show(getActivity().getFragmentManager(), "");
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fragment);
                    // Putting the replace on the back stack lets the back button return to this
                    // form with its inputs.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
        regulationsLink = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_regulations"));
        regulationsLink.setText(!SdkUtils.isSessionEmpty() ? "Regulations conversion list" : "Danh sách quy định chuyển đổi");
        cardSpinner = (Spinner) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_cardlist"));
        cardAdapter = new BankSpinnerAdapter(getActivity(), cardRates);
        cardSpinner.setAdapter(cardAdapter);
        cardSpinner.setOnItemSelectedListener(this);

        submitButton = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btnCardPayment"));
        submitButton.setText(!SdkUtils.isSessionEmpty() ? "Submit" : "Xác nhận");
        submitButton.setOnClickListener(this);

        containerLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(context, "id_card_payment_container"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Tablets get 200dp side margins on the shared params and keep the container's own
        // padding. Phones instead pad the container by 20dp sides and a 65dp bottom in portrait,
        // or 70dp sides and a 3dp bottom otherwise.
        if (SdkUtils.isTablet(getActivity())) {
            layoutParams.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0, SdkUtils.dpToPx(getActivity(), 200), 0);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerLayout.setPadding(SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 10),
                    SdkUtils.dpToPx(context, 20), SdkUtils.dpToPx(context, 65));
        } else {
            containerLayout.setPadding(SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 10),
                    SdkUtils.dpToPx(context, 70), SdkUtils.dpToPx(context, 3));
        }

        // The caption, spinner and button share this params object. The inputs get their own
        // copy, so the height and margins set below are theirs alone.
        captionView.setLayoutParams(layoutParams);
        cardSpinner.setLayoutParams(layoutParams);
        submitButton.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(layoutParams);
        // The copy keeps the tablet's 200dp side margins, so on a tablet each input is 50dp high
        // with 200dp sides and 8dp above and below.
        layoutParams.height = SdkUtils.dpToPx(getActivity(), 50);
        layoutParams.topMargin = SdkUtils.dpToPx(getActivity(), 8);
        layoutParams.bottomMargin = SdkUtils.dpToPx(getActivity(), 8);
        serialInput.setLayoutParams(layoutParams);
        pinInput.setLayoutParams(layoutParams);
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 indexes cardRates directly; this holds because the spinner adapter was built over
        // the same list.
        selectedRate = (LoadOption) cardRates.get(arg2);
    }

    /**
     * Leaves the last selectedRate unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The button id is resolved by name on each click; clicks from any other view are ignored.
        if (v.getId() == SdkUtils.getResourceId(getActivity(), "id_btnCardPayment")) {
            String cardPIN = pinInput.getText().toString();
            String cardSerial = serialInput.getText().toString();
            // These values are read before validation and read again inside isInputValid.
            int cardRateId = selectedRate.getId();
            if (isInputValid()) {
                SdkApiClient.getInstance().payByCard(cardPIN, cardSerial,
                        cardRateId, paymentInfo.getDispatchListener(),
                        paymentInfo.getErrorDialogListener());
                // The progress dialog is shown only after the request is handed to the client;
                // nothing in this class dismisses it.
                SdkUtils.showProgress(getActivity());
            } else {
                SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ? "Card info is invalid, please check and try again"
                        : "Thông tin thẻ chưa hợp lệ, vui lòng kiểm tra và thử lại");
            }
        }
    }

    /**
     * Only emptiness is checked: TextUtils.isEmpty is true for null or length 0, so a serial of "
     * " passes, and any rate id other than -1 is accepted.
     */
    private boolean isInputValid() {
        String cardPIN = pinInput.getText().toString();
        String cardSerial = serialInput.getText().toString();
        int cardRateId = selectedRate.getId();
        if (TextUtils.isEmpty(cardSerial) || TextUtils.isEmpty(cardPIN) || cardRateId == -1) {
            return false;
        }
        return true;
    }
}
