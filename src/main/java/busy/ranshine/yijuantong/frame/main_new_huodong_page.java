/*
 * Shows a horizontally scrolling strip of category titles above a paged list of deals, and loads
 * both from the server through net_add_task. onCreate sizes the strip from the screen width,
 * builds the list and asks for the category titles. Each reply comes back through
 * dispatch_in_bk_get_huodong_list, which sends it to getTitle or getData by its "response" field.
 * Tapping a category saves it to preferences, and tuangouHandler then clears the list and reloads
 * it. onResume restores the saved category and reloads when refreshState is set. Both the strip
 * and the category click read the shared static KeeperSundrySetting.huodonglanmu.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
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
import busy.ranshine.yijuantong.tool.CheckNetWorkIsAvailable;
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

public class main_new_huodong_page extends asynlist_general_activity {
	private KeeperSundrySetting app;
	private ConnectivityManager connectivityManager;

	private HorizontalScrollView mScrollView;
	private GridView mGridView;
	private ImageView bigSearch;
	private ImageView backbtn;
	/**
	 * Three pixel sizes from getGridItemSize: [0] is the width given to each category when sizing
	 * the whole grid, [1] is the grid height, and [2] is the column width.
	 */
	private int[] griditemsize;
	private MAdapter mAdapter;
	private TextView tuangoucls;
	// 记录当前界面选择的模块标题
	private String selGroupBuyTitle = "美食";
	private Button btnRetry;

	@SuppressWarnings("unchecked")
	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant,
			String sKeyeword) {
		try {
			// A null source_m_sheet marks a fresh category, set by tuangouHandler, so the paging
			// counters are zeroed and the sheet cache is rebuilt before a new page is requested.
			if (source_m_sheet == null) {
				// 重置一次数据
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}
			if (m_sheet_adapter == null) {
				m_sheet_adapter = new asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}
			// 从网络拿数据
			String str_uri = CHelperMisc.getHostCgi("groupbuylist");
			// For example, nRecordStart 0, nRecordWant 20 and the default title give
			// "&pagefrom=0&pagesize=20&category=美食&city=" plus the current address name; the reply
			// arrives later in dispatch_in_bk_get_huodong_list, so true only means the request was
			// queued.
			str_uri = str_uri + "&pagefrom=" + nRecordStart + "&pagesize="
					+ nRecordWant + "&category=" + selGroupBuyTitle + "&city="
					+ KeeperSundrySetting.addressName;
			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, null,
					false);

			return true; // 成功处理的
		} catch (Exception e) {
			Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "." + "LoadDataPage ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "LoadDataPage ==>" + e1.getMessage());
			}
			return false;
		}
	}

	private ServicePreferences preferenceService;
	private DBServiceTag dbService;
	/**
	 * Runs on the thread that created the activity. Message 0 comes from a grid tap: it shows the
	 * new title, hides the disconnect panel and nulls source_m_sheet and m_sheet_adapter so that
	 * LoadDataPage starts again from zero.
	 */
	private Handler tuangouHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tuangoucls.setText(selGroupBuyTitle);
				llyDisConnect.setVisibility(View.GONE);
				source_m_sheet = null;
				m_sheet_adapter = null;
				display_m_sheet.clear();
				listView.tip_text.setText("正在获取...");
				listView.setProggressBarVisible(true);
				TryToLauchLoadData();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.lsvw_huodong);

			// Must run before initView, which reads griditemsize to lay out the grid.
			griditemsize = getGridItemSize();

			KeeperApplicationActivity.SetMainActivity(this);

			this.activityType = ActivityType.UI_MAIN_HUODONG;
			this.changeViewMark = 1;
			app = (KeeperSundrySetting) this.getApplication();
			preferenceService = new ServicePreferences(this);
			dbService = new DBServiceTag(this);
			btnRetry = (Button) findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					TryToLauchLoadData();
				}
			});
			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);

			// 换下新的list_item的行布局
			m_nIdLayoutRow = R.layout.bendishenghuo_list_item;
			init_scrolling_listview();

			// Category titles are requested last, after the grid and list exist, because their
			// reply resizes the grid.
			net_shift_page_id();

			this.initView();
			this.initGroupBuyTitle();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	private void initGroupBuyTitle() {
		String str_uri = CHelperMisc.getHostCgi("groupbuytitle");
		net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONGTITLE_LIST, str_uri, null, false);
	}

	/**
	 * Starts from the widest sizes (160, 80, 130) and narrows them by screen-width band. For
	 * example, a 480-pixel-wide screen falls in the "<= 500" band and gets 110, 60 and 85, while
	 * anything wider than 800 keeps the defaults.
	 */
	private int[] getGridItemSize() {
		// 初始化分辨率的大小
		int[] size = new int[3];
		size[0] = 160;
		size[1] = 80;
		size[2] = 130;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if (screenWidth <= 240) {
			size[0] = 85;
			size[1] = 45;
			size[2] = 55;
		} else if (screenWidth <= 350) {
			size[0] = 100;
			size[1] = 55;
			size[2] = 75;
		} else if (screenWidth <= 500) {
			size[0] = 110;
			size[1] = 60;
			size[2] = 85;
		} else if (screenWidth <= 600) {
			size[0] = 122;
			size[1] = 65;
			size[2] = 95;
		} else if (screenWidth <= 700) {
			size[0] = 135;
			size[1] = 70;
			size[2] = 110;
		} else if (screenWidth <= 800) {
			size[0] = 145;
			size[1] = 75;
			size[2] = 120;
		}

		return size;
	}

	private void initView() {
		try {
			tuangoucls = (TextView) findViewById(R.id.tuangoucls);
			this.mScrollView = (HorizontalScrollView) findViewById(R.id.mScrollView);
			this.mScrollView.setHorizontalScrollBarEnabled(false);

			this.mGridView = (GridView) findViewById(R.id.mGridView);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position maps straight into the static category list, which is also the
					// adapter's data, so tap positions and shown items stay aligned.
					Map<String, Object> map = KeeperSundrySetting.huodonglanmu
							.get(position);
					selGroupBuyTitle = (String) map.get("title");
					Message msg = Message.obtain();
					msg.what = 0;
					// Persisting the title lets onResume select the same category on the next
					// visit.
					preferenceService.save("tgname", selGroupBuyTitle);
					tuangouHandler.sendMessage(msg);
				}
			});
			this.mAdapter = new MAdapter(this);
			mGridView.setAdapter(mAdapter);

			// The grid is made as wide as count × size[0] so that the HorizontalScrollView can
			// scroll it; for example, 6 categories at 110 pixels each give a 660-pixel-wide grid.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mAdapter.getCount() * griditemsize[0], griditemsize[1]);
			mGridView.setLayoutParams(params);
			mGridView.setGravity(Gravity.CENTER);
			mGridView.setColumnWidth(griditemsize[2]);
			int count = KeeperSundrySetting.huodonglanmu.size();
			// One column per category keeps every title on a single row.
			mGridView.setNumColumns(count);

			backbtn = (ImageView) findViewById(R.id.backbtn);
			backbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			this.bigSearch = (ImageView) findViewById(R.id.bigSearch);
			bigSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(main_new_huodong_page.this,
							tuangou_search_page.class);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Flags changed only by the TimerTask below.
	 */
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
	 * 拦截返回键.
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			switch (keyCode) {
			// Back closes the page and the key is consumed (true); every other key goes to the
			// superclass.
			case KeyEvent.KEYCODE_BACK:
				finish();

				break;
			default:
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "  " + "onKeyDown ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onKeyDown ==>" + e1.getMessage());
			}
		}

		return true;
	}

	@Override
	protected void onResume() {
		try {
			KeeperSundrySetting.Init(this);

			KeeperApplicationActivity.SetMainActivity(this);

			Map tgmap = preferenceService.getPreferences();
			// "tgname" is written by the grid click listener; if it is absent, the title stays at
			// its default.
			if (tgmap.containsKey("tgname")) {
				String name = tgmap.get("tgname").toString();
				tuangoucls.setText(name);
				selGroupBuyTitle = name;
			}
			// refreshState comes from the superclass. A reload happens only when it is set and
			// CheckNetWorkIsAvailable reports a network; a failure in that check is printed rather
			// than thrown.
			if (refreshState) {
				llyDisConnect.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// 每次显示都立即拿数据
				try {
					if (CheckNetWorkIsAvailable.detect(this))
						TryToLauchLoadData();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.onResume();

		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "." + "onResume ==>" + e.getMessage());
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

	private void loadInfo() {
		try {
			initCacheInfo();
		} catch (Exception e) {
			Log.e(getClass().getName(), "loadInfo ==> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "." + "loadInfo ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "loadInfo ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * 初始化缓存信息内容
	 */
	private void initCacheInfo() {
	}

	/**
	 * Opens goodslist_taobao_category and passes m_sKeyword as both its keyword and its title.
	 */
	private void openDetail() {
		try {
			// 打开详情页面
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					goodslist_taobao_category.class);
			intent.putExtra("keyword", this.m_sKeyword);
			intent.putExtra("title", this.m_sKeyword);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(getClass().getName(), "openDetail ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "." + "openDetail ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "openDetail ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * 刷新数据触发时候执行
	 */
	private void refreshData(String type) {
		try {
			llyDisConnect.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.tip_text.setText("正在获取...");
			listView.setProggressBarVisible(true);
			source_m_sheet.clear();
			display_m_sheet.clear();

			TryToLauchLoadData();
		} catch (Exception e) {
			Log.e(getClass().getName(), "refreshData ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "." + "refreshData ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "refreshData ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected boolean dispatch_in_bk_get_huodong_list(CNetTaskItem task) {
		try {
			// The "response" field selects the handler: "list_category" means category titles and
			// "load_deallist" means a page of deals. Any other value falls through and still
			// returns true.
			JSONObject json_base = task.m_json_the;
			String sResult = null;
			if (json_base == null)
				sResult = "null_json";
			else
				sResult = json_base.getString("result");
			String response = json_base.getString("response");
			if (response.equals("list_category")) {
				try {
					if (sResult.equals("success")) {
						// After getTitle has stored the titles, message 100 asks the UI-thread
						// handler to resize the grid to the new category count.
						getTitle(task.m_json_the);
						Message mess = Message.obtain();
						mess.what = 100;
						handler.sendMessage(mess);
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (response.equals("load_deallist")) {
				// A failed deal reply sends code 274 with a message to dispatcher_handler and
				// returns false.
				if (!sResult.equals("success")) { // 没有有效的数据了。退出吧

					Message message = Message.obtain();
					message.obj = "没有有效数据";
					message.what = 274;
					dispatcher_handler.sendMessage(message);

					return false;
				}

				// 成功返回，此时如果data内容仍是0，也可以算成功

				this.getData(task.m_json_the);

			}

			return true; // 正确处理
		} catch (NullPointerException e) {
			Log.e(getClass().getName(),
					"run_in_dispatch_in_bk_get_huodong_list ==>"
							+ e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "."
						+ "run_in_dispatch_in_bk_get_huodong_list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"run_in_dispatch_in_bk_get_huodong_list ==>"
								+ e1.getMessage());
			}
			return false;
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"run_in_dispatch_in_bk_get_huodong_list ==>"
							+ e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()
						+ "."
						+ "run_in_dispatch_in_bk_get_huodong_list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"run_in_dispatch_in_bk_get_huodong_list ==>"
								+ e1.getMessage());
			}
			return false;
		}
	}

	/**
	 * 加载标题
	 * 
	 * @param json_base
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean getTitle(JSONObject json_base) {
		try {
			String sResult = null;
			if (json_base == null)
				sResult = "null_json";
			else
				sResult = json_base.getString("result");
			// A non-success result sends code 274 to dispatcher_handler. An empty "arr" sends 275
			// but still returns true, so the caller treats it as handled.
			if (!sResult.equals("success")) { 
				Message message = Message.obtain();
				message.obj = "没有有效数据";
				message.what = 274;
				dispatcher_handler.sendMessage(message);
				return false;
			}
			JSONArray aSheet = (JSONArray) json_base.get("arr");
			if (aSheet == null || aSheet.length() == 0) {
				Message message = Message.obtain();
				message.obj = "返回列表为空";
				message.what = 275;
				dispatcher_handler.sendMessage(message);
				return true;
			}
			// The count of titles is kept in loadDataSize before the reply is cached.
			loadDataSize = aSheet.length();
			// The raw category reply is written to tuangouclass.txt and read back for the strip.
			FileUtil.saveContentToFile("tuangouclass.txt", json_base.toString());
			// Called after saving so that the category list is refreshed from the file just
			// written.
			KeeperSundrySetting.load_cached_lists();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 加载团购列表数据
	 * 
	 * @param json_base
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean getData(JSONObject json_base) {
		try {
			String sResult = null;
			if (json_base == null)
				sResult = "null_json";
			else
				sResult = json_base.getString("result");
			if (!sResult.equals("success")) { // 没有有效的数据了。退出吧

				Message message = Message.obtain();
				message.obj = "没有有效数据";
				message.what = 274;
				dispatcher_handler.sendMessage(message);
				return false;
			}
			// A blank "arr" reports an empty list only when nothing has been loaded yet. On later
			// pages it falls through to the JSONObject cast below, and the exception that follows
			// is caught and returns false.
			String sarr = json_base.get("arr").toString().trim();
			if (sarr.length() == 0 && this.source_m_sheet.size() == 0) {
				Message message = Message.obtain();
				message.obj = "返回列表为空";
				message.what = 275;
				dispatcher_handler.sendMessage(message);
				return true;
			}
			JSONObject aSheet = (JSONObject) json_base.get("arr");
			if (aSheet == null || aSheet.length() == 0) {
				Message message = Message.obtain();
				message.obj = "返回列表为空";
				message.what = 275;
				dispatcher_handler.sendMessage(message);
				return true;
			}

			// 取得deals 下面的array
			JSONArray array = aSheet.getJSONArray("deals");
			loadDataSize = array.length();
			if (loadDataSize == 0) {
				finishHandler.sendEmptyMessage(0);
			} else {
				if (loadDataSize < m_nPageSize) {
					finishHandler.sendEmptyMessage(0);
				}
			}
			// When huodong.txt has no content, source_m_sheet is cleared before the new rows are
			// appended; otherwise this page is added after the rows already loaded.
			String content = FileUtil.readContent("huodong.txt");
			if (content.length() == 0) {
				source_m_sheet.clear();
			}
			for (int nIndexRow = 0; nIndexRow < loadDataSize
					&& nIndexRow < array.length(); nIndexRow += 1) {

				// 对这一行内容解析
				JSONObject json_row = array.getJSONObject(nIndexRow);
				if (json_row != null) {
					String id = json_row.getString("deal_id");
					String title = json_row.getString("title");
					String info = json_row.getString("description");
					String price = json_row.getString("current_price");
					String oldprice = json_row.getString("list_price");
					String count = json_row.getString("purchase_count");
					String click_url = json_row.getString("deal_h5_url");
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

					// Each row starts with no bitmap and with both image-state flags set to "no",
					// for the list's image loader to update later.
					map.put("bmLogo", null);
					map.put("bmFromNet", "no");
					map.put("bmNetToUi", "no");

					this.source_m_sheet.add(map);
				}
			}

			// 前几条存入数据库
			dbService.deleteHuoDongItem();
			for (int i = 0; i < source_m_sheet.size(); i++) {
				int count = 0;
				if (source_m_sheet.size() >= 5) {
					count = 5;
				} else {
					count = 1;
				}
				if (i < count) {
					Map<String, Object> map = source_m_sheet.get(i);
					dbService.saveHuoDongItem(map);
				} else {
					break;
				}
			}
			// m_nRecordLoaded tracks the total rows held, not this page's count, so the next
			// request continues after them.
			m_nLoadTime += 1;
			m_nRecordLoaded = source_m_sheet.size();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Message 100 comes from dispatch_in_bk_get_huodong_list after new titles are stored. It
	 * repeats the grid sizing from initView for the new category count and then redraws the cells.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case 100:

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							mAdapter.getCount() * griditemsize[0],
							griditemsize[1]);
					mGridView.setLayoutParams(params);
					mGridView.setGravity(Gravity.CENTER);
					int count = KeeperSundrySetting.huodonglanmu.size();
					mGridView.setColumnWidth(griditemsize[2]);
					mGridView.setNumColumns(count);
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	/**
	 * Reads the static KeeperSundrySetting.huodonglanmu on every call rather than a copy, so
	 * notifyDataSetChanged is enough to show an updated category list.
	 */
	class MAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<Map<String, Object>> list;

		public MAdapter(Context c) {
			this.mContext = c;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return KeeperSundrySetting.huodonglanmu.size();
		}

		@Override
		public Object getItem(int arg0) {
			return KeeperSundrySetting.huodonglanmu.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View contentView, ViewGroup arg2) {
			try {
				ViewHolder holder = null;
				// A recycled cell keeps its ViewHolder in its tag, so findViewById runs only when
				// a cell is first inflated.
				if (contentView == null) {
					holder = new ViewHolder();
					contentView = mInflater.inflate(
							R.layout.newhuodong_gridview_item, null);
					holder.mTxt = (TextView) contentView
							.findViewById(R.id.mText);
					contentView.setTag(holder);
				} else {
					holder = (ViewHolder) contentView.getTag();
				}
				Map<String, Object> map = KeeperSundrySetting.huodonglanmu
						.get(arg0);
				String txt = (String) map.get("title");
				holder.mTxt.setText(txt);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return contentView;
		}
	}

	@Override
	protected void showFirstListViewExcetpion(String message) {
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);
		TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(message);
	}

	static class ViewHolder {
		TextView mTxt;
	}
}
