// Stand-in for com.weibo.WeiBoActivity, the Sina Weibo sign-in screen (Sina SDK OAuth), which can't be had.
// It never signs in: it finishes at once with RESULT_CANCELED and stores no token or uid.
package com.weibo;

import android.app.Activity;
import android.os.Bundle;

import yijuantong.stubs.SignInStandIn;

public class WeiBoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SignInStandIn.cancel(this);
	}
}
