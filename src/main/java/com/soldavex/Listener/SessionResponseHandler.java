/*
 * Builds the Volley callbacks the SDK attaches to its API requests and turns each JSON reply into
 * screen and session changes. The main response listener rejects replies that fail
 * SdkUtils.verifySign. It then reads the request type from Config and the reply's status into
 * shared fields, and lets handleStatusCode deal with the special status codes. Any reply still
 * left is dispatched by request type. Because lastRequestType and status are fields, the handler
 * methods rely on onResponse having set them first. Several handlers resend SdkApiClient's current
 * request with a new token when the reply lacks the expected payload.
 */
package com.soldavex.Listener;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldavex.storage.UserManager;
import com.soldavex.common.Constants;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.Config;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.model.AppListStore;
import com.soldavex.model.ConfigManager;
import com.soldavex.model.IGSession;
import com.soldavex.model.Transaction;
import com.soldavex.ui.AdditionalServicesActivity;
import com.soldavex.ui.Dialog.IGAlertDialog;
import com.soldavex.ui.Fragments.CaptchaFragment;
import com.soldavex.ui.Fragments.InfoFragment;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.ui.Fragments.TransactionInfoFragment;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.ui.UserInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionResponseHandler {
    private static final String TAG = SessionResponseHandler.class.getSimpleName();
    /**
     * Request type read from Config each time a main reply arrives; it is -1 until the first one.
     * It is kept between replies, so handlers see the type of the request that produced the
     * current reply.
     */
    private int lastRequestType = -1;
    /**
     * Status of the latest reply, written by both the response and status listeners; most handlers
     * act only when it is 1, and handleStatusCode treats 0, 2, 3 and 4 specially.
     */
    private int status = -1;

    /**
     * Each call creates a fresh listener instance, but all of them share this handler's status and
     * lastRequestType fields.
     */
    public Response.Listener createResponseListener() {
        return new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The cast assumes the request delivers a JSONObject; any other body type throws
                // ClassCastException here.
                JSONObject json = (JSONObject) response;
                // A reply that fails the signature check stops here with a toast and a dismissed
                // progress indicator, so neither status nor the request type is updated.
                if (!SdkUtils.verifySign(json)) {
                    SdkUtils.showToast(SoldaVex.getInstance()
                            .getContext(), "Sign is not valid");
                    SdkUtils.dismissProgress();
                    return;
                }

                // The mere presence of isSkipCaptcha, whatever its value, refreshes the image on
                // the CaptchaFragment singleton with SdkUtils.getBitmap().
                if (json.has("isSkipCaptcha")){
                    CaptchaFragment.getInstance().captchaImage.setImageBitmap(SdkUtils.getBitmap());
                }

                // Read before handleStatusCode because that method branches on the type of the
                // request being answered.
                lastRequestType = Config.getInstance().getRequestType();
                try {
                    // A missing or non-integer status throws JSONException, which skips both the
                    // handlers and the dismissProgress call below.
                    status = json.getInt("status");
                    // True means the status was fully dealt with, so the type dispatch must not
                    // run.
                    if(handleStatusCode(json)){
                        return;
                    }

                    // the type of the request that was sent selects the handler
                    switch (lastRequestType) {
                        // Types 1–4, 8 and 9 all end in handleLoginSuccess. For example, a status
                        // 1 reply to a type 8 request is stored as the new session.
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 8:
                        case 9:
                            handleLoginSuccess(json);
                            break;
                        case 5:
                            handleProfileUpdate(json);
                            break;
                        case 6:
                            handleLogout(json);
                            break;
                        case 10:
                            handlePaymentData(json);
                            break;
                        case 11:
                            handlePaymentCardRequest(json);
                            break;
                        case 12:
                            handlePaymentUrl(json);
                            break;
                        case 13:
                            handleTransactionList(json);
                            break;
                        case 14:
                        case 15:
                            showLoginFragment(json);
                            break;
                        case 16:
                        case 18:
                            handleGooglePaymentRequest(json);
                            break;
                        case 17:
                            handleConfirmMessage(json);
                            break;
                        // A type without a case, such as 7 or -1, only reaches the dismissProgress
                        // call below.
                        case 19:
                            handleLogoutLocal(json);
                            break;
                    }

                    // Runs after every dispatched handler, including those that already dismissed
                    // progress themselves or re-queued the request.
                    SdkUtils.dismissProgress();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Listener for the additional services request. Status 0 toasts the reply's msg, and any other
     * status opens the services list. It neither checks the signature nor updates lastRequestType.
     */
    public Response.Listener createStatusListener() {
        return new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    status = ((JSONObject) response).getInt("status");
                    if (status == 0) {
                        SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                                getJsonString((JSONObject) response, "msg"));
                    } else {
                        handleAdditionalServices((JSONObject) response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shows a fixed connection-error dialog, in English when stored sessions exist and in
     * Vietnamese otherwise; the VolleyError itself is not read.
     */
    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SdkUtils.showDialog(SoldaVex.getInstance()
                                .getContext(), null,
                        !SdkUtils.isSessionEmpty() ? "Cannot connect to the server. \nPlease try again later."
                                : "Không thể kết nối đến máy chủ. \nVui lòng thử lại sau.", false, false);
            }
        };
    }

    /**
     * Returns an ErrorDialogListener bound to this handler; handleStatusCode uses it as the error
     * path of a token refresh.
     */
    public Response.ErrorListener createDialogErrorListener() {
        return new ErrorDialogListener(this);
    }

    /**
     * Sets Config's request type to 9 and stores the reply through handleLoginSuccess. The
     * welcome-toast check there reads the lastRequestType field, which this call leaves unchanged;
     * the Config value is read on the next main reply.
     */
    public void handleRelogin(JSONObject json){
        Config.getInstance().setRequestType(9);
        handleLoginSuccess(json);
    }

    /**
     * Returns true when the status ends processing. Status 0 on a type 8 request drops that user's
     * stored session and reopens login with the username filled in. Status 0 on types 11, 12 or 17
     * resets the request type and toasts msg but returns false, so dispatch still runs. Status 0
     * for any other type only toasts msg. Status 1 and unknown codes return false.
     */
    private boolean handleStatusCode(JSONObject response){
        if (status == 0) { //Lỗi
            SdkUtils.dismissProgress();
            if (lastRequestType == 8) {
                try {
                    SoldaVex.setIsLogin(false);
                    // The username comes from the params of SdkApiClient's current request;
                    // getParams can throw AuthFailureError, which skips the fragment but still
                    // returns true.
                    String usernameContent = (String) SdkApiClient.getInstance().getCurrentRequest()
                            .getParams().get("username");
                    SdkUtils.removeSession(usernameContent);
                    LoginFragment newFragment = new LoginFragment();
                    Bundle args = new Bundle();
                    args.putString("username", usernameContent);
                    newFragment.setArguments(args);

                    // At the task root the fragment is shown as a dialog. Otherwise it replaces
                    // the view with id id_fragment_container and is added to the back stack, so
                    // Back returns to the previous fragment.
                    if (SoldaVex.getInstance().getContext().isTaskRoot()) {
                        newFragment.show(SoldaVex.getInstance().getContext()
                                .getFragmentManager(), "");
                    } else {
                        FragmentTransaction transaction = SoldaVex.getInstance()
                                .getContext().getFragmentManager().beginTransaction();
                        transaction.replace(SdkUtils.getResourceId(SoldaVex.getInstance()
                                .getContext(), "id_fragment_container"), newFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                } catch (AuthFailureError e) {
                    e.printStackTrace();
                }
                return true;
            } else if (lastRequestType == 12
                    || lastRequestType == 11
                    || lastRequestType == 17) {
                // Dispatch still uses the local lastRequestType, so the handler for 11, 12 or 17
                // runs with status 0. Handlers 11 and 12 then do nothing, while 17 toasts msg.
                Config.getInstance().setRequestType(-1);
                SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                        getJsonString(response, "msg"));
                SdkUtils.dismissProgress();
            } else {
                SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                        getJsonString(response, "msg"));
                return true;
            }
        } else if (status == 3) { // captcha required
            // A new CaptchaFragment dialog is created each time, while the isSkipCaptcha branch in
            // onResponse works on CaptchaFragment.getInstance().
            SdkUtils.dismissProgress();
            CaptchaFragment captcha = new CaptchaFragment();
            captcha.show(SoldaVex.getInstance().getContext().getFragmentManager(), "");
            return true;
        } else if (status == 4) { // forced log out
            SdkUtils.dismissProgress();
            // The app is told about the logout before LoginActivity starts, and the msg toast
            // comes last.
            SoldaVex.getInstance().getListener().LogOutSuccessListener();
            Intent intent = new Intent(SoldaVex.getInstance().getContext(), LoginActivity.class);
            SoldaVex.getInstance().getContext().startActivity(intent);
            SoldaVex.setIsLogin(false);
            if (!SoldaVex.getInstance().getContext().isTaskRoot()) {
                SoldaVex.getInstance().getContext().finish();
            }
            SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                    getJsonString(response, "msg"));
            return true;
        } else if (status == 2) { // log in again
            // The refresh reply comes back through a new listener from createResponseListener, so
            // this same handler processes it. Returning true keeps the current reply out of
            // dispatch.
            SdkApiClient.getInstance().refreshToken(createResponseListener(),
                    createDialogErrorListener());
            return true;
        }
        return false;
    }

    /**
     * Stores the reply as a session, then reads the level from UserManager's current session
     * rather than from the new object. Level 1 reports login to the app and greets the user unless
     * the request type was 9. Any other level opens UserInfoActivity instead. A non-root current
     * activity is finished in both cases.
     */
    private void handleLoginSuccess(JSONObject response){
        IGSession session = new IGSession(response);
        SdkUtils.storeSession(session);
        if (UserManager.getInstance().getCurrentSession().getLevelUpdate() == 1) {
            SoldaVex.getInstance().getListener().LoginSuccessListener(session.toJson());
            SoldaVex.setIsLogin(true);
            if (lastRequestType != 9) {
                // The @ is replaced by the username; for example, user player1 gives "Welcome
                // player1". No toast is shown when the username is null or empty.
                String content = !SdkUtils.isSessionEmpty() ? "Welcome @"
                        : "Chào mừng @";
                if (!TextUtils.isEmpty(session.getUsername())) {
                    String contentDisplay = content.replace("@",
                            session.getUsername());
                    SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                            contentDisplay);
                }

            }
        } else {
            Intent intent = new Intent(SoldaVex.getInstance()
                    .getContext(), UserInfoActivity.class);
            SoldaVex.getInstance().getContext().startActivity(intent);
        }

        if (!SoldaVex.getInstance().getContext().isTaskRoot()) {
            SoldaVex.getInstance().getContext().finish();
        }
    }

    /**
     * Notifies the app, brings up LoginActivity through startActivitySingleTop, then clears all
     * stored sessions. The toast language is therefore chosen from the session state after
     * clearing.
     */
    private void handleLogout(JSONObject response){
        SoldaVex.getInstance().getListener().LogOutSuccessListener();

        SdkUtils.startActivitySingleTop(SoldaVex.getInstance().getContext(),
                LoginActivity.class);
        SoldaVex.setIsLogin(false);
        SdkUtils.clearSessions();

        SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                !SdkUtils.isSessionEmpty() ? "Logged out successfully!"
                        : "Đăng xuất thành công!");
    }

    /**
     * Same steps as handleLogout, except that the app's listener is not told about the logout.
     */
    private void handleLogoutLocal(JSONObject response){
        SdkUtils.startActivitySingleTop(SoldaVex.getInstance().getContext(),
                LoginActivity.class);
        SoldaVex.setIsLogin(false);
        SdkUtils.clearSessions();
        SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                !SdkUtils.isSessionEmpty() ? "Logged out successfully!"
                        : "Đăng xuất thành công!");
    }

    /**
     * With status 1 and a msg, the username, password, email and phone sent in the current request
     * are stored as credentials. If the current session's level is 0, the app gets a login
     * callback and the level is set to 1. The activity is finished even when storing threw.
     * Without msg, the reply is stored as a session and the request is resent.
     */
    private void handleProfileUpdate(JSONObject response){
        if (status == 1) {
            if (response.has("msg")) {
                try {
                    SdkUtils.storeCredentials(
                            (String) SdkApiClient.getInstance().getCurrentRequest().getParams()
                                    .get("username"),
                            (String) SdkApiClient.getInstance().getCurrentRequest().getParams()
                                    .get("password"),
                            (String) SdkApiClient.getInstance().getCurrentRequest().getParams()
                                    .get("email"),
                            (String) SdkApiClient.getInstance().getCurrentRequest().getParams()
                                    .get("phone"));
                    if (UserManager.getInstance().getCurrentSession().getLevelUpdate() == 0) {
                        SoldaVex.getInstance()
                                .getListener()
                                .LoginSuccessListener(
                                        SdkUtils.getCurrentSession().toJson());
                        SdkUtils.markLevelUpdated(1);
                        SoldaVex.setIsLogin(true);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                SoldaVex.getInstance().getContext().finish();

                SdkUtils.showToast(
                        SoldaVex.getInstance().getContext(),
                        !SdkUtils.isSessionEmpty() ? "Updated successfully!"
                                : "Cập nhật thông tin thành công!");

            } else {
                saveSessionAndRefresh(response);
            }
        }
    }

    /**
     * A reply with datas is handed to ConfigManager as the config JSON and loaded before
     * PaymentActivity opens; otherwise the request is resent with the session from the reply.
     */
    private void handlePaymentData(JSONObject response){
        if (status == 1) {
            if (response.has("datas")) {
                try {
                    ConfigManager.getInstance().setConfigJson(response.toString());
                    ConfigManager.getInstance().load();

                    SdkUtils.dismissProgress();
                    SdkUtils.startActivitySingleTop(SoldaVex.getInstance().getContext(),
                            PaymentActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                saveSessionAndRefresh(response);
            }
        }
    }

    /**
     * On success with msg it only logs and shows msg in an alert dialog; without msg the request
     * is resent with the session from the reply.
     */
    private void handlePaymentCardRequest(JSONObject response){
        if (status == 1) {
            if (response.has("msg")) {
                try {
                    Log.i(TAG, "Send request payment card successful");
                    SdkUtils.showAlertDialog(SoldaVex.getInstance().getContext(), null, getJsonString(response, "msg"), false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                saveSessionAndRefresh(response);
            }

        }
    }

    /**
     * Both url and trans_ref are required: the url is opened with an ACTION_VIEW intent and a
     * submit dialog is shown with trans_ref. If either key is missing, the request is resent with
     * the session from the reply.
     */
    private void handlePaymentUrl(JSONObject response){
        if (status == 1) {
            if (response.has("url") && response.has("trans_ref")) {
                try {
                    String url = response.getString("url");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    SoldaVex.getInstance().getContext().startActivity(browserIntent);
                    new IGAlertDialog(SoldaVex.getInstance().getContext()).showSubmitDialog(SoldaVex.getInstance().getContext(), getJsonString(response, "trans_ref"), false);
                    SdkUtils.dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                saveSessionAndRefresh(response);
            }
        }
    }

    /**
     * Status 1 with msg shows msg in an alert and then also as a toast. Any other status only
     * toasts msg, which is null when the key is absent.
     */
    private void handleConfirmMessage(JSONObject response) {
        try {
            if (status == 1) {
                if (!response.has("msg")) {
                    saveSessionAndRefresh(response);
                    return;
                } else {
                    SdkUtils.showAlertDialog(SoldaVex.getInstance().getContext(), null, getJsonString(response, "msg"), false, false);
                }
            }
            SdkUtils.showToast(SoldaVex.getInstance().getContext(), getJsonString(response, "msg"));
        } catch (Exception ex) {
            Log.i(TAG, "XXXXX confirm msg failed" + ex.getMessage());
        }
    }

    /**
     * On success, the purchase from PaymentActivity.getPurchase() is consumed through the static
     * billingHelper and consumeListener when the helper exists, before the msg alert is shown.
     */
    private void handleGooglePaymentRequest(JSONObject response){
        if (status == 1) {
            if (response.has("msg")) {
                try {
                    Log.i(TAG, "Send request payment google successful");
                    if (PaymentActivity.billingHelper != null) {
                        PaymentActivity.billingHelper.consume(PaymentActivity.getPurchase(), PaymentActivity.consumeListener);
                    }
                    SdkUtils.showAlertDialog(SoldaVex.getInstance().getContext(), null, getJsonString(response, "msg"), false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                saveSessionAndRefresh(response);
            }
        }
    }

    /**
     * Updates the transaction screen through static fragment references, which must already be
     * set. InfoFragment.instance receives the reply and the loading view is hidden. The list then
     * gets Transaction's adapter, or tvPayment is shown when that adapter is null or empty.
     */
    private void handleTransactionList(JSONObject response){
        if (status == 1) {

            if (response.has("datas")) {
                InfoFragment.instance.updateTransaction(response);
                TransactionInfoFragment.loading.setVisibility(View.GONE);
                if (Transaction.getInstance().adapter != null && !Transaction
                        .getInstance().adapter.isEmpty()) {
                    TransactionInfoFragment.tvPayment.setVisibility(View.GONE);

                    TransactionInfoFragment.listTransactionInfo
                            .setAdapter(Transaction.getInstance().adapter);
                } else {
                    TransactionInfoFragment.tvPayment.setVisibility(View.VISIBLE);
                }
            } else {
                saveSessionAndRefresh(response);
            }
        }
    }

    /**
     * Fills AppListStore from the reply and opens AdditionalServicesActivity with
     * ingame_service_id set to Constants.SERVICE_GAMES. It is reached from the status listener for
     * any nonzero status.
     */
    private void handleAdditionalServices(JSONObject response){
        AppListStore.getInstance().parseApps(response);
        SdkUtils.dismissProgress();
        Intent intent = new Intent(SoldaVex.getInstance().getContext(),
                AdditionalServicesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ingame_service_id", Constants.SERVICE_GAMES);
        intent.putExtras(bundle);
        SoldaVex.getInstance().getContext().startActivity(intent);

        if (!SoldaVex.getInstance()
                .getContext().isTaskRoot()) {
            SoldaVex.getInstance().getContext().finish();
        }
    }

    /**
     * Used for types 14 and 15 whenever the status check lets the reply through. It puts a new
     * LoginFragment into id_fragment_container on the back stack and toasts msg.
     */
    private void showLoginFragment(JSONObject response){
        LoginFragment newFragment = new LoginFragment();
        FragmentTransaction transaction = SoldaVex
                .getInstance().getContext().getFragmentManager()
                .beginTransaction();
        transaction.replace(
                SdkUtils.getResourceId(
                        SoldaVex.getInstance().getContext(),
                        "id_fragment_container"), newFragment);
        transaction.addToBackStack(null);
        transaction.commit();

        SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                getJsonString(response, "msg"));
    }

    /**
     * Stores the reply as the current session, puts its access token into the current request,
     * signs the params again and adds the same request back to the queue. The reply then goes to
     * whatever listeners that request carries.
     */
    private void saveSessionAndRefresh(JSONObject response) {
        IGSession currentSession = new IGSession(response);
        SdkUtils.storeSession(currentSession);

        SdkApiClient.getInstance().getCurrentRequest()
                .setAccessToken(SdkUtils.getCurrentSession().getAccessToken());
        SdkApiClient.getInstance().getCurrentRequest()
                .signParams();
        SdkApiClient.getInstance().getRequestQueue().add(SdkApiClient.getInstance().getCurrentRequest());
    }

    /**
     * Returns null instead of throwing when the key is absent or cannot be converted; callers pass
     * the result straight to toasts and dialogs.
     */
    private String getJsonString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
