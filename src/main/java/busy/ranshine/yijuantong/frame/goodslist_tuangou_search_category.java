/*
 * Shows a list of nearby group-buy businesses, filtered by a keyword or category, a city and a
 * sort option. onCreate wires three drop-down panels (category, city, sort). A tap in a panel
 * updates the header text and shared static state, then calls refreshData, which clears the cached
 * rows and starts a new load. LoadDataPage, the overridden paging hook, queues the search request.
 * At startup two more requests fetch the category list and the city list. Every reply comes back
 * through dispatch_in_bk__taobao_goods_list, which branches on the reply's "response" field.
 * Depending on that field it fills the shared city list, the category and subcategory lists, or
 * the business rows in source_m_sheet.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import busy.ranshine.yijuantong.entity.ActivityType;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class goodslist_tuangou_search_category extends asynlist_general_activity{
	private KeeperSundrySetting app = null;
	/**
	 * Builds the screen and sets each panel's click handling. It reads the initial keyword from
	 * the "name" intent extra, which becomes null if the extra is absent. Any exception is logged
	 * and written to a file, so a failure part way through leaves only the earlier listeners
	 * attached.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			LayoutInflater factory = LayoutInflater.from(this);
			View m_vwThe = factory.inflate(R.layout.lsvw_tuangou_search_familylist, null);
			setContentView(m_vwThe);
			wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// A value of 1 means list mode; the retry, refresh and LoadDataPage paths touch
			// listView only in this mode.
			this.changeViewMark = 1;
			// SortMethod is static, so this reset affects every instance of the screen.
			SortMethod = 0;
			isOneCategory = false;
			Intent intent = getIntent();
			// The header starts with the keyword passed in, the city header with the shared
			// address name, and the sort header with a fixed label. The top-level category tap
			// later matches that fixed label against the sort list.
			m_sKeyword = intent.getStringExtra("name");
			
			sortPrice = (RelativeLayout) findViewById(R.id.sortPrice);
			pricePic = (ImageView) findViewById(R.id.pricePic);
			priceText = (TextView) findViewById(R.id.priceText);
			sortZheKou = (RelativeLayout) findViewById(R.id.sortZheKou);
			zheKouPic = (ImageView) findViewById(R.id.zheKouPic);
			zheKouText = (TextView) findViewById(R.id.zheKouText);
			sortXiaoLiang = (RelativeLayout) findViewById(R.id.sortXiaoLiang);
			xiaoLiangPic = (ImageView) findViewById(R.id.xiaoLiangPic);
			xiaoLiangText = (TextView) findViewById(R.id.xiaoLiangText);	
			priceText.setText(m_sKeyword);
			zheKouText.setText(KeeperSundrySetting.addressName);
			btnRetry = (Button) findViewById(R.id.btnRetry);
			xiaoLiangText.setText("离我最近");
			backbtn = (ImageView) findViewById(R.id.backbtn);
			backbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Retry hides the disconnect panel and shows the list with its progress bar again.
			// Unlike refreshData, it reloads without clearing the rows already loaded.
			btnRetry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					llyDisConnect.setVisibility(View.GONE);
					if (changeViewMark == 1) {
						listView.setVisibility(View.VISIBLE);
						listView.setProggressBarVisible(true);
					}
					TryToLauchLoadData();
				}
			});

			activityType = ActivityType.UI_TUANGOU_SEARUCH_PAGE;
			searchBtn = (ImageView) findViewById(R.id.searchBtn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							goodslist_tuangou_search_category.this,
							tuangou_search_page.class);
					startActivity(intent);
				}
			});
			rlyType = (RelativeLayout) findViewById(R.id.rlyType);
			cityType = (RelativeLayout) findViewById(R.id.cityType);
			sortType = (RelativeLayout) findViewById(R.id.sortType);
			gvType = (ListView) findViewById(R.id.gvType);
			subgvType = (ListView) findViewById(R.id.subgvType);
			cityTypelv = (ListView) findViewById(R.id.cityTypelv);
			sortTypelv = (ListView) findViewById(R.id.sortTypelv);
			// A tap on a top-level category selects it. Positions index huodonglanmu1, the same
			// list the panel's adapter is built from, so the tapped row and the title taken stay
			// aligned.
			gvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {

						// getChildCount and getChildAt cover only the row views currently attached
						// to the list. The tapped one gets the grey background and all others get
						// white.
						for (int i = 0; i < gvType.getChildCount(); i++) {
							if (i == arg2) {
								gvType.getChildAt(i).setBackgroundColor(
										Color.parseColor("#D9D3D3"));
							} else {
								gvType.getChildAt(i).setBackgroundColor(
										Color.parseColor("#FFFFFF"));
							}
						}

						subgvType.setVisibility(View.GONE);
						// Clearing category means the next request sends an empty category and
						// relies on the keyword alone.
						category = "";
						m_sKeyword = KeeperSundrySetting.huodonglanmu1.get(arg2)
								.get("title").toString();
						priceText.setText(m_sKeyword);
						// Titles not in this chain leave the header icon as it was.
						if(m_sKeyword.equals("美食")){
							pricePic.setImageResource(R.drawable.lefticon_food);
						}else if(m_sKeyword.equals("咖啡厅")){
							pricePic.setImageResource(R.drawable.lefticon_coffee);			
						}else if(m_sKeyword.equals("电影")){
							pricePic.setImageResource(R.drawable.movie);
						}else if(m_sKeyword.equals("KTV")){
							pricePic.setImageResource(R.drawable.lefticon_ktv);
						}
						else if(m_sKeyword.equals("丽人")){
							pricePic.setImageResource(R.drawable.lefticon_beauty);
						}
						else if(m_sKeyword.equals("游乐游艺")){
							pricePic.setImageResource(R.drawable.play1);
						}
						else if(m_sKeyword.equals("酒店")){
							pricePic.setImageResource(R.drawable.lefticon_hotel);
						}
						isOneCategory = true;
						// Re-derives sortId from the sort header's current text. If no title in
						// groupSortList matches, sortId keeps its previous value, which is 7
						// before any sort is chosen. A matching title whose id is not numeric
						// throws, so the reload below is skipped.
						String sorts = xiaoLiangText.getText().toString();
						for (int i = 0; i < KeeperSundrySetting.groupSortList.size(); i++) {
							String s = KeeperSundrySetting.groupSortList.get(i).get("title").toString();
							if (s.equals(sorts)) {
								sortId = Integer.parseInt(KeeperSundrySetting.groupSortList.get(i).get("id").toString());
								break;
							}

						}
						// The reload runs before the panels close; an exception in it is caught
						// and logged before the panels are hidden, so they stay open.
						refreshData();
						rlyType.setVisibility(View.GONE);
						cityType.setVisibility(View.GONE);
						sortType.setVisibility(View.GONE);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

			});
			// A subcategory tap reads from the sublist at selCategoryId in huodongsublanmu. It
			// uses that title as the keyword and clears isOneCategory.
			subgvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						isOneCategory = false;
						m_sKeyword = KeeperSundrySetting.huodongsublanmu.get(
								selCategoryId).get(arg2).get("title")
								.toString();
						priceText.setText(m_sKeyword);
						refreshData();
						subgvType.setVisibility(View.GONE);
						rlyType.setVisibility(View.GONE);
						cityType.setVisibility(View.GONE);
						sortType.setVisibility(View.GONE);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			cityTypelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {

						// addressName is static shared state, so the chosen city also changes what
						// other code reads from KeeperSundrySetting.
						KeeperSundrySetting.addressName = KeeperSundrySetting.groupCityList
								.get(arg2).get("title").toString();
						zheKouText.setText(KeeperSundrySetting.addressName);
						refreshData();
						rlyType.setVisibility(View.GONE);
						cityType.setVisibility(View.GONE);
						sortType.setVisibility(View.GONE);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			sortTypelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						// The id is parsed before the label is set. A non-numeric id throws here,
						// leaving sortId, the header and the loaded list unchanged.
						sortId = Integer.parseInt(KeeperSundrySetting.groupSortList.get(arg2).get("id").toString());
						String text = KeeperSundrySetting.groupSortList.get(arg2).get("title").toString();
						xiaoLiangText.setText(text);
						refreshData();
						rlyType.setVisibility(View.GONE);
						cityType.setVisibility(View.GONE);
						sortType.setVisibility(View.GONE);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});		
			// Each header toggles its own panel and first closes the others, so at most one panel
			// is open at a time. The adapter is rebuilt on every opening, so it shows the list's
			// contents at that moment.
			sortPrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cityType.setVisibility(View.GONE);
					sortType.setVisibility(View.GONE);
					if (rlyType.getVisibility() == View.VISIBLE) {
						rlyType.setVisibility(View.GONE);
					} else {
						rlyType.setVisibility(View.VISIBLE);
						ItemAdapter = new MyAdapter(goodslist_tuangou_search_category.this,KeeperSundrySetting.huodonglanmu1);
						gvType.setAdapter(ItemAdapter);
					}
				}
			});
			sortXiaoLiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rlyType.setVisibility(View.GONE);
					cityType.setVisibility(View.GONE);
					if (sortType.getVisibility() == View.VISIBLE) {
						sortType.setVisibility(View.GONE);
					} else {
						sortType.setVisibility(View.VISIBLE);
						sortAdapter = new SortAdapter(
								goodslist_tuangou_search_category.this,KeeperSundrySetting.groupSortList);
						sortTypelv.setAdapter(sortAdapter);
					}

				}
			});
			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);
			// The row layout id is assigned before the scrolling list is initialised on the next
			// call.
			this.m_nIdLayoutRow = R.layout.tuangou_search_list_item;
			init_scrolling_listview();
			net_shift_page_id();
			app = (KeeperSundrySetting) this.getApplication();
			// Both requests go out at startup with no query parameters. Their replies are told
			// apart by the "response" field, "list_category" or "list_city".
			initGroupBuyTitle();
			initGroupBuyCity();
		}catch(Exception ex)
		{
			  Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
		        try {
		            FileUtil.saveToFile(getClass().getName()+"."+ "onCreate ==>" + ex.getMessage());
		        } catch (IOException ex1)
		        {
		            Log.e(getClass().getName(), "onCreate ==>" + ex1.getMessage());
		        }
		}
	}
	
	private void initGroupBuyCity() {
		// Requests the city list; the reply replaces groupCityList in
		// dispatch_in_bk__taobao_goods_list.
		String str_uri = CHelperMisc.getHostCgi("newsearchcity");
		net_add_task(-1, CNetTaskDaemonSvc.RDST_TIXIAN__JSON_GET, str_uri, null, false);
	}

	private void initGroupBuyTitle()
	{
		// Requests the category list; the reply rebuilds huodonglanmu and huodongsublanmu.
		String str_uri = CHelperMisc.getHostCgi("groupbuytitle");
		net_add_task(-1, CNetTaskDaemonSvc.RDST_TIXIAN__JSON_GET, str_uri, null, false);

	}
	/**
	 * Starts a fresh search: both row sheets are emptied and the page id is reset before loading.
	 * Errors are logged and written to a file, not rethrown.
	 */
	private void refreshData()
	{
		try {
			source_m_sheet.clear();
			display_m_sheet.clear();
			init_scrolling_listview();
			net_shift_page_id();
			llyDisConnect.setVisibility(View.GONE);
			if (changeViewMark == 1)
			{
				listView.tip_text.setText("正在获取...");
			}
			TryToLauchLoadData();
		}
		catch (Exception ex) {
			Log.e(getClass().getName(), "refreshData ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "refreshData ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "refreshData ==>" + e.getMessage());
			}
		}
	}

	/**
	 * A reload on resume happens only when the refreshState flag is set. The shared setting and
	 * main-activity registration are refreshed on every resume.
	 */
	@Override
	protected void onResume()
	{
		try {
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			if (refreshState)
			{
				llyDisConnect.setVisibility(View.GONE);
				if (changeViewMark == 1)
				{
					listView.setVisibility(View.VISIBLE);
					listView.setProggressBarVisible(true);
				}
				TryToLauchLoadData();
			}
			super.onResume();
		}catch (Exception ex) {
			Log.e(getClass().getName(), "onResume ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "onResume ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyeword) {
		boolean b_result = true;
		try {
			// A null sheet resets the record counters, the adapter and the cache, so the load
			// starts from an empty state.
			if (source_m_sheet == null) {
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}
			// The adapter is created lazily and attached to listView only in list mode.
			if (m_sheet_adapter == null) {
				m_sheet_adapter = new asynlist_adapter(this);
				if (changeViewMark == 1) {
					listView.setAdapter(m_sheet_adapter);
				}
			}
			// The query string is built by concatenation of the current category, the URL-encoded
			// keyword, paging values, sortId and stored coordinates. The reply is handled in
			// dispatch_in_bk__taobao_goods_list.
			String str_uri = CHelperMisc.getHostCgi("searchnearbytuangou");
			// Example: nRecordStart 0, nRecordWant 20 and the default sort give
			// "pagefrom=0&sort=7&pagesize=20". The search radius is fixed at 5000.
			str_uri = str_uri + "category=" + category + "&word=" + URLEncoder.encode(sKeyeword, "UTF-8")
					+ "&pagefrom=" + nRecordStart + "&" + "sort=" + sortId
					+ "&pagesize=" + nRecordWant + "&=" + "gaode" + "&"
					+ "longitude=" + KeeperSundrySetting.lon + "&" + "latitude="
					+ KeeperSundrySetting.lat + "&" + "r=" + 5000;
			// Uses a different task type from the startup list requests, but the reply still
			// arrives in dispatch_in_bk__taobao_goods_list.
			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET1, str_uri, null, false);
		}catch (Exception ex) {
	        Log.e(getClass().getName(), "LoadDataPage ==>" + ex.getMessage());
	        try {
	            FileUtil.saveToFile(getClass().getName()+"."+ "LoadDataPage ==>" + ex.getMessage());
	        } catch (IOException ex1)
	        {
	            Log.e(getClass().getName(), "LoadDataPage ==>" + ex1.getMessage());
	        }
	        b_result = false;
	    }
		return b_result;
	}

	@Override
	public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem dataobj) {
		boolean b_result = true;

		 try {

		 JSONObject json_base = dataobj.m_json_the;
		 // A missing JSON object yields the "null_json" marker for both fields, so it falls into
		 // the not-success branch below.
		 String sResult = (json_base == null) ? "null_json" :
		 json_base.getString("result");
		 String response = (json_base == null) ? "null_json" :
		 json_base.getString("response");

		 // Any result other than "success" posts message 274, zeroes the total record count and
		 // returns false.
		 if (!sResult.equals("success")) {
		 Message message = Message.obtain();
		 message.obj = "没有有效数据";
		 message.what = 274;
		 dispatcher_handler.sendMessage(message);
		 m_nRecordAll = 0;
		 b_result = false;

		 } else {

		 // An empty city array posts message 275 and returns true, leaving the previous city list
		 // untouched. Otherwise the list is cleared and rebuilt, and the raw reply is saved to
		 // tuangoucity.txt.
		 if(response.equals("list_city")){
			 try{
				 JSONArray aSheet = (JSONArray)json_base.get("arr");//解析城市列表
					if (aSheet == null || aSheet.length() == 0){
						Message message = Message.obtain();
						message.obj = "返回列表为空";
						message.what = 275;
						dispatcher_handler.sendMessage(message);
						return true;
					}
					loadDataSize = aSheet.length();
					KeeperSundrySetting.groupCityList.clear();
					// loadDataSize equals the array length here, so both loop bounds stop at the
					// same row.
					for (int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); nIndexRow++)
					{
						JSONObject json_row = aSheet.getJSONObject(nIndexRow);
						if (json_row != null){
							Map<String, Object> map = new HashMap<String, Object>();
							
							String name = json_row.getString("title");
							map.put("title", name);
							KeeperSundrySetting.groupCityList.add(map);				
						}
					}
					FileUtil.saveContentToFile("tuangoucity.txt",json_base.toString());
			 }catch(Exception ex){
				 ex.printStackTrace();				 
			 }
		 }else if(response.equals("list_category")) {
			 try{
				 
				 JSONArray aSheet = (JSONArray)json_base.get("arr");//解析分类列表
					if (aSheet == null || aSheet.length() == 0){
						Message message = Message.obtain();
						message.obj = "返回列表为空";
						message.what = 275;
						dispatcher_handler.sendMessage(message);
						return true;
					}
					loadDataSize = aSheet.length();
					KeeperSundrySetting.huodonglanmu.clear();
					KeeperSundrySetting.huodongsublanmu.clear();
					for (int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); nIndexRow++)
					{
						JSONObject json_row = aSheet.getJSONObject(nIndexRow);
						if (json_row != null){
							Map<String, Object> map = new HashMap<String, Object>();
							
							String name = json_row.getString("category_name");
							map.put("title", name);
							KeeperSundrySetting.huodonglanmu.add(map);	
							
							ArrayList<Map<String, Object>> sub = new ArrayList<Map<String, Object>>();
							// Subcategories are read as the text of the JSON array: brackets and
							// quotes are removed, then the text is split on commas. Example:
							// ["a","b"] becomes a,b, giving titles a and b. The empty array []
							// becomes "", so an empty sublist is added.
							String subname = json_row.getString("subcategories").toString().replace("[", "").replace("]", "").replace("\"", "").trim();
							if(subname.length() != 0){
								String[] subnames = subname.split(",");	
								for(int k=0;k<subnames.length;k++){
									Map<String, Object> map1 = new HashMap<String, Object>();
									String title = subnames[k].replace("[", "").replace("]", "").replace("\"", "");
									map1.put("title", title);								
									sub.add(map1);
								}
								KeeperSundrySetting.huodongsublanmu.add(sub);
							}else{
								KeeperSundrySetting.huodongsublanmu.add(sub);
							}
						}
					}
					FileUtil.saveContentToFile("tuangouclass.txt",json_base.toString());
			 }catch(Exception ex){
				 ex.printStackTrace();				 
			 }
		 }else if (response.equals("deallist_nearby") || response.equals("deallist_by_word")) {
		 try {
		 String sarr = json_base.getString("arr").trim();
		 if (sarr.length() == 0 && source_m_sheet.size() == 0) {// 第一次为空，提示列表为空
		 Message message = Message.obtain();
		 message.obj = "返回列表为空";
		 message.what = 275;
		 dispatcher_handler.sendMessage(message);
		 return true;
		 }
		 JSONObject json_row = (JSONObject) json_base.get("arr");
		 JSONArray aSheet = json_row.getJSONArray("businesses");
		 if (aSheet == null || aSheet.length() == 0) {
		 Message message = Message.obtain();
		 message.obj = "返回列表为空";
		 message.what = 275;
		 dispatcher_handler.sendMessage(message);
		 return true;
		 }
		 loadDataSize = aSheet.length();
		 // Rows are appended to source_m_sheet, so later pages add to the earlier ones.
		 for (int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); nIndexRow++) {
		 JSONObject json_row3 = aSheet.getJSONObject(nIndexRow);
		
		 if (json_row3 == null)
		 continue;
		 String business_id = json_row3.getString("business_id");
		 String click_url = "";
		 // business_url is optional and defaults to "". Every other field is read with getString,
		 // so a missing one throws. The inner catch then stops the loop, keeps the rows already
		 // added and skips the m_nRecordLoaded update.
		 if (json_row3.has("business_url")) {
		 click_url = json_row3.getString("business_url");
		 }
		 String pic_url = json_row3.getString("s_photo_url");
		 String title = json_row3.getString("name");
		 String lon = json_row3.getString("longitude");
		 String lat = json_row3.getString("latitude");
		 String avg_rating = json_row3.getString("avg_rating");
		 String avg_price = json_row3.getString("avg_price");
		 String distance = json_row3.getString("distance");
		 String review_count = json_row3.getString("review_count");
		 String branch_name = json_row3.getString("branch_name");
		 // regions arrives as the text of a JSON array. With a comma, the last element is kept:
		 // ["A","B"] splits into ["A" and "B"], the text before the last ] is "B", and removing
		 // quotes gives B. Without a comma, the text between the outer brackets is used: ["A"]
		 // gives A. An empty array gives "", and a single character between the brackets is
		 // cleared to "".
		 String regions = json_row3.getString("regions").trim();
		 int startt,endt;
		 if(regions.contains(",")){
			 String[] region = regions.split(",");
			 regions = region[region.length - 1];
			 endt = regions.lastIndexOf("]");
			 regions = regions.substring(0, endt);
			 regions = regions.replaceAll("\"", "");
			
			 if(regions.length() != 1){
				 regions = regions.replaceAll("\"", "");
			 }else{
				 regions = "";
			 }
		 }else{
			 startt = regions.indexOf("[");			 
			 endt = regions.lastIndexOf("]");
			 regions = regions.substring(startt+1, endt);
			 if(regions.length() != 1){
				 regions = regions.replaceAll("\"", "");
			 }else{
				 regions = "";
			 }
		 }
		 // Only the first category is kept: ["X","Y"] becomes X,Y and then X. A single character
		 // between the brackets is cleared to "".
		 String categories = json_row3.getString("categories");
		 startt = categories.indexOf("[");
		 endt = categories.lastIndexOf("]");
		 categories = categories.substring(startt+1, endt);
		 
		 if(categories.length() != 1){
			 categories = categories.replaceAll("\"", "");
			 if(categories.contains(",")){
				 int start = categories.indexOf(",");
				 categories = categories.substring(0,start);
			 }
		 }else{
			 categories = "";
		 }
		 Map<String, Object> map;
		 map = new HashMap<String, Object>();
		 map.put("business_id", business_id);
		 map.put("click_url", click_url);
		 map.put("pic_url", pic_url);
		 map.put("title", title);
		 map.put("branch_name", branch_name);
		 map.put("regions",regions);
		 map.put("categories", categories);
		 map.put("review_count", review_count);
		 map.put("avg_rating", avg_rating);
		 map.put("avg_price", avg_price);
		 map.put("distance", distance);
		 map.put("lon", lon);
		 map.put("lat", lat);
		
		 String pic_url_sub = pic_url.substring(7);
		 String imageName = pic_url_sub.substring(pic_url_sub.indexOf("/")+1);
		 imageName = imageName.replace('/', '_');
		
		 map.put("imageName", imageName);
		 map.put("bmLogo", null);
		 map.put("bmFromNet", "no");
		 map.put("bmNetToUi", "no");
		 source_m_sheet.add(map);
		 }
		 // Holds the total rows loaded across all pages, not the size of this page.
		 m_nRecordLoaded = source_m_sheet.size();
		
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
		 }
		 }
		 } catch (NullPointerException ex) {
		 Log.e(getClass().getName(),
		 "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
		 try {
		 FileUtil.saveToFile(getClass().getName() + "."
		 + "run_in_back_thread__copy_data_to_ui__list ==>"
		 + ex.getMessage());
		 } catch (IOException ex1) {
		 Log.e(getClass().getName(),
		 "run_in_back_thread__copy_data_to_ui__list ==>" + ex1.getMessage());
		 }
		 b_result = false;
		 } catch (Exception ex) {
		 Log.e(getClass().getName(),
		 "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
		 try {
		 FileUtil.saveToFile(getClass().getName() + "."
		 + "run_in_back_thread__copy_data_to_ui__list ==>"
		 + ex.getMessage());
		 } catch (IOException ex1) {
		 Log.e(getClass().getName(),
		 "run_in_back_thread__copy_data_to_ui__list ==>" + ex1.getMessage());
		 }
		 b_result = false;
		 }

		return b_result;
	}

	/**
	 * Renders the top-level category panel from the list it was given. The list is held by
	 * reference, so later changes to the shared list show up on the next redraw. Each entry must
	 * have a "title"; the icon is always hidden.
	 */
	class MyAdapter extends BaseAdapter{
		Context context;
		List<Map<String, Object>> Sort;
		public MyAdapter(Context context,List Sort) {
			this.context =context;
			this.Sort =Sort;
		}
		@Override
		public int getCount() {
			return Sort.size();
		}

		@Override
		public Object getItem(int position) {
			return Sort.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// A recycled row view is reused and a new one is inflated only when none is passed
				// in.
				if (null == convertView) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.tuangou_familyadapter, null);
				}
				TextView text = (TextView) convertView.findViewById(R.id.text);
				RelativeLayout linlaout = (RelativeLayout) convertView
						.findViewById(R.id.allLinear);
				ImageView ivicon = (ImageView) convertView
						.findViewById(R.id.image);
				text.setText(Sort.get(position).get("title").toString());
				text.setTextColor(Color.BLACK);
				ivicon.setVisibility(View.GONE);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
	
	/**
	 * Same pattern as MyAdapter for the subcategory list, using its own row layout and no icon
	 * view.
	 */
	class MySubAdapter extends BaseAdapter{
		Context context;
		List Sort;
		public MySubAdapter(Context context,List Sort) {
			this.context =context;
			this.Sort =Sort;
		}
		@Override
		public int getCount() {
			return Sort.size();
		}
		@Override
		public Object getItem(int position) {
			return Sort.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (null == convertView) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.tuangou_sub_familyadapter, null);
				}
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setText(((Map<String, Object>) Sort.get(position)).get("title").toString());
				text.setTextColor(Color.BLACK);			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	/**
	 * Same pattern for the city list, reading each map's "title" into the row's text.
	 */
	class CityAdapter extends BaseAdapter{
		Context context;
		List Sort;
		public CityAdapter(Context context,List Sort) {
			this.context =context;
			this.Sort =Sort;
		}
		@Override
		public int getCount() {
			return Sort.size();
		}

		@Override
		public Object getItem(int position) {
			return Sort.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (null == convertView) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.tuangou_city_familyadapter, null);
				}
				TextView text = (TextView) convertView.findViewById(R.id.text);
				String title =((Map<String, Object>)Sort.get(position)).get("title").toString();
				text.setText(title);
				text.setTextColor(Color.BLACK);			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Renders the sort options; every row reads the "title" of its map.
	 */
	class SortAdapter extends BaseAdapter{
		Context context;
		List Sort;
		public SortAdapter(Context context,List Sort) {
			this.context =context;
			this.Sort =Sort;
		}
		@Override
		public int getCount() {
			return Sort.size();
		}
		@Override
		public Object getItem(int position) {
			return Sort.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (null == convertView) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.tuangou_sort_familyadapter, null);
				}
				TextView text = (TextView) convertView
						.findViewById(R.id.text);			
				
				String title =((Map<String, Object>)Sort.get(position)).get("title").toString();
						// Rows are set visible explicitly because the view may be a recycled one.
						convertView.setVisibility(View.VISIBLE);							
						text.setText(title);
						text.setTextColor(Color.BLACK);			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	private MyAdapter ItemAdapter;
	private MySubAdapter subItemAdapter;
	private CityAdapter cityAdapter;
	private SortAdapter sortAdapter;
	private WindowManager wm = null;
	private ImageView backbtn;
	private RelativeLayout sortPrice;
	private RelativeLayout sortZheKou;
	private RelativeLayout sortXiaoLiang;
	private RelativeLayout rlyType;
	private RelativeLayout cityType;
	private RelativeLayout sortType;
	private ImageView pricePic;
	private TextView priceText;
	private ImageView zheKouPic;
	private TextView zheKouText;
	private ImageView xiaoLiangPic;
	private TextView xiaoLiangText;
	private ListView gvType;
	private ListView subgvType;
	private ListView cityTypelv;
	private ListView sortTypelv;
	private Button btnRetry ;
	/**
	 * Static, so it is shared by all instances of this screen.
	 */
	public static int SortMethod = 0;
	/**
	 * Sent as the category query parameter and reset to "" whenever a top-level category is
	 * tapped.
	 */
	private String category = "";
	private boolean isOneCategory = true;
	/**
	 * Sort id sent with every search; 7 until a sort option or a title match replaces it.
	 */
	private int sortId = 7;
	/**
	 * Index into huodongsublanmu that picks which category's subcategories a subcategory tap
	 * reads.
	 */
	private int selCategoryId = 0;
	private ImageView searchBtn;
	@Override
	protected void showFirstListViewExcetpion(String strException) {
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);
		TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(strException);
	}

	EditText m_wnd_search_word = null;
	ImageButton m_wnd_search_invoke = null;

	/**
	 * 按下键盘按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (rlyType.getVisibility() == View.VISIBLE
						|| cityType.getVisibility() == View.VISIBLE
						|| sortType.getVisibility() == View.VISIBLE) {
					rlyType.setVisibility(View.GONE);
					cityType.setVisibility(View.GONE);
					sortType.setVisibility(View.GONE);
				} else {
					finish();
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "onKeyDown ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onKeyDown ==>"
						+ ex.getMessage());
			} catch (IOException ex1) {
				Log.e(getClass().getName(), "onKeyDown ==>" + ex1.getMessage());
			}
		}
		return true;
	}

	/**
	 * Reads the search box and ignores empty input. Longer text is cut to its first 20 characters,
	 * so 25 characters become the first 20. The result then opens a new list screen.
	 */
	private void searchKeyWord() {
		TextView searchTxt = (TextView) findViewById(R.id.searchEditText);
		m_sKeyword = searchTxt.getText().toString();
		if (!m_sKeyword.equals("")) {
			if (m_sKeyword.length() > 20) {
				m_sKeyword = m_sKeyword.substring(0, 20);
			}
			openDetail();
		}
	}

	/**
	 * Starts another instance of this same screen with the keyword in both the "keyword" and
	 * "title" extras. A failure to start it is logged, not rethrown.
	 */
	private void openDetail() // 进入列表页面
	{
		try {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					goodslist_tuangou_search_category.class);
			intent.putExtra("keyword", m_sKeyword);
			intent.putExtra("title", m_sKeyword);
			startActivity(intent);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "openDetail ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "openDetail ==>"
						+ ex.getMessage());
			} catch (IOException ex1) {
				Log.e(getClass().getName(), "openDetail ==>" + ex1.getMessage());
			}
		}
	}

}
