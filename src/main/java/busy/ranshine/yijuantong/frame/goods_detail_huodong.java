/*
 * Shows a product or promotion page in a WebView, with a header that depends on the "name" extra:
 * a rebate mode that looks up and shows the item's rate, a discount mode, or no header at all.
 * onCreate reads the intent, sets up the WebView and starts loading. The top-left button and the
 * hardware back key share one rule: the first press returns to the starting URL, and a later press
 * closes the screen. dispatch_in_bk__fanlizhi hands each outcome to fanLiHandler as a message, and
 * fanLiHandler writes the rate text. onResume, fanLiTiShi and the isShow flag decide when the
 * login prompt appears in rebate mode.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.CheckNetWorkIsAvailable;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class goods_detail_huodong extends asynlist_general_activity{	
		
		private String TaoBaoConstParam_TTID = "";
		private RelativeLayout rlyForward;
		private ImageView ivReback;
		private ListView lvForward;
		private LinearLayout youHuiTop;
		private LinearLayout noYouHuiTop;
		private WebView webview;
		private String url = "";
		private String pic_url;
		private String youHuiName = "";
		private String num_iid = "0";
		private TextView txtName,txtMode;
		private View progressBar;
		private ImageView fanLiShuoMing;
		
		private String title = null;
		/**
		 * Labels for the forward menu; indexes 0, 1 and 2 line up with the same indexes in
		 * forwardLogoList, so the two lists must be changed together.
		 */
		private List<String> forwardNameList = new ArrayList<String>(Arrays.asList(	
								"分享",//0
								"上一件",//1
								"下一件"//2
													));
		private Integer[] forwardLogoList = {
				R.drawable.ic_share_for_money,//0
				R.drawable.web_back_dis,//1
				R.drawable.web_pre_dis//2
				};
		private ArrayList<String> urlList;
		private ArrayList<String> nameList;
		/**
		 * Starts at -1, but onCreate replaces it with the "position" extra, which falls back to 0
		 * when the extra is absent.
		 */
		private int position = -1;
		private final int REQUEST_AUTH_SHARE_CODE = 4;
		private List<String> fanLiList =  new ArrayList<String>();
		private ArrayAdapter<String> fanLiAdapter = null;
		/**
		 * Stays true until the first back press that finds history; that press reloads url instead
		 * of closing and clears the flag, so the next press closes the activity.
		 */
		private boolean isFirstUrl = true;
		/**
		 * Set only by the rebate branch in onCreate; fanLiTiShi shows the login prompt only while
		 * this is true.
		 */
		private boolean isFanLiMode = false;
		/**
		 * Records whether the login prompt has been offered; onResume sets it after its check, the
		 * prompt's login button clears it so the check runs again, and its cancel button keeps it
		 * set.
		 */
		private boolean isShow = false;;
		
		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			try{
				super.onCreate(savedInstanceState);
				// 去掉标题栏
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setContentView(R.layout.goodslist_detail_huodong_page_);
				
				fanLiShuoMing = (ImageView)findViewById(R.id.fanLiShuoMing);
		        // Each tap builds a new explanation dialog, and only its OK button can close it
		        // because touches outside are ignored.
		        fanLiShuoMing.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						final Dialog uDialog = new Update_Verson_Dialog(goods_detail_huodong.this,R.style.update_Dialog);
						uDialog.setContentView(R.layout.fanli_shuoming_dialog);
						Button okButton = (Button) uDialog.findViewById(R.id.dialog_ok);

						uDialog.setCanceledOnTouchOutside(false);

						uDialog.show();
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {	
								uDialog.dismiss();
							}

						});
					}
		        	
		        });
		        
		        ivReback = (ImageView) findViewById(R.id.ivReback);
		        
		        ivReback.setOnClickListener(new android.view.View.OnClickListener() {
		    		
		    		@Override
		    		public void onClick(View v) {
		    			// With history present, the first press loads the starting URL afresh
		    			// rather than stepping back one page; any later press, or a press with no
		    			// history, closes the screen. onKeyDown applies the same rule.
		    			if (webview.canGoBack()) {
		    				if(isFirstUrl) {
		    					webview.loadUrl(url);
		    					isFirstUrl = false;
		    				} else {
		    					finish();
		    				}
		    			} else {
		    				finish();
		    			}
		    		}
		    	});
		        
		        youHuiTop = (LinearLayout)findViewById(R.id.youHuiTop);
		        noYouHuiTop = (LinearLayout)findViewById(R.id.noYouHuiTop);
		        txtName = (TextView)findViewById(R.id.txtName);
		        txtMode = (TextView)findViewById(R.id.txtMode);
		        // setFontSize measures the display on every call, so these text sizes follow the
		        // current screen width.
		        txtMode.setTextSize(setFontSize());
		        Intent intent = getIntent();
		        num_iid = intent.getStringExtra("num_iid");
		        title = intent.getStringExtra("title");
		        youHuiName = intent.getStringExtra("name");
		        // A missing "name" extra is taken as any other name. Only this branch trims before
		        // comparing.
		        if(youHuiName == null) youHuiName = "";
		        // Rebate mode shows the header and queues a background request for this item's
		        // rebate with the current session id; the pending text stays until a message
		        // reaches fanLiHandler.
		        if(youHuiName.trim().equals("返利")) {
		        	isFanLiMode = true;
		        	youHuiTop.setVisibility(View.VISIBLE);
		        	noYouHuiTop.setVisibility(View.GONE);
		        	txtMode.setText("返利模式购买");
		        	txtName.setTextSize(setFontSize());
		        	txtName.setText("正在查询商品返利...");
		        	String str_uri = "goodsid_list=" + num_iid;
					String sids = "&session="+CNetTaskDaemonSvc.sessionid_get();
					net_add_task(-1,CNetTaskDaemonSvc.RDST_ASYNLIST_GET_FENLEI_ZHI, CHelperMisc.getHostCgi("tbkurl") + str_uri + sids,
							null, false);
		        } else if(youHuiName.equals("折扣")) {
		        	isFanLiMode = false;
		        	youHuiTop.setVisibility(View.VISIBLE);
		        	noYouHuiTop.setVisibility(View.GONE);
		        	txtName.setTextSize(setFontSize());
		        	txtMode.setText("折扣模式购买");
		        	txtName.setText("折扣值为：");
		        } else {
		        	isFanLiMode = false;
		        	youHuiTop.setVisibility(View.GONE);
		        	noYouHuiTop.setVisibility(View.VISIBLE);
		        }
		        		        
		        url = intent.getStringExtra("url");
		        position = intent.getIntExtra("position", 0);
		        urlList = intent.getStringArrayListExtra("urlList");
		        nameList = intent.getStringArrayListExtra("nameList");		        
		        pic_url = intent.getStringExtra("pic_url");
		        
		        lvForward = (ListView)findViewById(R.id.lvForward);
		        webview = (WebView)findViewById(R.id.webview);
		        
		        // Zoom, DOM storage, JavaScript and file access apply to every page this WebView
		        // loads, including links followed inside it.
		        WebSettings webSettings = webview.getSettings();
		        webSettings.setSupportZoom(true); 
		        webSettings.setDomStorageEnabled(true);
		        webSettings.setJavaScriptEnabled(true);
		        webSettings.setAllowFileAccess(true); //设置可以访问文件
		        
	    		//异常设置
	    		webview.setWebViewClient(new WebViewClient() {  
	    			@Override  
	    			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	    				view.loadUrl(url);  
	    				return true;  
	    			}

	    			@Override
	    			public void onReceivedError(WebView view,
	    					int errorCode, String description, String failingUrl) {
	    				// A load error hides the spinner, so it does not stay up over a failed
	    				// page.
	    				hideProgress();
	    			}

	    			@Override
	    			public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    				showProgress();
	    			}  
	    			
	    			@Override
	    			public void onPageFinished(WebView view, String url) {
	    				hideProgress();
	    			}

	    			@Override
	    			public void onReceivedSslError(WebView view,
	    					SslErrorHandler handler, SslError error) {
	    				// cancel() stops any load whose certificate check fails, so such pages are
	    				// never shown; no error page is loaded in their place.
	    				handler.cancel();
	    			}  
	    		});
		        
		        progressBar = findViewById(R.id.show_request_progress_bar);
	    		// With no network, the bundled disconnect page is loaded instead of url.
	    		if(!CheckNetWorkIsAvailable.detect(this)) {
	    			webview.loadUrl("file:///android_asset/disconnect.html");
	    		}else {
	    			webview.loadUrl(url);
				}
	    		
			}catch(Exception e){
				// Any exception during setup is logged, written out through FileUtil.saveToFile
				// and then swallowed, so the activity stays open with whatever views were ready
				// before the failure.
				Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
				}
			}
		}
		
		/** 
		 * 重写回退键
		 */  
		@Override  
		public boolean onKeyDown(int keyCode, KeyEvent event) {  
		    if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
		        if (webview.canGoBack()) { 
		        	if(isFirstUrl) {
		        		webview.loadUrl(url);
						isFirstUrl = false;
		        	} else {
		        		finish(); 
		        	}
		        } else {  
		        	finish();
		        }  
		        // Back is always consumed here; every other key goes to the superclass.
		        return true;  
		    }  
		    return super.onKeyDown(keyCode, event);  
		}  
		
		/**
		 * Picks a text size from the display width in pixels: up to 320 gets 10, up to 540 gets
		 * 12, up to 800 gets 15, and anything wider gets 16. For example, a 720-pixel screen
		 * passes the first test, fails the 480 and 540 checks, and gets 15.
		 */
		private int setFontSize() {
			int fontSize;
			DisplayMetrics dm = new DisplayMetrics(); 
	        getWindowManager().getDefaultDisplay().getMetrics(dm); 
	        int screenWidth=dm.widthPixels;
	        int screenHeight=dm.heightPixels;
			if(screenWidth > 240 && screenWidth > 320) {
				if(screenWidth  <= 480) {
					fontSize = 12;
				} else if(screenWidth  <= 540) {
					fontSize = 12;
				} else if(screenWidth  <= 800) {
					fontSize = 15;
				} else {
					fontSize = 16;
				}
			} else {
				fontSize = 10;
			}
			return fontSize;
		}
		
		private void showOrHidenForward() {
			try{
				// Flips between GONE and VISIBLE based on the container's current state, and gives
				// each child the same visibility before setting the container itself.
				int visibility = rlyForward.getVisibility()==View.GONE?View.VISIBLE:View.GONE;
	        	for (int i = 0; i < rlyForward.getChildCount(); i++) {
					View view = rlyForward.getChildAt(i);
					view.setVisibility(visibility);
				}
				rlyForward.setVisibility(visibility);
			}catch(Exception e){
				Log.e(getClass().getName(), "showOrHidenForward ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "showOrHidenForward ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "showOrHidenForward ==>" + e1.getMessage());
				}
			}			
		}
		
		private void hidenForward() {
			try{
				// Takes the same steps as showOrHidenForward, but always sets GONE.
				for (int i = 0; i < rlyForward.getChildCount(); i++) {
					View view = rlyForward.getChildAt(i);
					view.setVisibility(View.GONE);
				}
				rlyForward.setVisibility(View.GONE);
			}catch(Exception e){
				Log.e(getClass().getName(), "showOrHidenForward ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "showOrHidenForward ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "showOrHidenForward ==>" + e1.getMessage());
				}
			}			
		}

		private void showProgress() {
			// Posting through runOnUiThread lets the WebView callbacks, or any other thread, call
			// this method.
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
				}
			});
			
		}

		private void hideProgress() {
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// INVISIBLE rather than GONE keeps the bar's space in the layout, so the page
					// does not shift when loading ends.
					progressBar.setVisibility(View.INVISIBLE);
				}
			});
			
		}
		
		@Override
		protected void onResume() {

			try{				
				super.onResume();
				MobclickAgent.onResume(this);	
				// The prompt is checked only while isShow is false, and setting it true straight
				// afterwards makes later resumes skip it. Example: the first resume shows the
				// prompt, the user taps login and isShow becomes false; on return from the login
				// screen the check runs again and shows the prompt only if app.uid is still empty.
				if(!isShow) {
					fanLiTiShi();
				}
				isShow = true;
				
			}catch (Exception e){
				Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
				}
			}
		}
		
		private void fanLiTiShi() {
			// Does nothing unless app.uid is empty and the page is in rebate mode.
			if(app.uid.length()==0 && isFanLiMode){				
				final Dialog uDialog = new Fanli_login_Dialog(this,R.style.update_Dialog);
				uDialog.setContentView(R.layout.fanli_login_dialog);
				Button okButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
				Button cancleButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
				TextView textTv = (TextView) uDialog.findViewById(R.id.message);
				textTv.setText(
					Html.fromHtml(
					"<font color=#555555>您未登录优生活，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>")
					);
				uDialog.setCanceledOnTouchOutside(false);

				uDialog.show();
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						isShow = false;
						uDialog.dismiss();
						Intent intent = new Intent(goods_detail_huodong.this, sundry_login_page.class);
						// Opens the login screen with a "loginclose" extra of "true"; this
						// activity stays beneath it.
						intent.putExtra("loginclose", "true" );
						goods_detail_huodong.this.startActivity(intent);							
					}

				});
				
				cancleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isShow = true;
						uDialog.dismiss();
					}
				});
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			isShow = false;
		}
		
		@Override 
		protected void onPause() { 
			MobclickAgent.onPause(this);
			super.onPause(); 
		}  
		/**
		 * Created along with the activity, so it handles messages on the main thread. Message 1
		 * carries the rate as a decimal string, which is multiplied by 100 and shown with two
		 * decimals: "0.05" becomes 5.0 and is shown as "商品返利5.00%". Message 0 shows "无返利". A rate
		 * that does not parse is caught and leaves the old text in place.
		 */
		private Handler fanLiHandler = new Handler(){

			public void handleMessage(Message msg) {
				try{	
					String commission_rate = "";//红利
					float cfbrl = 0 ;
					DecimalFormat df ; 
					switch (msg.what) {
						case 1:
							commission_rate = (String)msg.obj;
							cfbrl = Float.parseFloat(commission_rate) * 100;
							df = new DecimalFormat("0.00");
							commission_rate = df.format(cfbrl);
							txtName.setTextSize(setFontSize());
							txtName.setText("商品返利"+commission_rate +"%");
							break;	
						case 0:
							txtName.setTextSize(setFontSize());
							txtName.setText("无返利");
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		/**
		 * A null reply reads as "null_json". Any result other than "success" shows "无返利", sends
		 * error 274 to dispatcher_handler, zeroes m_nRecordAll and returns false.
		 */
		@Override
		/**
		 * 返利红利返回的数据	
		 * 线程中
		 */
		public boolean dispatch_in_bk__fanlizhi(CNetTaskItem task) {
			try
			{
				String sResult = task.m_json_the==null ? "null_json" :  task.m_json_the.getString("result"); 
				if( ! sResult.equals("success"))
				{	
					Message msg = Message.obtain();
					msg.what = 0;
					fanLiHandler.sendMessage(msg);
					Message m_msg_err = Message.obtain();
					m_msg_err.obj = "没有有效数据";
					m_msg_err.what = 274;
					dispatcher_handler.sendMessage(m_msg_err);
					m_nRecordAll = 0;
					return( false );
				}else
				{
					JSONArray aSheet = (JSONArray)task.m_json_the.get("arr");
					// An empty "arr" also shows "无返利", but it reports 275 and returns true.
					if( aSheet == null || aSheet.length() == 0 ) {
						Message msg = Message.obtain();
						msg.what = 0;
						fanLiHandler.sendMessage(msg);
						Message m_msg_err = Message.obtain();
						m_msg_err.obj = "返回列表为空";
						m_msg_err.what = 275;
						dispatcher_handler.sendMessage(m_msg_err);
						return( true );
					}
					// Each non-null row posts its commission_rate as a separate message. They are
					// handled in order, so with several rows the last row's rate is the one left
					// on screen.
					loadDataSize = aSheet.length();
					for (int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); nIndexRow++) {
						JSONObject json_row = aSheet.getJSONObject(nIndexRow);
						if( json_row != null ){
							String commission_rate= json_row.getString("commission_rate");
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = commission_rate;
							fanLiHandler.sendMessage(msg);
						}
					}
				}
			}
			catch( NullPointerException e ){
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
				}
				// Both catch blocks log, write to the file log and return false. A row missing
				// "commission_rate" lands here after the earlier rows have already been posted.
				return( false );
			}catch (Exception e) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
				}
				return( false );
			}		
			
			return( true );
		}
}
