/*
 * Runs the account and settings screen. It shows the signed-in user's nickname, a
 * push-notification switch saved in preferences, and a set of rows. click(View) sends each row to
 * login, Sina or Tencent weibo authorization, sharing, update, about, rating, feedback or
 * cache-clearing screens. Sina and QQ results come back through onActivityResult, which starts a
 * background thread to fetch the profile JSON. That thread returns to the UI thread through
 * out_update_userinfor_from_outter, which stores the outer id on the shared KeeperSundrySetting,
 * refreshes the nickname and reports the account through out_update_userinfor_svc_part. Avatars
 * use the base class's async loader: loadLogo queues a task and asynload_event_update_icon
 * receives the bitmap.
 */
package busy.ranshine.yijuantong.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.UserIconPreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.service.broadcast.ITaoBao;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.FileUtil;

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
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.jallarex.yijuantong.R;
import net.jallarex.yijuantong.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity built on asynload_general_activity: it answers that base class's icon callback with a
 * real handler and its JSON callback with a no-op, and keeps the weibo account proxies and the
 * shared application object for the lifetime of the screen.
 */
public class main_other_page extends asynload_general_activity
{
	private LinearLayout	loginInView;
	private LinearLayout	NotLoginView;
	private MyDialog	dialog;
	
	/**
	 * Preference store for this screen; its "pushState" key holds the text "true" or "false" and
	 * drives the two notification images set up in initView.
	 */
	private ServicePreferences	 config_saver;			 // 系统配置文件保存器对象
	   private TextView            exitBtn;
	   private CheckBox	      cbxNotice;					 	// 是否开启通知
 

	private String str;

	/**
	 * Request codes that onActivityResult switches on; they must stay distinct from each other and
	 * from SELECT_PICTURE (0) and CONSULT_DOC_PICTURE/CAMERA (100/101), or one screen's result
	 * would be handled as another's.
	 */
	private final int			REQUEST_AUTH_VIP_LOG	= 7;			//其他设置 vip
	private final int REQUEST_AUTH_TAOBAO = 1;
	private final int REQUEST_AUTH_SINA = 2;
	private final int REQUEST_AUTH_QQ = 3;
	private final int REQUEST_AUTH_SHARE_CODE = 4;
	
	private TextView userNick,jifen;
	private KeeperSundrySetting app;
	
	private TextView notSettingMibao;
	private Intent messageIntent;
	private ImageView vipIcon,backBtn;
	private ImageView userIcon;
	private ImageView updateMessage;
	private ImageView noUpdateMessage;
	private ITaoBao iTaoBao;
	private UserIconPreferences userIconPre;
	/**
	 * Avatar URI last read from the ITaoBao binder; empty until taobaoHandler runs.
	 */
	private String str_icon_uri = "";
	/**
	 * File name of the avatar being downloaded, set by loadLogo and read later in
	 * asynload_event_update_icon, so the most recent loadLogo call decides the name the arriving
	 * bitmap is saved under.
	 */
	private String imageName;
	/**
	 * Invoked directly by TaoBaoServiceConnection.onServiceConnected rather than through the
	 * message queue, so it runs synchronously in that callback; it reads the avatar URI from the
	 * bound service and hands it to loadLogo, logging and filing any failure.
	 */
	private Handler taobaoHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				str_icon_uri = iTaoBao.getTaoBaoInfo();
				loadLogo(str_icon_uri);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "handleMessage ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "handleMessage ==>" + e.getMessage());
				} catch (IOException IOe) {
					Log.e(getClass().getName(), "handleMessage ==>" + IOe.getMessage());
				}
			}
			super.handleMessage(msg);
		}
	};

	private static final int SELECT_PICTURE = 0;

	private static final int CONSULT_DOC_PICTURE = 100;
	private static final int CONSULT_DOC_CAMERA = 101;
	private static final String mTipMainAccountEmpty = "请登陆";
	private static final String mTipMainAccountPrefix = "当前用户: ";

	private static final String mTipOutAccountNotBind = "未绑定";
	TencentAccountFactory 		 mTencentAccountProxy	= null;
	SinaWeiboManager 	  mSinaAccountManager		= null;

	/**
	 * Lets the user choose an avatar source: item 0 opens a content chooser for any image type
	 * with CONSULT_DOC_PICTURE, and any other item starts the camera capture action with
	 * CONSULT_DOC_CAMERA.
	 */
	public OnClickListener cameraClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			CharSequence[] items = {"相册", "相机"};
			new AlertDialog.Builder(main_other_page.this).setTitle("设置头像图片").setItems(items,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (which == 0)
							{
								Intent in  = new Intent(Intent.ACTION_GET_CONTENT);
								in.addCategory(Intent.CATEGORY_OPENABLE);
								in.setType("image/*");
								startActivityForResult(Intent.createChooser(in, "选择图片"), CONSULT_DOC_PICTURE);
							}
							else
							{
								Intent wIntent   = new Intent("android.media.action.IMAGE_CAPTURE");
								startActivityForResult(wIntent, CONSULT_DOC_CAMERA);
							}
						}
					}).create().show();

		}

	};

  

	/**
	 * requestWindowFeature has to come before setContentView, which Android requires for window
	 * features. config_saver must also exist before initView, because initView reads "pushState"
	 * through getManualOpenState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		      app=(KeeperSundrySetting)getApplication();
		       

			
			View m_vwThe = getLayoutInflater().inflate(R.layout.lsvw_other, null);

            config_saver = new ServicePreferences(this);
            userIconPre=new UserIconPreferences(this);
			this.setContentView(m_vwThe);
			initView();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException IOe) {
				Log.e(getClass().getName(), "onCreate ==>" + IOe.getMessage());
			}
		}
	}
	

	/**
	 * This screen takes nothing from JSON tasks; returning false leaves them unhandled here.
	 */
	@Override
	protected boolean	asynload_event_update_json			(CNetTaskItem task)
	{
		return false;
	}

	/**
	 * Formats an amount with two decimals and a yuan suffix, truncating rather than rounding: 0.5
	 * gives part_b 50 and "0.50元", 0.05 gives 5 and "0.05元" through the zero-padding branch, 12.3
	 * gives "12.30元". Zero or any negative value returns the one-decimal "0.0元".
	 */
	protected String format_price_value(double fValue) {
		String str_return = "";
		if (fValue <= 0.0) {
			str_return = "0.0元";
		} else if (fValue < 1.0) {
			long part_b = (long) (100.0 * fValue % 100);
			if (part_b > 9)
				str_return = "0." + part_b + "元";
			else
				str_return = "0.0" + part_b + "元";
		} else {
			long part_a = (long) (fValue);
			long part_b = (long) (100.0 * (fValue - (long) fValue) % 100);
			if (part_b > 9)
				str_return = part_a + "." + part_b + "元";
			else
				str_return = part_a + ".0" + part_b + "元";
		}
		return str_return;
	}

	/**
	 * Null or blank URIs are ignored. The name is everything after the last '/', so "a/b/c.png"
	 * yields "c.png", and a URI with no '/' (lastIndexOf gives -1) is used whole. The download is
	 * then queued as task 1 with the check-icon request type.
	 */
	private void loadLogo(String str_uri) {
		try {
			if (str_uri == null || str_uri.trim().length() == 0) {
				return;
			}
			int index  = str_uri.lastIndexOf("/");
			 imageName = str_uri.substring(index+1);
			 add_task_to_asynload(1L, CNetTaskDaemonSvc.RDST_ASYNLOAD__ICON_WITH_CHECK, str_uri, "", true);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "loadLogo===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "loadLogo ==>" + e.getMessage());
			} catch (IOException IOe) {
				Log.e(getClass().getName(), "loadLogo ==>" + IOe.getMessage());
			}
		}
	}

	/**
	 * Called by the base loader when an icon arrives: shows it, writes it to file under imageName
	 * and records that name against the current uid. A null bitmap changes nothing and still
	 * returns true; only an exception makes the result false.
	 */
	@Override
	protected boolean	asynload_event_update_icon			(CNetTaskItem task)
	{
		boolean result = true;
		try {
			if (task.m_icon_the != null) {
				userIcon.setImageBitmap(task.m_icon_the);
				 //save to sdcard
				FileUtil.saveImageLogo(task.m_icon_the, imageName);
				//save to preference
				userIconPre.save(app.uid, imageName);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "sync_task_update_copy_data_to_ui_item_icon===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "sync_task_update_copy_data_to_ui_item_icon ==>" + e.getMessage());
			} catch (IOException IOe) {
				Log.e(getClass().getName(), "sync_task_update_copy_data_to_ui_item_icon ==>" + IOe.getMessage());
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * The switch is on only when "pushState" exists and equals exactly "true"; a missing key or
	 * any other text counts as off.
	 */
	private boolean getManualOpenState()
	{
		Map<String,String> maps = config_saver.getPreferences();
		if (maps.containsKey("pushState"))
			return maps.get("pushState").equals("true") ? true : false;
		return false;
	}

	/**
	 * The two notification images act as one switch: exactly one is visible at a time, and tapping
	 * the visible one swaps them and saves the new "pushState" so the next initView restores it.
	 */
	private void initView()
	{
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});
		userNick = (TextView) findViewById(R.id.userNick);
		updateMessage = (ImageView)findViewById(R.id.update_message);
		noUpdateMessage = (ImageView)findViewById(R.id.no_update_message);
		if(getManualOpenState())//true==接收到   false==不接收
		{
			updateMessage.setVisibility(View.VISIBLE);
			noUpdateMessage.setVisibility(View.GONE);
		}else
		{
			updateMessage.setVisibility(View.GONE);
			noUpdateMessage.setVisibility(View.VISIBLE);
		}
		updateMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateMessage.setVisibility(View.GONE);
				noUpdateMessage.setVisibility(View.VISIBLE);
				config_saver.save("pushState", "false");
			}
		});
		noUpdateMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateMessage.setVisibility(View.VISIBLE);
				noUpdateMessage.setVisibility(View.GONE);
				config_saver.save("pushState", "true");
			}
		});
	}


	/**
	 * Fills the nickname, VIP badge, balance and points from the shared application object. Each
	 * parse can throw, and an exception skips every step after it. Example: sum "100", paid "30",
	 * waiting "20" gives a balance of 50 and "50.00元". An empty prestige_remain shows 0.
	 */
	private void initData()
	{
		try {
			if (app.uid != null && (app.uid.trim().length() != 0)) {
				userNick.setText(app.get_display());
			}

			// The VIP badge shows only when the daemon's fanli_mark is exactly "F".
			if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
				vipIcon.setVisibility(View.VISIBLE);
			} else {
				vipIcon.setVisibility(View.GONE);
			}

			if (null != app.mFanliSumAll) {
				double volume = Double.parseDouble(app.mFanliSumAll) - Double.parseDouble(app.mTixianPaid) - Double.parseDouble(app.mTixianWait);
				if (null != findViewById(R.id.tvVolValue)) {
					((TextView) findViewById(R.id.tvVolValue)).setText(format_price_value(volume));
				}
			}

			int prestige = 0;
			if (0 != app.prestige_remain.length()) {
				prestige = Integer.parseInt(app.prestige_remain);
			}
			jifen.setText(prestige + "");
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "initData ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "initData ==>" + e.getMessage());
			} catch (IOException IOe) {
				Log.e(getClass().getName(), "initData ==>" + IOe.getMessage());
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Dispatches on the id of the tapped row. Login, Taobao, Sina, QQ and share rows start for a
	 * result handled in onActivityResult; the other rows start screens without waiting for a
	 * result.
	 */
	public void click(View v)
	{
		if (v.getId() == R.id.rlyUserSubmit)
		{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), sundry_login_page.class);

			this.startActivityForResult(intent, REQUEST_AUTH_VIP_LOG);
		} else if (v.getId() == R.id.rlyTaoBao)
		{
			Intent taoBaoIntent = new Intent();
			this.startActivityForResult(taoBaoIntent, REQUEST_AUTH_TAOBAO);
		} else if (v.getId() == R.id.rlyXinLang) {

			Intent xinLangIntent = new Intent();
			xinLangIntent.setClass(this,
								WeiBoActivity.class);
			this.startActivityForResult(xinLangIntent, REQUEST_AUTH_SINA);
		} else if (v.getId() == R.id.rlyQQ) {
			Intent xinLangIntent = new Intent();
			xinLangIntent.setClass(this,
								oauthv2_tencent_activity.class);
			this.startActivityForResult(xinLangIntent, REQUEST_AUTH_QQ);
		} else if (v.getId() == R.id.rlyUpdate) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), sundry_soft_update.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rlyShare) {
			Intent shareIntent = new Intent();
			// baobeiState is cleared on the shared application object before the share screen
			// opens.
			shareIntent.setClass(this, WXEntryActivity.class);
			((KeeperSundrySetting)this.getApplication()).baobeiState = false;
			this.startActivityForResult(shareIntent, REQUEST_AUTH_SHARE_CODE);

		} else if (v.getId() == R.id.rlyAbout) {
			Intent intent = new Intent();
			intent.setClass(this, sundry_about.class);
			startActivity(intent);
		}
		else if (v.getId()==R.id.loginBtn) {
			  
			Intent intent = new Intent();
			intent.setClass(this, sundry_login_page.class);
			startActivity(intent);

		}
		else if (v.getId() == R.id.rlyShengMing) {
			Intent intent = new Intent();
			intent.setClass(this, sundry_shengming.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rlyHaoPing) {
			// 去评论网页
			/**
			 * "market://details?id="可以直接进入某款App的详情页面
			 */
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			// The market: scheme opens the store's detail page for this app's own package name.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v.getId() == R.id.rlyFanKui) {
			// 进入意见反馈的界面
			Intent intent = new Intent();
			intent.setClass(this, sundry_fankui.class);
			startActivity(intent);
		} else if (v.getId() == R.id.rlyclearCache) {
			// Cache dialog: each option is a pair of images where the "_sel" image being visible
			// means selected; tapping either image of a pair swaps which one shows.
			final Dialog uDialog = new general_buy_dialog(this, R.style.clearCacke_Dialog);
			uDialog.setContentView(R.layout.clearcache_dialog);
			final ImageView clearpic = (ImageView) uDialog.findViewById(R.id.clearpic);
			final ImageView clearpicSel = (ImageView) uDialog.findViewById(R.id.clearpic_sel);
			final ImageView clearsearch = (ImageView) uDialog.findViewById(R.id.clearsearch);
			final ImageView clearsearchSel = (ImageView) uDialog.findViewById(R.id.clearsearch_sel);
			clearpic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearpic.setVisibility(View.GONE);
					clearpicSel.setVisibility(View.VISIBLE);
				}
			});
			clearpicSel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearpic.setVisibility(View.VISIBLE);
					clearpicSel.setVisibility(View.GONE);
				}
			});
			clearsearch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearsearch.setVisibility(View.GONE);
					clearsearchSel.setVisibility(View.VISIBLE);
				}
			});
			clearsearchSel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearsearch.setVisibility(View.VISIBLE);
					clearsearchSel.setVisibility(View.GONE);
				}
			});
			Button okButton =(Button)uDialog.findViewById(R.id.dialog_ok);
			Button cancleButton =(Button) uDialog.findViewById(R.id.dialog_cancel);

			TextView view = (TextView)uDialog.findViewById(R.id.ver_message);

			// Touching outside does not close the dialog, so it ends only through OK or Cancel.
			uDialog.setCanceledOnTouchOutside(false);
			uDialog.show();

			// OK reads the selection from image visibility after dismissing: picture cache
			// deletion through FileUtil.delete runs only if clearpic_sel is showing.
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					uDialog.dismiss();
					if (clearpicSel.getVisibility()==View.VISIBLE) {
						FileUtil.delete();
						Toast.makeText(main_other_page.this, "图片缓存已清空", Toast.LENGTH_SHORT).show();
					}
					if (clearsearchSel.getVisibility()==View.VISIBLE) {
						Toast.makeText(main_other_page.this, "搜索记录已清空", Toast.LENGTH_SHORT).show();

					}
				}
			});
			cancleButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					uDialog.dismiss();
				}
			});
		}
	}
  
	/**
	 * The Taobao, Sina, QQ and share cases act only on RESULT_OK. The VIP login case runs on any
	 * result and checks whether get_display now returns a non-blank name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_AUTH_TAOBAO:
			{
				if (RESULT_OK == resultCode)
				{
					String userid = data.getStringExtra("taobao_user_id");
					String nick = data.getStringExtra("taobao_user_nick");
					String avatar = data.getStringExtra("taobao_user_avatar");
					if (nick.length() > 0) {
						userNick.setText(nick);
					}

					// The Sina and Tencent defaults are empty here, so
					// out_update_userinfor_ui_part changes the nickname only where a saved weibo
					// nick matches a stored outer id.
					this.out_update_userinfor_ui_part(mTipOutAccountNotBind, "", "");
					this.out_update_userinfor_svc_part("top", userid, nick, avatar);

				}
			}
			break;

			case REQUEST_AUTH_SINA:
			{
				if (RESULT_OK == resultCode)
				{
					// Placeholder text that stays until the background profile fetch updates the
					// nickname, or stays if the fetch fails.
					userNick.setText("正加载...");
					out_sina_try_to_renew_cookie();
				}
			}
			break;

			case REQUEST_AUTH_QQ:
			{
				if (RESULT_OK == resultCode)
				{
					userNick.setText("正加载...");
					out_tencent_try_to_renew_cookie();
				}
			}
			break;


            case REQUEST_AUTH_VIP_LOG:
            {
            	if(app.get_display()!=null&&app.get_display().trim().length()!=0){
            		 userNick.setText(mTipMainAccountPrefix+app.get_display());
                      userNick.setEnabled(false);
            		
            		 out_update_userinfor_ui_part("", "", "");
            	}
              
            }
            break;
            case REQUEST_AUTH_SHARE_CODE:
            	// Each extra is optional: a missing "xinLang" or "qq" extra shows no toast, "ok"
            	// shows success and any other value shows failure for that platform.
            	if (RESULT_OK == resultCode) {
					String msg = data.getStringExtra("xinLang");
					if (null != msg) {
						if (msg.equals("ok")) {
							Toast.makeText(this, "新浪微博发布成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "新浪微博发布失败", Toast.LENGTH_SHORT).show();
						}
					}
					msg = data.getStringExtra("qq");
					if (null != msg) {
						if (msg.equals("ok")) {
							Toast.makeText(this, "腾讯微博发布成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "腾讯微博发布失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
            	break;
			default:
			{
				// nothing for default operating
			}
			break;
		}// end of switch (requestCode)...
	}
 


	/**
	 * Back finishes the activity. True is returned for every key code, so no key event reaches the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
			
				this.finish();
			}
			catch (Exception e)
			{
				Log.e(this.getClass().getName(), "onKeyDown ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "  " + "onKeyDown ==>" + e.getMessage());
				} catch (IOException IOe) {
					Log.e(getClass().getName(), "onKeyDown ==>" + IOe.getMessage());
				}
			}
		}
		return true;
	}


	//获取连接上的ip
	public String GetHostIp() {
		// Walks interfaces and their addresses in enumeration order and returns the first
		// non-loopback address, IPv4 or IPv6. It returns null when none exists or enumeration
		// throws.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
					en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr.hasMoreElements();) {
					InetAddress inetAddress = ipAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(this.getClass().getName(), "GetHostIp===> " + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "GetHostIp ==>" + ex.getMessage());
			} catch (IOException IOe) {
				Log.e(getClass().getName(), "GetHostIp ==>" + ex.getMessage());
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "GetHostIp===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "GetHostIp ==>" + e.getMessage());
			} catch (IOException IOe) {
				Log.e(getClass().getName(), "GetHostIp ==>" + e.getMessage());
			}
		}
		return null;
	}

	@Override
	protected void onResume()
	{
		try {
			super.onResume();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onResume ==>" + e.getMessage());
			} catch (IOException IOe) {
				Log.e(getClass().getName(), "onResume ==>" + IOe.getMessage());
			}
		}
	}


	/**
	 * Maps a profile JSON to id, nick and avatar: Sina uses "id"/"name"/"avatar_large" and QQ uses
	 * "openid"/"nick"/"avatar". Absent keys stay "", and any other xtype does nothing. The outer
	 * id is stored on app before the UI update, because out_update_userinfor_ui_part compares
	 * saved ids against it.
	 */
	protected void out_update_userinfor_from_outter(String xtype, JSONObject json_base)
	{
		try
		{

			String userid = "";
			String nick = "";
			String avatar = "";
		
			if (xtype.compareTo("sina") == 0)
			{
				if (json_base.has("id"))
				{
					userid = json_base.getString("id");
				}
				if (json_base.has("name"))
				{
					nick = json_base.getString("name");
				}
				if (json_base.has("avatar_large"))
				{
					avatar = json_base.getString("avatar_large");
				}
				app.mOutterIdOfSina = userid;
				AuthoSharePreference.putNick(this, nick);
				out_update_userinfor_ui_part("", mTipOutAccountNotBind, "");
				out_update_userinfor_svc_part(xtype, userid, nick, avatar);
			}
			else if (xtype.compareTo("qq") == 0)
			{
				if (json_base.has("openid"))
				{
					userid = json_base.getString("openid");
				}
				if (json_base.has("nick"))
				{
					nick = json_base.getString("nick");
				}
				if (json_base.has("avatar"))
				{
					avatar = json_base.getString("avatar");
				}
				app.mOutterIdOfTencent = userid;
				TencentAuthoSharePreference.putOpenNick(this, nick);
				out_update_userinfor_ui_part("", "", mTipOutAccountNotBind);
				out_update_userinfor_svc_part(xtype, userid, nick, avatar);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Hands the outer account to the application object. Success means the returned string is
	 * non-null with at least 4 characters.
	 */
	protected boolean out_update_userinfor_svc_part				(String xtype, String userid, String nick, String avatar)
	{
		// send the out-web cookie to server to add or update userinfor!
		KeeperSundrySetting app = (KeeperSundrySetting) this.getApplication();
		String url = app.set_userinfor_from_outsys(xtype, userid, nick, avatar);
		return url != null && url.length() >= 4;
	}

	/**
	 * Sina is checked first, then Tencent: a saved nick is shown only when the saved id equals the
	 * matching outer id on app, otherwise a non-empty default is shown. When both match, the
	 * Tencent nick overwrites the Sina one.
	 */
	protected boolean out_update_userinfor_ui_part				(String top_default, String sina_default, String tencent_default)
	{
		// update windows ui.
		boolean return_val = true;

		String id = AuthoSharePreference.getUid(this);
		String nick = AuthoSharePreference.getNick(this);
		if (nick != null && nick.length() > 0 && app != null && id.compareTo(app.mOutterIdOfSina) == 0) {
			userNick.setText(nick);
		} else if (sina_default.length() > 0) {
			userNick.setText(sina_default);
		}

		id = TencentAuthoSharePreference.getOpenID(this);
		nick = TencentAuthoSharePreference.getOpenNick(this);
		if (nick != null && nick.length() > 0 && app != null&&id.compareTo(app.mOutterIdOfTencent) == 0) {
			userNick.setText(nick);
		} else if (tencent_default.length() > 0) {
			userNick.setText(tencent_default);
		}
		
             return return_val;
	}

	// ---------part of sina-weibo

	protected void out_sina_awakening_sdk						()
	{
		// The SDK manager is fetched with the app's consumer key, secret and redirect URL, falling
		// back to the no-argument getInstance if that returns null. A saved non-blank token is
		// installed only when the current session is not already valid.
		if (mSinaAccountManager == null) {
			mSinaAccountManager =  SinaWeiboManager.getInstance(WeiboConstParam.CONSUMER_KEY,
										WeiboConstParam.CONSUMER_SECRET,
										WeiboConstParam.REDIRECT_URL);
		}
		if (mSinaAccountManager == null) {
			mSinaAccountManager = SinaWeiboManager.getInstance();
		}
		if (mSinaAccountManager != null) {
			// ---- load info
			String sTokenOfSina = AuthoSharePreference.getToken(this.getApplicationContext());
			if (sTokenOfSina != null && sTokenOfSina.trim().length() != 0) {
				if (!mSinaAccountManager.isSessionValid()) {
					AccessToken accessToken = new AccessToken(sTokenOfSina, WeiboConstParam.CONSUMER_SECRET);
					mSinaAccountManager.setAccessToaken(accessToken);
				}
			}
		}
	}

	/**
	 * Returns the saved Sina uid only when attr is "user.id" and the session is valid; every other
	 * case returns "".
	 */
	protected String out_sina_load_from_cookie					(String attr)
	{
		out_sina_awakening_sdk ();//---- refresh again

		String user_id = "";
		// --- get uid
		if (mSinaAccountManager.isSessionValid()) {
			user_id = AuthoSharePreference.getUid(this);
		}
		if (attr.compareTo("user.id") != 0) {
			user_id = "";
		}
		return user_id;
	}

	/**
	 * The users/show.json URL is built from the saved token and uid, and a missing or empty uid
	 * only logs. The network request runs on a new thread, and only a response with a "weihao" key
	 * is applied on the UI thread. A response shorter than 2 characters, or one without that key,
	 * clears mOutterIdOfSina instead.
	 */
	protected void out_sina_try_to_renew_cookie()
	{
		//------- sina
		try {
			// awake sina sdk
			out_sina_awakening_sdk();

			final String access_token = AuthoSharePreference.getToken(this);
				String uid = AuthoSharePreference.getUid(this);
				if ((uid != null) && (uid.length() >= 1))
				{
					final String uri_sina_infor = Weibo.SERVER
								+ "users/show.json"
								+ "?access_token=" + access_token + "&uid=" + uid;
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String str_text = "";
								JSONObject json_base = null;

								CHelperJson lib_json = new CHelperJson();
								if (lib_json != null) {
									str_text = lib_json.getRequest(uri_sina_infor);
								}
								if (str_text != null && str_text.length() >= 2) {
									json_base = new JSONObject(str_text);
								}

								if (json_base != null && json_base.has("weihao")) {
									final JSONObject object = json_base;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											out_update_userinfor_from_outter("sina", object);
																				}
									});
								} else {
									app.mOutterIdOfSina = "";
								}
							}
							catch (JSONException e)
							{
								Log.e(this.getClass().getName(), "renew_sina_cookie thread ===> " + e.getMessage());
							}
							catch (Exception e)
							{
								Log.e(this.getClass().getName(), "renew_sina_cookie thread ===> " + e.getMessage());
							}
						}
					});
					thread.start();
				} else {
					Log.e(this.getClass().getName(), "try sina user-info without uid");
				}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "renew_sina_cookie===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "renew_sina_cookie ==>" + e.getMessage());
			} catch (IOException IOe) {
				Log.e(getClass().getName(), "renew_sina_cookie ==>" + IOe.getMessage());
			}
		}
	}

	// ---------part of qq-weibo

	protected void out_tencent_awakening_sdk					()
	{
		// Fills the proxy from saved preferences only when it has no token yet, and only when all
		// four saved values (token, expiry, openid, openkey) are non-null.
		if (mTencentAccountProxy == null) {
			mTencentAccountProxy =TencentAccountFactory.getInstance();
		}
		if (mTencentAccountProxy.getAccessToken() == null || 
				mTencentAccountProxy.getAccessToken().length() == 0) {
			String access_token = TencentAuthoSharePreference.getToken(this);
			String expires_in = TencentAuthoSharePreference.getExpires(this);
			String openID = TencentAuthoSharePreference.getOpenID(this);
			String openKey = TencentAuthoSharePreference.getOpenKey(this);
			if (access_token != null && expires_in != null && openID != null && openKey != null) {
				mTencentAccountProxy.setAccesToakenString(access_token);
				mTencentAccountProxy.setExpireIn(expires_in);
				mTencentAccountProxy.setOpenid(openID);
				mTencentAccountProxy.setOpenKey(openKey);
			}
		}
	}

	/**
	 * Wakes the Tencent SDK first, then returns the saved openid for "user.id" and "" for any
	 * other attr.
	 */
	protected String out_tencent_load_from_cookie				(String attr)
	{
		out_tencent_awakening_sdk();

		String user_id = TencentAuthoSharePreference.getOpenID(this);
		if (attr.compareTo("user.id") != 0) {
			user_id = "";
		}
		return user_id;
	}

	/**
	 * The saved start time is parsed as "yyyy-MM-dd HH:mm:ss" and the elapsed whole days are found
	 * by integer division. For example, 6 days 23 hours gives 6, so the refresh runs, while 7 full
	 * days skips it. A missing or malformed start time throws into the outer catch.
	 */
	@SuppressLint("SimpleDateFormat") 
	protected void out_tencent_try_to_renew_cookie				()
	{
		//------- tencent
		try {

			// awake tencent sdk
			this.out_tencent_awakening_sdk();

			mTencentAccountProxy = TencentAccountFactory.getInstance();

			//// ----- get info from local

			String startTime = TencentAuthoSharePreference.getSTARTTIME(this);
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //开始时间
            Date oldTime = timeFormat.parse(startTime);
            long difference = new Date().getTime() - oldTime.getTime();
            long days = difference / (1000 * 60 * 60 * 24);
			// only refresh while the authorization is younger than 7 days
			if(days<7){
				// On a new thread, the profile is applied on the UI thread only when "ret" is "0"
				// and "data" is an object. Any other "ret" clears mOutterIdOfTencent, and a "data"
				// equal to the string "null" leaves everything as is.
				Thread thread = new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										try
										{
											TencentAccountFactory mQqWeiboProxy = TencentAccountFactory.getInstance();
											String userInfo = mQqWeiboProxy.getUserInfo();

											JSONObject json_base = new JSONObject(userInfo);
											if (json_base.getString("ret").equals("0"))
											{
												if (!json_base.get("data").equals("null"))
												{
													JSONObject data = json_base.getJSONObject("data");
													if (data != null)
													{
														final JSONObject jdata = data;
														runOnUiThread(new Runnable()
														{

															@Override
															public void run()
															{
																out_update_userinfor_from_outter("qq", jdata);
															}
														});
													}
												}
											}
											else
											{
												app.mOutterIdOfTencent = "";
											}
										}
										catch (JSONException e)
										{
											Log.e(this.getClass().getName(), "renew_qq_cookie thread ===> " + e.getMessage());
										}
									}
								});
				thread.start();
			}
		} catch (Exception e) {

			Log.e(this.getClass().getName(), "renew_qq_cookie ===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "renew_qq_cookie ==>" + e.getMessage());
			} catch (IOException IOe) {
				Log.e(getClass().getName(), "renew_qq_cookie ==>" + IOe.getMessage());
			}
		}
	}
	protected void onDestroy()
	{
		super.onDestroy();
	}


	/**
	 * Shows a titled message where both buttons only dismiss the dialog.
	 */
	public void alertDialog(String msg){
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
	 * Treats the binder as ITaoBao and immediately runs taobaoHandler to load the avatar. Losing
	 * the connection sets iTaoBao to null again.
	 */
	private class TaoBaoServiceConnection implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iTaoBao = (ITaoBao) service;
			Message mess = Message.obtain();
			taobaoHandler.handleMessage(mess);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iTaoBao = null;
		}

	}

	/**
	 * isExit and hasTask are flags reset by the timer task below.
	 */
	boolean	 isExit	  = false;
	Boolean	 hasTask	= false;

	Timer	  tExit	   = new Timer();
	/**
	 * When scheduled on tExit, the task clears isExit and sets hasTask; it runs on the Timer's own
	 * thread, not the UI thread.
	 */
	TimerTask task	  = new TimerTask()
		 		{
		 					@Override
		 					public void run()
		 					{
		 						isExit = false;
		 						hasTask = true;
		 					}
		 				};


}
