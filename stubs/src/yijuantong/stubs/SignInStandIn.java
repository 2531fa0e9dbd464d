// Shared part of the sign-in stand-ins (WeiBoActivity, TAuthActivity, oauthv2_tencent_activity): the Sina, QQ
// and Tencent Weibo sign-in SDKs can't be had, so each sign-in screen finishes at once as cancelled.
package yijuantong.stubs;

import android.app.Activity;
import android.util.Log;

public class SignInStandIn {
	/**
	 * The login pages show a waiting dialog and set their static closeDialog to false before starting a sign-in
	 * screen; the sign-in screen sets it back to true so that the page's onResume takes the dialog down.
	 * The pages are named, not imported, so that this compiles whether or not they are in the build yet.
	 */
	private static final String[] LOGIN_PAGES = {
		"busy.ranshine.yijuantong.frame.vip_login_page",
		"busy.ranshine.yijuantong.frame.sundry_login_page",
		"busy.ranshine.yijuantong.frame.newmycenter_login_page" };

	public static void cancel(Activity activity) {
		for (String page : LOGIN_PAGES) {
			try {
				Class.forName(page).getField("closeDialog").setBoolean(null, true);
			} catch (Exception e) {
				Log.e(SignInStandIn.class.getName(), "closeDialog ==>" + e.getMessage());
			}
		}
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
