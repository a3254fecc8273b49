/*
 * Runs the sign-in screen. initViews finds each view in the inflated layout by resource name,
 * shows English text when SdkUtils.isSessionEmpty() is false and Vietnamese otherwise, and sends
 * every click to onClick. Password login, quick login and Facebook login each check the network
 * first. They then hand the work to SdkApiClient or FacebookManager, with ResponseHandler objects
 * supplying the success and error callbacks and a progress indicator shown once the request is
 * issued. Registration and password recovery open as a dialog when the activity is the task root;
 * otherwise they replace the shared fragment container and join the back stack.
 */
package com.soldavex.ui.Fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.facebook.FacebookManager;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.manager.SoldaVex;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;
import com.soldavex.widget.IGTextView;

public class LoginFragment extends BaseFragment implements View.OnClickListener {


    private IGButton loginButton;
    private ImageView quickLoginButton;

    private ImageView facebookButton;

    private ImageView viewPassButton;
    private ImageView restrictedButton;
    private ImageView clearUsernameButton;
    private IGEditText usernameField;

    private IGEditText passwordField;

    private LinearLayout registerButton;

    private IGTextView captionLabel;
    private IGTextView forgotPassLabel;
    private IGTextView quickLoginLabel;
    private IGTextView registerLabel;
    private IGTextView versionLabel;
    /**
     * False at start, which matches the masked password field and the dimmed view-password icon
     * that initViews sets up; only togglePasswordVisibility flips it.
     */
    private boolean passwordVisible;
    private SoldaVex sdk = SoldaVex.getInstance();
    /**
     * Built in initViews, while quickLoginInfo is built in createData; each supplies the dispatch
     * and error-dialog listeners for its own API call.
     */
    private ResponseHandler loginInfo;
    private ResponseHandler quickLoginInfo;
    /**
     * The most recently created view's fragment, assigned in onCreateView and read by isShowing();
     * it is never reset here, so it can point at a fragment that has since been removed.
     */
    private static LoginFragment instance;

    /**
     * Turns off dialog mode so the view is placed in a container by a transaction, not in a dialog
     * window. Fragments that should appear as dialogs, such as the users list in quickLogin,
     * switch it back on themselves.
     */
    public LoginFragment() {
        super();
        setShowsDialog(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recorded before inflation so isShowing() can see this fragment as soon as it gets a
        // view.
        instance = this;
        rootView = inflater.inflate(
                SdkUtils.getResourceId(getActivity(), "layout_ingame_login_layout"), null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An optional "username" argument pre-fills the field. This needs usernameField to be
        // assigned by initViews before onStart runs, or the call fails on a null field.
        Bundle arg = getArguments();
        if (arg != null) {
            String username = arg.getString("username");
            usernameField.setText(username);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void createData() {
        // Created here, not in initViews, so the quick-login callbacks exist apart from the
        // view-binding step.
        quickLoginInfo = new ResponseHandler();
    }

    @Override
    protected void initViews() {
        loginInfo = new ResponseHandler();
        captionLabel = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_caption_id"));
        // Each user-facing string below picks English when isSessionEmpty() is false and
        // Vietnamese when it is true.
        captionLabel.setText(!SdkUtils.isSessionEmpty() ? "Login to your account" : "Đăng nhập vào tài khoản");
        loginButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_btnLogin"));
        loginButton.setText(!SdkUtils.isSessionEmpty() ? "Login" : "Đăng nhập");
        loginButton.setOnClickListener(this);
        facebookButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_btnFacebookLogin"));
        facebookButton.setOnClickListener(this);
        quickLoginButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_btnQuickLogin"));
        quickLoginButton.setOnClickListener(this);
        quickLoginLabel = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_tvQuickLogin"));
        quickLoginLabel.setText(!SdkUtils.isSessionEmpty() ? "Quick login" : "Đăng nhập nhanh");
        registerButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_btnRegister"));
        registerButton.setOnClickListener(this);
        registerLabel = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_lblRegister"));
        registerLabel.setText(!SdkUtils.isSessionEmpty() ? "Register new account" : "Tạo tài khoản mới");
        usernameField = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_username"));
        usernameField.setHint(!SdkUtils.isSessionEmpty() ? "Username" : "Tài khoản");
        // Brightens the clear button whenever the field holds text and dims it when the field is
        // empty.
        usernameField.addTextChangedListener(createUsernameWatcher());
        clearUsernameButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_btnClearUsername"));
        clearUsernameButton.setOnClickListener(this);
        // 0.4 is the "inactive" alpha used throughout; the field starts empty, so the clear button
        // starts dimmed.
        clearUsernameButton.setAlpha(0.4f);
        passwordField = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_txtpassword"));
        passwordField.setHint(!SdkUtils.isSessionEmpty() ? "Password" : "Mật khẩu");
        viewPassButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_btnViewPass"));
        viewPassButton.setOnClickListener(this);
        // Dimmed to match passwordVisible starting false, that is, the password is masked.
        viewPassButton.setAlpha(0.4f);
        restrictedButton = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_btnRestricted"));
        restrictedButton.setOnClickListener(this);
        forgotPassLabel = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_forgot_pass"));
        SpannableString spanString = new SpannableString(!SdkUtils.isSessionEmpty() ? "Forgot password" : "Quên mật khẩu");
        // An italic StyleSpan from 0 to length covers the whole label; flag 0 gives the span no
        // special inclusive or exclusive behaviour.
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, spanString.length(), 0);
        forgotPassLabel.setText(spanString);
        forgotPassLabel.setOnClickListener(this);
        versionLabel = rootView.findViewById(SdkUtils.getResourceId(getActivity(),
                "id_login_sdkversion"));
        versionLabel.setText(!SdkUtils.isSessionEmpty() ? "Version 2.1" : "Phiên bản 2.1");
    }

    /**
     * Returns false when no instance has been created. Otherwise it is true only while the last
     * created fragment is attached and not in the middle of being removed.
     */
    public static boolean isShowing() {
        if (instance == null) {
            return false;
        }
        return instance.isAdded() && !instance.isRemoving();
    }

    public void facebookLogin() {
        // Without a network it shows the connection toast and stops, so FacebookManager is never
        // reached offline.
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Cannot connect to the server. Please check your Wifi/3G connection and try again." :
                    "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G.");
            return;
        }
        FacebookManager.getInstance().checkSession();
    }

    public void quickLogin() {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Cannot connect to the server. Please check your Wifi/3G connection and try again." :
                    "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G.");
            return;
        }
        // With no saved sessions it asks the server for a quick login directly, passing an empty
        // string as the first argument. With saved sessions it opens the users list instead.
        if (SdkUtils.getSessions().isEmpty()) {
            SdkApiClient.getInstance().quickLogin("",
                    quickLoginInfo.getDispatchListener(),
                    quickLoginInfo.getErrorDialogListener());
            SdkUtils.showProgress(getActivity());
        } else {
            // saved accounts exist: let the user pick one
            FragmentManager fm = getActivity().getFragmentManager();
            // Looks the dialog up by tag first, so repeated taps do not stack several users-list
            // dialogs.
            Fragment dialog = fm.findFragmentByTag(UsersListFragment.TAG);
            if (dialog == null) {
                UsersListFragment fragment = new UsersListFragment();
                // The users list is shown as a styled dialog, which is the opposite of the mode
                // this fragment's constructor sets for itself.
                fragment.setShowsDialog(true);
                fragment.setStyle(DialogFragment.STYLE_NORMAL, SdkUtils.getResourceId(getActivity(), "style_UserAlertDialog"));
                fragment.show(fm, UsersListFragment.TAG);
            }

        }
    }

    /**
     * The checks run in a fixed order: network, blank fields, username characters, password
     * characters. The first one that fails shows its toast and returns. For example, username
     * "user1" with an empty password stops at the blank check, and no request or progress
     * indicator is started.
     */
    public void login() {
        if (!SdkUtils.isNetworkAvailable()) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Cannot connect to the server. Please check your Wifi/3G connection and try again." :
                    "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G.");
            return;
        }
        final String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // Inputs are not trimmed here, unlike in RegisterFragment, so a value made only of spaces
        // is not caught as blank and goes on to the alphanumeric check.
        if (username.equals("") || password.equals("")) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "The account and password can not blank." :
                    "Tài khoản và mật khẩu không được phép để trống.");
            return;
        }
        if (!SdkUtils.isAlphanumeric(username)) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Only accept a-z, 0-9 characters for account name." :
                    "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
            return;
        }
        if (!SdkUtils.isAlphanumeric(password)) {
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Only accept a-z, 0-9 characters for password." :
                    "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");
            return;
        }
        SdkApiClient.getInstance().loginWithPassword(usernameField.getText().toString(),
                passwordField.getText().toString(),
                loginInfo.getDispatchListener(),
                loginInfo.getErrorDialogListener());
        // Shown after the request is issued. The ResponseHandler listeners passed above receive
        // the result.
        SdkUtils.showProgress(getActivity());
    }

    public void showRegister() {
        RegisterFragment registerFragment = new RegisterFragment();
        // When this activity is the task root, the registration form is shown as a dialog on the
        // activity's fragment manager. Otherwise it swaps into id_fragment_container with a
        // slide-up enter animation.
        if (getActivity().isTaskRoot()) {
            registerFragment.show(getActivity().getFragmentManager(), "");
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // An exit animation of 0 means the outgoing login view has no animation.
            ft.setCustomAnimations(SdkUtils.getResourceId(getActivity(), "animator_ingame_ani_up"),0);
            ft.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), registerFragment);
            // Adding the transaction to the back stack lets Back return to the login screen.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Only onTextChanged acts: an empty field gives alpha 0.4 and any text gives 1.
     */
    public TextWatcher createUsernameWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(TextUtils.isEmpty(s))
                    clearUsernameButton.setAlpha(0.4f);
                else
                    clearUsernameButton.setAlpha(1f);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Each click compares the view id with ids looked up by resource name. A click whose id
     * matches none of them does nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnLogin")) {
            login();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnRegister")) {
            showRegister();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnQuickLogin")) {
            quickLogin();
        } else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnFacebookLogin")) {
            facebookLogin();
        }else if (id == SdkUtils.getResourceId(getActivity(), "id_login_forgot_pass")) {
            showForgotPassword();
        }else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnClearUsername")) {
            clearUsernameButton.setAlpha(0.4f);
            // Clearing the text also fires the username watcher, which dims the button again. The
            // explicit setAlpha just above gives the same result right away.
            usernameField.setText("");
        }else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnViewPass")) {
            togglePasswordVisibility();
        }else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnRestricted")) {
            SdkUtils.openUrl("http://sdk-portal.example/");
        }
    }

    /**
     * Removing the transformation method shows plain text, and a new PasswordTransformationMethod
     * masks it again. The icon alpha follows the state.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            viewPassButton.setAlpha(1f);
            passwordField.setTransformationMethod(null);
        } else {
            viewPassButton.setAlpha(0.4f);
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Changing the transformation method moves the caret, so it is put back at the end of the
        // text.
        passwordField.setSelection(passwordField.getText().length());
    }
    /**
     * Uses the same dialog-versus-container rule as showRegister, but with no custom animation.
     */
    private void showForgotPassword() {

        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        if (getActivity().isTaskRoot()) {
            fragment.show(getActivity().getFragmentManager(), "");
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
