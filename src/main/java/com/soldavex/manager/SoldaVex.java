/*
 * Singleton holding the SDK's shared state: the game's activity, the SDK screen in front, the
 * game's listener, the login flag and the floating button. init must run first. It sets
 * packageName, the two activities and the listener, and starts SdkApiClient and FacebookManager
 * before anything else uses them. The call* methods each send a request through SdkApiClient with
 * a fresh ResponseHandler, whose dispatch and error listeners act on the reply. setIsLogin(true)
 * adds the floating button to the game's window and asks for its URLs.
 */
package com.soldavex.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.soldavex.Listener.IGListenerInterface;
import com.soldavex.Listener.ResponseHandler;
import com.soldavex.common.Constants;
import com.soldavex.facebook.FacebookManager;
import com.soldavex.model.IGSession;
import com.soldavex.storage.UserManager;
import com.soldavex.ui.AdditionalServicesActivity;
import com.soldavex.ui.IngameFloatButton;
import com.soldavex.ui.LoginActivity;
import com.soldavex.util.SdkUtils;

import java.util.Locale;

/**
 * Entry point of the SDK for the game. init starts the request client, the account store and
 * Facebook, then logs the saved account in again or opens the login screen. The SDK reports to the
 * game through the IGListenerInterface given to init.
 */
public class SoldaVex {

    private static final String TAG = SoldaVex.class.getSimpleName();

    /**
     * Prefix of the stored preference keys; the game's package name once init has run.
     */
    public static String packageName = "com.soldavex";
    /**
     * Sends every request to the sandbox port 8443.
     */
    public static boolean isSandbox = false;

    /**
     * Created on the first getInstance call, without locking.
     */
    private static SoldaVex instance;
    /**
     * Static and shared. ErrorDialogListener clears it on every failed request.
     */
    private static boolean isLogin = false;

    private Activity gameActivity;
    private Activity currentActivity;
    private IGListenerInterface listener;
    /**
     * Empty until setGameOrderId is called.
     */
    private String gameOrderId = "";
    private boolean buttonFixed = false;

    public IngameFloatButton sdkButton;
    public boolean sdkButtonEnabled = true;
    /**
     * Set only once the button is shown. positionUpdater and removeSDKButton both check sdkButton
     * before using it.
     */
    private WindowManager buttonWindowManager;
    private WindowManager.LayoutParams buttonParams;

    /**
     * Applies IngameFloatButton.posX/posY to the button's window. Posted by the button's timers.
     */
    public Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // The button may be removed or not attached. WindowManager.updateViewLayout throws for
            // a view that is not in the window.
            if (sdkButton == null || sdkButton.getParent() == null) {
                return;
            }
            buttonParams.x = IngameFloatButton.posX;
            buttonParams.y = IngameFloatButton.posY;
            buttonWindowManager.updateViewLayout(sdkButton, buttonParams);
        }
    };

    public static SoldaVex getInstance() {
        if (instance == null) {
            instance = new SoldaVex();
        }
        return instance;
    }

    /**
     * Starts the SDK from the game's activity. With a saved account that account is logged in
     * again (a refusal opens the login screen with its username); otherwise the login screen opens.
     */
    public void init(Activity activity, String appId, String appKey, IGListenerInterface listener) {
        // Set before SdkApiClient and the session lookup run, since stored keys are prefixed with
        // it.
        packageName = activity.getPackageName();
        this.gameActivity = activity;
        // Starts as the game activity until an SDK screen makes itself current through
        // BaseActivity.
        this.currentActivity = activity;
        this.listener = listener;
        SdkApiClient.getInstance().init(activity, appId, appKey, packageName);
        FacebookManager.getInstance().init();

        // A null session means no saved account, so the login screen opens instead of a login
        // request.
        IGSession session = SdkUtils.getCurrentSession();
        if (session != null) {
            ResponseHandler handler = new ResponseHandler();
            SdkApiClient.getInstance().login(session.getUsername(), session.getPassword(),
                    handler.getDispatchListener(), handler.getErrorDialogListener());
        } else {
            SdkUtils.startActivitySingleTop(activity, LoginActivity.class);
        }
    }

    public static void setIsLogin(boolean login) {
        isLogin = login;
        // Only true shows the button. False leaves a shown button in place.
        if (login) {
            getInstance().showSDKButton();
        }
    }

    public static boolean isLogin() {
        return isLogin;
    }

    /**
     * The activity the SDK works in now: the SDK screen that made itself current last, or the
     * game's activity when there is none or it is finishing.
     */
    public Activity getContext() {
        // For example, after LoginActivity calls finish() its isFinishing() is true, so dialogs
        // and intents from then on go to the game's activity.
        return currentActivity == null || currentActivity.isFinishing() ? gameActivity : currentActivity;
    }

    public void setContext(Activity activity) {
        this.currentActivity = activity;
    }

    public IGListenerInterface getListener() {
        return listener;
    }

    /**
     * languageId sent with every request: 1 for Vietnamese, 0 for English.
     */
    public int getLanguageIndex() {
        return SdkUtils.isSessionEmpty() ? 1 : 0;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    /**
     * The game's own order id, sent as game_order with the next payment.
     */
    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public boolean isButtonFixed() {
        return buttonFixed;
    }

    /**
     * Remarketing reports go to an ad service, which this SDK build does not include; the login is
     * only logged.
     */
    public void reportLoginRemarketing() {
        Log.i(TAG, "login reported");
    }

    public void callLogout() {
        ResponseHandler handler = new ResponseHandler();
        IGSession session = SdkUtils.getCurrentSession();
        // With no saved session an empty token is sent, so the logout request still goes out.
        SdkApiClient.getInstance().logout(session != null ? session.getAccessToken() : "",
                handler.getDispatchListener(), handler.getErrorDialogListener());
    }

    /**
     * Opens the games page on its game list, in AdditionalServicesActivity ("isGiftCode" on the
     * account screen would open it on the gift code tab).
     */
    public void callShowMoreGame() {
        Intent intent = new Intent(getContext(), AdditionalServicesActivity.class);
        intent.putExtra("ingame_service_id", Constants.SERVICE_GAMES);
        // SINGLE_TOP reuses an AdditionalServicesActivity already on top instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
    }

    /**
     * Asks the server for the payment config; its answer opens the payment screen.
     */
    public void callPayment() {
        ResponseHandler handler = new ResponseHandler();
        // The indicator stays up until a handler closes it. ErrorDialogListener does so when the
        // request fails.
        SdkUtils.showProgress(getContext());
        SdkApiClient.getInstance().getConfig(handler.getDispatchListener(), handler.getErrorDialogListener());
    }

    public void callInviteFriend() {
        FacebookManager.getInstance().login();
    }

    /**
     * Applies the stored language to the resources and rebuilds the fragment's views, so its
     * texts are set again in that language.
     */
    public void updateLocale(Fragment fragment) {
        String lang = UserManager.getInstance().getLanguage();
        // An empty stored language falls back to Constants.LANGUAGE_DEFAULT.
        Locale locale = new Locale(lang.isEmpty() ? Constants.LANGUAGE_DEFAULT : lang);
        Locale.setDefault(locale);
        Activity activity = fragment.getActivity();
        Configuration config = activity.getResources().getConfiguration();
        config.locale = locale;
        // This changes the activity's shared Resources, so the rebuilt views below resolve their
        // strings in the new locale.
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        // Two transactions: a detach and attach in one transaction leave the views as they are.
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /**
     * Shows the floating button over the game's activity once the player is logged in, unless the
     * player removed it, then asks the server for the button's gift code, fanpage and support
     * URLs.
     */
    private void showSDKButton() {
        // No button after the player removed it, no second button on a repeated login, and none
        // before init has set gameActivity.
        if (!sdkButtonEnabled || sdkButton != null || gameActivity == null) {
            return;
        }
        buttonWindowManager = gameActivity.getWindowManager();
        buttonParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // TOP|LEFT makes x and y pixel offsets from the window's top-left corner, the same meaning
        // as IngameFloatButton.posX/posY.
        buttonParams.gravity = Gravity.TOP | Gravity.LEFT;
        buttonParams.x = IngameFloatButton.posX;
        buttonParams.y = IngameFloatButton.posY;
        sdkButton = new IngameFloatButton(gameActivity, buttonWindowManager, buttonParams);
        buttonWindowManager.addView(sdkButton, buttonParams);

        ResponseHandler handler = new ResponseHandler();
        // Uses getErrorListener, unlike the other requests here, which pass
        // getErrorDialogListener.
        SdkApiClient.getInstance().getUrl(handler.getDispatchListener(), handler.getErrorListener());
    }

    /**
     * Takes the floating button off the screen; called when the player drops it on the close
     * target (sdkButtonEnabled is then false, so it is not shown again).
     */
    public void removeSDKButton(Activity activity) {
        if (sdkButton != null) {
            // Timers are cancelled before removal so they stop posting positionUpdater.
            sdkButton.cancelTimer();
            buttonWindowManager.removeView(sdkButton);
            // Clearing the field lets showSDKButton add a new button later, if sdkButtonEnabled
            // allows it.
            sdkButton = null;
        }
    }
}
