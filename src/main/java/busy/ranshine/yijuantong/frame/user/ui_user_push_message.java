/*
 * Shows the text of a pushed message, taken from the intent extra "content", and closes when the
 * back image is tapped. If the extra is absent, the text view is left empty.
 */
package busy.ranshine.yijuantong.frame.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import net.jallarex.yijuantong.R;

/**
 * 推送消息: 显示通知栏带来的消息文字 (extra "content"),返回图片关闭本页
 */
public class ui_user_push_message extends Activity {
	private ImageView ibReback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			//隐藏程序标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The title bar has to be removed before content is set, so the view is inflated only
			// after that call.
			LayoutInflater factory=LayoutInflater.from(this);
			View m_vwThe=factory.inflate(R.layout.ui_user_push_message,null);
			setContentView(m_vwThe);

			((TextView) findViewById(R.id.txtContent)).setText(getIntent().getStringExtra("content"));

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

}
