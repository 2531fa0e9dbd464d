/*
 * About screen that shows the app name with its version and closes when the back image is tapped.
 * It reports resume and pause to MobclickAgent so the page is counted in session statistics.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.jallarex.yijuantong.R;

/**
 * 关于我们: 软件名称和版本号,返回图片关闭本页
 */
public class sundry_about extends Activity {
	private ImageView ibReback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			//隐藏程序标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Android requires requestWindowFeature to be called before content is set, which is
			// why the view is inflated and set only after it.
			LayoutInflater factory=LayoutInflater.from(this);
			View m_vwThe=factory.inflate(R.layout.lsvw_about,null);
			setContentView(m_vwThe);

			((TextView) findViewById(R.id.txtAppName)).setText(getString(R.string.app_name) + " v" + KeeperSundrySetting.init_getVersionName(this));

			ibReback = (ImageView) findViewById(R.id.ibReback);
			ibReback.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {

					finish();
				}
			});
		}catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}
	@Override
	protected void onPause() {
		// Pairs with MobclickAgent.onResume below, so each visit to this page opens and closes one
		// tracked session.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
