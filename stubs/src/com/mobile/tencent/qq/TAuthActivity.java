// Stand-in for com.mobile.tencent.qq.TAuthActivity, the QQ (QQ Connect) sign-in screen, which can't be had.
// It never signs in: it finishes at once with RESULT_CANCELED and stores no token or openid.
package com.mobile.tencent.qq;

import android.app.Activity;
import android.os.Bundle;

import yijuantong.stubs.SignInStandIn;

public class TAuthActivity extends Activity {
	/** QQ 互联用户接口的根地址，登录页在后面接 "get_user_info?..." */
	public static String serviceUrl = "https://graph.qq.com/user/";
	/** QQ 互联的应用 id：没有登录，用不到 */
	public static String mAppid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SignInStandIn.cancel(this);
	}
}
