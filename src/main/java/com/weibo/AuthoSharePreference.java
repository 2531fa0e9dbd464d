/*
 * Reads Sina Weibo sign-in values (token, uid, nickname) from the private preferences file
 * sina_weibo_autho, returning "" for a missing key, and saves the nickname with a synchronous
 * commit that getNick can read back immediately.
 */
package com.weibo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新浪微博授权信息的保存（token、uid、昵称），没有保存时返回 ""。
 */
public class AuthoSharePreference {
	public static final String SHARED_PREFERENCE_NAME = "sina_weibo_autho";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_UID = "uid";
	public static final String KEY_NICK = "nick";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		return get(context).getString(KEY_TOKEN, "");
	}

	public static String getUid(Context context) {
		return get(context).getString(KEY_UID, "");
	}

	public static String getNick(Context context) {
		return get(context).getString(KEY_NICK, "");
	}

	public static void putNick(Context context, String nick) {
		get(context).edit().putString(KEY_NICK, nick).commit();
	}
}
