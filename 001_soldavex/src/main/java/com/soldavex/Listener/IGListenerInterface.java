package com.soldavex.Listener;

import org.json.JSONObject;

public interface IGListenerInterface {

	/**
	 * Set this callback to listen for responses on login success
	 * @param igSession session object
	 */
	void LoginSuccessListener(JSONObject igSession);

	/**
	 * Set this callback to listen for responses on log out success
	 */
	void LogOutSuccessListener();

	public void GetFriendListSuccessListener(JSONObject result);

	public void InviteFriendSuccessListener();

}
