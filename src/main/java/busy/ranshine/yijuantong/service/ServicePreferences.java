/*
 * Reads and writes string settings in the private "yijuantong_config" preferences file. Every
 * instance uses the same file, so a value saved through one instance is seen by all.
 */
package busy.ranshine.yijuantong.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统配置文件保存器: 所有界面共用一个配置文件
 */
public class ServicePreferences {
	private Context context;

	public ServicePreferences(Context context) {
		this.context = context;
	}

	public void save(String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences("yijuantong_config", Context.MODE_PRIVATE);
		// commit writes synchronously, and its boolean result is ignored.
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * 取出全部保存的值; 没有保存时为空的 Map
	 */
	public Map<String, String> getPreferences() {
		SharedPreferences preferences = context.getSharedPreferences("yijuantong_config", Context.MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			// Non-string values are turned into text, e.g. a stored boolean true becomes "true".
			params.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return params;
	}
}
