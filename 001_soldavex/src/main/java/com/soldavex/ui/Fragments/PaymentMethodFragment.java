package com.soldavex.ui.Fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavex.storage.UserManager;
import com.soldavex.common.Constants;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.ConfigManager;
import com.soldavex.model.IGSession;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.widget.IGTextView;

/**
 * Payment method picker: shows only the methods ConfigManager enables and opens the matching
 * payment fragment.
 */
public class PaymentMethodFragment extends BaseFragment implements View.OnClickListener {
	
	
    // UI elements
    private RelativeLayout cardButton, bankButton, googleButton;
    private ImageView langEnIcon, langViIcon, gameIcon;
    private IGTextView gameNameView, captionView, cardLabel, bankLabel, googleLabel;
    private TextView usernameView;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			// Remove title if displayed as Dialog
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_choose_payment_method_layout"),null);
		return rootView;
	}
	

	@Override
	protected void initData() {

	}

	@SuppressLint("NewApi")
	@Override
	protected void initViews() {
		captionView = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id")); 
		captionView.setText(!SdkUtils.isSessionEmpty() ? "Choose payment method" : "Chọn cách thức thanh toán");
		
		cardLabel = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_paymentcard_textname"));
		cardLabel.setText(!SdkUtils.isSessionEmpty() ? "Card" : "Thẻ cào");
		
		bankLabel = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_paymentbank_textname"));
		bankLabel.setText(!SdkUtils.isSessionEmpty() ? "E-Banking" : "E-Banking");
		
		googleLabel = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_paymentgoogle_textname"));
		googleLabel.setText(!SdkUtils.isSessionEmpty() ? "Google" : "Google");
		
		gameIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_game_icon"));
		gameIcon.setImageDrawable(SdkUtils.getAppIcon(getActivity()));
		gameNameView = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_game_name"));
		gameNameView.setText(SdkUtils.getAppName(getActivity().getApplicationContext()));
		
		IGSession session = SdkUtils.getCurrentSession();
		usernameView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_payment_username"));
		// The username is filled in only when a session exists.
		if (usernameView != null && session != null)
			usernameView.setText(session.getUsername());
		// Tapping the username switches to UserInfoActivity.
		usernameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SdkUtils.startActivitySingleTop(getActivity(), UserInfoActivity.class);
			}
		});
		
		cardButton =  (RelativeLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_payment_card"));
		bankButton =  (RelativeLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_payment_bank"));
		googleButton = (RelativeLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_payment_google"));
		// A disabled method is hidden and gets no click listener, so onClick never sees its id.
		if (ConfigManager.getInstance().isCardEnabled()) {
			Log.i("ChoosePaymentFragment", "has card");
			cardButton.setVisibility(View.VISIBLE);
			cardButton.setOnClickListener(this);
		} else {
			cardButton.setVisibility(View.GONE);
		}
		if (ConfigManager.getInstance().isBankEnabled()) {
			Log.i("ChoosePaymentFragment", "has bank");
			bankButton.setVisibility(View.VISIBLE);
			bankButton.setOnClickListener(this);
		} 
		else {
			bankButton.setVisibility(View.GONE);
		}
		
		if (ConfigManager.getInstance().isGoogleEnabled()) {
			Log.i("ChoosePaymentFragment", "has google");
			googleButton.setVisibility(View.VISIBLE);
			googleButton.setOnClickListener(this);
		} 
		else {
			googleButton.setVisibility(View.GONE);
		}

		langEnIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_en"));
		langViIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_vi"));
		langEnIcon.setOnClickListener(this);
		langViIcon.setOnClickListener(this);
		
	}


	
	
	private void openCardPayment() {
		CardPaymentFragment frag = new CardPaymentFragment();
		// As task root, the card form is shown as a dialog through the Activity's FragmentManager.
		// Otherwise it replaces the payment container and is added to the back stack, so Back
		// returns to this picker.
		if (getActivity().isTaskRoot()) {
			frag.show(getActivity().getFragmentManager(), "");
		} else {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Replace whatever is in the fragment_container view with this fragment,
			// and add the transaction to the back stack
			transaction.replace(SdkUtils.getResourceId(getActivity(), "id_payment_fragment_container"), frag);
			transaction.addToBackStack(null);
			// Commit the transaction
			transaction.commit();
		}
	}
	
	private void openBankPayment() {
		BankPaymentFragment frag = new BankPaymentFragment();
		// Same dialog-or-replace rule as the card form.
		if (getActivity().isTaskRoot()) {
			frag.show(getActivity().getFragmentManager(), "");
		} else {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Replace whatever is in the fragment_container view with this fragment,
			// and add the transaction to the back stack
			transaction.replace(SdkUtils.getResourceId(getActivity(), "id_payment_fragment_container"), frag);
			transaction.addToBackStack(null);
			// Commit the transaction
			transaction.commit();
		}
	}
	
	private void openGooglePayment() {
		// The Google flow opens only when the device holds at least one Google account. Otherwise
		// PaymentActivity.startSignIn() is called instead.
		if (hasGoogleAccount()) {
			GooglePaymentFragment frag = new GooglePaymentFragment();
			if (getActivity().isTaskRoot()) {
				frag.show(getActivity().getFragmentManager(), "");
			} else {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				// Replace whatever is in the fragment_container view with this fragment,
				// and add the transaction to the back stack
				transaction.replace(SdkUtils.getResourceId(getActivity(), "id_payment_fragment_container"), frag);
				transaction.addToBackStack(null);
				// Commit the transaction
				transaction.commit();
			}
		} else {
			// No Google account on the device
			PaymentActivity.startSignIn();
		}
	}
	
	/**
	 * Counts AccountManager accounts of type "com.google"; any count of one or more returns true.
	 */
	private boolean hasGoogleAccount(){
		AccountManager manager = AccountManager.get(getActivity());
		Account[] accounts = manager.getAccountsByType("com.google");
		 int possibleEmails = accounts.length;

		 if (possibleEmails >= 1) {
		     return true;
		 }
		 return false;
	}
	
	public void refreshLanguage() {
		SoldaVex.getInstance().updateLocale(this);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The language is stored first, then updateLocale runs for this fragment.
		if(viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_en")) {
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);
			refreshLanguage();
		}
		else if(viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_vi")) {
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
			refreshLanguage();
		}
		else if (viewId == SdkUtils.getResourceId(getActivity(), "id_btn_payment_card")) {
			openCardPayment();
		} else if (viewId == SdkUtils.getResourceId(getActivity(), "id_btn_payment_bank")) {
			openBankPayment();
		} else if (viewId == SdkUtils.getResourceId(getActivity(), "id_btn_payment_google")) {
			openGooglePayment();
		}
	}

}
