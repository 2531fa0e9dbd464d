/*
 * Exposes the share app id, secret and callback from the app's settings as the Sina Weibo consumer
 * key, secret and redirect URL.
 */
package com.weibo;

import busy.ranshine.yijuantong.setting.KeeperSundrySetting;

public interface WeiboConstParam {
	public static final String CONSUMER_KEY = KeeperSundrySetting.sinaShareAppId;
	public static final String CONSUMER_SECRET = KeeperSundrySetting.sinaShareSecret;
	public static final String REDIRECT_URL = KeeperSundrySetting.sinaShareCallback;// 回调页
}
