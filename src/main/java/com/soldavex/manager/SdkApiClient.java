/*
 * Builds and queues the signed POST calls the SDK makes to its server: registration, the login
 * variants, logout, token refresh, configuration, captcha, adverts, games, URLs and payments. A
 * single shared instance must first be set up through init, which stores the app id and Activity,
 * passes the app id and key to UserManager, and takes the shared Volley queue. Most public calls
 * then record a request-type number in the Config singleton and pick the sandbox or live URL from
 * SoldaVex.isSandbox. They fill a name/value list through a private builder, wrap it in an
 * SdkRequest and add it to that queue. Every builder appends a sign entry last, computed by
 * SdkUtils.buildSignature over the entries already in the list.
 */
package com.soldavex.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.soldavex.storage.UserManager;
import com.soldavex.model.IGSession;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Contain methods of SDK
 *
 */
public class SdkApiClient {

    // Most recent request added to the queue
    private SdkRequest currentRequest = null;
    /**
     * Null until init runs, and every public request method adds to it, so init must be called
     * before any of them.
     */
    private RequestQueue requestQueue;

    /**
     * Holds the Activity given to init; the login, quick-login, config and Facebook builders pass
     * it to SdkUtils.getDeviceId2 for the deviceId entry.
     */
    private Context context;
    private String appId;
    private String appKey;

    /**
     * Set once by getInstance and then shared by every caller in the process, so the appId and
     * queue stored by init are seen everywhere.
     */
    private static SdkApiClient instance;

    /**
     * Lazily created with double-checked locking: the outer null test skips the lock once the
     * instance exists, and the inner test stops two threads that both saw null from each creating
     * their own instance.
     */
    public static SdkApiClient getInstance() {
        if (instance == null) {
            synchronized (SdkApiClient.class) {
                if (instance == null) {
                    instance = new SdkApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any request: it stores the appId that every builder sends, hands the app id
     * and key to UserManager as app id and client secret, and returns this so calls can be
     * chained, e.g. getInstance().init(...).login(...).
     */
    public SdkApiClient init(Activity context, String appId, String appKey, String packageName) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;

        UserManager.getInstance().init(this.context);
        UserManager.getInstance().setAppId(this.appId);
        UserManager.getInstance().setClientSecret(this.appKey);

        // Every request in this class goes to this one queue, obtained after VolleyHelper is
        // initialised with the same Activity.
        VolleyHelper.init(context);
        requestQueue = VolleyHelper.getRequestQueue();

        return this;
    }


    /**
     * Implementation for user register
     *
     * @param username Username to register
     * @param password Password for the account
     * @param email    Email for verification
     * @param phone    Phone number
     * @param captcha  Captcha generated from server
     */
    public void register(String username, String password, String email, String phone, String captcha, Response.Listener listener, Response.ErrorListener errorListener) {
        // Register and the calls after it follow the same steps: set a request type on the shared
        // Config, build the signed parameter list, wrap it in an SdkRequest for the sandbox or
        // live URL, and queue it. Register records type 1.
        Config config = Config.getInstance();

        config.setRequestType(1);
        // Storing the request in currentRequest lets getCurrentRequest hand it out later, so its
        // parameters can still be changed through SdkRequest.setCaptcha, setAccessToken or
        // signParams.
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/register" : "https://api.sdkservice.example/sdk/register", buildRegisterParams(username, password, email, phone, captcha), listener, errorListener);
        requestQueue.add(currentRequest);
    }


    /**
     * Implementation for update user account
     *
     * @param username New username
     * @param password New Password
     * @param email    New Email
     * @param phone    New Phone
     */
    public void updateInfo(String username, String password, String email, String phone, Response.Listener listener, Response.ErrorListener errorListener) {
        // updateInfo shows the progress indicator before the request is built and queued. It uses
        // the context held by SoldaVex rather than the Activity stored by init.
        SdkUtils.showProgress(SoldaVex.getInstance().getContext());
        Config config = Config.getInstance();
        config.setRequestType(5);
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/updateinfo" : "https://api.sdkservice.example/sdk/updateinfo", buildUpdateInfoParams(username, password, email, phone), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    /**
     * Implementation for login account
     *
     * @param username Username to login
     * @param password Password for the account
     */
    public void login(String username, String password, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        // login and loginWithPassword send the same parameters to the same login URL. Only the
        // request type stored in Config differs between them: 8 here and 2 in loginWithPassword.
        config.setRequestType(8);
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/login" : "https://api.sdkservice.example/sdk/login", buildLoginParams(username, password), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    /**
     * Implementation for login account
     *
     * @param username Username to login
     * @param password Password for the account
     */
    public void loginWithPassword(String username, String password, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(2);
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/login" : "https://api.sdkservice.example/sdk/login", buildLoginParams(username, password), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    /**
     * Implementation for sending email forgot password
     *
     * @param username Username
     * @param email    Email to receive a confirm link
     */
    public void forgotPassword(String username, String email, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(14);
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/forgotpassemail" : "https://api.sdkservice.example/sdk/forgotpassemail", buildForgotParams(username, email), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    /**
     * Implementation for login account
     *
     * @param captcha Captcha generated from server
     */
    public void quickLogin(String captcha, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(4);
        // Quick login sends no username or password, only the device id, device OS and captcha,
        // along with the app id and language.
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/loginquick" : "https://api.sdkservice.example/sdk/loginquick", buildQuickLoginParams(captcha), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    public void getConfig(Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(10);
        // The config builder reads the current session's access token directly, so a session must
        // already exist when getConfig is called.
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/getconfig" : "https://api.sdkservice.example/sdk/getconfig", buildConfigParams(), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    public void facebookLogin(String accessToken, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(3);
        // Facebook login records type 3. Its builder leaves out facebook_token when the given
        // token is empty, but still sends the request.
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/loginfacebook" : "https://api.sdkservice.example/sdk/loginfacebook", buildFacebookParams(accessToken), listener, errorListener);
        requestQueue.add(currentRequest);
    }


    public void logout(String token, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(6);
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/logout" : "https://api.sdkservice.example/sdk/logout", buildLogoutParams(token), listener, errorListener);
        requestQueue.add(currentRequest);
        // Here the progress indicator is shown after the request has been queued, the reverse of
        // updateInfo's order.
        SdkUtils.showProgress(SoldaVex.getInstance().getContext());
    }

    public void logoutAll(String token, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        // logoutAll posts to the same logout URL with the same token-based parameters as logout.
        // Only the request type, 19 against 6, sets the two apart.
        config.setRequestType(19);
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/logout" : "https://api.sdkservice.example/sdk/logout", buildLogoutParams(token), listener, errorListener);
        requestQueue.add(currentRequest);
        SdkUtils.showProgress(SoldaVex.getInstance().getContext());
    }

    public void refreshToken(Response.Listener listener, Response.ErrorListener errorListener) {
        // Token refresh neither sets a request type nor replaces currentRequest, so the last
        // request stored there stays reachable through getCurrentRequest while the refresh runs.
        SdkRequest refreshTokenRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/refresh" : "https://api.sdkservice.example/sdk/refresh", buildRefreshParams(), listener, errorListener);
        requestQueue.add(refreshTokenRequest);
    }

    /**
     * Implementation for pay by card
     *
     * @param pin      PIN card
     * @param serial   Serial card
     * @param type     Network provider of the card
     * @param listener listener
     */
    public void payByCard(String pin, String serial, int type, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(11);
        // Card payment sends the pin, serial and provider type, plus the game order, the session
        // token when a session exists, and the callback URL when one is set.
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/paymentcard" : "https://api.sdkservice.example/sdk/paymentcard", buildCardPayParams(pin, serial, type), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    /**
     * Implementation for pay by bank
     *
     * @param amount amount value to pay
     */
    public void payByBank(String amount, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(12);
        // Bank payment records type 12 and sends the caller's amount string unchanged, with the
        // same game order, token and callback rules as the card payment.
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/paymentbank" : "https://api.sdkservice.example/sdk/paymentbank", buildBankPayParams(amount), listener, errorListener);
        requestQueue.add(currentRequest);
    }


    /**
     * Implementation for getting the payment history
     *
     * @param listener listener
     */
    public void getPaymentLog(Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(13);
        // Payment history records type 13 and sends only the optional access token, the app id and
        // the language.
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/paymentlog" : "https://api.sdkservice.example/sdk/paymentlog", buildPaymentLogParams(), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    public void payGoogle(String pack, String productId, String purchaseToken, String orderId, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(16);
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/paymentgoogle" : "https://api.sdkservice.example/sdk/paymentgoogle", buildGooglePayParams(pack, productId, purchaseToken, orderId), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    public void payGoogleVerify(String pack, String productId, String purchaseToken, String orderId, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(18);
        // payGoogleVerify posts to the same Google payment URL with the same builder as payGoogle.
        // It differs only in request type, 18 against 16.
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/paymentgoogle" : "https://api.sdkservice.example/sdk/paymentgoogle", buildGooglePayParams(pack, productId, purchaseToken, orderId), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    public void confirmBankPayment(String transRef, Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(17);
        // The confirmation builder reads the session's access token without a null check, so a
        // current session is required here.
        currentRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/paymentbankconfirm" : "https://api.sdkservice.example/sdk/paymentbankconfirm", buildConfirmParams(transRef), listener, errorListener);
        requestQueue.add(currentRequest);
    }

    /**
     * Implementation for getting captcha image from server
     *
     * @param listener Response
     */
    public void getCaptcha(Response.Listener listener, Response.ErrorListener errorListener) {
        // The captcha request stays in a local variable rather than currentRequest. A PNG reply is
        // turned into a JSON object, and the image into a stored bitmap, by
        // SdkRequest.parseNetworkResponse.
        SdkRequest captchaRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/captcha" : "https://api.sdkservice.example/sdk/captcha", buildCaptchaParams(), listener, errorListener);
        requestQueue.add(captchaRequest);
    }

    public void getAdvertise(Response.Listener listener, Response.ErrorListener errorListener) {
        // Adverts are requested with the same four fields as buildBaseParams, and this call sets
        // no request type.
        SdkRequest advertiseRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/getadvertise" : "https://api.sdkservice.example/sdk/getadvertise", buildAdvertiseParams(), listener, errorListener);
        requestQueue.add(advertiseRequest);
    }

    public void getGame(Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        // getGame records type 21 in Config but keeps its request local, so currentRequest still
        // points at whatever was stored before.
        config.setRequestType(21);
        SdkRequest gameRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/getgame" : "https://api.sdkservice.example/sdk/getgame", buildGameParams(), listener, errorListener);
        requestQueue.add(gameRequest);
    }

    public void getUrl(Response.Listener listener, Response.ErrorListener errorListener) {
        Config config = Config.getInstance();
        config.setRequestType(22);
        // getUrl records type 22 and is the only caller of buildBaseParams. Like getGame, it
        // leaves currentRequest untouched.
        SdkRequest gameRequest = new SdkRequest(Request.Method.POST, SoldaVex.isSandbox ? "https://api.sdkservice.example:8443/sdk/geturl" : "https://api.sdkservice.example/sdk/geturl", buildBaseParams(), listener, errorListener);
        requestQueue.add(gameRequest);
    }

    /**
     * Returns null until a method that assigns currentRequest has run. refreshToken, getCaptcha,
     * getAdvertise, getGame and getUrl never change it.
     */
    public SdkRequest getCurrentRequest() {
        return currentRequest;
    }

    /**
     * Exposes the queue taken from VolleyHelper in init; it is null before init.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * appId, languageId, deviceOs and version are added first. The sign entry is computed over
     * exactly those four entries and then appended, so it never covers itself.
     */
    private List buildBaseParams() {
        List baseParams = new ArrayList<>();
        baseParams.add(new BasicNameValuePair("appId", appId));
        // String concatenation turns the language index into text, e.g. an index of 1 is sent as
        // "1".
        baseParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        baseParams.add(new BasicNameValuePair("deviceOs", SdkUtils.getServiceId()));
        baseParams.add(new BasicNameValuePair("version", SdkUtils.getVersionCode()));
        baseParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(baseParams)));
        return baseParams;
    }

    /**
     * Games are requested with only app id and language, so the signature covers just those two
     * entries.
     */
    private List buildGameParams() {
        List GameParams = new ArrayList<>();
        GameParams.add(new BasicNameValuePair("appId", appId));
        GameParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        GameParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(GameParams)));
        return GameParams;
    }

    private List buildAdvertiseParams() {
        List advertiseParams = new ArrayList<>();
        advertiseParams.add(new BasicNameValuePair("appId", appId));
        advertiseParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        advertiseParams.add(new BasicNameValuePair("deviceOs", SdkUtils.getServiceId()));
        advertiseParams.add(new BasicNameValuePair("version", SdkUtils.getVersionCode()));
        advertiseParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(advertiseParams)));
        return advertiseParams;
    }

    /**
     * Build params for getting captcha
     *
     * @return Post params
     */
    private List buildCaptchaParams() {
        // The captcha call signs the app id alone.
        List captchaParams = new ArrayList<>();
        captchaParams.add(new BasicNameValuePair("appId", appId));
        captchaParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(captchaParams)));
        return captchaParams;
    }

    private List buildConfirmParams(String txnRef) {
        List confirmParams = new ArrayList<>();
        // Reads the access token straight from the current session, so the caller must hold a
        // session. The transaction reference is sent under the name trans_ref.
        confirmParams.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        confirmParams.add(new BasicNameValuePair("appId", appId));
        confirmParams.add(new BasicNameValuePair("trans_ref", txnRef));
        confirmParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        confirmParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(confirmParams)));
        return confirmParams;
    }


    private List buildGooglePayParams(String pack, String productId, String purchaseToken, String orderId) {
        List googlePayParams = new ArrayList<>();
        // The game order id held by SoldaVex is sent when it is non-empty. For null or empty, the
        // literal text "orderId empty" is sent, so game_order is present in every card, bank and
        // Google payment request.
        if (!TextUtils.isEmpty(SoldaVex.getInstance().getGameOrderId())) {
            googlePayParams.add(new BasicNameValuePair("game_order", SoldaVex.getInstance().getGameOrderId()));
        } else {
            googlePayParams.add(new BasicNameValuePair("game_order", "orderId empty"));
        }
        // The access token is added only when a session exists, so a payment built without a
        // session goes out with no access_token entry but is still signed.
        IGSession session = SdkUtils.getCurrentSession();
        if (session != null)
            googlePayParams.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        // callback_url is included only when UserManager holds a non-empty value, so the signed
        // field set varies with that setting.
        if (!TextUtils.isEmpty(UserManager.getInstance().getCallbackUrl())) {
            googlePayParams.add(new BasicNameValuePair("callback_url", UserManager.getInstance().getCallbackUrl()));
        }
        googlePayParams.add(new BasicNameValuePair("package_name", pack));
        googlePayParams.add(new BasicNameValuePair("product_id", productId));
        googlePayParams.add(new BasicNameValuePair("purchase_token", purchaseToken));
        googlePayParams.add(new BasicNameValuePair("google_order_id", orderId));
        googlePayParams.add(new BasicNameValuePair("appId", appId));
        googlePayParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        // Appended last, so the signature covers every Google purchase field above it, including
        // the optional token and callback.
        googlePayParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(googlePayParams)));
        return googlePayParams;
    }

    private List buildPaymentLogParams() {
        List bankPayParams = new ArrayList<>();
        // Uses the same null check as the payment builders: with no session, no access_token entry
        // is sent.
        if (SdkUtils.getCurrentSession() != null)
            bankPayParams.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        bankPayParams.add(new BasicNameValuePair("appId", appId));
        bankPayParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        bankPayParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(bankPayParams)));
        return bankPayParams;
    }

    /**
     * Build params for card payment
     *
     * @param pin    PIN card
     * @param serial Serial card
     * @param type   Provider of card
     * @return Post params
     */
    private List buildCardPayParams(String pin, String serial, int type) {
        List cardPayParams = new ArrayList<>();
        cardPayParams.add(new BasicNameValuePair("pin", pin));
        cardPayParams.add(new BasicNameValuePair("serial", serial));
        // The int provider code is sent as text, e.g. 3 becomes "3".
        cardPayParams.add(new BasicNameValuePair("type", type + ""));
        if (!TextUtils.isEmpty(SoldaVex.getInstance().getGameOrderId())) {
            cardPayParams.add(new BasicNameValuePair("game_order", SoldaVex.getInstance().getGameOrderId()));
        } else {
            cardPayParams.add(new BasicNameValuePair("game_order", "orderId empty"));
        }
        IGSession session = SdkUtils.getCurrentSession();
        if (session != null)
            cardPayParams.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        if (!TextUtils.isEmpty(UserManager.getInstance().getCallbackUrl())) {
            cardPayParams.add(new BasicNameValuePair("callback_url", UserManager.getInstance().getCallbackUrl()));
        }
        cardPayParams.add(new BasicNameValuePair("appId", appId));
        cardPayParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        cardPayParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(cardPayParams)));
        return cardPayParams;
    }

    /**
     * Build params for bank payment
     *
     * @param amount Amount value of payment
     * @return Post params
     */
    private List buildBankPayParams(String amount) {
        List bankPayParams = new ArrayList<>();
        bankPayParams.add(new BasicNameValuePair("amount", amount));
        if (!TextUtils.isEmpty(SoldaVex.getInstance().getGameOrderId())) {
            bankPayParams.add(new BasicNameValuePair("game_order", SoldaVex.getInstance().getGameOrderId()));
        } else {
            bankPayParams.add(new BasicNameValuePair("game_order", "orderId empty"));
        }
        IGSession session = SdkUtils.getCurrentSession();
        if (session != null)
            bankPayParams.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        if (!TextUtils.isEmpty(UserManager.getInstance().getCallbackUrl())) {
            bankPayParams.add(new BasicNameValuePair("callback_url", UserManager.getInstance().getCallbackUrl()));
        }
        bankPayParams.add(new BasicNameValuePair("appId", appId));
        bankPayParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        bankPayParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(bankPayParams)));
        return bankPayParams;
    }


    /**
     * Build params for register
     *
     * @param username Username to register
     * @param password Password for the account
     * @param email    Email for verification
     * @param phone    Phone number
     * @param captcha  Captcha generated from server
     * @return Post params
     */
    private List buildRegisterParams(String username, String password, String email, String phone, String captcha) {
        List registerParams = new ArrayList<>();

        // username and password are left out entirely when null or empty. Email, phone and captcha
        // are always added, even when null.
        if (!TextUtils.isEmpty(username))
            registerParams.add(new BasicNameValuePair("username", username));
        if (!TextUtils.isEmpty(password)) {
            registerParams.add(new BasicNameValuePair("password", password));
            // The password is cached while the parameters are built, before the server has
            // answered, so it is cached whether or not the registration succeeds.
            SdkUtils.cachePassword(password);
        }

        registerParams.add(new BasicNameValuePair("deviceOs", SdkUtils.getServiceId()));
        registerParams.add(new BasicNameValuePair("email", email));
        registerParams.add(new BasicNameValuePair("phone", phone));
        registerParams.add(new BasicNameValuePair("captcha", captcha));
        registerParams.add(new BasicNameValuePair("appId", appId));
        registerParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        registerParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(registerParams)));

        return registerParams;
    }


    /**
     * Build params for change username, password
     *
     * @param username New username
     * @param password New password, or blank to keep the current session's one
     * @param email    New email
     * @param phone    New phone number
     * @return Post params
     */
    private List buildUpdateInfoParams(String username, String password, String email, String phone) {
        List updateInfoParams = new ArrayList<>();
        // Unlike register and login, every field is sent here, even when empty.
        updateInfoParams.add(new BasicNameValuePair("username", username));
        updateInfoParams.add(new BasicNameValuePair("password", password));
        // password must not be null, since trim() is called on it. A blank value such as "  "
        // caches the session's stored password instead, while the untrimmed blank value is still
        // sent as the password parameter.
        if (!TextUtils.isEmpty(password.trim()))
            SdkUtils.cachePassword(password);
        else
            SdkUtils.cachePassword(SdkUtils.getCurrentSession().getPassword());

        updateInfoParams.add(new BasicNameValuePair("email", email));
        updateInfoParams.add(new BasicNameValuePair("phone", phone));
        updateInfoParams.add(new BasicNameValuePair("appId", appId));
        // Needs a current session for its access token, as does the blank-password branch above.
        updateInfoParams.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        updateInfoParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        updateInfoParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(updateInfoParams)));


        return updateInfoParams;
    }

    /**
     * Build params for login
     *
     * @param username Username to login
     * @param password Password for the account
     * @return Post params
     */
    private List buildLoginParams(String username, String password) {
        // Follows the same empty-field rule as register: a blank username or password is omitted
        // rather than sent empty, and a non-empty password is cached before sending.
        List loginParams = new ArrayList<>();
        if (!TextUtils.isEmpty(username))
            loginParams.add(new BasicNameValuePair("username", username));
        if (!TextUtils.isEmpty(password)) {
            loginParams.add(new BasicNameValuePair("password", password));
            SdkUtils.cachePassword(password);
        }
        loginParams.add(new BasicNameValuePair("appId", appId));
        loginParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        // deviceId is derived from the Activity stored by init, so this builder also depends on
        // init having run.
        loginParams.add(new BasicNameValuePair("deviceId", SdkUtils.getDeviceId2(context)));
        loginParams.add(new BasicNameValuePair("deviceOs", SdkUtils.getServiceId()));
        loginParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(loginParams)));
        return loginParams;
    }


    private List buildForgotParams(String username, String email) {
        List quickLoginParams = new ArrayList<>();
        // Forgot-password sends username and email exactly as given, including empty or null
        // values.
        quickLoginParams.add(new BasicNameValuePair("username", username));
        quickLoginParams.add(new BasicNameValuePair("email", email));
        quickLoginParams.add(new BasicNameValuePair("appId", appId));
        quickLoginParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        quickLoginParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(quickLoginParams)));
        return quickLoginParams;
    }

    /**
     * Build params for quick login
     *
     * @param captcha Captcha generated from server
     * @return Post params
     */
    private List buildQuickLoginParams(String captcha) {
        List quickLoginParams = new ArrayList<>();

        // Sends no credentials: the device id, device OS and captcha go with the app id and
        // language.
        quickLoginParams.add(new BasicNameValuePair("appId", appId));
        quickLoginParams.add(new BasicNameValuePair("deviceId", SdkUtils.getDeviceId2(context)));
        quickLoginParams.add(new BasicNameValuePair("deviceOs", SdkUtils.getServiceId()));
        quickLoginParams.add(new BasicNameValuePair("captcha", captcha));
        quickLoginParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        quickLoginParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(quickLoginParams)));
        return quickLoginParams;
    }

    private List buildConfigParams() {
        List configParams = new ArrayList<>();
        configParams.add(new BasicNameValuePair("appId", appId));
        configParams.add(new BasicNameValuePair("deviceId", SdkUtils.getDeviceId2(context)));
        configParams.add(new BasicNameValuePair("deviceOs", SdkUtils.getServiceId()));
        configParams.add(new BasicNameValuePair("version", SdkUtils.getVersionCode()));
        // The access token is read from the current session unguarded, so getConfig requires a
        // session.
        configParams.add(new BasicNameValuePair("access_token", SdkUtils.getCurrentSession().getAccessToken()));
        configParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        configParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(configParams)));
        return configParams;
    }

    private List buildFacebookParams(String accessToken) {
        List quickLoginParams = new ArrayList<>();
        // An empty Facebook token is left out, yet the list is still signed and the request still
        // sent.
        if (!TextUtils.isEmpty(accessToken))
            quickLoginParams.add(new BasicNameValuePair("facebook_token", accessToken));
        quickLoginParams.add(new BasicNameValuePair("appId", appId));
        quickLoginParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        quickLoginParams.add(new BasicNameValuePair("deviceId", SdkUtils.getDeviceId2(context)));
        quickLoginParams.add(new BasicNameValuePair("deviceOs", SdkUtils.getServiceId()));
        quickLoginParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(quickLoginParams)));
        return quickLoginParams;
    }

    private List buildLogoutParams(String token) {
        List quickLoginParams = new ArrayList<>();
        // The token comes from the caller, not from the session, and is skipped when empty.
        if (!TextUtils.isEmpty(token))
            quickLoginParams.add(new BasicNameValuePair("access_token", token));
        quickLoginParams.add(new BasicNameValuePair("appId", appId));
        quickLoginParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        quickLoginParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(quickLoginParams)));
        return quickLoginParams;
    }

    private List buildRefreshParams() {
        List refreshTokenParams = new ArrayList<>();
        // session is read without a null check, so refreshToken needs a current session.
        // refresh_token is added only when that session holds a non-empty one.
        IGSession session = SdkUtils.getCurrentSession();
        refreshTokenParams.add(new BasicNameValuePair("appId", appId));
        if (!TextUtils.isEmpty(session.getRefreshToken()))
            refreshTokenParams.add(new BasicNameValuePair("refresh_token", session.getRefreshToken()));
        refreshTokenParams.add(new BasicNameValuePair("languageId", SoldaVex.getInstance().getLanguageIndex() + ""));
        refreshTokenParams.add(new BasicNameValuePair("sign", SdkUtils.buildSignature(refreshTokenParams)));
        return refreshTokenParams;
    }
}
