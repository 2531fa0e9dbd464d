/*
 * Update check screen. It shows the installed version, then asks the "start" endpoint for the
 * current version, once on open and again on each button tap. A reply whose version string differs
 * is passed to SvcCmdUtil.process_new_ver along with the apk path, an equal string shows that the
 * app is up to date, and any other reply shows the failure text.
 */
package busy.ranshine.yijuantong.frame;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.SvcCmdUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

/**
 * 软件更新: 显示当前版本,向服务器查询最新版本 (start),有新版本时提示下载 (SvcCmdUtil / UpdateManager)
 */
public class sundry_soft_update extends asynload_general_activity {
	private ImageView ibReback;
	private TextView txtVersionContent;
	private KeeperSundrySetting app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			//隐藏程序标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater factory=LayoutInflater.from(this);
			View m_vwThe=factory.inflate(R.layout.lsvw_soft_update,null);
			setContentView(m_vwThe);
			app = (KeeperSundrySetting) getApplication();

			((TextView) findViewById(R.id.txtVersionName)).setText("当前版本: v" + app.s_str_product_release_ver);
			txtVersionContent = (TextView) findViewById(R.id.txtVersionContent);
			findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {

					check_version();
				}
			});

			ibReback = (ImageView) findViewById(R.id.ibReback);
			ibReback.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {

					finish();
				}
			});
			// Checks at once on open. The button only repeats the same request.
			check_version();
		}catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * 同步服务器的版本号 (同首页的 loadDataUpdate)
	 */
	private void check_version() {
		// Set before every request, so a repeated tap resets the status line until the reply
		// arrives.
		txtVersionContent.setText("正在检查新版本...");
		// With package "a.b" and version "2.1", for example, this gives "app=a.b&ver=v2.1", which
		// is appended directly after the "start" CGI base.
		String req = "app=" + app.s_str_product_package_name + "&ver=v" + app.s_str_product_release_ver;
		add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("start") + req, "", false);
	}

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task) {
		try {
			JSONObject json_base = task.m_json_the;
			// getString throws if "result" is missing, and the catch then only logs, leaving
			// "正在检查新版本..." on screen. The response field must also be "query" for the reply to
			// count.
			if (json_base != null && json_base.getString("result").equals("success") && "query".equals(json_base.optString("response"))) {
				String curVersion = json_base.getJSONObject("arr").getString("curVersion");
				// Any string difference counts as a new version, whether the server's version is
				// higher or lower. For example, a server "2.0" against an installed "2.1" still
				// takes this branch.
				if (!curVersion.equals(app.s_str_product_release_ver)) {
					txtVersionContent.setText("最新版本: " + curVersion);
					SvcCmdUtil.process_new_ver(this, curVersion, CHelperMisc.getApkPath(), 100);
				} else {
					txtVersionContent.setText("已是最新版本");
				}
			} else {
				txtVersionContent.setText("检查新版本失败,请稍后再试");
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "asynload_event_update_json ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "asynload_event_update_json ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "asynload_event_update_json ==>" + e1.getMessage());
			}
		}
		return true;
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
