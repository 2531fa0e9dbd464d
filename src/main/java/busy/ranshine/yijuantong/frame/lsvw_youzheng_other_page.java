/*
 * Lists the items of one category, fetched page by page from the server, and turns each returned
 * JSON row into a map for the list adapter. onCreate takes the category from the "name" extra,
 * sets up the title, the retry and back buttons and the scrolling list, and then asks the base
 * class to start paging. Each page request from LoadDataPage queues a network task. Its reply
 * comes back in dispatch_in_bk_get_huodong_list, which hands the JSON to getData; getData appends
 * rows to source_m_sheet and updates the load counters. A non-success result or an empty list is
 * reported to dispatcher_handler, and showFirstListViewExcetpion swaps the list for an error
 * panel.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import busy.ranshine.yijuantong.entity.ActivityType;
import busy.ranshine.yijuantong.service.DBServiceTag;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class lsvw_youzheng_other_page extends asynlist_general_activity {
	/**
	 * Category sent as the category query parameter. onCreate replaces it with the "name" extra.
	 */
	private String name="邮票";
	private KeeperSundrySetting app;
	private TextView txtTitle;
	private Button btnRetry;
	private ImageView backBtn;

    private ConnectivityManager connectivityManager;

    private DBServiceTag dbService;

    private ServicePreferences preferenceService;

	/**
	 * Called with the offset and count to fetch; sKeyeword is not used. This method only queues a
	 * network task, so true means the request was queued, not that any data arrived.
	 */
	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant,
			String sKeyeword) {
		try {
			// A null source_m_sheet means nothing has been loaded yet, so the counters, the
			// adapter and the sheet cache are reset before the first request.
			if (source_m_sheet == null) {
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}

			if (m_sheet_adapter == null) { // 如是完全新创建，则创建作为ListView的适配器
				m_sheet_adapter = new asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}

			// 获取数据

			String str_uri = CHelperMisc.getHostCgi("youzhenglist");
			// With nRecordStart 20, nRecordWant 10 and name 邮票, the query gains
			// &pagefrom=20&pagesize=10&category=邮票.
			str_uri += "&pagefrom=" + nRecordStart + "&pagesize="
					+ nRecordWant + "&category="+name;

			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, null,
					false);

			return true;
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(),"LoadDataPage ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "LoadDataPage ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"LoadDataPage ==>" + e1.getMessage());
			}

			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.lsvw_youzheng_other);
			KeeperApplicationActivity.SetMainActivity(this);

			changeViewMark = 1;
			app = (KeeperSundrySetting) getApplication();
			activityType = ActivityType.UI_MAIN_YOUZHENG_OTHER;

			Intent intent = getIntent();
			if (intent != null) {
				// getStringExtra returns null when the extra is absent, and both the title and the
				// category parameter then become null.
				name = intent.getStringExtra("name");
			}
            dbService = new DBServiceTag(this);

			txtTitle = (TextView) findViewById(R.id.txtTitle);// 标题栏
			txtTitle.setText(name);
			btnRetry = (Button) findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TryToLauchLoadData();
				}
			});

			backBtn = (ImageView) findViewById(R.id.backBtn);// 返回按钮
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);

			m_nIdLayoutRow = R.layout.lsvw_youzheng_other_item;

			init_scrolling_listview();

			// Runs last, so the views and the row layout are already set when paging starts.
			net_shift_page_id();
		}
		catch (Exception ee)
		{
			Log.e(this.getClass().getName(),"onCreate ==>" + ee.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + ee.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"onCreate ==>" + e1.getMessage());
			}

		}


	}

	@Override
	protected void onResume() {
		try {
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);

			// When a refresh is flagged, the disconnect panel is hidden again and loading
			// restarts.
			if (refreshState) {
				llyDisConnect.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				TryToLauchLoadData();
			}
			super.onResume();
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(),"onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"onResume ==>" + e1.getMessage());
			}

		}
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clears both the raw and the displayed lists before reloading, so m_nRecordLoaded counts up
	 * again from zero.
	 */
	private void refreshData(String keyWord) {
		try {
			llyDisConnect.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.tip_text.setText("正在获取...");
			listView.setProggressBarVisible(true);
			source_m_sheet.clear();
			display_m_sheet.clear();
			TryToLauchLoadData();
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(),"refreshData ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "refreshData ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"refreshData ==>" + e1.getMessage());
			}

		}
	}

	@Override
	protected boolean dispatch_in_bk_get_huodong_list(CNetTaskItem p_taskitem) {
		// Returns true whenever getData returns, whatever getData's own result. getData reports a
		// non-success or empty reply itself through dispatcher_handler.
		boolean bRes = false;
		try {
			JSONObject json_base = p_taskitem.m_json_the;

			getData(json_base);

			bRes = true;
		} catch (NullPointerException e) {
			Log.e(this.getClass().getName(),"run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"run_in_dispatch_in_bk_get_huodong_list ==>" + e1.getMessage());
			}

		} catch (Exception ee) {
			Log.e(this.getClass().getName(),"run_in_dispatch_in_bk_get_huodong_list ==>" + ee.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_dispatch_in_bk_get_huodong_list ==>" + ee.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"run_in_dispatch_in_bk_get_huodong_list ==>" + e1.getMessage());
			}

		}
		return bRes;
	}

	/**
	 * 解析json数据存入本地集合
	 */
	private boolean getData(JSONObject json_base) {
		try {
			String sResult;
			// A missing reply gets a non-success result, so it follows the same path as a server
			// failure: message 274, and false.
			if (json_base == null) {
				sResult = "null_json";
		    }
		    else {
		    	sResult = json_base.getString("result");  
		    }
		    if ( ! sResult.equals("success") ) {
		    	Message mesr = Message.obtain(); 
		    	mesr.obj = "没有有效数据";
		    	mesr.what = 274;
		    	dispatcher_handler.sendMessage(mesr);
		    	
		    	return false;
		    }
		    

			// Rows are read from the "arr" array. A failed cast or lookup throws and is caught
			// below, which returns false.
			JSONArray aSheet = (JSONArray) json_base.get("arr");

	    	// An empty list is not treated as an error. It returns true after notifying the
	    	// handler, and the load counters stay unchanged.
	    	if ( aSheet == null || aSheet.length() == 0 ) {
	    		Message mesr = Message.obtain(); 
	    		mesr.obj = "返回列表为空";
	    		mesr.what = 275;
	    		dispatcher_handler.sendMessage(mesr);
	    		
	    		return true;   
	    	}
	    	
	    	// Both loop bounds equal aSheet.length(), so every row is visited.
	    	loadDataSize = aSheet.length();
	    	

	    	for (int nIndexRow = 0; 
	    			nIndexRow < this.loadDataSize
	    			&& nIndexRow < aSheet.length(); 
	    			++nIndexRow )
	    	{
	    		JSONObject json_row = aSheet.getJSONObject(nIndexRow);
	    		if ( json_row != null ) {
	    			// getString throws for any missing key, which ends parsing at that row. Rows
	    			// already added stay in source_m_sheet, but the counters below are not
	    			// updated.
	    			String id = json_row.getString("id");
					String category = json_row.getString("category");

					String name = json_row.getString("name");

	    			String pic_url = json_row.getString("image");
	    			String click_url = json_row.getString("url");//跳转链接
	    			// Spaces are stripped from the prices, so " 1 200 " is stored as "1200".
	    			String price = json_row.getString("price").trim().replace(" ", "");
					String oldprice = json_row.getString("oldprice").trim().replace(" ", "");
					String notes = json_row.getString("notes");
					String publisher = json_row.getString("publisher");
					String publish_code = json_row.getString("publish_code");
					String category_title = json_row.getString("category_title");
					String publish_desc = json_row.getString("publish_desc");

	    			Map<String, Object> map = new HashMap<String, Object>();
	    			map.put("id",id);
					map.put("category", category);
	    			map.put("name", name);

	    			map.put("click_url", click_url);
	    			map.put("pic_url", pic_url); 
	    			map.put("price", price);
					map.put("oldprice", oldprice);
					map.put("notes", notes);
					map.put("publisher", publisher);//出版者
	    			map.put("publish_code", publish_code);
					map.put("category_title", category_title);//第几套
					map.put("publish_desc", publish_desc);//发行时间


					String strImageName = "";
					if ( pic_url.length() > 7 ) {
						String sTemp = pic_url.substring(7);
						int nIndexTemp = sTemp.indexOf("/");
						strImageName = sTemp.substring(nIndexTemp+1);
						strImageName = strImageName.replace("/", "_");
					}

					map.put("imageName", strImageName);
	    			// Picture state starts empty: no bitmap, and both flags set to "no".
	    			map.put("bmLogo", null);
					map.put("bmFromNet", "no");	
					map.put("bmNetToUi", "no");


	    			source_m_sheet.add(map);

	    		}
	    	}
	    	m_nLoadTime += 1;
			// source_m_sheet grows across pages, so this counts every row loaded so far, not just
			// this page.
			m_nRecordLoaded = source_m_sheet.size();
			
			return true;
		} catch (Exception ee) {
			ee.printStackTrace();

			return false;

		}
	}

	@Override
	protected void showFirstListViewExcetpion(String sText) {
		// Replaces the list with the disconnect panel, stops the list's progress bar and shows
		// sText in that panel.
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);
		TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(sText);
	};
}
