/*
 * Registers a member through three chained requests. registersmstomobile sends a code.
 * creategeneraluser creates the account, and its reply triggers registervipuser with the new uid
 * and the chosen fee. That reply, tagged "set_vip_flag", carries the login data. The handler then
 * sets fanli_mark, loads the user info into the application, saves the credentials to
 * ServicePreferences, and hands off through loginclose_rule. Any non-success reply stops the chain
 * with a toast.
 */
package busy.ranshine.yijuantong.frame.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.frame.asynload_general_activity;
import busy.ranshine.yijuantong.frame.general_check_mobile_page;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.Util;

import java.io.IOException;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

/**
 * 其他方式注册会员: 以手机短信验证码注册账号(registersmstomobile, creategeneraluser), 再登记所选的会员费
 * (registervipuser), 然后登录并按 loginclose 返回。
 */
public class vip_user_register extends asynload_general_activity {
	private KeeperSundrySetting app = null;
	private ServicePreferences config_saver;
	/**
	 * Empty, not null, when the intent has no "loginclose", and passed to loginclose_rule as it
	 * is.
	 */
	private String loginClose = "";
	/**
	 * Used when the intent has no "vipmoney". It is shown in the fee label and sent unchanged in
	 * the registervipuser query.
	 */
	private String vipMoney = "10";
	private EditText mobile;
	private EditText yanzhengma;
	private EditText edtNewPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.vip_user_reg);
			app = (KeeperSundrySetting) getApplication();
			config_saver = new ServicePreferences(this);
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra("loginclose")) {
				loginClose = intent.getStringExtra("loginclose");
			}
			if (intent != null && intent.hasExtra("vipmoney")) {
				vipMoney = intent.getStringExtra("vipmoney");
			}
			((TextView) findViewById(R.id.vip_reg_money)).setText("VIP会员费：" + vipMoney + "元");
			mobile = (EditText) findViewById(R.id.mobile);
			yanzhengma = (EditText) findViewById(R.id.yanzhengma);
			edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
			((TextView) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			((Button) findViewById(R.id.sendSms)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!Util.isMobileNO(mobile.getText().toString().trim())) {
						Toast.makeText(vip_user_register.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog = ProgressDialog.show(vip_user_register.this, "注册", "正在发送验证码...", true, true);
					// The mobile number is validated only here. The register request reads the
					// field again later.
					add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("registersmstomobile") + "mobile=" + mobile.getText().toString().trim(), "", false);
				}
			});
			((Button) findViewById(R.id.registerBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (yanzhengma.getText().toString().trim().length() == 0 || edtNewPassword.getText().toString().trim().length() == 0) {
						Toast.makeText(vip_user_register.this, "请填写验证码和密码！", Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog = ProgressDialog.show(vip_user_register.this, "注册", "正在注册...", true, true);
					// Only the password is Uri-encoded. The mobile and the code go into the query
					// as typed.
					add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("creategeneraluser") + "mobile=" + mobile.getText().toString().trim()
							+ "&code=" + yanzhengma.getText().toString().trim() + "&pwd=" + Uri.encode(edtNewPassword.getText().toString().trim()), "", false);
				}
			});
			net_shift_page_id();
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

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task) {
		try {
			if (progressDialog != null)
				progressDialog.dismiss();
			JSONObject json_base = task.m_json_the;
			// A null JSON gives "null_json" with response "", so it takes the first branch and
			// shows "注册失败！".
			String result = (json_base == null) ? "null_json" : json_base.optString("result");
			String response = (json_base == null) ? "" : json_base.optString("response");
			if (!result.equals("success")) {
				// The response tag is the only thing that tells a failed code send apart from a
				// failed create or VIP step.
				Toast.makeText(getApplicationContext(), response.equals("createuser_bysms_push") ? "验证码发送失败！" : "注册失败！", Toast.LENGTH_SHORT).show();
			} else if (response.equals("createuser_bysms_push")) {
				Toast.makeText(getApplicationContext(), "验证码已发送，请注意查收短信", Toast.LENGTH_SHORT).show();
			} else if (response.equals("createuser_bysms_edit")) {
				// 账号已建立: 登记所选的会员费
				String uid = json_base.getJSONObject("arr").getJSONObject("0").getString("uid");
				// The progress dialog was already dismissed above, so this follow-up request runs
				// without one. If arr, "0" or uid is missing, an exception is thrown and only
				// logged, which ends the chain.
				add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("registervipuser") + "uid=" + uid + "&vipmoney=" + vipMoney, "", false);
			} else if (response.equals("set_vip_flag")) {
				// A missing is_vip gives "null_json", which maps to "Z" below.
				String isVip = json_base.getJSONObject("arr").getJSONObject("0").optString("is_vip", "null_json");
				// "1" maps to "F", which my center shows as VIP. "0" or "" maps to "G". Any other
				// value maps to "Z".
				CNetTaskDaemonSvc.fanli_mark = isVip.equals("1") ? "F" : (isVip.equals("0") || isVip.equals("")) ? "G" : "Z";
				// If this returns false, nothing is saved, no toast is shown, and the page stays
				// open.
				if (app.set_userinfor_by_login_result(task)) {
					config_saver.save("disanfang", "true");
					// Mobile and password are read from the fields when the reply arrives, not
					// when the request was sent.
					config_saver.save("newusername", mobile.getText().toString().trim());
					config_saver.save("newpassword", edtNewPassword.getText().toString().trim());
					Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
					general_check_mobile_page.loginclose_rule(this, loginClose);
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "asynload_event_update_json ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "asynload_event_update_json ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "asynload_event_update_json ==>" + e1.getMessage());
			}
		}
		return false;
	}
}
