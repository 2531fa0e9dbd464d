// Stand-in for com.weibo.SinaWeiboManager, the app's manager over the Sina Weibo SDK, which can't be had.
// Never signed in: the session is never valid and publishing reports failure.
package com.weibo;

import com.weibo.sdk.android.api.AccessToken;

public class SinaWeiboManager {
	private static SinaWeiboManager s_instance = null;

	private AccessToken mAccessToken = null;

	public static synchronized SinaWeiboManager getInstance(String key, String secret, String redirectUrl) {
		return getInstance();
	}

	public static synchronized SinaWeiboManager getInstance() {
		if (s_instance == null) {
			s_instance = new SinaWeiboManager();
		}
		return s_instance;
	}

	/** 没有新浪微博登录，会话从不有效 */
	public boolean isSessionValid() {
		return false;
	}

	public void setAccessToaken(AccessToken token) {
		mAccessToken = token;
	}

	/** 发一条新浪微博：没有登录，总是失败 */
	public boolean update(String status) {
		return false;
	}
}
