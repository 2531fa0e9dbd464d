// Shared part of the sign-in stand-ins (WeiBoActivity, TAuthActivity, oauthv2_tencent_activity): the Sina, QQ
// and Tencent Weibo sign-in SDKs can't be had, so each sign-in screen finishes at once as cancelled.
package yijuantong.stubs;

import android.app.Activity;
import busy.ranshine.yijuantong.frame.newmycenter_login_page;
import busy.ranshine.yijuantong.frame.sundry_login_page;
import busy.ranshine.yijuantong.frame.vip_login_page;

public class SignInStandIn {
	/**
	 * The login pages show a waiting dialog and set their static closeDialog to false before starting a sign-in
	 * screen; the sign-in screen sets it back to true so that the page's onResume takes the dialog down.
	 */
	public static void cancel(Activity activity) {
		vip_login_page.closeDialog = true;
		sundry_login_page.closeDialog = true;
		newmycenter_login_page.closeDialog = true;
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
