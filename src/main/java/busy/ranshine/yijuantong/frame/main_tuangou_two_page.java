/*
 * Shows a paged list of group-buy deals for one category, city and sort order, and lets the user
 * change each of these through three drop-down panels opened from the header. A click on a panel
 * item writes the choice into category or m_sKeyword, KeeperSundrySetting.addressName or sortId.
 * refreshData then empties the rows and starts a new load, and LoadDataPage turns that shared
 * state into a groupbuylist request. Replies are parsed in dispatch_in_bk_get_huodong_list, which
 * caches city and category lists to files and appends each deal as a map to source_m_sheet.
 * onCreate also queues the category and city list requests, and the inner adapters render the
 * "title" of each map in the list they are given.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import busy.ranshine.yijuantong.service.DBServiceTag;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class main_tuangou_two_page extends asynlist_general_activity {

	/**
	 * Static, so every instance of this screen shares it; onCreate sets it back to 0.
	 */
	public static int SortMethod = 0;
	private RelativeLayout rlyType;
	private ListView gvType;
	private ListView subgvType;
	private ListView cityTypelv;
	private RelativeLayout cityType;
	private ListView sortTypelv;
	private RelativeLayout sortType;
	private ImageView searchBtn;

	private MyAdapter ItemAdapter;
	private MySubAdapter subItemAdapter;

	private CityAdapter cityAdapter;
	private SortAdapter sortAdapter;
	private Button btnRetry;
	private RelativeLayout sortPrice;
	private ImageView pricePic;
	private TextView priceText;
	private RelativeLayout sortZheKou;
	private ImageView zheKouPic;
	private TextView zheKouText;

	private RelativeLayout sortXiaoLiang;
	private ImageView xiaoLiangPic;
	private TextView xiaoLiangText;

	private KeeperSundrySetting app = null;
	private WindowManager wm = null;

	/**
	 * Default category for requests. onCreate replaces it with the launching intent's "category"
	 * extra, and getStringExtra yields null when that extra is absent.
	 */
	private String category = "美食";
	/**
	 * Set true by a top-level category pick, and false by a sub-category pick or by onCreate.
	 */
	private boolean isOneCategory = true;
	/**
	 * Sent as the sort parameter of every list request. It starts at 1 and takes the "id" of the
	 * chosen entry of KeeperSundrySetting.groupSortList.
	 */
	private int sortId = 1;
	/**
	 * Row of KeeperSundrySetting.huodongsublanmu that the sub-category click reads from; no code
	 * in this class assigns it, so it keeps 0.
	 */
	private int selCategoryId = 0;
	private ImageView ibReback;
	private DBServiceTag dbService;

	/**
	 * Queues one page request and returns true, or returns false when building the request throws.
	 * A null source_m_sheet first resets the counters and the sheet cache, and a null adapter is
	 * recreated. The new adapter is bound to listView only in list mode (changeViewMark 1, which
	 * onCreate sets).
	 */
	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant,
			String sKeyeword) {
		try {
			if (null == source_m_sheet) {
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;

				reset_sheet_cache();
			}

			if (null == m_sheet_adapter) {
				m_sheet_adapter = new asynlist_adapter(this);
				if (changeViewMark == 1)
					listView.setAdapter(m_sheet_adapter);
			}

			String str_uri = CHelperMisc.getHostCgi("groupbuylist");
			// A non-empty m_sKeyword is sent as the category in place of category, which is how a
			// sub-category pick narrows the list. Example: start 0, want 20, category 美食, city X
			// and sortId 1 give "...&pagefrom=0&pagesize=20&category=美食&city=X&sort=1". Values are
			// appended as they are, with no URL encoding.
			if (!m_sKeyword.equals(""))
				str_uri = str_uri + "&pagefrom=" + nRecordStart + "&pagesize="
						+ nRecordWant + "&category=" + m_sKeyword + "&city="
						+ KeeperSundrySetting.addressName;
			else
				str_uri = str_uri + "&pagefrom=" + nRecordStart + "&pagesize="
						+ nRecordWant + "&category=" + category + "&city="
						+ KeeperSundrySetting.addressName;
			str_uri += "&sort=" + sortId;
			// Only queues the request. Rows are added later, when the reply is parsed, so
			// returning true here does not mean any data has arrived.
			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, null, false);

			return true;
		} catch (Exception e) {
			Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "LoadDataPage ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "LoadDataPage ==>" + e1.getMessage());
			}
		}

		return false;
	}

	/**
	 * Parses one reply and returns true when it was handled, or false when the deal list is
	 * rejected or parsing throws. When the task carries no JSON, both fields read "null_json", so
	 * the later string compares never see null. A reply without a "result" or "response" key
	 * throws in getString and ends in the catch, which returns false.
	 */
	@Override
	public boolean dispatch_in_bk_get_huodong_list(CNetTaskItem task) {
		try {
			JSONObject json_base = task.m_json_the;
			String sResult = (null == json_base ? "null_json" : json_base
					.getString("result"));
			String response = (null == json_base ? "null_json" : json_base
					.getString("response"));

			// The reply is routed by its "response" field. City and category lists are cached and
			// read back into the panels' lists, and only "load_deallist" adds rows. Any other value,
			// including "null_json" when no JSON came back, falls through and returns true.
			if (response.equals("list_city")) {
				try {
					FileUtil.saveContentToFile("tuangoucity.txt",
							json_base.toString());
					KeeperSundrySetting.load_cached_lists();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (response.equals("list_category")) {
				try {
					FileUtil.saveContentToFile("tuangouclass.txt",
							json_base.toString());
					KeeperSundrySetting.load_cached_lists();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (response.equals("load_deallist")) {
				try {

					JSONObject json_obj = json_base.optJSONObject("arr");
					// Because && binds before ||, this reads "arr missing, or arr empty while no
					// rows are loaded yet". A missing arr always reports an empty list. An empty
					// arr on a later page falls through, where getJSONArray("deals") then throws
					// and the method returns false. This check runs before the result check, so a
					// failed first reply with an empty arr is reported as empty rather than
					// invalid.
					if (null == json_obj
							|| 0 == json_obj.length()
							&& source_m_sheet.size() == 0) {
						Message message = Message.obtain();
						message.obj = "返回列表为空";
						message.what = 0x113;
						dispatcher_handler.sendMessage(message);
						return true;
					}

					// A non-success result clears m_nRecordAll and returns false, and leaves any
					// rows already loaded in place.
					if (!sResult.equals("success")) {
						Message message = Message.obtain();
						message.obj = "没有有效数据";
						message.what = 0x112;
						dispatcher_handler.sendMessage(message);
						m_nRecordAll = 0;
						return false;
					}

					JSONArray array = json_obj.getJSONArray("deals");
					// A page shorter than m_nPageSize, including an empty one, is taken as the
					// last page and sends code 0 to finishHandler. Example: with m_nPageSize 20, a
					// page of 7 deals sends the signal, while a page of exactly 20 does not.
					loadDataSize = array.length();
					if (0 == loadDataSize) {
						finishHandler.sendEmptyMessage(0);
					} else if (loadDataSize < m_nPageSize) {
						finishHandler.sendEmptyMessage(0);
					}

					// Both bounds are the same value here, since loadDataSize was just read from
					// array.length().
					for (int nIndexRow = 0; nIndexRow < loadDataSize
							&& nIndexRow < array.length(); ++nIndexRow) {

						JSONObject json_row = array.getJSONObject(nIndexRow);
						if (null != json_row) {
							// getString throws for a missing key. That row and every later one are
							// then skipped through the catch below, which returns false. Rows
							// added before it stay in source_m_sheet, and m_nLoadTime is not
							// advanced.
							String id = json_row.getString("deal_id");
							String title = json_row.getString("title");
							String info = json_row.getString("description");
							String price = json_row.getString("current_price");
							String oldprice = json_row.getString("list_price");
							String count = json_row
									.getString("purchase_count");

							String click_url = json_row
									.getString("deal_h5_url");
							String pic_url = json_row.getString("s_image_url");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("title", title);
							map.put("info", info);
							map.put("price", price);
							map.put("oldprice", oldprice);
							map.put("count", count);

							map.put("click_url", click_url);
							map.put("pic_url", pic_url);

							String pic_url1 = pic_url.substring(7);
							int index = pic_url1.indexOf("/");
							String imageName = pic_url1.substring(index + 1);
							imageName = imageName.replace("/", "_");

							map.put("imageName", imageName);
							// Each row starts with no bitmap and with both picture flags at "no".
							map.put("bmLogo", null);

							map.put("bmFromNet", "no");
							map.put("bmNetToUi", "no");

							source_m_sheet.add(map);
						}

					}

					// m_nLoadTime counts fully parsed pages. m_nRecordLoaded is the total row
					// count across all pages, not the size of this page.
					++m_nLoadTime;
					m_nRecordLoaded = source_m_sheet.size();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			return true;
		} catch (NullPointerException e) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
					+ "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
					+ "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}
		}

		// Reached only through the two catches above.
		return false;
	}

	/**
	 * Replaces the list with the disconnect panel and shows the message in its text. btnRetry's
	 * listener in onCreate reverses this.
	 */
	@Override
	protected void showFirstListViewExcetpion(String message) {
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);
		TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(message);
	}

	/**
	 * The switch has no cases, so the last-page signals sent by the reply parser produce no action
	 * in this class.
	 */
	private Handler finishHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			}
		}
	};

	EditText m_wnd_search_word = null;
	ImageButton m_wnd_search_invoke = null;

	boolean isExit = false;
	private Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	/**
	 * Reads the search box, keeps at most the first 20 characters (a 25-character entry is cut to
	 * 20) and opens a new instance; empty text does nothing. m_sKeyword is also changed on this
	 * instance, so this screen's own next load sends the typed text as the category.
	 */
	private void searchKeyWord() {
		m_sKeyword = ((TextView) findViewById(R.id.searchEditText)).getText()
				.toString();
		if (!m_sKeyword.equals("")) {
			if (m_sKeyword.length() > 20)
				m_sKeyword = m_sKeyword.substring(0, 20);

			openDetail();
		}
	}

	/**
	 * Starts another instance of this activity with the word as both the "keyword" and "title"
	 * extras; a failure is only logged.
	 */
	private void openDetail() {
		try {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					main_tuangou_two_page.class);
			intent.putExtra("keyword", m_sKeyword);
			intent.putExtra("title", m_sKeyword);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(getClass().getName(), "openDetail ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "openDetail ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "openDetail ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * Builds the screen and wires every listener, then prepares the list and queues the category
	 * and city list requests. Everything sits in one try, so an exception part way leaves the
	 * later fields null and is only logged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, or Android rejects it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View m_vwThe = getLayoutInflater().inflate(
					R.layout.bendi_youhuijuan_list, null);
			setContentView(m_vwThe);
			KeeperApplicationActivity.SetMainActivity(this);
			// An empty keyword makes LoadDataPage send category instead.
			m_sKeyword = "";

			dbService = new DBServiceTag(this);
			wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// 1 selects list mode, the only mode in which LoadDataPage binds the adapter and
			// refreshData updates the tip text.
			changeViewMark = 1;
			SortMethod = 0;
			isOneCategory = false;

			Intent intent = getIntent();
			if (intent != null) {
				category = intent.getStringExtra("category");
			}

			activityType = ActivityType.BENDI_YOUHUI_LIST;
			m_nIdLayoutRow = R.layout.bendishenghuo_list_item;

			sortPrice = (RelativeLayout) findViewById(R.id.sortPrice);
			pricePic = (ImageView) findViewById(R.id.pricePic);
			priceText = (TextView) findViewById(R.id.priceText);

			sortZheKou = (RelativeLayout) findViewById(R.id.sortZheKou);
			zheKouPic = (ImageView) findViewById(R.id.zheKouPic);
			zheKouText = (TextView) findViewById(R.id.zheKouText);

			sortXiaoLiang = (RelativeLayout) findViewById(R.id.sortXiaoLiang);
			xiaoLiangPic = (ImageView) findViewById(R.id.xiaoLiangPic);
			xiaoLiangText = (TextView) findViewById(R.id.xiaoLiangText);

			// zheKouText shows the current city name, priceText shows the category and
			// xiaoLiangText shows the sort label.
			zheKouText.setText(KeeperSundrySetting.addressName);

			btnRetry = (Button) findViewById(R.id.btnRetry);
			// Hides the error panel, restores the list and its progress bar in list mode, and
			// retries the load with the current filters.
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

			searchBtn = (ImageView) findViewById(R.id.searchBtn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(main_tuangou_two_page.this,
							tuangou_search_page.class);
					startActivity(intent);
				}
			});

			ibReback = (ImageView) findViewById(R.id.ibReback);
			ibReback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			rlyType = (RelativeLayout) findViewById(R.id.rlyType);
			cityType = (RelativeLayout) findViewById(R.id.cityType);
			sortType = (RelativeLayout) findViewById(R.id.sortType);
			gvType = (ListView) findViewById(R.id.gvType);
			subgvType = (ListView) findViewById(R.id.subgvType);
			cityTypelv = (ListView) findViewById(R.id.cityTypelv);
			sortTypelv = (ListView) findViewById(R.id.sortTypelv);
			// Picking a top-level category highlights the tapped row and clears any sub-category
			// keyword, so that category is sent. It then keeps the current sort, reloads and
			// closes every panel.
			gvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {

						// Only the tapped row gets the grey background; every other child is reset
						// to white.
						for (int i = 0; i < gvType.getChildCount(); i++) {
							if (i == position) {
								gvType.getChildAt(i).setBackgroundColor(
										Color.parseColor("#D9D3D3"));
							} else {
								gvType.getChildAt(i).setBackgroundColor(
										Color.parseColor("#FFFFFF"));
							}
						}
						subgvType.setVisibility(View.GONE);

						m_sKeyword = "";
						category = KeeperSundrySetting.huodonglanmu
								.get(position).get("title").toString();
						priceText.setText(category);
						m_sKeyword = "";
						isOneCategory = true;
						
						// Keeps the sort shown in the header by looking its label up in
						// groupSortList; if no entry matches, sortId stays as it was. A "离我最近"
						// label is reset to "默认" with sortId 1 instead, matching SortAdapter,
						// which hides that row.
						String sorts = xiaoLiangText.getText().toString();
						if (!sorts.equals("离我最近")) {
							for (int i = 0; i < KeeperSundrySetting.groupSortList
									.size(); i++) {
								String s = KeeperSundrySetting.groupSortList
										.get(i).get("title").toString();
								if (s.equals(sorts)) {
									sortId = Integer
											.parseInt(KeeperSundrySetting.groupSortList
													.get(i).get("id")
													.toString());
									break;
								}
							}
						} else {
							xiaoLiangText.setText("默认");
							sortId = 1;
						}
						
						refreshData();
						
						rlyType.setVisibility(View.GONE);
						cityType.setVisibility(View.GONE);
						sortType.setVisibility(View.GONE);
						priceText.setTextColor(Color.parseColor("#555555"));
						pricePic.setImageResource(R.drawable.groupbuy_pic);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// A sub-category title goes into m_sKeyword, which LoadDataPage sends in place of
			// category; category itself is left as it was.
			subgvType
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								isOneCategory = false;

								m_sKeyword = KeeperSundrySetting.huodongsublanmu
										.get(selCategoryId).get(position)
										.get("title").toString();
								priceText.setText(m_sKeyword);
								//网络捞数据
								refreshData();

								subgvType.setVisibility(View.GONE);
								rlyType.setVisibility(View.GONE);
								cityType.setVisibility(View.GONE);
								sortType.setVisibility(View.GONE);
								priceText.setTextColor(Color
										.parseColor("#555555"));
								pricePic.setImageResource(R.drawable.groupbuy_pic);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// Writes the chosen city into the static KeeperSundrySetting.addressName, which
			// LoadDataPage reads for the city parameter, so the choice is not local to this
			// screen.
			cityTypelv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								KeeperSundrySetting.addressName = KeeperSundrySetting.groupCityList
										.get(position).get("title").toString();
								zheKouText
										.setText(KeeperSundrySetting.addressName);
								
								refreshData();
								
								rlyType.setVisibility(View.GONE);
								cityType.setVisibility(View.GONE);
								sortType.setVisibility(View.GONE);

								zheKouPic.setImageResource(R.drawable.groupbuy_pic);
								zheKouText.setTextColor(Color
										.parseColor("#555555"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// A non-numeric "id" throws in parseInt before refreshData runs, so sortId and the
			// label are left unchanged and the list is not reloaded.
			sortTypelv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								sortId = Integer
										.parseInt(KeeperSundrySetting.groupSortList
												.get(position).get("id")
												.toString());
								String text = KeeperSundrySetting.groupSortList
										.get(position).get("title").toString();
								xiaoLiangText.setText(text);
								
								refreshData();
								
								rlyType.setVisibility(View.GONE);
								cityType.setVisibility(View.GONE);
								sortType.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// Opening this panel closes the others, turns its icon to groupbuy_sel and its text to
			// #347BEB, and builds a new adapter over the current static list. Because the adapter
			// is rebuilt, lists reloaded from the cache show up on the next open. Tapping again
			// closes the panel.
			sortPrice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sortType.setVisibility(View.GONE);
					cityType.setVisibility(View.GONE);
					subgvType.setVisibility(View.GONE);
					
					zheKouPic.setImageResource(R.drawable.groupbuy_pic);
					zheKouText.setTextColor(Color.parseColor("#555555"));

					if (rlyType.getVisibility() == View.VISIBLE) {
						rlyType.setVisibility(View.GONE);
						pricePic.setImageResource(R.drawable.groupbuy_pic);
						priceText.setTextColor(Color.parseColor("#555555"));
					} else {
						rlyType.setVisibility(View.VISIBLE);
						pricePic.setImageResource(R.drawable.groupbuy_sel);
						priceText.setTextColor(Color.parseColor("#347BEB"));
						ItemAdapter = new MyAdapter(main_tuangou_two_page.this,
								KeeperSundrySetting.huodonglanmu);
						gvType.setAdapter(ItemAdapter);
					}
				}
			});

			// Same toggle for the city panel; it also resets the category header to its idle look.
			sortZheKou.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rlyType.setVisibility(View.GONE);
					sortType.setVisibility(View.GONE);
					
					pricePic.setImageResource(R.drawable.groupbuy_pic);
					priceText.setTextColor(Color.parseColor("#555555"));
					
					if (cityType.getVisibility() == View.VISIBLE) {
						cityType.setVisibility(View.GONE);
						zheKouPic.setImageResource(R.drawable.groupbuy_pic);
						zheKouText.setTextColor(Color.parseColor("#555555"));
					} else {
						cityType.setVisibility(View.VISIBLE);

						zheKouPic.setImageResource(R.drawable.groupbuy_sel);
						zheKouText.setTextColor(Color.parseColor("#347BEB"));

						cityAdapter = new CityAdapter(
								main_tuangou_two_page.this,
								KeeperSundrySetting.groupCityList);
						cityTypelv.setAdapter(cityAdapter);
					}
				}
			});

			// The sort panel opens and closes without changing any header icon or colour.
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
								main_tuangou_two_page.this,
								KeeperSundrySetting.groupSortList);
						sortTypelv.setAdapter(sortAdapter);
					}
				}
			});

			// Assigned only here, after the listeners that use it, which read it only when
			// clicked.
			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);

			// The list is set up and the page id shifted before the two list requests are queued.
			init_scrolling_listview();

			net_shift_page_id();
			app = (KeeperSundrySetting) this.getApplication();
			initGroupBuyTitle();
			initGroupBuyCity();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * Both list requests use the RDST_ASYNLIST_GET_HUODONGTITLE_LIST task code, so their replies
	 * can only be told apart by their content.
	 */
	private void initGroupBuyCity() {
		String str_uri = CHelperMisc.getHostCgi("newsearchcity");
		net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONGTITLE_LIST, str_uri, null, false);
	}

	private void initGroupBuyTitle() {
		String str_uri = CHelperMisc.getHostCgi("groupbuytitle");
		net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONGTITLE_LIST, str_uri, null, false);
	}

	/**
	 * Starts the list over with the current filters. It drops the rows in both sheets, sets the
	 * list up again, hides the error panel and launches a new load. In list mode the tip shows
	 * "正在获取..." while the load runs.
	 */
	private void refreshData() {
		try {
			source_m_sheet.clear();
			display_m_sheet.clear();
			init_scrolling_listview();
			net_shift_page_id();
			llyDisConnect.setVisibility(View.GONE);
			if (changeViewMark == 1) {
				listView.tip_text.setText("正在获取...");
			}
			TryToLauchLoadData();
		} catch (Exception e) {
			Log.e(getClass().getName(), "refreshData ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "refreshData ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "refreshData ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * Closes any open panel and re-initialises the shared settings. While refreshState is set, it
	 * also shows the list again, puts category in the header and reloads. super.onResume runs
	 * last, inside the same try.
	 */
	@Override
	protected void onResume() {
		try {
			rlyType.setVisibility(View.GONE);
			cityType.setVisibility(View.GONE);
			sortType.setVisibility(View.GONE);

			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			if (refreshState) {
				llyDisConnect.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setProggressBarVisible(true);
				priceText.setText(category);
				TryToLauchLoadData();
			}
			super.onResume();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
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
	 * Back first closes any open panel and resets both header looks; only when no panel is open
	 * does it finish the screen. Example: with the city panel open, the first back closes it and
	 * the second leaves. Back is always reported as handled, and other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				if (rlyType.getVisibility() == View.VISIBLE
						|| (cityType.getVisibility() == View.VISIBLE)
						|| (sortType.getVisibility() == View.VISIBLE)) {
					rlyType.setVisibility(View.GONE);
					cityType.setVisibility(View.GONE);
					sortType.setVisibility(View.GONE);

					subgvType.setVisibility(View.GONE);
					zheKouPic.setImageResource(R.drawable.groupbuy_pic);
					zheKouText.setTextColor(Color.parseColor("#555555"));
					pricePic.setImageResource(R.drawable.groupbuy_pic);
					priceText.setTextColor(Color.parseColor("#555555"));
				} else {
					finish();
				}
				break;
			default:
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  "
						+ "onKeyDown ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onKeyDown ==>" + e1.getMessage());
			}
		}
		return true;
	}

	/**
	 * Row adapter for the top-level category panel. It shows each map's "title" in black with the
	 * icon hidden. It holds the given list itself, so changes to that list show on the next
	 * redraw.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		List<Map<String, Object>> Sort;

		public MyAdapter(Context context, List Sort) {
			this.context = context;
			this.Sort = Sort;
		}

		@Override
		public int getCount() {
			return this.Sort.size();
		}

		@Override
		public Object getItem(int position) {
			return this.Sort.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				// A recycled row is reused, and only its text and colour are set again.
				if (convertView == null) {
					convertView = LayoutInflater.from(this.context).inflate(
							R.layout.tuangou_familyadapter, null);
				}

				TextView text = (TextView) convertView.findViewById(R.id.text);
				RelativeLayout layout = (RelativeLayout) convertView
						.findViewById(R.id.allLinear);
				ImageView ivicon = (ImageView) convertView
						.findViewById(R.id.image);
				text.setText(this.Sort.get(position).get("title").toString());
				text.setTextColor(Color.BLACK);
				ivicon.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Row adapter for the city panel; it shows each map's "title" in black.
	 */
	class CityAdapter extends BaseAdapter {
		Context context;
		List Sort;

		public CityAdapter(Context context, List Sort) {
			this.context = context;
			this.Sort = Sort;
		}

		@Override
		public int getCount() {
			return this.Sort.size();
		}

		@Override
		public Object getItem(int position) {
			return this.Sort.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(this.context).inflate(
							R.layout.tuangou_city_familyadapter, null);
				}

				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setText(((Map) this.Sort.get(position)).get("title")
						.toString());
				text.setTextColor(Color.BLACK);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Row adapter for the sort panel. The "离我最近" row still counts in getCount, but its view is
	 * hidden.
	 */
	class SortAdapter extends BaseAdapter {
		Context context;
		List Sort;

		public SortAdapter(Context context, List Sort) {
			this.context = context;
			this.Sort = Sort;
		}

		@Override
		public int getCount() {
			return this.Sort.size();
		}

		@Override
		public Object getItem(int position) {
			return this.Sort.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(this.context).inflate(
							R.layout.tuangou_sort_familyadapter, null);
				}

				TextView view = (TextView) convertView.findViewById(R.id.text);
			
				String s = ((Map) this.Sort.get(position)).get("title").toString();
				view.setText(s);
				// The else branch is needed because a recycled view that was hidden for that row
				// would otherwise stay hidden when reused for another row.
				if(s.equals("离我最近")){
					convertView.setVisibility(View.GONE);
				}else{
					convertView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Row adapter for a sub-category list; it shows each map's "title" in black.
	 */
	class MySubAdapter extends BaseAdapter {
		Context context;
		List Sort;

		public MySubAdapter(Context context, List Sort) {
			this.context = context;
			this.Sort = Sort;
		}

		@Override
		public int getCount() {
			return this.Sort.size();
		}

		@Override
		public Object getItem(int position) {
			return this.Sort.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(this.context).inflate(
							R.layout.tuangou_sub_familyadapter, null);
				}

				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setText(((Map) this.Sort.get(position)).get("title")
						.toString());
				text.setTextColor(Color.BLACK);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
