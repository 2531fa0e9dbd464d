/*
 * Shows a web page in an embedded WebView, starting from the "url" extra of the launching intent,
 * with a progress view that follows page loads. onCreate only wires the layout, the WebView
 * settings and the client callbacks. The page itself is loaded in onResume, which shows a bundled
 * offline page instead when the network check fails. The isFirstUrl flag is shared by the back
 * handlers, and analytics sessions are opened in onResume and closed in onPause.
 */
package busy.ranshine.yijuantong.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import busy.ranshine.yijuantong.tool.CheckNetWorkIsAvailable;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.jallarex.yijuantong.R;

public class goods_detail_tuangou extends Activity  {
	private TextView txtName;
	private WebView webview;
	private String TaoBaoConstParam_TTID = "";
	private String url = "";
	private String name = "";
	/**
	 * Starts true and is cleared by the first back press that finds history, so that press returns
	 * to the starting url instead of stepping back one page.
	 */
	private boolean isFirstUrl = true;
	private ImageView ibReback;
	private View progressBar;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.lsvw_main_web);
			
			this.getIntent().getStringExtra("sdf");

			ibReback = (ImageView) this.findViewById(R.id.ibReback);
			ibReback.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (webview.canGoBack()) {
						if (isFirstUrl){
							webview.loadUrl(url);
							isFirstUrl = false;
							if (!isFirstUrl){
								finish();
							}
						}else{
							finish();
							finish();
						}
					} else {
						finish();
					}
				}
			});

			txtName = (TextView) this.findViewById(R.id.txtName);
			url = getIntent().getStringExtra("url");

			webview = (WebView) findViewById(R.id.webview);

			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);

			webview.requestFocus();

			WebSettings webSettings = webview.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			// With no cache, every load fetches from the network, including the reload on each
			// resume.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);

			webview.setWebViewClient(new WebViewClient(){
				// Loading the link in this same view keeps navigation inside this activity rather
				// than handing it to another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				};

				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					hideProgress();
				}

				// The start and finish callbacks toggle the shared progress view, and errors also
				// hide it so it does not stay up after a failed load.
				public void onPageStarted(WebView view, String url,Bitmap favicon){
					showProgress();
				};
				public void onPageFinished(WebView view, String url){
					hideProgress();
				}

				@Override
				public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
					// Cancelling aborts any page whose certificate fails validation, so such pages
					// never render.
					handler.cancel();
				}
			});
			progressBar = findViewById(R.id.show_request_progress_bar);
		} catch (Exception e) {
			// Any setup failure is logged and appended to the file log, and the activity stays
			// open with whatever was set up before the failure.
			Log.e(this.getClass().getName(), "onCreate ==>"+e.getMessage() );
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"onCreate ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onCreate ==>"+e1.getMessage() );
			}
		}
	}

	private void showProgress(){
		// Posting to the UI thread lets the WebViewClient callbacks change the view whatever
		// thread they arrive on.
		this.runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideProgress() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
            }
		});
    }

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// This runs on every resume, so coming back to the activity shows the start page, or
			// the offline asset, again.
			if (!CheckNetWorkIsAvailable.detect(this)){
				webview.loadUrl("file:///android_asset/disconnect.html");
			}else{
				

				webview.loadUrl(url);
			}
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onResume ==>"+e.getMessage() );
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"onResume ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onResume ==>"+e1.getMessage() );
			}
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		boolean goBack = false;
		// Back is always consumed here by returning true; other keys fall through to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webview.canGoBack()){
				if (isFirstUrl){
					webview.loadUrl(url);
					isFirstUrl = false;
				}else{
					finish();
				}
			}else{
				finish();
			}
			return true;
		}
		goBack = super.onKeyDown(keyCode, event);
		return goBack;
	}
}
