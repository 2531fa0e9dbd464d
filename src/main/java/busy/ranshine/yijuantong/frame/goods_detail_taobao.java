/*
 * Shows one product's web page in a WebView and wraps it with a mode bar, prev/next navigation
 * over a list of product URLs, a share panel and several prompt dialogs. onCreate reads the
 * intent, builds the page URL and picks a mode from the "name" extra. In 返利 mode it does not load
 * the page at once: it queues a network task and arms a timer. Results come back through
 * dispatch_in_bk__fanlizhi, are posted to fanLiHandler and update the rate text until
 * FanLiTimeHandler fires. The timer then loads the page, adding default-rate parameters if no
 * result arrived. The fields position, urlList, urlParams and url are shared by the toolbar
 * buttons and the ForwardAdapter rows, which run the same navigation steps.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperInstallationId;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.CheckNetWorkIsAvailable;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;
import net.jallarex.yijuantong.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds on asynlist_general_activity, which provides net_add_task, app, max_second and
 * loadDataSize used below, and calls dispatch_in_bk__fanlizhi when the queued rate task completes.
 */
public class goods_detail_taobao extends asynlist_general_activity {

	private String TaoBaoConstParam_TTID = "";
	private String url = "";
	/**
	 * Suffix of url from the last "&ttid=" onward, so "&ttid=…&sid=…". It is appended to every
	 * urlList entry when moving between items, so each page carries the same ttid and sid.
	 */
	private String urlParams = "";
	private TextView txtName;
	private TextView ntxtName;
	/**
	 * Set once any rate reply is handled before the timer fires. The timer then loads url as is
	 * instead of adding default-rate parameters.
	 */
	private boolean isHasFanLi = false;
	/**
	 * Set by the timer; from then on fanLiHandler ignores late replies, so the label shown with
	 * the loaded page is not changed.
	 */
	private boolean isTimeOut = false;
	private String num_iid = "0";
	private String title = null;
	private TextView txtMode;
	private ImageView backImg,preImg,refImg, ivReback, fanLiShuoMing,ivForward;
	private String youHuiName = "";
	private LinearLayout youHuiTop, noYouHuiTop;
	/**
	 * Row order matters: ForwardAdapter treats row 0 as share, row 1 as previous and row 2 as
	 * next, and compares clicked names against these entries.
	 */
	private List<String> forwardNameList = new ArrayList(Arrays.asList("分享","上一件","下一件"));
	/**
	 * Parallel to forwardNameList by index; getView reads both with the same index, so the two
	 * lists must keep the same length and order.
	 */
	private Integer[] forwardLogoList = new Integer[]{R.drawable.ic_share_for_money,R.drawable.web_back_dis,R.drawable.web_pre_dis};
	private ForwardAdapter forwar_adapter;
	private RelativeLayout rlyForward;
	/**
	 * Index of the shown item in urlList. It stays -1 until onCreate reads the "position" extra,
	 * which defaults to 0 when absent.
	 */
	private int position = -1;
	private ArrayList<String> urlList;
	private ArrayList<String> nameList; 
	/**
	 * Request code for the share activity, matched again in onActivityResult.
	 */
	final int REQUEST_AUTH_SHARE_CODE = 4;
	private ListView lvForward;
	private WebView webview;
	private String pic_url;
	/**
	 * 进度条
	 */
	private View progressBar;
	
	/**
	 * The whole setup runs inside one try. An exception part way through is logged and written
	 * with FileUtil, and the screen keeps whatever was set up before the failing step.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 try {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodslist_detail_top_page_);
		backImg = (ImageView)findViewById(R.id.backImg);
		preImg = (ImageView)findViewById(R.id.preImg);
		refImg = (ImageView)findViewById(R.id.refImg);
		// Clears the flag that keeps the login prompt from showing more than once. Only
		// FanLiTimeHandler and the dialog buttons change it afterwards.
		isShow = false;
		backImg.setOnClickListener(new  View.OnClickListener(){  
			   
            @Override  
            public void onClick(View v) {  
                 // Moving before index 0 only shows a toast. In both branches the adapter is
                 // refreshed so the greyed state of the previous/next rows matches position.
                 if((position - 1) < 0){
                   Toast.makeText(goods_detail_taobao.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
                 }else{ 
                 position = position - 1;
				 // For example, with urlParams "&ttid=T&sid=S" and position 2, this loads
				 // urlList.get(2) + "&ttid=T&sid=S".
				 url = urlList.get(position) + urlParams;
				 webview.loadUrl(url);
                 }
				 forwar_adapter.notifyDataSetChanged();
            }  
        }); 
		
		preImg.setOnClickListener(new  View.OnClickListener(){  
			   
            @Override  
            public void onClick(View v) {  
            	 // Upper bound is urlList.size()-1. With three URLs and position 2, this shows the
            	 // toast and position stays at 2.
            	 if((position + 1) > urlList.size()-1){
                   Toast.makeText(goods_detail_taobao.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
                 }else{ 
              position = position + 1;
				 url = urlList.get(position) + urlParams;
				 webview.loadUrl(url);
                 }
				 forwar_adapter.notifyDataSetChanged();   
            }  
        }); 
		
		refImg.setOnClickListener(new  View.OnClickListener(){  
			   
            @Override  
            public void onClick(View v) {  
            	// Reloads the current url, or the bundled offline page when the network check
            	// fails. The url field itself is left unchanged.
            	boolean result = CheckNetWorkIsAvailable.detect(goods_detail_taobao.this);
				 if (!result) {
					webview.loadUrl("file:///android_asset/disconnect.html");
			      } else {
			    	  webview.loadUrl(url);
			      }  
            }  
        }); 

        ivReback = (ImageView)findViewById(R.id.ivReback);
        ivReback.setOnClickListener(new  View.OnClickListener(){  
			   
            @Override  
            public void onClick(View v) {  
               finish();
            }  
        });
        
        //返利、折扣、红包（说明）
        fanLiShuoMing = (ImageView)findViewById(R.id.fanLiShuoMing);
        fanLiShuoMing.setOnClickListener(new  View.OnClickListener(){  
			   
            @Override  
            public void onClick(View v) {  
            	
            	final Dialog uDialog = new Update_Verson_Dialog(
						goods_detail_taobao.this, R.style.update_Dialog);
				uDialog.setContentView(R.layout.fanli_shuoming_dialog);
				TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
				TextView txt = (TextView) uDialog.findViewById(R.id.message);
				// Both branches set the same title; only the message body differs, chosen by
				// goodslist_vip.isZheKou.
				if(!goodslist_vip.isZheKou){ 
					title.setText("红包规则提示");
					txt.setText(Html.fromHtml("<font color=#555555>  登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
				 }else{
					 title.setText("红包规则提示");
					 txt.setText("  登录VIP获取折扣代码，将商品折扣代码提交给淘宝掌柜即可尊享超值VIP价哦 ~");
				 }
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
        
        
        ivReback = (ImageView)findViewById(R.id.ivReback);
        ivReback.setOnClickListener(new  View.OnClickListener(){  
			   
            @Override  
            public void onClick(View v) {  
               finish();
            }  
        });
        
      //分享赚钱
        ivForward = (ImageView)findViewById(R.id.ivForward);
        ivForward.setOnClickListener(new  View.OnClickListener(){  
			   
            @Override  
            public void onClick(View v) {  
               showOrHidenForward();
            }  
        });
        
        
        // Panel that holds lvForward. showOrHidenForward and hidenForward change its visibility
        // together with all of its children.
        rlyForward = (RelativeLayout) findViewById(R.id.rlyForward);
        
        //隐藏分享转发
        RelativeLayout rlyParent = (RelativeLayout) findViewById(R.id.rlyParent);
		   rlyParent.setClickable(true);
		   // Any click, long click or touch on the parent hides the share panel.
		   rlyParent.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   hidenForward();
		}
		});

		   rlyParent.setLongClickable(true);
		   rlyParent.setOnLongClickListener(new View.OnLongClickListener() {
		   @Override
		   public boolean onLongClick(View v) {
			     hidenForward();
			 // Returning false leaves the long click unconsumed, so other handling of it still
			 // runs.
			 return false;
		}
		});


		   rlyParent.setOnTouchListener(new View.OnTouchListener() {

		   public boolean onTouch(View v, MotionEvent event) {
			    hidenForward(); 
			 // Returning false lets the touch continue to normal dispatch after the panel is
			 // hidden.
			 return false;
		}
		});
        
        youHuiTop = (LinearLayout)findViewById(R.id.youHuiTop);
        noYouHuiTop = (LinearLayout)findViewById(R.id.noYouHuiTop);
        txtName = (TextView) findViewById(R.id.txtName);
        ntxtName = (TextView) findViewById(R.id.ntxtName);
        txtMode = (TextView)findViewById(R.id.txtMode);
        txtMode.setTextSize(setFontSize());
        Intent intent = getIntent();
        num_iid = intent.getStringExtra("num_iid");
        title = intent.getStringExtra("title");
        youHuiName = intent.getStringExtra("name");
        if (youHuiName == null) youHuiName = "";
        // Trimmed comparison only for 返利; the other modes need an exact match. A missing extra was
        // turned into "" above, so it falls through to the last else.
        if(youHuiName.trim().equals("返利")){ 
        	isFanLiMode = true;
        	youHuiTop.setVisibility(View.VISIBLE);
        	noYouHuiTop.setVisibility(View.GONE);
        	txtMode.setText("返利模式购买");
        	txtName.setText("正在查询商品返利...");
    		// Queues the rate lookup for this num_iid. Its reply arrives in
    		// dispatch_in_bk__fanlizhi.
    		String str_uri = "goodsid_list="+num_iid;
    		net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_FENLEI_ZHI, CHelperMisc.getHostCgi("tbkurl")+str_uri, null,
    				false);
			Message msg = Message.obtain();
			// max_second is in seconds. For example "5" delays the timer message by 5000 ms, and
			// only then is the page loaded in this mode.
			FanLiTimeHandler.sendMessageDelayed(msg,Long.parseLong(max_second) * 1000);
 	    }else if(youHuiName.equals("折扣")){
 	    	isFanLiMode = false;
 	    	youHuiTop.setVisibility(View.VISIBLE);
        	noYouHuiTop.setVisibility(View.GONE);
        	txtMode.setText("折扣模式购买");
        	txtName.setText("折扣值为：");
 	    	
 	    }else if(youHuiName.equals("红包")){
 	    	// 红包 mode shows the plain top bar. The label and prompt depend on
 	    	// CNetTaskDaemonSvc.fanli_mark being "F" and on goodslist_vip.isZheKou.
 	    	isFanLiMode = false;
 	    	youHuiTop.setVisibility(View.GONE);
        	noYouHuiTop.setVisibility(View.VISIBLE);
        	if(CNetTaskDaemonSvc.fanli_mark.equals("F")){
        	   if(goodslist_vip.isZheKou){
        		// this.title is the intent's title string. In this branch it is shown as the
        		// discount code.
        		ntxtName.setText("商品折扣码："+this.title);
        		
        		//VIP获取折扣码提示语句
     			final Dialog uDialog = new Update_Verson_Dialog(
     					goods_detail_taobao.this, R.style.update_Dialog);
     			uDialog.setContentView(R.layout.vip_shuoming_dialog);
     			TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
     			TextView txt = (TextView) uDialog.findViewById(R.id.message);
     			Button okButton = (Button) uDialog.findViewById(R.id.dialog_ok);
     			uDialog.setCanceledOnTouchOutside(false);
     			uDialog.show();
     			okButton.setOnClickListener(new View.OnClickListener() {
     				@Override
     				public void onClick(View v) {
     					uDialog.dismiss();
     			}
     	    });
        	   }else{  
           	ntxtName.setText("商品详情页");
           	
           	//红包提示语句
           	hongBaoTiShi();
        	   }
        	}else if(goodslist_vip.isZheKou){
        	// When fanli_mark is not "F" and the item is a discount one, the user is asked to log
        	// in through vipTiShi instead of seeing the code.
        	ntxtName.setText("登录VIP查看折扣码");
        	
        	//VIP提示语句
        	vipTiShi();
         }else{
             	ntxtName.setText("商品详情页");
             	
             	//红包提示语句
             	hongBaoTiShi();
              }
 	    	
 	    }else if(youHuiName.equals("拍拍")){
 	    	isFanLiMode = false;
 	    	youHuiTop.setVisibility(View.VISIBLE);
        	noYouHuiTop.setVisibility(View.GONE);
        	txtMode.setText("返利模式购买");
        	txtName.setText("商品详细信息");
 	    	
 	    }else{
 	    	isFanLiMode = false;
 	    	youHuiTop.setVisibility(View.GONE);
        	noYouHuiTop.setVisibility(View.VISIBLE);
 	    }
		// The base URL from the intent gets the ttid value and then "&sid=" followed by an
		// identifier.
		url = intent.getStringExtra("url");
		KeeperSundrySetting app = (KeeperSundrySetting) this
				.getApplication();
		url += ("&ttid=" + TaoBaoConstParam_TTID + app.s_str_product_release_ver + "&sid=");
		ServicePreferences sp = new ServicePreferences(this);
		Map<String, String> data = sp.getPreferences();
		// The sid is the stored taobao_access_token when it is present and not blank. Otherwise
		// the installation id is used, so a value always follows "&sid=".
		if (data != null && data.containsKey("taobao_access_token")) {
			String access_token = data.get("taobao_access_token");
			if (access_token != null && access_token.trim().length() != 0) {
				url += (access_token);
			} else {
				url += (KeeperInstallationId.id(this));
			}
		} else {
			url += (KeeperInstallationId.id(this));
		}
		// Must run after the sid is appended so that urlParams includes it. The "position",
		// "urlList" and "pic_url" extras read next feed navigation and sharing.
		urlParams = url.substring(url.lastIndexOf("&ttid="));
		position = intent.getIntExtra("position", 0);
		urlList = intent.getStringArrayListExtra("urlList");
		nameList = intent.getStringArrayListExtra("nameList");
		pic_url = intent.getStringExtra("pic_url");
		
		lvForward = (ListView) findViewById(R.id.lvForward);
		webview = (WebView) findViewById(R.id.webview);
		webview.setVerticalScrollBarEnabled(false); 
		webview.setHorizontalScrollBarEnabled(false);
		webview.requestFocus();  //使WebView获得焦点，进而它才能响应键盘和拖拽事件,并且监听
		WebSettings webSettings = webview.getSettings();
		webSettings.setSupportZoom(true);
		// Pages are never served from cache, so prev/next and refresh always fetch again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		// Keeps link clicks inside this WebView and ties the progress bar to page start, finish
		// and error.
		webview.setWebViewClient(new WebViewClient(){  

        /** 
         * 在WebView中而不是系统默认浏览器中显示页面 
         * 
         */  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Loading the link here and returning true stops the system from opening another app
            // for it.
            view.loadUrl(url);  
            return true;  
          }  
        @Override  
        public void onReceivedError(WebView view, int errorCode,  
                String description, String failingUrl) {  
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
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
          // Cancelling on any SSL error stops that load. onReceivedError is not called for it, so
          // the progress bar may stay shown.
          handler.cancel();
      } 

});
		
		progressBar = this
				.findViewById(R.id.show_request_progress_bar);
		forwar_adapter = new ForwardAdapter(this);
		lvForward.setAdapter(forwar_adapter);
		// Touching the page hides the share panel; returning false keeps scrolling and clicks
		// working.
		webview.setOnTouchListener(new View.OnTouchListener() {

		   public boolean onTouch(View v, MotionEvent event) {
			    hidenForward(); 
			  return false;
		}
		});
		webview.setFocusable(true);
		// Gaining focus also hides the panel; losing focus does nothing.
		webview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		         
		         public void onFocusChange(View view, boolean hasFocus) {
		            if (hasFocus) {
		               hidenForward();
		            }
		         }
		      }); 
		//返利模式在查询返利之后加载
		if (!isFanLiMode) {
			// Only non-返利 modes load here. In 返利 mode FanLiTimeHandler does the first load.
			if (CheckNetWorkIsAvailable.detect(this)) {
				webview.loadUrl(url);
			} else {
				webview.loadUrl("file:///android_asset/disconnect.html");
			}
		}
		 } catch (Exception e) {
				Log.e(getClass().getName(),
						"onCreate ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "."
							+ "onCreate ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "onCreate ==>"
							+ e1.getMessage());
				}
			}
	}
	
	class JavaScriptInterface {

	    public void getHTML(String html) {

	        Log.v("html==", html);

	        Message msg = new Message();
	        Bundle bd = new Bundle();
	        html = html.replace("<head></head>","").replace("========","")
	        		.replace("<body>\n", "").replace("</body>","")
	        		.replace("<html>","").replace("</html>","");

	    }
	}
	
	
	/**
	* 根据不同手机设置不同字体大小
	*/
	private int setFontSize(){
		// Only the width is used. For example 720 px gives 15, 480 gives 12, 1080 gives 16 and 320
		// or less gives 10.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHight = dm.heightPixels;


		int result = 0;
		// Because both tests are greater-than, any width of 320 or less takes the else branch.
		if(screenWidth>240&&screenWidth>320){
			if(screenWidth<=480){
				result=12;
			}else if(screenWidth<=540){
				result=12;
			}else if(screenWidth<=800){
				result=15;
			}else{
				result=16;
			}
		}else{
			result=10;
			}
		return result;
		}
	
	/**
	 * Toggles the share panel: GONE becomes VISIBLE and any other state becomes GONE. Every child
	 * gets the same visibility so none stays shown or hidden on its own.
	 */
	private void showOrHidenForward(){
		try {
			       int visibility = rlyForward.getVisibility() == View.GONE ? View.VISIBLE: View.GONE;
				for(int i=0;i<rlyForward.getChildCount();++i){
				View v = rlyForward.getChildAt(i);
				v.setVisibility(visibility);
				}
			 rlyForward.setVisibility(visibility);
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"showOrHidenForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "showOrHidenForward ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "showOrHidenForward ==>"
						+ e1.getMessage());
			}
		}
	}
	
	/**
	 * Unconditional hide, called from touch, long-click, click and focus listeners. Its log text
	 * uses the showOrHidenForward label.
	 */
	private void hidenForward(){
		try {
			for(int i=0;i<rlyForward.getChildCount();++i){
			View v = rlyForward.getChildAt(i);
			v.setVisibility(View.GONE);
			}
		 rlyForward.setVisibility(View.GONE);
	} catch (Exception e) {
		Log.e(getClass().getName(),
				"showOrHidenForward ==>" + e.getMessage());
		try {
			FileUtil.saveToFile(getClass().getName() + "."
					+ "showOrHidenForward ==>" + e.getMessage());
		} catch (IOException e1) {
			Log.e(getClass().getName(), "showOrHidenForward ==>"
					+ e1.getMessage());
		}
	}
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgress() {runOnUiThread(new Runnable() {public void run() {progressBar.setVisibility(View.VISIBLE);}});}
	
	/**
	 * 隐藏进度条
	 */
	private void hideProgress() {runOnUiThread(new Runnable() {public void run() {progressBar.setVisibility(View.INVISIBLE);}});}

	/**
	 * Adapter for the share panel rows. It reads the activity's forwardNameList, forwardLogoList,
	 * position, urlList and url, so notifyDataSetChanged after any move redraws the rows with
	 * current state.
	 */
	public class ForwardAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public ForwardAdapter(Context c) {
			context = c;
			mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return forwardNameList.size();
		}

		public Object getItem(int position) {
			return forwardNameList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ForwardHolder holder = null;
			final int index = position;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lsvw_taobao_baobei_forward_item,null);
				holder = new ForwardHolder();
				holder.ivForward = (ImageView)convertView.findViewById(R.id.ivForward);
				holder.txtName = (TextView)convertView.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} else {
				holder = (ForwardHolder) convertView.getTag();
			}
			final String name = forwardNameList.get(index);
			final Integer forward = forwardLogoList[index];
			if (name != null) {
				holder.txtName.setText(name);
				holder.txtName.setTextColor(Color.BLACK);
				// Row 1 turns grey when at the first item and row 2 turns grey at the last. Both
				// reset to black first, so a reused view never keeps an old grey state.
				if(index>0){
					if(index==1){
					if(goods_detail_taobao.this.position == 0){
						holder.txtName.setTextColor(Color.GRAY);
					}
					}else{
					if(goods_detail_taobao.this.position==(urlList.size()-1)){
						holder.txtName.setTextColor(Color.GRAY);
					}
					}
				}
			}
			if (forward != null) {
				holder.ivForward.setImageResource(forward);
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The action is chosen by comparing the row's name with forwardNameList
					// entries, not by index.
					if(name.equals(forwardNameList.get(0))){
						        Intent intent = new Intent();
					    		intent.setClass(goods_detail_taobao.this, WXEntryActivity.class);
					    		// Splitting on "&sid=" drops the sid and everything after it from
					    		// the shared link. The result comes back in onActivityResult with
					    		// REQUEST_AUTH_SHARE_CODE.
					    		intent.putExtra("click_url", url.split("&sid=")[0]);
					    		intent.putExtra("pic_url", pic_url);
					    		intent.putExtra("title", title);
					    		KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
					    		app.baobeiState = true;
					    		 startActivityForResult(intent, REQUEST_AUTH_SHARE_CODE);	
					}else if(name.equals(forwardNameList.get(1))){  //上一件
						 if((goods_detail_taobao.this.position - 1) < 0){
	                       Toast.makeText(goods_detail_taobao.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
	                     }else{ 
	                     goods_detail_taobao.this.position = goods_detail_taobao.this.position - 1;
					     url = urlList.get(goods_detail_taobao.this.position) + urlParams;
					     webview.loadUrl(url);
	                     }
						 forwar_adapter.notifyDataSetChanged();                        	
					}else{                               //下一件
						   if((goods_detail_taobao.this.position + 1) > urlList.size()-1){
	                       Toast.makeText(goods_detail_taobao.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
	                     }else{
	                     goods_detail_taobao.this.position = goods_detail_taobao.this.position + 1;
					     url = urlList.get(goods_detail_taobao.this.position) + urlParams;
					     webview.loadUrl(url);
	                     }
						 forwar_adapter.notifyDataSetChanged();
					}
					// Called after every row action. The panel was visible to receive the click,
					// so this toggle hides it.
					showOrHidenForward();
				}
			});
			return convertView;
		}

		private class ForwardHolder {
			ImageView ivForward;
			TextView txtName;
		}
	}
	
	@Override
	protected void onResume() {
		 try {
		    super.onResume();
			MobclickAgent.onResume(this);
		 } catch (Exception e) {
				Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>"
							+ e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
				}
			}
	}
	
	/**
	 * Fires once, max_second seconds after the rate lookup is queued. onDestroy removes it if the
	 * screen closes first.
	 */
	Handler FanLiTimeHandler = new Handler() {  
		  
        public void handleMessage(Message msg) {  
             // Set before anything else so replies handled after this point leave the label alone.
             isTimeOut = true;
      		  boolean result = CheckNetWorkIsAvailable.detect(goods_detail_taobao.this);
				 if (!result) {
					webview.loadUrl("file:///android_asset/disconnect.html");
			      } else {
			    	  try{
			    	  // A reply already handled means url is loaded unchanged. Otherwise the
			    	  // default rate is shown and passed to the page.
			    	  if(isHasFanLi){
			    		  webview.loadUrl(url);
			    	  }else{
			    	  Log.d("defaultrate","没有查到返利值，默认返利值为："+KeeperSundrySetting.defaultRate);
		    	      // Adds the default rate, a timeout case marker and the session id to url, so
		    	      // a later refresh also carries them. urlParams was fixed earlier and does
		    	      // not.
		    	      url = url+"&ratetip_value="+KeeperSundrySetting.defaultRate+
		     		         "&ratetip_case=tbk_timeout&sessionid="+CNetTaskDaemonSvc.sessionid_get();
			    	  DecimalFormat df = new DecimalFormat("0.00");
					  String return_percent_value_str = "";
					  // For example defaultRate "0.1" gives 10. With mark "F" that is 10×0.85 →
					  // "8.50%"; otherwise 10×0.425 → "4.25%".
					  float return_percent_value = Float.parseFloat(KeeperSundrySetting.defaultRate) * 100;
					  if(CNetTaskDaemonSvc.fanli_mark.equals("F")){
					  return_percent_value_str = df.format(return_percent_value*0.85)+"%";
					  txtName.setTextSize(setFontSize());
					  txtName.setText(Html.fromHtml("<font size='20'> 商品返利"+return_percent_value_str
								+"</font> <br><font size='10'>以实际到账返利为准</font>"));
					  }else{
						  return_percent_value_str = df.format(return_percent_value*0.425)+"%";
						  txtName.setTextSize(setFontSize());
						  txtName.setText(Html.fromHtml("<font size='20'> 商品返利"+return_percent_value_str
									+"</font> <br><font size='10'>以实际到账返利为准</font>"));
					  }
			    	  webview.loadUrl(url);
	                 }
			      }catch(Exception e){
			    	  
			    	  e.printStackTrace();
			      }
			    }
			  // The login prompt is tried at most once per timer firing. isShow then stays true
			  // unless the dialog's login button clears it.
			  if(!isShow){ 
			    fanLiTiShi();
			  }
			  isShow = true;
        }  
	};
	
	/**
	 * Receives messages posted by dispatch_in_bk__fanlizhi. what=1 carries a commission_rate
	 * string in obj; what=0 asks for the default rate.
	 */
	Handler fanLiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1: {
					try{
						// Once the timer has fired, a late reply changes nothing, not even
						// isHasFanLi.
						if(!isTimeOut){
					    isHasFanLi = true;
						 String commission_rate = msg.obj.toString();
						 float return_percent_value = 0.0f;
						 String return_percent_value_str = "";
						 return_percent_value = Float.parseFloat(commission_rate);
						 if(CNetTaskDaemonSvc.fanli_mark.equals("F")){
						 // For example commission_rate "0.2" with mark "F" gives 0.2×0.85×100 =
						 // 17, shown as "商品返利17.00%". Otherwise it is 0.2×0.425×100 = 8.5, shown
						 // as "8.50%".
						 return_percent_value = (float) (return_percent_value * 0.85 * 100);
						 }else{
						 return_percent_value = (float) (return_percent_value * 0.425 * 100);
						 }
						 DecimalFormat df = new DecimalFormat("0.00");
						 return_percent_value_str = df.format(return_percent_value);
						 txtName.setText("商品返利" + return_percent_value_str + "%");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
					}
				// Same default-rate calculation and text as the timer's fallback. It also sets
				// isHasFanLi, so the timer later loads url without the ratetip parameters.
				case 0: {
					try {
					if(!isTimeOut){
				    isHasFanLi = true;
					DecimalFormat df = new DecimalFormat("0.00");
					String return_percent_value_str = "";
					float return_percent_value = Float.parseFloat(KeeperSundrySetting.defaultRate) * 100;
					if(CNetTaskDaemonSvc.fanli_mark.equals("F")){
						return_percent_value = (float) (return_percent_value*0.85);
						 return_percent_value_str = String
									.valueOf(df.format(return_percent_value))
									+ "%";
					}else{
						return_percent_value = (float) (return_percent_value*0.425);
						 return_percent_value_str = String
									.valueOf(df.format(return_percent_value))
									+ "%";
					}
					txtName.setText(Html.fromHtml("<font size='20'> 商品返利"+return_percent_value_str
							+"</font> <br><font size='10'>以实际到账返利为准</font>"));
					}
					
					// Applied even after the timeout, unlike the text update above.
					txtName.setTextSize(setFontSize());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 返利提示语句
	 */
	private void fanLiTiShi(){
		try {
			// The prompt appears only in 返利 mode and only when app.uid is empty.
			if(app.uid.length()==0&&isFanLiMode){
				final Dialog uDialog = new Fanli_login_Dialog(goods_detail_taobao.this,
						R.style.update_Dialog);
				uDialog.setContentView(R.layout.fanli_login_dialog);
				Button okButton = (Button) uDialog
						.findViewById(R.id.dialog_down_load);
				final Button cancleButton = (Button) uDialog
						.findViewById(R.id.dialog_cancel);
				TextView textTv = (TextView) uDialog.findViewById(R.id.message);
				textTv.setText(Html.fromHtml("<font color=#555555>您未登录优生活，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
				uDialog.setCanceledOnTouchOutside(false);
				uDialog.show();
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Clearing isShow before opening the login screen lets the prompt show
						// again on a later timer firing.
						isShow = false;
						uDialog.dismiss();
						Intent intent = new Intent(goods_detail_taobao.this,
								sundry_login_page.class);
						intent.putExtra("loginclose", "true");
						startActivity(intent);
					}
				});
				cancleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling keeps isShow true, so the prompt is not shown again.
						isShow = true;
						uDialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 红包提示语句
	 */
	private void hongBaoTiShi(){
		// Built and shown each time it is called, with no isShow check; the OK button only
		// dismisses it.
		final Dialog uDialog = new Update_Verson_Dialog(
				goods_detail_taobao.this, R.style.update_Dialog);
		uDialog.setContentView(R.layout.hongbao_login_dialog);
		TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
		TextView txt = (TextView) uDialog.findViewById(R.id.message);
		title.setText("红包规则提示");
		txt.setText(Html.fromHtml("<font color=#555555>\n登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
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
	
	/**
	 * VIP提示语句
	 */
	private void vipTiShi(){
		// Asks the user to log in to see the discount code. The login screen chosen depends on
		// fanli_mark.
		final Dialog uDialog = new Fanli_login_Dialog(goods_detail_taobao.this,
				R.style.update_Dialog);
		uDialog.setContentView(R.layout.vip_login_dialog);
		Button okButton = (Button) uDialog
				.findViewById(R.id.dialog_down_load);
		final Button cancleButton = (Button) uDialog
				.findViewById(R.id.dialog_cancel);
		TextView textTv = (TextView) uDialog.findViewById(R.id.message);
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.show();
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShow = false;
				uDialog.dismiss();
				Intent intent;
				// Mark "G" opens vip_login_page and any other mark opens sundry_login_page. Both
				// are told "loginclose" = "true".
				if(CNetTaskDaemonSvc.fanli_mark.equals("G")){
		    	 intent = new Intent(goods_detail_taobao.this,
						vip_login_page.class);
		    	 intent.putExtra("loginclose", "true");
				}else{
				 intent = new Intent(goods_detail_taobao.this,
						sundry_login_page.class);
				 intent.putExtra("loginclose", "true");
				}
				startActivity(intent);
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
	
	@Override
	protected void onDestroy() {
		// Drops the pending timer message so no page load or prompt runs after the screen is gone.
		FanLiTimeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		isShow = false;
	}
	
	/**
	 * Chosen in onCreate from the "name" extra. It decides whether onCreate loads the page and
	 * whether fanLiTiShi can show its prompt.
	 */
	private boolean isFanLiMode = false;
	final List<String> fanLiList = new ArrayList<String>();
	ArrayAdapter<String> fanLiAdapter = null;
	/**
	 * Guards the 返利 login prompt. It is reset in onCreate and onDestroy and changed by the timer
	 * and by the prompt's buttons.
	 */
	private boolean isShow = false;
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the share request is handled. Each of the "xinLang" and "qq" extras shows its own
		// toast and is skipped when absent.
		switch (requestCode) {
		case REQUEST_AUTH_SHARE_CODE:
			if (resultCode == RESULT_OK) {
				String xinLang_msg = data.getStringExtra("xinLang");
				if(xinLang_msg!=null){
					if(xinLang_msg.equals("ok")){
						Toast.makeText(this, "新浪微博发布成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "新浪微博发布失败", Toast.LENGTH_SHORT).show();
					}
				}
				String qq_msg = data.getStringExtra("qq");
				if(qq_msg!=null){
					if(qq_msg.equals("ok")){
						Toast.makeText(this, "腾讯微博发布成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "腾讯微博发布失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatch_in_bk__fanlizhi(CNetTaskItem t) {
		try{
			boolean bRet = false;
			JSONObject aTheResult = t.m_json_the;
			// A null reply becomes "null_json", which fails the success check and takes the
			// default-rate path.
			String sResult = (aTheResult == null ? "null_json" : aTheResult
					.getString("result"));
			if (sResult.equals("success")) //success=表示这次接口有正常应答
			{ 
		     JSONArray aSheet = (JSONArray)aTheResult.get("arr");
	    	 if (aSheet != null && aSheet.length() != 0) {
			  // loadDataSize is set to the row count here, so the loop covers every row.
			  loadDataSize =  aSheet.length(); 
	    	 int nIndexRow = 0;
				// One message per row; rows are handled in order, so the last row's rate ends up
				// in the label.
				while (nIndexRow < loadDataSize && nIndexRow < aSheet.length()) 
				{
					JSONObject aRowSheet = aSheet.getJSONObject(nIndexRow);
					if (aRowSheet != null) 
					{
					String commission_rate = aRowSheet.getString("commission_rate");
					  Message msg = Message.obtain();
			            msg.what = 1;
			            msg.obj = commission_rate;
			            fanLiHandler.sendMessage(msg);
					}
					nIndexRow++;
				}  
				bRet = true;
			}
	    	 else{
	    		 Message msg = Message.obtain();
					msg.what = 0;
					fanLiHandler.sendMessage(msg);
					bRet = true;
	    	 }
			} else {
				// Here bRet stays false, so a non-success reply returns false even though the
				// default-rate message was sent.
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
			}
			return bRet;
		} catch (NullPointerException e) {
			Log.e(getClass().getName(),
					"run_in_back_thread__copy_data_to_ui__list ==>"
							+ e.getMessage());
			try {
				// The default-rate message is posted before the file write, so the label still
				// updates even if saving the log fails.
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
				FileUtil.saveToFile(getClass().getName() + "."
						+ "run_in_back_thread__copy_data_to_ui__list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>"
								+ e1.getMessage());
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"run_in_back_thread__copy_data_to_ui__list ==>"
							+ e.getMessage());
			try {

				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
				FileUtil.saveToFile(getClass().getName() + "."
						+ "run_in_back_thread__copy_data_to_ui__list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>"
								+ e1.getMessage());
			}
		}
		// Reached only after an exception; the success paths return from the try above.
		return false;
	}
}
