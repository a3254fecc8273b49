/*
 * Holds one signed-in user's details, built either from a server login JSON object or from a
 * Parcel. Only the id, access token, username, email and phone go through the parcel and through
 * toJson; password, refresh token and level are kept only in sessions built from JSON. Fields
 * default to -1 or empty strings when not read.
 */
package com.soldavex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for session info
 */
public class IGSession implements Parcelable {

    /**
     * -1 means the id was not read.
     */
    private int userId = -1;

    private String username = "";

    private String password = "";

    private String email = "";

    private String phone = "";

    private String accessToken = "";

    private String refreshToken = "";

    private int levelUpdate;

    public IGSession() {
    }

    public IGSession(JSONObject json) {
        try {
            username = json.getString("username");
            // Password and phone are optional: a missing or empty value keeps the empty default
            // instead of throwing.
            if (json.has("password") && !TextUtils.isEmpty(json.getString("password"))) {
                password = json.getString("password");
            }
            // The other keys are required, and the first missing one throws and skips every later
            // field; for example, with no "email", username and tokens are set while phone,
            // levelUpdate and userId keep their defaults.
            accessToken = json.getString("access_token");
            refreshToken = json.getString("refresh_token");
            email = json.getString("email");
            if (json.has("phone") && !TextUtils.isEmpty(json.getString("phone"))) {
                phone = json.getString("phone");
            }
            levelUpdate = json.getInt("levelUpdate");
            userId = json.getInt("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public IGSession(Parcel in) {
        // Must read in exactly the order writeToParcel writes: id, access token, username, email,
        // phone. The id arrives as text and parseInt throws if it is not numeric.
        userId = Integer.parseInt(in.readString());
        accessToken = in.readString();
        username = in.readString();
        email = in.readString();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written as a string to match the parse in the Parcel constructor.
        dest.writeString(userId + "");
        dest.writeString(accessToken);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(phone);
    }

    /**
     * Required by Parcelable so Android can rebuild sessions from a parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public IGSession createFromParcel(Parcel in) {
            return new IGSession(in);
        }

        public IGSession[] newArray(int size) {
            return new IGSession[size];
        }
    };

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The output keys differ from the ones the JSON constructor reads ("userID" and
            // "userId", "accessToken" and "access_token"), so this output cannot be passed back
            // into that constructor.
            json.put("userID", userId)
                    .put("userName", username)
                    .put("accessToken", accessToken)
                    .put("email", email)
                    .put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure null is returned, so callers must check for it.
            json = null;
        }
        return json;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPhone() {
        return phone;
    }

    public int getUserId() {
        return userId;
    }

    public int getLevelUpdate() {
        return levelUpdate;
    }

    public String getPassword() {
        return password;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
