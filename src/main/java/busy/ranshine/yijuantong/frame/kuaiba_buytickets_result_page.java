/*
 * Shows a list of ticket purchase records that the server returns for the current user id and a
 * "days" value. onCreate reads the optional "days" extra, binds the views with initView and then
 * calls loadData, which opens a progress dialog and queues a JSON GET on the async loader. The
 * reply arrives in asynload_event_update_json, which closes the dialog and rebuilds tocketList
 * from the "arr" array. TicketsAdapter then draws rows from that same list. An empty array makes
 * the handler swap the list for a panel whose retry button restores the list and reloads.
 */
package busy.ranshine.yijuantong.frame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: kuaiba_buytickets_result_page  
 * @Description: 快巴抢票结果页面
 */
public class kuaiba_buytickets_result_page extends asynload_general_activity {

	/**
	 * *********************全局变量【开始】*****************************
	 */
	private KeeperSundrySetting app = null;
	private ImageView ibReback;

	/**
	 * Set in onCreate before the adapter is attached, because TicketsAdapter.getView uses it to
	 * inflate every row.
	 */
	private LayoutInflater m_inflater;

	private RelativeLayout rlyType;
	private ListView lgvList;
	private TicketsAdapter ticketAdapter;
	private LinearLayout llyDisConnect;
	private Button btnRetry;
	private TextView traincountTv;
	/**
	 * Sent as-is in the query string; it stays "0" when the launching Intent has no "days" extra.
	 */
	private String days = "0";

	/**
	 * Shared state: the JSON callback writes each record here as a map of fixed keys to raw JSON
	 * values, and TicketsAdapter reads it by position.
	 */
	private List<Map<String, Object>> tocketList = new ArrayList<Map<String, Object>>();

	private ProgressDialog progressDialog;
	/**
	 * Only what == 1 does anything: it hides the list and shows the disconnect panel. The callback
	 * sends it when the server returns an empty array.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				llyDisConnect.setVisibility(View.VISIBLE);
				lgvList.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure here is logged and written through FileUtil rather than rethrown, so the
		// screen can stay half built.
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			KeeperApplicationActivity.SetMainActivity(this);
			m_inflater = this.getLayoutInflater();
			this.app = (KeeperSundrySetting) this.getApplication();
			View v = m_inflater.inflate(R.layout.lsvw_kuaiba_buyresult, null);
			setContentView(v);
			// Created before initView because initView attaches it to the ListView.
			ticketAdapter = new TicketsAdapter();

			Intent intent1 = getIntent();
			if (intent1.hasExtra("days")) {
				days = intent1.getStringExtra("days");
			}

			// Views must be bound before the request goes out, since the reply handler and the
			// Handler both touch lgvList and llyDisConnect.
			initView();
			loadData();

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The two trailing true arguments make the dialog indeterminate and cancelable, so Back
		// closes it without stopping the request.
		progressDialog = ProgressDialog.show(kuaiba_buytickets_result_page.this, "查询", "正在查询...", true, true);
		// Request id RDST_ASYNLOAD__JSON_GET and the -1L key go to the async loader; the reply comes back through
		// asynload_event_update_json. days is "0" unless the launching Intent supplied a "days"
		// extra.
		this.add_task_to_asynload(-1L, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,
				CHelperMisc.getHostCgi("selectbuytickets") + "uid=" + app.uid + "&days=" + days, "", false);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		ibReback = (ImageView) findViewById(R.id.backBtn);
		ibReback.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				kuaiba_buytickets_result_page.this.finish();

			}
		});

		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The list is made visible again before reloading, so rows from the next reply can
				// be seen.
				llyDisConnect.setVisibility(View.GONE);
				lgvList.setVisibility(View.VISIBLE);
				loadData();

			}
		});

		llyDisConnect = (LinearLayout) this.findViewById(R.id.llyDisConnect);
		lgvList = (ListView) this.findViewById(R.id.lgvList);
		this.lgvList.setAdapter(ticketAdapter);
	}

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem itemObj) {
		try {
			// Dismissed first so the dialog closes whatever the reply holds.
			progressDialog.dismiss();
			JSONObject json_base = itemObj.m_json_the;
			// A null object or a missing key gives the "null_json" marker, so the equals checks
			// below fail quietly instead of throwing. Replies whose response is not "stationlist"
			// are ignored.
			String response = (json_base == null || !json_base.has("response")) ? "null_json" : json_base
					.getString("response");

			if (response.equals("stationlist")) {
				String result = (json_base == null || !json_base.has("result")) ? "null_json" : json_base
						.getString("result");

				// Any result other than "success" only shows a toast and leaves the current rows
				// untouched.
				if (!result.equals("success")) {
					Toast.makeText(getApplicationContext(), "未查询到订票信息", Toast.LENGTH_SHORT).show();
				} else {

					try {
						// Cleared on each successful reply so that a retry replaces the rows
						// instead of adding to them.
						tocketList.clear();
						JSONArray json_sitelist = json_base.getJSONArray("arr");
						// An empty "arr" leaves the list cleared and brings up the retry panel
						// through the handler.
						if (json_sitelist.length() == 0) {
							handler.sendEmptyMessage(1);
						} else {
							for (int i = 0; i < json_sitelist.length(); i++) {
								JSONObject jsonobj = json_sitelist.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								// JSONObject.get throws when a key is absent. The map keys,
								// including the "Colde" spellings, must match what getView reads.
								map.put("dealID", jsonobj.get("dealID"));
								map.put("StartDate", jsonobj.get("start_date"));
								map.put("StartTime", jsonobj.get("start_time"));
								map.put("StartStationTitle", jsonobj.get("start_stationtitle"));
								map.put("StartStationColde", jsonobj.get("start_stationcode"));
								map.put("EndupStationColde", jsonobj.get("endup_stationcode"));
								map.put("EndupStationTitle", jsonobj.get("endup_stationtitle"));
								map.put("ticket_count", jsonobj.get("ticket_count"));
								map.put("payName", jsonobj.get("PayName"));
								map.put("idCard", jsonobj.get("idcard"));
								map.put("stateTips", jsonobj.get("state_tips"));
								map.put("PayAmountSum", jsonobj.get("PayAmountSum"));
								map.put("PayMobile", jsonobj.get("PayMobile"));
								map.put("tInsert", jsonobj.get("tInsert"));
								tocketList.add(map);
							}
							ticketAdapter.notifyDataSetChanged();

						}

					} catch (Exception e) {
						// An entry lacking a key stops the loop; the adapter is told of the rows
						// added so far.
						ticketAdapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}

			}

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + e1.getMessage());
			}
		}

		return false;
	}

	@Override
	protected void onResume() {
		try {

			super.onResume();
			KeeperApplicationActivity.SetMainActivity(this);
			// Runs after onCreate too, so each return to the screen starts with the list showing
			// and the panel hidden.
			llyDisConnect.setVisibility(View.GONE);
			lgvList.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	protected void onPause() {
		super.onPause();

	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Reads tocketList directly, so it must be told through notifyDataSetChanged after each
	 * rebuild. The item id is simply the position.
	 */
	class TicketsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tocketList.size();
		}

		@Override
		public Object getItem(int position) {
			return tocketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			tickectsHolder holder = null;
			int i;
			try {
				// Row views are inflated only once and then reused. The holder stored in the tag
				// saves repeating the findViewById calls.
				if (convertView == null) {
					holder = new tickectsHolder();
					convertView = m_inflater.inflate(R.layout.buy_tickets_item, null);
					holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
					holder.insertime = (TextView) convertView.findViewById(R.id.insertime);
					holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
					holder.startname = (TextView) convertView.findViewById(R.id.txtStart);
					holder.starttime = (TextView) convertView.findViewById(R.id.txtTime);
					holder.endname = (TextView) convertView.findViewById(R.id.txtEnd);
					holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
					holder.txtCardId = (TextView) convertView.findViewById(R.id.txtCardId);
					holder.txtPeoCls = (TextView) convertView.findViewById(R.id.txtPeoCls);
					holder.ticketCount = (TextView) convertView.findViewById(R.id.tickectCount);
					holder.ticketState = (TextView) convertView.findViewById(R.id.ticketState);
					holder.paySumMoney = (TextView) convertView.findViewById(R.id.paySumMoney);
					convertView.setTag(holder);
				} else {
					holder = (tickectsHolder) convertView.getTag();
				}

				Map<String, Object> map = tocketList.get(position);
				// When the title is empty, the station code is looked up in
				// KeeperSundrySetting.allSiteList by its "id" value. For example, code "12"
				// matching an entry with id "12" takes that entry's "name". With no match the
				// empty title is kept.
				String title = map.get("StartStationTitle").toString();
				if (title == null || title.equals("")) {
					for (i = 0; i < KeeperSundrySetting.allSiteList.size(); i++) {
						// Cast to String here but converted with toString for the end station. A
						// code stored as another type fails this cast and drops into the catch.
						String StartStationColde = (String) map.get("StartStationColde");
						if (StartStationColde.equals(KeeperSundrySetting.allSiteList.get(i).get("id"))) {
							title = (String) KeeperSundrySetting.allSiteList.get(i).get("name");
							break;
						}
					}

				}
				holder.startname.setText(title);
				String newendTitle = map.get("EndupStationTitle").toString();

				if (newendTitle == null || newendTitle.equals("")) {
					for (i = 0; i < KeeperSundrySetting.allSiteList.size(); i++) {
						String EndupStationCode = map.get("EndupStationColde").toString();
						if (EndupStationCode.equals(KeeperSundrySetting.allSiteList.get(i).get("id"))) {
							newendTitle = (String) KeeperSundrySetting.allSiteList.get(i).get("name");
							break;
						}
					}
				}

				holder.endname.setText(newendTitle);
				holder.orderid.setText(map.get("dealID").toString());
				holder.insertime.setText(map.get("tInsert").toString());
				holder.txtDate.setText(map.get("StartDate").toString());
				holder.starttime.setText(map.get("StartTime").toString());
				holder.txtName.setText(map.get("payName").toString());
				holder.txtCardId.setText(map.get("idCard").toString());
				// Every row shows the same passenger class, whatever the record holds.
				holder.txtPeoCls.setText("成人票");
				holder.txtCardId.setText(map.get("idCard").toString());
				holder.ticketCount.setText(map.get("ticket_count").toString() + "张");
				// Only the exact text "支付失败" shows as unpaid; any other state text shows as paid.
				if (((String) map.get("stateTips")).equals("支付失败")) {
					holder.ticketState.setText("未支付");
				} else
					holder.ticketState.setText("已支付");
				holder.paySumMoney.setText(map.get("PayAmountSum").toString()+"元");

			} catch (Exception e) {
				// A missing value or a bad cast stops binding here, and the row is returned with
				// only the fields set so far.
				e.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * Holds the twelve TextViews of one inflated row. It is stored as that row's tag and fetched
	 * again when the row is reused.
	 */
	class tickectsHolder {
		TextView orderid;
		TextView insertime;
		TextView txtDate;
		TextView startname;
		TextView starttime;
		TextView endname;
		TextView txtName;
		TextView txtCardId;
		TextView txtPeoCls;
		TextView ticketCount;
		TextView ticketState;
		TextView paySumMoney;
	}

}
