/*
 * Shows a fixed web page in a WebView, with a progress bar and a back image that closes the page.
 * onCreate sets up the view and a WebViewClient whose page start, finish and error callbacks
 * toggle the progress bar through runOnUiThread. onResume picks what to load each time the
 * activity comes to the foreground: a bundled offline page when CheckNetWorkIsAvailable.detect
 * reports no network, otherwise the remote page. onPause and onResume also report the session to
 * MobclickAgent.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import busy.ranshine.yijuantong.tool.CheckNetWorkIsAvailable;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.jallarex.yijuantong.R;

public class sundry_bidu_page extends Activity{

	private View progressBar;
	private WebView webview;
	private ImageView ibReback;
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		try{
			super.onCreate(savedInstanceState);
			//================================================================
			//隐藏程序标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater factory=LayoutInflater.from(this);
			View m_vwThe=factory.inflate(R.layout.lsvw_soft_bidu,null);
			setContentView(m_vwThe);


			ibReback = (ImageView) findViewById(R.id.ibReback);
			ibReback.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {

					finish();
				}
			});

			progressBar = findViewById(R.id.show_request_progress_bar);
			webview = (WebView) findViewById(R.id.webview);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false); 
			webview.requestFocus();
			WebSettings webSettings = webview.getSettings(); 
			webSettings.setSupportZoom(true);
			// With the cache off, every load goes to the network, so without a connection only the
			// bundled asset chosen in onResume can be shown.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
			webSettings.setJavaScriptEnabled(true); 
			webSettings.setAllowFileAccess(true);
			webview.setWebViewClient(new WebViewClient(){
				// These flags live in the client for the activity's whole life. On the first
				// intercepted navigation the url is stored and loaded explicitly; from then on the
				// method only returns the default result. Example: tapping link A sets firstUrl to
				// A, loads A and sets loaded; a later tap on B goes straight to the default
				// handling.
				boolean loaded = false;
				String firstUrl = null;
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i("start","$$$$$$goods_detail_taobao中的webview中加载网页是设定的boolean类型的值$$$$$" + loaded); 	
					if(!loaded){
						if(firstUrl==null)
							firstUrl=url;
						Log.i("start","$$$$$$goods_detail_taobao中的webview中加载网页是设定的url1的值$$$$$" + firstUrl); 
						view.loadUrl(firstUrl);
						Log.i("start","$$$$$$goods_detail_taobao中的webview中加载完成网页是设定的url1的值$$$$$" + firstUrl); 
						loaded = true;
					}
					return super.shouldOverrideUrlLoading(view, url);

				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Setting loaded here means that after any load error later navigations skip
					// the explicit reload branch.
					loaded = true;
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
					// 证书无效时不加载页面
					handler.cancel(); 

				}
			});


		}catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}

		}


	}

	/**
	 * Posted through runOnUiThread so the visibility change happens on the UI thread whichever
	 * thread the client callback arrives on.
	 */
	private void showProgress() {
		runOnUiThread(new Runnable(){
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideProgress() {
		runOnUiThread(new Runnable(){
			public void run() {
				// INVISIBLE rather than GONE keeps the bar's layout space, so the page does not
				// shift when it hides.
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// onResume runs after onCreate and on every return to the page, so the page is reloaded
		// each time.
		if(!CheckNetWorkIsAvailable.detect(this)){
			webview.loadUrl("file:///android_asset/disconnect.html");
		}else{
			webview.loadUrl("http://mobile.example/mobileapi/webpages/read_kehuduan_jyh/index_jyh.html");
		}
	}
}
