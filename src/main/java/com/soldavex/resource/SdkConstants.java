package com.soldavex.resource;

import com.soldavex.manager.SoldaVex;

public class SdkConstants {
	/**
	 * These are built from SoldaVex.packageName when the class first loads; later changes to it
	 * are not picked up.
	 */
	public static String loginSuccessAction = SoldaVex.packageName + "ingame.login.success";
	public static String logoutSuccessAction = SoldaVex.packageName + "ingame.logout.success";
	public static String inviteSuccessAction = SoldaVex.packageName + "ingame.invite.success";
	
	public static int statusDefault = 0;
	public static int typeCard = 1;
	public static int requestCode = 12;
	
	public static int statusNone = 0;
	
	public static String languageVietnamese = "vi";
	public static String languageEnglish = "en";
}
