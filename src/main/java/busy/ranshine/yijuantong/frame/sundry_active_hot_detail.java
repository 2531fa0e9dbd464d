/*
 * Shows a full-screen picture whose tap opens the messaging app with a preset recipient and text,
 * then closes the page. Every lifecycle method wraps its work in try/catch: the exception message
 * goes to logcat and is also passed to FileUtil.saveToFile, and a failure to save it is only
 * logged. The page also finishes on the back key and whenever it is paused, so leaving it by any
 * route ends it.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import net.jallarex.yijuantong.R;

public class sundry_active_hot_detail extends Activity {

	/** Called when the activity is first created. */
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			try{
				super.onCreate(savedInstanceState);
				//================================================================
				//隐藏程序标题
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.sundry_picture_page);

				ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
				ivLogo.setClickable(true);

				ivLogo.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// The smsto scheme with ACTION_SENDTO opens an SMS composer addressed to
						// the number, and the sms_body extra prefills the text; the user still
						// decides whether to send it.
						Uri uri = Uri.parse("smsto:" + "106500000000");
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", "ktwg8");
						startActivity(it);
						// Finishing right after starting the composer means returning from it does
						// not show this picture again.
						sundry_active_hot_detail.this.finish();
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
	/**
	 * Back is consumed by finishing and returning true; any other key goes to the default
	 * handling, whose result is returned directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			switch(keyCode){
				case KeyEvent.KEYCODE_BACK:
					finish();
					break;
				default:
					return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onKeyDown ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onKeyDown ==>" + e1.getMessage());
			}
		}
		return true;
	}
	@Override
		protected void onResume() {
			try{
				super.onResume();
			} catch (Exception e) {
				Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
				}
			}
		}

	@Override
		protected void onPause() {
			try{
				super.onPause();
				// Finishing on pause closes the page as soon as another activity covers it,
				// including the composer opened by the image tap.
				finish();
			}catch (Exception e) {
				Log.e(getClass().getName(), "onPause ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "onPause ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "onPause ==>" + e1.getMessage());
				}
			}

		}

}
