/*
 * Builds the payment picker: localized labels, a header with the host app's icon and name and the
 * current session's username, and one tile for each payment method. Each tile is sized by device
 * type and orientation, then either shown with this fragment as its click listener or hidden
 * without one, so onClick only ever receives clicks from enabled methods. Each payment branch
 * opens its screen the same way: as a dialog when the activity is the task root, and otherwise by
 * replacing id_fragment_container on the back stack. Google payment also needs a Google account on
 * the device, and PaymentActivity.signIn is called when there is none. The customer-care entry
 * opens a web page that carries the user's name, id and app name.
 */
package com.soldavex.ui.Fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.soldavex.storage.UserManager;
import com.soldavex.common.Constants;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.ui.bank.SmsPaymentFragment;
import com.soldavex.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen listing card, bank and Google payment. Each tile appears only if PaymentConfig
 * enables that method.
 * SMS payment (SmsPaymentFragment) has its tile here too, under the same rule.
 */
public class PaymentMethodFragment extends BaseFragment implements
		OnClickListener {

	private FrameLayout cardButtonLayout;
	private FrameLayout bankButtonLayout;
	private FrameLayout googleButtonLayout;
	private TextView customerCareText;
	private TextView captionText;
	private TextView cardLabel;
	private TextView bankLabel;
	private TextView googleLabel;
	private ImageView langEnIcon, langViIcon, gameIcon;
	private TextView gameNameView, usernameView;
	private FrameLayout smsButtonLayout;
	private TextView smsLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title bar is dropped only in dialog mode, before the inflated layout becomes the
		// dialog's content.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),
				"layout_ingame_choose_payment_method_layout"), null);
		return rootView;
	}

	@Override
	protected void initData() {
	}

	@SuppressLint("NewApi")
	@Override
	protected void initViews() {
		captionText = (TextView) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_caption_id"));
		// Vietnamese text when isSessionEmpty() is true, English otherwise; the bank and Google
		// labels read the same either way, and SMS is not switched at all.
		captionText.setText( (SdkUtils.isSessionEmpty()) ? "Chọn cách thức thanh toán" :"Choose payment method" );
		cardLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_paymentcard_textname"));
		cardLabel.setText( (SdkUtils.isSessionEmpty()) ? "Thẻ cào" :"Card"  );
		bankLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_paymentbank_textname"));
		bankLabel.setText((SdkUtils.isSessionEmpty()) ? "Bank" : "Bank");
		
		googleLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_paymentgoogle_textname"));
		googleLabel.setText((SdkUtils.isSessionEmpty()) ? "Google" : "Google");
		smsLabel = (TextView) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_paymentSMS_textname"));
		smsLabel.setText("SMS");
		
		gameIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_game_icon"));
		// Icon and name come from the host application through SdkUtils.
		gameIcon.setImageDrawable(SdkUtils.getAppIcon(getActivity()));
		gameNameView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_game_name"));
		gameNameView.setText(SdkUtils.getAppName(getActivity().getApplicationContext()));
		
		IGSession session = SdkUtils.getCurrentSession();
		usernameView = (TextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_payment_username"));
		// With no current session the username view keeps its layout text, but tapping it still
		// opens UserInfoActivity.
		if (session != null)
			usernameView.setText(session.getUsername());
		usernameView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SdkUtils.startActivitySingleTop(getActivity(), UserInfoActivity.class);
			}
		});
		
		langEnIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_en"));
		langViIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_img_lang_vi"));
		langEnIcon.setOnClickListener(this);
		langViIcon.setOnClickListener(this);
		
		
		cardButtonLayout = (FrameLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_btn_payment_card"));
		bankButtonLayout = (FrameLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_btn_payment_bank"));
		googleButtonLayout = (FrameLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_btn_payment_google"));
		smsButtonLayout = (FrameLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_btn_payment_SMS"));
	
		customerCareText = (TextView) rootView.findViewById(SdkUtils
				.getResourceId(activity, "id_customer_care"));
		customerCareText.setText((SdkUtils.isSessionEmpty()) ? "* Chăm Sóc Khách Hàng"
				: "* Customer Care");
		customerCareText.setOnClickListener(this);
		// One params object is shared by the caption and all four tiles: 200dp sides and 10dp
		// vertical on tablets, 50dp sides and 5dp vertical on landscape phones, and only 5dp
		// vertical on portrait phones.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		if (SdkUtils.isTablet(getActivity())) {
			params.setMargins(SdkUtils.dpToPx(getActivity(), 200),
					SdkUtils.dpToPx(getActivity(), 10),
					SdkUtils.dpToPx(getActivity(), 200),
					SdkUtils.dpToPx(getActivity(), 10));
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.setMargins(SdkUtils.dpToPx(getActivity(), 50),
						SdkUtils.dpToPx(getActivity(), 5),
						SdkUtils.dpToPx(getActivity(), 50),
						SdkUtils.dpToPx(getActivity(), 5));
			} else {
				params.setMargins(0, SdkUtils.dpToPx(getActivity(), 5), 0,
						SdkUtils.dpToPx(getActivity(), 5));
			}
		}

		captionText.setLayoutParams(params);
		cardButtonLayout.setLayoutParams(params);
		bankButtonLayout.setLayoutParams(params);
		googleButtonLayout.setLayoutParams(params);	
		smsButtonLayout.setLayoutParams(params);
		// Listeners are attached only to enabled tiles; a GONE tile takes no space and never
		// reaches onClick. The bank, Google and SMS tiles below follow the same rule.
		if (PaymentConfig.getInstance().isCardEnabled()) {
			cardButtonLayout.setVisibility(View.VISIBLE);
			cardButtonLayout.setOnClickListener(this);
		} else {
		
			cardButtonLayout.setVisibility(View.GONE);
		}
		if (PaymentConfig.getInstance().isBankEnabled()) {
			bankButtonLayout.setVisibility(View.VISIBLE);
			bankButtonLayout.setOnClickListener(this);
		} else {
			bankButtonLayout.setVisibility(View.GONE);
		}
		
		if (PaymentConfig.getInstance().isGoogleEnabled()) {
			googleButtonLayout.setVisibility(View.VISIBLE);
			googleButtonLayout.setOnClickListener(this);
		} else {
			googleButtonLayout.setVisibility(View.GONE);
		}
		if (PaymentConfig.getInstance().isSmsEnabled()) {
			smsButtonLayout.setVisibility(View.VISIBLE);
			smsButtonLayout.setOnClickListener(this);
		} else {
			smsButtonLayout.setVisibility(View.GONE);
		}
	}

	private void openCardPayment() {
		CardPaymentFragment cardFragment = new CardPaymentFragment();
		// As task root, the screen shows as a standalone dialog on the activity's fragment
		// manager. Otherwise it replaces whatever fills id_fragment_container, and addToBackStack
		// lets Back return to this picker.
		if (getActivity().isTaskRoot()) {
			cardFragment.show(getActivity().getFragmentManager(), "");
		} else {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();

			transaction.replace(SdkUtils.getResourceId(getActivity(),
					"id_fragment_container"), cardFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * Same dialog-or-replace rule as openCardPayment, here for the bank screen.
	 */
	private void openBankPayment() {
		BankPaymentFragment bankFragment = new BankPaymentFragment();
		if (getActivity().isTaskRoot()) {
			bankFragment.show(getActivity().getFragmentManager(), "");
		} else {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(SdkUtils.getResourceId(getActivity(),
					"id_fragment_container"), bankFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
	
	private void openGooglePayment() {
		// Without any Google account the payment screen is not opened; PaymentActivity.signIn is
		// called instead.
		if(hasGoogleAccount())
		{
			GooglePaymentFragment googleFragment = new GooglePaymentFragment();
			if (getActivity().isTaskRoot()) {
				googleFragment.show(getActivity().getFragmentManager(), "");
			} else {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(SdkUtils.getResourceId(getActivity(),
						"id_fragment_container"), googleFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}else{
			//show google account sign in
			PaymentActivity.signIn();
			
		}
	
	}

	/**
	 * Same dialog-or-replace rule, here for SmsPaymentFragment.
	 */
	private void openSmsPayment() {
		SmsPaymentFragment smsFragment = new SmsPaymentFragment();
		if (getActivity().isTaskRoot()) {
			smsFragment.show(getActivity().getFragmentManager(), "");
		} else {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(SdkUtils.getResourceId(getActivity(),
					"id_fragment_container"), smsFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	private boolean hasGoogleAccount() {
		AccountManager accMgr = AccountManager.get(getActivity());

		// Check whether any Google account exists on the device
		Account[] accsByTypeGO = accMgr
				.getAccountsByType("com.google");

		// One or more accounts of type "com.google" is enough; this method does not pick which
		// account to use.
		if (accsByTypeGO.length >= 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the customer-care request from the stored user JSON. Username and app name go through
	 * Uri.encode, so spaces or '&' in them cannot break the query string.
	 */
	private void openCustomerCare() {
		Intent callIntent = null;
		try {
			IGSession session = new IGSession(new JSONObject(
					UserManager.getInstance().getCurrentUser()));
			callIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://service.example/open.php?username="
							+ Uri.encode(session.getUsername()) + "&userid=" + session.getUserId()
							+ "&gamename="
							+ Uri.encode(SdkUtils.getAppName(activity))));
		} catch (JSONException e) {
			// If the stored user JSON cannot be parsed, the same page opens without any query
			// parameters.
			callIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://service.example/open.php"));
			e.printStackTrace();
		}

		// Started from the context held by SoldaVex, not from this fragment.
		SoldaVex.getInstance().getContext().startActivity(callIntent);
	}

	public void refreshLanguage() {
		SoldaVex.getInstance().updateLocale(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch resolves its id name through SdkUtils.getResourceId on every click and
		// compares it with the clicked view's id.
		int id = v.getId();
		// The language flags store the choice first and then let SoldaVex apply the locale to this
		// fragment; the remaining branches each open one payment screen or the customer-care page.
		if (id == SdkUtils.getResourceId(getActivity(), "id_img_lang_en")) {
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);
			refreshLanguage();
		} else if (id == SdkUtils.getResourceId(getActivity(), "id_img_lang_vi")) {
			UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
			refreshLanguage();
		} else if (id == SdkUtils.getResourceId(getActivity(), "id_btn_payment_card")) {
			openCardPayment();
		} else if (id == SdkUtils.getResourceId(getActivity(),
				"id_btn_payment_bank")) {
			openBankPayment();
		} else if (id == SdkUtils.getResourceId(getActivity(),
				"id_btn_payment_google")) {
			// Can end in a sign-in request instead of a screen; see openGooglePayment.
			openGooglePayment();
		
		} else if (id == SdkUtils.getResourceId(getActivity(),
				"id_customer_care")) {
			openCustomerCare();
		} else if (id == SdkUtils.getResourceId(getActivity(),
				"id_btn_payment_SMS")) {
			openSmsPayment();
		}
	}
}
