package com.soldavex.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.soldavex.manager.Config;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;
import com.soldavex.util.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class UserManager {
    public static final String TAG = UserManager.class.getSimpleName();
    public static UserManager instance;
    public SdkPreferences prefs;
    public SdkPreferences.Editor editor;
    public ArrayList users;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (prefs == null) {
            prefs = new SdkPreferences(context);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        users = loadUserList();
    }

    public synchronized void setLanguage(String language) {
        editor.putString(SoldaVex.packageName + ".lang", language);
        editor.commit();
    }

    public synchronized String getLanguage() {
        return prefs.getString(SoldaVex.packageName + ".lang", "");
    }

    public synchronized void setAppId(String appid) {
        editor.putString(SoldaVex.packageName + ".appid", appid);
        editor.commit();
    }

    public synchronized void setClientSecret(String secret) {
        editor.putString(SoldaVex.packageName + ".clientsecret", secret);
        editor.commit();
    }


    public synchronized String getClientSecret() {
        return prefs.getString(SoldaVex.packageName + ".clientsecret", "");
    }


    public synchronized void setPassword(String password) {
        editor.putString(SoldaVex.packageName + ".IGpassword", password);
        editor.commit();
    }


    public synchronized String getPassword() {
        return prefs.getString(SoldaVex.packageName + ".IGpassword", "");
    }
    public synchronized void setCurrentUser(String user) {
        editor.putString(SoldaVex.packageName + ".IGCurrentUser", user);
        editor.commit();
    }


    public synchronized String getCurrentUser() {
        return prefs.getString(SoldaVex.packageName + ".IGCurrentUser", "");
    }

    public void addUser(IGSession userSession) {
        users = loadUserList();
        try {
            if (userSession.getUsername().equals("")) {
                return;
            }
            JSONObject jsonObject = new JSONObject();
            String encPwd = UserManager.getInstance().getPassword();
            jsonObject.put("username", userSession.getUsername());
            if (!TextUtils.isEmpty(userSession.getPassword()) && Config.getInstance().getRequestType() != 9) {
                jsonObject.put("password", SdkUtils.deobfuscateText(userSession.getPassword(), getClientSecret()));
            } else if (!TextUtils.isEmpty(encPwd) && Config.getInstance().getRequestType() != 9) {
                jsonObject.put("password", encPwd);
            } else {
                jsonObject.put("password", userSession.getPassword());
            }
            jsonObject.put("access_token", userSession.getAccessToken());
            jsonObject.put("refresh_token", userSession.getRefreshToken());
            jsonObject.put("email", userSession.getEmail());
            jsonObject.put("phone", userSession.getPhone());
            jsonObject.put("levelUpdate", userSession.getLevelUpdate());
            jsonObject.put("userId", userSession.getUserId());
            this.setCurrentUser(jsonObject.toString());
            //check exists user
            for (int i = 0; i < users.size(); i++) {
                IGSession session = new IGSession(new JSONObject((String) users.get(i)));
                if (userSession.getUserId() == session.getUserId()) {
                    users.set(i, jsonObject.toString());
                    saveUserList();
                    return;
                }
            }
            //end check
            users.add(jsonObject.toString());
            saveUserList();
        } catch (JSONException e) {
            Log.e(TAG, "AddUserToList Error occured with message: " + e.getMessage());
        }
    }

    // The user list is stored as JSON strings separated by ';'
    // A ';' inside an entry is written as JSON's unicode escape of it and read back as ';'.
    public ArrayList loadUserList() {
        String strUserAccount = null;
        try {
            strUserAccount = SdkUtils.readDataFile("IGUser.sdk", true);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get user list from file with message: " + e.getMessage());
        }
        ArrayList userList = new ArrayList<String>();
        if (!TextUtils.isEmpty(strUserAccount)) {
            String[] jsonArr = strUserAccount.split(";");
            userList = new ArrayList<String>(Arrays.asList(jsonArr));
            for (int i = 0; i < userList.size(); i++) {
                userList.set(i, ((String) userList.get(i)).replace("\\u003b", ";"));
            }
        }
        return userList;
    }

    public void saveUserList() {
        String userListString = "";
        if (!users.isEmpty()) {
            userListString = ((String) users.get(0)).replace(";", "\\u003b");
            for (int i = 1; i < users.size(); i++) {
                userListString += ";" + ((String) users.get(i)).replace(";", "\\u003b");
            }
        }
        SdkUtils.writeDataFile(userListString, "IGUser.sdk", true);
        editor.commit();
    }

    public IGSession getCurrentSession() {
        IGSession session = null;
        if (!users.isEmpty()) {
            try {
                String currtnetSessionString=getCurrentUser();
                JSONObject jsonObject = new JSONObject(currtnetSessionString);
                session = new IGSession(jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "Get the lasted user error with message: " + e.getMessage());
                return session;
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return session;
    }

    public JSONObject getLastUserJson() {
        JSONObject lastJson = null;
        if (!users.isEmpty()) {
            String lastUserString = getCurrentUser();
            try {
                lastJson = new JSONObject(lastUserString);
            } catch (JSONException e) {
                Log.i(TAG, "Get the lasted user error with message: " + e.getMessage());
                return lastJson;
            }
        }
        return lastJson;
    }

    public IGSession getUserByIndex(int i) {
        users = loadUserList();
        IGSession session = null;
        if (!users.isEmpty() && i <users.size()) {
            try {
                JSONObject jsonObject = new JSONObject((String)users.get(i));
                session=new IGSession(jsonObject);
            } catch (JSONException e) {
                Log.i(TAG, "getUserByIndex error with message: " + e.getMessage());
                return session;
            }
        }
        return session;
    }

    public void deleteUser(String username) {
        users = loadUserList();
        try {
            for (int i = 0; i < users.size(); i++) {
                JSONObject inf = new JSONObject(users.get(i).toString());
                if (username.equals(inf.getString("username"))) {
                    if(this.isSameUser(users.get(i).toString())){
                        clearCurrentUser();
                    }
                    users.remove(i);
                }
            }
            saveUserList();
        } catch (JSONException e) {
            Log.i(TAG, "deleteAccountByUserName failed with error: " + e.getMessage());
        }
    }

    public void clearCurrentUser() {
        this.setCurrentUser(null);
    }

    private boolean isSameUser(String jsonString) {
        boolean flag=false;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            IGSession session = new IGSession(jsonObject);
            JSONObject currtnetJsonObject = new JSONObject(getCurrentUser());
            IGSession currentSession = new IGSession(currtnetJsonObject);
            if (currentSession.getUserId() == session.getUserId()){
                flag=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    public void updateUserInfo(String username, String password, String email, String phone) {
        String currentj = getCurrentUser();
        try {
            JSONObject inf = new JSONObject(currentj);
            inf.put("username", username);
            if (!TextUtils.isEmpty(password.trim())) {
                inf.put("password", password);
            } else {
                inf.put("password", inf.getString("password"));
            }

            if (!TextUtils.isEmpty(email.trim())) {
                inf.put("email", email);
            } else {
                inf.put("email", inf.getString("email"));
            }
            if (!TextUtils.isEmpty(phone.trim())) {
                inf.put("phone", phone);
            } else {
                inf.put("phone", inf.getString("phone"));
            }
            setCurrentUser(inf.toString());
            for (int i = 0; i < users.size(); i++) {
                IGSession session = new IGSession(new JSONObject((String) users.get(i)));
                if (inf.getInt("userId") == session.getUserId()) {
                    users.set(i, inf.toString());
                    saveUserList();
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"UpdateUserInfo failed with message: "+ e.getMessage());
        }
    }
    public void markLevelUpdated(int level) {
        try {
            // the account logged in becomes the last entry, which the lines below update
            users.remove(getCurrentUser());
            users.add(getCurrentUser());
            IGSession session = new IGSession(new JSONObject((String) users.get(users.size() - 1)));
            String strLastIGSession = (String) users.get(users.size() - 1);
            users.remove(users.size() - 1);

            JSONObject inf = new JSONObject(strLastIGSession);
            inf.put("username", session.getUsername());
            inf.put("password", session.getPassword());
            inf.put("email", session.getEmail());
            inf.put("phone", session.getPhone());
            inf.put("levelUpdate", 1);
            users.add(inf.toString());
            saveUserList();
            this.setCurrentUser(inf.toString());
        } catch (JSONException e) {
            Log.e(TAG,"UpdateUserInfo failed with message: "+ e.getMessage());
        }
    }


    public synchronized void setCallbackUrl(String url) {
        editor.putString(SoldaVex.packageName + ".IGcallBackUrl", url);
        editor.commit();
    }


    public synchronized String getCallbackUrl() {
        return prefs.getString(SoldaVex.packageName + ".IGcallBackUrl", "");
    }

}
