/*
 * Sends one text through the default SmsManager without sent or delivery callbacks; an exception
 * is only logged, never passed to the caller.
 */
package busy.ranshine.yijuantong.tool;

import android.telephony.SmsManager;
import android.util.Log;

/**
 * 直接发送短信
 */
public class SmsUtil {
	public static void pushSms2(String spNumber, String text) {
		try {
			SmsManager.getDefault().sendTextMessage(spNumber, null, text, null, null);
		} catch (Exception e) {
			Log.e(SmsUtil.class.getName(), "pushSms2 ==>" + e.getMessage());
		}
	}
}
