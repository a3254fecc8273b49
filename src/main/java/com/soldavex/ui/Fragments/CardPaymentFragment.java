/*
 * Card top-up screen: the user picks a card type from a spinner filled with PaymentConfig's card
 * list, types serial and code, and submits them through SdkApiClient.payByCard with the listeners
 * of one ResponseHandler. The spinner's current choice is kept in selectedCard, which both
 * validation and the request read. Texts are Vietnamese when SdkUtils.isSessionEmpty() is true and
 * English otherwise, and the flag icons store a language and ask SoldaVex to apply it to this
 * screen. The rate row opens RegulationsFragment, as a dialog when the activity is the task root
 * and otherwise inside id_fragment_container on the back stack.
 */
package com.soldavex.ui.Fragments;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.common.Constants;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.DistributorSpinnerAdapter;
import com.soldavex.payment.LoadOption;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.storage.UserManager;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;

import java.util.ArrayList;

public class CardPaymentFragment extends BaseFragment implements
		OnClickListener, OnItemSelectedListener {
	private static final String TAG = CardPaymentFragment.class.getSimpleName();
	private IGButton submitButton;
	private IGEditText pinInput;
	private IGEditText serialInput;
	private LinearLayout rateLayout;
	private TextView captionText;
	private TextView regulationsLabel;
	private LinearLayout containerLayout;
	/**
	 * Created once in initData; its dispatch and error-dialog listeners are passed with every
	 * payByCard request from this screen.
	 */
	private ResponseHandler requestCallbacks;
	private DistributorSpinnerAdapter cardAdapter;
	private Spinner cardSpinner;
	/**
	 * The same list instance backs cardAdapter, so a spinner position indexes it directly in
	 * onItemSelected.
	 */
	private ArrayList cardList;
	private ImageView langEnIcon, langViIcon;

	/**
	 * Starts as a fresh LoadOption so getId() can be called before the spinner has reported any
	 * selection.
	 */
	private LoadOption selectedCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only in dialog mode: the title bar is dropped here, before the inflated layout becomes
		// the dialog's content, because window features must be requested before content is set.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),
				"layout_ingame_card_payment_layout"), null);
		return rootView;
	}

	@Override
	protected void initData() {
		selectedCard = new LoadOption();
		// initViews builds the spinner adapter from this list, so it has to be loaded here first.
		cardList = PaymentConfig.getInstance().getCardList();
		requestCallbacks = new ResponseHandler();
	}

	@Override
	protected void initViews() {
		captionText = (TextView) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_caption_id"));
		captionText.setVisibility(View.VISIBLE);
		captionText.setText((SdkUtils.isSessionEmpty()) ? "Thanh toán qua thẻ cào"
				: "Payment via Card");

		serialInput = (IGEditText) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_card_serial"));
		serialInput
				.setHint((SdkUtils.isSessionEmpty()) ? "Vui lòng nhập số serial"
						: "Please fill serial number");
		pinInput = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_card_pinnumber"));
		pinInput.setHint((SdkUtils.isSessionEmpty()) ? "Vui lòng nhập mã thẻ"
				: "Please fill card code");

		rateLayout = (LinearLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_card_rate"));

		rateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// show quy dinh
				RegulationsFragment regulationsFragment = new RegulationsFragment();
				// As task root, the list is shown as a separate dialog; otherwise it replaces this
				// screen in id_fragment_container, and addToBackStack lets Back return to the card
				// form.
				if (getActivity().isTaskRoot()) {
					regulationsFragment.show(getActivity().getFragmentManager(),
							"");
				} else {
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					transaction
							.replace(SdkUtils.getResourceId(getActivity(),
									"id_fragment_container"),
									regulationsFragment);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});
		regulationsLabel = (TextView) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_regulations"));
		regulationsLabel.setText((SdkUtils.isSessionEmpty()) ? "Danh sách quy định chuyển đổi"
				: "Regulations conversion list");

		cardSpinner = (Spinner) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_cardlist"));
		cardAdapter = new DistributorSpinnerAdapter(getActivity(), cardList);
		cardSpinner.setAdapter(cardAdapter);
		// Every selection change goes through onItemSelected below and updates selectedCard.
		cardSpinner.setOnItemSelectedListener(this);

		submitButton = (IGButton) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_btnCardPayment"));
		submitButton.setText((SdkUtils.isSessionEmpty()) ? "Xác nhận"
				: "Submit");
		submitButton.setOnClickListener(this);

		langEnIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_en"));
		langViIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_vi"));
		langEnIcon.setOnClickListener(this);
		langViIcon.setOnClickListener(this);

		containerLayout = (LinearLayout) rootView
				.findViewById(SdkUtils.getResourceId(activity,
						"id_card_payment_container"));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Tablets get 200dp side margins on the shared params; phones instead pad the container,
		// with 20dp sides and a 65dp bottom in portrait, and 70dp sides and a 3dp bottom in
		// landscape.
		if (SdkUtils.isTablet(getActivity())) {
			params.setMargins(SdkUtils.dpToPx(getActivity(), 200), 0,
					SdkUtils.dpToPx(getActivity(), 200), 0);
		} else {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				containerLayout.setPadding(
						SdkUtils.dpToPx(activity, 20),
						SdkUtils.dpToPx(activity, 10),
						SdkUtils.dpToPx(activity, 20),
						SdkUtils.dpToPx(activity, 65));
			} else {
				containerLayout.setPadding(
						SdkUtils.dpToPx(activity, 70),
						SdkUtils.dpToPx(activity, 10),
						SdkUtils.dpToPx(activity, 70),
						SdkUtils.dpToPx(activity, 3));
			}
		}

		// These three views share one params object, so on a tablet each one gets the same 200dp
		// side margins and wraps its height.
		captionText.setLayoutParams(params);
		cardSpinner.setLayoutParams(params);
		submitButton.setLayoutParams(params);
		// The inputs get their own copy, so the height and margins below are theirs alone.
		params = new LayoutParams(params);
		// The copy keeps the side margins. On a tablet each input ends up 50dp high, with 200dp
		// left and right and 8dp above and below; on a phone only the height and the vertical
		// margins apply.
		params.height = SdkUtils.dpToPx(getActivity(), 50);
		params.topMargin = SdkUtils.dpToPx(getActivity(), 8);
		params.bottomMargin = SdkUtils.dpToPx(getActivity(), 8);

		serialInput.setLayoutParams(params);
		pinInput.setLayoutParams(params);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// position comes from cardAdapter, which wraps this same cardList, so it is in range as
		// long as the list is not replaced.
		selectedCard = (LoadOption) cardList.get(position);
	}

	/**
	 * Leaves the previous selectedCard in place.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {

	}

	public void refreshLanguage() {
		// Called after UserManager has stored the new language; applying it to this fragment is
		// left to SoldaVex.
		SoldaVex.getInstance().updateLocale(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The language is stored first, then updateLocale rebuilds this screen in it.
		if (v.getId() == SdkUtils.getResourceId(getActivity(), "id_img_lang_en")) {
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);
			refreshLanguage();
		} else if (v.getId() == SdkUtils.getResourceId(getActivity(), "id_img_lang_vi")) {
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
			refreshLanguage();
		} else if (v.getId() == SdkUtils.getResourceId(getActivity(),
				"id_btnCardPayment")) {
			String cardPin = pinInput.getText().toString();
			String cardSerial = serialInput.getText().toString();
			int distributorId = selectedCard.getId();
			// isInputValid reads the same widgets again. A request goes out only when both fields
			// are non-empty and the selected card's id is not -1.
			if (isInputValid()) {
				SdkApiClient.getInstance().payByCard(cardPin, cardSerial,
						distributorId,
						requestCallbacks.getDispatchListener(),
						requestCallbacks.getErrorDialogListener());
				// The progress indicator appears once the request has been handed to SdkApiClient.
				SdkUtils.showProgress(getActivity());
			} else {
				// Invalid input sends nothing; a toast in the current language asks the user to
				// check the card.
				SdkUtils.showToast(
						getActivity(),
						(SdkUtils.isSessionEmpty()) ? "Thông tin thẻ chưa hợp lệ, vui lòng kiểm tra và thử lại"
								: "Card info is invalid, please check and try again");
			}
		}

	}

	private boolean isInputValid() {
		String cardPin = pinInput.getText().toString();
		String cardSerial = serialInput.getText().toString();
		int distributorId = selectedCard.getId();
		// TextUtils.isEmpty treats null and "" alike, while spaces count as filled. Example:
		// serial "123" with an empty pin gives false, and both fields filled with id -1 also gives
		// false.
		if (!TextUtils.isEmpty(cardSerial) && !TextUtils.isEmpty(cardPin)
				&& distributorId != -1) {
			return true;
		} else {
			return false;
		}
	}

}
