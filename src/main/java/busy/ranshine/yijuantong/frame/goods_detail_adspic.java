/*
 * Shows a series of product pages in a WebView, one at a time, and steps through a list of URLs
 * and names passed in the launching Intent. The fields position, url, urlList and nameList are
 * shared state. The toolbar arrows and the rows of the popup list both move position first, then
 * update the title and url, then load the page, then refresh the adapter so the popup's grey rows
 * match the new position. onResume reloads the current url, or a bundled offline page when the
 * network check fails. The share row starts another activity for a result, and onActivityResult
 * reports the outcome with toasts. Exceptions in setup and in the popup helpers are logged and
 * also written to a file through FileUtil.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CheckNetWorkIsAvailable;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jallarex.yijuantong.R;
import net.jallarex.yijuantong.wxapi.WXEntryActivity;

public class goods_detail_adspic extends Activity {
	private ImageView backImg;
	private ImageView preImg;
	private ImageView refImg;

	
	private WebView webview;
	private String TaoBaoConstParam_TTID = "";

	private String url = "";
	private String name = "";
	private String title = null;
	private ImageView ivReback;
	private ImageView ivForward;
	private RelativeLayout rlyForward;
	private ForwardAdapter forwar_adapter;
	private ListView lvForward;
	private TextView txtName;
	/**
	 * Row order is fixed: index 0 shares, 1 goes back and 2 goes forward. getView greys rows by
	 * index and the click handler matches rows by name, and forwardLogoList is read with the same
	 * index, so both arrays must keep the same length and order.
	 */
	private List<String> forwardNameList = new ArrayList<String>(Arrays.asList(
			"分享", "上一件", "下一件"));
	private Integer[] forwardLogoList = { R.drawable.ic_share_for_money,
			R.drawable.web_back_dis, R.drawable.web_pre_dis };

	/**
	 * Index into urlList and nameList of the page on screen. It stays -1 until onCreate reads the
	 * "position" extra, which defaults to 0.
	 */
	private int position = -1;
	private final int REQUEST_AUTH_SHARE_CODE = 4;
	private ArrayList<String> urlList;
	private ArrayList<String> nameList;
	private String pic_url;
	private View progressBar;

	@Override
	public void onCreate(Bundle bundle) {
		try {
			super.onCreate(bundle);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.goodslist_detail_top_page_);
			backImg = (ImageView) this.findViewById(R.id.backImg);
			preImg = (ImageView) this.findViewById(R.id.preImg);
			refImg = (ImageView) this.findViewById(R.id.refImg);
			backImg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					// At the first item the position is unchanged and only a toast appears. For
					// example, position 0 gives -1 < 0. The adapter refresh after the branch runs
					// in both cases.
					if ((position - 1) < 0) {
						Toast.makeText(goods_detail_adspic.this, "已经是最前一件",
								Toast.LENGTH_SHORT).show();

					} else {
						position = position - 1;
						if (nameList != null && nameList.size() > 0) {
							txtName.setText(nameList.get(position));
						}
						// url is stored before loading so that refresh and onResume reload the
						// same item. The title changes only when nameList is non-null and
						// non-empty.
						url = urlList.get(position);
						webview.loadUrl(url);
					}
					forwar_adapter.notifyDataSetChanged();
				}

			});
			preImg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Last-item check. With three URLs and position 2, 3 > 2, so the toast is
					// shown and nothing is loaded.
					if ((position + 1) > (urlList.size() - 1)) {
						Toast.makeText(goods_detail_adspic.this, "已经是最后一件",
								Toast.LENGTH_SHORT).show();

					} else {
						position = position + 1;
						if (nameList != null && nameList.size() > 0) {
							txtName.setText(nameList.get(position));
						}
						url = urlList.get(position);
						webview.loadUrl(url);
					}
					forwar_adapter.notifyDataSetChanged();
				}

			});
			refImg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Refresh reloads the current url when the network check passes, otherwise it
					// shows the bundled disconnect page.
					boolean iswifi = CheckNetWorkIsAvailable
							.detect(goods_detail_adspic.this);
					if (iswifi == false) {
						webview.loadUrl("file:///android_asset/disconnect.html");
					} else {
						webview.loadUrl(url);
					}

				}

			});

			ivReback = (ImageView) this.findViewById(R.id.ivReback);
			ivReback.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					finish();

				}
			});

			ivForward = (ImageView) this.findViewById(R.id.ivForward);
			ivForward.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// This button opens a separate explanation dialog, not the popup list. Touches
					// outside don't close it; its ok button dismisses it.
					final Dialog uDialog = new Update_Verson_Dialog(
							goods_detail_adspic.this, R.style.update_Dialog);
					uDialog.setContentView(R.layout.fanli_shuoming_dialog);
					Button okButton = (Button) uDialog
							.findViewById(R.id.dialog_ok);
					uDialog.setCanceledOnTouchOutside(false);
					uDialog.show();
					okButton.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							uDialog.dismiss();
						}
					});

				}

			});

			rlyForward = (RelativeLayout) this.findViewById(R.id.rlyForward);
			RelativeLayout rlyParent = (RelativeLayout) this
					.findViewById(R.id.rlyParent);
			// Clicks, long presses and any touch on the parent layout collapse the popup. The
			// touch and long-click handlers return false, so the event is not consumed.
			rlyParent.setClickable(true);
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
					return false;
				}
			});
			rlyParent.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hidenForward();
					return false;
				}
			});


			txtName = (TextView) this.findViewById(R.id.txtName);
			Intent i = getIntent();
			name = i.getStringExtra("name");
			// title is not shown here; it is only passed on to the share activity.
			title = i.getStringExtra("title");
			txtName.setText(name);

			url = i.getStringExtra("url");
			KeeperSundrySetting application = ((KeeperSundrySetting) this
					.getApplication());

			ServicePreferences preferenceService = new ServicePreferences(this);
			preferenceService.getPreferences();
			// The list extras are read after url, so url can be a page that is not urlList's entry
			// at position until the first step.
			position = i.getIntExtra("position", 0);
			urlList = i.getStringArrayListExtra("urlList");
			nameList = i.getStringArrayListExtra("nameList");
			pic_url = i.getStringExtra("pic_url");
			webview = (WebView) findViewById(R.id.webview);
			lvForward = (ListView) this.findViewById(R.id.lvForward);

			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.requestFocus();
			WebSettings webSettings = webview.getSettings();
			webSettings.setSupportZoom(true);
			// LOAD_NO_CACHE makes every load, including refresh and onResume, fetch the page again
			// instead of using the cache.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			webSettings.setBuiltInZoomControls(true);
			// 支持输入Js
			webSettings.setJavaScriptEnabled(true);
			
			// 设置支持本地存储
			webSettings.setDomStorageEnabled(true);
			// 允许访问文件
			webSettings.setAllowFileAccess(true);
			
			// urlLoaded controls a one-time redirect. While it is false, the first URL the page
			// tries to open is remembered in url1 and loaded in this same view, and the flag is
			// then set. url1 is assigned only once. When online, onResume sets the flag right
			// after loading, so this branch only acts while that has not happened.
			webview.setWebViewClient(new WebViewClient() {
				String url1=null;
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i("start","$$$$$$goods_detail_taobao中的webview中加载网页是设定的boolean类型的值$$$$$"+urlLoaded);
					if (!urlLoaded) {
						if(url1==null){url1=url;}
						Log.i("start","$$$$$$goods_detail_taobao中的webview中加载网页是设定的url1的值$$$$$"+url1);
						view.loadUrl(url1);
						Log.i("start","$$$$$$goods_detail_taobao中的webview中加载完成网页是设定的url1的值$$$$$"+url1);
						urlLoaded = true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// A load error also sets urlLoaded and hides the spinner, since onPageFinished
					// may not be the call that clears it.
					urlLoaded = true;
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
					// Default handling cancels the load on certificate errors
					super.onReceivedSslError(view, handler, error);
				}
			});
			// progressBar is assigned after the client is installed. Pages first load in onResume,
			// after onCreate has finished, so the callbacks find it set.
			progressBar = findViewById(R.id.show_request_progress_bar);
			forwar_adapter = new ForwardAdapter(this);
			lvForward.setAdapter(forwar_adapter);
			
			webview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hidenForward();
					return false;
				}
			});
			webview.setFocusable(true);

			// When the WebView gains focus the popup is collapsed, as it is on touch.
			webview.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						hidenForward();
					}
				}
			});
		} catch (Exception e) {
			// A failure anywhere in the try block skips every later setup step. The exception is
			// logged and appended to a file, and the activity stays open.
			Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),
						"onCreate ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * Toggles the popup. GONE becomes VISIBLE, and VISIBLE or INVISIBLE becomes GONE. Each child
	 * gets the same visibility as the container.
	 */
	private void showOrHidenForward() {
		try {
			int visibility = rlyForward.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE;
			for (int i = 0; i < rlyForward.getChildCount(); i++) {
				View view = rlyForward.getChildAt(i);
				view.setVisibility(visibility);
			}
			rlyForward.setVisibility(visibility);

		} catch (Exception e) {
			Log.e(this.getClass().getName(),
					"showOrHidenForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "showOrHidenForward ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),
						"showOrHidenForward ==>" + e1.getMessage());
			}
		}

	}

	/**
	 * Unlike the toggle, this always sets the container and every child to GONE, so calling it
	 * repeatedly is harmless.
	 */
	private void hidenForward() {
		try {

			for (int i = 0; i < rlyForward.getChildCount(); i++) {
				View view = rlyForward.getChildAt(i);
				view.setVisibility(View.GONE);
			}
			rlyForward.setVisibility(View.GONE);

		} catch (Exception e) {
			Log.e(this.getClass().getName(),
					"showOrHidenForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "showOrHidenForward ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),
						"showOrHidenForward ==>" + e1.getMessage());
			}
		}

	}

	/**
	 * The change is posted with runOnUiThread, so the WebViewClient callbacks can call it whatever
	 * thread they run on.
	 */
	private void showProgress() {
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

	/**
	 * Runs on every resume, including the return from the share activity, so the current page is
	 * reloaded each time.
	 */
	@Override
	protected void onResume() {

		try {
			super.onResume();
			boolean iswifi = CheckNetWorkIsAvailable
					.detect(goods_detail_adspic.this);
			if (iswifi == false) {
				webview.loadUrl("file:///android_asset/disconnect.html");
			} else {
				
				webview.loadUrl(url);
				// Setting urlLoaded here turns off the redirect branch in shouldOverrideUrlLoading
				// for online loads.
				urlLoaded=true;

			}
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),
						"onResume ==>" + e1.getMessage());
			}
			
		}
	}

	@Override
	protected void onPause() {
		// Pairs with MobclickAgent.onResume so the analytics library sees the activity's start and
		// end.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	private boolean urlLoaded=false;
	/**
	 * Supplies the three popup rows. It reads the activity's position and urlList when each row is
	 * built, so notifyDataSetChanged must follow any change of position.
	 */
	public class ForwardAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public ForwardAdapter(Context c) {
			this.context = c;
			this.mInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		public View getView(final int index, View convertView,
				ViewGroup parent) {
			ForwardHolder forwardHolder;
			// Recycled rows reuse their ForwardHolder from the tag, so views are looked up only
			// once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lsvw_taobao_baobei_forward_item, null);
				forwardHolder = new ForwardHolder();
				forwardHolder.ivForward = (ImageView) convertView
						.findViewById(R.id.ivForward);
				forwardHolder.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				convertView.setTag(forwardHolder);
			} else {
				forwardHolder = (ForwardHolder) convertView.getTag();
			}

			final String name = forwardNameList.get(index);
			Integer forward = forwardLogoList[index];

			if (name != null) {
				forwardHolder.txtName.setText(name);
				// The colour is reset to black before the checks because a recycled row may still
				// be grey.
				forwardHolder.txtName.setTextColor(Color.BLACK);
				// Row 1 is greyed at position 0 and row 2 at the last index. For example, with
				// five URLs and position 4, row 2 turns grey. Row 0 is never greyed.
				if (index > 0) {
					if (index == 1) {
						if (goods_detail_adspic.this.position == 0) {
							forwardHolder.txtName.setTextColor(Color.GRAY);
						}
					} else {
						if (goods_detail_adspic.this.position == (urlList
								.size() - 1)) {
							forwardHolder.txtName.setTextColor(Color.GRAY);
						}
					}
				}
			}
			if (forward != null) {

				forwardHolder.ivForward.setImageResource(forward);
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The clicked row is identified by comparing its text with the list entries,
					// so the three names must stay distinct.
					if (name.equals(forwardNameList.get(0))) {
						Intent intent = new Intent();
						// 分享到qq微信
						intent.setClass(goods_detail_adspic.this,
								WXEntryActivity.class);
						intent.putExtra("click_url", url);

						intent.putExtra("pic_url", pic_url);
						intent.putExtra("title", title);

						KeeperSundrySetting application = ((KeeperSundrySetting) getApplication());

						// baobeiState is set on the shared application object before the share
						// screen starts.
						application.baobeiState = true;
						// The result returns to onActivityResult under REQUEST_AUTH_SHARE_CODE.
						startActivityForResult(intent, REQUEST_AUTH_SHARE_CODE);

						
					}else if (name.equals(forwardNameList.get(1))) {
						// Same steps as the toolbar arrows: check the boundary, move position,
						// update the title and url, load, then refresh.
						if ((position - 1) < 0) {
							Toast.makeText(goods_detail_adspic.this, "已经是最前一件",
									Toast.LENGTH_SHORT).show();

						} else {
							position = position - 1;
							if (nameList != null && nameList.size() > 0) {
								txtName.setText(nameList.get(position));
							}
							url = urlList.get(position);
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					} else {
						if ((position + 1) > (urlList.size() - 1)) {
							Toast.makeText(goods_detail_adspic.this, "已经是最后一件",
									Toast.LENGTH_SHORT).show();

						} else {
							position = position + 1;
							if (nameList != null && nameList.size() > 0) {
								txtName.setText(nameList.get(position));
							}
							url = urlList.get(position);
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					}
					// After any row is handled the toggle runs. The popup is visible while a row
					// is clicked, so this closes it.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the share request code is handled, and only on RESULT_OK. The "xinLang" and "qq"
		// extras are checked separately. An absent extra shows nothing, "ok" shows the success
		// toast and any other value shows the failure toast.
		switch (requestCode) {
		case REQUEST_AUTH_SHARE_CODE:
			if (resultCode == RESULT_OK) {
				String xinLang_msg = data.getStringExtra("xinLang");
				if (xinLang_msg != null) {
					if (xinLang_msg.equals("ok")) {
						Toast.makeText(this, "新浪微博发布成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(this, "新浪微博发布失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				String qq_msg = data.getStringExtra("qq");
				if (qq_msg != null) {
					if (qq_msg.equals("ok")) {
						Toast.makeText(this, "腾讯微博发布成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(this, "腾讯微博发布失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			break;
		}

	}
}
