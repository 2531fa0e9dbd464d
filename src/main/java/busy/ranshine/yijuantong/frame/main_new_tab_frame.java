/*
 * Runs the app's main screen, where four tabs, each backed by its own activity, are switched by a
 * RadioGroup of four bottom buttons. onCreate registers a connectivity receiver, records the app
 * as running and builds the tabs. It then opens either the first tab or the center tab, depending
 * on the "ismycenter" extra. Finally it routes any "content" extra either to a new activity or to
 * a "com.pushbroad.send" broadcast. Each button change resets shared static state in
 * KeeperSundrySetting and calls setDrawableTop, which highlights only the checked button.
 * Exceptions in onCreate, initControl, setDrawableTop and onCheckedChanged are logged and written
 * through FileUtil.saveToFile instead of being rethrown.
 */
package busy.ranshine.yijuantong.frame;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.GetIpAddressUtil;
import busy.ranshine.yijuantong.tool.ImageUtil;

import java.io.IOException;
import java.util.Map;

import net.jallarex.yijuantong.R;

public class main_new_tab_frame extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * 网络管理的类
	 * */
	private ConnectivityManager connectivityManager;
	/**
	 * Holds the active network info from the latest connectivity broadcast; it is null while no
	 * default network exists.
	 */
	private NetworkInfo info;
	/**
	 * Set to true only after a disconnect toast, so the next broadcast with a usable network shows
	 * a single "connected" toast. If the app starts already connected, that broadcast shows
	 * nothing.
	 */
	private boolean pendingNetworkToast = false;
	/**
	 * Stops the disconnect toast from repeating across several no-network broadcasts in a row.
	 * Trace: disconnect sets both flags, a second disconnect shows nothing, and a reconnect toasts
	 * and clears both flags.
	 */
	private boolean disconnectToastShown = false;

	/**
	 * These tag values must match the literals passed to newTabSpec in onCreate, or
	 * setCurrentTabByTag will not find the tab.
	 */
	public final String tab_item_first = "tab_first";
	public final String tab_item_fenlei = "tab_fenlei";
	public final String tab_item_huodong = "tab_huodong";
	public final String tab_item_center = "tab_center";

	private KeeperSundrySetting app;
	private RadioGroup group;
	private TabHost tabHost;

	private ServicePreferences servicePref;
	private RadioButton rbFirst;
	private RadioButton rbFenlei;
	private RadioButton rbHuodong;
	private RadioButton rbCenter;

	public boolean b = false;
	
	/**
	 * 当网络发生变化的时候接收
	 * */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 如果相等的话就说明网络状态发生了变化
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				Log.d("mark", "网络状态已经改变");
				// The active network is read again on every broadcast, because the intent itself
				// is not inspected for network details.
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable())
				{
					String name = info.getTypeName();
					Log.d("mark", "当前网络名称：" + name);
					if(pendingNetworkToast){
						// The type name is compared without regard to case; any non-wifi network
						// gets the mobile data usage warning instead.
						if(name.equalsIgnoreCase("wifi")){
							Toast.makeText(main_new_tab_frame.this, name + "网络已连接", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(main_new_tab_frame.this, "网络已连接，请注意流量哦！亲~", Toast.LENGTH_LONG).show();
						}
						disconnectToastShown = false;
						pendingNetworkToast = false;
					}
				}
				else
				{
					Log.d("mark", "没有可用网络");
					if(!disconnectToastShown){
						Toast.makeText(main_new_tab_frame.this, "当前网络已断开,请检查网络...", Toast.LENGTH_LONG).show();
						pendingNetworkToast = true;
						disconnectToastShown = true;
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// This must come before setContentView, because Android rejects window features
			// requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.main);
			// The receiver registered here is removed in onDestroy.
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// 注册广播
			registerReceiver(mReceiver, mFilter);
			
			app = (KeeperSundrySetting) getApplication();
			// Stores the application context in a static field of GetIpAddressUtil. The
			// application context is not tied to this activity's lifetime.
			GetIpAddressUtil.context = this.getApplicationContext();
			servicePref = new ServicePreferences(this);
			servicePref.save("AppRunState", "true");
			// 判断此页是否从中心页跳转来的
			Intent centerIntent = getIntent();
			// getStringExtra returns null when the extra is absent. The check below treats null
			// and "" the same way.
			String iscenter = "";
			if(centerIntent!=null) 
				iscenter = centerIntent.getStringExtra("ismycenter");
			// This must run before any setDrawableTop call, because setDrawableTop uses the four
			// button fields filled here.
			initControl();
			group = (RadioGroup) this.findViewById(R.id.rgMain);
			// The listener is attached before setChecked is called below, so that call also fires
			// onCheckedChanged. That happens after the tabs exist, and it resets the static menu
			// state.
			group.setOnCheckedChangeListener(this);

			tabHost = this.getTabHost();
			TabHost.TabSpec first = this.tabHost.newTabSpec("tab_first");
			TabHost.TabSpec fenlei = this.tabHost.newTabSpec("tab_fenlei");
			TabHost.TabSpec huodong = this.tabHost.newTabSpec("tab_huodong");
			TabHost.TabSpec my = this.tabHost.newTabSpec("tab_center");

			first.setIndicator(this.tab_item_first).setContent(new Intent(this,main_new_official_page.class));
			fenlei.setIndicator(this.tab_item_fenlei).setContent(new Intent(this,main_account_homepage.class));
			huodong.setIndicator(this.tab_item_huodong).setContent(new Intent(this,main_tuangou_page.class));
			Intent centetIntent = new Intent(this, main_myCenter_page.class);
			// The center tab's own activity always receives an empty "ismycenter" extra.
			centetIntent.putExtra("ismycenter", "");
			my.setIndicator(this.tab_item_center).setContent(centetIntent);
			
			// The order in which tabs are added sets their index order in the TabHost.
			this.tabHost.addTab(first);
			this.tabHost.addTab(fenlei);
			this.tabHost.addTab(huodong);
			this.tabHost.addTab(my);

			// These locals look up the same views that initControl stored in the fields.
			RadioButton rbFirst = (RadioButton) this.findViewById(R.id.rbFirst);
			RadioButton rbcenter = (RadioButton) this
					.findViewById(R.id.rbCenter);
			// A missing or empty "ismycenter" opens the first tab; any other value opens the
			// center tab.
			if (iscenter == null || "".equals(iscenter)) {
				rbFirst.setChecked(true);
				setDrawableTop(R.id.rbFirst);
				this.tabHost.setCurrentTabByTag(tab_item_first);
			} else {
				rbcenter.setChecked(true);
				setDrawableTop(R.id.rbCenter);
				this.tabHost.setCurrentTabByTag(tab_item_center);
			}
			
				Log.i("start","########首页中获得的intent为："+"#########"+centerIntent);
				Log.i("start","########首页中获得的intent为："+"#########"+centerIntent);
				
			if (centerIntent != null) {
				String message = centerIntent.getStringExtra("content");
				Log.i("start","########首页中获得的发送信息为："+"#########"+message);
				if (message != null && !"".equals(message)) {

					Intent intent = null;
					// For an image URL with '#', only the second '#'-separated field is kept, e.g.
					// "a#b#c" becomes "b". The test still runs on the full message. The result
					// goes out as a broadcast, not as an activity.
					if (ImageUtil.isImageUrl(message)) {
					if(message.contains("#")){
						message = message.split("#")[1];
					}
				    Intent broadIntent = new Intent("com.pushbroad.send");
		            broadIntent.putExtra("pushMessage", message);
		            Log.i("test","首页中发送消息框广播");
		            this.sendBroadcast(broadIntent);
					} else if (message.startsWith("http:")) {
						if(message.contains("#")){
							message = message.split("#")[1];
						}
						intent = new Intent(this, webview_load_page.class);
					} else if(message.contains("#")){
							// Other '#' messages open the update screen only when their second
							// field is exactly "版本更新". In every other case the untrimmed message
							// is broadcast.
							if(message.split("#")[1].equals("版本更新")){ //如果首页呼出版本更新
					            intent = new Intent(this, sundry_soft_update.class);
					        }else{
					        	Intent broadIntent = new Intent("com.pushbroad.send");
					            broadIntent.putExtra("pushMessage", message);
					            Log.i("test","首页中发送消息框广播");
					            this.sendBroadcast(broadIntent);
					        }
					}
					else{
				    	Intent broadIntent = new Intent("com.pushbroad.send");
			            broadIntent.putExtra("pushMessage", message);
			            Log.i("test","首页中发送消息框广播");
			            this.sendBroadcast(broadIntent);
			        }
					// Only the "http:" branch and the update branch set intent. Each receives the
					// possibly trimmed message as "content".
					if (intent != null){
						intent.putExtra("content", message);
						startActivity(intent);
					}
				}
			}

		}catch(Exception ex){
			// Any failure in the steps above skips whatever remains of onCreate.
			Log.e(this.getClass().getName(), "onCreate ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onCreate ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		
	}

    /**
     * Returns true only when the stored "fromPush" preference is exactly "true"; a missing key
     * yields false.
     */
    public boolean getPreMessIsPush(){
    	boolean isPush = false;
    	Map<String, String> maps = servicePref.getPreferences();
    	if(maps.containsKey("fromPush")){
    		return maps.get("fromPush").equals("true");
    	}
    	return isPush;
    }
    
	/**
	 * Stores the four bottom buttons in fields so that setDrawableTop can restyle all of them on
	 * each change.
	 */
	private void initControl() {
		try{
			rbFirst = (RadioButton) this.findViewById(R.id.rbFirst);
			rbFenlei = (RadioButton) this.findViewById(R.id.rbFenlei);
			rbHuodong = (RadioButton) this.findViewById(R.id.rbHuodong);
			rbCenter = (RadioButton) this.findViewById(R.id.rbCenter);
		}catch(Exception ex){
			Log.e(this.getClass().getName(), "initControl ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "initControl ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(this.getClass().getName(), "initControl ==>" + e.getMessage());
			}
		}
	}

	/**
	 * Builds the four normal icons, then gives the checked button its checked icon and the blue
	 * text color, and gives the other three the normal icon and grey. setBounds is required
	 * because setCompoundDrawables draws with the bounds already set on each drawable. An id that
	 * matches no button changes nothing.
	 */
	private void setDrawableTop(int checkedId) {
		try{
			Drawable bottom_shouye = getResources().getDrawable(R.drawable.firstpage);
			bottom_shouye.setBounds(0, 0, bottom_shouye.getMinimumWidth(),
					bottom_shouye.getMinimumHeight());

			Drawable bottom_huodong = getResources().getDrawable(R.drawable.surround);
			bottom_huodong.setBounds(0, 0, bottom_huodong.getMinimumWidth(),
					bottom_huodong.getMinimumHeight());

			Drawable bottom_fenlei = getResources().getDrawable(R.drawable.set);
			bottom_fenlei.setBounds(0, 0, bottom_fenlei.getMinimumWidth(),
					bottom_fenlei.getMinimumHeight());

			Drawable bottom_my = getResources().getDrawable(R.drawable.koudai);
			bottom_my.setBounds(0, 0, bottom_my.getMinimumWidth(),
					bottom_my.getMinimumHeight());

			// Unlike the other three branches, this one does not switch the tab. onCreate and
			// onCheckedChanged switch it after this call.
			if (checkedId == R.id.rbFirst) {
				Drawable bottom_first_selected = getResources().getDrawable(R.drawable.firstpage_checked);
				bottom_first_selected.setBounds(0, 0, bottom_first_selected.getMinimumWidth(),
					bottom_first_selected.getMinimumHeight());
	
				rbFirst.setCompoundDrawables(null, bottom_first_selected,null, null);
	
				rbHuodong.setCompoundDrawables(null, bottom_huodong, null, null);
				rbFenlei.setCompoundDrawables(null, bottom_fenlei, null, null);
				rbCenter.setCompoundDrawables(null, bottom_my, null, null);
	
				// #347BEB marks the selected button and #7D889E the unselected ones; all four
				// branches use the same pair.
				rbFirst.setTextColor(Color.parseColor("#347BEB"));
				rbHuodong.setTextColor(Color.parseColor("#7D889E"));
				rbFenlei.setTextColor(Color.parseColor("#7D889E"));
				rbCenter.setTextColor(Color.parseColor("#7D889E"));
			} else if (checkedId == R.id.rbHuodong) {
				Drawable bottom_search_selected = getResources().getDrawable(R.drawable.surround_checked);
				bottom_search_selected.setBounds(0, 0, bottom_search_selected.getMinimumWidth(),
								bottom_search_selected.getMinimumHeight());
	
				rbHuodong.setCompoundDrawables(null, bottom_search_selected, null, null);
	
				rbFirst.setCompoundDrawables(null, bottom_shouye, null, null);
				rbFenlei.setCompoundDrawables(null, bottom_fenlei, null, null);
	
				rbCenter.setCompoundDrawables(null, bottom_my, null, null);
				// Switching the tab here has the same effect as the call the caller makes
				// afterwards.
				this.tabHost.setCurrentTabByTag(tab_item_huodong);
	
				rbHuodong.setTextColor(Color.parseColor("#347BEB"));
				rbFirst.setTextColor(Color.parseColor("#7D889E"));
				rbFenlei.setTextColor(Color.parseColor("#7D889E"));
				rbCenter.setTextColor(Color.parseColor("#7D889E"));
	
			} else if (checkedId == R.id.rbFenlei) {
				Drawable bottom_saoMa_selected = getResources().getDrawable(R.drawable.set_checked);
				bottom_saoMa_selected.setBounds(0, 0, bottom_saoMa_selected.getMinimumWidth(),
							bottom_saoMa_selected.getMinimumHeight());
				rbFenlei.setCompoundDrawables(null, bottom_saoMa_selected, null,null);
	
				rbFirst.setCompoundDrawables(null, bottom_shouye, null, null);
				rbHuodong.setCompoundDrawables(null, bottom_huodong, null, null);
	
				rbCenter.setCompoundDrawables(null, bottom_my, null, null);
				this.tabHost.setCurrentTabByTag(tab_item_fenlei);
	
				rbFenlei.setTextColor(Color.parseColor("#347BEB"));
				rbFirst.setTextColor(Color.parseColor("#7D889E"));
				rbHuodong.setTextColor(Color.parseColor("#7D889E"));
				rbCenter.setTextColor(Color.parseColor("#7D889E"));
	
			} else if (checkedId == R.id.rbCenter) {
				Drawable bottom_my_selected = getResources().getDrawable(R.drawable.koudai_checked);
				bottom_my_selected.setBounds(0, 0, bottom_my_selected.getMinimumWidth(),
							bottom_my_selected.getMinimumHeight());
				rbCenter.setCompoundDrawables(null, bottom_my_selected, null, null);
	
				rbFirst.setCompoundDrawables(null, bottom_shouye, null, null);
				rbHuodong.setCompoundDrawables(null, bottom_huodong, null, null);
				rbFenlei.setCompoundDrawables(null, bottom_fenlei, null, null);
	
				this.tabHost.setCurrentTabByTag(tab_item_center);
	
				rbCenter.setTextColor(Color.parseColor("#347BEB"));
				rbFirst.setTextColor(Color.parseColor("#7D889E"));
				rbHuodong.setTextColor(Color.parseColor("#7D889E"));
				rbFenlei.setTextColor(Color.parseColor("#7D889E"));
			}
		}catch(Exception ex){
			Log.e(this.getClass().getName(), "setDrawableTop ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "setDrawableTop ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(this.getClass().getName(), "setDrawableTop ==>" + e.getMessage());
			}
		}
	}

	/**
	 * Every button choice sets isFenLeiPage to false and clears twoMenuList before the restyle and
	 * the tab switch.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try{
			if (checkedId == R.id.rbFirst) {
				KeeperSundrySetting.isFenLeiPage = false;
				KeeperSundrySetting.twoMenuList.clear();
				setDrawableTop(checkedId);
				this.tabHost.setCurrentTabByTag(tab_item_first);
			} else if (checkedId == R.id.rbHuodong) {
				KeeperSundrySetting.isFenLeiPage = false;
                KeeperSundrySetting.twoMenuList.clear();
				setDrawableTop(checkedId);
				this.tabHost.setCurrentTabByTag(tab_item_huodong);
			} else if (checkedId == R.id.rbFenlei) {
				KeeperSundrySetting.isFenLeiPage = false;
				// Only the rbFenlei tab also resets selectIndex to 0, so that tab starts again at
				// its first entry each time it is chosen.
				KeeperSundrySetting.selectIndex = 0;
				KeeperSundrySetting.twoMenuList.clear();
				setDrawableTop(checkedId);
				this.tabHost.setCurrentTabByTag(tab_item_fenlei);
			} else if (checkedId == R.id.rbCenter) {
				KeeperSundrySetting.isFenLeiPage = false;
				KeeperSundrySetting.twoMenuList.clear();
				setDrawableTop(checkedId);
				this.tabHost.setCurrentTabByTag(tab_item_center);
			}
		}catch(Exception ex){
			Log.e(this.getClass().getName(), "onCheckedChanged ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onCheckedChanged ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(this.getClass().getName(), "onCheckedChanged ==>" + e.getMessage());
			}
		}
	}
}
