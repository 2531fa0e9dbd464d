/*
 * Sets the withdrawal password in two network steps: first send a code to the bound mobile, then
 * submit that code with a six-digit password. Both requests are queued through
 * add_task_to_asynload, and their JSON replies arrive in asynload_event_update_json, which tells
 * them apart by the "response" field. Each request opens progressDialog, and the reply dismisses
 * it. On a successful set, the page records tixian_pwd_isset and then either passes the loginclose
 * tag on to loginclose_rule or finishes.
 */
package busy.ranshine.yijuantong.frame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

/**
 * 设置提现密保: 向已绑定的手机发验证码(mibaosendsms), 以验证码设置六位数字的提现密码(tixianpwdedit)。
 * 由登录流程打开时(带 loginclose)完成后按 loginclose 返回, 否则关闭回到打开它的页面。
 */
public class setting_mibao_page extends asynload_general_activity {
	private KeeperSundrySetting app = null;
	/**
	 * Stays null unless the intent carries "loginclose". A null value makes a successful set
	 * simply finish the page.
	 */
	private String loginClose = null;
	private EditText yanzhengma;
	private EditText edtNewPassword;
	private EditText edtRepeatNewPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.setting_mibao);
			app = (KeeperSundrySetting) getApplication();
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra("loginclose")) {
				loginClose = intent.getStringExtra("loginclose");
			}
			((TextView) findViewById(R.id.mobile)).setText(app.mobile);
			yanzhengma = (EditText) findViewById(R.id.yanzhengma);
			edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
			edtRepeatNewPassword = (EditText) findViewById(R.id.edtRepeatNewPassword);
			((TextView) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			((Button) findViewById(R.id.sendSms)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The final argument makes the dialog cancelable, so the user can close it
					// with back before the reply arrives.
					progressDialog = ProgressDialog.show(setting_mibao_page.this, "提现密保", "正在发送验证码...", true, true);
					// Only uid is sent with this request; no phone number is passed.
					add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("mibaosendsms") + "uid=" + app.uid, "", false);
				}
			});
			((Button) findViewById(R.id.nextBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The checks run in a fixed order, and the first failure shows its toast and
					// sends nothing: empty code, then password format, then mismatch between the
					// two entries.
					String pwd = edtNewPassword.getText().toString().trim();
					if (yanzhengma.getText().toString().trim().length() == 0) {
						Toast.makeText(setting_mibao_page.this, "请填写验证码！", Toast.LENGTH_SHORT).show();
					} else if (!pwd.matches("\\d{6}")) {
						Toast.makeText(setting_mibao_page.this, "提现密码为六位数字！", Toast.LENGTH_SHORT).show();
					} else if (!pwd.equals(edtRepeatNewPassword.getText().toString().trim())) {
						Toast.makeText(setting_mibao_page.this, "两次输入的提现密码不一致！", Toast.LENGTH_SHORT).show();
					} else {
						progressDialog = ProgressDialog.show(setting_mibao_page.this, "提现密保", "正在设置...", true, true);
						// pwd needs no URL encoding at this point, because the check above leaves
						// it as exactly six digits.
						add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("tixianpwdedit") + "uid=" + app.uid
								+ "&code=" + yanzhengma.getText().toString().trim() + "&pwd=" + pwd, "", false);
					}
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
			// A missing JSON body becomes "null_json", which never equals "success". Because its
			// response is "", it falls into the set-failure toast.
			String result = (json_base == null) ? "null_json" : json_base.optString("result");
			String response = (json_base == null) ? "" : json_base.optString("response");
			// "tixianpwd_push" marks the reply to the code request. Every other reply is treated
			// as the answer to the password set, and the page stays open either way, so the user
			// can go on to enter the code.
			if (response.equals("tixianpwd_push")) {
				Toast.makeText(getApplicationContext(), result.equals("success") ? "验证码已发送至" + app.mobile : "验证码发送失败！", Toast.LENGTH_SHORT).show();
			} else if (!result.equals("success")) {
				Toast.makeText(getApplicationContext(), "验证码错误，设置失败！", Toast.LENGTH_SHORT).show();
			} else {
				// Updates the shared application state, so other pages can see that the password
				// is now set.
				app.tixian_pwd_isset = "yes";
				Toast.makeText(getApplicationContext(), "提现密保设置成功", Toast.LENGTH_SHORT).show();
				if (loginClose != null) {
					// Passes on the same tag this page received in its intent.
					general_check_mobile_page.loginclose_rule(this, loginClose);
				} else {
					finish();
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
