/*
 * Shows one product page in a WebView and lets the user step through a list of product URLs passed
 * in the starting Intent, with a share action and rebate, discount or red-packet prompts chosen by
 * the Intent's "name" extra. onCreate picks the mode, builds the first URL with the tracking and
 * session suffix, and loads it. The back, next and forward-menu handlers all move the shared
 * position index over urlList and reload. In rebate mode a network task is queued, and
 * dispatch_in_bk__fanlizhi later posts the rebate rate to fanLiHandler, which updates txtName on
 * the UI thread.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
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

public class goods_detail_paipai extends  asynlist_general_activity {
	private String TaoBaoConstParam_TTID="";
	private String url="";
	private String urlParams="";
	private String youHuiName="";
	private String num_iid="0";
	private String title=null;
	private ImageView ivReback;
	private TextView ntxtName;
	private LinearLayout  youHuiTop,noYouHuiTop;
	private RelativeLayout rlyForward;
	private ImageView ivForward,fanLiShuoMing;
	private  ImageView backImg,preImg,refImg;


	/**
	 * Index 0 is share, 1 is previous and 2 is next; the click handler in ForwardAdapter matches
	 * on these exact strings, so renaming or reordering entries changes which action runs.
	 */
	private List<String> forwardNameList=new ArrayList<String>(Arrays.asList("分享","上一件","下一件"));
	/**
	 * Parallel to forwardNameList: getView reads both arrays with the same index, so the two must
	 * keep the same length.
	 */
	private Integer[] forwardLogoList=new Integer[]{R.drawable.ic_share_for_money,R.drawable.web_back_dis,R.drawable.web_pre_dis};
	private WebView webview;
	private ListView  lvForward;
	private ForwardAdapter forwar_adapter;
	private TextView txtName,txtMode;
	/**
	 * Index of the current page in urlList; stays -1 until onCreate reads the "position" extra,
	 * which defaults to 0.
	 */
	private int position=-1;

	private ArrayList<String> urlList;
	private String pic_url;

	private JavaScriptInterface aliasInHtml;
	
	private ArrayList<String> nameList;
	
	private View progressBar;
	
	private final int REQUEST_AUTH_SHARE_CODE=4;
	private List<String> fanLiList=new ArrayList<String>();
    private ArrayAdapter<String> fanLiAdapter = null ;
    private boolean isFanLiMode = false;
	/**
	 * Everything is wired inside one try block, so any exception during setup is only logged and
	 * written to file, and the activity stays open with whatever views were bound before the
	 * failure.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try{
			//去掉顶部的字
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.goodslist_detail_paipai_page_);
			backImg=(ImageView) this.findViewById(R.id.backImg);
			preImg=(ImageView) this.findViewById(R.id.preImg);
			refImg=(ImageView) this.findViewById(R.id.refImg);
			
			backImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Already at index 0: only a toast is shown. Otherwise position is
					// pre-decremented and the saved urlParams suffix is re-attached, so the
					// earlier item keeps the same ttid and sid.
					if((position-1)<0){
						Toast.makeText(goods_detail_paipai.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
					}else{
						url = urlList.get(--position)+urlParams;
						webview.loadUrl(url);
				
					}
					// Runs even when the move was refused, so getView recolours the previous and
					// next labels for the current position.
					forwar_adapter.notifyDataSetChanged();
				}
			});
			
			preImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For example, with three URLs and position 2, the sum 3 is greater than the
					// last index 2, so the user is told this is the last item and nothing loads.
					if((position+1)>urlList.size()-1){
						Toast.makeText(goods_detail_paipai.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
					}else{
						url = urlList.get(++position)+urlParams;
						webview.loadUrl(url);
					}
					forwar_adapter.notifyDataSetChanged();
				}
			});
			refImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Refresh reloads the current url, or shows the bundled offline page when no
					// network is detected, the same check used for the first load.
					if(CheckNetWorkIsAvailable.detect(goods_detail_paipai.this)==false){
						webview.loadUrl("file:///android_asset/disconnect.html");
					}else{
						webview.loadUrl(url);
					}
				}
			});
			//退后按钮
			ivReback=(ImageView) findViewById(R.id.ivReback);
			ivReback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			//返利模式下的使用说明
			fanLiShuoMing=(ImageView) findViewById(R.id.fanLiShuoMing);
			fanLiShuoMing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 final  Dialog uDialog = new Update_Verson_Dialog(goods_detail_paipai.this,R.style.update_Dialog);
					 uDialog.setContentView(R.layout.fanli_shuoming_dialog);
					 
					 TextView title = (TextView)uDialog.findViewById(R.id.pro_cvs);
					 TextView txt = (TextView)uDialog.findViewById(R.id.message);
					// The static goodslist_vip.isZheKou flag decides whether the help dialog
					// explains rebates or red packets.
					if(goodslist_vip.isZheKou)
					{
						title.setText("返利规则提示");
						txt.setText("去淘宝网/天猫下单，订单付款后并不能立即在优生活网上看到返利和订单哦，在确认收货后24小时内即可看到");
					}
					else
					{
						title.setText("红包规则提示");
						txt.setText(Html.fromHtml("<font color=#555555>  登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
					}
					 Button okButton=(Button) uDialog.findViewById(R.id.dialog_ok);
					 uDialog.setCanceledOnTouchOutside(false);
					 uDialog.show();					
					 okButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							uDialog.dismiss();
						}
					});
				}
			});
			//退后按钮
			ivReback=(ImageView) findViewById(R.id.ivReback);
			ivReback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			//更多按钮
			ivForward=(ImageView) findViewById(R.id.ivForward);
			ivForward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOrHidenForward();
				}
			});
			rlyForward=(RelativeLayout) this.findViewById(R.id.rlyForward);
			RelativeLayout rlyParent=(RelativeLayout) findViewById(R.id.rlyParent);
			rlyParent.setClickable(true);
			rlyParent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hidenForward();
				}
			});
			rlyParent.setLongClickable(true);
			rlyParent.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					hidenForward();
					return false;
				}
			});
			
			rlyParent.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hidenForward();
					return false;
				}
			});
			//红包模式顶部模块
			noYouHuiTop = (LinearLayout) findViewById(R.id.noYouHuiTop) ;
			youHuiTop = (LinearLayout) findViewById(R.id.youHuiTop);
			txtName= (TextView) findViewById(R.id.txtName);
			ntxtName= (TextView) findViewById(R.id.ntxtName);
			txtMode= (TextView) findViewById(R.id.txtMode);
			// Text size comes from the screen width; see setFontSize.
			txtMode.setTextSize(setFontSize());
			
			Intent intent=this.getIntent();
			num_iid = intent.getStringExtra("num_iid");
			title = intent.getStringExtra("title");
			youHuiName = intent.getStringExtra("name");
			if(youHuiName==null) youHuiName="";
			// Only the rebate label is trimmed before comparing; the other labels must match
			// exactly. Any unknown or missing label falls through to the final else: plain header,
			// no rebate mode.
			if(youHuiName.trim().equals("返利"))
			{
				// isFanLiMode is read later by fanLiTiShi in onResume to decide whether to prompt
				// for login.
				isFanLiMode = true;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("正在查询商品返利...");
				// Only this mode queries the rebate rate: the query is
				// "goodsid_list=<num_iid>&session=<session id>", appended to the host CGI for
				// "tbkurl". Until the reply arrives, txtName shows the "querying" text.
				String str_uri="goodsid_list="+num_iid;
				String sids = "&session="+CNetTaskDaemonSvc.sessionid_get();
				this.net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_FENLEI_ZHI, CHelperMisc.getHostCgi("tbkurl")+str_uri+sids, null,false);
			}
			else if(youHuiName.equals("折扣"))
			{
				isFanLiMode = false;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("折扣模式购买");
				txtName.setText("折扣值为：");
			}else if(youHuiName.equals("红包")){
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);
				
				// A fanli_mark of "F" shows the discount code from the title extra, or the
				// red-packet rules. Any other mark shows a VIP login prompt instead when isZheKou
				// is set.
				if(CNetTaskDaemonSvc.fanli_mark.equals("F"))
				{
					//标识F时的处理
					if(goodslist_vip.isZheKou)
					{
						ntxtName.setText("商品折扣码："+title);
						final Dialog uDialog = new Update_Verson_Dialog(goods_detail_paipai.this,R.style.update_Dialog);
					    uDialog.setContentView(R.layout.vip_shuoming_dialog);
					    TextView view1 = (TextView)uDialog.findViewById(R.id.pro_cvs);
					    TextView view2 = (TextView)uDialog.findViewById(R.id.message);
						Button okButton=(Button) uDialog.findViewById(R.id.dialog_ok);
						uDialog.setCanceledOnTouchOutside(false);
						uDialog.show();					
						okButton.setOnClickListener(new OnClickListener() {
						
							@Override
							public void onClick(View v) {
								uDialog.dismiss();
							}
						});
					}else{
						ntxtName.setText("商品详情页");		
					 //弹出红包规则提示框
						hongBaoTiShi();
				    }
					
				}else{
					if(goodslist_vip.isZheKou)
					{
						ntxtName.setText("登录VIP查看折扣码");
						 //弹出VIP登录提示框
						vipTiShi();
					}else{
						ntxtName.setText("商品详情页");			
						//弹出红包规则提示框
						hongBaoTiShi();
					}
			
				}
			}else if(youHuiName.equals("拍拍")){
				// This label also sets rebate mode, so fanLiTiShi can prompt for login, but it
				// queues no rate query and keeps a fixed header.
				isFanLiMode = true;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("商品详细信息");
			}else{
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);
			}
			
			url = intent.getStringExtra("url");
			//首先获取ttid
			KeeperSundrySetting app =((KeeperSundrySetting)getApplication());
			// Appends "&ttid=" plus the empty TaoBaoConstParam_TTID and the app's release version,
			// then "&sid=", whose value is filled in by the branch below.
			url+="&ttid="+TaoBaoConstParam_TTID+app.s_str_product_release_ver+"&sid=";
			 //获取存在内部的session(唯一标示)
			 ServicePreferences preferenceService=new ServicePreferences(this);
			 Map<String,String> map=preferenceService.getPreferences();
			 if(map!=null&&map.containsKey("taobao_access_token")){
				 String taobao_access_token= map.get("taobao_access_token");
				 // A stored but blank token is treated like a missing one: the installation id is
				 // used as sid instead.
				 if(taobao_access_token == null || taobao_access_token.trim().length() == 0)
				 {
					 url+=KeeperInstallationId.id(this);
				 }
				 else
				 {
					 url+=taobao_access_token;
				 }
			 }else{
				 url+=KeeperInstallationId.id(this);
			 }
			 urlParams = url.substring(url.lastIndexOf("&ttid="));
			 position = intent.getIntExtra("position", 0);
			 urlList = intent.getStringArrayListExtra("urlList");
			 nameList = intent.getStringArrayListExtra("nameList");
			 pic_url = intent.getStringExtra("pic_url");
			 lvForward = (ListView) findViewById(R.id.lvForward);
			 webview = (WebView) findViewById(R.id.webview);
			 webview.setVerticalScrollBarEnabled(false);
			 aliasInHtml = new JavaScriptInterface();
			 // On older versions no bridge is registered, so the script run in onPageFinished
			 // finds no window.aliasInHtml to call.
			 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) //4.2之前网页脚本可经反射调用任意类
				 webview.addJavascriptInterface(aliasInHtml, "aliasInHtml");
			 webview.setHorizontalScrollBarEnabled(false);
			 webview.requestFocus();
			 WebSettings webSettings = webview.getSettings();
			 webSettings.setSupportZoom(true);
			 // Every load and reload goes to the network rather than the WebView cache, so refresh
			 // always fetches fresh content.
			 webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);	
			 webSettings.setJavaScriptEnabled(true);//必须
			 webSettings.setDomStorageEnabled(true); //扩大容量：若网页使用了 JavaScript 本地储存，则必须调用此方法，否则无效。
			 webSettings.setAllowFileAccess(true);
			 webview.setWebViewClient(new WebViewClient(){
				@Override  
		         public boolean shouldOverrideUrlLoading(WebView view, String url) {  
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
				 // After each page finishes, script passes the page's inner HTML to
				 // JavaScriptInterface.getHTML.
				 view.loadUrl("javascript:window.aliasInHtml.getHTML(''+document.getElementsByTagName('html')[0].innerHTML+'');");
				 hideProgress();
				}
				@Override
			     public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			             // On any certificate error the load is cancelled rather than continued.
			             handler.cancel();
			       }
			 });
			 progressBar = this.findViewById(R.id.show_request_progress_bar);
			 forwar_adapter = new ForwardAdapter(this);
			 lvForward.setAdapter(forwar_adapter);
			 // Touching the page or giving it focus closes the forward menu, the same as touching
			 // the parent layout.
			 webview.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hidenForward();
					return false;
				}
			});	 webview.setFocusable(true);
			 webview.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus==true){
						hidenForward();
					}
				}
			});
			 if(CheckNetWorkIsAvailable.detect(this)==false){
					webview.loadUrl("file:///android_asset/disconnect.html");
				}else{
					webview.loadUrl(url);
				}
		}
		catch(Exception ex){
			Log.e(this.getClass().getName(), "onCreate ==>"+ex.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"onCreate ==>"+ex.getMessage());
			} catch (IOException ex1) {
				Log.e(this.getClass().getName(), "onCreate ==>"+ex1.getMessage());
			}
		}
	}
	//根据屏幕宽度设置字体大小
    private int setFontSize(){
  		int normalWidth;
  		int mWidth;
  		int font_size;
  		DisplayMetrics dm =new DisplayMetrics();
  		getWindowManager().getDefaultDisplay().getMetrics(dm);
  		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
  		int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）
  		normalWidth = 240;
  		 
  		if(screenWidth<normalWidth){
  		 mWidth = normalWidth;
  		}else{
  		 mWidth = screenWidth;
  		}
  		
  		if(mWidth > normalWidth && mWidth > 320){
  			if(mWidth <=480)
  			{
  				font_size = 12;
  			}
  			else if(mWidth <=540)
  			{
  				font_size = 12;
  			}
  			else if(mWidth <=800)
  			{
  				font_size = 15;
  			}
  			else
  			{
  				font_size = 16;
  			}
  		}else{
  			font_size = 10;
  		}
  		return font_size;
  	}
	/**
	 * The new visibility comes from the container alone, and each child is set to match, so the
	 * panel and its list always show or hide together.
	 */
	private void showOrHidenForward(){
		try{
			int visible=rlyForward.getVisibility()==View.GONE?View.VISIBLE:View.GONE;
			View child;
			for(int i=0;i<rlyForward.getChildCount();i++){
				child=rlyForward.getChildAt(i);
				child.setVisibility(visible);
			}
			rlyForward.setVisibility(visible);
		}
		catch(Exception ex){
			Log.e(this.getClass().getName(), "showOrHidenForward ==>"+ex.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"showOrHidenForward ==>"+ex.getMessage());
			} catch (IOException ex1) {
				Log.e(this.getClass().getName(), "showOrHidenForward ==>"+ex1.getMessage());
			}
		}
	}
	/**
	 * Called from every touch, long click or click on the parent and from WebView touch and focus,
	 * so it must stay cheap and must not toggle.
	 */
	private void hidenForward(){
		try{
			View child;
			for(int i=0;i<rlyForward.getChildCount();i++){
				child=rlyForward.getChildAt(i);
				child.setVisibility(View.GONE);
			}
			rlyForward.setVisibility(View.GONE);
		}
		catch(Exception ex){
			Log.e(this.getClass().getName(), "showOrHidenForward ==>"+ex.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"showOrHidenForward ==>"+ex.getMessage());
			} catch (IOException ex1) {
				Log.e(this.getClass().getName(), "showOrHidenForward ==>"+ex1.getMessage());
			}
		}
	}
	/**
	 * Builds the rows of the forward menu from forwardNameList and forwardLogoList and turns row
	 * clicks into share, previous or next.
	 */
	public class ForwardAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
	 	private android.content.Context context;// 运行上下文
		public ForwardAdapter(Context c)
		{
			this.context=c;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return forwardNameList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return forwardNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ForwardHolder holder;
			// Rows are recycled through the holder pattern. Because a reused row keeps its old
			// colour, the text is reset to black before the gray rules run.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lsvw_taobao_baobei_forward_item, null);
				holder = new ForwardHolder();
				holder.ivForward = (ImageView) convertView
						.findViewById(R.id.ivForward);
				holder.txtName=(TextView) convertView.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} else {
				holder = (ForwardHolder) convertView.getTag();
			}
			final String name=forwardNameList.get(index);
			Integer forward=forwardLogoList[index];
			if(name!=null){
				holder.txtName.setText(name);
				holder.txtName.setTextColor(Color.BLACK);
				// Row 1, previous, turns gray at the first item and row 2, next, at the last item.
				// For example, with position 0 only "previous" is gray. The index names the row;
				// goods_detail_paipai.this.position is the page index.
				if(index>0){
					if(index ==1){
						if(goods_detail_paipai.this.position==0){
							holder.txtName.setTextColor(Color.GRAY);
						}
					}else{
						if(goods_detail_paipai.this.position==urlList.size()-1){
							holder.txtName.setTextColor(Color.GRAY);
						}
					}
				}
			}if(forward!=null){
				holder.ivForward.setImageResource(forward);
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(name.equals(forwardNameList.get(0))){
						Intent shareIntent=new Intent();
						shareIntent.setClass(goods_detail_paipai.this, WXEntryActivity.class);
						// The share link is the current url cut at "&sid=", so the session token
						// or installation id is not passed on. The result comes back in
						// onActivityResult under REQUEST_AUTH_SHARE_CODE.
						shareIntent.putExtra("click_url", url.split("&sid=")[0]);
						shareIntent.putExtra("pic_url", pic_url);
						shareIntent.putExtra("title", title);
						KeeperSundrySetting app =((KeeperSundrySetting)getApplication());
						// Sets a flag on the application object before the share screen starts;
						// the flag is not read anywhere here.
						app.baobeiState=true;				
						startActivityForResult(shareIntent, REQUEST_AUTH_SHARE_CODE);
						
					}else if(name.equals(forwardNameList.get(1))){
						if((position-1)<0){
							Toast.makeText(goods_detail_paipai.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
						}else{
							url = urlList.get(--position)+urlParams;
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					}else{
						if((position+1)>urlList.size()-1){
							Toast.makeText(goods_detail_paipai.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
						}else{
							url = urlList.get(++position)+urlParams;
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					}
					// The menu was open for this click, so the toggle closes it after any action.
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
	/**
	 * runOnUiThread runs at once when already on the UI thread and otherwise posts, so callers
	 * need not know which thread they are on.
	 */
	private void showProgress(){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	private void hideProgress(){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
	/**
	 * Makes the login prompt in onResume appear once. The prompt's OK button clears the flag so
	 * the check runs again after returning from the login page, and Cancel keeps it set.
	 */
	private boolean isShow=false;
	protected void onResume() {
		try{
			super.onResume();
			MobclickAgent.onResume(this);
		if(!isShow)
		{
			fanLiTiShi();
		}	
		isShow=true;
		}catch(Exception ex){
			Log.e(this.getClass().getName(), "onResume ==>"+ex.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"onResume ==>"+ex.getMessage());
			} catch (IOException ex1) {
				Log.e(this.getClass().getName(), "onResume ==>"+ex1.getMessage());
			}
		}
	}
   private  void fanLiTiShi()
   {
    	// An empty app.uid is taken as not logged in, matching the dialog text. The prompt appears
    	// only in rebate mode.
    	if(app.uid.length()==0 && isFanLiMode){
    		 final  Dialog uDialog = new Fanli_login_Dialog(goods_detail_paipai.this,R.style.update_Dialog);
    		 uDialog.setContentView(R.layout.fanli_login_dialog);
    		 Button okButton=(Button) uDialog.findViewById(R.id.dialog_down_load);
			 Button cancleButton=(Button) uDialog.findViewById(R.id.dialog_cancel);
			 TextView textTv = (TextView) uDialog.findViewById(R.id.message);
			 textTv.setText(Html.fromHtml("<font color=#555555>您未登录优生活，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
			 uDialog.setCanceledOnTouchOutside(false);
			 uDialog.show(); 			
			 okButton.setOnClickListener(new OnClickListener() {				
			 	@Override
				public void onClick(View v) {
			 		isShow=false;
			 		uDialog.dismiss();
			 		Intent intent = new Intent(goods_detail_paipai.this,sundry_login_page.class);
			 		intent.putExtra("loginclose", "true");
					startActivity(intent);			
				}
			 });			
			 cancleButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					isShow=true;
					uDialog.dismiss();
				}
			});
    	}
   }
    /**
     * Shows the red-packet rules with a single OK button; it is used by both red-packet branches
     * in onCreate.
     */
    private void hongBaoTiShi()
    {
	    		final Dialog uDialog = new Update_Verson_Dialog(goods_detail_paipai.this,R.style.update_Dialog);
			    uDialog.setContentView(R.layout.hongbao_login_dialog);
			    TextView title = (TextView)uDialog.findViewById(R.id.pro_cvs);
			    TextView txt = (TextView)uDialog.findViewById(R.id.message);
			    title.setText("红包规则提示");
			    txt.setText(Html.fromHtml("<font color=#555555>\n" +
			    	    		"登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
				Button okButton=(Button) uDialog.findViewById(R.id.dialog_ok);
				uDialog.setCanceledOnTouchOutside(false);
				uDialog.show();					
				okButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						uDialog.dismiss();
					}
				});
   }
    private void vipTiShi()
    {
    	
    	 final  Dialog uDialog = new Fanli_login_Dialog(goods_detail_paipai.this,R.style.update_Dialog);
		 uDialog.setContentView(R.layout.vip_login_dialog);
		 Button okButton=(Button) uDialog.findViewById(R.id.dialog_down_load);
		 Button cancleButton=(Button) uDialog.findViewById(R.id.dialog_cancel);
		 TextView txt = (TextView)uDialog.findViewById(R.id.message);
		 uDialog.setCanceledOnTouchOutside(false);
		 uDialog.show();					
		 okButton.setOnClickListener(new OnClickListener() {
		 @Override
			public void onClick(View v) {
		 isShow=false;
		 uDialog.dismiss();
		 Intent intent;
		 // The VIP login page opens for fanli_mark "G" and the general login page otherwise. Both
		 // get "loginclose" set to "true".
		 if(CNetTaskDaemonSvc.fanli_mark.equals("G")){
			 intent = new Intent(goods_detail_paipai.this,vip_login_page.class);
			 intent.putExtra("loginclose", "true");
		 }else{
			 intent = new Intent(goods_detail_paipai.this,sundry_login_page.class);
			 intent.putExtra("loginclose", "true");
		 }
		 startActivity(intent);				
		  }
		 });			
		 cancleButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				isShow=true;
				uDialog.dismiss();
			}
		});
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the prompt guard so a new instance starts with the login check enabled.
		isShow=false;						
	}
	/** 
	 * 暂停
	 */  
	@Override  
	protected void onPause() {
		MobclickAgent.onPause(this);
	     super.onPause();   
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_AUTH_SHARE_CODE:
				if(resultCode==RESULT_OK){
					String xinLang_msg=data.getStringExtra("xinLang");
					if(xinLang_msg!=null){
						if(xinLang_msg.equals("ok")){
							Toast.makeText(this, "新浪微博发布成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(this, "新浪微博发布失败", Toast.LENGTH_SHORT).show();
						}
					}
					String qq_msg=data.getStringExtra("qq");
					if(qq_msg!=null){
						if(qq_msg.equals("ok")){
							Toast.makeText(this, "腾讯微博发布成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(this, "腾讯微博发布失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			break;
		}
	}
    ////////////////////////////////////
	///////这里是进行获取商品的返利信息
	///////////////////////////////////
	//添加一个handler来更新UI
	 private Handler fanLiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//从msg中获取
				try {
					switch (msg.what) {
						case 1://获取到返利比例
						{
							String commission_rate=(String) msg.obj;
							//开始转换
					    	float number =  Float.parseFloat(commission_rate)*100;
							DecimalFormat df1  = new DecimalFormat("0.00");
							commission_rate = df1.format(number);
							txtName.setText("商品返利"+commission_rate+"%");
                    		break;
						}
						case 0:
						{
							
							txtName.setText("商品无返利");
					    	break;
						}
					default:
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	
	 @Override
	public boolean dispatch_in_bk__fanlizhi(CNetTaskItem task){
		JSONArray json_arr;
		JSONObject json_base = null;
		JSONObject json_row;
		boolean bLastPage = false;
		try {
			String sResult="";
			json_base = task.m_json_the;
			if(json_base==null){
				sResult="null_json";
			}else{
				sResult = json_base.getString("result");
			}
			if(!sResult.equals("success")){
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);
			}
			else {
				json_arr = (JSONArray) json_base.get("arr");
				if (null == json_arr || json_arr.length() == 0){
					//无数据
					Message msg = Message.obtain();
					msg.what = 0;
					fanLiHandler.sendMessage(msg);	
					bLastPage = true;
				}else {
					//有数据
					loadDataSize = json_arr.length();
					// Each row sends its own message, and they are handled in order, so txtName
					// ends up showing the last row's rate.
					for (int nIndexRow = 0; nIndexRow < loadDataSize; ++nIndexRow) {
						if (nIndexRow < json_arr.length()) {
							json_row = json_arr.getJSONObject(nIndexRow);
							if (null != json_row ) {
								String commission_rate=json_row.getString("commission_rate");
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = commission_rate;
								fanLiHandler.sendMessage(msg);	
							}
						}
					}
					return true;

				}
			}

		}catch (NullPointerException ex) {
			Log.e(this.getClass().getName(),"run_in_back_thread__copy_data_to_ui__list ==>"+ex.getMessage());
			try {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);	
				FileUtil.saveToFile(this.getClass().getName()+"."+"run_in_back_thread__copy_data_to_ui__list ==>"+ex.getMessage());
			} catch (IOException ex1) {
				Log.e(this.getClass().getName(),"run_in_back_thread__copy_data_to_ui__list ==>"+ex1.getMessage());
			}
		} catch (Exception ex) {
			Log.e(this.getClass().getName(),"run_in_back_thread__copy_data_to_ui__list ==>"+ex.getMessage());
			try {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);	
				FileUtil.saveToFile(this.getClass().getName()+"."+"run_in_back_thread__copy_data_to_ui__list ==>"+ex.getMessage());
			} catch (IOException ex1) {
				Log.e(this.getClass().getName(),"run_in_back_thread__copy_data_to_ui__list ==>"+ex1.getMessage());
			}
		}
		return bLastPage;
	}
/**
 * Registered as aliasInHtml in onCreate; getHTML receives the page markup from the script injected
 * in onPageFinished.
 */
class JavaScriptInterface {
	
	 	@JavascriptInterface
	 	public void getHTML(String html) {
	 		Log.v("html==", html);
	 		Message msg = new Message();
	 		Bundle	data = new Bundle();
	 		html = html.replace("<head></head>", "");
	 		html = html.replace("========", "");
	 		html = html.replace("<body>\n", "");
	 		html = html.replace("</body>", "");
	 		html = html.replace("<html>", "");
	 		html = html.replace("</html>", "");
			
	 	}
	 }
}
