/*
 * Static holder of one Activity. Each SetMainActivity call replaces the last one, and getMain
 * returns null before the first call.
 */
package busy.ranshine.yijuantong.setting;

import android.app.Activity;

/**
 * 记录当前界面: 每个界面在 onCreate / onResume 中把自己设为当前界面
 */
public class KeeperApplicationActivity {
	private static Activity s_main_activity = null;

	public static void SetMainActivity(Activity activity) {
		s_main_activity = activity;
	}

	public static Activity getMain() {
		return s_main_activity;
	}
}
