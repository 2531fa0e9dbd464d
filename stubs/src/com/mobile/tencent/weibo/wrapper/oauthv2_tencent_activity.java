// Stand-in for com.mobile.tencent.weibo.wrapper.oauthv2_tencent_activity, the Tencent Weibo OAuth2 sign-in screen
// (Tencent Weibo SDK), which can't be had. It never signs in: it finishes at once with RESULT_CANCELED.
package com.mobile.tencent.weibo.wrapper;

import android.app.Activity;
import android.os.Bundle;

import yijuantong.stubs.SignInStandIn;

public class oauthv2_tencent_activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SignInStandIn.cancel(this);
	}
}
