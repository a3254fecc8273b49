/*
 * Routes Volley JSON responses for the SDK's API calls to UI and session actions. The dispatch
 * listener checks the response signature, reads the pending request type from Config and the
 * integer status, and lets handleStatusResponse deal with statuses 0, 2, 3 and 4. Otherwise it
 * calls the handler chosen by request type and then dismisses the progress dialog. The requestType
 * and statusCode fields are shared by every listener this instance hands out and by the private
 * handlers, so each response overwrites them before the handlers read them. Several handlers
 * re-send the current SdkApiClient request with a refreshed session when an expected field is
 * absent.
 */
package com.soldavex.Listener;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldavex.util.SdkUtils;
import com.soldavex.facebook.FacebookManager;
import com.soldavex.manager.SoldaVex;
import com.soldavex.manager.Config;
import com.soldavex.manager.SdkApiClient;
import com.soldavex.payment.PaymentConfig;
import com.soldavex.model.GameListAdapter;
import com.soldavex.model.GameListManager;
import com.soldavex.model.IGSession;
import com.soldavex.model.Transaction;
import com.soldavex.ui.Fragments.BankPaymentFragment;
import com.soldavex.ui.Fragments.CaptchaFragment;
import com.soldavex.ui.Fragments.GameFragment;
import com.soldavex.ui.Fragments.UserInfoFragment;
import com.soldavex.ui.Fragments.LoginFragment;
import com.soldavex.ui.LoginActivity;
import com.soldavex.ui.PaymentActivity;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.storage.UserManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler {

    private static final String LOG_TAG = ResponseHandler.class.getSimpleName();
    
    /**
     * Request type of the response being processed, copied from Config on each dispatch and -1
     * until the first one; handleRetry sets it to 9 so handleLoginSuccess skips the welcome toast.
     */
    private int requestType = -1;
    /**
     * Status of the latest response, also written by the game-list listener; every handler
     * compares against this field rather than re-reading the JSON, so it must be set before any
     * handler runs.
     */
    private int statusCode = -1;
    
    /**
     * Returns a new listener for API responses; a new one is also passed to refreshToken, so the
     * retried response comes back through this same path.
     */
    public Response.Listener getDispatchListener() {
        return new Response.Listener() {
            @Override
            public void onResponse(final Object response) {
                JSONObject resp = (JSONObject) response;
                // A response whose signature fails is dropped before the request type or status is
                // read, so no handler runs for it.
                if (!SdkUtils.verifySign(resp)) {
                    SdkUtils.showToast(SoldaVex.getInstance().getContext(), "Sign is not valid");
                    SdkUtils.dismissProgress();
                    return;
                }
                
                // Only the presence of the key matters; its value is ignored and the captcha image
                // is replaced with the bitmap held by SdkUtils.
                if (resp.has("isSkipCaptcha")) {
                    CaptchaFragment.getInstance().captchaImage.setImageBitmap(SdkUtils.getBitmap());
                }
                
                // Read at response time, so it reflects whatever request type Config holds now,
                // including the -1 that handleStatusResponse writes for types 11, 12 and 17.
                requestType = Config.getInstance().getRequestType();
                try {
                    // A missing or non-integer status throws here; the catch only prints it, so no
                    // handler runs and the progress dialog is not dismissed.
                    statusCode = resp.getInt("status");

                    // True means the status was fully handled, for example status 3 opening the
                    // captcha dialog, and dispatch stops; false lets the type handler run, which
                    // happens for status 1 and for some status-0 responses.
                    if (handleStatusResponse(resp)) {
                        return;
                    }

                    // the type of the pending request decides which handler processes the response
                    switch (requestType) {
                        
                        // All of these request types are treated as logins and build a new session
                        // from the response.
                        case 1 :
                        case 2 :
                        case 3 :
                        case 4 : 
                        case 8 :
                        case 9 : {
                            handleLoginSuccess(resp);
                            break;
                        }
                        case 5 : {
                            handleUpdateAccount(resp);
                            break;
                        }

                        case 6 : {
                            handleLogout(resp);
                            break;
                        }

                        case 10 : {
                            handlePaymentData(resp);
                            break;
                        }
                        case 11 : {
                            handleCardPayment(resp);
                            break;
                        }
                        case 12 : {
                            // the progress dialog stays open for the payment page
                            handlePaymentUrl(resp);
                            return;
                        }

                        case 13 : {
                            handleTransactionList(resp);
                            break;
                        }
                        case 14 :
                        case 15 : {
                            handleShowFragment(resp);
                            break;
                        }
                        case 16 :
                        case 18 : {
                            handleGooglePayment(resp);
                            break;
                        }
                        case 17 : {
                            handleConfirmMessage(resp);
                            break;
                        }
                        case 19 : {
                            handleSwitchUser(resp);
                            break;
                        }
                        case 21 : {
                            handleInvite(resp);
                            break;
                        }
                        case 22 : {
                            handleGiftCode(resp);
                            break;
                        }
                        default:
                            break;
                    }

                    // Reached after every handler except type 12, so the progress dialog closes
                    // even when a handler did nothing because the status was not 1.
                    SdkUtils.dismissProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Listener for game-list requests; it skips the signature and request-type checks, and any
     * status other than 0 is treated as a list to parse.
     */
    public Response.Listener getGameListListener() {
        return new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    statusCode = ((JSONObject) response).getInt("status");

                    if (statusCode == 0) {
                        SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                                getStringField((JSONObject) response, "msg"));
                    }else {
                        handleGameList((JSONObject) response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * On a network failure it closes the progress dialog and shows a message dialog, using the
     * English text when SdkUtils reports a session and the other text otherwise.
     */
    public Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SdkUtils.dismissProgress();
                SdkUtils.showDialog(SoldaVex.getInstance().getContext(), null,
                        (!SdkUtils.isSessionEmpty() ? "Cannot connect to the server. \nPlease try again later."
                                : "Không thể kết nối đến máy chủ. \nVui lòng thử lại sau."),
                        false, false);
            }
        };
    }

    /**
     * Returns an ErrorDialogListener bound to this handler; handleStatusResponse uses it as the
     * error path of a token refresh.
     */
    public Response.ErrorListener getErrorDialogListener() {
        return new ErrorDialogListener(this);
    }
    
    /**
     * Processes a login response outside the normal dispatch by forcing request type 9 both in
     * Config and locally, so a later dispatch also reads 9 and handleLoginSuccess suppresses the
     * welcome toast.
     */
    public void handleRetry(JSONObject response) {
        Config.getInstance().setRequestType(9);
        requestType = 9;
        handleLoginSuccess(response);
    }

    /**
     * Handles non-success statuses and returns whether dispatch must stop: status 0 shows the
     * server msg, 3 opens a captcha dialog, 4 logs the user out, and 2 refreshes the token and
     * re-dispatches; any other status returns false.
     */
    private boolean handleStatusResponse(JSONObject response) {
        if (statusCode == 0) {
            SdkUtils.dismissProgress();
            // For type 8 the stored session for that username is removed and LoginActivity opens
            // with it as the username extra; SINGLE_TOP reuses a LoginActivity already on top
            // instead of stacking another.
            if (requestType == 8) {
                try {
                    SoldaVex.setIsLogin(false);
                    // Volley's getParams declares AuthFailureError, which is why this block
                    // catches it; the username comes from the request that failed, not from the
                    // response.
                    String retryUsername = (String) SdkApiClient.getInstance().getCurrentRequest().getParams().get("username");
                    SdkUtils.removeSession(retryUsername);
                    Intent intent = new Intent(SoldaVex.getInstance().getContext(), LoginActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("username", retryUsername);
                    intent.putExtras(extras);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    SoldaVex.getInstance().getContext().startActivity(intent);
                    SoldaVex.getInstance().getListener().LoginFailListener();
                } catch (AuthFailureError e) {
                    e.printStackTrace();
                }
                return true;
            } else if (requestType == 12
                    || requestType == 11
                    || requestType == 17) {
                
                // These types clear the pending type and, by not returning true, still fall
                // through to their handler; the handlers skip their status-1 branch, and only
                // handleConfirmMessage shows msg again as a toast.
                Config.getInstance().setRequestType(-1);
                SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                        getStringField(response, "msg"));
                
            } else if (requestType == 2 || requestType ==
            		3 || requestType == 4) {
            	// Types 2 to 4 report failure to the host listener before showing msg; type 1 and
            	// every other type reach the last branch and only show msg.
            	SoldaVex.getInstance().getListener().LoginFailListener();
            	SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                        getStringField(response, "msg"));
            	return true;
            } else {
                SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                        getStringField(response, "msg"));
                return true;
            }
            
        } else if (statusCode == 3) {
            // the server asks for a captcha
            SdkUtils.dismissProgress();
            CaptchaFragment captchaFragment = new CaptchaFragment();
            captchaFragment.show(SoldaVex.getInstance().getContext().getFragmentManager(), "");

            return true;
        } else if (statusCode == 4) {
            // the server ended the session
            SdkUtils.dismissProgress();
            // The host is told of the logout before LoginActivity starts, and the current activity
            // is finished only when it is not the root of its task.
            SoldaVex.getInstance().getListener().LogOutSuccessListener();
            Intent loginActivity = new Intent(SoldaVex.getInstance().getContext(), LoginActivity.class);
            SoldaVex.getInstance().getContext().startActivity(loginActivity);
            SoldaVex.setIsLogin(false);
            if (!SoldaVex.getInstance().getContext().isTaskRoot()) {
                SoldaVex.getInstance().getContext().finish();
            }
            SdkUtils.showToast(SoldaVex.getInstance().getContext(), getStringField(response, "msg"));

            return true;
        } else if (statusCode == 2) {
            // A fresh dispatch listener handles the refreshed response, so the request type is
            // re-read from Config at that point.
            SdkApiClient.getInstance().refreshToken(getDispatchListener(), getErrorDialogListener());

            return true;
        }
        
        return false;
    }

    /**
     * Each URL defaults to an empty string and fields are read in order, so the first failure
     * stops the rest: a missing forum_url leaves the forum and support URLs empty while the
     * gift-code URL is already stored. The button is updated either way.
     */
    private void handleGiftCode(JSONObject response) {
        if (statusCode == 1) {
            String giftCode = "";
            String forumUrl = "";
            String supportUrl = "";
            try {
                giftCode = response.getString("giftcode_url");
                SdkUtils.setGiftcodeUrl(giftCode);
                forumUrl = response.getString("forum_url");
                supportUrl = response.getString("support_url");
            } catch (Exception e) {
            }
            
            SoldaVex.getInstance().sdkButton.setUrls(giftCode, forumUrl, supportUrl);
        }
    }

    /**
     * Only a status-1 response that has msg_invite changes the Facebook invite message; any other
     * response does nothing.
     */
    private void handleInvite(JSONObject response) {
        if (statusCode == 1) {
            if (response.has("msg_invite")) {
                try {
                    FacebookManager.getInstance().setMessage(response.getString("msg_invite"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores a session built from the response, then reads the level-update flag from
     * UserManager's current session to choose between reporting login success and opening
     * UserInfoActivity.
     */
    private void handleLoginSuccess(JSONObject response) {
        IGSession currentSession = new IGSession(response);
        SdkUtils.storeSession(currentSession);

        if (UserManager.getInstance().getCurrentSession().getLevelUpdate() == 1) {
            SoldaVex.getInstance().getListener().LoginSuccessListener(currentSession.toJson());
            SoldaVex.getInstance().reportLoginRemarketing();
            SoldaVex.setIsLogin(true);
            // Type 9, set by handleRetry, skips the welcome toast. For username player1 the
            // English template becomes Welcome player1; an empty username shows no toast at all.
            if (requestType != 9) {
                String WELCOME_MESSAGE = (!SdkUtils.isSessionEmpty() ? "Welcome @" :
                        "Chào mừng @");

                if (!TextUtils.isEmpty(currentSession.getUsername())) {
                    WELCOME_MESSAGE = WELCOME_MESSAGE.replace("@", currentSession.getUsername());
                    SdkUtils.showToast(SoldaVex.getInstance().getContext(), WELCOME_MESSAGE);
                }
            }
        } else {
            // With any level-update value other than 1, no success callback is sent and the login
            // flag is not set here.
            Intent userInfoActivity = new Intent(SoldaVex.getInstance().getContext(), UserInfoActivity.class);
            SoldaVex.getInstance().getContext().startActivity(userInfoActivity);
        }
        
        // Runs on both branches and closes the current activity only when it is not the root of
        // its task.
        if (!SoldaVex.getInstance().getContext().isTaskRoot()) {
            SoldaVex.getInstance().getContext().finish();
        }
    }

    /**
     * The host callback and the LoginActivity start come first and sessions are cleared next, so
     * the toast's language check runs on the cleared sessions.
     */
    private void handleLogout(JSONObject response) {
        SoldaVex.getInstance().getListener().LogOutSuccessListener();
        SdkUtils.startActivitySingleTop(SoldaVex.getInstance().getContext(), LoginActivity.class);
        SoldaVex.setIsLogin(false);
        SdkUtils.clearSessions();

        SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                (!SdkUtils.isSessionEmpty() ? "Logged out successfully!"
                        : "Đăng xuất thành công!"));
    }

    /**
     * Does the same as handleLogout, except that the host listener's LogOutSuccessListener is not
     * called.
     */
    private void handleSwitchUser(JSONObject response) {
        System.out.println("IGRequestListener.handleSwitchUser()");
        SdkUtils.startActivitySingleTop(SoldaVex.getInstance().getContext(), LoginActivity.class);
        SoldaVex.setIsLogin(false);
        SdkUtils.clearSessions();

        SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                (!SdkUtils.isSessionEmpty() ? "Logged out successfully!" : "Đăng xuất thành công!"));
    }

    /**
     * Only status 1 is handled. With msg, the username, password, email and phone sent in the
     * current request are stored, and a session still at level 0 is reported as logged in and
     * marked level 1; without msg the request is re-sent through handleFallbackSession.
     */
    private void handleUpdateAccount(JSONObject response) {
        if (statusCode == 1) {
            String msg = null;
            if (response.has("msg")) {
                try {
                    msg = response.getString("msg");
                    SdkUtils.storeCredentials(
                                (String) SdkApiClient.getInstance().getCurrentRequest().getParams().get("username"),
                                (String) SdkApiClient.getInstance().getCurrentRequest().getParams().get("password"),
                                (String) SdkApiClient.getInstance().getCurrentRequest().getParams().get("email"),
                                (String) SdkApiClient.getInstance().getCurrentRequest().getParams().get("phone"));
                    
                    if (UserManager.getInstance().getCurrentSession().getLevelUpdate() == 0) {
                        SoldaVex.getInstance().getListener().LoginSuccessListener(SdkUtils.getCurrentSession().toJson());
                        SoldaVex.getInstance().reportLoginRemarketing();
                        SdkUtils.markLevelUpdated(1);
                        SoldaVex.setIsLogin(true);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Finishes the current activity even when storing the credentials threw, then
                // shows msg or, when it is empty or null, a default success text chosen by session
                // state.
                SoldaVex.getInstance().getContext().finish();
                if (TextUtils.isEmpty(msg)) {
                    msg = (!SdkUtils.isSessionEmpty() ? "Updated successfully!" : "Cập nhật thông tin thành công!");
                }
                SdkUtils.showToast(SoldaVex.getInstance().getContext(), msg);
            } else {
            	handleFallbackSession(response);
            }
        }
    }
    
    /**
     * Status 1 with datas stores the whole response as the payment config and loads it before
     * PaymentActivity opens, so the activity sees the new config; if loading fails, the exception
     * is only printed and the activity is not started.
     */
    private void handlePaymentData(JSONObject response) {   
        if (statusCode == 1) {
            if (response.has("datas")) {
                try {
                    PaymentConfig.getInstance().setConfigJson(response.toString());
                    PaymentConfig.getInstance().load();
                    
                    SdkUtils.dismissProgress();
                    SdkUtils.startActivitySingleTop(SoldaVex.getInstance().getContext(), PaymentActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
            	handleFallbackSession(response);
            }
        }
    }

    /**
     * On status 1 with msg, shows the server's message in an alert dialog; no session or payment
     * state changes here.
     */
    private void handleCardPayment(JSONObject response) {
        if (statusCode == 1) {
            if (response.has("msg")) {
                try {
                    Log.i(LOG_TAG, "Send request payment card successful");
                    SdkUtils.showAlertDialog(
                            SoldaVex.getInstance().getContext(), 
                            null, 
                            getStringField(response, "msg"),
                            false, 
                            false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
            	handleFallbackSession(response);
            }
        }
    }

    /**
     * Both url and trans_ref must be present; the whole response is passed to
     * BankPaymentFragment's showPaymentPage.
     */
    private void handlePaymentUrl(JSONObject response) {
        if (statusCode == 1) {
            if (response.has("url") && response.has("trans_ref")) {
                try {
                    BankPaymentFragment.getInstance().showPaymentPage(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
            	handleFallbackSession(response);
            }
        }
    }
    
    /**
     * With status 1 and msg, the message appears in an alert and then again as a toast; with
     * status 1 and no msg, the request is re-sent and no toast appears; any other status shows
     * only the toast.
     */
    private void handleConfirmMessage(JSONObject response) {
        try {
        	if (statusCode == 1) {
	        	if (response.has("msg")) {
	                SdkUtils.showAlertDialog(SoldaVex.getInstance().getContext(), 
	                        null, 
	                        getStringField(response, "msg"),
	                        false, 
	                        false);
	            } else {
	            	handleFallbackSession(response);
	            	return;
	            }
        	}
        	
            SdkUtils.showToast(SoldaVex.getInstance().getContext(), 
                    getStringField(response, "msg"));
            
        } catch (Exception e) {
            Log.i(LOG_TAG, "XXXXX confirm msg failed" + e.getMessage());
        }
    }
    
    /**
     * Used for types 16 and 18. A stored purchase is consumed through PaymentActivity's billing
     * helper before the alert is shown, but only when both the helper and the purchase exist.
     */
    private void handleGooglePayment(JSONObject response){
		if (statusCode == 1) {
            if (response.has("msg")) {
                try {
                    Log.i(LOG_TAG, "Send request payment google successful");
                    
                    if (PaymentActivity.billingHelper != null) {
                        if (PaymentActivity.getPurchase() != null) {
                            PaymentActivity.billingHelper.consume(
                                    PaymentActivity.getPurchase(), PaymentActivity.consumeListener);
                        }
                    }
                    
                    SdkUtils.showAlertDialog(
                            SoldaVex.getInstance().getContext(), 
                            null, 
                            getStringField(response, "msg"),
                            false, 
                            false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                handleFallbackSession(response);
            }
        }
	}

    /**
     * Fills UserInfoFragment from datas through its static views, then shows the empty text when
     * Transaction has no adapter or an empty one, and otherwise binds that adapter to the list.
     */
    private void handleTransactionList(JSONObject response) {
        if (statusCode == 1) {
            if (response.has("datas")) {
                UserInfoFragment.instance.updateUserData(response);
                UserInfoFragment.loadingBar.setVisibility(View.GONE);
                if (Transaction.getInstance().adapter == null || Transaction.getInstance().adapter.isEmpty()) {
                    UserInfoFragment.emptyText.setVisibility(View.VISIBLE);
                } else {
                    UserInfoFragment.emptyText.setVisibility(View.GONE);
                    UserInfoFragment.transactionList.setAdapter(Transaction.getInstance().adapter);
                }
            } else {
            	handleFallbackSession(response);
            }
        }
    }

    /**
     * Parses the list into GameListManager, then builds a new adapter over its game list on every
     * response and attaches it to GameFragment's list view.
     */
    private void handleGameList(JSONObject response) {
        GameListManager.getInstance().parseGameList(response);
        SdkUtils.dismissProgress();
        
        GameFragment gameFragment = GameFragment.getInstance();
        
        ArrayList gameList =
                GameListManager.getInstance().getGameList();

        gameFragment.gameAdapter = 
                new GameListAdapter(gameFragment.getActivity(), gameList);

        gameFragment.gameAdapter.notifyDataSetChanged();
        gameFragment.gameList.setAdapter(gameFragment.gameAdapter);
    }

    /**
     * Used for types 14 and 15: replaces the fragment container, looked up by resource name, with
     * a new LoginFragment, adds the change to the back stack so Back returns to the previous
     * fragment, and shows msg.
     */
    private void handleShowFragment(JSONObject response) {
        LoginFragment loginFragment = new LoginFragment();
        FragmentTransaction ft = SoldaVex.getInstance().getContext()
                .getFragmentManager().beginTransaction();
        ft.replace(SdkUtils.getResourceId(SoldaVex.getInstance().getContext(),
                        "id_fragment_container"),
                loginFragment);
        ft.addToBackStack(null);
        ft.commit();
        SdkUtils.showToast(SoldaVex.getInstance().getContext(),
                getStringField(response, "msg"));
    }
    
    /**
     * Stores a session built from the response, copies its access token into the current request,
     * re-signs it and puts the same request back on the queue; signing runs after the token is set
     * so it sees the new token.
     */
    private void handleFallbackSession(JSONObject response) {
        SdkUtils.storeSession(new IGSession(response));
        
        SdkApiClient.getInstance().getCurrentRequest().setAccessToken(SdkUtils.getCurrentSession().getAccessToken());
        SdkApiClient.getInstance().getCurrentRequest().signParams();
        SdkApiClient.getInstance().getRequestQueue().add(SdkApiClient.getInstance().getCurrentRequest());
    }

    /**
     * Returns the string at key, or null when the key is missing after printing the exception;
     * callers pass the result straight to toasts and dialogs.
     */
    private String getStringField(JSONObject response, String key) {
        try {
            return response.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
