/*
 * A Token built from a raw response string, parsed by Token.
 */
package com.weibo.sdk.android.api;

public class RequestToken extends Token {

	public RequestToken(String response) {
		super(response);
	}
}
