/*
 * Caches the screen size and the phone's IMEI and IMSI in static fields, which init fills.
 */
package busy.ranshine.yijuantong.setting;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息: 由 KeeperSundrySetting.Init 读入,取不到时为 null
 */
public class KeeperDeviceInfor {
	private static String s_imei = null;
	private static String s_imsi = null;
	private static String s_screen = "";

	/**
	 * Package-private, so only code in this package can refresh the values.
	 */
	static void init(Context context) {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Set before the telephony calls, so the size (e.g. "720x1280") is kept even when
			// reading the IMEI or IMSI throws.
			s_screen = dm.widthPixels + "x" + dm.heightPixels;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			s_imei = tm.getDeviceId();
			s_imsi = tm.getSubscriberId();
		} catch (Exception e) {
			// 没有读取手机状态的权限
		}
	}

	public static String getMyPhoneImei() {
		return s_imei;
	}

	public static String getMyPhoneImsi() {
		return s_imsi;
	}

	public static String getMyScreen() {
		return s_screen;
	}
}
