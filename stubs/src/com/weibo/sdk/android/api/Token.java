// Stand-in for Token of the Sina Weibo Android SDK (com.weibo.sdk.android.api), which can't be had.
// Called members only: the constructor RequestToken passes the raw response to.
package com.weibo.sdk.android.api;

public class Token {
	protected String mToken;

	public Token(String response) {
		mToken = response;
	}
}
