/*
 * Lets the user change the account mobile number: it shows the number kept on the shared
 * application object and checks the new one with Util.isMobileNO. It then sends the session, uid
 * and number to the server's alertmobile endpoint. On success the reply handler writes the new
 * number back into the application object, so later readers of app.mobile see it. Unlike the email
 * screen, no follow-up screen is opened. The click method dispatches by view id and relies on
 * onCreate having already inflated the layout and looked up its views.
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
import java.util.Enumeration;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

/**
 * Screen for changing the mobile number.
 */
public class alter_mobile_page extends asynload_general_activity {
	private ProgressDialog progressDialog;
	private TextView oldMobile;
	private Button openFanLiBtn;
	private EditText newMobile;
	/**
	 * Supplies both the number shown on screen and the uid sent to the server; its mobile field is
	 * overwritten on a successful change.
	 */
	private KeeperSundrySetting app = null;
	private CHelperJson httper;
	private ServicePreferences config_saver;
	private MyDialog dialog;
	/**
	 * Reassigned rather than appended on each submit, so every request starts from a fresh base
	 * URL.
	 */
	private String checkMobileUrl = "";
	private Intent messageIntent;
	/**
	 * Stays empty when the "loginclose" extra is absent.
	 */
	private String loginClose = "";
	private String str;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Setup failures are logged and saved to a file through FileUtil instead of propagating.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater m_inflater = getLayoutInflater();
			app = (KeeperSundrySetting) getApplication();
			View m_vwThe = m_inflater.inflate(R.layout.lsvw_alter_mobile, null);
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
			// Must follow setContentView, because initView looks its views up in the inflated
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
		// Looks the views up by the email ids, so lsvw_alter_mobile has to declare R.id.email and
		// R.id.oldemail.
		newMobile = (EditText) findViewById(R.id.email);
		oldMobile = (TextView) findViewById(R.id.oldemail);
		oldMobile.setText(app.mobile);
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
				// A local dialog that shadows the field; it is cancelable, and each branch,
				// including the callback, dismisses it.
				final ProgressDialog progressDialog = ProgressDialog.show(
						alter_mobile_page.this, "修改手机号码", "正在修改手机号码...",
						true, true);
				String number = newMobile.getText().toString().trim();
				// Validation uses the trimmed text, so input of only spaces is rejected as empty.
				if (number.length() == 0) {
					progressDialog.dismiss();
					Toast.makeText(alter_mobile_page.this, "请输入手机号码！",
							Toast.LENGTH_SHORT).show();
				} else if (!Util.isMobileNO(number)) {
					progressDialog.dismiss();
					Toast.makeText(alter_mobile_page.this, "请输入正确的手机号码！",
							Toast.LENGTH_SHORT).show();
				} else {
					checkMobileUrl = CHelperMisc.getHostCgi("alertmobile");
					checkMobileUrl += "session=" + CNetTaskDaemonSvc.sessionid_get();
					// The uid is appended as is, without encoding.
					checkMobileUrl += "&uid=" + app.uid;
					// Unlike the email screen, the number is neither trimmed nor URL-encoded; it
					// is the raw field text that passed isMobileNO after trimming.
					checkMobileUrl += "&mobile=" + newMobile.getText().toString();
					httper = new CHelperJson();
					// The change runs off the UI thread; its reply is read back on the UI
					// thread. A failed request leaves it empty.
					httper.getRequestInBackground(this, checkMobileUrl, new CHelperJson.Reply() {
						@Override
						public void onReply(String check) {
							try {
								JSONObject startJSO = new JSONObject(check);
								if (startJSO.get("result").equals("success")) {
									progressDialog.dismiss();
									// Only a success reply updates the shared number, and it
									// stores the same field text that was sent.
									app.mobile = newMobile.getText().toString();
									// Uses the application context, so the toast is still shown
									// after this activity finishes below.
									Toast.makeText(getApplication(), "手机号码修改成功！", Toast.LENGTH_LONG).show();
								} else {
									progressDialog.dismiss();
									Toast.makeText(alter_mobile_page.this, "修改手机号码失败！",
											Toast.LENGTH_SHORT).show();
								}
								// The page closes after both success and a refusal, unlike the email screen,
								// which stays open on failure. A failed request keeps it open.
								finish();
							} catch (Exception e) {
								e.printStackTrace();
								progressDialog.dismiss();
								Toast.makeText(alter_mobile_page.this, "修改手机号码失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.nextBtn) {
			// Opens the main tab screen with "ismycenter" set to "true" and closes this one.
			Intent intent2 = new Intent(alter_mobile_page.this,
					main_new_tab_frame.class);
			intent2.putExtra("ismycenter", "true");
			startActivity(intent2);
			finish();
		}
	}

	/**
	 * Returns the first non-loopback address over all interfaces in enumeration order, IPv4 or
	 * IPv6. It returns null when none is found or when any exception occurs, after logging it and
	 * writing it to a file.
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
