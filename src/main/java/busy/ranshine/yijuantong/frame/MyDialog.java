/*
 * An activity shown as a titleless dialog that puts the intent's message text into a TextView and
 * closes when either button is pressed. Any failure while building the view is logged and appended
 * to the log file through FileUtil rather than thrown, so the activity stays open even if the
 * layout is incomplete.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import net.jallarex.yijuantong.R;

/**
 * 以对话框样式显示推送消息（extra "str"）。
 */
public class MyDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// requestWindowFeature must run before setContentView, otherwise the framework rejects
			// the request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog);
			((TextView) findViewById(R.id.jallarexMessage)).setText(getIntent().getStringExtra("str"));
			// Both buttons share one listener, so OK and cancel behave the same: each only
			// finishes the activity.
			View.OnClickListener close = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			};
			findViewById(R.id.dialog_button_ok).setOnClickListener(close);
			findViewById(R.id.dialog_button_cancel).setOnClickListener(close);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			}
		}
	}
}
