/*
 * Shows the signed-in user's account name, phone and email from the application object in three
 * fields, locks any field that already has a value, and lets the user submit or change each one.
 * onCreate inflates the layout, finds the controls, queues a balance request and fills the fields;
 * onResume fills them and queues the request again. Balance replies come back through
 * asynload_event_update_json, which stores them on the application object. A new email is first
 * checked by a background server call, then handed to the binding page. The back field, set from
 * the sign-in result, picks the layout onResume shows. The back key needs two presses within a
 * timer window to kill the process.
 */
package busy.ranshine.yijuantong.frame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.frame.user.ui_user_edit_zfbZhangHao;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.UserIconPreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.service.broadcast.ITaoBao;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.jallarex.yijuantong.R;

import org.json.JSONObject;

public class main_alter_userinfo_page extends asynload_general_activity
{
	private final static int REQUEST_AUTH_TAOBAO_CODE = 1;
	private static final int MSGID_NOTIFY_NET_VIP = 7;
	private ServicePreferences config_saver;
	private ServicePreferences preferenceService;
	private RelativeLayout set_update;
	private RelativeLayout set_share;
	private RelativeLayout set_positive;
	private RelativeLayout set_advise;
	private RelativeLayout set_aboutus;
	private RelativeLayout set_shengming;
	private Intent messageIntent;
	private ImageView noticeoff;
	private ImageView noticeon;
	private ITaoBao iTaoBao;
	private ImageView imageView;
	private String str;
	private String imageName;
	/**
	 * Guards unbindService in onPause and onDestroy; it is cleared before unbinding, so the
	 * connection is unbound at most once.
	 */
	private boolean isBind = false;
	private ContentResolver resolver;
	private SimpleDateFormat sdf;
	private TextView txtLoginTaobao;
	private RelativeLayout rlTixianSum;
	private RelativeLayout rlTixianMonth;
	private UserIconPreferences userIconPre;
	
	/**
	 * Request code for the login page started by get_user_infor(1); its result may carry a "back"
	 * string parsed into back.
	 */
	private final static int REQUEST_UI_USER_SIGNIN = 5;
	private final static int REQUEST_UI_USER_LOGIN_BUTTON = 6;
	private String str_icon_uri = "";
	private String str_login = "";
	private Map<String, String> mapParams = null;
	
	private EditText tixianzhanghu;
	private EditText mobile;
	private EditText email;
	private ServicePreferences preferencesService;
	private ImageView backBtn;
	private Button tixianBtn;
	private Button mobileBtn;
	private Button emailBtn;
	private Button exitaccountBtn;
	private Dialog noticeDialog;
	private final static int REQUEST_AUTH_SHARE_CODE = 4;
	
	/**
	 * Page mode read by onResume: 2 shows the login layout. onActivityResult and the login button
	 * change it.
	 */
	private int back = 1;
	/**
	 * True only until the first onCreate pass ends, so onResume can tell a later resume from the
	 * first one.
	 */
	private boolean isFirstLoad = true;
	private KeeperSundrySetting app = null;
	
	
	LayoutInflater m_inflater;
    View m_vwThe;
    
    private MyDialog dialog;
    
    //建立服务连接接口
    private ServiceConnection conn = new TaoBaoServiceConnection();

	@Override
    public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 保存当前的默认环境
			KeeperApplicationActivity.SetMainActivity(this);
			// 设置用户要用的容器
			m_inflater =getLayoutInflater();
			// The application object holds the user fields (uid, zfbuser, mobile, email) that
			// initData and get_user_infor read.
			app = (KeeperSundrySetting) this.getApplication();
			
			config_saver = new ServicePreferences(this);
			preferenceService = new ServicePreferences(this);
			resolver = getContentResolver();
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			userIconPre = new UserIconPreferences(this);
			
			// Order matters: initControl must find the views before initData writes into them. The
			// balance request queued here answers later through asynload_event_update_json.
			if(back == 1 && isFirstLoad)
			{
				// 显示控件
				m_vwThe = m_inflater.inflate(
								R.layout.lsvw_alter_userinfo, null);
				setContentView(m_vwThe);
				initControl();
				net_shift_page_id();
				get_user_infor();//获取账号的余额信息
				initData();
			}
			isFirstLoad = false;
		}catch (Exception ex)
		{
			// Errors are logged and also appended to a file through FileUtil.saveToFile. A failure
			// while writing that file is only logged. Every handler in this class follows the same
			// pattern.
			Log.e(getClass().getName(), "onCreate ==>"+ ex.getMessage());
			try 
			{
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>"+ ex.getMessage());
			} catch (IOException e) 
			{
				Log.e(getClass().getName(), "onCreate ==>"+ e.getMessage());
			}
		}
    }

    /**
     * method describe：控制实例化
     */
    private void initControl(){
    	try 
    	{
    		//返回键
    		backBtn = (ImageView) findViewById(R.id.backBtn);
    		backBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					main_alter_userinfo_page.this.finish();
				}
			});
    		//支付宝账号提交
    		tixianBtn = (Button) findViewById(R.id.update_uname);
    		//手机号码提交
    		mobileBtn = (Button) findViewById(R.id.update_phone);
    		//email提交
    		emailBtn = (Button) findViewById(R.id.update_mail);
    		//支付宝账号文本输入框
    		tixianzhanghu = (EditText) findViewById(R.id.edit_uname);
    		//手机号码输入框
    		mobile = (EditText) findViewById(R.id.edit_phone);
    		//email输入框
    		email = (EditText)findViewById(R.id.edit_mail);
    		
    		exitaccountBtn = (Button)findViewById(R.id.exitaccountBtn);
    		
    		// Needs all four buttons found first; a missing view makes setOnClickListener throw,
    		// and the catch below handles it.
    		setlistener();
    	} catch(Exception ex)
    	{
			Log.e(getClass().getName(), "initControl ==>" + ex.getMessage());
			try 
			{
				FileUtil.saveToFile(getClass().getName() + "."
						+ "initControl ==>" + ex.getMessage());
			} catch (IOException e)
			{
				Log.e(getClass().getName(), "initControl ==>" + e.getMessage());
			}
		}
    }
    
    /**
     * Returns true only when the stored "pushState" string equals "true"; a missing key gives
     * false.
     */
    private boolean getManualOpenState()
    {
    	Map<String, String> maps = config_saver.getPreferences();
    	if(maps.containsKey("pushState"))
    	{
    		return (maps.get("pushState")).equals("true");
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * method describe：设置监听事件
     */
    private void setlistener(){
    	// All four buttons share one listener that dispatches by view id.
    	exitaccountBtn.setOnClickListener(listener);
    	tixianBtn.setOnClickListener(listener);
    	mobileBtn.setOnClickListener(listener);
    	emailBtn.setOnClickListener(listener);
    }
    
    /**
     * method describe：初始化数据
     */
    private void initData(){
    	try{
    		//支付宝账号信息
    		tixianzhanghu.setText(app.zfbuser.trim());
    		//绑定的电话信息
    		mobile.setText(app.mobile+"");
    		//绑定的email地址
    		String em=app.email.trim();
    		if(em.length()>14){
    			String start=em.substring(0,4);
    			String end;
    			if(em.contains("@")){
    				int e=em.lastIndexOf("@");
    				end=em.substring(e);
    			}else{
    				end=em.substring(em.length()-7);
    			}
    			em=start+"..."+end;
    		}
    		
    		// The field gets the shortened text, so checkisNull then sees it as filled and
    		// disables it.
    		email.setText(em + "");
    		
    		app.djq_no_ready.length();
    		checkisNull();
    	} catch(Exception ex)
    	{
			Log.e(getClass().getName(), "initData ==>" + ex.getMessage());
			try 
			{
				FileUtil.saveToFile(getClass().getName() + "."
						+ "initData ==>" + ex.getMessage());
			} catch (IOException e) 
			{
				Log.e(getClass().getName(), "initData ==>" + e.getMessage());
			}
		}
    }
    /**
     * An empty field stays editable and its button is labelled "确定". A filled field is disabled
     * and keeps its label. upp_uname and upp_umail take the change path when the label reads "修改",
     * so the label decides which path they follow.
     */
    public void checkisNull()//填写栏控制
    {
    	if(tixianzhanghu.getText().length()==0){
    		tixianBtn.setText("确定");
    	}else{
    		tixianzhanghu.setEnabled(false);
    	}
    	if(email.getText().length()==0){
    		emailBtn.setText("确定");
    	}else{
    		email.setEnabled(false);
    	}
    	if(mobile.getText().length()==0){
    		mobileBtn.setText("确定");
    	}else{
    		mobile.setEnabled(false);
    	}
    }

    
    /**
     * The service connection is released as soon as the page is no longer in the foreground.
     */
    protected void onPause()
    {
    	try
    	{
    		super.onPause();
    		if(isBind)
    		{
    			isBind = false;
        		unbindService(conn);
    		}
    	}
    	catch(Exception e)
    	{
    		Log.e(getClass().getName(), "onPause ==>" + e.getMessage());
			try 
			{
				FileUtil.saveToFile(getClass().getName() + "."  + "onPause ==>" + e.getMessage());
			} catch (IOException ex)
			{
				Log.e(getClass().getName(), "onPause ==>" + ex.getMessage());			
			}
    	}
    }
    
    /**
     * The first Back press sets isExit, shows a toast and schedules task to clear isExit after
     * 2000 ms. A second press while isExit is still true empties two text files and kills the
     * process. Keys other than Back use the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK))
            {
                if (isExit == false) 
                {
                    isExit = true;
					Toast.makeText(this, "再按一次退出程序", 
					               Toast.LENGTH_SHORT).show();//再按一次退出程序
					// The task sets hasTask once it has run. That stops the same TimerTask being
					// scheduled again, which Timer rejects with an IllegalStateException.
					if(!hasTask)
						tExit.schedule(task, 2000);//页面停留的时间达到2秒后，再按返回键则退出程序
                } else 
                {
                	FileUtil.saveContentToFile("huodong.txt", "");
        			FileUtil.saveContentToFile("shangou.txt", "");
        			
                	android.os.Process.killProcess(android.os.Process.myPid());                	
                	return true;
                }
            }
            else
            {                        
            	return super.onKeyDown(keyCode, event);//其他按钮不执行程序
            }
        }
        catch (Exception ex)
        {
            Log.e(getClass().getName(),"onKeyDown ==>" + ex.getMessage() );
			try 
			{
				FileUtil.saveToFile(getClass().getName() + "  "  + 
                              "onKeyDown ==>" + ex.getMessage());
			} catch (IOException e) 
			{
				Log.e(getClass().getName(),"onKeyDown ==>" + e.getMessage() );
			}
        }
        // Reached after a first Back press or an exception. Returning true consumes the event, so
        // the default Back handling does not finish the activity.
        return true;
    }
    
    boolean isExit = false;
    Timer tExit = new Timer();
    Boolean hasTask = false;
    TimerTask task = new TimerTask() 
    {
        @Override
        public void run()
        {
            isExit = false;
            hasTask = true;
        }
    };
    
    /**
     * Shows the "closed" toast only for the noticeoff id; any other id shows the "opened" toast.
     */
    public void toastmake(int id){
    	if (id == R.id.noticeoff)
    	{
    		Toast.makeText(main_alter_userinfo_page.this, "推送通知已关闭！", Toast.LENGTH_SHORT).show();
		} else 
		{
			Toast.makeText(main_alter_userinfo_page.this, "推送通知已开启！", Toast.LENGTH_SHORT).show();
		}
    }
    
	/**
	 * Each save button runs its update method, then checkisNull to lock any field that is now
	 * filled. The exit button opens a confirm dialog instead.
	 */
	private View.OnClickListener listener=new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			Intent intent=new Intent();
			switch (v.getId()) 
			{
			//1.点击了昵称
			case R.id.update_uname:
				upp_uname();
				checkisNull();
				break;
			//2.点击了邮箱
			case R.id.update_mail:
				upp_umail();
				checkisNull();
				break;
			//3.点击了电话
			case R.id.update_phone:
				upp_uphone();
				checkisNull();
				break;
			//4.点击了退出账号
			case R.id.exitaccountBtn:
				Log.e(getClass().getName(),"quit!!???!!!!");
				final Dialog uDialog = new exit_app_dialog(main_alter_userinfo_page.this,
						R.style.update_Dialog);
				uDialog.setContentView(R.layout.exit_app_dialog);
				Button vipButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
				Button cancleButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
				// Touching outside the dialog does not close it; its two buttons do.
				uDialog.setCanceledOnTouchOutside(false);
				uDialog.show();
				Log.e(getClass().getName(),"quit!!!!!!!!!!!!!!!");
				vipButton.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) 
					{
						// On confirm, the account is exited on the application object and the
						// fields are refilled from it before the page closes.
						app.exitApp();
						uDialog.dismiss();
						initData();
						main_alter_userinfo_page.this.finish();
					}
				});
				
				cancleButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						uDialog.dismiss();
					}
				});
				break;
			}
		}
	};
    
	/**
	 * On the change path ("修改"), an empty name is sent. Otherwise the trimmed text must be
	 * non-empty and at most 18 characters, so a 19-character name is refused with a toast. The
	 * value goes to ui_user_edit_zfbZhangHao as the "name" extra.
	 */
	public void upp_uname(){
		String zfb = tixianzhanghu.getText().toString().trim();//获得支付宝账号name
		String zfbname="";
		if(tixianBtn.getText().toString().trim().equals("修改")){
			// 修改时不传入名字
		}else{
			if(zfb.length()==0){
				Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			//验证昵称长度
			
			if(zfb.length()>18){
				Toast.makeText(this, "昵称长度不得大于10。", Toast.LENGTH_SHORT).show();
				return;
			}
			zfbname = tixianzhanghu.getText().toString().trim();
		}
		
		Intent intent = new Intent();
		intent.putExtra("name", zfbname);
		intent.setClass(this, ui_user_edit_zfbZhangHao.class);
		startActivity(intent);
	}
    public void upp_umail(){
    	String emailName = email.getText().toString().trim();
    	
    	// If an address is already set, the button leads to the change page. Otherwise the typed
    	// address is validated and checked with the server.
    	if(emailBtn.getText().toString().trim().equals("修改")){
    		//已有邮箱时进入修改邮箱的界面
    		Intent intent= new Intent(main_alter_userinfo_page.this,alter_email_page.class);
        	startActivity(intent);
		}else{
			try {
				//验证邮箱格式是否正确
				
				if(emailName.length()==0){
					Toast.makeText(this, "邮箱不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}else if(!Util.isEmail(emailName)){
					Toast.makeText(this, "请输入正确的邮箱！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The last two arguments make the progress dialog indeterminate and cancelable.
				// Every exit from the reply path below dismisses it.
				final ProgressDialog progressDialog = ProgressDialog.show(this, "修改邮箱", "正在修改邮箱...", true, true);
				
				String ema = email.getText().toString().trim();
				if (ema.length()==0) 
				{
					progressDialog.dismiss();
					Toast.makeText(this, "请输入邮箱名称！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Util.isEmail(ema)) 
				{
					progressDialog.dismiss();
					Toast.makeText(this, "请输入正确的邮箱名称！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String checkEmailUrl = CHelperMisc.getHostCgi("checkEmail");//服务端里定义的方法
				// The email is appended to the query URL-encoded, together with the current
				// session id.
				checkEmailUrl = checkEmailUrl+"session="+CNetTaskDaemonSvc.sessionid_get()+"&"+"email="+URLEncoder.encode(email.getText().toString(), "UTF-8");
				final CHelperJson httper = new CHelperJson();
				// The check runs off the UI thread; its reply is read back on the UI thread. A
				// failed request leaves it empty.
				httper.getRequestInBackground(this, checkEmailUrl, new CHelperJson.Reply()
				{
					public void onReply(String check)
					{
						try
						{
							// The reply must have result "success". If it has an "arr" object
							// whose status is anything but "not_user", the address belongs to
							// another user and binding stops. Otherwise the binding page gets the
							// extras id, isBing and the typed email.
							String isBing = "false";
							String id = "";
							JSONObject startJSO = new JSONObject(check);
							if (startJSO.get("result").equals("success")) 
							{
								JSONObject arr;
								if(startJSO.has("arr"))
								{
									arr = startJSO.getJSONObject("arr");
									String status=arr.getString("status");
									if(status.equals("not_user"))
									{
										isBing = "false";
									}
									else
									{
										id = arr.getString("uid");
										// An address already tied to a user stops here with a long
										// toast, and this page stays open.
										progressDialog.dismiss();
										Toast.makeText(getApplication(), "该邮箱已经绑定过，绑定失败！", Toast.LENGTH_LONG).show();
										return;
									}
								}
								Intent intent= new Intent(main_alter_userinfo_page.this,binding_email_page.class);
								intent.putExtra("id", id);
								intent.putExtra("isBing", isBing);
								intent.putExtra("email", email.getText().toString());
								startActivity(intent);
								progressDialog.dismiss();
								// Finishing this page means that leaving the binding page does not
								// return here.
								finish();
							}
							else {
								progressDialog.dismiss();
								Toast.makeText(main_alter_userinfo_page.this, "设置邮箱失败！", Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e)
						{
							// Network, JSON and missing-key errors all end here.
							e.printStackTrace();
							progressDialog.dismiss();
							Toast.makeText(main_alter_userinfo_page.this, "设置邮箱失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
    }
    /**
     * When fanli_mark equals "F", only a toast is shown; any other mark opens alter_mobile_page.
     */
    public void upp_uphone(){
    	//当用户的级别为返利V级级别时，会弹框提醒“为了保障您的V级会员权益，请勿随意修改手机号！ 
		if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
			Toast.makeText(getApplication(), "为了保障您的V级会员权益，请勿随意修改手机号！", Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent();
	    	 intent.setClass(this, alter_mobile_page.class);
			 startActivity(intent);
		}
    	
    }
    
	/**
	 * onResume also runs right after onCreate, so on first launch initData and the balance request
	 * run twice. When back is 2, the login layout is shown; its submit image sets back to 1 and
	 * calls get_user_infor(1).
	 */
	protected void onResume() 
	{
		try
		{
			super.onResume();
			if(back == 1 && !isFirstLoad)
			{
				// 加载个人主页布局
	    		m_vwThe = m_inflater.inflate(R.layout.frame_myhomepage, null);
			}
			else if(back == 2)
			{
				// 显示控件
				m_vwThe = m_inflater.inflate(
								R.layout.user_login, null);
				setContentView(m_vwThe);
				//登录按钮
				ImageView ivSubmit = (ImageView)findViewById(R.id.ivSubmit);
				ivSubmit.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v)
					{
						back = 1;
						get_user_infor(back);
					}
				});
			}
			KeeperApplicationActivity.SetMainActivity(this);
			initData();
			// With no uid, flag 1 opens the login page for a result and flag 2 resets back to 1.
			// With a uid, either flag queues the balance request.
			get_user_infor(back);
		}
		catch(Exception ex)
		{
			Log.e(getClass().getName(), "onResume ==>"+ ex.getMessage());
			try 
			{
				FileUtil.saveToFile(getClass().getName() + "  "
						+ "onResume ==>"+ ex.getMessage());
			} catch (IOException e) 
			{
				Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			}
		}
	}
	
	@Override
    protected void onDestroy()
    {
		try
		{
			super.onDestroy();
			if(isBind)
			{
				isBind = false;
		    	unbindService(conn);
			}
		}
		catch(Exception e)
		{
			Log.e(getClass().getName(), "onDestroy===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onDestroy ==>" + e.getMessage());
				} catch (IOException ex)
				{		
					Log.e(getClass().getName(), "onDestroy ==>" + ex.getMessage());
				}
		}
    }

	/**
	 * Only the sign-in result changes state here. A non-empty "back" extra must be an integer
	 * string, and its value is used by the onResume that follows, since Android delivers results
	 * before resuming.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	switch (requestCode) 
    	{
		case REQUEST_AUTH_TAOBAO_CODE:
			if(resultCode == RESULT_OK)
			{
				String taobao_user_nick_value = 
							data.getStringExtra("taobao_user_nick");
				txtLoginTaobao.setText(taobao_user_nick_value);
			}
			break;
		case REQUEST_UI_USER_SIGNIN:
			if(resultCode == RESULT_OK)
			{
				String s = data.getStringExtra("back");
				if(s != null && !s.equals(""))
				{
					back = Integer.parseInt(s);
				}
			}
			break;
		default:
			break;
		}
    }
     
    /**
     * Returns the value with two truncated decimals and the "元" suffix. Examples: 12.34 gives
     * 12.340001, then part_a 12 and part_b 34, so "12.34元". 0.05 gives part_b 5, so "0.05元". 3.5
     * gives "3.50元". 1.239 gives "1.23元". Zero or a negative value gives "0.0元".
     */
    protected String format_price_value(double fValue)
    {
        String str_return;
        // a price such as 12.34 is held as 12.3399...; truncating it must not drop a fen
        if(fValue > 0)
        {
            fValue += 0.000001;
        }
        if(fValue <= 0)
        {
            str_return = "0.0元";
        }
        else if(fValue < 1)
        {
            // For values below 1, fValue*100 is already under 100, so the modulo leaves it
            // unchanged.
            long part_b = (long)((fValue * 100) % 100);
            // A single-digit part_b gets a leading zero, so 7 becomes ".07" rather than ".7".
            if(part_b > 9)
            {
                str_return = "0." + part_b + "元";
            }
            else
            {
                str_return = "0.0" + part_b + "元";
            }
        }
        else
        {
            long part_a = (long)fValue;
            long part_b = (long)(((fValue - (long)fValue) * 100) % 100);
            if(part_b > 9)
            {
                str_return = part_a + "." + part_b + "元";
            }
            else
            {
                str_return = part_a + ".0" + part_b + "元";
            }
        }
        return str_return;
    }
    
    /**
     * Both buttons only dismiss the dialog; it informs and takes no action.
     */
    public void alertDialog(String msg){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
    } 
    
    
    private void loadLogo(String str_uri)
    {
		try 
		{
			// A null or blank URI queues nothing.
			if(str_uri == null || str_uri.trim().length() == 0)
			    return;
			int index = str_uri.lastIndexOf("/");
			// The last path segment becomes the file name used when the icon is saved. For
			// example, "a/b/face.png" gives "face.png". The loaded icon comes back through
			// asynload_event_update_icon.
			imageName = str_uri.substring(index + 1);
			add_task_to_asynload(1L, CNetTaskDaemonSvc.RDST_ASYNLOAD__ICON_WITH_CHECK, str_uri, "", true);
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "loadLogo===> " + e.getMessage());
			try {
				FileUtil.saveToFile(
						getClass().getName() + "." + "loadLogo ==>" + e.getMessage());
			} catch (IOException ex)
			{		
				Log.e(getClass().getName(), "loadLogo ==>" + ex.getMessage());
			}
		}
    }
    
	/**
	 * Shows the loaded bitmap and saves it under imageName. It returns true even when there is no
	 * bitmap; it returns false only when an exception is caught.
	 */
	protected boolean asynload_event_update_icon(CNetTaskItem task)
	{
		try
		{
			if(task.m_icon_the != null)
			{
			    imageView.setImageBitmap(task.m_icon_the);
			    FileUtil.saveImageLogo(task.m_icon_the, imageName);
			}
		}
		catch(Exception ex)
		{
			Log.e(getClass().getName(), "sync_task_update_copy_data_to_ui_item_icon===> " + ex.getMessage());
			try {
				FileUtil.saveToFile(
						getClass().getName() + "." + "sync_task_update_copy_data_to_ui_item_icon ==>" + ex.getMessage());
			} catch (IOException e)
			{		
				Log.e(getClass().getName(), "sync_task_update_copy_data_to_ui_item_icon ==>" + e.getMessage());
			}
			return false;
		}
		return true;
	}
	
	/**
	 * When the service connects, the binder is stored as ITaoBao and taobaoHandler.handleMessage
	 * is called directly. The logo load therefore starts at once, on the calling thread, without
	 * going through the message queue.
	 */
	private class TaoBaoServiceConnection implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			iTaoBao = (ITaoBao)service;
			Message mess = new Message();
			taobaoHandler.handleMessage(mess);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			iTaoBao = null;
		}
		
	}
	
	private Handler taobaoHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try
			{
				// The string returned by the service is used as the icon URI passed to loadLogo.
				str_icon_uri = iTaoBao.getTaoBaoInfo();
				loadLogo(str_icon_uri);
			}
			catch(Exception e)
			{
				Log.e(getClass().getName(), "handleMessage ==>" + e.getMessage());
				try 
				{
					FileUtil.saveToFile(getClass().getName() + "." + "handleMessage ==>" + e.getMessage());
				} catch (IOException ex) 
				{
					Log.e(getClass().getName(), "handleMessage ==>" + ex.getMessage());
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Every JSON reply is passed to the application object. The log line is written only when
	 * mFanliSumAll is set after that call. The method returns false in every case.
	 */
	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task)
	{
		if(app != null)
		{
			app.set_userinfor_by_login_result(task);
			if(app.mFanliSumAll != null)
			{
				Log.v("myhomepage", "myhomepage set_userinfor_by_login_result " 
						+ app.uid + "," + app.zfbuser + "," + app.zfbname + "," 
						+ app.mTixianPaid + "," + app.mTixianWait + "," + app.mFanliSumAll+app.mFanliLeiji);
			}
		}
		return false;
	}
	
	/*
	 * 检查用户登录状态
	 */
    public void get_user_infor(int flag)
    {
    	try
    	{
        	KeeperSundrySetting app = (KeeperSundrySetting) this.getApplication();
        	// The login check treats a null application object, a null uid or an empty uid alike.
        	if(app == null || app.uid == null || app.uid.length() <= 0)
        	{	
        		if(flag == 1)
        		{
        			Intent intent = new Intent();
        			intent.setClass(main_alter_userinfo_page.this,sundry_login_page.class);
        			startActivityForResult(intent, REQUEST_UI_USER_SIGNIN);        			
        		}
        		else if(flag == 2)
        		{
        			back = 1;
        		}
        		return;         	
        	}
        	else
        	{            
            	// On this branch the uid is never empty, so the query is "uid=" followed by it; a
            	// uid of 1001 gives "uid=1001", appended to the user.balance address.
            	String reqs = String.format("uid=%s", app == null || app.uid == null || app.uid.length() <= 0 ? "" : app.uid);
            	add_task_to_asynload(-1L, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,
            	        CHelperMisc.getHostCgi("user.balance")+reqs, "", false);       		
        	} 
    	}
    	catch(Exception e)
    	{
    		Log.e(getClass().getName(), "get_user_infor ==>" + e.getMessage());
			try 
			{
				FileUtil.saveToFile(getClass().getName() + "."
						+ "get_user_infor ==>" + e.getMessage());
			} catch (IOException ex) 
			{
				Log.e(getClass().getName(), "get_user_infor ==>" + ex.getMessage());
			}
    	}
    }
    
	public void get_user_infor()
	{
		try
		{
	    	KeeperSundrySetting app = (KeeperSundrySetting) this.getApplication();
	    	// Same request as get_user_infor(int), but an absent uid just returns without opening
	    	// the login page.
	    	if(app == null || app.uid == null || app.uid.length() <= 0)
	    	{	
	    		
	    		return;         	
	    	}
	    	else
	    	{            
	        	String reqs = String.format("uid=%s", app == null || app.uid == null || app.uid.length() <= 0 ? "" : app.uid);
	        	add_task_to_asynload(-1L, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,
	        	        CHelperMisc.getHostCgi("user.balance")+reqs, "", false);       		
	    	} 
		}
		catch(Exception e)
		{
			Log.e(getClass().getName(), "get_user_infor ==>" + e.getMessage());
			try 
			{
				FileUtil.saveToFile(getClass().getName() + "."
						+ "get_user_infor ==>" + e.getMessage());
			} catch (IOException ex) 
			{
				Log.e(getClass().getName(), "get_user_infor ==>" + ex.getMessage());
			}
		}
	}
	
	Handler DialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Any message dismisses noticeDialog, so it must have been created before a message is
			// sent here.
			noticeDialog.dismiss();
		}
	};
}
