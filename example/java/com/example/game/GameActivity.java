/*
 * Minimal host: onCreate hands this activity, the app id and key, and itself as listener to
 * SoldaVex.init. Every IGListenerInterface callback only writes a log line under the tag "Game".
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.soldavex.Listener.IGListenerInterface;
import com.soldavex.manager.SoldaVex;

import java.util.List;

import org.json.JSONObject;

/**
 * The host's part: a game's activity that starts the SDK and hears back from it.
 */
public class GameActivity extends Activity implements IGListenerInterface {

    public static final String APP_ID = "1001";
    public static final String APP_KEY = "example-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because init reads this activity's package name and may start
        // LoginActivity from it.
        SoldaVex.getInstance().init(this, APP_ID, APP_KEY, this);
    }

    @Override
    public void LoginSuccessListener(JSONObject jsonObject) {
        Log.i("Game", "logged in: " + jsonObject);
    }

    @Override
    public void LoginFailListener() {
        Log.i("Game", "login failed");
    }

    @Override
    public void LogOutSuccessListener() {
        Log.i("Game", "logged out");
    }

    @Override
    public void GetFriendListSuccessListener(JSONObject jsonObject) {
        Log.i("Game", "friends: " + jsonObject);
    }

    @Override
    public void InviteFriendSuccessListener() {
        Log.i("Game", "friends invited");
    }

    /**
     * Overload that receives the invited friends as a raw List. The SDK decides which of the two
     * InviteFriendSuccessListener methods it calls.
     */
    @Override
    public void InviteFriendSuccessListener(List listFriend) {
        Log.i("Game", "friends invited: " + listFriend);
    }
}
