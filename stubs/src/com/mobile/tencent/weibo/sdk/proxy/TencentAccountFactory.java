// Stand-in for com.mobile.tencent.weibo.sdk.proxy.TencentAccountFactory, the proxy over the Tencent Weibo SDK
// (OAuthV2), which can't be had. It holds the credentials the login pages restore, but nobody is signed in:
// getUserInfo answers a non-zero "ret" and publishing reports failure.
package com.mobile.tencent.weibo.sdk.proxy;

public class TencentAccountFactory {
	private static TencentAccountFactory s_instance = null;

	private String mAccessToken = null;
	private String mExpireIn = null;
	private String mOpenid = null;
	private String mOpenKey = null;

	public static synchronized TencentAccountFactory getInstance() {
		if (s_instance == null) {
			s_instance = new TencentAccountFactory();
		}
		return s_instance;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccesToakenString(String token) {
		mAccessToken = token;
	}

	public void setExpireIn(String expireIn) {
		mExpireIn = expireIn;
	}

	public void setOpenid(String openid) {
		mOpenid = openid;
	}

	public void setOpenKey(String openKey) {
		mOpenKey = openKey;
	}

	/** 腾讯微博用户信息(JSON)：没有登录，ret 不为 0 */
	public String getUserInfo() {
		return "{\"ret\":-1,\"msg\":\"未登录腾讯微博\"}";
	}

	/** 发一条腾讯微博：没有登录，总是失败 */
	public boolean add(String content) {
		return false;
	}
}
