/*
 * Login screen that starts sign-in by password, by third-party account (QQ, Sina Weibo, QQ Weibo)
 * or by opening the separate VIP and general login pages, each of which gets the "loginclose"
 * extra this page was started with. A password submit or a third-party profile fetch ends by
 * queuing a JSON GET through the inherited asynchronous loader. asynload_event_update_json then
 * reads the reply: it sets the static fanli_mark from is_vip, stores the user in the application
 * object, records the third-party type in preferences, and sends the user to mobile binding, a
 * security-question prompt, or the main tab frame, or simply finishes. diSanFangName (set by
 * click, read by the reply handler), progressDialog (shown on submit or click, dismissed by the
 * reply handler or onResume) and loginClose are the shared state tying these steps together.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends asynload_general_activity for add_task_to_asynload, which queues network work, and the
 * asynload_event_update_json hook, which this class overrides to handle the replies.
 */
public class sundry_login_page extends asynload_general_activity{
	private ServicePreferences config_saver;
	private EditText edtName;
	private EditText edtPassWord;
	private CheckBox cbxNotice;
	private TextView ivRegister;
	/**
	 * Public and static, so it outlives this instance and can be set from other classes; this
	 * class only resets it to false before each third-party sign-in, and onResume dismisses the
	 * progress dialog only when it is true.
	 */
	public static boolean closeDialog=false;
	private ProgressDialog progressDialog;
	private Intent messageIntent;
	private Button ivSubmit;
	private String str;
	private Button vipLogin;
	private Button genervalLogin;
	private final int REQUEST_AUTH_VIP_LOG = 7;
	/**
	 * Request codes passed to startActivityForResult in click and matched in onActivityResult;
	 * they must stay distinct from one another.
	 */
	private final int REQUEST_AUTH_TAOBAO = 1;
	private final int REQUEST_AUTH_SINA = 2;
	private final int REQUEST_AUTH_QQ_WEIBO = 3;
	private final int REQUEST_AUTH_SHARE_CODE = 4;
	private final int REQUEST_AUTH_QQ = 5;
	/**
	 * Empty unless the starting intent carries "loginclose"; a non-empty value makes a successful
	 * login finish this page instead of opening main_new_tab_frame, and it is forwarded to every
	 * page opened from here.
	 */
	private String loginClose = "";
	private MyDialog dialog;
	private static final String mTipMainAccountPrefix = "当前用户: ";
	private static final String mTipMainAccountEmpty = "请登陆";
	private static final String mTipOutAccountNotBind = "未绑定";
	/**
	 * Filled lazily by out_tencent_awakening_sdk and replaced again in
	 * out_tencent_try_to_renew_cookie.
	 */
	TencentAccountFactory mTencentAccountProxy = null;
	SinaWeiboManager mSinaAccountManager = null;
	/**
	 * Set in onCreate; onResume and the background sign-in threads dereference it, so they rely on
	 * onCreate having run without failing before this line.
	 */
	private KeeperSundrySetting app = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try	{
        	super.onCreate(savedInstanceState);
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	LayoutInflater m_inflater = this.getLayoutInflater();
        	app = (KeeperSundrySetting)this.getApplication();
            View m_vwThe = m_inflater.inflate(R.layout.lsvw_my, null);
	    	this.config_saver = new ServicePreferences(this);
        	this.setContentView(m_vwThe);
        	this.net_shift_page_id();
        	KeeperApplicationActivity.SetMainActivity(this);
			vipLogin =(Button)findViewById(R.id.vipLogin);
           	genervalLogin =(Button)findViewById(R.id.generalLogin);
           	
           	Intent intent = this.getIntent();
           	if(intent!=null)
           	{
           		if(intent.hasExtra("loginclose")){
           			loginClose = intent.getStringExtra("loginclose");
           		}
           	}
           	// The cast assumes the button's parent is a FrameLayout; any other parent throws
           	// ClassCastException into the outer catch, and then neither button listener below gets
           	// attached.
           	FrameLayout.LayoutParams linearParams =(android.widget.FrameLayout.LayoutParams) genervalLogin.getLayoutParams(); //取控件当前的布局参数
        	// Only the top margin depends on screen width (see setMarginSize); the left margin is
        	// a fixed 10 px.
        	linearParams.setMargins(10, setMarginSize(), 0 , 0);
        	genervalLogin.setLayoutParams(linearParams);
      	
        	// Both login buttons open their own page and pass loginClose along, so that page can
        	// apply the same finish-or-go-home rule.
        	vipLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(sundry_login_page.this,vip_login_page.class);
					intent.putExtra("loginclose", loginClose);
					startActivity(intent);
				}
			});
			
        	genervalLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(sundry_login_page.this,general_login_page.class);
					intent.putExtra("loginclose", loginClose);
					startActivity(intent);
				}
			});
        }
        catch(Exception e){
    		Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
    		try {
				FileUtil.saveToFile(this.getClass().getName() + "."+ "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onCreate ==>"+ e1.getMessage());
			}
        }
    }
	
	/**
	 * Picks the top margin in pixels from the screen width with a step table: widths up to 240 get
	 * 70, 320 gets 60, 480 gets 50, 540 gets 40, 800 gets 30, 1000 gets 20, and anything wider
	 * gets 15. For example, a 720 px wide screen falls in the 800 band and returns 30, and a 1080
	 * px wide screen returns 15.
	 */
	private int setMarginSize(){
		//按屏幕宽度取按钮的上边距
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth<=240?70:screenWidth<=320?60:screenWidth<=480?50:screenWidth<=540?40:screenWidth<=800?30:screenWidth<=1000?20:15;
	}
	/**
	 * Binds the name and password fields, the submit button and the register link. It needs those
	 * ids in the current layout; if findViewById returns null, the resulting NullPointerException
	 * is only printed, and the views after that point stay unbound.
	 */
	void postCreateWnd() {
		try {
			edtName = (EditText)findViewById(R.id.edtName);
			edtPassWord = (EditText)findViewById(R.id.edtPassWord);
			ivSubmit = (Button)findViewById(R.id.ivSubmit);
			ivSubmit.setOnClickListener(new SubmitClickListener());
			ivRegister = (TextView)findViewById(R.id.ivRegister);
			ivRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					// The register page gets loginClose and a "name" extra read from the register
					// string resource.
					Intent registerIntent = new Intent();
					registerIntent.setClass(sundry_login_page.this,vip_register.class);
					registerIntent.putExtra("loginclose",loginClose);
					registerIntent.putExtra("name",getResources().getString(R.string.register));
					startActivity(registerIntent);
				}
			});
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Thin wrapper that routes any exception from loadData into the same log-and-file handling the
	 * rest of this class uses.
	 */
	private void submit() {
		try {
			this.loadData();
		}
		catch(Exception e){
    		Log.e(this.getClass().getName(), "submit ==>" + e.getMessage());
    		try {
				FileUtil.saveToFile(this.getClass().getName() + "."+ "submit ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "submit ==>"+ e1.getMessage());
			}
        }
	}	

	/**
	 * Checks the trimmed user name first and the password only when the name is present, so at
	 * most one toast is shown, for the first empty field. Because the toast is in finally, it
	 * appears even if the check throws. An exception while reading the fields leaves bRet true, so
	 * the submit goes ahead.
	 */
	private boolean validate(){
		boolean bRet = true;
		String msg = "";
		
		try {		
			String name = edtName.getText().toString().trim();
			if(name.length()==0) 
			{
				bRet = false;
				msg = "请填写用户名!";
			}
			else if(edtPassWord.getText().toString().trim().length()==0) 
			{
				bRet = false;
				msg = "请填写密码!";
			}
		}
		catch(Exception e){
    		Log.e(this.getClass().getName(), "validate ==>" + e.getMessage());
    		try {
				FileUtil.saveToFile(this.getClass().getName() + "."+ "validate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "validate ==>"+ e1.getMessage());
			}
        }
		finally{
			if(bRet==false){
		    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}
		
		return bRet;
	}	
	
	/**
	 * Builds the login query from the trimmed name and password plus the device model, IMEI and
	 * IMSI, with every value URL-encoded, and queues it as a JSON GET. The model is read through
	 * reflection on the public static Build.MODEL field; field.get ignores the instance passed for
	 * a static field.
	 */
	private void loadData() throws Exception {
		try{
			Field field = Build.class.getField("MODEL");
			String xdevice = (String)field.get(new Build());
			String ximei = KeeperDeviceInfor.getMyPhoneImei();
			String ximsi = KeeperDeviceInfor.getMyPhoneImsi();
			
			String name = edtName.getText().toString().trim();
			//密码
			String passwrod = edtPassWord.getText().toString().trim();
			
			// Example: name "a b" and password "p&1" become login=a+b&pwd=p%261, so spaces and
			// ampersands in the input cannot break the query.
			String reqs = String.format("login=%s&pwd=%s&device=%s&imei=%s&imsi=%s",
					encodeQueryValue(name),encodeQueryValue(passwrod),encodeQueryValue(xdevice),
					encodeQueryValue(ximei),encodeQueryValue(ximsi));
			// reqs is appended directly to the string returned for "user.login", so that prefix
			// decides how the parameters are joined to the URL.
			String homeUrl = CHelperMisc.getHostCgi("user.login") + reqs;
			// The task id is -1 and there is no extra payload; the reply is handled by
			// asynload_event_update_json.
			add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, homeUrl, "",false);
		}
    	catch(Exception e){
    		Log.e(this.getClass().getName(), "loadData ==>" + e.getMessage());
    		try {
				FileUtil.saveToFile(this.getClass().getName() + "."+ "loadData ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "loadData ==>"+ e1.getMessage());
			}
        }
	}

	/**
	 * String.valueOf turns a null into the four characters "null", so a missing IMEI or IMSI is
	 * sent as that literal word rather than causing an exception.
	 */
	private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Handles every JSON reply this page receives without checking the task id, so password-login
	 * replies and the third-party requests from out_update_userinfor_svc_part go through the same
	 * steps. Every path returns false.
	 */
	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task) {
		try {
			// progressDialog exists only after a submit or a third-party click; if it is null
			// here, the NullPointerException goes to the outer catch and the reply is dropped.
			progressDialog.dismiss();
			// The "null_json" default means a missing reply or a missing "result" key counts as a
			// failed login.
			String result = "null_json";
			JSONObject json_base=task.m_json_the;
			if(json_base!=null && json_base.has("result"))
				result = json_base.getString("result");
			if(!result.equals("success")){
				Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				return false;
			}
			// First pass treats "arr" as an object and takes its "0" member. is_vip "1" sets mark
			// F; "0" or "" sets G; any other value, including a missing key (which leaves
			// "null_json"), sets Z.
			JSONObject json_arr=null;
			try{
				if(json_base!=null && json_base.has("arr"))
					json_arr=json_base.getJSONObject("arr");
				if(json_arr!=null)
					json_arr=json_arr.getJSONObject("0");
				
				String isVip = "null_json";
				if(json_arr!=null && json_arr.has("is_vip"))
					isVip = json_arr.getString("is_vip");
				if(isVip.equals("1"))
				{
					CNetTaskDaemonSvc.fanli_mark = "F";
				}
				else if(isVip.equals("0"))
				{
					CNetTaskDaemonSvc.fanli_mark = "G";
				}
				else if(isVip.equals(""))
				{
					CNetTaskDaemonSvc.fanli_mark = "G";
				}
				else
				{
					CNetTaskDaemonSvc.fanli_mark = "Z";
				}
			}
			catch(Exception e){
				json_arr=null;
			}
			//"arr" 不是对象时按数组再取一次
			if(json_arr==null){
				try{
					JSONArray json_userlist=null;
					if(json_base!=null && json_base.has("arr"))
						json_userlist=(JSONArray)json_base.get("arr");
					// isNull(0) is also true for an empty array, so an empty "arr" leaves json_arr
					// null and the mark falls through to Z.
					if(json_userlist!=null &&  json_userlist.isNull(0)==false)
						json_arr=(JSONObject)json_userlist.get(0);
					String isVip = "null_json";
					if(json_arr!=null && json_arr.has("is_vip"))
						isVip = json_arr.getString("is_vip");
					if(isVip.equals("1"))
					{
						CNetTaskDaemonSvc.fanli_mark = "F";
					}
					else if(isVip.equals("0"))
					{
						CNetTaskDaemonSvc.fanli_mark = "G";
					}
					else if(isVip.equals(""))
					{
						CNetTaskDaemonSvc.fanli_mark = "G";
					}
					else
					{
						CNetTaskDaemonSvc.fanli_mark = "Z";
					}
				}
				catch(Exception e){}
			}
			// Shadows the app field on purpose; both refer to the same application object.
			KeeperSundrySetting app = (KeeperSundrySetting)this.getApplication();
			// Everything below runs only when the application accepts the login result; a false
			// return ends here with no message to the user.
			if(app.set_userinfor_by_login_result(task)){
				// diSanFangName is non-empty only after a third-party click. QQ Weibo is recorded
				// here as "qqweibo" even though out_update_userinfor_from_outter sends it to the
				// server as "qq".
				if(!"".equals(this.diSanFangName)){
					if(diSanFangName.compareTo("qq")==0){
						this.config_saver.save("disanfang","false");
						this.config_saver.save("zhanghaotype","qq");
						this.config_saver.save("newusername","");
						this.config_saver.save("newpassword","");
					}
					else if(diSanFangName.compareTo("sina")==0){
						this.config_saver.save("disanfang","false");
						this.config_saver.save("zhanghaotype","sina");
						this.config_saver.save("newusername","");
						this.config_saver.save("newpassword","");
					}
					else if(diSanFangName.compareTo("qqweibo")==0){
						this.config_saver.save("disanfang","false");
						this.config_saver.save("zhanghaotype","qqweibo");
						this.config_saver.save("newusername","");
						this.config_saver.save("newpassword","");
					}
				}
				//如果没有绑定手机，跳到绑定手机页面
				if(app.mobile==null || app.mobile.length()==0)
				{
					Intent intent = new Intent(this,general_check_mobile_page.class);
					intent.putExtra("loginclose",loginClose);
					startActivity(intent);
				}
				else//如果绑定了手机但未设置提现密保，询问是否去设置
				{
					// A null value or "no" (after trimming) counts as no withdrawal security
					// question set.
					if(app.tixian_pwd_isset==null||app.tixian_pwd_isset.trim().equals("no"))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(sundry_login_page.this);
						builder.setTitle("还未设置提现密保，是否设置？");
						builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("loginclose",loginClose);
								intent.setClass(getApplicationContext(), setting_mibao_page.class);
								startActivity(intent);
							}
						});
						builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// With loginClose set, finishing returns to whichever page asked
								// for the login; otherwise the main tabs open on the
								// personal-centre tab through "ismycenter".
								if(loginClose.length()>0)
								{
									finish();
									
								}
								else
								{
									
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), main_new_tab_frame.class);
									intent.putExtra("ismycenter", "true");
									startActivity(intent);
								}
							}
						});

						Dialog noticeDialog = builder.create();
						// Only outside touches are blocked; the builder's default cancelable
						// setting still lets Back dismiss the dialog, which leaves the user on
						// this page.
						noticeDialog.setCanceledOnTouchOutside(false);
						noticeDialog.show();
					}
					else
					{
						if(loginClose.length()>0)
						{
							finish();
						}
						else
						{
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), main_new_tab_frame.class);
							intent.putExtra("ismycenter", "true");
							startActivity(intent);
						}
					}
				}
			}
		}
		catch(Exception e){
    		Log.e(this.getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
    		try {
				FileUtil.saveToFile(this.getClass().getName() + "."+ "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>"+ e1.getMessage());
			}
        }
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Dispatches on the id of the tapped view. Each third-party branch records the provider in
	 * diSanFangName, resets closeDialog, shows a progress dialog that Back can cancel, and starts
	 * that provider's auth activity for a result.
	 */
	public void click(View v){
		if(v.getId() == R.id.rlyTaoBao){//淘宝
			Intent taoBaoIntent = new Intent();
			startActivityForResult(taoBaoIntent,REQUEST_AUTH_TAOBAO);
		}else if(v.getId()==R.id.rlyQQ){//QQ
			diSanFangName = "qq";
			closeDialog=false;
			progressDialog = ProgressDialog.show(this, "登录", "正在登录...", true,true);
			progressDialog.setCanceledOnTouchOutside(false);
			Intent xinLangIntent = new Intent();
			xinLangIntent.setClass(this,TAuthActivity.class);
			startActivityForResult(xinLangIntent, REQUEST_AUTH_QQ);
		}else if(v.getId()==R.id.rlyXinLang){//新浪    
			diSanFangName = "sina";
			closeDialog=false;
			progressDialog = ProgressDialog.show(this, "登录", "正在登录...", true,true);
			progressDialog.setCanceledOnTouchOutside(false);
			Intent xinLangIntent = new Intent();
			xinLangIntent.setClass(this,WeiBoActivity.class);
			startActivityForResult(xinLangIntent, REQUEST_AUTH_SINA);
		}else if(v.getId() == R.id.rlyQQWeiBo){//QQ微博
			diSanFangName = "qqweibo";
			closeDialog=false;
			progressDialog = ProgressDialog.show(this, "登录", "正在登录...", true,true);
			progressDialog.setCanceledOnTouchOutside(false);
			Intent xinLangIntent = new Intent();
			xinLangIntent.setClass(this,oauthv2_tencent_activity.class);	
			startActivityForResult(xinLangIntent, REQUEST_AUTH_QQ_WEIBO);
		}
		else if(v.getId()==R.id.backBtn){
			Intent intent =new Intent();
			intent.putExtra("back", "2");
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always hands "back"="2" to the caller and is consumed here; other keys go on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				Intent intent =new Intent();
				intent.putExtra("back", "2");
				setResult(RESULT_OK,intent);
	        	this.finish();
			}
			catch(Exception e){
				 Log.e(this.getClass().getName(), "onKeyDown ==>" + e.getMessage());
		    	 try {
		 				FileUtil.saveToFile(this.getClass().getName() + "  "+ "onKeyDown ==>" + e.getMessage());
		 	     } catch (IOException e1) {
		 	   		Log.e(this.getClass().getName(), "onKeyDown ==>"+ e1.getMessage());
		 	     }
			}
		}
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only RESULT_OK is acted on. For any other result the progress dialog from click stays up
	 * until the user cancels it or onResume dismisses it because closeDialog is true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_AUTH_TAOBAO://淘宝
			if(resultCode == RESULT_OK){
				// On RESULT_OK, data is assumed to be non-null and to carry the three
				// taobao_user_* extras, which are forwarded with type "top".
				String userid = data.getStringExtra("taobao_user_id");
				String nick = data.getStringExtra("taobao_user_nick");
				String avatar = data.getStringExtra("taobao_user_avatar");
				this.out_update_userinfor_svc_part("top",userid,nick,avatar);
			}
			break;
		case REQUEST_AUTH_SINA://新浪
			if(resultCode == RESULT_OK){
				this.out_sina_try_to_renew_cookie();
			}
			break;
		case REQUEST_AUTH_QQ_WEIBO://QQ微博
			if(resultCode == RESULT_OK){
				try {
					this.out_tencent_try_to_renew_cookie();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// The share-code result is accepted but deliberately ignored.
		case REQUEST_AUTH_SHARE_CODE://分享验证码
			break;	
		case REQUEST_AUTH_QQ://QQ
			if(resultCode == RESULT_OK){
				this.out_qq_try_to_renew_cookie();
			}
			break;
		}
	}
	
	/*
	 在调用 getHostIp()之前需要先将网络连接建立起来，
     */
	public String GetHostIp() { 
		try {
			for(Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();en.hasMoreElements();){  
		    	NetworkInterface intf=en.nextElement();
		    	for(Enumeration<InetAddress>enumIpAddr=intf.getInetAddresses();enumIpAddr.hasMoreElements();){  
		    		InetAddress inetAddress=enumIpAddr.nextElement();
		    		if(!inetAddress.isLoopbackAddress()){
		    			return inetAddress.getHostAddress();
		    		}
		    	}
		    }
		}
		catch(SocketException se){  
		   Log.e(this.getClass().getName(),"GetHostIp===> " + se.getMessage());
		   try {
				FileUtil.saveToFile(this.getClass().getName() + "."+ "GetHostIp ==>" + se.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "GetHostIp ==>"+ se.getMessage());
			}
		}
		catch(Exception ex){
			Log.e(this.getClass().getName(),"GetHostIp===> "+ ex.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."+ "GetHostIp ==>" + ex.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "GetHostIp ==>"+ ex.getMessage());
			}
		}
		return null;
	}
	
	@Override
	protected void onResume() {
		try	{
			super.onResume();
			// A non-empty uid means a user is already logged in, so the page closes itself. finish
			// does not return early, so the remaining lines still run. A null uid throws into the
			// catch below.
			if(!app.uid.equals("")){
				this.finish();
        	}
			// The dialog is dismissed only when closeDialog has been set to true.
			if(closeDialog == true && progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			KeeperApplicationActivity.SetMainActivity(this);
		}
		catch(Exception e){
	    	Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
	    	try {
				FileUtil.saveToFile(this.getClass().getName() + "  "+ "onResume ==>" + e.getMessage());
	       } catch (IOException e1) {
	   		Log.e(this.getClass().getName(), "onResume ==>"+ e1.getMessage());
	       }
        }
	}

	/**
	 * Dims the touched ImageView to alpha 100 on ACTION_DOWN and restores 255 on any other action.
	 * It returns false so the view still receives its click.
	 */
	private class SignInTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView curIv = (ImageView)v;
			if (event.getAction()==MotionEvent.ACTION_DOWN){
				curIv.setAlpha(100);
			}
			else{
				curIv.setAlpha(255);
			}
			return false;
		}
	}
	
	/**
	 * Shows the progress dialog only after validation passes; asynload_event_update_json dismisses
	 * it when the reply arrives.
	 */
	private class SubmitClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				boolean validateState = validate();
				if(validateState){
					progressDialog = ProgressDialog.show(sundry_login_page.this, "登录", "正在登录...", true,true);
					submit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps each provider's profile JSON keys to id, nick and avatar. A missing key leaves that
	 * value empty. The id and avatar are stored on the application, the nick goes to that
	 * provider's preferences, and the values are then sent to the server. For QQ the id comes from
	 * QQSharePreference rather than the JSON. An unknown xtype does nothing.
	 */
	protected void out_update_userinfor_from_outter(String xtype,JSONObject json_base)
	{
		try 
		{
			if(xtype.compareTo("qq")==0)
			{
				String userid = "";
				String nick = "";
				String avatar = "";
				if(json_base.has("nickname"))
					nick = json_base.getString("nickname");
				if(json_base.has("figureurl_qq_2"))
					avatar = json_base.getString("figureurl_qq_2");
				userid = QQSharePreference.getOpenId(this);
				app.mOutterIdOfQQ = userid;
				app.mAvatar = avatar;
				QQSharePreference.putNick(this, nick);
				this.out_update_userinfor_svc_part(xtype,userid,nick,avatar);
			}
			else if(xtype.compareTo("sina")==0)
			{
				String userid = "";
				String nick = "";
				String avatar = "";
				if(json_base.has("id"))
					userid = json_base.getString("id");
				if(json_base.has("name"))
					nick = json_base.getString("name");
				if(json_base.has("avatar_large"))
					avatar = json_base.getString("avatar_large");
				app.mAvatar = avatar;
				app.mOutterIdOfSina = userid;
				
				AuthoSharePreference.putNick(this, nick);
				this.out_update_userinfor_svc_part(xtype,userid,nick,avatar);
			}
			else if(xtype.compareTo("qqweibo")==0)
			{
				String userid = "";
				String nick = "";
				String avatar = "";
				if(json_base.has("openid"))
					userid = json_base.getString("openid");
				if(json_base.has("nick"))
					nick = json_base.getString("nick");
				if(json_base.has("avatar"))
					avatar = json_base.getString("avatar");
				app.mOutterIdOfTencent = userid;
				app.mAvatar = avatar;
				
				TencentAuthoSharePreference.putOpenNick(this, nick);
				
				// QQ Weibo users are sent to the server under type "qq", not "qqweibo".
				this.out_update_userinfor_svc_part("qq",userid,nick,avatar);
			}
		}
		catch (JSONException e) 
		{
		    e.printStackTrace();
		}
	}
	/**
	 * Asks the application for the server URL for this external user and queues it only when it is
	 * non-null and at least 4 characters long; null or "" returns false and nothing is sent.
	 * Returns whether a task was queued.
	 */
	protected boolean out_update_userinfor_svc_part(String xtype,String userid,String nick,String avatar){
		boolean bResult = false;
		KeeperSundrySetting app = (KeeperSundrySetting)this.getApplication();
		String url = app.set_userinfor_from_outsys(xtype, userid, nick, avatar);
		if(url!=null&&url.length()>=4)
		{
			add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, url, "",false);
			bResult = true;
		}
		return bResult;
	}
	
	
	/**
	 * Empty until a third-party button is clicked in click; asynload_event_update_json reads it to
	 * decide which account type to save.
	 */
	private String diSanFangName = "";
	boolean isExit=false;
	private Boolean hasTask=false;
	/**
	 * java.util.Timer starts its background thread when it is constructed, so onDestroy cancels it
	 * to stop that thread.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit=false;
			hasTask=true;
		}
	};
	
	/**
	 * Fetches the QQ profile only when the stored start time is less than 7 whole days old. If the
	 * start time is missing or unparsable, the parse throws and the attempt is only logged.
	 */
	protected void out_qq_try_to_renew_cookie(){
	
		try {
			Log.d("QQ登录", "执行了resuletOK");
			String startTime = QQSharePreference.getSTARTTIME(this);
			SimpleDateFormat sdf=   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date endDate = new Date(); 
			Date oldTime = sdf.parse(startTime); 
			// Integer division by 86,400,000 ms per day truncates, so 6 days 23 hours gives 6 and
			// proceeds, while exactly 7 days gives 7 and skips the fetch.
			Long timeLong  = (endDate.getTime() - oldTime.getTime()) / 86400000;
			if(timeLong < 7){ //7天之内不用再次登陆, 时长单位为天
				String access_token = QQSharePreference.getToken(this);//拿取accesstoken
				String openId = QQSharePreference.getOpenId(this);
				if(openId!=null && openId.length()>=1){
					String uri_qq_infor = TAuthActivity.serviceUrl + "get_user_info?access_token="+access_token+"&oauth_consumer_key="+TAuthActivity.mAppid+"&openid="+openId;
					
					final String  qqInfoUrl =uri_qq_infor;
					// The HTTP request runs on a separate thread. The profile update is posted
					// back with runOnUiThread because it touches the application state and queues
					// loader tasks.
					new Thread(new Runnable() {
						@Override
						public void run() {
								try{
									CHelperJson lib_json = new CHelperJson();
									final String userInfo = lib_json.getRequest(qqInfoUrl);										
									final JSONObject json_base = new JSONObject(userInfo);
									// "ret" equal to "0" is taken as success; any other value
									// clears the stored QQ id. A reply without "ret" throws
									// JSONException and is only logged.
									if(json_base.getString("ret").equals("0")){
										if(json_base!=null){
											sundry_login_page.this.runOnUiThread(new Runnable() {
												@Override
												public void run()
												{
													out_update_userinfor_from_outter("qq",json_base);
												}
											});
										}
									}else{
										sundry_login_page.this.app.mOutterIdOfQQ = "";
									}
								}
								catch(JSONException e){
									Log.e(this.getClass().getName(), "renew_qq_cookie thread ===> "+ e.getMessage());
								}
								catch(Exception e){
									Log.e(this.getClass().getName(), "renew_qq_cookie thread ===> "+ e.getMessage());
								}
						}
					}).start();
				}else {
					Log.e(this.getClass().getName(), "try QQ user-info without openId");
				}
			}
		} catch (Exception e) {
				Log.e(this.getClass().getName(), "renew_qq_cookie===> "+ e.getMessage());
				try {
						FileUtil.saveToFile(this.getClass().getName()+ "."+ "renew_qq_cookie ==>" + e.getMessage());
				} catch (IOException e1) {
						Log.e(this.getClass().getName(), "renew_qq_cookie" + "==>"+ e1.getMessage());
				}
		}
	}
	
	/**
	 * Gets the Sina manager with the app credentials, then falls back to the no-argument
	 * getInstance if that returned null. When a stored token exists and the session is not valid,
	 * it puts the token back into the manager, paired with CONSUMER_SECRET.
	 */
	protected void out_sina_awakening_sdk(){
		if(mSinaAccountManager==null)
			mSinaAccountManager = SinaWeiboManager.getInstance(WeiboConstParam.CONSUMER_KEY,
				WeiboConstParam.CONSUMER_SECRET,WeiboConstParam.REDIRECT_URL);
		if(mSinaAccountManager==null)
			mSinaAccountManager = SinaWeiboManager.getInstance();
		if(mSinaAccountManager!=null){
			String sTokenOfSina = AuthoSharePreference.getToken(getApplicationContext());
			if(sTokenOfSina!=null && sTokenOfSina.trim().length()!=0){
				if(mSinaAccountManager.isSessionValid()==false){
					AccessToken accessToken = new AccessToken(sTokenOfSina,WeiboConstParam.CONSUMER_SECRET);
					mSinaAccountManager.setAccessToaken(accessToken);
				}
			}
		}
	}
	/**
	 * Returns the stored Sina uid only when attr is exactly "user.id" and the session is valid;
	 * for example, attr "user.name" always returns "". If no manager could be obtained, the
	 * isSessionValid call throws to the caller.
	 */
	protected String out_sina_load_from_cookie(String attr)
	{
		out_sina_awakening_sdk();
		String user_id = "";
		if(mSinaAccountManager.isSessionValid())//存在这个session，而且未过期，
			user_id  = AuthoSharePreference.getUid(this);//如果有登陆，把登陆的id写入user_id
		if(attr.compareTo("user.id")!=0)
		{
			user_id = "";
		}
		return user_id;
	}
	/**
	 * Unlike QQ and QQ Weibo, this has no 7-day check: it fetches the Sina profile whenever a uid
	 * is stored.
	 */
	protected void out_sina_try_to_renew_cookie()
	{
		try
		{
			out_sina_awakening_sdk();
			String access_token = AuthoSharePreference.getToken(this);
			String uid = AuthoSharePreference.getUid(this);
			if(uid!=null && uid.length()>=1)
			{
				final String uri_sina_infor = Weibo.SERVER+"users/show.json?access_token="+access_token+"&uid="+uid;
				new Thread(new Runnable() {
					@Override
					public void run() 
					{
						try
						{
							String str_text ="";
							CHelperJson lib_json = new CHelperJson();
							JSONObject json_base=null;
							if(lib_json!=null)
								str_text = lib_json.getRequest(uri_sina_infor);
							// At least 2 characters are needed before parsing, which is the length
							// of the smallest JSON object "{}".
							if(str_text!=null && str_text.length()>=2)
								json_base = new JSONObject(str_text);
							
							// Presence of the "weihao" key is what counts as a usable profile;
							// otherwise the stored Sina id is cleared.
							if(json_base!=null && json_base.has("weihao"))
							{
								final JSONObject object = json_base;
								sundry_login_page.this.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										out_update_userinfor_from_outter("sina",object);
									}
								});
							}
							else
							{
								sundry_login_page.this.app.mOutterIdOfSina = "";
							}
							
						}
						catch(JSONException e)
						{
							Log.e(this.getClass().getName(), "renew_sina_cookie thread ===> "+ e.getMessage());
						}
						catch(Exception e)
						{
							Log.e(this.getClass().getName(), "renew_sina_cookie thread ===> "+ e.getMessage());
						}
					}
				}).start();
			}
			else 
			{
				Log.e(this.getClass().getName(), "try sina user-info without uid");
			}
		}
		catch(Exception e)	
		{		
			Log.e(this.getClass().getName(), "renew_sina_cookie===> "+ e.getMessage());
			try 
			{
				FileUtil.saveToFile(this.getClass().getName()+ "."+ "renew_sina_cookie ==>" + e.getMessage());
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "renew_sina_cookie ==>"+ e1.getMessage());
		    }
		}
	}

	/**
	 * Fills the Tencent proxy from saved preferences only when the proxy has no token and all four
	 * saved values are non-null; a partial set of saved values leaves the proxy unchanged.
	 */
	protected void out_tencent_awakening_sdk(){
		if(mTencentAccountProxy==null)
		{
			mTencentAccountProxy = TencentAccountFactory.getInstance();
		}
		if(mTencentAccountProxy.getAccessToken()==null || mTencentAccountProxy.getAccessToken().length()==0){
			String access_token = TencentAuthoSharePreference.getToken(this);
			String expires_in = TencentAuthoSharePreference.getExpires(this);
			String openID = TencentAuthoSharePreference.getOpenID(this);
			String openKey = TencentAuthoSharePreference.getOpenKey(this);
			if(access_token!=null && expires_in!=null && openID!=null && openKey!=null)
			{
				mTencentAccountProxy.setAccesToakenString(access_token);
				mTencentAccountProxy.setExpireIn(expires_in);
				mTencentAccountProxy.setOpenid(openID);
				mTencentAccountProxy.setOpenKey(openKey);
			}
		}
	}
	/**
	 * Called for its side effect of waking the SDK; returns the saved openID only when attr is
	 * exactly "user.id", and "" for any other attr.
	 */
	protected String out_tencent_load_from_cookie(String attr)
	{
		out_tencent_awakening_sdk();
		String user_id = TencentAuthoSharePreference.getOpenID(this);
		if(attr.compareTo("user.id")!=0)
			user_id = "";
		return user_id;
	}
	/**
	 * Uses the same 7-day window as QQ, then fetches the QQ Weibo profile through the SDK on a
	 * background thread and passes the "data" object to out_update_userinfor_from_outter on the UI
	 * thread.
	 */
	@SuppressLint("SimpleDateFormat")
	protected void out_tencent_try_to_renew_cookie(){

		try {
			out_tencent_awakening_sdk();
			mTencentAccountProxy = TencentAccountFactory.getInstance();
			String startTime = TencentAuthoSharePreference.getSTARTTIME(this);
			SimpleDateFormat sdf=   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			Date endDate = new Date();
			Date oldTime = sdf.parse(startTime); 
			Long timeLong  = (endDate.getTime() - oldTime.getTime()) / 86400000;
			if(timeLong < 7){ //7天之内不用再次登陆, 时长单位为天
				new Thread(new Runnable() {
					public void run()
					{
						try
						{
							TencentAccountFactory mQqWeiboProxy  = TencentAccountFactory.getInstance();//获取一个实例
							String userInfo = mQqWeiboProxy.getUserInfo();//获取用户信息
							final JSONObject json_base = new JSONObject(userInfo);
							// A non-zero "ret" clears the stored Tencent id. If "data" is not a
							// JSON object, getJSONObject throws and the failure is only logged.
							if(json_base.getString("ret").equals("0")){
								if(!json_base.get("data").equals("null")){
									final JSONObject data = json_base.getJSONObject("data");
									if(data!=null)
									{
										sundry_login_page.this.runOnUiThread(new Runnable() {
											@Override
											public void run() 
											{
												out_update_userinfor_from_outter("qqweibo",data);
											}
										});
									}
								}
							}else{
								sundry_login_page.this.app.mOutterIdOfTencent = "";
							}
						}
						catch (JSONException e) 
						{	
							Log.e(this.getClass().getName(), "renew_qq_cookie thread ===> "+ e.getMessage());
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "renew_qq_cookie ===> "+ e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName()+ "."+ "renew_qq_cookie ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "renew_qq_cookie ==>"+ e1.getMessage());
			}
		}
	}
	
	/**
	 * Cancels the exit timer so its thread does not outlive the activity.
	 */
	@Override  
	protected void onDestroy() {  
		super.onDestroy();
		tExit.cancel();
	}
	
	/**
	 * Shows a message dialog with a title; both buttons only close it and take no other action.
	 */
	public void alertDialog(String msg){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
