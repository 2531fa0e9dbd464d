/*
 * Runs a VIP account login screen: the name and password are checked, URL-encoded with device
 * details into a "user.login" query, and queued as an asynchronous JSON GET through
 * add_task_to_asynload. The reply arrives in asynload_event_update_json, which requires "result"
 * to be "success" and an "is_vip" of "1", stores the credentials and then opens main_new_tab_frame
 * or simply finishes. The QQ and Sina buttons start their auth activities for a result, and
 * onActivityResult fetches the profile on a worker thread. That thread hands the profile back to
 * the UI thread with runOnUiThread, which stores it in the application object and queues a server
 * update. The progressDialog shown before each login is shared state that the reply callback or
 * onResume dismisses, and loginClose decides where a successful login goes.
 */
package busy.ranshine.yijuantong.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.frame.user.ui_user_searchmima;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperDeviceInfor;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.mobile.tencent.qq.QQSharePreference;
import com.mobile.tencent.qq.TAuthActivity;
import com.mobile.tencent.weibo.datastore.TencentAuthoSharePreference;
import com.mobile.tencent.weibo.sdk.proxy.TencentAccountFactory;
import com.weibo.AuthoSharePreference;
import com.weibo.SinaWeiboManager;
import com.weibo.WeiBoActivity;
import com.weibo.WeiboConstParam;
import com.weibo.sdk.android.api.AccessToken;
import com.weibo.sdk.android.api.Weibo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vip_login_page extends asynload_general_activity implements OnClickListener{
	private CheckBox cbxNotice;
	/**返回按钮*/
	private TextView txtbackBtn;
	/**登陆框显示的帐号名*/
	private static final String mTipMainAccountPrefix = "当前用户: ";
	private static final String mTipMainAccountEmpty = "请登陆";
	private static final String mTipOutAccountNotBind ="未绑定";
	/**
	 * Static, so one value is shared by every instance; a third-party tap resets it to false, and
	 * onResume dismisses the spinner only while it is true.
	 */
	public static boolean closeDialog = false;//true is close dialog
	private final int REQUEST_AUTH_VIP_LOG = 7;
	/**
	 * Request codes that onActivityResult matches against; they must stay distinct, and only the
	 * QQ (5) and Sina (2) codes are passed to startActivityForResult here.
	 */
	private final int REQUEST_AUTH_TAOBAO = 1;
	//授权码
	private final int REQUEST_AUTH_SINA = 2;
	private final int REQUEST_AUTH_QQ_WEIBO = 3;
	private final int REQUEST_AUTH_SHARE_CODE = 4;
	private final int REQUEST_AUTH_QQ = 5;
	
	TencentAccountFactory mTencentAccountProxy = null;
	SinaWeiboManager mSinaAccountManager = null;
	private KeeperSundrySetting app = null;
	private ServicePreferences config_saver;
	private Intent messageIntent;
	/**
	 * Empty unless the launching intent carries a "loginclose" extra; a non-empty value makes a
	 * successful login just finish, and it is forwarded to the register page and the main tab.
	 */
	private String loginClose = "";
	private ProgressDialog progressDialog;
	/**
	 * Records which third-party button was tapped last, "qq" or "sina".
	 */
	private String diSanFangName = "";
	private ImageView rlyXinLangLogin;
	private ImageView rlyQQLogin;
	private EditText edtName;
	private EditText edtPassWord;
	/**
	 * Plain-text mirror of the password kept by textHandler while the field shows dots; loadData
	 * overwrites it with the trimmed field text before the request is built.
	 */
	String password ="";
	/**
	 * Length counters shared by the handlers and TimerTestTask; TimerTestTask writes them from the
	 * timer thread, and the handlers read them on the UI thread.
	 */
	int pwdLength = 0;
	int nowPwdLength = 0;
	int inputPwdLength = 0;
	private Button ivSubmit;
	private TextView ivRegister;
	private CheckBox pwdBox;
	private TextView searchmima;
	private MyDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every step runs inside one try, so a failure is logged and appended to a file by
		// FileUtil, and the activity stays open with whatever was set up before the failure.
		try {
			super.onCreate(savedInstanceState);
			// Android requires window features to be requested before setContentView, so this call
			// must stay ahead of it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater m_inflater = this.getLayoutInflater();
			app  = (KeeperSundrySetting) getApplication();
			View m_vwThe = m_inflater.inflate(R.layout.vip_login, null);
			config_saver = new ServicePreferences(this);
			setContentView(m_vwThe);
			// findViewById only finds these views after setContentView has installed the inflated
			// layout.
			txtbackBtn = (TextView) findViewById(R.id.txtbackBtn);
			txtbackBtn.setOnClickListener(this);
			
			rlyXinLangLogin = (ImageView) findViewById(R.id.rlyXinLangLogin);
			rlyQQLogin = (ImageView) findViewById(R.id.rlyQQLogin);
			
			rlyXinLangLogin.setOnClickListener(this);
			rlyQQLogin.setOnClickListener(this);
			Intent intent = getIntent();
			// The extra is optional; without it loginClose stays empty, and a success then opens
			// the main tab.
			if (intent!=null && intent.hasExtra("loginclose")) {
				loginClose = intent.getStringExtra("loginclose");
			}
			// Wires the form fields and their listeners; it must run after setContentView, or
			// every lookup returns null.
			postCreateWnd();
			net_shift_page_id();
			KeeperApplicationActivity.SetMainActivity(this);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(
						getClass().getName() + "." + "onCreate ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			}
		}
	}


	
	/**
	 * Returns true only when the stored "pushState" value is exactly the string "true"; a missing
	 * key gives false.
	 */
	private boolean getManualOpenState(){
		Map<String,String> maps = config_saver.getPreferences();
		if (maps.containsKey("pushState")) {
			return  maps.get("pushState").equals("true");
		}
		return false;
	}
	/**
	 * Scratch buffer used by alterPwd to build the dotted mask string.
	 */
	private String str;
	 /**
	  * Keeps password in step with the masked field. what 0 clears it. what 1 with arg1 0 also
	  * clears it; otherwise a mask character (" " or "●") in obj truncates password to arg1
	  * characters, and any other text is appended. what 2 truncates to arg1. For example, "ab"
	  * plus what 1, obj "c" gives "abc", and then what 2, arg1 1 gives "a". If arg1 is longer than
	  * password, substring throws, and the catch leaves password unchanged.
	  */
	 private Handler textHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int len = 0;
				switch (msg.what) {
				case 0:
					password = "";
					break;
				case 1:
					len = msg.arg1;
					if (len == 0) {
						password = "";
					} else {
						String strings = (String) msg.obj;
						if (strings.equals(" ")|| strings.equals("●")) {
							password = password.substring(0, len);
						} else {
							password += strings;
						}
					}

					break;
				case 2:
					len = msg.arg1;
					if (password == null || password.length() == 0) {

					} else {
						password = password.substring(0, len);
					}
					break;
				default:
					break;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	 
	  /**
	   * Replaces the field text with the mask string, refocuses the field and puts the cursor at
	   * the end, so the next typed character is appended after the dots.
	   */
	  Handler  pwdHandler = new Handler(){   
	        public void handleMessage(Message msg) {   
	        	String str = (String) msg.obj;
	        	edtPassWord.setText(str);
	        	edtPassWord.setFocusable(true); 
	        	edtPassWord.setFocusableInTouchMode(true); 
	        	edtPassWord.requestFocus(); 
	        	edtPassWord.setSelection(str.length());
	        }   
	    }; 
	    
	
		/**
		 * Expects obj to be "text,lastChar", where the split takes part 0 as the typed text and
		 * part 1 as the character to leave visible. When the counters differ and the text is not a
		 * mask character, the text is appended to password. The field then shows len-1 dots
		 * followed by lastChar, so obj "x,x" with arg1 3 displays "●●x".
		 */
		Handler alterPwd1 = new Handler() {
			public void handleMessage(Message msg) {
				String msgStr = msg.obj.toString();
				String[] msgs = msgStr.split(",");
				String strings = msgs[0];
				String  lastChar = msgs[1];
				int len = msg.arg1;
				if (strings.equals("")) {
					Message mess = Message.obtain();
					mess.what = 1;
					mess.arg1 = 0;
					mess.obj = "";
					textHandler.sendMessage(mess);
				} else {

					if (nowPwdLength!= inputPwdLength&&!strings.equals("●")&& !strings.equals(" ")) {
						Message mess = Message.obtain();
						mess.what = 1;
						mess.arg1 = len;
						mess.obj = strings;
						textHandler.sendMessage(mess);
						String str = "";
						for (int i = 0; i < len-1; i++) {
							str += "●";
						} 
						str += lastChar;
						pwdLength = len-1;
						nowPwdLength = len-1;
						Message ms = new Message();
						ms.obj = str;
						pwdHandler.sendMessage(ms); 
					}
				}
			}
		};

		/**
		 * Here obj is the last character of the field and arg1 is the field length. A real
		 * character is appended to password and the field is redrawn as arg1 dots; for example,
		 * field "●●●d" (len 4) adds "d" and shows "●●●●". A trailing "●" means a character was
		 * deleted, so password is truncated to arg1: "abc" with field "●●" becomes "ab".
		 */
		Handler  alterPwd = new Handler(){
	        public void handleMessage(Message msg){
	        	String strings = msg.obj.toString();
	        	int len = msg.arg1;
	        	if(strings.equals("")){
	        		Message mess = Message.obtain();
	    			mess.what = 1;
	    			mess.arg1 = 0;
	    			mess.obj = "";
	    			textHandler.sendMessage(mess);
	        	}else{
	    			if(!strings.equals("●")&&!strings.equals(" ")){  
	    				Message mess = Message.obtain();
	    				mess.what = 1;
	    				mess.arg1 = len;
	    				mess.obj = strings;
		    			textHandler.sendMessage(mess);
		    			str = "";
		    			for (int i = 0; i < len; i++) {
		    				str += "●";
		    			} 
		    			pwdLength = len;
		    			nowPwdLength = len;
	    				Message ms = new Message();
	    				ms.obj = str;
	    				pwdHandler.sendMessage(ms); 
	    			}else if(strings.equals("●")){
	    				Message mess = Message.obtain();
	    				mess.what = 2;
	    				mess.arg1 = len;
	    				pwdLength = len;
	    				nowPwdLength = len;
	    				mess.obj = "";
	    				textHandler.sendMessage(mess);
	    			}
	        	}
	        }
	    };    
	    /**
	     * Timer created by startTimer; inputHandled makes a pending task cancel it instead of
	     * reading the field, and strLen is the last field length scheduled or seen.
	     */
	    Timer timer =null ;
		int strLen = 0;
		boolean inputHandled = false;
		/**
		 * Returns on every message without acting.
		 */
		Handler clearFoucesHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					return;
				}
			}
		};
		/**
		 * Runs on the Timer's own thread and makes no view changes itself; it passes work to
		 * alterPwd and textHandler, whose handleMessage runs on the thread that created them.
		 */
		class TimerTestTask extends TimerTask {
        	public void run(){
        		if (inputHandled) {
        			timer.cancel();
				}else{
        			try {
						String str1 = edtPassWord.getText().toString();
						int len = str1.length();
						// The last character decides the case: a real character goes to alterPwd
						// to be appended and masked, and a trailing dot signals a deletion.
						if(len > 0){
							str1 = str1.substring(str1.length() - 1);
							if(!str1.equals("●")&&!str1.equals(" ")){
								Message mess = Message.obtain();
								mess.arg1 = len;
								mess.obj = str1;
								pwdLength = len;
								nowPwdLength = len;
								strLen = len;
								alterPwd.sendMessage(mess);
							}
						
						// Sends a what 2 truncation to textHandler only when the two counters
						// differ and the last character is a dot.
						if(!(nowPwdLength == inputPwdLength)){
							if(str1.equals("●")){
								
								Message mess = Message.obtain();
								mess.what = 2;
								mess.arg1 = len;
								pwdLength = len;
								nowPwdLength = len;
								strLen = len;
								mess.obj = "●";
								textHandler.sendMessage(mess);
							}
						}
					
					}else{
						// An empty field resets all counters, so the next typed character starts
						// again from length 1.
						nowPwdLength = 0;
						inputPwdLength = 0;
						pwdLength = 0;
						strLen = 0;
					}
					
					} catch (Exception e) {
						e.printStackTrace();
					}	

				}
        	}
        }
		 /**
		  * Schedules a single TimerTestTask run after secondes seconds, but only when sLen differs
		  * from strLen. For example, startTimer(1, 3) with strLen 2 fires after 1000 ms and
		  * records 3, and a repeated call with 3 does nothing. Each call that schedules creates a
		  * new Timer.
		  */
		 private void startTimer(int secondes,int sLen){
		    	if ( strLen!=sLen) {
		    		timer = new Timer();
		    		timer.schedule( new TimerTestTask(), secondes * 1000 );
		    		strLen = sLen;
				}
		    }

		private void postCreateWnd() {
		try {
			edtName = (EditText) this.findViewById(R.id.edtName);
			edtPassWord = (EditText) this.findViewById(R.id.edtPassWord);
			pwdBox= (CheckBox) this.findViewById(R.id.check);
			pwdBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A checked box shows the password as typed, and an unchecked box restores dot
					// masking.
					if (pwdBox.isChecked()) {
						edtPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}else {
						edtPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}
			});
			searchmima = (TextView) this.findViewById(R.id.searchmima);
			searchmima.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(vip_login_page.this, ui_user_searchmima.class);
					startActivity(intent);
				}
			});
			ivSubmit = (Button) this.findViewById(R.id.ivSubmit);
			ivSubmit.setOnClickListener(new SubmitClickListener());
			ivRegister = (TextView) this.findViewById(R.id.ivRegister);
			// Passes loginclose and a title to the register page, then finishes this page so Back
			// does not return to it.
			ivRegister.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent registerIntent = new Intent();
					registerIntent.setClass(vip_login_page.this,vip_register.class);
					registerIntent.putExtra("loginclose", loginClose);
					//加标题
					registerIntent.putExtra("name", getResources().getString(R.string.register));
					startActivity(registerIntent);
					vip_login_page.this.finish();
				}
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

		
		/**
		 * Drops the touched image to alpha 100 on press and restores 255 on any other action;
		 * returning false lets the click still be dispatched.
		 */
		private class SignInTouchListener implements View.OnTouchListener {
			public boolean onTouch(View v, MotionEvent event) {
				ImageView curIv = (ImageView) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					curIv.setAlpha(100);
				else
					curIv.setAlpha(255);
				return false;
			}
		}

		/**
		 * The progress dialog appears only when validate passes; asynload_event_update_json
		 * dismisses it when the reply arrives.
		 */
		private class SubmitClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
					try {
					boolean validateState = validate();
					if (validateState) {
						progressDialog =ProgressDialog.show(vip_login_page.this, "登录", "正在登录...", true, true);
						submit();
					}
				} catch (Exception e) {
					 e.printStackTrace();
				}		
			}
		}	

		/**
		 * 提交
		 */
		private void submit() {

			// loadData already catches its own exceptions, so this catch only records anything
			// that escapes it.
			try {
				loadData();
			} catch (Exception ex) {
				Log.e(getClass().getName(), "submit ==>" + ex.getMessage());
				try {
					FileUtil.saveToFile(
							getClass().getName() + "." + "submit ==>" + ex.getMessage());
				} catch (IOException e) {
					Log.e(getClass().getName(), "submit ==>" + e.getMessage());
				}
			}
		}

		/**
		 * 校验
		 * 
		 * @return
		 */
		private boolean validate() {
			// Checks the trimmed name first and then the trimmed password, stopping at the first
			// one that is empty. The finally block runs after every return, so the matching toast
			// is shown exactly when result is false.
			boolean result = true;
			String message = "";
			try {
				String name = edtName.getText().toString().trim();
				if (name.length() == 0) {
					
					message = "请填写用户名!";
					result = false;
					return result;
				}
	            
				// The name variable is reused to hold the trimmed password text.
				name = edtPassWord.getText().toString().trim();
				if (name.length() ==0) {
					message = "请填写密码!";
					result = false;
					return result;
				}
				return result;
			} catch (Exception ex) {
				Log.e(getClass().getName(), "validate ==>" + ex.getMessage());
				try {
					FileUtil.saveToFile(
							getClass().getName() + "." + "validate ==>" + ex.getMessage());
				} catch (IOException e) {
					Log.e(getClass().getName(), "validate ==>" + e.getMessage());
				}
				return result;
			} finally {
				if (!result)
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Builds the login query and queues it. The reply does not come back here; it arrives
		 * later in asynload_event_update_json.
		 */
		private void loadData() throws Exception {
			try {
				// 设备的名称
				Field field_Build_MODEL = Build.class.getField("MODEL");
				String device = (String) field_Build_MODEL.get(new Build());
				// 设备id
				String imei = KeeperDeviceInfor.getMyPhoneImei();
				String imsi = KeeperDeviceInfor.getMyPhoneImsi();
				String reqs = "";
				String name = edtName.getText().toString().trim();
				password = edtPassWord.getText().toString().trim(); 
				// Each value is form-encoded separately, so an "&" or "=" inside the name or
				// password cannot split the query.
				reqs = String.format(
						"login=%s&pwd=%s&device=%s&imei=%s&imsi=%s", 
						urlParam(name), urlParam(password), urlParam(device),
						urlParam(imei), urlParam(imsi));
				 	// Queued with id -1 as a JSON GET; the CGI base returned for "user.login" has
				 	// the query string appended directly.
				 	add_task_to_asynload(
							-1,
							CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, //vip登录
							CHelperMisc.getHostCgi("user.login") + reqs, "",
							false);
										
			} catch (Exception ex) {
				Log.e(getClass().getName(), "loadData ==>" + ex.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "."
							+ "loadData ==>" + ex.getMessage());
				} catch (IOException e) {
					Log.e(getClass().getName(), "loadData ==>" + e.getMessage());
				}
			}
		}
	/**
	 * String.valueOf turns null into the text "null" before encoding, so a missing IMEI is sent as
	 * "null". Encoding is UTF-8 form style: "a b&c" becomes "a+b%26c".
	 */
	private static String urlParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Handles the JSON task reply. It dismisses the spinner first, then accepts "arr" either as an
	 * object keyed "0" or as an array, and reads "is_vip" from the first user. It returns false on
	 * every path.
	 */
	protected boolean asynload_event_update_json(CNetTaskItem task) {
		try {
			JSONObject json_arr = null;
			JSONObject json_base = task.m_json_the;
			JSONArray json_userlist = null;
			progressDialog.dismiss();
			 int i = 0;
			 String result = "null_json";
			 // result starts as "null_json", so a null body or a missing "result" key counts as a
			 // failed login.
			 if(json_base!=null&&json_base.has("result")){
			  result = json_base.getString("result");
			 }
			 if (!result.equals("success")) {
				 Toast.makeText(getApplicationContext(), "用户名或密码输入错误，登录失败", Toast.LENGTH_SHORT).show();
			  i=1;
			 } 
			
			 if(i==0){
			  try {
			   // Object form, e.g. {"result":"success","arr":{"0":{"is_vip":"1"}}}. If "arr" is an
			   // array, getJSONObject throws, and the catch sets json_arr to null so the array
			   // form is tried next.
			   if(json_base!=null&&json_base.has("arr")){
			    json_arr = json_base.getJSONObject("arr");
			   }
			   if(json_arr!=null){
			    json_arr = json_arr.getJSONObject("0");
			   }
			   result = "null_json";
			   if(json_arr!=null&&json_arr.has("is_vip")){
				    result = json_arr.getString("is_vip");
				   }
			   if (result.equals("1")) {
				CNetTaskDaemonSvc.fanli_mark = "F";
			   }
			  } catch (Exception e) {
			   json_arr = null;
			  }
			 
			 // "arr" may also come back as an array of users
			 try {
			  // Array form, e.g. {"arr":[{"is_vip":"1"}]}; an empty array or a null first element
			  // leaves result "null_json".
			  if (json_arr==null) {
			   if(json_base!=null&&json_base.has("arr")){
			    json_userlist = (JSONArray)json_base.get("arr");
			   }
			   if(json_userlist!=null&&!json_userlist.isNull(0)){
			    json_arr = (JSONObject) json_userlist.get(0);
			   }
			   result = "null_json";
			   if(json_arr!=null&&json_arr.has("is_vip")){
				    result = json_arr.getString("is_vip");
				   }
			   if (result.equals("1")) {
				CNetTaskDaemonSvc.fanli_mark = "F";
			   }
			  }
			 } catch (Exception e) {
			 }
			 // fanli_mark is only set, never reset, here, so when is_vip is not "1" the outcome
			 // depends on the value it already held.
			 if (!CNetTaskDaemonSvc.fanli_mark.equals("F")) {
					Toast.makeText(this, "输入的VIP会员账号错误，请重新输入！", Toast.LENGTH_SHORT).show();
				}else {
					KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
					// Credentials are saved, and the screen changes, only when the application
					// object accepts the login reply.
					if (app.set_userinfor_by_login_result(task)) {
					  config_saver.save("disanfang", "true");
					    config_saver.save("newusername", edtName.getText().toString().trim());
					    config_saver.save("newpassword",password);
					    // A tixian_pwd_isset that is set and not "no" finishes straight back when
					    // loginClose is set, or otherwise opens the main tab with "ismycenter";
					    // any other value opens the main tab carrying loginClose.
					    if (app.tixian_pwd_isset!=null&&!app.tixian_pwd_isset.trim().equals("no")) {
						    Intent submitint = new Intent();
						    if (loginClose.length()>0) { 
						    	finish();
							}else {
								submitint.setClass(getApplicationContext(), main_new_tab_frame.class);
								submitint.putExtra("ismycenter", "true");
								startActivity(submitint);
						    finish();
							}
						}else {
							
							Intent submitint = new Intent();
							submitint.putExtra("loginclose", loginClose);
							submitint.setClass(getApplicationContext(), main_new_tab_frame.class);
							startActivity(submitint);
						    finish();
						}
					 
					}
				}
			 }
		} catch (Exception ex) {
			Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + ex.getMessage());
			 try {
				 FileUtil.saveToFile(
			getClass().getName() + "." + "run_in_back_thread_copy_data_to_ui_item ==>" + ex.getMessage());
			 } catch (IOException e) {
				 Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
			 }
		}
		// The result is always false, whether the login succeeded, failed or threw.
		return false;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns the first non-loopback address of the first interface that has one, which may be
	 * IPv6; it returns null when there is none or an exception occurs.
	 */
	public String GetHostIp() {
		try {
			String ipaddress = null;
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr.hasMoreElements();) {
					InetAddress inetAddress = ipAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipaddress = inetAddress.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(getClass().getName(), "GetHostIp===> " + ex.getMessage());
			try {
				FileUtil.saveToFile(
			getClass().getName() + "." + "GetHostIp ==>" + ex.getMessage());
			 } catch (IOException e) {
				 Log.e(getClass().getName(), "GetHostIp ==>" + ex.getMessage());
			 }
		} catch (Exception e) {
			Log.e(getClass().getName(), "GetHostIp===> " + e.getMessage());
			try {
				FileUtil.saveToFile(
			getClass().getName() + "." + "GetHostIp ==>" + e.getMessage());
			 } catch (IOException e1) {
				 Log.e(getClass().getName(), "GetHostIp ==>" + e.getMessage());
			 }
		}
		return null;
	}
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			// A non-empty uid means a user is already signed in, so this page finishes, but the
			// rest of the method still runs.
			if (!app.uid.equals("")) {
				finish();
			}
			if (closeDialog==true) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
			}
		KeeperApplicationActivity.SetMainActivity(this);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "onResume ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onResume ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Both buttons only dismiss the dialog; neither one triggers any other action.
	 */
	public void  alertDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage(msg);
		  builder.setTitle("提示");
		  builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		   }
		  });
		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		   }
		  });
		  builder.create().show();
	}
	/**
	 * Back finishes the page. QQ and Sina record the provider, reset closeDialog and show a
	 * spinner that Back can cancel but an outside touch cannot, then start the matching auth
	 * activity for a result.
	 */
	@Override
	public void onClick(View v) {
		Intent xinLangIntent = new Intent();
		switch (v.getId()) {
		case R.id.txtbackBtn:
			finish();
			break;
	
		case R.id.rlyQQLogin:
			diSanFangName = "qq";
			closeDialog = false;
			progressDialog =ProgressDialog.show(this, "登录", "正在登录...", true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			xinLangIntent.setClass(this, TAuthActivity.class);
			startActivityForResult(xinLangIntent, REQUEST_AUTH_QQ);
			break;
		case R.id.rlyXinLangLogin:
			diSanFangName = "sina";
			closeDialog = false;
			progressDialog =ProgressDialog.show(this, "登录", "正在登录...", true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			xinLangIntent.setClass(this, WeiBoActivity.class);
			startActivityForResult(xinLangIntent, REQUEST_AUTH_SINA);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK continues; other results return without dismissing the spinner shown in
		// onClick.
		switch (requestCode) {
		case REQUEST_AUTH_QQ:
			if (resultCode == RESULT_OK)
				out_qq_try_to_renew_cookie();
			break;
		case REQUEST_AUTH_QQ_WEIBO:
			if (resultCode == RESULT_OK)
				try {
					out_tencent_try_to_renew_cookie();
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		case REQUEST_AUTH_SINA:
			if (resultCode == RESULT_OK) {
				out_sina_try_to_renew_cookie();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * try to relogin with saved parameters
	 */
	protected void out_qq_try_to_renew_cookie(){
		try {
		  Log.d("QQ登录", "执行了resuletOK");
				String startTime = QQSharePreference.getSTARTTIME(this);
				SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date oldTime = timeFormat.parse(startTime);
				if ((new Date().getTime() - oldTime.getTime()) / (24 * 60 * 60 * 1000) < 7) {
						String access_token = QQSharePreference.getToken(vip_login_page.this);
						String openId = QQSharePreference.getOpenId(vip_login_page.this);
						// An openId of at least one character is needed before the user-info URL
						// is built.
						if (openId != null && openId.length() >= 1) {
							//组装URL,,获取详细信息
							final String uri_qq_infor = TAuthActivity.serviceUrl + "get_user_info?access_token=" + access_token + "&oauth_consumer_key=" + TAuthActivity.mAppid
									+ "&openid=" + openId;
							// 						这里应当进行网络操作
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {	
										CHelperJson lib_json = new CHelperJson();
										Log.e("ss", "testurl==> " + uri_qq_infor);
										String userInfo = lib_json.getRequest(uri_qq_infor);
										final JSONObject json_base = new JSONObject(userInfo);
										String ret = json_base.getString("ret");
										Log.e("ss", "testurl==> " + ret);
										// ret "0" marks success, and the profile is applied on the
										// UI thread; any other value clears the stored QQ outside
										// id.
										if (ret.equals("0")) {
											if (json_base != null) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														out_update_userinfor_from_outter("qq", json_base);
													}
												});
											}
										} else
											app.mOutterIdOfQQ = "";
									} catch (JSONException e) {
										Log.e(getClass().getName(), "renew_qq_cookie thread ===> " + e.getMessage());
									} catch (Exception e) {
										Log.e(getClass().getName(), "renew_qq_cookie thread ===> " + e.getMessage());
									}
								}
							}).start();
						} else {
							Log.e(getClass().getName(), "try QQ user-info without openId");
						}
				}
		} catch (Exception e) {
			 Log.e(getClass().getName(), "renew_qq_cookie===> " + e.getMessage());
			 try {
				 FileUtil.saveToFile(
			getClass().getName() + "." + "renew_qq_cookie ==>" + e.getMessage());
			 } catch (IOException ex) {
				 Log.e(getClass().getName(), "renew_qq_cookie ==>" + ex.getMessage());
			 }
		}
	}

	/**
	 * update local user-info from the outside accounts
	 * @param xtype
	 * @param json_base
	 */
	protected void out_update_userinfor_from_outter(String xtype,JSONObject json_base){
		// Reads the provider-specific keys, leaving any absent key as "". It stores the id and
		// avatar on the application object and the nickname in the provider's preferences, then
		// queues the server update. QQ Weibo data is passed on as type "qq", and an unknown xtype
		// does nothing.
		String str_outid = "",str_nick="",str_pic="";
		try {
			if (xtype.compareTo("qq")==0){
				if (json_base.has("nickname"))
					str_nick = json_base.getString("nickname");
				if (json_base.has("figureurl_qq_2"))
					str_pic = json_base.getString("figureurl_qq_2");
				//QQ返回的ID号
				str_outid=QQSharePreference.getOpenId(this);
				app.mOutterIdOfQQ = str_outid;
				app.mAvatar = str_pic;
				QQSharePreference.putNick(this, str_nick);
				out_update_userinfor_svc_part(xtype, str_outid, str_nick,str_pic);
		    } else if (xtype.compareTo("sina")==0) {
		    	String str_name = "",str_id = "";
		    	if (json_base.has("id")){
		    		str_id = json_base.getString("id");
		    	}
		    	if (json_base.has("name")){
					str_name = json_base.getString("name");
		    	}
				if (json_base.has("avatar_large")){
					str_pic = json_base.getString("avatar_large");
		    	}
				app.mAvatar = str_pic;
				app.mOutterIdOfSina = str_id; 
				AuthoSharePreference.putNick(this, str_name);
				out_update_userinfor_svc_part(xtype, str_id, str_name,str_pic);
		    } else if (xtype.compareTo("qqweibo")==0) {
		    	String str_name = "", str_id = "";
		    	if (json_base.has("openid")) {
		    		str_id = json_base.getString("openid");
		    	}
		    	if (json_base.has("nick")) {
		    		str_name = json_base.getString("nick");
				}
		    	if (json_base.has("avatar")) {
		    		str_pic = json_base.getString("avatar");	
				}
		    	app.mOutterIdOfTencent = str_id;
		    	app.mAvatar = str_pic;
		   		TencentAuthoSharePreference.putOpenNick(this, str_name);
				out_update_userinfor_svc_part("qq", str_id, str_name, str_pic);        
		    }
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Asks the application object for an update URL and queues it as a JSON GET only when the URL
	 * is non-null and at least 4 characters long; it returns true exactly when a task was queued.
	 */
	protected boolean out_update_userinfor_svc_part(String xtype,String userid,String nick,String avatar) {
		boolean bli_return = false;
		KeeperSundrySetting app  = (KeeperSundrySetting) getApplication();
		
		String cgi_url = app.set_userinfor_from_outsys(xtype,userid, nick,avatar);
		if (cgi_url!=null && cgi_url.length()>=4){
			add_task_to_asynload(
					-1,	CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, cgi_url, "",false);
			bli_return = true;
		}
		return bli_return;
	}
	/**
	 * Creates the Sina manager with the app keys, falling back to the no-argument instance if that
	 * gives null. A saved token that is not blank is loaded only when the current session is not
	 * valid.
	 */
	protected void out_sina_awakening_sdk(){
		if (mSinaAccountManager == null ){
			mSinaAccountManager = SinaWeiboManager.getInstance(
					WeiboConstParam.CONSUMER_KEY,
					WeiboConstParam.CONSUMER_SECRET, WeiboConstParam.REDIRECT_URL);
		}
		if (mSinaAccountManager == null){
			mSinaAccountManager = SinaWeiboManager.getInstance();
		}
		if (mSinaAccountManager != null) {
			String sTokenOfSina = AuthoSharePreference.getToken(getApplicationContext());
			if (sTokenOfSina != null && sTokenOfSina.trim().length()!=0
					&& !mSinaAccountManager.isSessionValid()) {
					AccessToken accessToken = new AccessToken(sTokenOfSina,WeiboConstParam.CONSUMER_SECRET);
					mSinaAccountManager.setAccessToaken(accessToken);
			}
		}
	}
	/**
	 * Returns the saved Sina uid only when the session is valid and attr is "user.id"; any other
	 * attr yields "".
	 */
	protected String out_sina_load_from_cookie(String attr){
		String user_id="";	
		out_sina_awakening_sdk();
		if (mSinaAccountManager.isSessionValid()) {
			user_id = AuthoSharePreference.getUid(vip_login_page.this);
		} 
		if (attr.compareTo("user.id")!=0){
			user_id = "";
		}
		return user_id;
	}
	/**
	 * try to relogin with saved parameters
	 */
	protected void out_sina_try_to_renew_cookie() {
		try {
			out_sina_awakening_sdk();
			String access_token = AuthoSharePreference.getToken(vip_login_page.this);
			String uid = AuthoSharePreference.getUid(vip_login_page.this);
			if (uid != null && uid.length() >= 1) {
				//组装URL,,获取详细信息
				final String uri_sina_infor = Weibo.SERVER + "users/show.json?" + "access_token=" + access_token + "&uid="
						+ uid;
				// 						这里应当进行网络操作
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {	
							CHelperJson lib_json = new CHelperJson();
							String str_text = "";
							if (lib_json != null) {
								str_text = lib_json.getRequest(uri_sina_infor);
							}
							final JSONObject json_base;
							if (str_text != null && str_text.length() >= 2)
								json_base = new JSONObject(str_text);
							else
								json_base = null;
							if (json_base != null && json_base.has("weihao")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										out_update_userinfor_from_outter("sina", json_base);
									}
								});
							} else {
								app.mOutterIdOfSina = "";
							}
						} catch (JSONException e) {
							Log.e(getClass().getName(), "renew_sina_cookie thread ===> " + e.getMessage());
						} catch (Exception e) {
							Log.e(getClass().getName(), "renew_sina_cookie thread ===> " + e.getMessage());
						}
					}
				}).start();
			} else {
				Log.e(getClass().getName(), "try sina user-info without uid");
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "renew_sina_cookie===> " + e.getMessage());
			 try {
				 FileUtil.saveToFile(
							getClass().getName() + "." + "renew_sina_cookie ==>" + e.getMessage());
							} catch (IOException ex) {
								Log.e(getClass().getName(), "renew_sina_cookie ==>" + ex.getMessage());
							}
		}
	}
	/**
	 * Restores the Tencent token, expiry, openID and openKey from preferences only when the proxy
	 * has no token and all four saved values are non-null.
	 */
	protected void out_tencent_awakening_sdk(){
		if (mTencentAccountProxy == null )
			mTencentAccountProxy = TencentAccountFactory.getInstance();
		if (mTencentAccountProxy.getAccessToken()==null || 
				mTencentAccountProxy.getAccessToken().length()==0){
			String access_token = TencentAuthoSharePreference.getToken(vip_login_page.this);
			String expires_in = TencentAuthoSharePreference.getExpires(vip_login_page.this);
			String openID = TencentAuthoSharePreference.getOpenID(vip_login_page.this);
			String openKey = TencentAuthoSharePreference.getOpenKey(vip_login_page.this);
			if (access_token!=null && expires_in !=null && 
					openID !=null && openKey !=null){
				mTencentAccountProxy.setAccesToakenString(access_token);
				mTencentAccountProxy.setExpireIn(expires_in);
				mTencentAccountProxy.setOpenid(openID);
				mTencentAccountProxy.setOpenKey(openKey);
			}
		}
	}
	/**
	 * Returns the saved Tencent openID for attr "user.id" and "" for any other attr.
	 */
	protected String out_tencent_load_from_cookie(String attr){
		String user_id="";	
		out_tencent_awakening_sdk();
		user_id = TencentAuthoSharePreference.getOpenID(vip_login_page.this);
		if (attr.compareTo("user.id")!=0){
			user_id = "";
		}
		return user_id;
	}
	/**
	 * try to relogin with saved parameters
	 */
	@SuppressLint("SimpleDateFormat") protected void out_tencent_try_to_renew_cookie() {
		try {
			out_tencent_awakening_sdk();
			mTencentAccountProxy = TencentAccountFactory.getInstance();
			String startTime = TencentAuthoSharePreference.getSTARTTIME(this);
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date oldTime = timeFormat.parse(startTime);
			if ((new Date().getTime() - oldTime.getTime()) / (24 * 60 * 60 * 1000) < 7) {
				// 						这里应当进行网络操作
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							TencentAccountFactory mQqWeiboProxy = TencentAccountFactory.getInstance();
							String userInfo = mQqWeiboProxy.getUserInfo();
							final JSONObject json_base = new JSONObject(
									userInfo);
							String ret=json_base.getString("ret");
							if(ret.equals("0")){
								if(!json_base.get("data").equals("null")){
									final JSONObject data=json_base.getJSONObject("data");
										if (data != null) {
											runOnUiThread(new Runnable() {
											@Override
											public void run() {
												out_update_userinfor_from_outter("qqweibo", data);
											}
										});
									}
								}
							}else{
								app.mOutterIdOfTencent = "";
							}
						} catch (JSONException e) {
							Log.e(getClass().getName(), "renew_qq_cookie thread ===> "
									+ e.getMessage());
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "renew_qq_cookie ===> " + e.getMessage());
			 try {
				 FileUtil.saveToFile(
							getClass().getName() + "." + "renew_qq_cookie ==>" + e.getMessage());
							} catch (IOException ex) {
								Log.e(getClass().getName(), "renew_qq_cookie ==>" + ex.getMessage());
							}
		}
	}

}
