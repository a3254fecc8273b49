/*
 * Gathers the SDK's static helpers around shared state: a progress dialog holder built on first
 * use, one alert helper, the last captcha bitmap, the gift code URL and a Typeface cache per
 * resource. Resource ids are looked up from a "type_name" string, session and preference calls
 * pass straight through to UserManager, and data files are read and written as UTF-8 text.
 * addSignToParams signs outgoing request params: it drops any old "sign" entry and signs the
 * remaining values in name order with HMAC-SHA256. verifySign recomputes the same kind of
 * signature over a response's top-level values. The rest are device, app and input checks used by
 * the screens.
 */
package com.soldavex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.widget.Toast;

import com.soldavex.common.Constants;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.storage.UserManager;
import com.soldavex.ui.Dialog.AlertDialogHelper;
import com.soldavex.ui.Dialog.IGProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the SDK: resources, language, dialogs, stored sessions, request and response
 * signing, device data and input rules.
 */
public class SdkUtils {
    private static final String TAG = SdkUtils.class.getSimpleName();

    /**
     * Holder of the progress spinner; the spinner itself is the inner dialog it shows.
     */
    private static IGProgressDialog progressDialog;
    /**
     * One helper, because it holds its alert until the alert is dismissed.
     */
    private static final AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
    /**
     * The last captcha image.
     */
    private static Bitmap bitmap;
    /**
     * The gift code page URL; empty while the server has sent none.
     */
    private static String giftcodeUrl = "";
    /**
     * Keyed by raw resource id. It holds only fonts that loaded, because a failed copy returns
     * before the put.
     */
    private static final Map<Integer, Typeface> typefaces = new HashMap<Integer, Typeface>();

    // ---------------------------------------------------------------- resources and language

    /**
     * "type_name" splits at the first '_': "layout_ingame_login_layout" is the layout
     * ingame_login_layout, "id_id_gamename" the id id_gamename. An unknown name gives 0.
     */
    public static int getResourceId(Context context, String name) {
        // Only the first '_' splits the string, so the name part may itself contain underscores.
        int index = name.indexOf('_');
        if (index < 0) {
            // A string with no '_' has no type part and returns 0 directly, the same value
            // getIdentifier gives for an unknown name.
            return 0;
        }
        return context.getResources().getIdentifier(name.substring(index + 1),
                name.substring(0, index), context.getPackageName());
    }

    /**
     * True when the UI language is Vietnamese.
     */
    public static boolean isSessionEmpty() {
        return Constants.LANGUAGE_ALT.equals(UserManager.getInstance().getLanguage());
    }

    // ---------------------------------------------------------------- progress and dialogs

    private static IGProgressDialog getProgressDialog(Context context) {
        // Created once; later calls reuse it even when they pass another screen's context.
        if (progressDialog == null) {
            progressDialog = new IGProgressDialog(context.getApplicationContext());
        }
        return progressDialog;
    }

    public static void showProgress(Context context) {
        getProgressDialog(context).showIfIdle(context);
    }

    public static void showProgressWithMessage(Activity activity, String message) {
        getProgressDialog(activity).showWithMessage(activity, message);
    }

    public static void dismissProgress() {
        // Does nothing before the first show call, since the holder does not exist yet.
        if (progressDialog != null) {
            progressDialog.dismissSafely();
        }
    }

    /**
     * Server message dialog. AlertDialogHelper shows its default title, so title is not used.
     */
    public static void showAlertDialog(Activity activity, String title, String message,
                                       boolean cancelable, boolean finishActivity) {
        alertDialogHelper.showAlert(activity, message, cancelable, finishActivity);
    }

    /**
     * Network error dialog; same dialog and title rule as showAlertDialog.
     */
    public static void showDialog(Activity activity, String title, String message,
                                  boolean cancelable, boolean finishActivity) {
        // Makes exactly the same call as showAlertDialog; the two differ only in name.
        alertDialogHelper.showAlert(activity, message, cancelable, finishActivity);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void startActivitySingleTop(Activity activity, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        // SINGLE_TOP reuses the target when it is already on top of the task instead of stacking a
        // second copy. It does not clear activities that sit above an older copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starts from the context held by SoldaVex rather than from a caller's activity.
        SoldaVex.getInstance().getContext().startActivity(intent);
    }

    // ---------------------------------------------------------------- sessions (UserManager)

    public static void storeSession(IGSession session) {
        // The session helpers from here down delegate to UserManager, which owns the stored
        // accounts.
        UserManager.getInstance().addUser(session);
    }

    public static void removeSession(String username) {
        UserManager.getInstance().deleteUser(username);
    }

    /**
     * The saved accounts, each a JSON string with at least "username".
     */
    public static ArrayList getSessions() {
        return UserManager.getInstance().loadUserList();
    }

    public static IGSession getSessionAt(int index) {
        return UserManager.getInstance().getUserByIndex(index);
    }

    public static IGSession getCurrentSession() {
        return UserManager.getInstance().getCurrentSession();
    }

    public static void clearSessions() {
        UserManager.getInstance().clearCurrentUser();
    }

    public static void storeCredentials(String username, String password, String email, String phone) {
        UserManager.getInstance().updateUserInfo(username, password, email, phone);
    }

    /**
     * Marks the last saved account as updated (levelUpdate 1).
     */
    public static void markLevelUpdated(int level) {
        UserManager.getInstance().markLevelUpdated(level);
    }

    public static void cachePassword(String password) {
        UserManager.getInstance().setPassword(password);
    }

    public static void storeUserName(String username) {
        // Written through UserManager's shared editor under the package name plus ".IGUserName";
        // commit writes synchronously and returns only after the write.
        UserManager.getInstance().editor.putString(SoldaVex.packageName + ".IGUserName", username);
        UserManager.getInstance().editor.commit();
    }

    // ---------------------------------------------------------------- data file

    /**
     * Reads a text file from the app's private files dir (privateMode) or its external files dir.
     * A file not written yet reads as "".
     */
    public static String readDataFile(String fileName, boolean privateMode) throws IOException {
        Context context = SoldaVex.getInstance().getContext().getApplicationContext();
        // The existence check uses the same location each branch reads: getFileStreamPath for the
        // private files dir, getExternalFilesDir(null) otherwise.
        File file = privateMode ? context.getFileStreamPath(fileName)
                : new File(context.getExternalFilesDir(null), fileName);
        if (!file.exists()) {
            // Returning "" lets callers treat a missing file as empty content without catching an
            // exception.
            return "";
        }
        InputStream in = privateMode ? context.openFileInput(fileName) : new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are gathered whole before decoding, so a multi-byte UTF-8 character that
            // spans two reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closed in finally so a failed read does not leave the stream open; the IOException
            // still reaches the caller.
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream; it closes
        // neither stream.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Replaces the file's content with data; same places as readDataFile.
     */
    public static void writeDataFile(String data, String fileName, boolean privateMode) {
        Context context = SoldaVex.getInstance().getContext().getApplicationContext();
        OutputStream out = null;
        try {
            // MODE_PRIVATE and a plain FileOutputStream both truncate the file, so the old content
            // is replaced, not appended to.
            out = privateMode ? context.openFileOutput(fileName, Context.MODE_PRIVATE)
                    : new FileOutputStream(new File(context.getExternalFilesDir(null), fileName));
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write failures are only logged, so the caller is never told that a write failed.
            Log.e(TAG, "Failed to write " + fileName + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close " + fileName + ": " + e.getMessage());
                }
            }
        }
    }

    // ---------------------------------------------------------------- signing

    /**
     * Lowercase hex of HMAC-SHA256 of the UTF-8 data, keyed with the app key.
     */
    public static String signString(String data) {
        try {
            // The HMAC key is the client secret held by UserManager, encoded as UTF-8.
            byte[] key = UserManager.getInstance().getClientSecret().getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] hash = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // The mask turns each byte into 0..255 and %02x pads it to two digits, so byte
                // 0x0a becomes "0a" and a 32-byte hash always gives 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // HmacSHA256 is a standard JCA algorithm, so this is reached only if the provider
            // lacks it or rejects the key.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs the values of params ordered by name; a null value counts as "".
     */
    public static String buildSignature(List<BasicNameValuePair> params) {
        // Sorts a copy, so the caller's list keeps its order.
        List<BasicNameValuePair> sorted = new ArrayList<BasicNameValuePair>(params);
        Collections.sort(sorted, new Comparator<BasicNameValuePair>() {
            @Override
            public int compare(BasicNameValuePair a, BasicNameValuePair b) {
                // String.compareTo orders by UTF-16 code units, so uppercase names sort before
                // lowercase ones. Collections.sort is stable, so entries with the same name keep
                // their original order.
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder data = new StringBuilder();
        for (BasicNameValuePair param : sorted) {
            if (param.getValue() != null) {
                // Values are joined with no separator and names are left out: a=1 and b=23 give
                // "123", the same data as a=12 and b=3.
                data.append(param.getValue());
            }
        }
        return signString(data.toString());
    }

    /**
     * Removes every "sign" entry and appends one computed over the remaining params.
     */
    public static void addSignToParams(List params) {
        Iterator iterator = params.iterator();
        while (iterator.hasNext()) {
            if (((BasicNameValuePair) iterator.next()).getName().equals("sign")) {
                // Removing through the iterator avoids a ConcurrentModificationException. Removing
                // before signing keeps an old sign value out of the signed data.
                iterator.remove();
            }
        }
        // The list is changed in place, and the new sign entry goes last.
        params.add(new BasicNameValuePair("sign", buildSignature(params)));
    }

    /**
     * Checks the "sign" field against the values of all other top-level keys ordered by name.
     */
    public static boolean verifySign(JSONObject json) {
        // optString with a null fallback gives null when "sign" is absent, so an unsigned response
        // is rejected.
        String sign = json.optString("sign", null);
        if (sign == null) {
            return false;
        }
        List<String> keys = new ArrayList<String>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!key.equals("sign")) {
                keys.add(key);
            }
        }
        // Same ordering rule as buildSignature, applied here to key names.
        Collections.sort(keys);
        StringBuilder data = new StringBuilder();
        for (String key : keys) {
            // Each value goes through String.valueOf: a JSON null becomes "null" and a nested
            // object or array becomes its JSON text, whereas buildSignature skips null values.
            data.append(String.valueOf(json.opt(key)));
        }
        // The comparison is exact, so the received sign must be lowercase hex to match.
        return sign.equals(signString(data.toString()));
    }

    /**
     * Reverses the server's obfuscation of a password: Base64 decode, then XOR with the key bytes
     * (key repeated).
     */
    public static String deobfuscateText(String text, String key) {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            // Key bytes repeat by index: with a 2-byte key, data bytes 0, 1, 2 and 3 use key bytes
            // 0, 1, 0 and 1.
            data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setBitmap(Bitmap captcha) {
        bitmap = captcha;
    }

    /**
     * Returns the gift code page URL, "" when none was received.
     */
    public static String getGiftcodeUrl() {
        return giftcodeUrl;
    }

    public static void setGiftcodeUrl(String url) {
        // Any value set here, including null, is what getGiftcodeUrl returns; the "" default holds
        // only until the first set.
        giftcodeUrl = url;
    }

    // ---------------------------------------------------------------- device and app

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) SoldaVex.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as no
        // connection.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * ANDROID_ID, or a random id kept in the SDK preferences when the device has none.
     */
    public static String getDeviceId2(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only a null ANDROID_ID reaches the fallback. The random id is generated once, stored
        // with a synchronous commit under the package name plus ".IGDeviceId", and reused by every
        // later call.
        if (deviceId == null) {
            UserManager userManager = UserManager.getInstance();
            String key = SoldaVex.packageName + ".IGDeviceId";
            deviceId = userManager.prefs.getString(key, "");
            if (deviceId.equals("")) {
                deviceId = UUID.randomUUID().toString();
                userManager.editor.putString(key, deviceId);
                userManager.editor.commit();
            }
        }
        return deviceId;
    }

    public static String getServiceId() {
        return "android";
    }

    /**
     * The host app's versionCode.
     */
    public static String getVersionCode() {
        Context context = SoldaVex.getInstance().getContext();
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found: " + e.getMessage());
            // A missing package gives "" instead of an exception.
            return "";
        }
    }

    public static String getDeviceModelName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static Drawable getAppIcon(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        return packageManager.getApplicationIcon(activity.getApplicationInfo());
    }

    public static Display getDefaultDisplay2(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }

    public static boolean isTablet(Activity activity) {
        // Compares the masked size bits, so both LARGE and XLARGE screens count as tablets.
        return (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The raw font is copied once to the cache dir, since Typeface loads fonts from files; the
     * Typeface is kept per resource id.
     */
    public static Typeface loadTypeface(Context context, int rawResId) {
        Typeface typeface = typefaces.get(rawResId);
        if (typeface != null) {
            return typeface;
        }
        // The file name carries the resource id, so each font has its own cache file, and a file
        // left from an earlier run is reused without copying.
        File file = new File(context.getCacheDir(), "font_" + rawResId + ".ttf");
        try {
            if (!file.exists()) {
                InputStream in = context.getResources().openRawResource(rawResId);
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy font " + rawResId + ": " + e.getMessage());
            // A partly copied file is deleted so it is never loaded; since nothing is cached, the
            // next call copies again.
            file.delete();
            return null;
        }
        typeface = Typeface.createFromFile(file);
        typefaces.put(rawResId, typeface);
        return typeface;
    }

    // ---------------------------------------------------------------- text

    /**
     * Groups the digits by thousands with '.', as VND amounts are written: "10000" gives
     * "10.000".
     */
    public static String formatThousands(String number) {
        StringBuilder result = new StringBuilder(number);
        // Inserting from the right end keeps the earlier insert positions valid: "1234567" gets a
        // dot at 4, then at 1, giving "1.234.567". Strings of three characters or fewer come back
        // unchanged.
        for (int i = number.length() - 3; i > 0; i -= 3) {
            result.insert(i, '.');
        }
        return result.toString();
    }

    public static String getJsonString(JSONObject json, String key) throws JSONException {
        // getString throws JSONException when the key is missing.
        return json.getString(key);
    }

    /**
     * Only a-z and 0-9, as the account name and password toasts say.
     */
    public static boolean isAlphanumeric(String text) {
        // matches must cover the whole string and + needs at least one character, so "" fails, as
        // does any uppercase letter.
        return text.matches("[a-z0-9]+");
    }

    public static boolean isValidEmail(String email) {
        // Uses Android's built-in email pattern; "np.example.com" has no @ and fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 10 or 11 digits.
     */
    public static boolean isValidPhone(String phone) {
        // Digits only: "0912345678" passes, while "09123" and any number with spaces or a leading
        // + fail.
        return phone.matches("[0-9]{10,11}");
    }
}
