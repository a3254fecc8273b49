/*
 * Builds the account screen: the username, app icon and name, two language flags and a
 * FragmentTabHost whose tabs load UserInfoFragment and, unless the session's level update is 0,
 * TransactionInfoFragment. The static instance points at the latest fragment so other classes can
 * call doUpdateInfo and doSkipUpdate. updateInfo reads the static fields of UserInfoFragment,
 * validates them and sends them with SdkApiClient.updateInfo, with a SessionResponseHandler
 * receiving the reply. Tapping a flag stores the language in UserManager, switches the locale and
 * replaces this fragment with a new one so every text is chosen again.
 */
package com.soldavex.ui.Fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldavex.Listener.SessionResponseHandler;
import com.soldavex.common.Constants;
import com.soldavex.util.SdkUtils;
import com.soldavex.storage.UserManager;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.model.IGSession;
import com.soldavex.model.Transaction;
import com.soldavex.model.TransactionListAdapter;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.widget.IGTextView;

import java.util.Locale;

import org.json.JSONObject;

public class InfoFragment extends Fragment implements View.OnClickListener {
 private IGTextView tvUsername;
 /**
  * Static, so it holds the tab host of whichever fragment ran onCreateView last; setUpTab always
  * adds to that one.
  */
 private static FragmentTabHost mTabHost;
 /**
  * Compared in setUpTab: this index picks UserInfoFragment, any other picks
  * TransactionInfoFragment.
  */
 private static int m_INDEX_TAB_USERINFO = 0;
 private static int m_INDEX_TAB_TRANSACTIONINFO = 1;
 private SessionResponseHandler m_IGRequestListenter;
 private ImageView imgLanguage_EN;
 private ImageView imgLanguage_VI;
 private boolean isShowPass;
 private IGTextView textGameName;
 private ImageView imageIcon;
 public static InfoFragment instance;
 public boolean state = false;
 protected View m_ParentView;
 public InfoFragment() {
  instance = this;
 }

 /**
  * Creates a fragment when none exists so the read cannot fail on null; a new fragment reports
  * false.
  */
 public static boolean isOpened() {
  if (instance == null) {
   instance = new InfoFragment();
  }
  return instance.state;
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // The fragment on screen is the one the static helpers act on, also after Back returns to it.
  instance = this;
  m_ParentView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_show_user_info_layout"),
    container, false);
    
  // Keeps this fragment object when the activity is recreated on a configuration change.
  setRetainInstance(true);
  tvUsername = (IGTextView) m_ParentView.findViewById(SdkUtils.getResourceId(
    getActivity(), "id_payment_username"));

  // With no session the username view keeps its layout text, and the tab choice below takes the
  // two-tab branch.
  IGSession session = SdkUtils.getCurrentSession();
  if(session!=null)
  {
   tvUsername.setText(session.getUsername());
  }
  

  mTabHost = (FragmentTabHost) m_ParentView
    .findViewById(android.R.id.tabhost);
  // setup must run before any addTab; tab fragments go into the id_realtabcontent container
  // through the child fragment manager.
  mTabHost.setup(getActivity(), getChildFragmentManager(),
    SdkUtils.getResourceId(getActivity(), "id_realtabcontent"));

  // Level update 0 gets a single user-info tab titled as a prompt; any other level, for example 1,
  // gets both the user-info and transaction tabs.
  if(session!=null && session.getLevelUpdate() == 0) {
   setUpTab(new TextView(getActivity()), !SdkUtils.isSessionEmpty() ?
     "Please update your information" : "Vui lòng cập nhật thông tin của bạn",
     m_INDEX_TAB_USERINFO);
  } else {
   setUpTab(new TextView(getActivity()),
     !SdkUtils.isSessionEmpty() ? "User Information" : "Thông tin tài khoản",
     m_INDEX_TAB_USERINFO);
   setUpTab(new TextView(getActivity()),
     !SdkUtils.isSessionEmpty() ? "Transaction Log" : "Lịch sử thanh toán",
     m_INDEX_TAB_TRANSACTIONINFO);
  }
  // Shared by every updateInfo request from this fragment.
  m_IGRequestListenter = new SessionResponseHandler();

  imageIcon = (ImageView) m_ParentView.findViewById(SdkUtils.getResourceId(
    getActivity(), "id_img_game_icon"));
  imageIcon.setImageDrawable(SdkUtils.getAppIcon(getActivity()));

  textGameName = (IGTextView) m_ParentView.findViewById(SdkUtils.getResourceId(
    getActivity(), "id_game_name"));

  textGameName.setText(SdkUtils.getAppName(getActivity().getApplicationContext()));

  imgLanguage_EN = (ImageView) m_ParentView.findViewById(SdkUtils.getResourceId(
    getActivity(), "id_img_lang_en"));
  imgLanguage_VI = (ImageView) m_ParentView.findViewById(SdkUtils.getResourceId(
    getActivity(), "id_img_lang_vi"));
  imgLanguage_EN.setOnClickListener(this);
  imgLanguage_VI.setOnClickListener(this);

  return m_ParentView;
 }

 /**
  * Parses the JSON into a new adapter stored on the Transaction singleton; no view is refreshed
  * here.
  */
 public void updateTransaction(JSONObject transaction) {
  Transaction.getInstance().adapter = new TransactionListAdapter(getActivity(),
    Transaction.parseTransactions(transaction));
 }

 /**
  * Checks run in order, and the first failure shows a toast and stops. An empty username is always
  * rejected. Password, email and phone are checked only when non-empty. Username format and length
  * are checked only at level update 0.
  * A username with no account logged in gets a toast asking to log in again.
  */
 private void updateInfo() {
  // Values are trimmed, so a field holding only spaces counts as empty in the checks below.
  String username = UserInfoFragment.usernameField.getText().toString()
    .trim();
  String password = UserInfoFragment.passwordField.getText().toString()
    .trim();
  String email = UserInfoFragment.emailField.getText().toString().trim();
  String phone = UserInfoFragment.phoneField.getText().toString().trim();

  IGSession session = SdkUtils.getCurrentSession();
  if (TextUtils.isEmpty(username)) {
   SdkUtils.showToast(getActivity(),!SdkUtils.isSessionEmpty() ? "The account can not blank."
      : "Tên tài khoản không được phép rỗng.");
  } else if (session == null) {
   SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ? "Please log in again." : "Vui lòng đăng nhập lại.");
  }else if (TextUtils.isEmpty(password.trim())
    && TextUtils.isEmpty(email.trim())
    && TextUtils.isEmpty(phone.trim())
    && session.getLevelUpdate() == 1) {
   // Reached at level 1 when only the username is filled; nothing is sent. The focus checks use
   // the untrimmed text, so a field holding only spaces gets focus, and a truly empty form gets
   // none.
   if (UserInfoFragment.emailField.getText().length() > 0) {
    UserInfoFragment.emailField.requestFocus();
   } else if (UserInfoFragment.passwordField.getText().length() > 0) {
    UserInfoFragment.passwordField.requestFocus();
   } else if (UserInfoFragment.phoneField.getText().length() > 0) {
    UserInfoFragment.phoneField.requestFocus();
   }
  }else  if (session.getLevelUpdate() == 0
    && !username.trim().equals("")
    && !SdkUtils.isAlphanumeric(username)) {

   SdkUtils.showToast(getActivity(),!SdkUtils.isSessionEmpty() ? "Only accept a-z, 0-9 characters for account name."
        : "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
  } else if (session.getLevelUpdate() == 0 &&
    !username.trim().equals("")
    && (username.length() < 5 || username.length() > 16)) {
   SdkUtils.showToast(getActivity(), !SdkUtils.isSessionEmpty() ? "The account name required length from 5 to 16 characters."
        : "Tên tài khoản cần phải có chiều dài từ 5 đến 16 ký tự.");
  }   else if (!password.equals("") && !SdkUtils.isAlphanumeric(password)) {

   SdkUtils.showToast(getActivity(),!SdkUtils.isSessionEmpty() ? "Only accept a-z, 0-9 characters for password."
        : "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");
  }  else if (!password.equals("") && (password.length() < 5 || password.length() > 16)) {
   SdkUtils.showToast(getActivity(),!SdkUtils.isSessionEmpty() ? "The password required length from 5 to 16 characters."
        : "Mật khẩu cần phải có chiều dài từ 5 đến 16 ký tự.");
  }else if (!email.equals("") && !SdkUtils.isValidEmail(email)) {
   SdkUtils.showToast(getActivity(),
     !SdkUtils.isSessionEmpty() ? "Email is invalid." : "Email không hợp lệ.");
  } else if (!phone.equals("") && !SdkUtils.isValidPhone(phone)) {
   SdkUtils.showToast(getActivity(),!SdkUtils.isSessionEmpty() ? "Phone number is invalid."
     : "Số điện thoại không hợp lệ.");
  } else if (!username.trim().equals("") || !password.trim().equals("")
    || !email.trim().equals("") || !phone.trim().equals("")) {
   // Blank fields are sent as a single space rather than an empty string.
   if (username.equals("")) {
    username = " ";
   }
   if (password.equals("")) {
    password = " ";
   }
   if (email.equals("")) {
    email = " ";
   }
   if (phone.equals("")) {
    phone = " ";
   }
   
   // Progress is shown on this activity before the request; the handler's listeners get the reply
   // or error.
   SdkUtils.showProgress(getActivity());
   SdkApiClient.getInstance().updateInfo(username, password, email, phone, 
     m_IGRequestListenter.createResponseListener(),
     m_IGRequestListenter.createDialogErrorListener());
   
  }
 }

 private void skipUpdate() {
  UserInfoActivity.sendLevelUpdate();
 }
 
 /**
  * These rely on instance being set, which happens whenever an InfoFragment is constructed or
  * isOpened runs.
  * A fragment also becomes the instance when it shows its views.
  */
 public static void doUpdateInfo() {
  instance.updateInfo();
 }
 
 public static void doSkipUpdate() {
  instance.skipUpdate();
 }

 /**
  * The tag is the tab's display text, so it differs per language; the fragment class passed to
  * addTab supplies the content.
  */
 private void setUpTab(final View view, final String tabName, final int index) {
  View tabview = createTabView(mTabHost.getContext(), tabName);
  TabHost.TabSpec setContent = mTabHost.newTabSpec(tabName)
    .setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
     public View createTabContent(String tag) {
      return null;
     }
    });
  if (index == m_INDEX_TAB_USERINFO) {
   mTabHost.addTab(setContent, UserInfoFragment.class, null);
  } else {
   mTabHost.addTab(setContent, TransactionInfoFragment.class, null);
  }
 }

 /**
  * Inflated without a parent; the tab host attaches the view as the tab indicator.
  */
 private static View createTabView(final Context context, final String text) {
  View view = LayoutInflater.from(context).inflate(
    SdkUtils.getResourceId(context, "layout_ingame_tabs_bg"), null);
  TextView tv = (TextView) view.findViewById(SdkUtils.getResourceId(
    context, "id_tabsText"));
  tv.setText(text);
  return view;
 }

 @Override
 public void onClick(View view) {
  // Ids are looked up by resource name on each click and compared with the tapped view.
  if(view.getId() == SdkUtils.getResourceId(getActivity(), "id_img_lang_en")) {
   UserManager.getInstance().setLanguage(Constants.LANGUAGE_DEFAULT);
   setLanguage();
  }else if(view.getId() == SdkUtils.getResourceId(getActivity(), "id_img_lang_vi")) {
   UserManager.getInstance().setLanguage(Constants.LANGUAGE_ALT);
   setLanguage();
  }
 }

 private void setLanguage() {
  String lang = UserManager.getInstance().getLanguage();
  Locale locale;
  // No stored language falls back to the default language code.
  if(lang==null) {
   locale = new Locale(Constants.LANGUAGE_DEFAULT);
  }else {
   locale = new Locale(lang);
  }
  
  // Changes the JVM default locale and the activity's resource configuration, which affect text
  // lookups beyond this fragment.
  Locale.setDefault(locale);
  Configuration config = getActivity().getResources().getConfiguration();
  config.locale = locale;
  getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
  
  // Constructing it makes it the static instance before the transaction commits. With the replace
  // on the back stack, Back returns to the earlier fragment, which becomes the instance again when
  // its views are rebuilt.
  InfoFragment homeFragment = new InfoFragment();
  FragmentTransaction transcation = getFragmentManager().beginTransaction();
  transcation.replace(SdkUtils.getResourceId(
    getActivity(), "id_fragment_container"), homeFragment);
  transcation.addToBackStack(null);
  transcation.commit();
 }
}
