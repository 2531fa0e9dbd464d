// Stand-in for Weibo of the Sina Weibo Android SDK (com.weibo.sdk.android.api), which can't be had.
// Nobody is ever signed in: there is no token and every request fails with WeiboException.
package com.weibo.sdk.android.api;

import android.content.Context;

public class Weibo {
	/** 新浪微博开放接口 v2 的根地址，登录页在后面接 "users/show.json?..." */
	public static String SERVER = "https://api.weibo.com/2/";

	private Token mAccessToken = null;

	public Token getAccessToken() {
		return mAccessToken;
	}

	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		throw new WeiboException("未登录新浪微博");
	}
}
