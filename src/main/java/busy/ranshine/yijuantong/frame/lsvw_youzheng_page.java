/*
 * Fetches pages of priced publication entries (half-year and one-year prices, publisher, publish
 * code) from the server and shows them in a scrolling list built on asynlist_general_activity.
 * onCreate sets up the layout, the retry and back controls and the row layout, then starts the
 * list. LoadDataPage queues a network request for one page. dispatch_in_bk_get_huodong_list passes
 * the returned JSON to getData, which appends one map per row to source_m_sheet and updates the
 * load counters. Empty or failed responses are posted as messages to dispatcher_handler, and
 * showFirstListViewExcetpion swaps the list for the disconnect panel. Each step logs its errors
 * and also writes them through FileUtil.saveToFile.
 */
package busy.ranshine.yijuantong.frame;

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

public class lsvw_youzheng_page extends asynlist_general_activity {

	private ConnectivityManager connectivityManager;
	private ServicePreferences preferenceService;
	private DBServiceTag dbService;
	private KeeperSundrySetting app;

	private Button btnRetry;
	private ImageView backBtn;

	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant,
			String sKeyeword) {

		try {

			// A null source_m_sheet means no list state exists yet, so the counters are zeroed,
			// the adapter is dropped and reset_sheet_cache runs. Dropping the adapter here is what
			// makes the next block create a fresh one.
			if (null == source_m_sheet) {
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}

			// The adapter is created and attached only once; later page loads reuse the same
			// instance.
			if (null == m_sheet_adapter) {
				m_sheet_adapter = new asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}

			// 获取服务器。
			String str_uri = CHelperMisc.getHostCgi("youzhenglist");
			// With nRecordStart 0 and nRecordWant 20, the query gains &pagefrom=0&pagesize=20
			// followed by the fixed category value.
			str_uri += "&pagefrom=" + nRecordStart + "&pagesize="
					+ nRecordWant + "&category=期刊杂志";
			// This only queues the request, so true means net_add_task returned without throwing,
			// not that data arrived. False is returned only when building or queuing the request
			// threw.
			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, null, false);

			return true;

		} catch (Exception e) {
			Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "LoadDataPage ==>"
						+ e.getMessage());
			} catch (IOException e2) {
				Log.e(getClass().getName(), "LoadDataPage ==>" + e2.getMessage());
			}

		}
		return false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Android requires requestWindowFeature to run before setContentView, so these two
			// calls cannot be swapped.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.lsvw_youzheng);
			KeeperApplicationActivity.SetMainActivity(this);
			changeViewMark = 1;

			app = (KeeperSundrySetting) getApplication();
			activityType = ActivityType.UI_MAIN_YOUZHENG;

			// 数据库连接
			dbService = new DBServiceTag(this);

			btnRetry = (Button) findViewById(R.id.btnRetry);
			// Retry goes through TryToLauchLoadData, the same entry point used by onResume and
			// refreshData.
			btnRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					TryToLauchLoadData();

				}
			});

			backBtn = (ImageView) findViewById(R.id.backBtn);
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lsvw_youzheng_page.this.finish();

				}

			});

			// The panel must be found here before onResume, refreshData or
			// showFirstListViewExcetpion touch it.
			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);

			m_nIdLayoutRow = R.layout.youzheng_list_item;

			// 开始初始化。
			init_scrolling_listview();

			net_shift_page_id();
		} catch (Exception e) {
			// Any failure above, such as a view id missing from the layout, stops setup at that
			// point. The error is logged and saved, not rethrown.
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}

		}
	}

	protected void onResume() {

		try {

			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);

			// A reload starts only when refreshState is set, and it runs before super.onResume.
			// Otherwise the rows already held are left as they are.
			if (refreshState == true) {
				llyDisConnect.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				TryToLauchLoadData();
			}

			super.onResume();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}

		}

	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshData(String type) {
		try {
			llyDisConnect.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			listView.tip_text.setText("正在获取...");
			listView.setProggressBarVisible(true);

			// Both sheets are emptied but not set to null. LoadDataPage therefore skips its reset
			// branch, and the counters are recomputed by getData once the new rows arrive.
			source_m_sheet.clear();
			display_m_sheet.clear();

			TryToLauchLoadData();

		} catch (Exception e) {
			Log.e(getClass().getName(), "refreshData ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "refreshData ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "refreshData ==>" + e1.getMessage());
			}

		}

	}

	/**
	 * Returns true whenever getData returns, even when getData reported an empty or failed
	 * response. Because getData catches Exception itself, the catch blocks here see little beyond
	 * what escapes it.
	 */
	protected boolean dispatch_in_bk_get_huodong_list(CNetTaskItem task) {
		try {
			getData(task.m_json_the);
			return true;

		} catch (NullPointerException e) {
			Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>"
					+ e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "run_in_dispatch_in_bk_get_huodong_list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"run_in_dispatch_in_bk_get_huodong_list ==>"
								+ e1.getMessage());
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>"
					+ e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "run_in_dispatch_in_bk_get_huodong_list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"run_in_dispatch_in_bk_get_huodong_list ==>"
								+ e1.getMessage());
			}

		}
		return false;

	}

	private boolean getData(JSONObject json_base) {
		try {
			String sResult = "null_json";
			// A null response leaves sResult as "null_json", which is not "success". It therefore
			// takes the else branch, posting what 274 and returning false.
			if (null == json_base) {
			} else {
				sResult = json_base.getString("result");
			}

			if (sResult.equals("success")) {

				// JSONObject.get throws when "arr" is missing, and a non-array value fails the
				// cast. Either way the method ends in the bottom catch, returning false with no
				// message posted.
				JSONArray aSheet = (JSONArray) json_base.get("arr");
				// An empty page posts what 275 and returns true without touching m_nLoadTime or
				// m_nRecordLoaded.
				if (null == aSheet || aSheet.length() == 0) {
					Message message = Message.obtain();
					message.obj = "返回列表为空";
					message.what = 275;
					dispatcher_handler.sendMessage(message);

					return true;
				}

				loadDataSize = aSheet.length();

				// 插入返回列表。
				for (int nIndexRow = 0; nIndexRow < loadDataSize; ++nIndexRow) {
					if (nIndexRow >= aSheet.length())
						break;

					JSONObject json_row = aSheet.getJSONObject(nIndexRow);
					if (null == json_row)
						continue;

					// 向列表结构中添加记录。
					String priceunit = json_row.getString("priceunit");
					String price_half_year = json_row
							.getString("price_half_year");
					String price_one_year = json_row
							.getString("price_one_year");
					String oldprice = json_row.getString("oldprice");

					String id = json_row.getString("id");
					String category = json_row.getString("category");
					String name = json_row.getString("name");
					String pic_url = json_row.getString("image");
					String click_url = json_row.getString("url");
					// Only price is trimmed; the other values are stored exactly as received.
					String price = json_row.getString("price").trim();
					String notes = json_row.getString("notes");
					String publisher = json_row.getString("publisher");
					String publish_code = json_row.getString("publish_code");
					String category_title = json_row
							.getString("category_title");
					String publish_desc = json_row.getString("publish_desc");
					// Map keys mirror the JSON keys, except that "url" is stored as click_url and
					// "image" as pic_url.
					Map<String, Object> map = new HashMap<String, Object>();

					map.put("priceunit", priceunit);

					map.put("price_half_year", price_half_year);

					map.put("price_one_year", price_one_year);

					map.put("oldprice", oldprice);

					map.put("id", id);

					map.put("category", category);

					map.put("name", name);

					map.put("click_url", click_url);

					map.put("pic_url", pic_url);

					map.put("price", price);

					map.put("notes", notes);

					map.put("publisher", publisher);

					map.put("publish_code", publish_code);
					map.put("publish_desc", publish_desc);

					map.put("category_title", category_title);

					String imageName = "";
					// The first seven characters are skipped, and everything after the next "/" is
					// kept with "/" turned into "_". For example, seven characters followed by
					// host/a/b.jpg gives a_b.jpg. With no further "/", indexOf is -1 and the whole
					// remainder is kept. Values of seven characters or fewer leave imageName
					// empty.
					if(pic_url.length()>7){
						String pic_url1 = pic_url.substring(7);
						int index=pic_url1.indexOf("/");
						imageName=pic_url1.substring(index+1);
						imageName=imageName.replace("/", "_");
					}
					map.put("imageName", imageName);

					// Each row starts with no bitmap and both flags set to "no".
					map.put("bmLogo", null);
					map.put("bmFromNet", "no");
					map.put("bmNetToUi", "no");

					// Rows are appended, so source_m_sheet grows across pages until refreshData or
					// a reset clears it.
					source_m_sheet.add(map);
				}

				++m_nLoadTime;
				// m_nRecordLoaded counts all accumulated rows; two pages of 20 give 40.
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
			// Parsing errors only print a stack trace and return false; no message reaches
			// dispatcher_handler.
			e.printStackTrace();
			return false;
		}
	}

	protected void showFirstListViewExcetpion(String message) {

		// Shows the disconnect panel with the given text and hides the list and its progress bar.
		// The panel's retry button leads back to TryToLauchLoadData.
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);

		TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(message);
	}

}
