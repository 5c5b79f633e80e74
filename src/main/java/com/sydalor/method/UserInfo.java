/*
 * Reads and writes login and settings strings in the private "userinfo" preferences file, and
 * every write is committed synchronously. updateOldUserInfo copies a login from the older "user"
 * file into the same usr/pwd keys that saveLoginInfo writes.
 */
package com.sydalor.method;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息：帐号、密码及其它设置（如 subjectid、cityid）。
 */
public class UserInfo {
	private static final String PREF_NAME = "userinfo";
	/** 旧版本保存帐号密码的文件及键名 */
	private static final String OLD_PREF_NAME = "user";

	public static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void saveLoginInfo(Context context, String usr, String pwd) {
		getPref(context).edit().putString("usr", usr).putString("pwd", pwd).commit();
	}

	public static String getValue(Context context, String key) {
		// A missing key reads as an empty string, never null.
		return getPref(context).getString(key, "");
	}

	public static void setValue(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	public static boolean hasCityValue(Context context) {
		// True only after a non-empty cityid has been stored.
		return getValue(context, "cityid").length() > 0;
	}

	/**
	 * 把旧版本保存的帐号密码移到当前文件中，只移一次。
	 */
	public static void updateOldUserInfo(Context context) {
		SharedPreferences old = context.getSharedPreferences(OLD_PREF_NAME, Context.MODE_PRIVATE);
		String usr = old.getString("userName", "");
		// The old file is cleared after copying, so later calls find no userName and change
		// nothing.
		if (usr.length() > 0) {
			saveLoginInfo(context, usr, old.getString("passWord", ""));
			old.edit().clear().commit();
		}
	}
}
