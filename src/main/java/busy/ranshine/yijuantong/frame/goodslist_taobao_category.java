/*
 * Keyword search list built on asynlist_general_activity. onCreate fills the fields the base reads
 * (activityType, changeViewMark, llyDisConnect, m_nIdLayoutRow) before init_scrolling_listview.
 * LoadDataPage queues one searchtaobao request per page. dispatch_in_bk__taobao_goods_list turns
 * each reply into row maps appended to source_m_sheet, and posts a message to dispatcher_handler
 * for an empty or failed reply. The retry button, and onResume when refreshState is set, both hide
 * the disconnect panel and call TryToLauchLoadData.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Intent;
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
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 淘宝商品列表：按调用者传来的关键字（"keyword"）分页查询淘宝客商品，标题栏显示 "title"；
 * 单击商品以返利模式打开 goods_detail_taobao（行单击在父类中）。
 */
public class goodslist_taobao_category extends asynlist_general_activity {

	//返回
	private ImageView backBtn;
	//重新连接
	private Button btnRetry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.lsvw_taobao_familylist);
			KeeperApplicationActivity.SetMainActivity(this);
			Intent intent = getIntent();
			// Without the extra, m_sKeyword keeps its inherited value.
			if (intent.getStringExtra("keyword") != null) {
				m_sKeyword = intent.getStringExtra("keyword");
			}
			((TextView) findViewById(R.id.titleName)).setText(intent.getStringExtra("title"));
			backBtn = (ImageView) findViewById(R.id.backBtn);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btnRetry = (Button) findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same steps as the refresh in onResume: hide the disconnect panel, show the
					// list with its progress bar, reload.
					llyDisConnect.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setProggressBarVisible(true);
					TryToLauchLoadData();
				}
			});
			activityType = ActivityType.UI_TAOBAO_CATEGORY;
			changeViewMark = 1;
			// Found here, before any retry click or the onResume refresh uses it.
			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);
			m_nIdLayoutRow = R.layout.lsvw_fenlei_general_listview_item;
			init_scrolling_listview();
			// Swaps the page id taken by the base onCreate for a fresh one.
			net_shift_page_id();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		try {
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			// The reload runs before super.onResume.
			if (refreshState) {
				llyDisConnect.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setProggressBarVisible(true);
				TryToLauchLoadData();
			}
			super.onResume();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
	}

	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyeword) {
		try {
			// A null sheet marks a first load: counters and adapter are cleared and
			// reset_sheet_cache is called.
			if (source_m_sheet == null) {
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}
			// The adapter is created once and reused for every later page.
			if (m_sheet_adapter == null) {
				m_sheet_adapter = new asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}
			String str_uri = CHelperMisc.getHostCgi("searchtaobao");
			// pagefrom is a record offset. For example, nRecordStart 20 and nRecordWant 10 send
			// pagefrom=20&pagesize=10. A null keyword makes URLEncoder.encode throw, so this
			// returns false.
			str_uri += "keyword=" + URLEncoder.encode(sKeyeword, "UTF-8") + "&pagefrom=" + nRecordStart + "&pagesize=" + nRecordWant;
			// This only queues the request; the rows arrive later in the reply handler.
			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET1, str_uri, null, false);
		} catch (Exception e) {
			Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "LoadDataPage ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "LoadDataPage ==>" + e1.getMessage());
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task) {
		try {
			JSONObject json_base = task.m_json_the;
			// Null JSON maps to "null_json". getString throws if "result" is missing, which
			// returns false without a handler message.
			String sResult = (json_base == null) ? "null_json" : json_base.getString("result");
			if (!sResult.equals("success")) {
				// Failure posts message 274 and returns false.
				Message message = Message.obtain();
				message.obj = "没有有效数据";
				message.what = 274;
				dispatcher_handler.sendMessage(message);
				return false;
			}
			JSONArray aSheet = json_base.optJSONArray("arr");
			// An empty "arr" is not a failure: message 275 is posted, true is returned, and the
			// counters are left unchanged.
			if (aSheet == null || aSheet.length() == 0) {
				Message message = Message.obtain();
				message.obj = "没有找到相关商品";
				message.what = 275;
				dispatcher_handler.sendMessage(message);
				return true;
			}
			// loadDataSize holds this page's row count.
			loadDataSize = aSheet.length();
			// 拷贝数据到界面
			for (int nIndexRow = 0; nIndexRow < loadDataSize; nIndexRow++) {
				JSONObject json_row = aSheet.getJSONObject(nIndexRow);
				Map<String, Object> map = new HashMap<String, Object>();
				// getString throws on a missing field. That stops the loop, returns false, and
				// leaves the rows already added in source_m_sheet.
				map.put("id", json_row.getString("num_iid"));
				map.put("title", json_row.getString("title"));
				map.put("price", json_row.getString("price"));
				map.put("click_url", json_row.getString("click_url"));
				String pic_url = json_row.getString("pic_url");
				map.put("pic_url", pic_url);
				// If the text after the first 7 characters is host/a/b.jpg, imageName becomes
				// a_b.jpg. Without a "/" the whole remainder is kept. A pic_url shorter than 7
				// characters throws.
				String pic_url1 = pic_url.substring(7);
				map.put("imageName", pic_url1.substring(pic_url1.indexOf("/") + 1).replace("/", "_"));
				// A null logo with both flags at "no" marks the picture as not loaded yet.
				map.put("bmLogo", null);
				map.put("bmFromNet", "no");
				map.put("bmNetToUi", "no");
				source_m_sheet.add(map);
			}
			// m_nLoadTime counts pages; m_nRecordLoaded counts all rows, for example 20 after two
			// pages of 10.
			m_nLoadTime++;
			m_nRecordLoaded = source_m_sheet.size();
		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}
			return false;
		}
		return true;
	}
}
