/*
 * Lets the user change the account email: it shows the current address kept on the shared
 * application object and checks a newly typed address locally. It then asks the server's
 * checkEmail endpoint whether that address already belongs to a user. If the address is free,
 * control passes to binding_email_page and this screen closes; otherwise a toast reports the
 * failure and the screen stays open. The click method routes every tap by view id, so onCreate has
 * to finish inflating and looking up views before any tap is handled.
 */
package busy.ranshine.yijuantong.frame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

public class alter_email_page extends asynload_general_activity {
	private ProgressDialog progressDialog;
	private TextView oldemail;
	private Button openFanLiBtn;
	private EditText email;
	/**
	 * Shared application object that supplies the current email shown in initView; it must be
	 * assigned before initView runs.
	 */
	private KeeperSundrySetting app = null;
	private CHelperJson httper;
	private ServicePreferences config_saver;
	private MyDialog dialog;
	/**
	 * Rebuilt from scratch on every submit, because the first step assigns rather than appends, so
	 * query strings from earlier taps never pile up.
	 */
	String checkEmailUrl = "";
	private Intent messageIntent;
	/**
	 * Stays empty when the "loginclose" extra is absent.
	 */
	private String loginClose = "";
	private String str;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Any setup failure is logged and also written to a file through FileUtil instead of
		// crashing the activity.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater m_inflater = getLayoutInflater();
			app = (KeeperSundrySetting) getApplication();
			View m_vwThe = m_inflater.inflate(R.layout.lsvw_alter_email, null);
			config_saver = new ServicePreferences(this);
			setContentView(m_vwThe);
			Intent intent = getIntent();
			if (intent != null) {
				if (intent.hasExtra("loginclose")) {
					loginClose = intent.getStringExtra("loginclose");
				}
			}

			net_shift_page_id();
			KeeperApplicationActivity.SetMainActivity(this);
			// Runs after setContentView, because the findViewById lookups inside need the inflated
			// layout.
			initView();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	private void initView() {
		openFanLiBtn = (Button) findViewById(R.id.openFanLiBtn);
		email = (EditText) findViewById(R.id.email);
		oldemail = (TextView) findViewById(R.id.oldemail);
		oldemail.setText(app.email);
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			KeeperApplicationActivity.SetMainActivity(this);
		}

		catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  "
						+ "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void click(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.openFanLiBtn) {
			try {
				// A local dialog that shadows the field; it is indeterminate and cancelable, and
				// every branch below, including the reply callback, must dismiss it itself.
				final ProgressDialog progressDialog = ProgressDialog.show(
						alter_email_page.this, "修改邮箱", "正在修改邮箱...", true,
						true);
				// Always forwarded as the string "false", not a boolean extra.
				final String isBing = "false";
				String ema = email.getText().toString().trim();
				// The check uses the trimmed text, so input of only spaces counts as empty.
				if (ema.length() == 0) {
					progressDialog.dismiss();
					Toast.makeText(alter_email_page.this, "请输入邮箱名称！",
							Toast.LENGTH_SHORT).show();
				} else if (!Util.isEmail(ema)) {
					progressDialog.dismiss();
					Toast.makeText(alter_email_page.this, "请输入正确的邮箱名称！",
							Toast.LENGTH_SHORT).show();
				} else {
					checkEmailUrl = CHelperMisc.getHostCgi("checkEmail");
					checkEmailUrl += "session=" + CNetTaskDaemonSvc.sessionid_get();
					checkEmailUrl += "&email=" + URLEncoder.encode(email.getText().toString(), "UTF-8");
					httper = new CHelperJson();
					// The check runs off the UI thread; its reply is read back on the UI
					// thread. A failed request leaves it empty.
					httper.getRequestInBackground(this, checkEmailUrl, new CHelperJson.Reply() {
						@Override
						public void onReply(String check) {
							try {
								// The only assignment to id below is followed by a return, so the
								// id forwarded to binding_email_page is always "".
								String id = "";
								JSONObject startJSO = new JSONObject(check);
								// A reply without "result", or an empty or non-JSON reply, throws
								// here and falls into the catch below, which shows the generic
								// failure toast.
								if (startJSO.get("result").equals("success")) {
									// A success reply without "arr" is treated as a free address
									// and goes straight to binding.
									if (startJSO.has("arr")) {
										JSONObject arr = startJSO.getJSONObject("arr");
										// any status other than "not_user" means the address is already bound
										if (!arr.getString("status").equals("not_user")) {
											id = arr.getString("uid");
											progressDialog.dismiss();
											Toast.makeText(getApplication(), "该邮箱已经绑定过，绑定失败！", Toast.LENGTH_LONG).show();
											return ;
										}
									}
									Intent intent1 = new Intent(
											alter_email_page.this,
											binding_email_page.class);
									intent1.putExtra("id", id);
									intent1.putExtra("isBing",
											isBing);
									intent1.putExtra("email", email.getText().toString());
									// The next screen is started before this one finishes, and the
									// dialog is dismissed before finish so it does not outlive the
									// activity.
									startActivity(intent1);
									progressDialog.dismiss();
									finish();
								} else {
									progressDialog.dismiss();
									Toast.makeText(alter_email_page.this, "修改邮箱失败！", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								progressDialog.dismiss();
								Toast.makeText(alter_email_page.this, "修改邮箱失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.nextBtn) {
			// Opens the main tab screen with "ismycenter" set to "true" and closes this screen.
			Intent intent2 = new Intent(alter_email_page.this,
					main_new_tab_frame.class);
			intent2.putExtra("ismycenter", "true");
			startActivity(intent2);
			finish();
		}
	}

	/**
	 * Walks the interfaces in enumeration order and returns the first non-loopback address it
	 * finds, which may be IPv4 or IPv6. It returns null when there is none or on any exception,
	 * after logging the exception and writing it to a file.
	 */
	public String GetHostIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		}

		catch (SocketException se) {
			Log.e(getClass().getName(), "GetHostIp===> " + se.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "GetHostIp ==>" + se.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "GetHostIp ==>" + se.getMessage());
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "GetHostIp===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "GetHostIp ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "GetHostIp ==>" + e.getMessage());
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
