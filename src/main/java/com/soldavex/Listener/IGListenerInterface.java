/*
 * Callback contract the game implements and passes to SoldaVex.init. The SDK keeps that one
 * instance and returns it from SoldaVex.getListener().
 */
package com.soldavex.Listener;

import java.util.List;

import org.json.JSONObject;

/**
 * Interface that dispatch the following events:<br>
 * LogIn success/failed<br>
 * LogOut success<br>
 * Get friendlist success<br>
 * Invite friend success
 */
public interface IGListenerInterface {
    void LoginSuccessListener(JSONObject jsonObject);
    void LoginFailListener();
    void LogOutSuccessListener();
    void GetFriendListSuccessListener(JSONObject jsonObject);
    void InviteFriendSuccessListener();
    void InviteFriendSuccessListener(List listFriend);
}
