/*
 * Reads QQ sign-in values from the private preferences file qq_autho, each getter returning "" for
 * an absent key, and writes only the nickname; the file name and keys are public constants, so any
 * writer must use exactly these strings to be read here.
 */
package com.mobile.tencent.qq;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * QQ 授权信息的保存（openid、token、授权时间 "yyyy-MM-dd HH:mm:ss"、昵称），没有保存时返回 ""。
 */
public class QQSharePreference {
	public static final String SHARED_PREFERENCE_NAME = "qq_autho";
	public static final String KEY_OPENID = "openid";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_STARTTIME = "starttime";
	public static final String KEY_NICK = "nick";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getOpenId(Context context) {
		return get(context).getString(KEY_OPENID, "");
	}

	public static String getToken(Context context) {
		return get(context).getString(KEY_TOKEN, "");
	}

	public static String getSTARTTIME(Context context) {
		return get(context).getString(KEY_STARTTIME, "");
	}

	/**
	 * commit writes before returning; its success flag is not passed on.
	 */
	public static void putNick(Context context, String nick) {
		get(context).edit().putString(KEY_NICK, nick).commit();
	}
}
