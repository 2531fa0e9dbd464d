/*
 * Reads Tencent Weibo sign-in values (token, expiry, openid, openkey, start time, nickname) from
 * the private preferences file tencent_weibo_autho; every getter yields "" for a missing key, so
 * callers test for "" rather than null, and the expiry comes back as text, not a number.
 */
package com.mobile.tencent.weibo.datastore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 腾讯微博授权信息的保存（token、有效期、openid、openkey、授权时间 "yyyy-MM-dd HH:mm:ss"、昵称），没有保存时返回 ""。
 */
public class TencentAuthoSharePreference {
	public static final String SHARED_PREFERENCE_NAME = "tencent_weibo_autho";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_EXPIRES = "expires";
	public static final String KEY_OPENID = "openid";
	public static final String KEY_OPENKEY = "openkey";
	public static final String KEY_STARTTIME = "starttime";
	public static final String KEY_NICK = "nick";

	/**
	 * Every getter and the setter go through this one call, so all of them use the same file and
	 * mode.
	 */
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		return get(context).getString(KEY_TOKEN, "");
	}

	public static String getExpires(Context context) {
		return get(context).getString(KEY_EXPIRES, "");
	}

	public static String getOpenID(Context context) {
		return get(context).getString(KEY_OPENID, "");
	}

	public static String getOpenKey(Context context) {
		return get(context).getString(KEY_OPENKEY, "");
	}

	public static String getSTARTTIME(Context context) {
		return get(context).getString(KEY_STARTTIME, "");
	}

	public static String getOpenNick(Context context) {
		return get(context).getString(KEY_NICK, "");
	}

	/**
	 * commit writes before returning, so the nickname can be read back at once by getOpenNick.
	 */
	public static void putOpenNick(Context context, String nick) {
		get(context).edit().putString(KEY_NICK, nick).commit();
	}
}
