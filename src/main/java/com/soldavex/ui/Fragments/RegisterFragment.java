/*
 * Collects username, password, email and phone for a new account and sends them through
 * SdkApiClient.register, with a ResponseHandler supplying the callbacks. initViews finds the views
 * and labels them in English or Vietnamese depending on SdkUtils.isSessionEmpty(). It adds
 * per-field editor-action checks that flag a bad value when Next or Done is pressed, and text
 * watchers that clear that flag on the next edit. register() checks the full rule set again on its
 * own, so the per-field flags give early feedback but never block submission. Links lead back to a
 * fresh LoginFragment, the terms dialog or an external page.
 */
package com.soldavex.ui.Fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;

/**
 * Registration form. It uses the same language rule as the login screen: English unless the UI
 * language is Vietnamese.
 */
public class RegisterFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Created in initViews; register() passes its dispatch and error-dialog listeners to the API
     * call.
     */
    private ResponseHandler listener;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private ImageView viewPassButton;

    private ImageView restrictedButton;
    /**
     * These four hold trimmed form values. register() overwrites all of them, and the username
     * editor action also overwrites username.
     */
    String username;
    String password;
    String email;
    String phone;

    /**
     * Scratch value shared by the password, phone and email editor actions; each overwrites it
     * before checking.
     */
    String pendingInput;
    /**
     * Static, so every RegisterFragment sends the same value with each registration. It starts as
     * an empty string.
     */
    public static String promoCode = "";
    private IGButton registerButton;
    private TextView captionLabel;
    private TextView loginLabel;
    private TextView versionLabel;
    private boolean passwordVisible;
    private LinearLayout loginLayout;
    /**
     * Public and static, assigned each time a view is created; nothing here clears it.
     */
    public static RegisterFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getDialog() is non-null only when shown as a dialog, as in LoginFragment.showRegister.
        // requestFeature must run before the window's content is set, which happens after
        // onCreateView returns.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        instance = this;
        rootView = inflater.inflate(
                SdkUtils.getResourceId(getActivity(), "layout_ingame_register_layout"),
        		null);

        return rootView;
    }

    @Override
    protected void createData() {
    }

    @Override
    protected void initViews() {
        // Needs rootView from onCreateView; every lookup below goes through it by resource name.
        registerButton = rootView
                .findViewById(SdkUtils.getResourceId(getActivity(),
                        "id_register_btnRegister"));
        registerButton.setText(!SdkUtils.isSessionEmpty() ? "Register" : "Đăng ký");
        registerButton.setOnClickListener(this);
        listener = new ResponseHandler();
        usernameEdit = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_register_txtname"));
        usernameEdit.setHint(!SdkUtils.isSessionEmpty() ? "Username" : "Tài khoản");

        passwordEdit = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_register_txtpassword"));
        passwordEdit.setHint(!SdkUtils.isSessionEmpty() ? "Password" : "Mật khẩu");
        emailEdit = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_register_txtEmail"));
        emailEdit.setHint(!SdkUtils.isSessionEmpty() ? "Email" : "Email");
        phoneEdit = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_register_txtphone"));
        phoneEdit.setHint(!SdkUtils.isSessionEmpty() ? "Phonenumber" : "Điện thoại");

        restrictedButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_register_btnRestricted"));
        restrictedButton.setOnClickListener(this);
        // The terms title has no field of its own. Its clicks go to onClick, which opens the terms
        // dialog.
        rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_term_title")).setOnClickListener(this);
        viewPassButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_register_btnViewPass"));
        // Dimmed because passwordVisible starts false.
        viewPassButton.setAlpha(0.4f);
        captionLabel = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_register_caption"));
        captionLabel.setText(!SdkUtils.isSessionEmpty() ? "Fill out your information" : "Điền thông tin của bạn");
        loginLabel = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_register_tvLogin"));
        loginLabel.setText(!SdkUtils.isSessionEmpty() ? "Login to your account" : "Đăng nhập vào tài khoản");
        // Looked up by the same resource name as the version label on the login screen.
        versionLabel = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_sdkversion"));
        versionLabel.setText(!SdkUtils.isSessionEmpty() ? "Version 2.1" : "Phiên bản 2.1");
        loginLayout = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_register_btnLogin"));
        // This row has its own listener instead of going through onClick.
        loginLayout.setOnClickListener(createLoginClickListener());
        // On Next or Done, a username with non-alphanumeric characters gets an inline error. An
        // empty field is allowed through, so blank values are left for register() to report.
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:

                        username = usernameEdit.getText().toString().trim();
                        if (username.toString() != null && !username.equals("") && !SdkUtils.isAlphanumeric(username)) {
                            usernameEdit.setError(!SdkUtils.isSessionEmpty() ?
                                    "Only accept a-z, 0-9 characters for account name." :
                                    "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
                            // Returning true consumes the action, so focus stays on the field with
                            // the error. Returning false below lets the keyboard's normal Next or
                            // Done behaviour run.
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes the error, even if the new text is still invalid; the check
                // runs again only on the next Next or Done.
                usernameEdit.setError(null);
            }
        });
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        // Trimmed before checking, so leading or trailing spaces do not trigger
                        // the character error.
                        pendingInput = passwordEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(pendingInput) && !SdkUtils.isAlphanumeric(pendingInput)) {
                            passwordEdit.setError(!SdkUtils.isSessionEmpty() ?
                                    "Only accept a-z, 0-9 characters for password." :
                                    "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordEdit.setError(null);
            }
        });
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        pendingInput = phoneEdit.getText().toString().trim();
                        // Phone format is decided by SdkUtils.isValidPhone; an empty value raises
                        // no error.
                        if (!TextUtils.isEmpty(pendingInput) && !SdkUtils.isValidPhone(pendingInput)) {
                            phoneEdit.setError(!SdkUtils.isSessionEmpty() ?
                                    "Phone number is invalid." :
                                    "Số điện thoại không hợp lệ.");
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneEdit.setError(null);
            }
        });
        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        pendingInput = emailEdit.getText().toString().trim();
                        // Same pattern for email, checked by SdkUtils.isValidEmail.
                        if (!TextUtils.isEmpty(pendingInput) && !SdkUtils.isValidEmail(pendingInput)) {
                            emailEdit.setError(!SdkUtils.isSessionEmpty() ?
                                    "Email is invalid." :
                                    "Email không hợp lệ.");
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                emailEdit.setError(null);
            }
        });
        // The toggle uses its own listener, so onClick has no branch for it.
        viewPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
    }

    /**
     * Each click builds a new LoginFragment with no arguments, so its onStart finds no "username"
     * to pre-fill. The transaction goes on the back stack.
     */
    private View.OnClickListener createLoginClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                LoginFragment loginFragment = new LoginFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(SdkUtils.getResourceId(getActivity(), "animator_ingame_ani_up"),0);
                ft.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), loginFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        };
    }

    /**
     * The checks run in order and only the first failure's toast is shown: all four fields
     * present, username and password alphanumeric, both 5 to 16 characters, then phone and email
     * format. Example: username "abcd" with password "pass12" passes the character checks but
     * fails the length check (4 < 5), so no request is sent.
     */
    public void register(boolean promotion) {
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        // All four trimmed fields are required. Because of this, the later phone and email checks
        // always see non-empty values.
        if (username.equals("") || password.equals("") || phone.equals("") || email.equals(""))
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Must complete information." :
                    "Phải điền đầy đủ các thông tin.");
        else if (!SdkUtils.isAlphanumeric(username))
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Only accept a-z, 0-9 characters for account name." :
                    "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
        else if (!SdkUtils.isAlphanumeric(password)) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Only accept a-z, 0-9 characters for password." :
                    "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");
        } else if (username.length() < 5 || username.length() > 16) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "The account name required length from 5 to 16 characters." :
                    "Tên tài khoản cần phải có chiều dài từ 5 đến 16 ký tự.");
        } else if (password.length() < 5 || password.length() > 16) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "The password required length from 5 to 16 characters." :
                    "Mật khẩu cần phải có chiều dài từ 5 đến 16 ký tự.");
        } else if (!phone.equals("") && !SdkUtils.isValidPhone(phone)) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Phone number is invalid." :
                    "Số điện thoại không hợp lệ.");
        } else if (!email.equals("") && !SdkUtils.isValidEmail(email)) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Email is invalid." :
                    "Email không hợp lệ.");
        } else {
            // The request is sent only when every check passes. It includes the static promoCode,
            // and the progress indicator follows.
            SdkApiClient.getInstance().register(username, password, email, phone, promoCode,
                    listener.getDispatchListener(), listener.getErrorDialogListener());
            SdkUtils.showProgress(getActivity());
        }

    }

    /**
     * Same toggle logic as the login screen: clear the transformation to show the password, add a
     * new mask to hide it, then move the caret to the end.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            viewPassButton.setAlpha(1f);
            passwordEdit.setTransformationMethod(null);
        } else {
            viewPassButton.setAlpha(0.4f);
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        }
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    /**
     * The terms are always shown as a dialog on the activity's fragment manager, whatever the
     * task-root state.
     */
    private void showTerms() {
        TermsFragment fragment = new TermsFragment();
        fragment.show(getActivity().getFragmentManager(), "");
    }

    /**
     * Registration is started here with false; the login row and view-password toggle have their
     * own listeners and do not pass through this method.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == SdkUtils.getResourceId(getActivity(), "id_register_btnRegister")) {
            register(false);
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_term_title")) {
            showTerms();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_register_btnRestricted")) {
            SdkUtils.openUrl("http://sdk-portal.example/");
        }
    }
}
