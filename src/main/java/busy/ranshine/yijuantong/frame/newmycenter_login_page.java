/*
 * Runs the login screen. An account login sends the typed name and a separately kept real password
 * as a JSON GET request. Third-party logins (QQ, Sina Weibo, Tencent Weibo) go through an
 * authorization activity, fetch the user profile on a worker thread and queue a follow-up request.
 * Both kinds of reply come back through the overridden asynload_event_update_json, which reads the
 * VIP flag, stores the login kind and picks the next screen using diSanFangName. The password box
 * only ever shows '●': a TextWatcher, a one-second Timer and several main-thread Handlers copy
 * each typed character into the password field and then rewrite the box with masks.
 */
package busy.ranshine.yijuantong.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.mobile.tencent.weibo.wrapper.oauthv2_tencent_activity;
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

public class newmycenter_login_page extends asynload_general_activity {

	/**
	 * Public and static, so every instance shares it; click() resets it to false each time a
	 * third-party login starts.
	 */
	public static boolean closeDialog = false;
	private CheckBox cbxNotice;
	private MyDialog dialog;
	private Intent messageIntent;
	private TextView ivRegister;
	private Button ivSubmit;
	private EditText edtName, edtPassWord;
	private ProgressDialog progressDialog;
	private ServicePreferences config_saver;
	private TextView vipinfo;   
	private TextView searchmima;
	/**
	 * Masked text last built by alterPwd; alterPwd hands the same string to pwdHandler, which
	 * writes it into the box.
	 */
	private String maskedPwd;
	/**
	 * 第三方登录处理
	 */
	
	private  final int REQUEST_AUTH_VIP_LOG   = 7;
	/**
	 * Request codes that click() passes to startActivityForResult and onActivityResult matches. A
	 * switch label needs compile-time constants, and these qualify because they are final fields
	 * set from literals.
	 */
	private  final int REQUEST_AUTH_TAOBAO   = 1;
	private  final int REQUEST_AUTH_SINA     = 2;
	private  final int REQUEST_AUTH_QQ_WEIBO = 3;
	private  final int REQUEST_AUTH_SHARE_CODE = 4;
	private  final int REQUEST_AUTH_QQ   	 = 5;
	/**
	 * Filled lazily by out_tencent_awakening_sdk and out_sina_awakening_sdk before profile
	 * requests; both start as null.
	 */
	TencentAccountFactory mTencentAccountProxy = null;
	SinaWeiboManager mSinaAccountManager = null;
	/**
	 * application
	 */
	private KeeperSundrySetting app = null;
	/**
	 * display user name
	 */
	   private static final String mTipMainAccountEmpty  = "请登陆";
	   private static final String mTipMainAccountPrefix = "当前用户: ";
	   private static final String mTipOutAccountNotBind = "未绑定";
	   private String diSanFangName = "";            //当前登录来自哪一个第三方接口
	   /**
	    * The real password. The box holds only mask characters, so loadData and the saved
	    * 'newpassword' preference use this field instead of the box text; only textHandler
	    * messages change it.
	    */
	   String password = "";
	   /**
	    * Number of characters already folded into password and shown masked. onTextChanged
	    * compares the new length with it to tell one new character (len = pwdLength + 1) from two
	    * (pwdLength + 2) or more.
	    */
	   int pwdLength = 0;
	   /**
	    * nowPwdLength is the length last processed and inputPwdLength the length seen by the
	    * latest onTextChanged. When they differ, the box changed after the last processing step,
	    * which is how deletions and pending characters are recognised.
	    */
	   int nowPwdLength = 0;
	   int inputPwdLength = 0;
	   /**
	    * The only code that edits password. Its messages run on the main thread in arrival order,
	    * so changes from the watcher, the timer task and the other handlers never interleave.
	    * what=0 clears, what=1 appends msg.obj, and what=2 cuts password to arg1 characters.
	    */
	   private Handler textHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					switch(msg.what){
					case 0:  //清空编辑框后，清空数据
						password = "";
						break;
					case 1:  //输入时进行连接
						// For what=1 an arg1 of 0 means the box is empty, so password is cleared
						// whatever obj holds.
						int len = msg.arg1;
						if(len == 0){
							password = "";
							break;
						}
						String pwdChar = (String) msg.obj;
						// A mask or space as the last character means nothing new was typed, so
						// the message only trims. For example, password 'abc' with arg1 2 becomes
						// 'ab'; an arg1 larger than the length makes substring throw, and the
						// catch below absorbs it.
						if(pwdChar.equals("●")  || pwdChar.equals(" ")){
							password = password.substring(0, len);
						}else{
							password += pwdChar;
						}
						break;
					case 2://退格时执行，去掉最后一个字符
						len = msg.arg1;
						// Backspace sync: arg1 is the new box length, so password 'abcd' with arg1
						// 3 becomes 'abc'.
						if(password != null && password.length() != 0){
							password = password.substring(0, len);
						}
						break;
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
	/**
	 * Writes the masked string into the box and puts the cursor at its end. setText fires
	 * onTextChanged again; the new length then equals pwdLength or is one above it, so the watcher
	 * goes no further than startTimer.
	 */
	Handler pwdHandler = new Handler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			String maskedPwd = (String) msg.obj;
			edtPassWord.setText(maskedPwd);
			edtPassWord.setFocusable(true);
			edtPassWord.setFocusableInTouchMode(true);
			edtPassWord.requestFocus();
			edtPassWord.setSelection(maskedPwd.length());
		}
	};
/**
 * Handles two characters that arrived before the timer could mask the first. msg.obj is
 * 'real,masked' and arg1 is the box length; the older character is appended to password and
 * masked, and the newest stays visible. Example: box '●●ab' with pwdLength 2 gives password +=
 * 'a', box '●●●b' and pwdLength 3, and the timer later masks the 'b'.
 */
Handler alterPwd1  = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		String changeStr = msg.obj.toString();  //格式为“倒数第二个字符,最后一个字符”
		// 两个字符各占一位；字符本身可能就是逗号，所以按位置取而不按逗号拆分
		String realChar = changeStr.substring(0, 1);
		// Index 2 skips the older character and the separator, leaving the newest character even
		// when it is itself a comma.
		String maskedChar = changeStr.substring(2);
		int len = msg.arg1;
		if(realChar.equals("")){
			Message mess = Message.obtain();
			mess.what = 1;
			mess.arg1 = 0;
			mess.obj = "";
			textHandler.sendMessage(mess);
		}else if(nowPwdLength != inputPwdLength && !realChar.equals("●") && !realChar.equals(" ")){
			//通过输入法输入字符的情况
			Message mess = Message.obtain();
			mess.what = 1;
			mess.arg1 = len;
			mess.obj = realChar;
			textHandler.sendMessage(mess);
			String maskedStr = "";
			// len - 1 masks cover everything up to and including the real character; the last slot
			// keeps the newest character visible.
			for(int i = 0; i < len - 1; i++){
				maskedStr += "●";
			}
			maskedStr += maskedChar;
			 pwdLength = len - 1;
			 nowPwdLength = len - 1;
			Message msg1 = new Message();
			msg1.obj = maskedStr;
			pwdHandler.sendMessage(msg1);
		}
	}
};
	
	/**
	 * arg1 is the box length and msg.obj the trailing new text: one character from the timer, or
	 * everything after pwdLength from the watcher when several arrived at once. Non-mask text is
	 * appended to password and the whole box becomes arg1 masks; a trailing '●' means text was
	 * removed, so password is cut to arg1 characters.
	 */
	Handler alterPwd  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String newPwdChar = msg.obj.toString();  //得到输入框中最后一位，根据情况替换为掩码字符
			int len = msg.arg1;
			if(newPwdChar.equals("")){
				Message mess = Message.obtain();
				mess.what = 1;
				mess.arg1 = 0;
				mess.obj = "";
				textHandler.sendMessage(mess);
			}else if(newPwdChar.equals("●") || newPwdChar.equals(" ")){
				if(newPwdChar.equals("●")){  //此时为输入框中删除操作同步数据
					Message mess = Message.obtain();
					mess.what = 2;
					mess.arg1 = len;
					// The counters follow the shorter box, so the next typed character is again
					// recognised as len = pwdLength + 1.
					pwdLength = len;
					nowPwdLength = len;
					mess.obj = "";
					textHandler.sendMessage(mess);
				}
			}else{
				// Paste example: box '●●xyz' with pwdLength 2 arrives as 'xyz' with arg1 5, so
				// password gains 'xyz' and the box becomes five masks.
				Message mess = Message.obtain();
				mess.what = 1;
				mess.arg1 = len;
				mess.obj = newPwdChar;
				textHandler.sendMessage(mess);
				// 用掩码字符替换输入框中的内容
				maskedPwd = "";
				for(int i = 0; i < len; i++){
					maskedPwd += "●";
				}
				// Recording the new length before the box is rewritten lets the resulting
				// onTextChanged see len == pwdLength, so the masks are neither appended nor
				// treated as new input.
				pwdLength = len;
				nowPwdLength = len;
				Message msg1 = new Message();
				msg1.obj = maskedPwd;
				pwdHandler.sendMessage(msg1);
			}
		}
	};
	/**
	 * Each startTimer call that schedules a check creates a new Timer. The field holds only the
	 * latest one, and TimerTestTask cancels whichever it points to.
	 */
	Timer timer = null;
	/**
	 * 规定一个标识，判断输入时是否用到输入法输入
	 */
	boolean inputHandled = false;
	/**
	 * 增加一个变量，判断是否已经开启定时器
	 */
	int strLen = 0;
	/**
	 * Runs once, about a second after startTimer, on the Timer's own thread. It therefore only
	 * reads the box and posts messages, and alterPwd and textHandler make the changes on the main
	 * thread. It catches a single typed character (last character not a mask) and deletions (last
	 * character a mask while the processed and seen lengths differ).
	 */
	class TimerTestTask extends TimerTask {
		@Override
		public void run() {
			// onTextChanged already dispatched this change through alterPwd or alterPwd1, so the
			// check is dropped.
			if(inputHandled){
				timer.cancel();
			}else{
				try{
					String pwdStr = edtPassWord.getText().toString();
					int len = pwdStr.length();
					if(len > 0){
						pwdStr = pwdStr.substring(pwdStr.length() - 1);  //得到字符串中最后一位
						if(pwdStr.equals("●")  || pwdStr.equals(" ")){
							
						}else{
							Message mess = Message.obtain();
							mess.arg1 = len;
							mess.obj = pwdStr;
							pwdLength = len;
							nowPwdLength = len;
							// Storing len in strLen means the startTimer call caused by the masked
							// rewrite, which has the same length, schedules nothing.
							strLen = len;
							alterPwd.sendMessage(mess);
						}
						// Deletion example: box '●●●' shortened to '●●' leaves nowPwdLength 3 and
						// inputPwdLength 2, so textHandler cuts password to 2 characters.
						if(nowPwdLength != inputPwdLength && pwdStr.equals("●")){
							Message mess = Message.obtain();
							mess.what = 2;
							mess.arg1 = len;
							pwdLength = len;
							nowPwdLength = len;
							strLen = len;
							mess.obj = "●";
							textHandler.sendMessage(mess);
						}
					}else{
						// An empty box resets every counter, so the next character is counted
						// again from length 0.
						nowPwdLength = 0;
						inputPwdLength = 0;
						pwdLength = 0;
						strLen = 0;
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
	/**
	 * 延时检查密码框的最后一个字符；同一长度只启动一次定时器
	 * @param timeSecond
	 * @param sLen
	 */
	private void startTimer(int timeSecond, int sLen){
		// timeSecond is turned into milliseconds. Repeated calls with a length equal to strLen
		// schedule nothing, so onTextChanged firing twice at length 4 leaves one pending check.
		if(strLen == sLen){
			
		}else{
			timer = new Timer();
			timer.schedule(new TimerTestTask(), timeSecond * 1000);
			strLen = sLen;
		}
	}
	Handler clearFoucesHandler = new  Handler(){
		public void handleMessage(Message msg) {
			try{
				switch(msg.what){
				case 0:
					break;
				}
			}catch(Exception ex){
				
			}
		}
	};

	/**
	 * Returns true only when the stored 'pushState' preference is exactly the string 'true'; a
	 * missing key gives false.
	 */
	private boolean getManualOpenState(){
		boolean isOk = false;
		Map<String, String> maps = config_saver.getPreferences();
		if(maps.containsKey("pushState")){
			String result = maps.get("pushState");
			
			    isOk = result.equals("true");
		}
		return isOk;
	}
	/**
	 * requestWindowFeature must run before setContentView, or Android rejects it. config_saver is
	 * created before postCreateWnd because the reply handler later saves login data through it.
	 * Any failure is logged and appended through FileUtil instead of reaching the framework.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// 令标题栏不可见
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			/**
			 * 设定为本activity
			 */
			KeeperApplicationActivity.SetMainActivity(this);
			LayoutInflater m_inflater = getLayoutInflater();
			app = (KeeperSundrySetting) getApplication();
			View m_vwThe = m_inflater.inflate(R.layout.mycenyer_login, null);
			config_saver=new ServicePreferences(newmycenter_login_page.this);
			setContentView(m_vwThe);
			/**
			 * 执行界面的初始化
			 */
			postCreateWnd();
			net_shift_page_id();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>"
						+ ex.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout. The
	 * password box's TextWatcher is where masking starts: it sorts each change by comparing the
	 * new length with pwdLength.
	 */
	private void postCreateWnd() {
		
		try {
			edtName = (EditText) findViewById(R.id.edtName);
			edtPassWord = (EditText) findViewById(R.id.edtPassWord);
			// Replaces any password transformation on the box, so characters appear as typed and
			// the handlers do the masking by writing '●' themselves.
			edtPassWord.setTransformationMethod(HideReturnsTransformationMethod  
			       .getInstance());
			edtPassWord.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					try{
						inputHandled = false;
						String newPwdChar = ""; //保存输入框中最后一个字符
						String tempStr = s.toString();
						int len = s.toString().length();
						// Records the length seen now; TimerTestTask and alterPwd1 compare it with
						// nowPwdLength to find changes that have not been processed yet.
						inputPwdLength = len;
						if(len > 0){
							newPwdChar = tempStr.substring(len - 1);
						}else{
							nowPwdLength = 0;
							inputPwdLength = 0;
							pwdLength = 0;
							strLen = 0;
						}
						if(newPwdChar.equals("")){
							Message mess = Message.obtain();
							mess.what = 1;
							mess.arg1 = 0;
							mess.obj = "";
							textHandler.sendMessage(mess);
						}else if(len == pwdLength + 2){
							//此时表明用户是连续输出字符，直接将所有字符进行显示替换。此时应该调用此方法
							String realChar = tempStr.substring(len - 2, len - 1);
							String maskedChar = tempStr.substring(len - 1, len);
							pwdLength = len - 1;
							nowPwdLength = len - 1;
							inputHandled = true;
							Message mess = Message.obtain();
							mess.obj = realChar + "," + maskedChar;
							mess.arg1 = len;
							alterPwd1.sendMessage(mess);
						}else if(len > pwdLength + 2){
							//粘贴或输入法短时间输入多个字符，新字符一并加入密码并替换为掩码
							inputHandled = true;
							Message mess = Message.obtain();
							// Everything after the already-masked prefix is new; for example,
							// pwdLength 1 and box '●xyz' sends 'xyz' with arg1 4.
							mess.obj = tempStr.substring(pwdLength);
							mess.arg1 = len;
							alterPwd.sendMessage(mess);
						}else{
							// One new character or a deletion. The character stays visible until
							// TimerTestTask masks it about a second later, and deletions are
							// resolved in that same task.
							startTimer(1, len);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			                                              //忘记密码和寻找密码
			searchmima=(TextView) findViewById(R.id.searchmima);
			searchmima.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(newmycenter_login_page.this, ui_user_searchmima.class);
					startActivity(intent);
				}
			});
			//VIP特权信息
			vipinfo=(TextView) findViewById(R.id.vipinfo);
			vipinfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the VIP-info dialog from the general_buy_dialog layout and relabels
					// its buttons: one opens vip_register and the other only closes. An outside
					// touch does not dismiss it.
					final Dialog uDialog = new general_buy_dialog(newmycenter_login_page.this, R.style.update_Dialog);
					uDialog.setContentView(R.layout.general_buy_dialog);
					Button vipButton = (Button) uDialog
							.findViewById(R.id.dialog_down_load);
					Button cancleButton = (Button) uDialog
							.findViewById(R.id.dialog_cancel);
					TextView tv = (TextView) uDialog
							.findViewById(R.id.ver_message);
					TextView title = (TextView) uDialog
							.findViewById(R.id.pro_cvs);
					uDialog.setCanceledOnTouchOutside(false);
					title.setText("VIP特权");
					vipButton.setText("注册VIP");
					cancleButton.setText("确定");
					tv.setText("VIP会员可以享受更多折扣优惠");
					uDialog.show();

					vipButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent registerIntent = new Intent();
							registerIntent.setClass(newmycenter_login_page.this, vip_register.class);
							registerIntent.putExtra("name", getResources()
									.getString(R.string.register));
							startActivity(registerIntent);
							uDialog.dismiss();
						}
					});
					cancleButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							uDialog.dismiss();
						}
					});
				}
			});
			
			ivSubmit = (Button) findViewById(R.id.ivSubmit);
			ivSubmit.setOnClickListener(new SubmitClickListener());
			ivRegister = (TextView) findViewById(R.id.ivRegister);
			ivRegister.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent registerIntent = new Intent();
					registerIntent.setClass(newmycenter_login_page.this, vip_register.class);
					registerIntent.putExtra("name", getResources()
							.getString(R.string.register));
					startActivity(registerIntent);
					// Opening registration from this link also finishes the login screen, unlike
					// the path through the VIP dialog.
					finish();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Wraps loadData, so a failure is logged and written through FileUtil instead of reaching the
	 * click listener.
	 */
	private void submit() {
		try {
			loadData();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "submit ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "submit ==>"
						+ ex.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "submit ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * Checks only that the trimmed name and box text are non-empty. An early return still runs the
	 * finally block, which toasts the first failing field; the password check reads the box, where
	 * masks count as text.
	 */
	private boolean validate() {
		boolean result = true;
		String strErr = "";
		try {
			String strPhone = edtName.getText().toString().trim();
			if (strPhone.length() == 0) {
				strErr = "请填写用户名!";
				result = false;
				return result;
			}

			String strPassWord = edtPassWord.getText().toString().trim();
			if (strPassWord.length() == 0) {
				strErr = "请填写密码!";
				result = false;
				return result;
			}

		} catch (Exception ex) {
			Log.e(getClass().getName(), "validate ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "validate ==>"
						+ ex.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "validate ==>" + e1.getMessage());
			}
		} finally {
			if (!result) {
				Toast.makeText(getApplicationContext(), strErr,
						Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	/**
	 * 发送登录请求
	 * @throws Exception
	 */
	private void loadData() throws Exception {
		// Build.MODEL is read by reflection; Field.get on a static field ignores the new Build
		// instance. Only the name and password are URL-encoded, while model, IMEI and IMSI go into
		// the query as they are. The request is queued with id -1, and its JSON reply arrives
		// later in asynload_event_update_json.
		try {
			Field field = Build.class.getField("MODEL");
			String model = (String) field.get(new Build());
			String imei =KeeperDeviceInfor.getMyPhoneImei();
			String imsi =KeeperDeviceInfor.getMyPhoneImsi();   
			  String userName =  edtName.getText().toString().trim();   
			  // password is the real password assembled by textHandler, not the masked box
			  // content.
			  String reqs = "login=" + URLEncoder.encode(userName, "UTF-8")
					+ "&pwd=" + URLEncoder.encode(password, "UTF-8") + "&device=" + model +"&imei=" +imei +"&imsi=" +imsi;
			add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,  CHelperMisc.getHostCgi("user.login") +  reqs, "", false);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "loadData ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "loadData ==>"
						+ ex.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "loadData ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * Handles the JSON reply to both the account login and the third-party follow-up request. A
	 * missing reply or any 'result' other than 'success' ends with a failure toast. On success it
	 * sets CNetTaskDaemonSvc.fanli_mark from 'is_vip', lets the application extract the user,
	 * saves the login kind, then opens the mobile check, the main tabs or the withdrawal-security
	 * prompt. It always returns false.
	 */
	@Override
	protected boolean asynload_event_update_json(CNetTaskItem var_task) {	
				try {
					progressDialog.dismiss();
					// Default that never equals 'success', so a null reply or a missing 'result'
					// counts as a failure.
					String var_result = "null_json";
					JSONObject json_base = var_task.m_json_the; 
					if ((json_base != null) && json_base.has("result"))                    //登录情况
					{
						var_result = json_base.getString("result");
					}
					if(!var_result.equals("success")){
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();	
					}else{
						boolean is_success = false;
						JSONObject json_arr = null;
						// First reading: 'arr' as an object whose key '0' holds the user. If 'arr'
						// is an array, getJSONObject throws, json_arr is reset to null, and the
						// array reading below runs instead.
						try{
							if ((json_base != null) && json_base.has("arr"))
							{
								json_arr = json_base.getJSONObject("arr");
							}
							if (json_arr != null)
							{
								json_arr = json_arr.getJSONObject("0");
							}else{
								json_arr = null;
							}
							String var_is_vip = "null_json";
							if (json_arr != null && json_arr.has("is_vip")){
								var_is_vip = json_arr.getString("is_vip");
							}		
							// '1' gives 'F', which is later toasted as a VIP account. '0' or an
							// empty string gives 'G', and any other value, including the
							// 'null_json' default for a missing key, gives 'Z'.
							if(var_is_vip.equals("1")){
								 CNetTaskDaemonSvc.fanli_mark = "F";
							}else if(var_is_vip.equals("0")){
								 CNetTaskDaemonSvc.fanli_mark = "G";
							}else if(var_is_vip.equals("")){
								 CNetTaskDaemonSvc.fanli_mark = "G";
							}else{
								CNetTaskDaemonSvc.fanli_mark = "Z";	
							}
						}catch (Exception e){	
							json_arr = null;
						}
						if (json_arr == null)
						{
							// "arr" 也可能是数组，此时取其第一个元素
							try{
								JSONArray json_userlist = null;
							
									if ((json_base != null) && json_base.has("arr"))
									{
										// The cast fails when 'arr' is an object without key '0'.
										// That exception is swallowed, and fanli_mark keeps
										// whatever value it had before.
										json_userlist = (JSONArray) json_base.get("arr");
									}
									if ((json_userlist != null) && !json_userlist.isNull(0))
									{
										json_arr = (JSONObject) json_userlist.get(0);
									}
									else
									{
										json_arr = null;
									}

									/**
									 * 返回值为is_vip的有0、1和''
									 */
									String var_is_vip = "null_json";
									if (json_arr != null && json_arr.has("is_vip")){
										var_is_vip = json_arr.getString("is_vip");
									}		
									if(var_is_vip.equals("1")){
										 CNetTaskDaemonSvc.fanli_mark = "F";
									}else if(var_is_vip.equals("0")){
										 CNetTaskDaemonSvc.fanli_mark = "G";
									}else if(var_is_vip.equals("")){
										 CNetTaskDaemonSvc.fanli_mark = "G";
									}else{
										CNetTaskDaemonSvc.fanli_mark = "Z";	
									}
							}catch (Exception e){
								
							}
						}
						KeeperSundrySetting app = (KeeperSundrySetting) getApplication();

							// Nothing further happens unless extraction succeeds. In that case the
							// progress dialog is already dismissed and no message is shown.
							is_success = app.set_userinfor_by_login_result(var_task);//返回值表明是否从登录结果中成功提取了用户信息

								
							if(is_success){
								// 如果“是第三方”不为空，说明他是通过第三方登录的；否则，则是本地数据库登录的。
									if(diSanFangName.equals("")){
										config_saver.save("disanfang","true");
										config_saver.save("newusername", edtName.getText().toString().trim());
										config_saver.save("newpassword", password);
									}else if(diSanFangName.equals("qq")){
										 config_saver.save("disanfang","false");
										 config_saver.save("zhanghaotype","qq");
										 config_saver.save("newusername", "");
										 config_saver.save("newpassword", "");
									}else if(diSanFangName.equals("sina")){
										 config_saver.save("disanfang","false");
										 config_saver.save("zhanghaotype","sina");
										 config_saver.save("newusername", "");
										 config_saver.save("newpassword", "");
									}else if(diSanFangName.equals("qqweibo")){
										 config_saver.save("disanfang","false");
										 config_saver.save("zhanghaotype","qqweibo");
										 config_saver.save("newusername", "");
										 config_saver.save("newpassword", "");
									}
							// A third-party account with no mobile number on record is sent to
							// general_check_mobile_page, and this screen stays open.
							if(!diSanFangName.equals("") && (app.mobile == null ||app.mobile.length() == 0)){
									Intent intent = new Intent(newmycenter_login_page.this, general_check_mobile_page.class);
									startActivity(intent);
								}else{
								if(CNetTaskDaemonSvc.fanli_mark.equals("F")){
									Toast.makeText(newmycenter_login_page.this, "您当前的账号为VIP账号", Toast.LENGTH_SHORT).show();
								}
								// A null or 'no' tixian_pwd_isset leads to the prompt, and either
								// prompt button finishes this screen. The direct path leaves it
								// open, and onResume closes it if it is resumed with a non-empty
								// app.uid.
								if(app.tixian_pwd_isset != null && (!app.tixian_pwd_isset.trim().equals("no"))){
									Intent userIntent = new Intent();
									userIntent.putExtra("ismycenter", "true");
									userIntent
											.setClass(getApplicationContext(), main_new_tab_frame.class);
									startActivity(userIntent);
								}else{
									AlertDialog.Builder builder = new AlertDialog.Builder(newmycenter_login_page.this);
									builder.setTitle("还未设置提现密保，是否设置？");
									builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent userIntent = new Intent();
											userIntent.setClass(getApplicationContext(),
													setting_mibao_page.class);

											startActivity(userIntent);
											newmycenter_login_page.this.finish();
										}
									});
									builder.setNeutralButton("否", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent userIntent = new Intent();
											userIntent.putExtra("ismycenter", "true");
											userIntent
													.setClass(getApplicationContext(), main_new_tab_frame.class);
											startActivity(userIntent);
											newmycenter_login_page.this.finish();
											
										}
									});
									Dialog noticeDialog = builder.create();	
									noticeDialog.setCanceledOnTouchOutside(false);
									noticeDialog.show();
								}
								
							}

					}
					}	
				} catch (Exception e) {
					Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>"
							+ e.getMessage());
					try {
						FileUtil.saveToFile(getClass().getName() + "."
								+ "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
					} catch (IOException e1) {
						Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>"
								+ e1.getMessage());
					}
				}
			
		
			return false;
	};

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * 得到主机IP
	 * 
	 * @return ip
	 */
	public String GetHostIp() {
		// Walks every network interface and returns the first non-loopback address in enumeration
		// order, which may be IPv6. Returns null when there is none or after logging any
		// exception.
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
		} catch (SocketException ex) {
			Log.e(getClass().getName(), "GetHostIp===> " + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "GetHostIp ==>"
						+ ex.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "GetHostIp ==>" + ex.getMessage());
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "GetHostIp===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "GetHostIp ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "GetHostIp ==>" + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Finishes the screen whenever the application already holds a non-empty uid. super.onResume
	 * still runs after finish(), because the framework requires it in every onResume.
	 */
	@Override
	protected void onResume() {
		try {
			/**
			 * 将此界面设置为当前界面
			 */
			KeeperApplicationActivity.SetMainActivity(this);
			
			if(app.uid.length() > 0){
			this.finish();
			}
			
			super.onResume();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "onResume ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onResume ==>"
						+ ex.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * Shows a cancelable, indeterminate progress dialog only after validation passes;
	 * asynload_event_update_json dismisses it when the reply arrives.
	 */
	private class SubmitClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
				try{
					boolean validateState = validate();
					if (validateState) {
						progressDialog = ProgressDialog.show(newmycenter_login_page.this,
								"登录", "正在登录...", true, true);
						submit();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
		}

	}
	
	/**
	 * Dims the touched image to alpha 100 on press and restores 255 on every other action, moves
	 * included. Returning false lets the view still handle the click.
	 */
	private class SignInTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView curIv = (ImageView) v;
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				curIv.setAlpha(100);
			else
				curIv.setAlpha(255);
			return false;
		}
	}
		/**
		 * Shared click handler, chosen by view id. Each third-party branch records the provider in
		 * diSanFangName, which the reply handler uses to decide what to save. It then shows a
		 * progress dialog and starts the provider's authorization activity, whose result comes
		 * back through onActivityResult.
		 */
		public void click(View v){  
	      if(v.getId()==R.id.rlyTaoBao)
	      {  
	    	  Intent taoBaoIntent = new Intent();
	    	
	    	  startActivityForResult(taoBaoIntent, REQUEST_AUTH_TAOBAO);
	      } 
	      else if(v.getId()==R.id.rlyQQ){
	    	  diSanFangName = "qq";
	    	  closeDialog = false;
	    	  
	    	  // 显示登录进度，并启动QQ授权界面
		  		progressDialog = ProgressDialog.show(this,
						"登录", "正在登录...", true, true);
		  		// Cancelable stays true, so Back still closes the dialog; only outside touches are
		  		// blocked.
		  		progressDialog.setCanceledOnTouchOutside(false);
	    	  Intent xinLangIntent = new Intent();
		      xinLangIntent.setClass(this,TAuthActivity.class);
		      startActivityForResult(xinLangIntent, REQUEST_AUTH_QQ);
	      }
	      else if(v.getId()==R.id.rlyXinLang){
	    	  diSanFangName = "sina";
	    	  closeDialog = false;
	    	  // 显示登录进度，并启动新浪授权界面
		  		progressDialog = ProgressDialog.show(this,
						"登录", "正在登录...", true, true);
		  		progressDialog.setCanceledOnTouchOutside(false);
		      Intent xinLangIntent = new Intent();
		      xinLangIntent.setClass(this,WeiBoActivity.class);
		      startActivityForResult(xinLangIntent, REQUEST_AUTH_SINA);
	      }
	      else if(v.getId()==R.id.rlyQQWeiBo){
	    	  diSanFangName = "qqweibo";
	    	  closeDialog = false;
	    	  // 显示登录进度，并启动腾讯微博授权界面
		  		progressDialog = ProgressDialog.show(this,
						"登录", "正在登录...", true, true);
		  		progressDialog.setCanceledOnTouchOutside(false);
		      Intent xinLangIntent = new Intent();
		      xinLangIntent.setClass(this,oauthv2_tencent_activity.class);
		      startActivityForResult(xinLangIntent, REQUEST_AUTH_QQ_WEIBO);
	      }else if(v.getId()==R.id.backBtn){
	      		finish();
	      }
	    }  
		/**
		 * 
		 * @param requestCode
		 * @param resultCode
		 * @param data
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only RESULT_OK continues a login; other results do nothing here. Taobao returns id,
			// nick and avatar as extras and goes straight to the server under type 'top', while
			// the other providers need a profile fetch first.
			switch (requestCode)
			{
			case REQUEST_AUTH_TAOBAO:   //淘宝授权
				if(resultCode==RESULT_OK){
						String userid = data.getStringExtra("taobao_user_id");
						String nick = data.getStringExtra("taobao_user_nick");
						String avatar = data.getStringExtra("taobao_user_avatar");
				
						out_update_userinfor_svc_part("top", userid, nick, avatar);
				}
				
				break;
			case REQUEST_AUTH_SINA:    //新浪
				if(resultCode==RESULT_OK){
					 out_sina_try_to_renew_cookie();
				}
				break;
			case REQUEST_AUTH_QQ_WEIBO:// 腾讯微博授权
				
				if(resultCode == RESULT_OK){
					try {
						out_tencent_try_to_renew_cookie();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				// 处理QQ授权登录
			case REQUEST_AUTH_QQ:   
				if(resultCode == RESULT_OK){
						out_qq_try_to_renew_cookie();
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Gets the Sina manager singleton, falling back to the no-argument getInstance when the
		 * keyed call gives null. When the session is not valid, it loads the stored token into the
		 * manager; with no stored token nothing changes.
		 */
		protected void out_sina_awakening_sdk() {
			if(mSinaAccountManager == null){
				mSinaAccountManager = SinaWeiboManager.getInstance(WeiboConstParam.CONSUMER_KEY,
						WeiboConstParam.CONSUMER_SECRET, WeiboConstParam.REDIRECT_URL);
			}		
			if(mSinaAccountManager == null){
				mSinaAccountManager = SinaWeiboManager.getInstance();	
			}
			if(mSinaAccountManager != null){
				String sTokenOfSina = AuthoSharePreference.getToken(this.getApplicationContext());
				if(sTokenOfSina != null && sTokenOfSina.trim().length() != 0 ){
					if(!mSinaAccountManager.isSessionValid()){
						AccessToken accessToken = new AccessToken(sTokenOfSina,WeiboConstParam.CONSUMER_SECRET) ;
						mSinaAccountManager.setAccessToaken(accessToken);
					}
				}
			}
		}
		/**
		 * Fetches the Sina profile for the stored uid and token. The HTTP call runs on a new
		 * thread because Android forbids network access on the main thread, and runOnUiThread
		 * brings the result back so out_update_userinfor_from_outter runs there. Without a uid it
		 * only logs.
		 */
		protected void out_sina_try_to_renew_cookie(){
			try {
				out_sina_awakening_sdk();
				String access_token = AuthoSharePreference.getToken(this);
				String uid = AuthoSharePreference.getUid(this);
				if (uid == null || uid.length() < 1) {
					Log.e(getClass().getName(), "try sina user-info without uid" );
				} else {
					// Built before the thread starts and declared final so the worker's Runnable
					// can capture it.
					final String uri_sina_infor = Weibo.SERVER + "users/show.json?access_token="
								+ access_token + "&uid=" + uid;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								CHelperJson lib_json = new CHelperJson();
								String str_text = "";
								if (lib_json != null && uri_sina_infor != null) {
									str_text = lib_json.getRequest(uri_sina_infor);
								}
								JSONObject json_base = null;
								// A reply shorter than two characters cannot hold a JSON object,
								// so parsing is skipped. A reply without 'weihao' clears
								// mOutterIdOfSina instead of continuing.
								if (str_text != null && str_text.length() >= 2) {
									json_base = new JSONObject(str_text);
								}
								if ((json_base != null) && json_base.has("weihao")) {
									final JSONObject object = json_base;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											out_update_userinfor_from_outter("sina", object);
										}
									});
								}
								else{
									app.mOutterIdOfSina = "";
								}
							} catch (JSONException ex) {
								Log.e(getClass().getName(), "renew_sina_cookie thread ===> " + ex.getMessage());							
							} catch (Exception ex) {
								Log.e(getClass().getName(), "renew_sina_cookie thread ===> " + ex.getMessage());
							}
						}

					}).start();
				}
			} catch (Exception ex) {
				Log.e(getClass().getName(), "renew_sina_cookie===> " + ex.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "renew_sina_cookie ==>"
							+ ex.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "renew_sina_cookie ==>" + ex.getMessage());
				}
			}

		}
		/**
		 * Reads id, nickname and avatar from provider-specific keys, with missing keys left as
		 * empty strings. It stores id and avatar on the application and the nickname in the
		 * provider's preferences, then calls out_update_userinfor_svc_part. For QQ the id comes
		 * from the stored openId rather than the JSON; Tencent Weibo is passed on under type 'qq';
		 * an unknown xtype does nothing.
		 */
		protected void out_update_userinfor_from_outter(String xtype, JSONObject json_base) {
			String userid = "";
			String nick = "", avatar="";
			try {
				
				if (xtype.compareTo("qq") == 0) {
					if (json_base.has("nickname"))
						nick = json_base.getString("nickname");
					if (json_base.has("figureurl_qq_2"))
						avatar = json_base.getString("figureurl_qq_2");
					userid =  QQSharePreference.getOpenId(this);
					app.mOutterIdOfQQ = userid;
					app.mAvatar = avatar;
					QQSharePreference.putNick(this, nick);
					out_update_userinfor_svc_part(xtype, userid, nick, avatar);//返回值表明本次请求是否有效；如果提取的ID无效，则返回false
				} else if (xtype.compareTo("sina") == 0) {
					if (json_base.has("id"))
						userid = json_base.getString("id");
					if (json_base.has("name"))
						nick = json_base.getString("name");
					if (json_base.has("avatar_large"))
						avatar = json_base.getString("avatar_large");
					app.mAvatar = avatar;
					app.mOutterIdOfSina = userid;
					AuthoSharePreference.putNick(this, nick);
					out_update_userinfor_svc_part(xtype, userid, nick, avatar);//返回值表明本次请求是否有效；如果提取的ID无效，则返回false
				} else if (xtype.compareTo("qqweibo") == 0) {
					if (json_base.has("openid"))
						userid = json_base.getString("openid");
					if (json_base.has("nick"))
						nick = json_base.getString("nick");
					if (json_base.has("avatar"))
					     	avatar = json_base.getString("avatar");
					app.mOutterIdOfTencent = userid;
					app.mAvatar = avatar;
					TencentAuthoSharePreference.putOpenNick(this, nick);
					out_update_userinfor_svc_part("qq", userid, nick, avatar);//返回值表明本次请求是否有效；如果提取的ID无效，则返回false
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Restores token, expiry, openid and openkey from preferences into the Tencent singleton
		 * when it holds no token. All four must be non-null, or nothing is set.
		 */
		protected void out_tencent_awakening_sdk(){
			if(mTencentAccountProxy == null){
				mTencentAccountProxy = TencentAccountFactory.getInstance();
			}
			if(mTencentAccountProxy.getAccessToken() == null || 
					mTencentAccountProxy.getAccessToken().length() == 0){
				String access_token = TencentAuthoSharePreference.getToken(this);
				String expires_in = TencentAuthoSharePreference.getExpires(this);
				String openID = TencentAuthoSharePreference.getOpenID(this);
				String openKey = TencentAuthoSharePreference.getOpenKey(this);	
				if(access_token != null && expires_in != null && openID != null && openKey !=null ){
					mTencentAccountProxy.setAccesToakenString(access_token);
					mTencentAccountProxy.setExpireIn(expires_in);
					mTencentAccountProxy.setOpenid(openID);
					mTencentAccountProxy.setOpenKey(openKey);
				}	
			}
		}
		/**
		 * Fetches the Tencent Weibo profile only when the stored authorization start time is under
		 * seven days old. Integer division gives whole days: 6 days 23 hours counts as 6 and
		 * continues, while exactly 7 days stops with no further action. A missing or malformed
		 * start time makes parse throw, and the outer catch logs it.
		 */
		@SuppressLint("SimpleDateFormat")
		protected void out_tencent_try_to_renew_cookie(){
			try {
				out_tencent_awakening_sdk();
				mTencentAccountProxy = TencentAccountFactory.getInstance();
				String  startTime = TencentAuthoSharePreference.getSTARTTIME(this);
				SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				Date oldTime = timeFormat.parse(startTime); 
				Date currentTime = new Date();
				 long diff = currentTime.getTime()-oldTime.getTime();
				// 授权不足七天时才拉取用户信息
				if(diff / 86400000L < 7L){
					new Thread(new Runnable() {
						@Override
						public void run() {
							String userInfo;
							JSONObject json_base;
							try {	
					  			// Runs on the worker thread. A 'ret' of '0' with a 'data' object
					  			// passes that object to the main thread; any other 'ret' clears
					  			// mOutterIdOfTencent.
					  			TencentAccountFactory mQqWeiboProxy = TencentAccountFactory.getInstance();	
								userInfo = mQqWeiboProxy.getUserInfo();
								json_base = new JSONObject(userInfo);
								// getString throws when 'ret' is missing; that JSONException is
								// only logged.
								if(json_base.getString("ret").equals("0")){
									if(!json_base.get("data").equals("null")){
										JSONObject data = json_base.getJSONObject("data");
										if (data != null) {
											final JSONObject object = data;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
												  out_update_userinfor_from_outter("qqweibo", object);
												}
											});
									
										}					
									}
								}else{
									app.mOutterIdOfTencent = "";
								}	
							} catch (JSONException e) {
								Log.e(getClass().getName(), "renew_qq_cookie thread ===> " + e.getMessage());	
							}	
						}
					}).start();
				}
			
			} catch (Exception ex) {
				Log.e(getClass().getName(), "renew_qq_cookie ===> " + ex.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "renew_qq_cookie ==>"
							+ ex.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "renew_qq_cookie ==>" + ex.getMessage());
				}
			}
		}
		/**
		 * Uses the same seven-day rule as the Tencent path, with the QQ start time. With a stored
		 * openId it builds the get_user_info URL from the token, TAuthActivity.mAppid and the
		 * openId, then fetches it on a worker thread. For 'ret' '0' it hands the whole reply to
		 * out_update_userinfor_from_outter on the main thread; otherwise it clears mOutterIdOfQQ.
		 */
		protected void out_qq_try_to_renew_cookie(){
			try {
				Log.d("QQ登录", "执行了resuletOK");
				String  startTime = QQSharePreference.getSTARTTIME(this);
				SimpleDateFormat timeFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				Date oldTime = timeFormat.parse(startTime); 
				Date currentTime = new Date();
				 long diff = currentTime.getTime()-oldTime.getTime();
				// 授权不足七天时才拉取用户信息
				if(diff / 86400000L < 7L){
					String access_token = QQSharePreference.getToken(this);
					String openId = QQSharePreference.getOpenId(this);
					if (openId == null || openId.length() < 1) {
						Log.e(getClass().getName(), "try QQ user-info without openId");
					} else {
						final String uri_qq_infor = TAuthActivity.serviceUrl + "get_user_info?access_token="
								+ access_token + "&oauth_consumer_key=" +  TAuthActivity.mAppid + "&openid=" + openId;
						new Thread(new Runnable() {
							@Override
							public void run() {
								String userInfo;
								JSONObject json_base;
								try {
									CHelperJson lib_json = new CHelperJson();
									userInfo = lib_json.getRequest(uri_qq_infor);
									json_base = new JSONObject(userInfo);
									if(json_base.getString("ret").equals("0")){
										
										if (json_base != null) {
											
											final JSONObject object = json_base;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
												   out_update_userinfor_from_outter("qq", object );
												}
											});
										}
									}else{
										app.mOutterIdOfQQ = "";
									}

								} catch (JSONException ex) {
									Log.e(getClass().getName(), "renew_qq_cookie thread ===> " + ex.getMessage());							
								} catch (Exception ex) {
									Log.e(getClass().getName(), "renew_qq_cookie thread ===> " + ex.getMessage());
								}
							}

						}).start();
					}
				}
			} catch (Exception ex) {
				Log.e(getClass().getName(), "renew_qq_cookie===> " + ex.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "renew_qq_cookie ==>"
							+ ex.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "renew_qq_cookie ==>" + ex.getMessage());
				}
			}
		}
		/**
		 * Asks the application to record the external account and build the server URL. A URL of
		 * at least four characters is queued as a JSON GET whose reply arrives in
		 * asynload_event_update_json, where diSanFangName picks the third-party branch. Returns
		 * whether a request was queued; a null or shorter URL queues nothing.
		 */
		protected boolean out_update_userinfor_svc_part(String xtype, String userid, String nick, String avatar){
			boolean is_vaild_xid = false;
			
			KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
			String url = app.set_userinfor_from_outsys(xtype, userid, nick, avatar);
			if(url != null && url.length() >= 4){
				add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, url, "", false);
				is_vaild_xid = true;
			}
			return is_vaild_xid;
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		 
	    /**
	     * Shows a titled message whose two buttons both just dismiss it.
	     */
	    public void alertDialog( String msg) {    
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder( newmycenter_login_page.this );    
	    builder.setMessage(msg);    
	    builder.setTitle("提示");    
	    builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {    
	        public void onClick(DialogInterface dialog, int which) {    
	            dialog.dismiss();    
	        }    
	    });    
	    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {    
	        public void onClick(DialogInterface dialog, int which) {    
	            dialog.dismiss();    
	       }    
	    });    
	    builder.create().show();    
		}   
}
