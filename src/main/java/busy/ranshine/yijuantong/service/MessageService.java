/*
 * Fetches the newest push message once per start and rebroadcasts it as "com.pushbroad.send" with
 * the extras pushMessage and endtime. The request runs on its own thread because onStartCommand is
 * called on the main thread. The service stops itself when that thread ends, whether or not it
 * succeeded.
 */
package busy.ranshine.yijuantong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 推送消息服务: 推送打开时 (pushState 为 "true") 取服务器最新的消息 (androidpush),
 * 以广播 "com.pushbroad.send" 交给首页显示
 */
public class MessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// pushState is read afresh from the shared config on every start, so a changed setting
		// applies from the next start.
		if (!"true".equals(new ServicePreferences(this).getPreferences().get("pushState"))) {
			stopSelf();
			return START_NOT_STICKY;
		}
		new Thread() {
			public void run() {
				try {
					String check = new CHelperJson().getRequest(CHelperMisc.getHostCgi("androidpush"));
					// Drops any text before the first "{". If there is no brace, substring(-1)
					// throws and the catch below logs it.
					JSONObject json_base = new JSONObject(check.substring(check.indexOf("{")));
					if ("success".equals(json_base.optString("result"))) {
						JSONObject json_arr = json_base.getJSONObject("arr");
						Intent broad = new Intent("com.pushbroad.send");
						broad.putExtra("pushMessage", json_arr.getString("message"));
						broad.putExtra("endtime", json_arr.optString("endtime"));
						sendBroadcast(broad);
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), "onStartCommand ==>" + e.getMessage());
					try {
						FileUtil.saveToFile(getClass().getName() + "." + "onStartCommand ==>" + e.getMessage());
					} catch (IOException e1) {
						Log.e(getClass().getName(), "onStartCommand ==>" + e1.getMessage());
					}
				}
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}
}
