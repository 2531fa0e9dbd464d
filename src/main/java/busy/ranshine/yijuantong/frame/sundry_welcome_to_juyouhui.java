/*
 * Shows a splash screen, optionally signs the saved user in, then opens main_new_tab_frame.
 * onCreate checks connectivity and the saved preferences. When a login is saved, it starts a
 * worker thread that calls either the third-party or the username/password login endpoint, while
 * getAppKey separately fetches login and share credentials into static fields of
 * KeeperSundrySetting. A successful login reply goes to vipLogin, which sets
 * CNetTaskDaemonSvc.fanli_mark from the user's is_vip value and passes the user object to the
 * application. Every completed path posts one delayed message to mainHandle, which navigates on
 * the UI thread.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.mobile.tencent.qq.QQSharePreference;
import com.mobile.tencent.weibo.datastore.TencentAuthoSharePreference;
import com.weibo.AuthoSharePreference;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class sundry_welcome_to_juyouhui extends asynload_general_activity {
	private KeeperSundrySetting app;
	private ServicePreferences servicePre; 
	
	/**
	 * Delay given to every message posted to mainHandle, so navigation happens 500 ms after
	 * whichever path posts it.
	 */
	protected int splashTime = 500; // time to display the splash screen in ms 

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.lsvw_root);
			
			app = (KeeperSundrySetting) this.getApplication();
			servicePre = new ServicePreferences(this.getApplication());
			// The map is read once here; the worker thread started below reads from this same
			// snapshot later.
			Map<String, String> map = servicePre.getPreferences();
			
			KeeperApplicationActivity.SetMainActivity(this);
			
			ConnectivityManager conn_mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo gives null when no network is active; that and an unavailable
			// network both skip every request, including getAppKey, and go straight to the main
			// screen.
			NetworkInfo activeNetInfo = conn_mgr.getActiveNetworkInfo();
		 
			//-------------------------------------------------------------------------------
			if ((activeNetInfo != null) && (activeNetInfo.isAvailable() == true)) {
				String isLogin = map.get("disanfang");
			 
				// A null or empty "disanfang" means no saved login, so only app keys are fetched.
				// The value "false" selects third-party account login, and any other non-empty
				// value selects username/password login.
				if ( (isLogin != null) && (isLogin.equals("") == false)) {
					CHelperJson httper = new CHelperJson();
					// 网络请求不能在界面线程中进行：登录在后台线程中完成，结果经 mainHandle 回到界面线程
					new Thread() {
					@Override
					public void run() {
					
					if (isLogin.equals("false") == true) {
						String ZHANGHAOTYPE="";
						String USERID="";
						
						String zhanghaotype = map.get("zhanghaotype");
						// "qqweibo" sends xtype "qq" like "qq" does, but reads the id from
						// TencentAuthoSharePreference. An unrecognised type leaves both strings
						// empty, so the request carries an empty login. Example: type "sina" with
						// uid 123 gives login "sina123".
						if(zhanghaotype.equals("qq")==true){
							ZHANGHAOTYPE="qq";
							USERID=QQSharePreference.getOpenId(getApplication());
						}else if(zhanghaotype.equals("sina")==true){
							ZHANGHAOTYPE="sina";
							USERID=AuthoSharePreference.getUid(getApplication());
						}else if(zhanghaotype.equals("qqweibo")==true){
							ZHANGHAOTYPE="qq";
							USERID=TencentAuthoSharePreference.getOpenID(getApplication());
						}
						
						String zhanghao = ZHANGHAOTYPE + USERID;
						
						// getAppKey starts its own thread and returns at once; nothing waits for
						// it, so navigation can happen before the keys are stored.
						getAppKey();
						try {
							// nick and avatar are always sent empty, and the session is a fixed
							// constant.
							String reqs = String.format("xtype=%s&login=%s&nick=%s&avatar=%s&session=%s", ZHANGHAOTYPE, zhanghao, "", "", "AZkjdkf");
							String strTargetUrl = CHelperMisc.getHostCgi("user.xcome") + reqs;
							String check = httper.getRequest(strTargetUrl);
							
							JSONObject objSub = new JSONObject(check);
							final String result = objSub.getString("result");
							// Only "success" continues to vipLogin, which posts the navigation
							// message itself; other results post it here, so each attempt yields
							// one message.
							if(result.equals("success")==true){
								vipLogin(check);
							}else{
								Message mess=Message.obtain();
								mainHandle.sendMessageDelayed(mess, splashTime);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
							Message mess=Message.obtain();
							mainHandle.sendMessageDelayed(mess, splashTime);
						}
					}else{
						try{
							getAppKey();
							String username = map.get("newusername");
							String pwd = map.get("newpassword");
							
							// Credentials are URL-encoded as UTF-8 so that characters such as & or
							// = cannot split the query string.
							String reqs = String.format("login=%s&pwd=%s&session=%s", URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(pwd, "UTF-8"), "AZkjdkf");
							String strTargetUrl = CHelperMisc.getHostCgi("user.login") + reqs;
							String check = httper.getRequest(strTargetUrl);
							
							JSONObject objSub = new JSONObject(check);
							final String result = objSub.getString("result");
							if(result.equals("success")==true){
								vipLogin(check);
							}else{
								Message mess=Message.obtain();
								mainHandle.sendMessageDelayed(mess, splashTime);
							}
						}catch(Exception e) {
							e.printStackTrace();
							Message mess=Message.obtain();
							mainHandle.sendMessageDelayed(mess, splashTime);
						}
					}
					}
					}.start();
				}else{
					// No saved login: fetch the keys, then navigate without signing in.
					this.getAppKey();
					
					Message mess=Message.obtain();
					mainHandle.sendMessageDelayed(mess, splashTime);
				}
			}else{
				Message mess=Message.obtain();
				mainHandle.sendMessageDelayed(mess, splashTime);
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			}
			catch (IOException ex) {
				Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
			}			
		}
	}
	
	// Fetches the third-party login/share app ids from the server in the background
	private void getAppKey(){
		new Thread() {   
	         @Override   
	            public void run() {   
	                 try {   
	                	 CHelperJson httper = new CHelperJson();
	                	 // The version is prefixed with "v", so a release version of 2.1 is sent
	                	 // as ver=v2.1.
	                	 String reqs = "app=" + app.s_str_product_package_name + "&ver=v" + app.s_str_product_release_ver + "&session=AZkjlk";
	                	 String strTargetUrl = CHelperMisc.getHostCgi("getappkey") + reqs;
	                	 String check = httper.getRequest(strTargetUrl);
	      	       
	                	 // The reply must have result "success" and an "arr" whose entries each
	                	 // hold type, source and a cfg object with appid, secret and callback.
	                	 if( (check != null) && (check.length() > 0) ){
	                		 JSONObject obj = new JSONObject(check);
	      	       
	                		 final String result = obj.getString("result");
	                		 if(result.equals("success")==true){
	                			 JSONArray arr = obj.getJSONArray("arr");
	                			 // Each matching entry overwrites its static fields, so with
	                			 // duplicates the later one wins. Unknown types or sources are
	                			 // ignored. An entry missing any key throws and ends the loop,
	                			 // keeping the entries already stored.
	                			 for(int i=0;i<arr.length();i++){
	                				 JSONObject obj1=arr.getJSONObject(i);
	                				 String type=obj1.getString("type");
	                				 String source=obj1.getString("source");
	                				 JSONObject cfg = obj1.getJSONObject("cfg");
	                				 String appid=cfg.getString("appid");
	                				 String secret=cfg.getString("secret");
	                				 String callback=cfg.getString("callback");
	                				 if(type.equals("xlogin"))
	                				 {
	                					 if(source.equals("sina_weibo"))
	                					 {
	                						 KeeperSundrySetting.sinaLoginAppId=appid;
	                						 KeeperSundrySetting.sinaLoginSecret=secret;
	                						 KeeperSundrySetting.sinaLoginCallback=callback;
	                					 }
	                					 else if(source.equals("qq_weibo"))
	                					 {
	                						 KeeperSundrySetting.qqWeiBoLoginAppId=appid;
		                					 KeeperSundrySetting.qqWeiBoLoginSecret=secret;
		                					 KeeperSundrySetting.qqWeiBoLoginCallback=callback;
	                					 }
	                					 else if(source.equals("qq_login"))
	                					 {
	                						 KeeperSundrySetting.qqLoginAppId=appid;
		                					 KeeperSundrySetting.qqLoginSecret=secret;
		                					 KeeperSundrySetting.qqLoginCallback=callback;
	                					 }
	                				 }
	                				 else if(type.equals("share_to"))
	                				 {
	                					 if(source.equals("sina_weibo"))
	                					 {
	                						 KeeperSundrySetting.sinaShareAppId=appid;
		                					 KeeperSundrySetting.sinaShareSecret=secret;
		                					 KeeperSundrySetting.sinaShareCallback=callback;
	                					 }
	                					 else if(source.equals("qq_weibo"))
	                					 {
	                						 KeeperSundrySetting.qqShareAppId=appid;
		                					 KeeperSundrySetting.qqShareSecret=secret;
		                					 KeeperSundrySetting.qqShareCallback=callback;
	                					 }
	                					 else if(source.equals("qq_weixin"))
	                					 {
	                						 KeeperSundrySetting.weiXinShareAppId=appid;
		                					 KeeperSundrySetting.weiXinShareSecret=secret;
		                					 KeeperSundrySetting.weiXinShareCallback=callback;
	                					 }
	                				 }
	                			 }
	                		 }
	                	 }
		            } 
		            catch (Exception e) {
		 		      e.printStackTrace();
		 	       } 
	            } 
	      }.start();  
	}
	
	/**
	 * Created during field initialisation on the UI thread, so it is bound to the main looper and
	 * messages sent from worker threads are handled there. Any message, whatever its content,
	 * opens main_new_tab_frame and finishes this screen.
	 */
	private Handler mainHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setClass(sundry_welcome_to_juyouhui.this, main_new_tab_frame.class);
			sundry_welcome_to_juyouhui.this.startActivity(intent);
			sundry_welcome_to_juyouhui.this.finish(); 
		}
	};

	private  boolean vipLogin(String check) {
		try {
			JSONObject json_base = null;
			JSONObject json_arr = null;
			boolean result_bool = false;
			try {
				json_base = new JSONObject(check);
				String status = null;
				if (json_base != null && json_base.has("result")) {
					status = json_base.getString("result");
				} else {
					status = "null_json";
				}
				// A reply without "result" becomes "null_json" and so counts as a failure.
				result_bool = status.equals("success");
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			if (result_bool == false) {
				// The finally block below still posts the navigation message on this early return.
				return false;
			}
			
			// "arr" may come as an object keyed by "0" ...
			try {
				if (json_base != null && json_base.has("arr")) {
					// getJSONObject throws when "arr" is a JSON array; the catch then clears
					// json_arr and the array branch below takes over.
					json_arr = json_base.getJSONObject("arr");
				} else {
					json_arr = null;
				}

				if (json_arr != null) {
					json_arr = json_arr.getJSONObject("0");
				} else {
					json_arr = null;
				}
				
				String vipStatus = null;
				if (json_arr != null && json_arr.has("is_vip")) {
					vipStatus = json_arr.getString("is_vip");
				} else {
					vipStatus = "null_json";
				}
				
				// Mapping: "1" gives F, "0" or "" gives G, and anything else, including a missing
				// is_vip, gives Z.
				if (vipStatus.equals("1")) {
					CNetTaskDaemonSvc.fanli_mark = "F";
				} else if (vipStatus.equals("0")) {
					CNetTaskDaemonSvc.fanli_mark = "G";
				} else if (vipStatus.equals("")) {
					CNetTaskDaemonSvc.fanli_mark = "G";
				} else {
					CNetTaskDaemonSvc.fanli_mark = "Z";
				}
			} catch (Exception ex) {
				json_arr = null;
			}
			
			// ... or as an array
			if (json_arr == null) {
				try {
					JSONArray json_userlist = null;
					if (json_base != null && json_base.has("arr")) {
						json_userlist = (JSONArray) json_base.get("arr");
					} else {
						json_userlist = null;
					}
					
					// isNull(0) is true for an empty array or a null first element, which leads to
					// mark Z.
					if (json_userlist != null && !json_userlist.isNull(0)) {
						json_arr = (JSONObject) json_userlist.get(0);
					} else {
						json_arr = null;
					}
					
					String vipStatus = null;
					if (json_arr != null && json_arr.has("is_vip")) {
						vipStatus = json_arr.getString("is_vip");
					} else {
						vipStatus = "null_json";
					}
					
					if (vipStatus.equals("1")) {
						CNetTaskDaemonSvc.fanli_mark = "F";
					} else if (vipStatus.equals("0")) {
						CNetTaskDaemonSvc.fanli_mark = "G";
					} else if (vipStatus.equals("")) {
						CNetTaskDaemonSvc.fanli_mark = "G";
					} else {
						CNetTaskDaemonSvc.fanli_mark = "Z";
					}
				} catch (Exception ex) {
					json_arr = null;
				}
			}
			
			try {
				// json_arr can be null here when neither reply shape held a user object.
				app.jsonObj(json_arr);
			} catch (Exception ex) {
				Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + ex.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread_copy_data_to_ui_item ==>" + ex.getMessage());
				} catch (IOException e) {
					Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
				}
			}
			// Every path returns false, so the result carries no success signal.
			return false;
		
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// Runs on every exit, including early returns and exceptions, so each vipLogin call
			// posts exactly one navigation message.
			Message mess=Message.obtain();
			mainHandle.sendMessageDelayed(mess, splashTime);
		} 
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Back is consumed, so the user cannot leave the splash before navigation.
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				 return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "onKeyDown ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onKeyDown ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(getClass().getName(), "onKeyDown ==>" + ex.getMessage());
			}
			// On an error the key is also reported as handled.
			return true;
		}
	}
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(getClass().getName(), "onResume ==>" + ex.getMessage());
			}			
		}
	}


	@Override
	protected void onPause() {
		try {
			super.onPause();
			// The screen finishes whenever it is paused, for example once main_new_tab_frame
			// covers it, so it never stays in the back stack.
			this.finish();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onPause ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onPause ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(getClass().getName(), "onPause ==>" + ex.getMessage());
			}			
		}
	}
}
