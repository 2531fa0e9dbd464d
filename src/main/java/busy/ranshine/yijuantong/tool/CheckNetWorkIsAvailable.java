/*
 * Reports whether a usable network exists: ConnectivityManager's active network info must be
 * present, since null means no active network, and must say it is available.
 */
package busy.ranshine.yijuantong.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查是否有可用的网络
 */
public class CheckNetWorkIsAvailable {
	public static boolean detect(Context context) {
		ConnectivityManager conn_mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conn_mgr.getActiveNetworkInfo();
		return (activeNetInfo != null) && (activeNetInfo.isAvailable() == true);
	}
}
