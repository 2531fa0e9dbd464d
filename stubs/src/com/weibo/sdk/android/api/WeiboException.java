// Stand-in for WeiboException of the Sina Weibo Android SDK (com.weibo.sdk.android.api), which can't be had.
package com.weibo.sdk.android.api;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
