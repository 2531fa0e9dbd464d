/*
 * Every reply lands in asynload_event_update_json, which branches on the "response" field. sendSms
 * queues chechmobile, and a not_user status there chains registersmstomobile, whose reply is
 * createuser_bysms_push. nextBtn queues creategeneraluser with the code, the Uri-encoded password
 * and app.uid; its createuser_bysms_edit reply leads to ask_mibao_or_close. ask_mibao_or_close and
 * loginclose_rule are public static and take the activity as a parameter, so they work for any
 * calling Activity.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import busy.ranshine.yijuantong.frame.user.ui_user_bind_mobile;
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
 * 登录后没有绑定手机的账号在此绑定: 先查手机号是否已注册(chechmobile), 已注册的: 第三方账号转到 ui_user_bind_mobile
 * 用该号码账号的密码绑定, 密码账号提示已注册; 未注册的发短信验证码, 以验证码和密码为当前账号建立手机登录(creategeneraluser),
 * 然后接着登录后的流程(提现密保, loginclose)。
 */
public class general_check_mobile_page extends asynload_general_activity {
	private KeeperSundrySetting app = null;
	/**
	 * Stays "" when the extra is absent, which makes loginclose_rule open the main frame.
	 */
	private String loginClose = "";
	private EditText mobile;
	private EditText yanzhengma;
	private EditText edtNewPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.general_check_mobile);
			app = (KeeperSundrySetting) getApplication();
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra("loginclose")) {
				loginClose = intent.getStringExtra("loginclose");
			}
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
					// The number is validated with Util.isMobileNO on the trimmed text before any
					// request is sent.
					if (!Util.isMobileNO(mobile.getText().toString().trim())) {
						Toast.makeText(general_check_mobile_page.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
						return;
					}
					// The dialog is cancelable, so it may already be gone; the reply handler
					// null-checks it before dismissing.
					progressDialog = ProgressDialog.show(general_check_mobile_page.this, "绑定手机", "正在验证手机号...", true, true);
					add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("chechmobile") + "mobile=" + mobile.getText().toString().trim(), "", false);
				}
			});
			((Button) findViewById(R.id.nextBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only emptiness is checked here; whether the code is correct is decided by
					// the server's reply.
					if (yanzhengma.getText().toString().trim().length() == 0 || edtNewPassword.getText().toString().trim().length() == 0) {
						Toast.makeText(general_check_mobile_page.this, "请填写验证码和密码！", Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog = ProgressDialog.show(general_check_mobile_page.this, "绑定手机", "正在绑定...", true, true);
					add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("creategeneraluser") + "mobile=" + mobile.getText().toString().trim()
							+ "&code=" + yanzhengma.getText().toString().trim() + "&pwd=" + Uri.encode(edtNewPassword.getText().toString().trim()) + "&uid=" + app.uid, "", false);
				}
			});
			// Runs after the listeners are set; it swaps the page id taken by the base onCreate
			// for a fresh one.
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
			// Dismissed first, so the dialog closes on every reply, failures included.
			if (progressDialog != null)
				progressDialog.dismiss();
			JSONObject json_base = task.m_json_the;
			// A null reply maps to "null_json", which fails the success test. Its response is then
			// "", which selects the generic failure toast.
			String result = (json_base == null) ? "null_json" : json_base.optString("result");
			String response = (json_base == null) ? "" : json_base.optString("response");
			if (!result.equals("success")) {
				// Only a failed createuser_bysms_edit is reported as a wrong code.
				Toast.makeText(getApplicationContext(), response.equals("createuser_bysms_edit") ? "验证码错误，绑定失败！" : "操作失败，请重试！", Toast.LENGTH_SHORT).show();
			} else if (response.equals("createuser_bysms_check")) {
				// getJSONObject and getString throw if "arr" or "status" is missing. The catch
				// logs that and shows no toast.
				if (json_base.getJSONObject("arr").getString("status").equals("not_user")) {
					// 新号码: 发送验证码, 用验证码和密码建立手机登录
					add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("registersmstomobile") + "mobile=" + mobile.getText().toString().trim(), "", false);
				} else if (!"false".equals(new ServicePreferences(this).getPreferences().get("disanfang"))) {
					// 已注册的号码, 密码账号: 只有第三方账号(disanfang 为 "false")才能绑定过去
					Toast.makeText(getApplicationContext(), "该手机号已注册！", Toast.LENGTH_SHORT).show();
				} else {
					// 已注册的号码, 第三方账号: 用该号码账号的密码把第三方账号绑定过去
					Intent intent = new Intent(this, ui_user_bind_mobile.class);
					// Forwards the number and loginclose to ui_user_bind_mobile, then closes this
					// page so back does not return here.
					intent.putExtra("mobile", mobile.getText().toString().trim());
					intent.putExtra("loginclose", loginClose);
					startActivity(intent);
					finish();
				}
			} else if (response.equals("createuser_bysms_push")) {
				// The user stays on this page to enter the code and password, then presses
				// nextBtn.
				Toast.makeText(getApplicationContext(), "验证码已发送，请注意查收短信", Toast.LENGTH_SHORT).show();
			} else if (response.equals("createuser_bysms_edit") && app.set_userinfor_by_login_result(task)) {
				Toast.makeText(getApplicationContext(), "手机绑定成功", Toast.LENGTH_SHORT).show();
				ask_mibao_or_close(this, app.tixian_pwd_isset, loginClose);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "asynload_event_update_json ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "asynload_event_update_json ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "asynload_event_update_json ==>" + e1.getMessage());
			}
		}
		// Always false; dispatch_task_in_back_thread does not read it.
		return false;
	}

	/**
	 * 登录后的流程: 提现密保未设置(null 或 "no")时询问是否去设置 setting_mibao_page, 否则按 loginclose 返回
	 */
	public static void ask_mibao_or_close(final Activity act, String tixian_pwd_isset, final String loginClose) {
		// trim means " no " also counts as unset. Any other value goes straight to
		// loginclose_rule.
		if (tixian_pwd_isset == null || tixian_pwd_isset.trim().equals("no")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("还未设置提现密保，是否设置？");
			builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(act, setting_mibao_page.class);
					intent.putExtra("loginclose", loginClose);
					act.startActivity(intent);
					// Both buttons end by finishing act, either here or in loginclose_rule.
					act.finish();
				}
			});
			builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					loginclose_rule(act, loginClose);
				}
			});
			Dialog noticeDialog = builder.create();
			// A touch outside does not dismiss the dialog. The back key still can, which leaves
			// act open with no choice made.
			noticeDialog.setCanceledOnTouchOutside(false);
			noticeDialog.show();
		} else {
			loginclose_rule(act, loginClose);
		}
	}

	/**
	 * loginclose 不为空: 由别的页面打开, 关闭后回到那里; 否则打开主界面的个人中心
	 */
	public static void loginclose_rule(Activity act, String loginClose) {
		// null and "" are treated alike.
		if (loginClose == null || loginClose.length() == 0) {
			Intent intent = new Intent(act, main_new_tab_frame.class);
			intent.putExtra("ismycenter", "true");
			act.startActivity(intent);
		}
		// Runs in both cases, so act always closes.
		act.finish();
	}
}
