/*
 * Password-recovery screen with two tabs. On the mail tab, the username and the email (or other
 * contact text) go to SdkApiClient.forgotPassword once validateInput approves them; a
 * ResponseHandler's listeners take the reply while a progress indicator shows. The SMS tab swaps
 * in instructions, and its button opens the messaging app with a message built from the username.
 * updateLayoutWidths sizes the container and splits its width between the two tab headers at setup
 * and after each configuration change. It reads the view fields, so it must run after they are
 * found.
 */
package com.soldavex.ui.Fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;
import com.soldavex.widget.IGTextView;

public class ForgotPasswordFragment extends BaseFragment implements
		OnClickListener {
	private IGButton submitButton;
	private IGButton sendSmsButton;
	private IGEditText usernameInput;
	private IGEditText emailPhoneInput;
	private IGTextView descriptionText;
	private LinearLayout mailTab;
	private LinearLayout smsTab;
	private LinearLayout mailLayout;
	private LinearLayout smsLayout;
	private LinearLayout containerLayout;

	/**
	 * Created at the start of initViews; both of its listeners are passed with every
	 * forgotPassword call.
	 */
	private ResponseHandler requestCallbacks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),
				"layout_ingame_forgot_pass_layout"), null);
		return rootView;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		requestCallbacks = new ResponseHandler();

		mailTab = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_btn_tab_Mail"));
		// The mail tab starts selected; from then on onClick keeps exactly one of the two tabs
		// selected.
		mailTab.setSelected(true);
		smsTab = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_btn_tab_SMS"));
		mailLayout = (LinearLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forgotlayoutMail"));
		smsLayout = (LinearLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forgotlayoutSMS"));
		containerLayout = (LinearLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forgotlayoutContainer"));
		// Runs only after containerLayout, mailTab and smsTab are found, because it reads their
		// current heights.
		updateLayoutWidths();

		mailTab.setOnClickListener(this);
		smsTab.setOnClickListener(this);

		descriptionText = (IGTextView) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_decriptionSMS"));
		// Html.fromHtml turns the br tags into line breaks; the same text is set again whenever
		// the mail tab is clicked.
		descriptionText
				.setText(Html
						.fromHtml((SdkUtils.isSessionEmpty()) ? "* Nhập email của bạn để cấp lại mật khẩu. <br>Bạn có thể phải check trong thư mục spam.</br>"
								: "* Enter your email address to reset your password. <br>You may need to check your spam folder.</br>"));

		submitButton = (IGButton) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forget_btnSubmit"));
		submitButton
				.setText((SdkUtils.isSessionEmpty()) ? "Gửi" : "Submit");
		submitButton.setOnClickListener(this);
		sendSmsButton = (IGButton) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forget_btnSendSMS"));
		sendSmsButton.setText((SdkUtils.isSessionEmpty()) ? "Gửi SMS"
				: "Send SMS");
		sendSmsButton.setOnClickListener(this);

		usernameInput = (IGEditText) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forget_txtUsername"));
		usernameInput.setHint((SdkUtils.isSessionEmpty()) ? "Tài khoản"
				: "Username");
		emailPhoneInput = (IGEditText) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forget_txtEmailPhone"));
		emailPhoneInput
				.setHint((SdkUtils.isSessionEmpty()) ? "Vui lòng nhập Email của bạn"
						: "Please enter your Email");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes the available width and the landscape padding, so the container and tab
		// widths are computed again.
		updateLayoutWidths();
	}

	private void updateLayoutWidths() {
		// New params on each call: the width is computed below, and the height is kept from the
		// container's current params.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// init default portrait mode
		int displayWidth = SdkUtils.getDefaultDisplay2(getActivity())
				.getWidth() - SdkUtils.dpToPx(getActivity(), 40);

		// Worked example in dp: a landscape phone gets the screen width minus 40 minus 200, and a
		// landscape tablet the screen width minus 40 minus 800; portrait only loses the 40.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int padding = (SdkUtils.isTablet(getActivity())) ? 400 : 100;

			displayWidth -= SdkUtils.dpToPx(getActivity(), 2 * padding);
		}
		params.width = displayWidth;
		params.height = containerLayout.getLayoutParams().height;

		if (containerLayout != null) {
			containerLayout.setLayoutParams(params);
		}
		if (mailTab != null) {
			// Each tab gets half the container width, and integer division drops the odd pixel, so
			// 1001px gives two 500px tabs.
			mailTab.setLayoutParams(new LayoutParams(displayWidth / 2,
					mailTab.getLayoutParams().height));
		}

		if (smsTab != null) {
			// The SMS tab copies the mail tab's height so both headers line up.
			smsTab.setLayoutParams(new LayoutParams(displayWidth / 2, mailTab
					.getLayoutParams().height));
		}

	}

	private boolean validateInput(String username, String emailPhone) {
		// The check is equals(""), so a field holding only spaces counts as filled.
		if (username.equals("") || emailPhone.equals("")) {
			SdkUtils.showToast(
					getActivity(),
					(SdkUtils.isSessionEmpty()) ? "Phải điền đầy đủ các thông tin."
							: "Must complete information.");
			return false;
		} else if (emailPhone.contains("@")
				&& !SdkUtils.isValidEmail(emailPhone)) {

			// Only text containing '@' is checked as an email. Text without it, such as "12345",
			// passes, while "abc@" is checked and fails if isValidEmail rejects it.
			SdkUtils.showToast(getActivity(), (SdkUtils.isSessionEmpty()) ? "Email không hợp lệ."
					: "Email is invalid.");
			return false;
		}
		return true;
	}

	private void submitForgotPassword() {
		String username = usernameInput.getText().toString();
		String emailPhone = emailPhoneInput.getText().toString();

		// A failed validation has already shown its toast, so nothing else happens.
		if (validateInput(username, emailPhone)) {
			SdkApiClient.getInstance().forgotPassword(username, emailPhone,
					requestCallbacks.getDispatchListener(),
					requestCallbacks.getErrorDialogListener());
			// The progress indicator is shown only when a request was actually sent.
			SdkUtils.showProgress(getActivity());

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tab clicks swap which layout is visible and rewrite the description; the two buttons
		// each read only the fields they need.
		if (id == SdkUtils.getResourceId(getActivity(), "id_btn_tab_Mail")) {
			mailLayout.setVisibility(View.VISIBLE);
			smsLayout.setVisibility(View.GONE);
			mailTab.setSelected(true);
			smsTab.setSelected(false);
			descriptionText.setText(Html
					.fromHtml((SdkUtils.isSessionEmpty()) ? "* Nhập email của bạn để cấp lại mật khẩu. <br>Bạn có thể phải check trong thư mục spam.</br>"
							: "* Enter your email address to reset your password. <br>You may need to check your spam folder.</br>"));
		} else if (id == SdkUtils.getResourceId(getActivity(), "id_btn_tab_SMS")) {
			mailLayout.setVisibility(View.GONE);
			smsLayout.setVisibility(View.VISIBLE);
			smsTab.setSelected(true);
			mailTab.setSelected(false);
			descriptionText
					.setText(Html
							.fromHtml((SdkUtils.isSessionEmpty()) ? "* Soạn Tin nhắn với cú pháp: <br><b>Ingame MK</b> <b>Tên_Tài_Khoản</b> gửi đến <b>8098</b></br><br>* Chỉ hỗ trợ cho những nhà mạng:</br><br><b>Viettel, Vinaphone, Mobiphone, VietnamMobi.</b></br><br>* Phí 500 VND/sms</br>"
									: "* Compose a message with syntax: <br><b>Ingame MK</b> <b>USERNAME</b> send to <b>8098</b></br><br>* Support only to mobile network operators : </br><br><b>Viettel, Vinaphone, Mobiphone, VietnamMobi.</b></br><br>* Cost 500 VND/sms</br>"));
		} else if (id == SdkUtils.getResourceId(getActivity(),
				"id_forget_btnSubmit")) {
			submitForgotPassword();
		} else if (id == SdkUtils.getResourceId(getActivity(),
				"id_forget_btnSendSMS")) {
			String username = usernameInput.getText().toString();
			if (!TextUtils.isEmpty(username)) {
				// The body follows the syntax given in the SMS tab description, with the username
				// appended. For user "abc" it reads "INGAME MK abc".
				sendSms("8098", "INGAME MK " + username);
			} else {
				// An empty username cannot form the message, so the same missing-information toast
				// as in validateInput is shown.
				SdkUtils.showToast(
						getActivity(),
						(SdkUtils.isSessionEmpty()) ? "Phải điền đầy đủ các thông tin."
								: "Must complete information.");
			}
		}
	}

	private void sendSms(String destination, String sms) {
		// ACTION_VIEW with the messaging MIME type and the address and sms_body extras opens a
		// compose screen with number and text filled in. The user still has to press send; no SMS
		// is sent from this code.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);

		smsIntent.putExtra("address", destination);

		// Set message we want to send
		smsIntent.putExtra("sms_body", sms);

		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}
}
