/*
 * Disclaimer screen with static text from the layout. A back image closes it, and MobclickAgent is
 * told about resume and pause for statistics.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import busy.ranshine.yijuantong.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.jallarex.yijuantong.R;

/**
 * 免责声明: 静态文字页,返回图片关闭本页
 */
public class sundry_shengming extends Activity {
	private ImageView ibReback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			//隐藏程序标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The title feature must be removed before setContentView, so the layout is inflated
			// and set only after that call.
			LayoutInflater factory=LayoutInflater.from(this);
			View m_vwThe=factory.inflate(R.layout.lsvw_soft_shengming,null);
			setContentView(m_vwThe);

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
		// Paired with MobclickAgent.onResume, so time on this page is tracked per visit.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
