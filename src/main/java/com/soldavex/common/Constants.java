/*
 * Holds shared constants: broadcast action strings built by prefixing SoldaVex.packageName,
 * integer service IDs, and language codes.
 */
package com.soldavex.common;

import com.soldavex.manager.SoldaVex;

public class Constants {
	// ACTION BROADCAST RECEIVER
	public static String LOGIN_SUCCESS_ACTION = SoldaVex.packageName + "ingame.login.success";
	public static String LOGOUT_SUCCESS_ACTION = SoldaVex.packageName + "ingame.logout.success";
	public static String INVITE_SUCCESS_ACTION = SoldaVex.packageName + "ingame.invite.success";
	
	// SERVICES ID
	public static int SERVICE_GAMES = 0;
	/**
	 * FacebookManager.openServicesActivity passes this value as the "ingame_service_id" extra.
	 */
	public static int SERVICE_ADDITIONAL = 1;
	
	public static int SERVICE_EXTRA = 12;
	/**
	 * Equals SERVICE_GAMES, so the two cannot be told apart by value.
	 */
	public static int SERVICE_DEFAULT = 0;
	
	// Language
	public static String LANGUAGE_DEFAULT = "en";
	public static String LANGUAGE_ALT = "vi";
}
