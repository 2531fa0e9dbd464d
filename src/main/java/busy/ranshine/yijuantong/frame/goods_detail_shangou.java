/*
 * Shows one product page in a WebView and lets the user step through a list of neighbouring
 * product addresses passed in by the starting Intent. onCreate builds the page address from the
 * Intent extras plus ttid and sid query parameters, keeps that tail in urlParams, and reuses it
 * whenever the previous or next control rebuilds url from urlList and position. A pop-up menu
 * backed by ForwardAdapter offers share, previous and next, and any touch or focus elsewhere hides
 * it. dispatch_in_bk__fanlizhi turns a rate lookup result into messages for fanLiHandler. That
 * handler and FanLiTimeHandler share the isTimeOut and isHasFanLi flags, which decide which rate
 * text is shown and whether the page loads with a default rate appended.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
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
 * 商品详细
 * 
 */
public class goods_detail_shangou extends
		asynlist_general_activity {
	/**
	 * Empty, so the ttid parameter built in onCreate carries only the release version text from
	 * the application object.
	 */
	private String TaoBaoConstParam_TTID = "";
	private ListView lvForward;
	private WebView webview;
	private ForwardAdapter forwar_adapter;
	private ImageView ivForward;
	private ImageView ivReback;
	private RelativeLayout rlyForward;
	private ImageView backImg;
	private ImageView preImg;
	private ImageView refImg;
	/**
	 * Address of the page currently shown. It starts as the url extra plus the query tail, is
	 * rebuilt on previous/next, and may get more parameters from FanLiTimeHandler. Refresh and
	 * share read it.
	 */
	private String url = "";
	/**
	 * Everything from the last "&ttid=" to the end of url. It is appended to each urlList entry so
	 * neighbouring items keep the same ttid and sid values.
	 */
	private String urlParams = "";
	private String youHuiName = "";
	private String discount = "" ;
	/**
	 * Set when fanLiHandler has shown a rate before the timeout message arrived; FanLiTimeHandler
	 * then loads url without the default-rate parameters.
	 */
	private boolean isHasFanLi = false;
	/**
	 * Set by FanLiTimeHandler; once true, fanLiHandler ignores later rate messages, so whichever
	 * handler runs first decides the shown rate.
	 */
	private boolean isTimeOut = false;
	private TextView txtMode;
	private View progressBar;
	private String num_iid = "0"; // 商品Id
	private String title = null;
	private TextView txtName;
	private ImageView fanLiShuoMing;
	private TextView ntxtName;
	private LinearLayout youHuiTop;
	private LinearLayout noYouHuiTop;
	/**
	 * Menu labels, read by ForwardAdapter together with forwardLogoList at the same index. Click
	 * handling compares a row's name with entries 0 and 1, so the order share, previous, next must
	 * be kept.
	 */
	private List<String> forwardNameList = new ArrayList<String>(
			Arrays.asList("分享", "上一件", "下一件"));
	private Integer[] forwardLogoList = { R.drawable.ic_share_for_money,
			R.drawable.web_back_dis,
			R.drawable.web_pre_dis };
	/**
	 * Index into urlList of the item shown; onCreate takes it from the position extra, defaulting
	 * to 0. Previous/next move it, and the menu greys its end entries from it.
	 */
	private int position = -1; // 被点击项中的项的索引
	private ArrayList<String> urlList; // 商品分享地址
	private ArrayList<String> nameList; // 商品标题
	private String pic_url; // 商品主图
	/**
	 * Request code passed when starting the share activity for a result.
	 */
	private final int REQUEST_AUTH_SHARE_CODE = 4; // 分享Forward
	private KeeperSundrySetting app;

	/**
	 * Everything runs inside one try, so the first exception skips the rest of setup and is only
	 * logged and saved to file. For example, a missing youhuitype extra throws when trim() is
	 * called on it. The extras urlList and position must be present for the previous/next controls
	 * to work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView adds content, or the
			// platform throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.goodslist_detail_top_page_);
			backImg = (ImageView) findViewById(R.id.backImg);
			preImg = (ImageView) findViewById(R.id.preImg);
			refImg = (ImageView) findViewById(R.id.refImg);

			app = (KeeperSundrySetting) getApplication();
			// Cleared so FanLiTimeHandler can show the login prompt once for this screen.
			isShow = false;

			backImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// At index 0 only a toast shows. Otherwise position steps down and url becomes
					// that urlList entry plus urlParams, so the ttid/sid tail carries over.
					// notifyDataSetChanged repaints the menu so its greyed entries follow the new
					// position.
					if (position - 1 < 0) {
						Toast.makeText(goods_detail_shangou.this, "已经是最前一件", Toast.LENGTH_SHORT)
								.show();
					} else {
						position--;
						url = urlList.get(position) + urlParams;
						webview.loadUrl(url);
					}
					forwar_adapter.notifyDataSetChanged();
				}
			});
			preImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The upper bound is the last index: with 5 entries and position 4 the toast
					// shows and nothing loads; with position 3 it moves to 4.
					if (position + 1 > urlList.size() - 1) {
						Toast.makeText(goods_detail_shangou.this, "已经是最后一件", Toast.LENGTH_SHORT)
								.show();
					} else {
						position++;
						url = urlList.get(position) + urlParams;
						webview.loadUrl(url);
					}
					forwar_adapter.notifyDataSetChanged();
				}
			});
			refImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reloads the current url, or the bundled offline page when the network check
					// fails. url itself is left unchanged, so a later refresh retries the real
					// address.
					if (!CheckNetWorkIsAvailable.detect(goods_detail_shangou.this)) {
						webview.loadUrl("file:///android_asset/disconnect.html");
					} else {
						webview.loadUrl(url);
					}
				}
			});

			ivReback = (ImageView) findViewById(R.id.ivReback);
			ivReback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Intent intent = getIntent();
			num_iid = intent.getStringExtra("num_iid");
			// These extras may be null; youHuiName is later compared without a null check.
			title = intent.getStringExtra("zhecono");
			discount = intent.getStringExtra("discount");
			youHuiName = intent.getStringExtra("youhuitype");
			 
			fanLiShuoMing = (ImageView) findViewById(R.id.fanLiShuoMing);
			fanLiShuoMing.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog ignores outside touches and closes only through its OK button.
					// Its message depends on whether youHuiName is exactly 红包.
					final Dialog uDialog = new Update_Verson_Dialog(goods_detail_shangou.this,
							R.style.update_Dialog);
					uDialog.setContentView(R.layout.fanli_shuoming_dialog);
					TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
					TextView txt = (TextView) uDialog.findViewById(R.id.message);
					if (youHuiName.equals("红包")) {
						title.setText("红包规则提示");
						txt.setText(Html
								.fromHtml("<font color=#555555>  登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
					} else {
						title.setText("红包规则提示");
						txt.setText("  登录VIP获取折扣代码，将商品折扣代码提交给淘宝掌柜即可尊享超值VIP价哦 ~");
					}

					Button okButton = (Button) uDialog.findViewById(R.id.dialog_ok);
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
			ivReback = (ImageView) findViewById(R.id.ivReback);
			ivReback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
			ivForward = (ImageView) findViewById(R.id.ivForward);
			ivForward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOrHidenForward();
				}
			});
			rlyForward = (RelativeLayout) findViewById(R.id.rlyForward);
			RelativeLayout rlyParent = (RelativeLayout) findViewById(R.id.rlyParent);
			// Click, long click and touch on the parent layout all hide the menu.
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
			// Returning false leaves the touch unconsumed, so click and long-click handling still
			// run.
			rlyParent.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hidenForward();
					return false;
				}
			});
			youHuiTop = (LinearLayout) findViewById(R.id.youHuiTop);
			noYouHuiTop = (LinearLayout) findViewById(R.id.noYouHuiTop);
			txtName = (TextView) findViewById(R.id.txtName);
			ntxtName = (TextView) findViewById(R.id.ntxtName);

			txtMode = (TextView) findViewById(R.id.txtMode);

			txtMode.setTextSize(setFontSize());

			// 拿到Intent传入的数据
			url = intent.getStringExtra("url");
			// Gives url the form extra + "&ttid=" + version + "&sid=", with the session value
			// appended next.
			url += "&ttid=" + TaoBaoConstParam_TTID
					+ app.s_str_product_release_ver + "&sid=";
			ServicePreferences preferenceService = new ServicePreferences(
					goods_detail_shangou.this);
			Map<String, String> map = preferenceService.getPreferences();
			// Uses the stored access token when it exists and is non-blank; otherwise, including
			// when no preferences are stored, it uses the installation id.
			if (map != null && map.containsKey("taobao_access_token")) {
				String taobao_access_token = map.get("taobao_access_token");
				if (taobao_access_token == null
						|| taobao_access_token.trim().length() == 0)
					url += KeeperInstallationId.id(this);
				else
					url += taobao_access_token;
			} else
				url += KeeperInstallationId.id(this);
			// For url "P?id=1&ttid=V&sid=T" this gives "&ttid=V&sid=T". Using lastIndexOf takes
			// the tail added above even if the incoming address already contained "&ttid=".
			urlParams = url.substring(url.lastIndexOf("&ttid="));
			position = intent.getIntExtra("position", 0);
			urlList = intent.getStringArrayListExtra("urlList");
			nameList = intent.getStringArrayListExtra("nameList");
			pic_url = intent.getStringExtra("pic_url");

			lvForward = (ListView) findViewById(R.id.lvForward);
			// 设置WebView属性，能够执行Javascript脚本
			webview = (WebView) findViewById(R.id.webview);
			// 取消滚动条
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.requestFocus();

			WebSettings webSettings = webview.getSettings();
			webSettings.setSupportZoom(true); // 支持缩放
			// Every load goes to the network, so previous/next and refresh never show stale pages.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
			webSettings.setJavaScriptEnabled(true); // 支持js
			webSettings.setDomStorageEnabled(true); // 启用或禁用DOM缓存
			webSettings.setAllowFileAccess(true); // 允许访问文件

			webview.setWebViewClient(new WebViewClient() {
				// Follows every link inside this same WebView instead of handing it to another
				// app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					view.loadUrl(url);
					return true;
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Hidden on errors too, so the progress view does not stay visible after a
					// failed load.
					hideProgress();
				}

				public void onPageStarted(WebView view,
						String url, Bitmap favicon) {
					showProgress();
				}

				public void onPageFinished(WebView view,
						String url) {
					hideProgress();
				}

				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// 证书无效时不继续加载
					handler.cancel();
				}

			});

			progressBar = findViewById(R.id.show_request_progress_bar);

			// Created after urlList is read, because its rows check position against
			// urlList.size().
			forwar_adapter = new ForwardAdapter(this);
			lvForward.setAdapter(forwar_adapter);
			webview.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hidenForward();
					return false; // 如果为true的话就不能滚屏了
				}

			});

			webview.setFocusable(true);
			// Gaining focus also hides the menu, alongside the touch listener above.
			webview.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						hidenForward();
					}
				}
			});
			// For the 红包 and 折扣 types, the header without youHuiTop is shown. The page loads here
			// only when fanli_mark is "F"; any other youHuiName loads nothing in onCreate.
			if (youHuiName.trim().equals("红包")) {
				isFanLiMode = false;
				
				
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);
				if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
					// The goodslist_vip.isZheKou flag chooses between an amount label with an
					// explanatory dialog and a plain label followed by hongBaoTiShi.
					if (goodslist_vip.isZheKou) {
						ntxtName.setTextSize(setFontSize());
						ntxtName.setText("红包金额：￥" + discount);
						final Dialog uDialog = new Update_Verson_Dialog(this,
								R.style.update_Dialog);
						uDialog.setContentView(R.layout.vip_shuoming_dialog);
						TextView title = (TextView) uDialog
								.findViewById(R.id.pro_cvs);
						TextView txt = (TextView) uDialog
								.findViewById(R.id.message);
						txt.setText(R.string.hongbaomessage);
						Button okButton = (Button) uDialog
								.findViewById(R.id.dialog_ok);
						uDialog.setCanceledOnTouchOutside(false);
						uDialog.show();
						okButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								uDialog.dismiss();

							}
						});
					} else {
						ntxtName.setText("商品详情页");
						hongBaoTiShi();
					}
					webview.loadUrl(url);
				}
				

			} else if (youHuiName.equals("折扣")) {
				isFanLiMode = false;
				
				
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);
				if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {

					if (goodslist_vip.isZheKou) {
						ntxtName.setTextSize(setFontSize());
						// title here is still the String field from the zhecono extra; the
						// TextView local declared just below shadows it only afterwards.
						ntxtName.setText("商品折扣码：" + title);
						final Dialog uDialog = new Update_Verson_Dialog(this,
								R.style.update_Dialog);
						uDialog.setContentView(R.layout.vip_shuoming_dialog);
						TextView title = (TextView) uDialog
								.findViewById(R.id.pro_cvs);
						TextView txt = (TextView) uDialog
								.findViewById(R.id.message);
						txt.setText(R.string.zhecomessage);
						Button okButton = (Button) uDialog
								.findViewById(R.id.dialog_ok);
						uDialog.setCanceledOnTouchOutside(false);
						uDialog.show();
						okButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								uDialog.dismiss();
							}
						});
					} else {
						ntxtName.setText("商品详情页");
						hongBaoTiShi();
					}
					webview.loadUrl(url);
				} else if (youHuiName.equals("折扣")) {
					// When fanli_mark is not "F", only this label is set and no page is loaded by
					// onCreate.
					ntxtName.setText("登录VIP查看折扣码");

				}
			} else {
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);
				
				
			}

		} catch (Exception e) {
			// The message is both logged and appended to a file; if saving fails, that IOException
			// is only logged.
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>"
						+ e.getMessage());
			} catch (IOException ee) {
				Log.e(getClass().getName(), "onCreate ==>" + ee.getMessage());
			}
		}
	}

	/**
	 * Maps screen width in pixels to a text size. Up to 320 gives 10, up to 480 gives 15, up to
	 * 540 gives 18, up to 800 gives 20, up to 900 gives 22, and anything wider gives 25. A
	 * 720-pixel screen gets 20.
	 */
	private int setFontSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800p）
		if (screenWidth > 240) {
			if (screenWidth > 320) {
				if (screenWidth <= 480) {
					return 15;
				} else if (screenWidth <= 540) {
					return 18;
				} else if (screenWidth <= 800) {
					return 20;
				} else if (screenWidth <= 900) {
					return 22;
				} else {
					return 25;
				}
			}
		}
		return 10;
	}

	/**
	 * Whether the login prompt from FanLiTimeHandler has been handled. It is cleared in onCreate
	 * and onDestroy; the prompt's OK button clears it and Cancel sets it.
	 */
	private boolean isShow = false;

	// 显示或隐藏ListView
	private void showOrHidenForward() {
		// Toggles on the container's own visibility. Children get the same value, so showing works
		// even after hidenForward set each child to GONE.
		try {
			int flag = View.GONE;
			if (rlyForward.getVisibility() == View.GONE) {
				flag = View.VISIBLE;
			}
			for (int i = 0; i < rlyForward.getChildCount(); i++) {
				View view = rlyForward.getChildAt(i);
				view.setVisibility(flag);
			}
			rlyForward.setVisibility(flag);
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"showOrHidenForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "showOrHidenForward ==>" + e.getMessage());
			} catch (IOException ee) {
				Log.e(getClass().getName(),
						"showOrHidenForward ==>" + ee.getMessage());
			}
		}
	}

	// 隐藏ListView
	private void hidenForward() {
		// Called on every touch and focus change, so it must stay cheap. Children are hidden along
		// with the container to match showOrHidenForward.
		try {
			for (int i = 0; i < rlyForward.getChildCount(); i++) {
				View view = rlyForward.getChildAt(i);
				view.setVisibility(View.GONE);
			}
			rlyForward.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"showOrHidenForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "showOrHidenForward ==>" + e.getMessage());
			} catch (IOException ee) {
				Log.e(getClass().getName(),
						"showOrHidenForward ==>" + ee.getMessage());
			}
		}
	}

	private void showProgress() {
		// WebViewClient callbacks call this; runOnUiThread runs at once on the UI thread and posts
		// from any other thread.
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
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();

			// Starts the analytics session that onPause closes.
			MobclickAgent.onResume(this);
		} catch (Exception e) {

			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>"
						+ e.getMessage());
			} catch (IOException ee) {
				Log.e(getClass().getName(), "onResume ==>" + ee.getMessage());
			}

		}
	}

	//未登录用户第一次登陆页面主动弹出dialog
	private void fanLiTiShi(){
		
		try{
				
			// The prompt only appears when no uid is stored and isFanLiMode is true; onCreate sets
			// isFanLiMode to false in every branch.
			if(app.uid.length()==0&&isFanLiMode){
				final Dialog uDialog = new Fanli_login_Dialog(this,R.style.update_Dialog);
				uDialog.setContentView(R.layout.fanli_login_dialog);
				Button okButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
				Button cancleButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
				TextView textTv = (TextView) uDialog.findViewById(R.id.message); 
				textTv.setText(Html.fromHtml("<font color=#555555>您未登录优生活，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>")); 
				uDialog.setCanceledOnTouchOutside(false);
				uDialog.show();
				okButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The login page opens with loginclose set to "true". Clearing isShow lets
						// a later timeout show the prompt again.
						isShow = false; //当登陆成功后可以进行登陆框的提醒
						uDialog.dismiss();
						Intent intent = new Intent(goods_detail_shangou.this,
								sundry_login_page.class);
						intent.putExtra("loginclose", "true");
						startActivity(intent);
					}
				});
				cancleButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						isShow = true; //如果点击了取消所以不用进行登陆框的提醒
						uDialog.dismiss();
					}
				});
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
			
	}
	
	//红包规则提示页面
	private void hongBaoTiShi(){
		// Shows the rules dialog; like the others it ignores outside touches, and the listener is
		// attached after show().
		final Dialog uDialog = new Update_Verson_Dialog(this, R.style.update_Dialog);
		uDialog.setContentView(R.layout.hongbao_login_dialog);
		TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
		TextView txt = (TextView) uDialog.findViewById(R.id.message);
		title.setText("红包规则提示");
		txt.setText(Html
				.fromHtml("<font color=#555555>\n" +
						"登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));

		Button okButton = (Button) uDialog.findViewById(R.id.dialog_ok);
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.show();
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uDialog.dismiss();

			}
		});
	}
	
	//VIP提示页面
	private void vipTiShi(){
		// OK opens vip_login_page when fanli_mark is "G" and sundry_login_page otherwise, both
		// with loginclose set.
		final Dialog uDialog = new Fanli_login_Dialog(this, R.style.update_Dialog);
		uDialog.setContentView(R.layout.vip_login_dialog);
		Button okButton = (Button) uDialog
				.findViewById(R.id.dialog_down_load);
		Button cancleButton = (Button) uDialog
				.findViewById(R.id.dialog_cancel);
		TextView textTv = (TextView) uDialog
				.findViewById(R.id.message);
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.show();
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isShow = false; //当登陆成功后可以进行登陆框的提醒
				uDialog.dismiss();
				Intent intent;
				if (CNetTaskDaemonSvc.fanli_mark.equals("G")) {
					intent = new Intent(goods_detail_shangou.this,
							vip_login_page.class);
					intent.putExtra("loginclose", "true");
				} else {
					intent = new Intent(goods_detail_shangou.this,
							sundry_login_page.class);
					intent.putExtra("loginclose", "true");
				}
				startActivity(intent);
			}
		});
		cancleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isShow = true; //如果点击了取消所以不用进行登陆框的提醒
				uDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so a new instance starts without the prompt marked as handled.
		isShow = false;
	}

	@Override
	protected void onPause() {
		// Closes the analytics session before the platform pause runs, mirroring onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Builds the three menu rows from forwardNameList and forwardLogoList, reading the activity's
	 * position, url and urlList directly.
	 */
	public class ForwardAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public ForwardAdapter(Context c) {
			context = c;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		public View getView(final int index, View convertView,
				ViewGroup parent) {
			ForwardHolder holder;
			if (convertView == null) { // 复用已经存在的convertView，实现listview缓存
				convertView = mInflater.inflate(
						R.layout.lsvw_taobao_baobei_forward_item, null);
				holder = new ForwardHolder();
				holder.ivForward = (ImageView) convertView
						.findViewById(R.id.ivForward);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} else {
				holder = (ForwardHolder) convertView.getTag();
			}
			final String name = forwardNameList.get(index);
			final Integer forward = forwardLogoList[index];
			if (name != null) {
				holder.txtName.setText(name);
				holder.txtName.setTextColor(Color.BLACK);
				// position here is the activity field, because the parameter is named index. Row 1
				// greys at the first item and row 2 at the last; row 0 is always black.
				if (index > 0) {
					if (index == 1) {
						if (position == 0) {
							holder.txtName.setTextColor(Color.GRAY);
						}
					} else {
						if (position == urlList.size() - 1) {
							holder.txtName.setTextColor(Color.GRAY);
						}
					}
				}
			}
			if (forward != null) {
				holder.ivForward.setImageResource(forward);// forward为R.drawable.xxx 格式
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picks the action by comparing the row name with list entries; a duplicated
					// label would route to the first match.
					if (name.equals(forwardNameList.get(0))) {
						// 处理分享
						Intent shareIntent = new Intent();
						shareIntent.setClass(goods_detail_shangou.this,
								WXEntryActivity.class);
						shareIntent.putExtra("click_url",
								url.split("&sid=")[0]);
						shareIntent.putExtra("pic_url", pic_url);
						shareIntent.putExtra("title", title);
						KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
						// baobeiState is set on the application object before the share activity
						// starts.
						app.baobeiState = true;
						startActivityForResult(shareIntent,
								REQUEST_AUTH_SHARE_CODE);
					} else if (name.equals(forwardNameList.get(1))) {
						// 处理上一件
						if (position - 1 < 0) {
							Toast.makeText(goods_detail_shangou.this, "已经是最前一件", Toast.LENGTH_SHORT)
									.show();
						} else {
							position--;
							url = urlList.get(position) + urlParams;
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					} else {
						// 处理下一件
						if (position + 1 > urlList.size() - 1) {
							Toast.makeText(goods_detail_shangou.this, "已经是最后一件", Toast.LENGTH_SHORT)
									.show();
						} else {
							position++;
							url = urlList.get(position) + urlParams;
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					}
					// A row can only be clicked while the menu is visible, so this toggle hides it
					// after any action.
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

	class JavaScriptInterface {
		  /**
		   * Logs the html argument, then strips the empty head, a run of equals signs, and the
		   * body and html tags from its local copy by successive replace calls.
		   */
		  public void getHTML(String html) {
		  Log.v("html==", html);
		
		  Message message = new Message(); Bundle data = new Bundle();
		  html = html.replace("<head></head>", "");
		  html = html.replace("========", "");
		  html = html.replace("<body>\n","");
		  html = html.replace("</body>", "");
          html = html.replace("<html>", "");
		  html = html.replace("</html>", "");
		  }
		 

	}

	@Override
	public boolean dispatch_in_bk__fanlizhi(CNetTaskItem the_task_item) {

		boolean find = false;

		try {
			String present_result = null;

			{
				JSONObject json_the = the_task_item.m_json_the;

				if (json_the == null) {
					// A missing object is mapped to a sentinel so it fails the success test below
					// without a separate branch.
					present_result = "null_json";
				} else {
					present_result = json_the.getString("result");

				}

				if (!present_result.equals("success")) {
					Message msg = Message.obtain();
					msg.what = 0;
					fanLiHandler.sendMessage(msg);
					return find;
				}

				JSONArray aSheet = (JSONArray) json_the.get("arr");

				if (aSheet == null || aSheet.length() == 0) {

					// 没有找到任何记录
					Message msg = Message.obtain();
					msg.what = 0;
					fanLiHandler.sendMessage(msg);
					find = true;
					return find;
				}

				// loadDataSize records the row count, and the loop is bounded by both it and the
				// array length. Every row posts its own message, so the last row's rate is the one
				// left on screen.
				loadDataSize = aSheet.length();
				for (int nIndexRow = 0; nIndexRow < loadDataSize
						&& nIndexRow < aSheet.length(); nIndexRow++) {
					JSONObject json_row = aSheet.getJSONObject(nIndexRow);
					if (json_row == null) {
						break;
					}
                  
					   // getString throws if the field is absent; the catch then sends what=0,
					   // after any earlier rows already posted what=1.
					   String commission_rate = json_row.getString("commission_rate");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = commission_rate;
						fanLiHandler.sendMessage(msg);

						find = true;
				}
			}
		} catch (NullPointerException e) {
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
			} catch (IOException ee) {
				Log.e(getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>"
								+ ee.getMessage());
			}
		} catch (Exception e) { // catch all exception .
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
			} catch (IOException ee) {

				Log.e(getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>"
								+ ee.getMessage());
			}
		}

		return find;
	}

	private List<String> fanLiList = new ArrayList<String>();
	private ArrayAdapter<String> fanLiAdapter = null;
	private boolean isFanLiMode = false;
	/**
	 * Runs on the thread that created the activity. It marks the timeout so later rate messages
	 * are ignored, then loads the page. If no rate arrived first, it appends the default rate, a
	 * tbk_timeout case and the session id before loading. It then shows the login prompt if isShow
	 * is still false.
	 */
	private Handler FanLiTimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isTimeOut = true;
			if (!CheckNetWorkIsAvailable.detect(goods_detail_shangou.this)) {
				webview.loadUrl("file:///android_asset/disconnect.html");
			} else {

				try {
					if (isHasFanLi) {
						webview.loadUrl(url);
					} else {
						Log.d("defaultrate", "没有查到返利值，默认返利值为："
								+ KeeperSundrySetting.defaultRate);
						// Appended to url itself, so refresh and share later see these parameters
						// too.
						url += "&ratetip_value="
								+ KeeperSundrySetting.defaultRate
								+ "&ratetip_case=tbk_timeout" + "&sessionid="
								+ CNetTaskDaemonSvc.sessionid_get();

						 DecimalFormat    df   = new DecimalFormat("0.00");//格式化小数  
						 // With defaultRate "0.1", rate is 10.0. Mark "F" shows 10 × 0.85 as
						 // "8.50%"; any other mark shows 10 × 0.425 as "4.25%".
						 float r = Float.parseFloat(KeeperSundrySetting.defaultRate);
						 float rate  = 100*r;
						 String rate1;
						 
						 if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
	                         rate1 = df.format(rate*0.85);//返回的是String类型  
	                         rate1=rate1+"%";
							txtName.setTextSize(setFontSize());
							txtName.setText(Html
									.fromHtml("<font size='20'> 商品返利"
											+ rate1
											+ "</font> <br><font size='10'>以实际到账返利为准</font>"));


						} else {
	                         rate1 = df.format(rate*0.425);//返回的是String类型  
	                         rate1=rate1+"%";
							txtName.setTextSize(setFontSize());
							txtName.setText(Html
									.fromHtml("<font size='20'> 商品返利"
											+ rate1
											+ "</font> <br><font size='10'>以实际到账返利为准</font>"));

						}
						 
						webview.loadUrl(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			 

			}
			if(!isShow){
				
				//第一次登陆页面主动弹出dialog   
				fanLiTiShi();
			}
			// Set after fanLiTiShi returns; the prompt's buttons change it again later, when
			// clicked.
			isShow = true;
		}

	};
	/**
	 * Runs on the UI thread; what=0 shows the default rate and what=1 shows the commission rate
	 * from msg.obj. Both act only before the timeout and set isHasFanLi, so FanLiTimeHandler later
	 * loads the plain url.
	 */
	private Handler fanLiHandler = new Handler() {

        
		@Override
		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
				case 0:
					{
						try {
							// After FanLiTimeHandler has run, the rate text it set is kept and
							// only the text size is updated.
							if (!isTimeOut) {
								isHasFanLi = true;
								 String rate1;
								  DecimalFormat    df   = new DecimalFormat("0.00");
								  float r = Float.parseFloat(KeeperSundrySetting.defaultRate);
									float rate  = 100*r;
								if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
									
									rate = (float) (rate * 0.85);
									rate1 = String.valueOf(df.format(rate));//返回的是String类型 
									rate1 = rate1+"%";
									txtName.setText(Html
											.fromHtml("<font size='20'> 商品返利"
													+ rate1
													+ "</font> <br><font size='10'>以实际到账返利为准</font>"));
								} else {
									rate = (float) (rate * 0.425);
									rate1 = String.valueOf(df.format(rate));//返回的是String类型 
									rate1 = rate1+"%";
									txtName.setText(Html
											.fromHtml("<font size='20'> 商品返利"
													+ rate1
													+ "</font> <br><font size='10'>以实际到账返利为准</font>"));
								}
							}
	
							txtName.setTextSize(setFontSize());
						} catch (Exception e) {
							e.printStackTrace();
						}
	
					}
						break;
					case 1:
						try {
							if (!isTimeOut) {
								isHasFanLi = true;
		
								String commission_rate = (String) msg.obj;
								
								// A commission_rate of "0.2" gives 0.2 × 0.85 × 100 = 17, shown as
								// "商品返利17.00%" under mark "F"; other marks give 8.5, shown as
								// "8.50%". A non-numeric value throws and leaves the text
								// unchanged.
								float r = Float.parseFloat(commission_rate);
								float rate;
								if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
									rate = (float) (r*0.85*100);
								} else {
									rate = (float) (r*0.425*100);
								}
								 
								 
								 DecimalFormat    df   = new DecimalFormat("0.00");//格式化小数  
								 
							  commission_rate = df.format(rate);//返回的是String类型  
		
								   txtName.setText("商品返利"+commission_rate+"%");
							}
	
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	};
}
