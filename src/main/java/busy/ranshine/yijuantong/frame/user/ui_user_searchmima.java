/*
 * Password recovery with two independent routes that share one reply handler. The mobile route
 * sends a code and then submits the code with a new password; the email route is a single request.
 * send shows a progress dialog and queues a GET request to the named CGI.
 * asynload_event_update_json dismisses the dialog and picks its message from the reply's
 * "response" and "result" fields. A successful email send or password change closes the page,
 * while a code send keeps it open so the code can be typed in.
 */
package busy.ranshine.yijuantong.frame.user;

import android.app.ProgressDialog;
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
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.Util;

import java.io.IOException;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

/**
 * 找回密码: 向注册手机发验证码(sendsmstomobile), 以验证码设置新密码(sendsmschangpwd); 或向注册邮箱发找回密码邮件(emailsearchpwd)。
 */
public class ui_user_searchmima extends asynload_general_activity {
	private EditText mobile;
	private EditText yanzhengma;
	private EditText edtNewPassword;
	private EditText edtEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.lsvw_search_mima);
			mobile = (EditText) findViewById(R.id.mobile);
			yanzhengma = (EditText) findViewById(R.id.yanzhengma);
			edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
			edtEmail = (EditText) findViewById(R.id.edtEmail);
			((TextView) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			((Button) findViewById(R.id.sendSms)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The number is validated only here. The change request reads the same field
					// again without checking it a second time.
					if (!Util.isMobileNO(mobile.getText().toString().trim())) {
						Toast.makeText(ui_user_searchmima.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
						return;
					}
					send("sendsmstomobile", "mobile=" + mobile.getText().toString().trim());
				}
			});
			((Button) findViewById(R.id.mimaBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Checks only that both fields are non-empty. A wrong code is left to the
					// server reply to report.
					if (yanzhengma.getText().toString().trim().length() == 0 || edtNewPassword.getText().toString().trim().length() == 0) {
						Toast.makeText(ui_user_searchmima.this, "请填写验证码和新密码！", Toast.LENGTH_SHORT).show();
						return;
					}
					// Only the password is Uri-encoded, so characters such as & or = cannot split
					// the query. For example, "a&b" is sent as "a%26b". The mobile and the code
					// are sent as typed.
					send("sendsmschangpwd", "mobile=" + mobile.getText().toString().trim() + "&code=" + yanzhengma.getText().toString().trim()
							+ "&pwd=" + Uri.encode(edtNewPassword.getText().toString().trim()));
				}
			});
			((Button) findViewById(R.id.emailbtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!Util.isEmail(edtEmail.getText().toString().trim())) {
						Toast.makeText(ui_user_searchmima.this, "请输入正确的邮箱！", Toast.LENGTH_SHORT).show();
						return;
					}
					send("emailsearchpwd", "email=" + edtEmail.getText().toString().trim());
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

	/**
	 * tag names the CGI passed to getHostCgi, and reqs is appended directly after its result, the
	 * same pattern the other requests in these pages use. Each call replaces progressDialog with a
	 * new dialog.
	 */
	private void send(String tag, String reqs) {
		progressDialog = ProgressDialog.show(this, "找回密码", "正在提交...", true, true);
		add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi(tag) + reqs, "", false);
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
			// A null JSON gives result "null_json" and response "". That matches neither tag and
			// is not "success", so it ends in the "验证码错误" toast.
			String result = (json_base == null) ? "null_json" : json_base.optString("result");
			String response = (json_base == null) ? "" : json_base.optString("response");
			// A code send keeps the page open whether it succeeds or fails. Failure here means the
			// number is not registered.
			if (response.equals("editpwd_bysms_push")) {
				Toast.makeText(getApplicationContext(), result.equals("success") ? "验证码已发送，请注意查收短信" : "该手机号未注册！", Toast.LENGTH_SHORT).show();
			} else if (response.equals("editpwd_byemail_send")) {
				Toast.makeText(getApplicationContext(), result.equals("success") ? "找回密码邮件已发送，请查收" : "该邮箱未注册！", Toast.LENGTH_SHORT).show();
				// Only a successful email send closes the page. A failure stays open so another
				// address can be tried.
				if (result.equals("success"))
					finish();
			} else if (result.equals("success")) {
				Toast.makeText(getApplicationContext(), "密码修改成功，请用新密码登录", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "验证码错误，修改失败！", Toast.LENGTH_SHORT).show();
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
