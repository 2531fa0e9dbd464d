/*
 * Uses the inherited sundry_login_page behaviour and swaps in the general_login layout.
 */
package busy.ranshine.yijuantong.frame;

import android.os.Bundle;
import android.util.Log;

import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import net.jallarex.yijuantong.R;

/**
 * 普通用户登录: 用户名/密码登录及登录后的流程(绑定手机,提现密保,loginclose)都在 sundry_login_page 中,
 * 这里只换上 general_login 界面并绑定其登录表单。
 */
public class general_login_page extends sundry_login_page {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Replaces the layout set by super.onCreate. postCreateWnd runs after it, so it works
			// on the views of general_login.
			this.setContentView(R.layout.general_login);
			this.postCreateWnd();
		}
		catch(Exception e){
			Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."+ "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onCreate ==>"+ e1.getMessage());
			}
		}
	}
}
