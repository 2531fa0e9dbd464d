/*
 * Edits the withdrawal account. It checks that both fields are filled, sends session, uid and the
 * URL-encoded name and account in a single request, and waits for the JSON reply. On "success" it
 * stores both values in the application object and closes the page. No listener is set in code;
 * click has the public void(View) shape that a layout onClick attribute calls, and it handles both
 * the back and apply buttons.
 */
package busy.ranshine.yijuantong.frame.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
 * 提现账号：设置提现用的支付宝姓名和账号(tixianzhanghao)。extra "name" 为账户页填入的姓名，修改时为空。
 * app.zfbuser 存支付宝姓名、app.zfbname 存支付宝账号；服务端(与登录结果相同)zfbname 为姓名、zfbuser 为账号。
 */
public class ui_user_edit_zfbZhangHao extends Activity {
	private KeeperSundrySetting app = null;
	private EditText edtName;
	private EditText edtZhiFuBao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.user_edit_tixianzhanghao);
			app = (KeeperSundrySetting) getApplication();
			edtName = (EditText) findViewById(R.id.edtName);
			edtZhiFuBao = (EditText) findViewById(R.id.edtZhiFuBao);
			// A missing extra gives null, which TextView shows as empty, so the edit case starts
			// with a blank name field.
			edtName.setText(getIntent().getStringExtra("name"));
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

	public void click(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.btnApply) {
			String name = edtName.getText().toString().trim();
			String account = edtZhiFuBao.getText().toString().trim();
			// The name is checked before the account, so a tap shows at most one toast and sends
			// nothing while either field is empty.
			if (name.length() == 0) {
				Toast.makeText(this, "请输入支付宝姓名！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (account.length() == 0) {
				Toast.makeText(this, "请输入支付宝账号！", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				String url = CHelperMisc.getHostCgi("tixianzhanghao");
				url += "session=" + CNetTaskDaemonSvc.sessionid_get();
				url += "&uid=" + app.uid;
				// UTF-8 encoding keeps Chinese names and characters such as @ valid in the query.
				// For example, "@" becomes "%40".
				url += "&zfbname=" + URLEncoder.encode(name, "UTF-8");
				url += "&zfbuser=" + URLEncoder.encode(account, "UTF-8");
				// If the reply is not JSON or has no "result", an exception is thrown. It is only
				// logged, so the user sees no toast.
				JSONObject json = new JSONObject(new CHelperJson().getRequest(url));
				if (json.getString("result").equals("success")) {
					// Follows the field mapping given in the class comment: the typed name goes
					// into zfbuser and the account into zfbname.
					app.zfbuser = name;
					app.zfbname = account;
					// Shown on the application context, so the toast outlives the finish() call
					// that follows.
					Toast.makeText(getApplication(), "提现账号设置成功！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(this, "提现账号设置失败！", Toast.LENGTH_SHORT).show();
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
