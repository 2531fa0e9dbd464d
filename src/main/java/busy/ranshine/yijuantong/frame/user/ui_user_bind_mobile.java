/*
 * Signs a user in by mobile number and password and then binds a third-party account to that user,
 * in two server round trips on one screen. Tapping the edit button shows a progress dialog and
 * queues a login request. The asynchronous loader calls asynload_event_update_json once per reply
 * and tells the two replies apart by their "response" field. A successful login stores the
 * returned uid in userId and queues the bind request with it. A successful bind either offers to
 * set up a withdrawal security password or leaves the screen. The back arrow, the next button and
 * the hardware back key all call app.exitApp() and open the login page instead.
 */
package busy.ranshine.yijuantong.frame.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.frame.asynload_general_activity;
import busy.ranshine.yijuantong.frame.main_new_tab_frame;
import busy.ranshine.yijuantong.frame.setting_mibao_page;
import busy.ranshine.yijuantong.frame.sundry_login_page;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.mobile.tencent.qq.QQSharePreference;
import com.mobile.tencent.weibo.datastore.TencentAuthoSharePreference;
import com.weibo.AuthoSharePreference;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 登录
 */
public class ui_user_bind_mobile extends asynload_general_activity
{
	/**
	 * Read from the "mobile" intent extra in every onResume, so it is filled in before the user
	 * can tap the edit button.
	 */
	private String mobileno = "";
	private TextView nextBtn;
	private ServicePreferences preferenceService;
	private EditText edtPassword;
	private Button btnEdit;
	private KeeperSundrySetting app;
	/**
	 * Filled by jiexiJson from the login reply, then sent as the uid parameter of the bind
	 * request.
	 */
	private String userId = "";
	/**
	 * Stays "" unless the launching intent carries "loginclose". A non-empty value makes the
	 * screen finish after binding instead of opening the main tabs, and it is passed on to the
	 * security setup page.
	 */
	private String loginClose = "";
	private Button loginEmail;
	private TextView emailName;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Errors here are written to the log and to a file through FileUtil, and the inner catch
		// only logs the case where that file write fails. The same pattern repeats in every method
		// below.
		try
		{
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to run before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.bind_mobile_sendyanzhengma);
			postCreateWnd();
			Intent intent = getIntent();
			if (intent != null)
			{
				if (intent.hasExtra("loginclose"))
				{
					loginClose = intent.getStringExtra("loginclose");
				}
			}
			preferenceService = new ServicePreferences(this);
			app = (KeeperSundrySetting) getApplication();
			KeeperApplicationActivity.SetMainActivity(this);
		} catch (Exception e)
		{
			Log.e(getClass().getName(), "onCreate " + e.getMessage());
			try
			{
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1)
			{
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mobileno = getIntent().getStringExtra("mobile");
	}

	private void postCreateWnd()
	{
		ImageView ibReback = (ImageView) findViewById(R.id.backBtn);
		ibReback.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				app.exitApp();
				Intent userIntent = new Intent();
				userIntent.setClass(getApplicationContext(), sundry_login_page.class);
				startActivity(userIntent);
				finish();
			}
		});
		nextBtn = (TextView) this.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				app.exitApp();
				Intent userIntent = new Intent();
				userIntent.setClass(getApplicationContext(), sundry_login_page.class);
				startActivity(userIntent);
				finish();
			}
		});
		edtPassword = (EditText) this.findViewById(R.id.edtmobileno);
		btnEdit = (Button) this.findViewById(R.id.btnEdit);
		// The edit button starts the login. The dialog is kept in progressDialog so the reply
		// handler can dismiss it.
		btnEdit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				try
				{
					progressDialog = ProgressDialog.show(ui_user_bind_mobile.this, "登录", "正在登录...", true, true);
					loadData();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private void loadData() throws Exception
	{
		try
		{
			String pwd = edtPassword.getText().toString().trim();

			// The password is URL-encoded, so "a b" is sent as "a+b". mobileno is appended exactly
			// as it was read from the intent.
			String reqs = "login=" + mobileno + "&pwd=" + URLEncoder.encode(pwd, "UTF-8");
			String url = CHelperMisc.getHostCgi("user.login") + reqs;
			// The request is queued, not sent here. Its reply arrives in
			// asynload_event_update_json.
			this.add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, url, "", false);
		} catch (Exception e)
		{
			Log.e(getClass().getName(), "loadData ==>" + e.getMessage());
			try
			{
				FileUtil.saveToFile(getClass().getName() + "." + "loadData ==>" + e.getMessage());
			} catch (IOException e1)
			{
				Log.e(getClass().getName(), "loadData ==>" + e1.getMessage());
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		try
		{
			switch (keyCode)
			{
			// The back key acts exactly like the back arrow and is consumed by returning true. The
			// method also returns true after an exception.
			case KeyEvent.KEYCODE_BACK:
				app.exitApp();
				Intent userIntent = new Intent();
				userIntent.setClass(
						getApplicationContext(),
						sundry_login_page.class);
				startActivity(userIntent);
				finish();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e)
		{
			Log.e(getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try
			{
				FileUtil.saveToFile(getClass().getName() + "  "
						+ "onKeyDown ==>" + e.getMessage());
			} catch (IOException e1)
			{
				Log.e(getClass().getName(), "onKeyDown ==>" + e1.getMessage());
			}
		}
		return true;
	}

	protected boolean asynload_event_update_json(CNetTaskItem task)
	{
		 
		boolean returnBoo = true;
		try
		{
			 
			JSONObject json_base = task.m_json_the;
			// A missing JSON body becomes "null_json". Because json_base is null, the first branch
			// is taken, and "null_json" fails the success test, so the user sees the login failure
			// toast.
			String result = (json_base == null) ? "null_json" : json_base
					.getString("result");
			// Dismissed before either reply type is handled. A second dialog is shown when the
			// bind request is queued.
			progressDialog.dismiss();
			if(json_base == null || json_base.get("response").equals("login")){
				if (!result.equals("success"))
				{
					Toast.makeText(getApplication(), "登录失败！", Toast.LENGTH_SHORT).show();
					returnBoo = false;
				} else
				{
					if (jiexiJson(json_base))
					{
						Map<String, String> map = preferenceService
								.getPreferences();
						// "zhanghaotype" picks which third-party store supplies the account id.
						// "qqweibo" reads the Tencent Weibo open id but is then sent as type "qq".
						String xtype = map.get("zhanghaotype");
						String xtypeUserId = "";
						if (xtype != null && xtype.length() > 0)
						{
							if (xtype.equals("qq"))
							{
								xtypeUserId = QQSharePreference
										.getOpenId(getApplication());
							} else if (xtype.equals("sina"))
							{
								xtypeUserId = AuthoSharePreference
										.getUid(getApplication());
							} else if (xtype.equals("qqweibo"))
							{
								xtypeUserId = TencentAuthoSharePreference
										.getOpenID(getApplication());
								xtype = "qq";
							}
						}
						progressDialog = ProgressDialog.show(this, "绑定",
								"正在绑定...", true, true);
						// login joins the type and the id with no separator, so type "sina" with
						// uid "123" is sent as "login=sina123". nick, avatar and pwd are sent
						// empty.
						String reqs = "xtype=" + xtype + "&login=" + xtype
								+ xtypeUserId + "&nick=&avatar=&uid=" + userId
								+ "&pwd=";
						String url = CHelperMisc.getHostCgi("user.xbind")
								+ reqs;
						this.add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, url, "", false);
					}
				}
			}else if(json_base.get("response").equals("xbind")){
				if (!result.equals("success"))
				{
					Toast.makeText(getApplicationContext(), "绑定失败！", Toast.LENGTH_SHORT).show();
					// A failed bind returns false immediately after the toast.
					return false;
				} else
				{
					// Everything after this depends on set_userinfor_by_login_result returning
					// true for the bind reply. Otherwise nothing happens.
					if (app.set_userinfor_by_login_result(task))
					{
						// A null value or "no" means no withdrawal password is set yet, so the
						// user is asked whether to go to the security setup page.
						if (app.tixian_pwd_isset == null || app.tixian_pwd_isset.trim().equals(
								"no"))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(ui_user_bind_mobile.this);
							builder.setTitle("还未设置提现密保，是否设置？");
							builder.setPositiveButton(
									"去设置",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											Intent userIntent = new Intent();
											userIntent.putExtra("loginclose",
													loginClose);
											userIntent.setClass(
													getApplicationContext(),
													setting_mibao_page.class);
											startActivity(userIntent);
											finish();
										}
									});
							// Declining either just closes this screen (when loginClose is set) or
							// opens the main tabs with "ismycenter" set to "true".
							builder.setNeutralButton("否",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											Intent userIntent = new Intent();
											if (loginClose.length() > 0)
										    {
										      ui_user_bind_mobile.this.finish();
										    } else {
										      userIntent.setClass(
									                  getApplicationContext(),
									                  main_new_tab_frame.class);
									      userIntent.putExtra("ismycenter", "true");
											startActivity(userIntent);
										    }
											finish();
											
										}
									});
							Dialog noticeDialog = builder.create();
							// The dialog cannot be dismissed by tapping outside it, so one of its
							// two buttons is always used.
							noticeDialog.setCanceledOnTouchOutside(false);
							noticeDialog.show();
						} else
						{
							// Same exit as the dialog's "否" button, used when a withdrawal
							// password already exists.
							if(loginClose.length() > 0)
							{
								finish();
							} else {
								Intent userIntent = new Intent();
								userIntent.setClass(
						           getApplicationContext(),
						            main_new_tab_frame.class);
						        userIntent.putExtra("ismycenter", "true");
						        startActivity(userIntent);
						        finish();
							}
						}
					}
				}
			
			}
		
		} catch (Exception e)
		{
			Log.e(getClass().getName(),
					"run_in_back_thread_copy_data_to_ui_item ==>"
							+ e.getMessage());
			try
			{
				FileUtil.saveToFile(getClass().getName()
						+ "."
						+ "run_in_back_thread_copy_data_to_ui_item ==>"
						+ e.getMessage());
			} catch (IOException e1)
			{
				Log.e(getClass().getName(),
						"run_in_back_thread_copy_data_to_ui_item ==>"
								+ e1.getMessage());
			}
			returnBoo = false;
		}
		return returnBoo;
	}
	/**
	 * Accepts "arr" either as an object whose key "0" holds the record or as an array whose first
	 * element is the record. It returns true only when that record also has a "uid".
	 */
	private boolean jiexiJson(JSONObject json_base)
	{
		boolean returnBoo = false;
		JSONObject json_one = null;
		if (null == json_one)
		{
			try
			{
				// In the first attempt, getJSONObject throws if "arr" is an array. The catch then
				// leaves json_one null so the array form is tried next.
				JSONObject json_arr = (null == json_base || !json_base
						.has("arr")) ? null : json_base.getJSONObject("arr");
				json_one = (null == json_arr) ? null : json_arr
						.getJSONObject("0");
			} catch (Exception e)
			{
				json_one = null;
			}
		}
		if (null == json_one)
		{
			json_one = null;
			try
			{
				JSONArray json_arr = (null == json_base || !json_base
						.has("arr")) ? null : (JSONArray) json_base
						.get("arr");
				// Both an empty array and a JSON null at index 0 leave json_one null, and the
				// method then returns false.
				json_one = (null == json_arr || json_arr.isNull(0)) ? null
						: (JSONObject) json_arr.get(0);
			} catch (Exception e)
			{
				;
			}
		}
		if (null == json_one)
		{
			returnBoo = false;
			return returnBoo;
		}
		try
		{
			// Writes the field that the bind request sends later, so it is only set on a
			// successful parse.
			userId = json_one.getString("uid");
			returnBoo = true;
		} catch (Exception e)
		{
			returnBoo = false;
			Log.e(getClass().getName(),
					"jiexiJson ==> parse json " + e.getMessage());
		}
		return returnBoo;
	}
}
