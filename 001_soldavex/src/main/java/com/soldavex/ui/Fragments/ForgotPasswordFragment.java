package com.soldavex.ui.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldavex.Listener.SessionResponseHandler;
import com.soldavex.common.Constants;
import com.soldavex.util.SdkUtils;
import com.soldavex.storage.UserManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;
import com.soldavex.widget.IGTextView;

/**
 * Forgot-password screen with two collapsible sections, one for reset by email and one for reset
 * by SMS. The click handler keeps at most one section open at a time.
 */
public class ForgotPasswordFragment extends BaseFragment implements OnClickListener {
    private ImageView imgExpandMail, imgExpandSms;
    private IGButton btnSubmit, btnSendSms;
    private IGEditText txtUsername, txtEmailPhone;
    private IGTextView txtTitle, txtMail, txtDescriptionMail, txtSms, txtDescriptionSms;
    private RelativeLayout layoutExpandMail, layoutExpandSms;
    private LinearLayout layoutMail, layoutSms;
    private SessionResponseHandler listener;

    // Change language
    private ImageView imgLangEn, imgLangVi;

    /**
     * The email section starts open and the SMS section closed. initViews resets both flags, so a
     * re-created view always starts in this state.
     */
    private boolean isMailExpanded = true;
    private boolean isSmsExpanded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // requestFeature only takes effect before the dialog's content is set, so it runs
            // here, before inflation. It is skipped when the fragment is not shown as a dialog.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_forgot_pass_layout"), null);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void initViews() {

        isMailExpanded = true;
        isSmsExpanded = false;

        listener = new SessionResponseHandler();

        txtTitle = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_txt_Title_ForgotPassword"));
        // The text is English when !SdkUtils.isSessionEmpty() is true and Vietnamese otherwise. Every
        // string on this screen uses the same switch.
        txtTitle.setText(!SdkUtils.isSessionEmpty() ? "Forgot Password" : "Quên Mật Khẩu");
        txtMail = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_forget_txtMail"));
        txtMail.setText(!SdkUtils.isSessionEmpty() ? "Reset password via Email" : "Lấy lại mật khẩu thông qua Email");
        txtDescriptionMail = (IGTextView) rootView.findViewById(SdkUtils
                .getId(getActivity(), "id_decriptionMail"));
        // Html.fromHtml makes the b and br tags render as bold text and line breaks instead of
        // literal markup.
        txtDescriptionMail
                .setText(Html
                        .fromHtml(!SdkUtils.isSessionEmpty() ? "Enter your email address to reset your password. You may need to check your spam folder."
                                : "Nhập email của bạn để cấp lại mật khẩu. Bạn có thể phải check trong thư mục spam."));
        txtSms = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_forget_txtSMS"));
        txtSms.setText(!SdkUtils.isSessionEmpty() ? "Reset password via SMS" : "Lấy lại mật khẩu thông qua SMS");
        txtDescriptionSms = (IGTextView) rootView.findViewById(SdkUtils
                .getId(getActivity(), "id_decriptionSMS"));
        txtDescriptionSms
                .setText(Html
                        .fromHtml(!SdkUtils.isSessionEmpty() ? "<b>+ </b> Compose a message with syntax: <br><br><b>Ingame MK</b> [<b>USERNAME</b>] send to <b>8698</b></br></br><br><br><b>+ </b>Support only to mobile network operators : <b>Viettel, Vinaphone, Mobiphone, VietnamMobi.</b></br></br><br><br><b>+ </b>Cost 500 VNĐ/sms</br></br>"
                                : "Soạn Tin nhắn với cú pháp: <br><br><b>Ingame MK</b> [<b>Tên_Tài_Khoản</b>] gửi đến <b>8698</b></br></br><br><br>Chỉ hỗ trợ cho những nhà mạng: <b>Viettel, Vinaphone, Mobiphone, VietnamMobi.</b></br></br><br><br><b>+ </b>Phí 500 VNĐ/sms</br></br>"));

        layoutExpandMail = (RelativeLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_expandBtnMail"));
        layoutExpandMail.setOnClickListener(this);
        layoutExpandSms = (RelativeLayout) rootView.findViewById(SdkUtils
                .getId(getActivity(), "id_expandBtnSMS"));
        layoutExpandSms.setOnClickListener(this);
        layoutMail = (LinearLayout) rootView.findViewById(SdkUtils
                .getId(getActivity(), "id_forgotlayoutMail"));
        layoutSms = (LinearLayout) rootView.findViewById(SdkUtils
                .getId(getActivity(), "id_forgotlayoutSMS"));
        btnSubmit = (IGButton) rootView
                .findViewById(SdkUtils.getResourceId(getActivity(), "id_forget_btnSubmit"));
        btnSubmit.setText(!SdkUtils.isSessionEmpty() ? "Submit" : "Gửi");
        btnSubmit.setOnClickListener(this);
        btnSendSms = (IGButton) rootView
                .findViewById(SdkUtils.getResourceId(getActivity(), "id_forget_btnSendSMS"));
        btnSendSms.setText(!SdkUtils.isSessionEmpty() ? "Send SMS" : "Gửi SMS");
        btnSendSms.setOnClickListener(this);
        txtUsername = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_forget_txtUsername"));
        txtUsername.setHint(!SdkUtils.isSessionEmpty() ? "Username" : "Tài khoản");
        txtEmailPhone = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_forget_txtEmailPhone"));
        txtEmailPhone.setHint(!SdkUtils.isSessionEmpty() ? "Please enter your Email" : "Vui lòng nhập Email của bạn");
        imgExpandMail = (ImageView) rootView.findViewById(SdkUtils
                .getId(getActivity(), "id_imgexpandmail"));
        imgExpandSms = (ImageView) rootView
                .findViewById(SdkUtils.getResourceId(getActivity(), "id_imgexpandSMS"));

        imgExpandMail.setOnClickListener(this);
        imgExpandSms.setOnClickListener(this);

        imgLangEn = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_img_lang_en"));
        imgLangVi = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_img_lang_vi"));
        imgLangEn.setOnClickListener(this);
        imgLangVi.setOnClickListener(this);
    }

    /**
     * Both fields are required. Only an exact empty string is rejected, so a value of spaces
     * passes. The email format is checked only when the value contains "@". Any other non-empty
     * value goes through unchecked.
     */
    private boolean validateInput(String username, String emailPhone) {
        if (username.equals("") || emailPhone.equals("")) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ? "Must complete information."
                    : "Phải điền đầy đủ các thông tin.");
            return false;
        }
        if (emailPhone.contains("@")) {
            if (!SdkUtils.isValidEmail(emailPhone)) {
                SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ? "Email is invalid." : "Email không hợp lệ.");
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is sent and no progress is shown unless validation passes.
     */
    private void submitForgotPassword() {
        String username = txtUsername.getText().toString();
        String emailPhone = txtEmailPhone.getText().toString();
        if (validateInput(username, emailPhone)) {
            SdkUtils.showProgress(getActivity());
            SdkApiClient.getInstance().forgotPassword(username, emailPhone, listener.createResponseListener(),
                    listener.createDialogErrorListener());
        }
    }

    /**
     * The view ids come from SdkUtils.getId at runtime rather than constants, so they cannot be
     * switch labels. Hence this if/else chain.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_en")) {
            UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);
            SoldaVex.getInstance().updateLocale(this);
        } else if (viewId == SdkUtils.getResourceId(getActivity(), "id_img_lang_vi")) {
            UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
            SoldaVex.getInstance().updateLocale(this);
        } else if (viewId == SdkUtils.getResourceId(getActivity(), "id_expandBtnMail")) {
            // Opening the email section first closes the SMS section. Clicking the email header
            // while it is open closes it, leaving both sections closed.
            if (isSmsExpanded) {
                isSmsExpanded = false;
                imgExpandSms.setImageResource(SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_expand"));
                layoutSms.setVisibility(ViewGroup.GONE);
            }
            if (!isMailExpanded) {
                // drawable_ingame_img_expand1 marks an open section and drawable_ingame_img_expand
                // a closed one.
                imgExpandMail.setImageResource(SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_expand1"));
                layoutMail.setVisibility(ViewGroup.VISIBLE);
            } else {
                imgExpandMail.setImageResource(SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_expand"));
                layoutMail.setVisibility(ViewGroup.GONE);
            }
            // The flag flips after the views change, so it always matches what is visible.
            isMailExpanded = !isMailExpanded;
        } else if (viewId == SdkUtils.getResourceId(getActivity(), "id_expandBtnSMS")) {
            // This mirrors the email branch with the roles swapped.
            if (isMailExpanded) {
                isMailExpanded = false;
                imgExpandMail.setImageResource(SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_expand"));
                layoutMail.setVisibility(ViewGroup.GONE);
            }
            if (!isSmsExpanded) {
                imgExpandSms.setImageResource(SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_expand1"));
                layoutSms.setVisibility(ViewGroup.VISIBLE);
            } else {
                imgExpandSms.setImageResource(SdkUtils.getResourceId(getActivity(), "drawable_ingame_img_expand"));
                layoutSms.setVisibility(ViewGroup.GONE);
            }
            isSmsExpanded = !isSmsExpanded;
        } else if (viewId == SdkUtils.getResourceId(getActivity(), "id_forget_btnSubmit")) {
            submitForgotPassword();
        } else if (viewId == SdkUtils.getResourceId(getActivity(), "id_forget_btnSendSMS")) {
            // The SMS route needs only the username. The email field is not read.
            String username = txtUsername.getText().toString();
            if (!TextUtils.isEmpty(username)) {
                // The message goes to 8698. For username "abc" the body is "INGAME MK abc".
                sendSmsIntent("8698", "INGAME MK " + username);
            } else {
                SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ? "Must complete information."
                        : "Phải điền đầy đủ các thông tin.");
            }
        }
    }

    /**
     * Opens the messaging app with the number and body filled in. The user still has to send the
     * message.
     */
    private void sendSmsIntent(String phoneNumber, String content) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("address", phoneNumber);
        sendIntent.putExtra("sms_body", content);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }

}
