// Stand-in for DialogError of the Sina Weibo Android SDK (com.weibo.sdk.android.api), which can't be had.
// Only used as a parameter type (WeiboDialogListener.onError).
package com.weibo.sdk.android.api;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
