/*
 * Saves the cached avatar file name for each uid in the private "yijuantong_usericon" preferences
 * file. Saving again for the same uid replaces the earlier name.
 */
package busy.ranshine.yijuantong.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户头像: 以 uid 为键保存头像的缓存文件名
 */
public class UserIconPreferences {
	private Context context;

	public UserIconPreferences(Context context) {
		this.context = context;
	}

	public void save(String uid, String imageName) {
		SharedPreferences preferences = context.getSharedPreferences("yijuantong_usericon", Context.MODE_PRIVATE);
		preferences.edit().putString(uid, imageName).commit();
	}
}
