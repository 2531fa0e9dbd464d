/*
 * Hosts a web view that opens a login page and reports back to Java after each page load. When a
 * page finishes loading, an injected script passes the page's HTML to a JavaScript bridge. If the
 * bridge finds a success phrase, it records the login and navigates to the collection page. The
 * isGoHome flag is written by the URL-loading callback and the back key, and read by both back
 * paths to choose between stepping back through history and closing the screen. Progress and frame
 * visibility changes are routed to the UI thread through runOnUiThread or mHandlerUpdateUI.
 */
package busy.ranshine.yijuantong.frame;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import busy.ranshine.yijuantong.frame.adapter.WebviewPageCollectionAdapter;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.MobileTaobaoParseUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.jallarex.yijuantong.R;

public class asynwbvw_general_activity extends asynlist_general_activity {
	
    /**
     * Null until assigned elsewhere: LoadFromHtml returns false while it is null, and
     * dispatch_in_bk__extract_webview_page catches the resulting exception and returns false.
     */
    public  WebviewPageCollectionAdapter collectAdapter;
    private String 	url_login_link   = "http://login.m.taobao.com/login.htm?sid=590b8807ab6a9f5f5f964a513cee7b06";
    protected String url_data_link  = "http://shoucang.taobao.com/item_collect.htm?page=1&pagesize=15"; 
    
    protected String url_user_hompage  = "http://m.taobao.com"; 
    /**
     * Set to true only by the bridge on a successful login; nothing here resets it.
     */
    protected boolean is_taobaouser_login = false;
    protected String  user_username = "";
    protected String  user_password = "";
    
    private Button btnSubmit;
    
    private FrameLayout fl_list;
    private FrameLayout fl_webview;

    /**
     * Starts true, so a back press before any navigation closes the screen instead of going back.
     */
    private boolean  isGoHome = true;
    
    protected View progressBar; 
    protected ImageView ibReback;
    protected ListView  listview_goods_page;
	public  WebView webview_html_loader;
    /**
     * Registered under the name "hookJs", the same name the script injected in onPageFinished
     * calls.
     */
    protected JavaScriptInterface 	hookToGetHtmltext;
    
    @SuppressLint("SetJavaScriptEnabled")
	public void  initWebviewWnd(Bundle b){			
		
    	// If any setup step fails, the error is logged and appended to a file, and the screen
    	// stays open with whatever views were already found.
    	try{
			
    		progressBar = this.findViewById(R.id.show_progress_bar); 
    		if(progressBar!=null)
    			progressBar.setVisibility(View.GONE);
    		
    		ibReback = (ImageView) this.findViewById(R.id.ibReback);
    		if(ibReback!=null){
    			ibReback.getBackground().setAlpha(0); //set background transparent
    			ibReback.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// Uses the same test as the back key, but unlike onKeyDown it leaves
    					// isGoHome unchanged after going back.
    					if(webview_html_loader.canGoBack() && isGoHome == false){
    						webview_html_loader.goBack();
    					} else {
    						finish();
    					}
    				}
    			});    		
    		}
    		
    		fl_list  = (FrameLayout)this.findViewById(R.id.fl_list);
            fl_webview = (FrameLayout)this.findViewById(R.id.fl_webview);    
            
            listview_goods_page = (ListView)this.findViewById(R.id.list);
        	
        	hookToGetHtmltext 		=  new JavaScriptInterface(this);
        	webview_html_loader 	= (WebView)this.findViewById(R.id.webview); 		
        	// before 4.2 a page's script reaches every public method of the bridge, and through reflection any class
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        		webview_html_loader.addJavascriptInterface(hookToGetHtmltext, "hookJs");
            
	        WebSettings webSettings=webview_html_loader.getSettings();
	        // Pages are always fetched from the network, never served from the cache.
	        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        webSettings.setJavaScriptEnabled(true);
   
	        webview_html_loader.setWebViewClient ( new WebViewClient () {
	        	
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {	
					showProgress();
					 
					view.loadUrl(url);
					
					// A link under either prefix marks home, so the next back press closes the
					// screen; any other link lets back step through history.
					if(url.contains("http://shoucang.taobao.com/") == true || url.contains("http://login.m.taobao.com") == true){
						isGoHome = true;
					} else{
						isGoHome = false;
					}				
					
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) { 

					// Any load error swaps in a bundled page; onPageFinished still fires for it,
					// so the web frame is shown and the script is injected there too.
					view.loadUrl("file:///android_asset/disconnect.html");
					hideProgress();					
				}

				@Override
			    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			        // Any certificate error aborts the load; there is no path that proceeds past
			        // it.
			        handler.cancel();
			    }
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) { 
					showProgress();
				}
		
				@Override
				public void onPageFinished(WebView view,String url){
					fl_webview.setVisibility(View.VISIBLE);
                    fl_list.setVisibility(View.GONE);	
					
					// hand the page html over to the javascript interface
					view.loadUrl("javascript:window.hookJs.procee_webview_data('=========='+" + 
							"document.getElementsByTagName(" + "'html')[0].innerHTML + '==========');"); 	
					   
				}				
			});  

	        // Starts the chain: login page, then onPageFinished, then the bridge.
	        webview_html_loader.loadUrl(url_login_link);  

    	}catch(Exception ex){
    		// The tag always reads onCreate, even though the failure happened in initWebviewWnd.
    		Log.e(this.getClass().getName(),"onCreate ==>" + ex.getMessage());
    		
    		try{
    			FileUtil.saveToFile(this.getClass().getName() + "." + "onCreate ==>" + ex.getMessage());
    		}catch(IOException etx){
    			Log.e(this.getClass().getName(),"onCreate ==>" + etx.getMessage());
    		}
		} 
	} 
    
    protected void showProgress() {    	
        // Routed through runOnUiThread so it can be called from WebViewClient callbacks and from
        // the bridge thread.
        runOnUiThread(new Runnable()   
        {   
            @Override  
	        public void run()   
	        {   
	            if(progressBar!=null)
	            	progressBar.setVisibility(View.VISIBLE);
	        }    
        });   	
        
    }  
    
  
    protected void hideProgress() {   
    	
	    runOnUiThread(new Runnable()   
	    {   
			@Override  
	        public void run()   
	        {   
	            if(progressBar!=null)				            			
	            	progressBar.setVisibility(View.INVISIBLE);					 
	        }    
	 
	    });     	 
    	
    } 
   
    @Override
    public boolean dispatch_in_bk__extract_webview_page( CNetTaskItem fetched_item ) {
    	
        // Returns true only when the adapter accepts m_json_the; the UI change is posted to
        // mHandlerUpdateUI rather than done here.
        boolean success = false;
        try{ 
            if( collectAdapter.set_fanli_infor( fetched_item.m_json_the ) ){
                mHandlerUpdateUI.sendEmptyMessage( 100 );
                success = true;
            }
  
        }catch(Exception ex){
            success = false;
        }
          
        return success;
    }
       
    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, so
     * handleMessage runs there; 100 is the only code it acts on.
     */
    public Handler mHandlerUpdateUI          = new Handler () {
    	 
        @Override
        public void handleMessage ( Message msg ) { 

            // UI thread.
            if ( msg.what == 100 ) {

                fl_webview.setVisibility(View.VISIBLE);
                fl_list.setVisibility(View.GONE);
            }
        }
    };  
    
	/**
	 * Logs the whole page at debug level. Even when parsing succeeds, the method returns false if
	 * mRows is still empty afterwards.
	 */
	public boolean LoadFromHtml(String htmltxt) {
	   
		Log.d("html", htmltxt); 
		if(this.collectAdapter == null ) return false;
				
		if(MobileTaobaoParseUtil.LoadFromHtml(htmltxt, 
				  collectAdapter.mRows, collectAdapter.mGoodslist, collectAdapter) 
		  	 && collectAdapter.mRows.size() >= 1){
			
			return true;
		}

		return false;
	}
    
    class JavaScriptInterface {
        public JavaScriptInterface(asynwbvw_general_activity bk) {   
            this.mHost = bk; 
        }		 
	    /**
	     * Set to the activity passed in; initWebviewWnd passes the outer instance.
	     */
	    public asynwbvw_general_activity   mHost = null;  
	    
	    @JavascriptInterface
	    public  void procee_webview_data(String html){
	    	
	    	boolean 	 login_procee_success = false;
	    	// Assigns the default value, so only the success phrase below can change the outcome.
	    	if(html.indexOf("免费注册") > 0){
	    		login_procee_success = false;
	        } 	    	
	    	
	    	if(html.indexOf("登录成功!") > 0){
	    		login_procee_success = true;
	        } 	    	
	    	
	    	if(html.indexOf("<title>手机淘宝网 -  登录成功 </title>") > 0){
	        } 	    	
	    	if(html.indexOf("5秒钟后自动") > 0){
	    	}
	    	
	    	if(login_procee_success == true){
				hideProgress();	
				is_taobaouser_login = true;
				
				// the bridge is called on a background thread; the web view only takes calls on the UI thread
				mHost.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A literal copy of url_data_link's initial value, so changing that field
						// does not change this navigation.
						mHost.webview_html_loader.loadUrl("http://shoucang.taobao.com/item_collect.htm?page=1&pagesize=15");
					}
				});
			}
	    	
	    } 
    }	
	 
    @Override
	protected void onResume() {
    	
		try{ 
			super.onResume(); 
			// Shown on every resume; it is hidden again only by a load error or a successful
			// login.
			showProgress(); 
			MobclickAgent.onResume(this);
		} catch(Exception ex){
	    	
	    	Log.e(this.getClass().getName(),"onResume ==>" + ex.getMessage());	    	
    		try{
    			FileUtil.saveToFile(this.getClass().getName() + "." + "onResume ==>" + ex.getMessage());
    		}catch(IOException etx){
    			Log.e(this.getClass().getName(),"onResume ==>" + etx.getMessage());
    		}	    	
	    }	
		
	}
	
    @Override
    protected void onPause() {
    	
        try{
        	// Analytics pause runs before super.onPause, mirroring onResume, where it runs after
        	// super.onResume.
        	MobclickAgent.onPause(this); 
        	super.onPause();
		} catch(Exception ex){
	    	
	    	Log.e(this.getClass().getName(),"onResume ==>" + ex.getMessage());	    	
    		try{
    			FileUtil.saveToFile(this.getClass().getName() + "." + "onResume ==>" + ex.getMessage());
    		}catch(IOException etx){
    			Log.e(this.getClass().getName(),"onResume ==>" + etx.getMessage());
    		}	    	
	    } 
        
    }	
	    
    /**
     * Returns true for the back key even when webview_html_loader is null, because the exception
     * is caught and ret keeps its initial value.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  {    	
    	boolean  ret = true;
    	try{ 
		    	if ( keyCode == KeyEvent.KEYCODE_BACK )   { 
		    		if(webview_html_loader.canGoBack() && isGoHome == false){
						webview_html_loader.goBack();	
						// Example: from the login page to an item page (isGoHome false), back
						// returns to the login page and sets the flag true, so the next back press
						// finishes the screen even though history remains.
						isGoHome = true;
					} else {
						this.finish();						 
					}   		
		    	} else {
		    		// Any key other than back gets the default handling.
		    		ret = super.onKeyDown(keyCode, event);
		    	}  
    	} catch(Exception ex){
	    	
	    	Log.e(this.getClass().getName(),"onKeyDown ==>" + ex.getMessage());	    	
    		try{
    			FileUtil.saveToFile(this.getClass().getName() + "  " + "onKeyDown ==>" + ex.getMessage());
    		}catch(IOException etx){
    			Log.e(this.getClass().getName(),"onKeyDown ==>" + etx.getMessage());
    		}	    	
	    }
    	
    	return ret;
    }    
    
}
