/*
 * Shows a two-tab account screen, one tab with a form for editing username, password, email and
 * phone and one with the payment log. initViews (which needs contentView from onCreateView) binds
 * the views, sizes the layout and fills the form from the current session. The Update button runs
 * submitUpdate, which checks the inputs in order and, once they pass, sends them through
 * SdkApiClient.updateInfo. Opening the transaction tab calls getPaymentLog. Both requests report
 * back through the ResponseHandler created in onCreateView, and updateUserData turns a JSON result
 * into the shared transaction adapter.
 */
package com.soldavex.ui.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldavex.Listener.ResponseHandler;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.model.IGSession;
import com.soldavex.model.Transaction;
import com.soldavex.model.TransactionListAdapter;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;

import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set by the constructor to the most recently constructed fragment, so the static click
     * handlers act on that object; it stays null until one is constructed.
     */
    public static UserInfoFragment instance = null;
    public boolean dirty = false;
    protected View contentView;
    /**
     * Starts false, matching a password field that begins masked; togglePasswordVisibility and
     * onClick both flip it.
     */
    private boolean passwordVisible = false;

    private ImageView usernameIcon;
    private ImageView emailIcon;
    private ImageView phoneIcon;
    private TextView suggestText;
    private TextView passwordQuestion;
    private TextView userTitle;
    private TextView transactionTitle;
    private LinearLayout usernameBox;
    private LinearLayout transactionContainer;
    private LinearLayout userTabButton;
    private LinearLayout transactionTabButton;
    private LinearLayout userLayoutContainer;
    private IGButton updateButton;
    private IGButton skipButton;
    private ImageButton viewPassButton;
    private ScrollView userScroll;
    public static EditText usernameField;
    public static EditText passwordField;
    public static EditText emailField;
    public static EditText phoneField;
    public static ListView transactionList;
    public static ProgressBar loadingBar;
    public static TextView emptyText;

    /**
     * Copy of the session's levelUpdate taken in initInputFields: below 1 leaves the username
     * editable and checked, 1 or more locks it.
     */
    private int accountState;
    /**
     * Created in onCreateView, so submitUpdate and the transaction tab can only send requests
     * after the view has been created.
     */
    private ResponseHandler listener;


    public UserInfoFragment() {
        this.instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(SdkUtils.getResourceId(getActivity(),"layout_ingame_show_user_info_layout"), container, false);
        // Keeps this fragment object across configuration changes such as rotation instead of
        // recreating it.
        setRetainInstance(true);
        listener = new ResponseHandler();
        return contentView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // accountState and usernameBox are only set in initInputFields, so initViews must have run
        // before this point; a locked account gets a disabled username box instead of the white
        // background.
        if (accountState < 1) {
            usernameBox.setBackgroundColor(Color.WHITE);
        } else {
            usernameBox.setEnabled(false);
        }
    }

    @Override
    protected void onSetup() {

    }

    @Override
    protected void initViews() {

        userScroll = (ScrollView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_userinfo_container"));
        transactionContainer = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_Transactioninfo_container"));
        userLayoutContainer = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_UserlayoutContainer"));
        userTabButton = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_tab_UserInfo"));
        transactionTabButton = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_tab_Transaction"));
        userTabButton.setSelected(true);
        userTabButton.setOnClickListener(this);
        transactionTabButton.setOnClickListener(this);

        userTitle = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_tab_user_title"));
        userTitle.setText(!SdkUtils.isSessionEmpty() ? "User Information" : "Tài khoản");
        transactionTitle = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_tab_trans_title"));
        transactionTitle.setText(!SdkUtils.isSessionEmpty() ? "Transaction Log" : "Giao dịch");

        adjustLayout();
        initInputFields();
        initTransactionList();
    }

    /**
     * Sizes the form to the screen: display width minus dpToPx(40), minus dpToPx(200) more in
     * landscape or dpToPx(600) on tablets, with each tab half of that. For example, with a display
     * width of 1080 where dpToPx(40) gives 120 and dpToPx(200) gives 600, landscape yields 360 and
     * each tab gets 180.
     */
    private void adjustLayout() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        int width = SdkUtils.getDefaultDisplay2(getActivity()).getWidth() - SdkUtils.dpToPx(getActivity(),40);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int addition = 200;
            if (SdkUtils.isTablet(getActivity())) addition = 600;
            width = width - SdkUtils.dpToPx(getActivity(), addition);
        }
        params.width = width;
        // Keeps the container's existing height and replaces only its width.
        params.height = userLayoutContainer.getLayoutParams().height;

        if (userLayoutContainer != null) userLayoutContainer.setLayoutParams(params);
        if (userTabButton != null) userTabButton.setLayoutParams(new LinearLayout.LayoutParams(width/2, userTabButton.getLayoutParams().height));
        if (transactionTabButton != null) transactionTabButton.setLayoutParams(new LinearLayout.LayoutParams(width/2, transactionTabButton.getLayoutParams().height));

    }
    /**
     * Parses the JSON into transactions and stores a new adapter on the Transaction singleton; the
     * item click handler reads transactions back from that adapter by position.
     */
    public void updateUserData(JSONObject result) {
        Transaction.getInstance().adapter = new TransactionListAdapter(getActivity(), Transaction.parseTransactions(result));
    }

    /**
     * Checks the trimmed inputs in a fixed order, and the first failing check shows a single toast
     * and sends nothing. Each message uses the first text when isSessionEmpty() is false and the
     * second otherwise.
     */
    private void submitUpdate() {

        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();
        final String email =  emailField.getText().toString().trim();
        final String phone =  phoneField.getText().toString().trim();

        IGSession session = SdkUtils.getCurrentSession();
        // An empty username is refused before anything else, so every later branch can rely on a
        // non-empty username.
        if (TextUtils.isEmpty(username)) {

            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "The account can not blank." : "Tên tài khoản không được phép rỗng.");

        } else if (session == null) {

            // the player logged out from this screen
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                    "Please log in again." : "Vui lòng đăng nhập lại.");

        } else if ((TextUtils.isEmpty(password.trim())) && (TextUtils.isEmpty(email.trim())) && (TextUtils.isEmpty(phone.trim())) && session.getLevelUpdate() == 1) {
            // This branch runs only when password, email and phone are empty after trimming and
            // levelUpdate is 1, so a raw length above zero means that field holds only whitespace.
            // Focus then moves to the first such field in the order email, password, phone, and no
            // request is sent.
            if (emailField.getText().length() > 0) {
                emailField.requestFocus();
            } else if (passwordField.getText().length() > 0) {
                passwordField.requestFocus();
            } else {
                if (phoneField.isEnabled() && phoneField.getText().length() > 0) {
                    phoneField.requestFocus();
                }
            }
        } else if (session.getLevelUpdate() == 0 && !username.trim().equals("") && (!SdkUtils.isAlphanumeric(username))) {

            // The username checks apply only while levelUpdate is 0, the state in which the
            // username field is still editable.
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                "Only accept a-z, 0-9 characters for account name." :
                "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");

        } else if (session.getLevelUpdate() == 0 && !username.trim().equals("") && (username.length() < 5 || username.length() > 16)) {

            // Allows 5 to 16 characters inclusive: "abcd" is refused, while "abcde" and a
            // 16-character name pass.
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                "The account name required length from 5 to 16 characters." :
                "Tên tài khoản cần phải có chiều dài từ 5 đến 16 ký tự.");

        } else if (!password.equals("") && (!SdkUtils.isAlphanumeric(password))) {

            // The password is optional: an empty one skips both password checks, and a non-empty
            // one must be alphanumeric and 5 to 16 characters long.
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                "Only accept a-z, 0-9 characters for password." :
                "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");

        } else if (!password.equals("") && (password.length() < 5 || password.length() > 16)) {

            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                "The password required length from 5 to 16 characters." :
                "Mật khẩu cần phải có chiều dài từ 5 đến 16 ký tự.");

        } else if (!email.equals("") && !SdkUtils.isValidEmail(email)) {

            // Email and phone are validated only when filled in; an empty value passes here and is
            // sent as a space.
            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                "Email is invalid." : "Email không hợp lệ.");

        } else if (!phone.equals("") && !SdkUtils.isValidPhone(phone)) {

            SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ?
                "Phone number is invalid." : "Số điện thoại không hợp lệ.");

        } else if (!username.trim().equals("") ||
            !password.trim().equals("") ||
            !email.trim().equals("") ||
            !phone.trim().equals("")){


            // empty fields are sent as a single space
            SdkApiClient.getInstance().updateInfo(
                username.equals("") ? " ": username,
                password.equals("") ? " ": password,
                email.equals("") ? " ": email,
                phone.equals("") ? " ": phone,
                listener.getDispatchListener(),
                listener.getErrorDialogListener());

            // The progress indicator is shown after the request is started; this method does not
            // hide it.
            SdkUtils.showProgress(getActivity());
        }
    }
    private void skipUpdate()
    {
        // Skipping only calls UserInfoActivity.sendLevelUpdate; nothing entered in the form is
        // sent.
        UserInfoActivity.sendLevelUpdate();
    }
    /**
     * Static entry points that forward to the fragment held in instance; onClick routes the Update
     * and Skip buttons through these.
     */
    public static void onUpdateClicked() {
        instance.submitUpdate();
    }
    public static void onSkipClicked() {
        instance.skipUpdate();
    }
    private void initTransactionList() {
        transactionList = (ListView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_log"));
        emptyText = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_text"));
        emptyText.setText(!SdkUtils.isSessionEmpty() ? "You have not made any payment" : "Bạn chưa có lịch sử thanh toán");
        // The empty-list message starts hidden and is hidden again each time the transaction tab
        // opens.
        emptyText.setVisibility(View.GONE);
        loadingBar = (ProgressBar) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_loading"));
        transactionList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent view not to take over touch events, so the list can scroll
                // inside the surrounding layout. Returning false lets the list still handle the
                // event itself.
                contentView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Looks up the tapped row in the adapter stored by updateUserData, which must
                // already be set by the time a row can be tapped.
                com.soldavex.model.Transaction transaction = Transaction.getInstance().adapter.getTransaction(position);
                // Joins four values with underscores, so an id "A1", amount 500, response time t
                // and type k become "A1_500_t_k".
                String clipboardText = transaction.getTransactionId() + "_" + transaction.getAmount() + "_" + transaction.getResponseTime() + "_" + transaction.getType();
                ClipboardManager clipboard = (ClipboardManager) getActivity().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Transaction Info", clipboardText);
                clipboard.setPrimaryClip(clip);
                if (!SdkUtils.isSessionEmpty()) {
                    SdkUtils.showToast(getActivity(), "Copied to clipboard.");
                } else {
                    SdkUtils.showToast(getActivity(), "Đã sao chép.");
                }
            }
        });
    }
    /**
     * Binds the form views, fills them from the current session, adds live check icons and wires
     * the password toggle.
     */
    private void initInputFields(){

        usernameField = (EditText) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtUsername"));
        usernameField.setHint(!SdkUtils.isSessionEmpty() ? "Username" : "Tài khoản");
        passwordField = (EditText) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtPassword"));
        passwordField.setHint(!SdkUtils.isSessionEmpty() ? "New password" : "Mật khẩu mới");
        emailField = (EditText) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtEmail"));
        emailField.setHint(!SdkUtils.isSessionEmpty() ? "Email" : "Email");
        phoneField = (EditText) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtphone"));
        phoneField.setHint(!SdkUtils.isSessionEmpty() ? "Phonenumber" : "Điện thoại");
        usernameBox = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_box_username"));
        suggestText = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_suggest_update_info"));
        suggestText.setText(!SdkUtils.isSessionEmpty() ? "[Warning] You should change account information for the next login time" : "[Cảnh báo] Bạn nên thay đổi thông tin tài khoản cho lần đăng nhập sau này");
        passwordQuestion = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_update_password_question"));
        passwordQuestion.setText(!SdkUtils.isSessionEmpty() ? "Do you wanna change password?" : "Bạn có muốn thay đổi mật khẩu ?");
        usernameIcon = (ImageView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_imgUsername"));
        emailIcon = (ImageView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_imgEmail"));
        phoneIcon = (ImageView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_imgPhone"));
        updateButton = (IGButton) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btnInfoUpdate"));
        updateButton.setText(!SdkUtils.isSessionEmpty() ? "Update" : "Cập nhật");
        updateButton.setOnClickListener(this);
        skipButton = (IGButton) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btnSkipUpdate"));
        skipButton.setText(!SdkUtils.isSessionEmpty() ? "Skip" : "Bỏ qua");
        skipButton.setOnClickListener(this);
        viewPassButton = (ImageButton) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_btnViewPass"));

        // Email and phone default to empty strings, so a missing session value reaches the checks
        // below as "" rather than null.
        String email = "";
        String phone = "";
        IGSession session = SdkUtils.getCurrentSession();
        if (session.getEmail() != null) {
            email = session.getEmail();
        }
        if (session.getPhone() != null) {
            phone = session.getPhone();
        }
        final String username = session.getUsername();
        accountState = session.getLevelUpdate();

        if(session != null){
            usernameField.setText(username);
            // Skips the literal text "null" as well as blank values. A known email is shown only
            // as a hint, so the field stays empty and email is sent only if the user types one.
            if (email != null && !email.equals("null") && !TextUtils.isEmpty(email.trim()))
                emailField.setHint(email);

            // A known phone number locks the phone field, which can neither be focused nor edited,
            // and shows the number as a hint.
            if (phone != null && !phone.equals("null") && !TextUtils.isEmpty(phone.trim())){
                phoneField.setEnabled(false);
                phoneField.setHint(phone);
                phoneField.setFocusable(false);
            }
            // For accounts that are already updated, the username is locked and the warning and
            // Skip button are hidden.
            if (accountState > 0) {
                usernameField.setEnabled(false);
                suggestText.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                final RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    updateButton.setLayoutParams(userLayoutContainer.getLayoutParams());
                }
                updateButton.setLayoutParams(relativeParams);
            }
        }
        usernameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher clears its icon on every change and shows the "yes" drawable only
                // while the current text passes the check.
                usernameIcon.setImageDrawable(null);
                // Uses the same 5 to 16 alphanumeric rule as submitUpdate, and shows the mark only
                // while the username is still editable (accountState below 1).
                if (s.length() >= 5 && s.length() <= 16 &&
                    SdkUtils.isAlphanumeric(s.toString()) && accountState < 1) {
                    usernameIcon.setImageDrawable(getResources().getDrawable(
                            SdkUtils.getResourceId(getActivity(), "drawable_ingame_yes")));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailIcon.setImageDrawable(null);
                if (SdkUtils.isValidEmail(s.toString())){
                    emailIcon.setImageDrawable(getResources().getDrawable(
                            SdkUtils.getResourceId(getActivity(),"drawable_ingame_yes")));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        phoneField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneIcon.setImageDrawable(null);
                if (SdkUtils.isValidPhone(s.toString())){
                    phoneIcon.setImageDrawable(getResources().getDrawable(
                            SdkUtils.getResourceId(getActivity(),"drawable_ingame_yes")));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        viewPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
    }

    /**
     * Null removes the transformation so the password shows as plain text; the button is fully
     * opaque while the password is visible and at 0.4 alpha while it is masked.
     */
    private void togglePasswordVisibility() {

        passwordVisible = !passwordVisible;
        if (passwordVisible)
        {
            viewPassButton.setAlpha(1.0f);
            passwordField.setTransformationMethod(null);
        }
        else
        {
            viewPassButton.setAlpha(0.4f);
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Moves the cursor back to the end of the text after the transformation method is changed.
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * Matches the clicked view's id against ids resolved by name at runtime, since the layout ids
     * are looked up through SdkUtils.getResourceId.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == SdkUtils.getResourceId(getActivity(), "id_btnInfoUpdate")) {
            onUpdateClicked();

        } else if (i == SdkUtils.getResourceId(getActivity(), "id_btnSkipUpdate")) {
            onSkipClicked();

        } else if (i == SdkUtils.getResourceId(getActivity(), "id_info_btnViewPass")) {
            // Flips the same passwordVisible flag as togglePasswordVisibility but leaves the
            // button alpha and cursor unchanged.
            passwordVisible = !passwordVisible;
            if (passwordVisible) {
                passwordField.setTransformationMethod(null);
            } else {
                passwordField.setTransformationMethod(new PasswordTransformationMethod());
            }

        } else if (i == SdkUtils.getResourceId(getActivity(), "id_btn_tab_UserInfo")) {
            userTabButton.setSelected(true);
            transactionTabButton.setSelected(false);
            userScroll.setVisibility(View.VISIBLE);
            transactionContainer.setVisibility(View.GONE);

        } else if (i == SdkUtils.getResourceId(getActivity(), "id_btn_tab_Transaction")) {
            userTabButton.setSelected(false);
            transactionTabButton.setSelected(true);
            // Clears the previous result state and shows the loading bar before the log request is
            // sent; the result is delivered through the listener's dispatch callback.
            emptyText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            userScroll.setVisibility(View.GONE);
            transactionContainer.setVisibility(View.VISIBLE);
            SdkApiClient.getInstance().getPaymentLog(listener.getDispatchListener(), listener.getErrorDialogListener());
        }
    }
}
