/*
 * Picks which server address to use from the connection type: 1 on a mobile data network, 0 on any
 * other network, with no network, or when no Context has been set.
 */
package busy.ranshine.yijuantong.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 选择服务器地址: 1 用服务器给出的 redirect 地址,0 用 this 地址
 */
public class GetIpAddressUtil {
	/**
	 * Must be assigned before getAddress is called.
	 */
	public static Context context = null;

	// 移动网络下用 redirect 地址,其他网络用 this 地址
	public static int getAddress() {
		try {
			if (context == null) {
				return 0;
			}
			ConnectivityManager conn_mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = conn_mgr.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 1;
			}
		} catch (Exception e) {
			// 取不到网络信息时用 this 地址
		}
		return 0;
	}
}
