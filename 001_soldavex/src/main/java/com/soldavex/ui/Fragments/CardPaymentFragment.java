package com.soldavex.ui.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavex.storage.UserManager;
import com.soldavex.common.Constants;
import com.soldavex.util.SdkUtils;
import com.soldavex.Listener.SessionResponseHandler;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.model.CardItem;
import com.soldavex.model.CardSpinnerAdapter;
import com.soldavex.model.ConfigManager;
import com.soldavex.model.PaymentPackage;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;
import com.soldavex.widget.IGTextView;

import java.util.ArrayList;

/**
 * Card payment screen: lists the conversion packages, lets the user pick a card type, and sends
 * the PIN, serial and card type id as a card payment request.
 */
public class CardPaymentFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private ArrayList packages;

	private SessionResponseHandler paymentListener;

	private TextView titleView, captionView;

	private ArrayList cardTypes;

	private CardSpinnerAdapter cardTypeAdapter;

	// UI elements
	private LinearLayout packageList;

	private Spinner cardSpinner;

	private IGButton submitButton;

	private IGEditText serialInput;
	private IGEditText pinInput;
	
	private static final String TAG = CardPaymentFragment.class.getSimpleName();
	
	private CardItem selectedCardType;
	
	private IGTextView packagesInfoView;
	
	private ImageView langEnIcon, langViIcon, expandIcon;
	private LayoutInflater inflater;
	private RelativeLayout expandButton;
	/**
	 * Tracks whether the package list has been toggled open; the first tap on the expand button
	 * shows it.
	 */
	private boolean expanded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because initViews inflates one row per package with this inflater.
		this.inflater = inflater;
		if (getDialog() != null) {
			// Remove title if displayed as Dialog
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		// Resources are looked up by name, and the layout is inflated without a parent.
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_card_payment_layout"), null);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the conversion-rules label when there are no packages. This relies on initData
		// having set packages and on initViews having found the label.
		if (this.packages.isEmpty()) {
			this.packagesInfoView.setVisibility(View.GONE);
		} 
		else {
			this.packagesInfoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {
		// Placeholder, so that the submit handler and isFormValid can call getId() before the
		// spinner reports any selection.
		this.selectedCardType = new CardItem();
		this.cardTypes = ConfigManager.getInstance().getCards();
		this.packages = ConfigManager.getInstance().getTypePay1Packages();
		this.paymentListener = new SessionResponseHandler();
	}

	@Override
	protected void initViews() {

		expandButton = (RelativeLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_expandBtnRegular"));
		expandButton.setOnClickListener(this);
		
		
		captionView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));
		// Each label picks between two fixed strings based on !SdkUtils.isSessionEmpty(), not on
		// LanguageManager.
		captionView.setText(!SdkUtils.isSessionEmpty() ? "Please supply card info:" : 
			"Vui lòng cung cấp thông tin thẻ cào:");
		
		packagesInfoView = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_card_packages_info"));
		packagesInfoView.setText(!SdkUtils.isSessionEmpty() ? "Regulations conversion" : "Quy định chuyển đổi");
		
		titleView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_text_Title"));
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(!SdkUtils.isSessionEmpty() ? "Payment via Card" : "Thanh toán qua thẻ cào");		
		serialInput = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_card_serial"));
		serialInput.setHint(!SdkUtils.isSessionEmpty() ? "Please fill serial number" : "Vui lòng nhập số serial");
		pinInput = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_card_pinnumber"));
		pinInput.setHint(!SdkUtils.isSessionEmpty() ? "Please fill card code" : "Vui lòng nhập mã thẻ");
		langEnIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_en"));
		langViIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_vi"));
		expandIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_imgexpand"));
		
		langEnIcon.setOnClickListener(this);
		langViIcon.setOnClickListener(this);
		
		packageList = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_packages"));
		// Adds one row per package, in list order.
		for (int i=0;i<packages.size();i++){
			int packageTexLayout = SdkUtils.getResourceId(getActivity(), "layout_ingame_card_text_layout");
			View rootPackageView=inflater.inflate(packageTexLayout,null);
			TextView moneyView=(TextView) rootPackageView.findViewById(SdkUtils.getResourceId(getActivity(), "id_textMoney"));
			// Type 3 shows the raw amount with " $". Every other type shows the amount through
			// SdkUtils.formatNumber with " VND".
			if (((PaymentPackage) this.packages.get(i)).getType() == 3)
				moneyView.setText(((PaymentPackage) this.packages.get(i)).getAmount() + " $");
			else
				moneyView.setText(SdkUtils.formatThousands(((PaymentPackage) this.packages.get(i)).getAmount()) + " VND");
			TextView valueView=(TextView) rootPackageView.findViewById(SdkUtils.getResourceId(getActivity(), "id_textValue"));
			// Shown as value, a space, then currency.
			valueView.setText(((PaymentPackage) this.packages.get(i)).getValue()+" "+ ((PaymentPackage) this.packages.get(i)).getCurrency());
			packageList.addView(rootPackageView);
		}
		
		cardSpinner = (Spinner) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_cardlist"));
		this.cardTypeAdapter = new CardSpinnerAdapter(getActivity(),
				this.cardTypes);
		cardSpinner.setAdapter(this.cardTypeAdapter);
		cardSpinner.setOnItemSelectedListener(this);

		submitButton = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btnCardPayment"));
		submitButton.setText(!SdkUtils.isSessionEmpty() ? "Submit" : "Xác nhận");
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The adapter was built from cardTypes, so the spinner position indexes the same list.
		this.selectedCardType = (CardItem) this.cardTypes.get(position);

	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}

	public void refreshLanguage() {
		SoldaVex.getInstance().updateLocale(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// View ids are compared against ids resolved by resource name on every click.
		if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_en")) {
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);
			refreshLanguage();
		} else if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_vi")) {
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
			refreshLanguage();
		} else if (viewId == SdkUtils.getResourceId(getActivity(), "id_btnCardPayment")){
			String pinCode = pinInput.getText().toString();
			String serialNumber = serialInput.getText().toString();
			int cardTypeId = this.selectedCardType.getId();
			// A request is sent only when the form passes; otherwise only a toast is shown.
			if (isFormValid()) {
				// The progress indicator is shown before the request starts.
				SdkUtils.showProgress(getActivity());
				SdkApiClient.getInstance().payByCard(pinCode, serialNumber, cardTypeId,
						this.paymentListener.createResponseListener(), this.paymentListener.createDialogErrorListener());
			} else {
				SdkUtils.showToast(getActivity(),!SdkUtils.isSessionEmpty() ? "Card info is invalid, please check and try again" : "Thông tin thẻ chưa hợp lệ, vui lòng kiểm tra và thử lại");
			}
		}
		else if (viewId == SdkUtils.getResourceId(getActivity(), "id_expandBtnRegular")) {
			// Swaps the arrow drawable together with the list visibility, then flips the flag.
			if (expanded == false){
				expandIcon.setImageResource(SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_expand1"));
				packageList.setVisibility(View.VISIBLE);
			}
			else {
				expandIcon.setImageResource(SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_expand"));
				packageList.setVisibility(View.GONE);
			}
				
			expanded = !expanded;
		}
	}
	
	/**
	 * True only when the serial and PIN are both non-empty and the card type id is not -1.
	 * Whitespace-only input counts as non-empty.
	 */
	private boolean isFormValid() {
		String pinCode = pinInput.getText().toString();
		String serialNumber = serialInput.getText().toString();
		int cardTypeId = this.selectedCardType.getId();
		return !TextUtils.isEmpty(serialNumber)
				&& !TextUtils.isEmpty(pinCode) && cardTypeId != -1;
	}

}
