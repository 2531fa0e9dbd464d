/*
 * Shows the email passed in. The bind button builds the bindEmail request from the session id,
 * app.uid and the URL-encoded email, fetches it with CHelperJson.getRequest and parses the
 * returned string as JSON. Only a "result" of "success" stores the email and closes the page. Any
 * other result shows a failure toast. Exceptions, such as a network error, unparsable text or a
 * missing key, are logged with no toast.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.net.URLEncoder;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

/**
 * 绑定邮箱：alter_email_page 或 main_alter_userinfo_page 查过可用的邮箱(extra "email")绑定到当前账号(bindEmail)，
 * 成功后更新 app.email 并关闭本页。
 */
public class binding_email_page extends Activity {
	private KeeperSundrySetting app = null;
	/**
	 * Stays "" when the extra is absent, and that value is what gets displayed and sent.
	 */
	private String email = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.lsvw_binding_email);
			app = (KeeperSundrySetting) getApplication();
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra("email")) {
				email = intent.getStringExtra("email");
			}
			((TextView) findViewById(R.id.emailname)).setText(email);
			// Repeated in onResume, so this page is registered again after returning from another
			// one.
			KeeperApplicationActivity.SetMainActivity(this);
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		KeeperApplicationActivity.SetMainActivity(this);
	}

	/**
	 * Dispatches by view id; ids other than the two buttons do nothing.
	 */
	public void click(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.emailbtn) {
			try {
				String bindEmailUrl = CHelperMisc.getHostCgi("bindEmail");
				bindEmailUrl += "session=" + CNetTaskDaemonSvc.sessionid_get();
				bindEmailUrl += "&uid=" + app.uid;
				bindEmailUrl += "&email=" + URLEncoder.encode(email, "UTF-8");
				String check = new CHelperJson().getRequest(bindEmailUrl);
				JSONObject startJSO = new JSONObject(check);
				// get throws when "result" is missing; the catch below handles it.
				if (startJSO.get("result").equals("success")) {
					// app.email changes only after the server reports success.
					app.email = email;
					Toast.makeText(getApplication(), "邮箱绑定成功！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(binding_email_page.this, "邮箱绑定失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(getClass().getName(), "click ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "click ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "click ==>" + e1.getMessage());
				}
			}
		}
	}
}
