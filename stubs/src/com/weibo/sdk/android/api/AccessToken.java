// Stand-in for AccessToken of the Sina Weibo Android SDK (com.weibo.sdk.android.api), which can't be had.
// Called members only: the (token, secret) constructor the login pages use to restore a saved token.
package com.weibo.sdk.android.api;

public class AccessToken extends Token {
	protected String mSecret;

	public AccessToken(String token, String secret) {
		super(token);
		mSecret = secret;
	}
}
