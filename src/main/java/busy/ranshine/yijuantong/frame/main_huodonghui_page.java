/*
 * Fetches pages of event entries (title, end time, image, ads text) from the server and shows them
 * in a scrolling list built on asynlist_general_activity. onCreate sets up the layout and controls
 * and starts the list. LoadDataPage queues a page request, dispatch_in_bk_get_huodong_list passes
 * the returned JSON to getData, and getData turns each row into a map in source_m_sheet. getData
 * clears source_m_sheet before filling it, so each successful non-empty response replaces, rather
 * than adds to, the rows held. Leaving the page through onPause or onDestroy resets the static
 * KeeperSundrySetting.isHuoDongPage flag to false.
 */
package busy.ranshine.yijuantong.frame;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class main_huodonghui_page extends asynlist_general_activity {

	private ConnectivityManager connectivityManager;
	private ServicePreferences preferenceService;
	private DBServiceTag dbService;
	private KeeperSundrySetting app;

	private Button backBtn;
	private Button btnRetry;

	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant,String sKeyeword) {

		try {

			// A null source_m_sheet means no list state exists yet, so the counters are zeroed and
			// the adapter is dropped, letting the next block build and attach a new one.
			if (null == source_m_sheet) {
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}

			if (null == m_sheet_adapter) {
				m_sheet_adapter = new asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}

			// 获取服务器。
			String str_uri = CHelperMisc.getHostCgi("huodonglist");
			// With nRecordStart 0 and nRecordWant 20, the query gains &pagefrom=0&pagesize=20; no
			// category parameter is sent.
			str_uri += "&pagefrom=" + nRecordStart + "&pagesize=" + nRecordWant;
			// True means the task was queued without throwing; the data arrives later through the
			// dispatch method.
			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, null, false);

			return true;

		} catch (Exception e) {
			Log.e(getClass().getName(), "LoadDataPage ==>" +e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() +"." + "LoadDataPage ==>"+e.getMessage());
			} catch (IOException e2) {
				Log.e(getClass().getName(), "LoadDataPage ==>" +e2.getMessage());
			}

		}
		return false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.lsvw_huodonghui);
			changeViewMark=1;

			app = (KeeperSundrySetting) getApplication();
			activityType = ActivityType.UI_MAIN_HUODONGHUI;

			// 数据库连接
			dbService = new DBServiceTag(this);

			btnRetry = (Button) findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TryToLauchLoadData();

				}
			});

			// The cast must match the view type in the layout, or a ClassCastException ends
			// onCreate in the catch below.
			backBtn = (Button) findViewById(R.id.backBtn);
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					main_huodonghui_page.this.finish();
				}
			});

			// The panel must be found here before onResume, refreshData or
			// showFirstListViewExcetpion use it.
			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);

			m_nIdLayoutRow= R.layout.lsvw_huodong_item;

			// 开始初始化。
			init_scrolling_listview();

			net_shift_page_id();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" +e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() +"." + "onCreate ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" +e1.getMessage());
			}

		}
	}

	protected void onResume() {
		
		try {

			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);

			// A reload starts only when refreshState is set, and it runs before super.onResume.
			if (refreshState == true) {
				llyDisConnect.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				TryToLauchLoadData();
			}

			super.onResume();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" +e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() +"." + "onResume ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" +e1.getMessage());
			}

		}

	}

	protected void onPause() {
		super.onPause();
		// The flag is cleared on pause and again on destroy, so it reads false whenever this page
		// is not in the foreground.
		KeeperSundrySetting.isHuoDongPage = false;
	}

	protected void onDestroy() {
		super.onDestroy();
		KeeperSundrySetting.isHuoDongPage = false;
	}

	private void refreshData(String type) {
		try {
			llyDisConnect.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			listView.tip_text.setText("正在获取..." );
			listView.setProggressBarVisible(true);

			// The sheets are emptied but stay non-null, so LoadDataPage skips its reset branch.
			source_m_sheet.clear();
			display_m_sheet.clear();

			TryToLauchLoadData();

		} catch (Exception e) {
			Log.e(getClass().getName(), "refreshData ==>" +e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() +"." + "refreshData ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "refreshData ==>" +e1.getMessage());
			}

		}

	}

	/**
	 * Returns true whenever getData returns, including when getData reported an empty or failed
	 * response.
	 */
	protected boolean dispatch_in_bk_get_huodong_list(CNetTaskItem task) {
		try {
			getData(task.m_json_the);
			return true;

		} catch (NullPointerException e) {
			Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" +e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() +"." + "run_in_dispatch_in_bk_get_huodong_list ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" +e1.getMessage());
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" +e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() +"." + "run_in_dispatch_in_bk_get_huodong_list ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" +e1.getMessage());
			}

		}
		return false;

	}

	private boolean getData(JSONObject json_base) {
		try {
			String sResult = "null_json";
			// A null response keeps "null_json", which fails the "success" check. It takes the
			// else branch, posting what 274 and returning false.
			if (null == json_base) {
			} else {
				sResult=json_base.getString("result");
			}

			if (sResult.equals("success")) {

				// A missing "arr" key or a non-array value throws here. The method lands in the
				// bottom catch, returning false with no message.
				JSONArray aSheet = (JSONArray)json_base.get("arr");
				// An empty page posts what 275 and returns before the clear below, so the rows
				// from the previous response are kept.
				if (null == aSheet || aSheet.length() == 0) {
					Message message = Message.obtain();
		 	        message.obj = "返回列表为空";
		 	        message.what = 275;
		 	        dispatcher_handler.sendMessage(message);

					return true;
				}

				loadDataSize = aSheet.length();
				// Because of this clear, m_nRecordLoaded ends up equal to this response's row
				// count; a second page of 20 still leaves it at 20.
				source_m_sheet.clear();

				// 插入返回列表。
				for (int nIndexRow = 0; nIndexRow < loadDataSize; ++nIndexRow) {
					if (nIndexRow >= aSheet.length())
						break;

					JSONObject json_row = aSheet.getJSONObject(nIndexRow);
					if (null == json_row)
						continue;

					// 向列表结构中添加记录。
					String id = json_row.getString("id");
					String click_url = json_row.getString("url");
					String endtime = json_row.getString("endup");
					String title = json_row.getString("title");
					String pic_url = json_row.getString("image");
					String ads = json_row.getString("ads");

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", id);
					map.put("click_url", click_url);
					map.put("endup", endtime);
					map.put("title", title);
					map.put("pic_url",pic_url);
					map.put("ads",ads);
					map.put("imageid", "");
					// There is no length check: an image value shorter than seven characters makes
					// substring throw, ending the loop in the same way. Otherwise, seven
					// characters followed by host/a/b.jpg give the name a_b.jpg.
					String pic_url1 = pic_url.substring(7);
					int index=pic_url1.indexOf("/");
					String imageName=pic_url1.substring(index+1);
					imageName=imageName.replace("/", "_");
					map.put("imageName", imageName);

					map.put("bmLogo", null);
					map.put("bmFromNet", "no");
					map.put("bmNetToUi", "no");

					source_m_sheet.add(map);

				}

				// The counters change only after every row has been read.
				++m_nLoadTime;
				m_nRecordLoaded = source_m_sheet.size();

				return true;

			} else {
				Message message = Message.obtain();
	 	        message.obj = "没有有效数据";
	 	        message.what = 274;
	 	        dispatcher_handler.sendMessage(message);

				return false;
			}
		} catch (Exception e) {
			// Parsing errors only print a stack trace and return false; dispatcher_handler gets no
			// message.
			e.printStackTrace();
			return false;
		}
	}

	protected void showFirstListViewExcetpion(String message){
		
		// Shows the disconnect panel with the given text and hides the list and its progress bar,
		// leaving retry to reload.
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);

		TextView txtDisConnect = (TextView)findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(message);
	}

}
