/*
 * A base activity for paged lists. A subclass's LoadDataPage queues a request through net_add_task
 * under this page's id in CNetTaskDaemonSvc. The static dispatch_task_in_back_thread, running on
 * the daemon thread, routes each finished CNetTaskItem by stream type to a dispatch_in_bk_* hook
 * that fills source_m_sheet. It then posts to the UI thread, which copies the rows into
 * display_m_sheet and refreshes asynlist_adapter. Row icons and cache images are keyed in
 * m_icon_tasks and skip the hooks. Failures and empty pages arrive as Handler messages, and
 * m_bLoading and m_bNotified coordinate the two paths.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import busy.ranshine.yijuantong.control.ListPageView;
import busy.ranshine.yijuantong.entity.ActivityType;
import busy.ranshine.yijuantong.entity.SerializableMap;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.SvcCmdUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

/**
 * 列表页的基类：通过 CNetTaskDaemonSvc 分页载入数据，在后台线程中把结果交给子类的 dispatch_in_bk_* 处理，
 * 再回到界面线程刷新列表。
 */
public class asynlist_general_activity extends Activity {

	/** 子类中不带前缀使用的单击接口 */
	public interface OnClickListener extends View.OnClickListener {
	}

	/**
	 * The Application, cast in onCreate; add_favourite takes the user id from it.
	 */
	protected KeeperSundrySetting app = null;
	protected ProgressDialog progressDialog = null;
	/** 详情页与列表页共用的被选中行 */
	protected static int delindex = 0;
	/** 查询返利的最长等待秒数 */
	protected String max_second = "10";

	/**
	 * These bitmaps are static and shared by every list page. They are decoded once and shown
	 * while an icon loads (s_bmp_waitting) or when its download returned nothing (s_bmp_bad_uri).
	 */
	protected static Bitmap s_bmp_waitting = null;
	protected static Bitmap s_bmp_bad_uri = null;
	/**
	 * The page id from CNetTaskDaemonSvc that every task is filed under; 0 means none is held, and
	 * net_add_task_item then requests one.
	 */
	protected long m_id_page = 0;

	/**
	 * source_m_sheet is what the background hooks fill; display_m_sheet is the UI-thread copy. A
	 * null source makes TryToLauchLoadData restart at record 0 and makes the UI copy step do
	 * nothing.
	 */
	protected List<Map<String, Object>> source_m_sheet = null;
	protected List<Map<String, Object>> display_m_sheet = new ArrayList<Map<String, Object>>();
	protected asynlist_adapter m_sheet_adapter = null;
	protected ListPageView listView = null;
	protected LinearLayout llyDisConnect = null;
	protected ActivityType activityType = null;
	/**
	 * The layout resource the adapter inflates for each row; it is 0 until assigned.
	 */
	protected int m_nIdLayoutRow = 0;
	protected int changeViewMark = 0;
	/**
	 * Cleared once a load leaves rows on screen; nothing in this class sets it back to true.
	 */
	protected boolean refreshState = true;

	/**
	 * Read as the number of rows in the latest page. A value below m_nPageSize counts as the last
	 * page: canLoadData refuses more and the copy step shows the finished footer.
	 */
	protected int loadDataSize = 0;
	/**
	 * The offset passed to LoadDataPage for the next page; init_scrolling_listview resets it to 0.
	 */
	protected int m_nRecordLoaded = 0;
	protected int m_nRecordAll = 0;
	protected int m_nLoadTime = 0;
	protected int m_nPageSize = 10;
	protected String m_sKeyword = "";

	/** 已发出申请、结果未到 */
	private boolean m_bLoading = false;
	/** 本次申请的结果已经以 274/275 提示过 */
	private boolean m_bNotified = false;
	/** 行图标任务 → 行数据；缓存图片任务 → {缓存名, 类型} */
	private Map<CNetTaskItem, Object> m_icon_tasks = Collections.synchronizedMap(new IdentityHashMap<CNetTaskItem, Object>());

	/** 后台线程通过它通知界面线程 */
	protected Handler dispatcher_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handler() binds to the looper of the thread that constructs the activity, the main
			// thread, so these cases run where views may be touched.
			try {
				// Both result codes clear m_bLoading so paging can try again. They also set
				// m_bNotified, so the pending UI copy does not replace this message with its own
				// footer. With nothing on screen, the whole list gives way to the disconnect
				// panel; otherwise only the footer changes.
				switch (msg.what) {
				case 274: // 载入失败
					m_bLoading = false;
					m_bNotified = true;
					if (display_m_sheet == null || display_m_sheet.size() == 0) {
						showFirstListViewExcetpion((String) msg.obj);
					} else if (listView != null) {
						listView.showDisConnectException();
					}
					break;
				case 275: // 返回列表为空
					m_bLoading = false;
					m_bNotified = true;
					if (display_m_sheet == null || display_m_sheet.size() == 0) {
						showFirstListViewExcetpion((String) msg.obj);
					} else if (listView != null) {
						listView.showLoadFinishInfo();
					}
					break;
				case 259: // 有新版本
					show_new_version((String) msg.obj);
					break;
				case 262: // 清理缓存
					clear_image_cache();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				Log.e(getClass().getName(), "dispatcher_handler ==>" + ex.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "dispatcher_handler ==>" + ex.getMessage());
				} catch (IOException e) {
					Log.e(getClass().getName(), "dispatcher_handler ==>" + e.getMessage());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			app = (KeeperSundrySetting) getApplication();
			// Decoded only if no earlier page has done so, since the fields are static.
			if (s_bmp_waitting == null)
				s_bmp_waitting = BitmapFactory.decodeResource(getResources(), R.drawable.row_icon_waittingaaa);
			if (s_bmp_bad_uri == null)
				s_bmp_bad_uri = BitmapFactory.decodeResource(getResources(), R.drawable.row_icon_no_picaaa);
			// 初始化网络加载服务体系
			CNetTaskDaemonSvc.init();
			// Each activity instance gets its own page id, so its tasks can be dropped in
			// onDestroy without affecting other pages.
			m_id_page = CNetTaskDaemonSvc.page_id_new();
		} catch (Exception ex) {
			// As in every method here, errors are logged and appended to a file instead of
			// propagating, so a failure leaves fields such as m_id_page at their previous values.
			Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 释放分页号，此页未完成的任务不再回送
		if (m_id_page != 0) {
			CNetTaskDaemonSvc.page_id_del(m_id_page);
		}
		super.onDestroy();
	}

	/** 载入下一页；返回是否已发出申请 */
	public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyeword) {
		// The base queues nothing and returns false. The result becomes m_bLoading, so true marks
		// a request in flight and blocks further paging until the result or a failure message
		// clears it.
		return false;
	}

	/**
	 * Used only when no rows are on screen: it hides the list and shows the disconnect panel with
	 * msg. If a view is missing, the exception is only logged and the remaining steps are not
	 * done.
	 */
	protected void showFirstListViewExcetpion(String msg) {
		try {
			llyDisConnect.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			listView.setProggressBarVisible(false);
			((TextView) findViewById(R.id.txtDisConnect)).setText(msg);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "showFirstListViewExcetpion ==>" + ex.getMessage());
		}
	}

	/**
	 * These background-thread hooks are chosen by stream type in run_in_back_thread__dispatch.
	 * Each base version does nothing and returns false. The caller ignores the return value, so
	 * the UI refresh runs either way.
	 */
	public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task) {
		return false;
	}

	protected boolean dispatch_in_bk_get_huodong_list(CNetTaskItem task) {
		return false;
	}

	public boolean dispatch_in_bk__fanlizhi(CNetTaskItem task) {
		return false;
	}

	public boolean dispatch_in_bk__custom_data(CNetTaskItem task) {
		return false;
	}

	public boolean dispatch_in_bk__dazhong_goods_list(CNetTaskItem task) {
		return false;
	}

	public boolean dispatch_in_bk__extract_webview_page(CNetTaskItem task) {
		return false;
	}

	public boolean dispatch_in_bk__get_service(CNetTaskItem task) {
		return false;
	}

	/** 缓存图片到达后在界面线程中调用 */
	public boolean ui_homepage_update_image(int index) {
		// Receives the idType that was given to net_add_task_id_type; the base ignores it.
		return false;
	}

	/**
	 * Starts a fresh page. Releasing the old id stops unfinished tasks of the previous query from
	 * being delivered here, and clearing m_icon_tasks forgets icon targets that belonged to the
	 * old rows.
	 */
	protected void net_shift_page_id() {
		try {
			if (s_bmp_waitting == null)
				s_bmp_waitting = BitmapFactory.decodeResource(getResources(), R.drawable.row_icon_waittingaaa);
			if (s_bmp_bad_uri == null)
				s_bmp_bad_uri = BitmapFactory.decodeResource(getResources(), R.drawable.row_icon_no_picaaa);
			// 初始化网络加载服务体系
			CNetTaskDaemonSvc.init();
			// 释放分页号
			if (m_id_page != 0) {
				CNetTaskDaemonSvc.page_id_del(m_id_page);
			}
			// 重新申请网络加载服务体系的分页号
			m_id_page = CNetTaskDaemonSvc.page_id_new();
			m_icon_tasks.clear();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "net_shift_page_id ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "net_shift_page_id ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "net_shift_page_id ==>" + e.getMessage());
			}
		}
	}

	/** 重建数据缓存（首次载入） */
	protected void reset_sheet_cache() {
		// Creates new list objects rather than calling clear(), so a reference still held to the
		// old source list cannot add rows to the new one.
		source_m_sheet = new ArrayList<Map<String, Object>>();
		display_m_sheet = new ArrayList<Map<String, Object>>();
		m_icon_tasks.clear();
	}

	/** 取列表控件并挂上翻页与行单击 */
	protected void init_scrolling_listview() {
		try {
			// Resets the paging counters so the next request starts at record 0 and no stale
			// in-flight flag blocks it.
			m_nRecordLoaded = 0;
			m_nLoadTime = 0;
			m_bLoading = false;
			// Refreshing here makes the adapter copy whatever display_m_sheet holds now.
			if (m_sheet_adapter != null)
				m_sheet_adapter.notifyDataSetChanged();
			listView = (ListPageView) findViewById(R.id.lgvList);
			// Without R.id.lgvList in the layout, none of the listeners below are installed.
			if (listView == null)
				return;
			listView.setPageSize(m_nPageSize);
			listView.setOnPageLoadListener(new ListPageView.OnPageLoadListener() {
				@Override
				public boolean canLoadData() {
					// 不足一页说明已没有更多数据
					return !m_bLoading && loadDataSize >= m_nPageSize;
				}

				@Override
				public void onPageChanging(int pageSize, int pageIndex) {
					TryToLauchLoadData();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					on_list_row_click(position);
				}
			});
		} catch (Exception ex) {
			Log.e(getClass().getName(), "init_scrolling_listview ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "init_scrolling_listview ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "init_scrolling_listview ==>" + e.getMessage());
			}
		}
	}

	/** 申请下一页 */
	public void TryToLauchLoadData() {
		try {
			// Cleared before each request so that this request's result can show its own footer.
			m_bNotified = false;
			// 列表被置空时 LoadDataPage 重新开始分页，从第一条申请
			m_bLoading = LoadDataPage(source_m_sheet == null ? 0 : m_nRecordLoaded, m_nPageSize, m_sKeyword);
		} catch (Exception ex) {
			// The assignment above never happens when LoadDataPage throws; resetting here keeps
			// m_bLoading from staying true and blocking canLoadData.
			m_bLoading = false;
			Log.e(getClass().getName(), "TryToLauchLoadData ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "TryToLauchLoadData ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "TryToLauchLoadData ==>" + e.getMessage());
			}
		}
	}

	/** 把请求交给网络加载服务，结果回到本页的 dispatch_in_bk_* */
	public long net_add_task(long row, int streamType, String uri, String desc, boolean flag) {
		// Returns the value from CNetTaskDaemonSvc.task_add, or 0 if building or queuing the task
		// threw.
		try {
			return net_add_task_item(row, streamType, uri, desc, flag, null);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "net_add_task ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "net_add_task ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "net_add_task ==>" + e.getMessage());
			}
		}
		return 0;
	}

	/** 载入图片并以 idInCache 存入文件缓存，到达后调用 ui_homepage_update_image(idType) */
	public void net_add_task_id_type(int row, int streamType, String uri, String desc, boolean flag, String idInCache, int idType) {
		try {
			// The Object[] pair marks a cache-image task: index 0 is the cache file name, and
			// index 1 is the number handed back to ui_homepage_update_image.
			net_add_task_item(row, streamType, uri, desc, flag, new Object[] { idInCache, Integer.valueOf(idType) });
		} catch (Exception ex) {
			Log.e(getClass().getName(), "net_add_task_id_type ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "net_add_task_id_type ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "net_add_task_id_type ==>" + e.getMessage());
			}
		}
	}

	/**
	 * Shared by both public entry points and by the adapter for row icons. Every task carries this
	 * activity as activity_page and m_int_cmd 1. When iconTarget is given, the task object itself
	 * becomes the key in m_icon_tasks, compared by identity, so its result bypasses the
	 * stream-type switch.
	 */
	private long net_add_task_item(long row, int streamType, String uri, String desc, boolean flag, Object iconTarget) {
		// 守护进程须在有 Looper 的线程中启动
		if (Looper.myLooper() != null) {
			CNetTaskDaemonSvc.init();
		}
		// Requests a page id when none is held, for example when onCreate failed before asking for
		// one.
		if (m_id_page == 0) {
			m_id_page = CNetTaskDaemonSvc.page_id_new();
		}
		CNetTaskItem task = new CNetTaskItem();
		task.m_str_uri = uri;
		task.m_str_env_desc = desc;
		task.requested_data_stream_type = streamType;
		task.m_loadzip_state = flag;
		task.m_int_cmd = 1;
		task.activity_page = this;
		if (iconTarget != null) {
			// Registered before task_add, so a result that arrives at once on the daemon thread
			// still finds its target.
			m_icon_tasks.put(task, iconTarget);
		}
		return CNetTaskDaemonSvc.task_add(m_id_page, row, task, 1);
	}

	/** 在守护线程中调用：按请求类型交给本页处理，结果不论成败都送到 */
	public static void dispatch_task_in_back_thread(asynlist_general_activity act, CNetTaskItem task) {
		// A null activity or task is ignored. Any exception from the hooks is logged here, so it
		// never propagates into the daemon thread.
		if (act == null || task == null)
			return;
		try {
			act.run_in_back_thread__dispatch(task);
		} catch (Exception ex) {
			Log.e(act.getClass().getName(), "dispatch_task_in_back_thread ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(act.getClass().getName() + "." + "dispatch_task_in_back_thread ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(act.getClass().getName(), "dispatch_task_in_back_thread ==>" + e.getMessage());
			}
		}
	}

	private void run_in_back_thread__dispatch(final CNetTaskItem task) throws IOException {
		// remove() both looks up and unregisters, so each icon task is handled once and the map
		// does not keep finished tasks.
		final Object iconTarget = m_icon_tasks.remove(task);
		if (iconTarget != null) {
			sync_task_update_copy_data_to_ui_item_icon(task, iconTarget);
			return;
		}
		// Several stream types share one hook; the hook still gets the whole task, so it can read
		// requested_data_stream_type to tell them apart. An unknown type returns before the UI
		// step, so no refresh happens.
		switch (task.requested_data_stream_type) {
		case CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET1:
		case CNetTaskDaemonSvc.RDST_TIXIAN__JSON_GET:
		case CNetTaskDaemonSvc.RDST_YOUHUIQUAN__JSON_GET:
		case CNetTaskDaemonSvc.RDST_ASYNLIST_GET_CITY_LIST:
		case CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET4:
		case CNetTaskDaemonSvc.RDST_ASYNLIST_GET_FENLEI_LIST:
			dispatch_in_bk__taobao_goods_list(task);
			break;
		case CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST:
		case CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONGTITLE_LIST:
			dispatch_in_bk_get_huodong_list(task);
			break;
		case CNetTaskDaemonSvc.RDST_ASYNLIST_GET_FENLEI_ZHI:
			dispatch_in_bk__fanlizhi(task);
			break;
		case CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET2:
		case CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET3:
			dispatch_in_bk__custom_data(task);
			break;
		case CNetTaskDaemonSvc.RDST_ASYNLIST__DAZHONG_JSON_GET1:
			dispatch_in_bk__dazhong_goods_list(task);
			break;
		case CNetTaskDaemonSvc.RDST_ASYNWBVW__JSON_GET:
			dispatch_in_bk__extract_webview_page(task);
			break;
		case CNetTaskDaemonSvc.RDST_ASYNWBVW_GET_SERVICE:
			dispatch_in_bk__get_service(task);
			break;
		default:
			return;
		}
		// Posted only after the hook returns, so the copy sees whatever the hook wrote to
		// source_m_sheet.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				run_in_back_thread__copy_data_to_ui__list();
			}
		});
	}

	/** 界面线程：把新数据同步到显示列表并刷新 */
	private void run_in_back_thread__copy_data_to_ui__list() {
		try {
			// Cleared first, even when there is no source list, so paging is never left blocked.
			m_bLoading = false;
			if (source_m_sheet == null)
				return;
			// When both fields point at the same list, clearing and then adding it to itself would
			// empty it, so the copy is skipped.
			if (display_m_sheet != source_m_sheet) {
				display_m_sheet.clear();
				display_m_sheet.addAll(source_m_sheet);
			}
			if (m_sheet_adapter != null)
				m_sheet_adapter.notifyDataSetChanged();
			// If the Handler already showed an error or empty message for this request, the footer
			// is left as that message set it.
			if (m_bNotified || listView == null)
				return;
			listView.setProggressBarVisible(false);
			// Example: with a page size of 10, a page of 4 rows shows the end-of-list footer,
			// while 10 rows leave it open for another page.
			if (loadDataSize < m_nPageSize)
				listView.showLoadFinishInfo();
			if (display_m_sheet.size() > 0)
				refreshState = false;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			}
		}
	}

	/** 后台线程：图片到达，存入文件缓存后通知界面 */
	@SuppressWarnings("unchecked")
	private void sync_task_update_copy_data_to_ui_item_icon(CNetTaskItem task, Object iconTarget) throws IOException {
		// Values in m_icon_tasks are either an Object[] for cache-image tasks or the row map for
		// list icons. The Object[] check must come first, because the cast below assumes a map.
		final Bitmap bmp = task.m_icon_the;
		if (iconTarget instanceof Object[]) {
			final Object[] cacheTarget = (Object[]) iconTarget;
			if (bmp != null)
				FileUtil.saveImageLogo(bmp, (String) cacheTarget[0]);
			// Called whether or not a file was written, so a failed download still reaches
			// ui_homepage_update_image.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ui_homepage_update_image(((Integer) cacheTarget[1]).intValue());
				}
			});
			return;
		}
		Map<String, Object> row = (Map<String, Object>) iconTarget;
		// A failed download stores the bad-URI image. row_icon then returns it and, with bmFromNet
		// already "yes", never retries.
		if (bmp == null) {
			row.put("bmLogo", s_bmp_bad_uri);
		} else {
			row.put("bmLogo", bmp);
			if (row.get("imageName") != null && ((String) row.get("imageName")).length() > 0)
				FileUtil.saveImageLogo(bmp, (String) row.get("imageName"));
		}
		row.put("bmNetToUi", "yes");
		// The row map is changed on this background thread and only the refresh is posted. The
		// adapter's rows list holds these same map objects, so the new bitmap appears on the next
		// getView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_sheet_adapter != null)
					m_sheet_adapter.notifyDataSetChanged();
			}
		});
	}

	/** 打开商品详情：name 为 "返利" 时走淘宝返利页，首页广告走广告页，其余按本页类型选择 */
	public void invoke_browse_goods_detail(String name, String num_iid, String url, String title, String pic_url, int position) {
		try {
			// The default target is the ad page. The page type takes precedence over the name, so
			// on HUODONGHUI or SHANGOU pages "返利" does not select the taobao page.
			Class<?> detail = goods_detail_adspic.class;
			if (activityType == ActivityType.UI_MAIN_HUODONGHUI) {
				detail = goods_detail_huodong.class;
			} else if (activityType == ActivityType.UI_MAIN_SHANGOU) {
				detail = goods_detail_shangou.class;
			} else if ("返利".equals(name)) {
				detail = goods_detail_taobao.class;
			}
			ArrayList<String> urlList = new ArrayList<String>();
			ArrayList<String> nameList = new ArrayList<String>();
			// With a known page type and a position inside the shown list, every row's link and
			// title are sent. Otherwise only this item is sent, and position becomes 0.
			if (display_m_sheet != null && position < display_m_sheet.size() && activityType != null) {
				for (Map<String, Object> row : display_m_sheet) {
					urlList.add(String.valueOf(row.get("click_url")));
					nameList.add(String.valueOf(row.get("title")));
				}
			} else {
				urlList.add(url);
				nameList.add(title);
				position = 0;
			}
			Intent intent = new Intent(this, detail);
			intent.putExtra("name", name);
			intent.putExtra("num_iid", num_iid);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			intent.putExtra("pic_url", pic_url);
			intent.putExtra("position", position);
			intent.putStringArrayListExtra("urlList", urlList);
			intent.putStringArrayListExtra("nameList", nameList);
			if (activityType == ActivityType.UI_MAIN_SHANGOU) {
				Map<String, Object> row = display_m_sheet.get(position);
				intent.putExtra("zhecono", (String) row.get("zhecono"));
				intent.putExtra("discount", (String) row.get("discount"));
				intent.putExtra("youhuitype", (String) row.get("youhuitype"));
			}
			startActivity(intent);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "invoke_browse_goods_detail ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "invoke_browse_goods_detail ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "invoke_browse_goods_detail ==>" + e.getMessage());
			}
		}
	}

	/** 行单击：按本页类型与行数据打开详情 */
	private void on_list_row_click(int position) {
		try {
			// Positions outside the shown rows are ignored.
			if (display_m_sheet == null || position < 0 || position >= display_m_sheet.size())
				return;
			Map<String, Object> row = display_m_sheet.get(position);
			Intent intent = null;
			if (activityType == ActivityType.UI_YOUHUIQUAN_LANMU_PAGE || activityType == ActivityType.WANGLUO_YOUHUIJUAN_LIST) {
				delindex = position;
				intent = new Intent(this, activityType == ActivityType.WANGLUO_YOUHUIJUAN_LIST ? goods_detail_wangluo.class : goods_detail_koudai.class);
				intent.putExtra("id", (String) row.get("id"));
				// Rows may carry either idClass or idclass; containsKey picks idClass when present
				// and falls back to idclass.
				intent.putExtra("idClass", (String) (row.containsKey("idClass") ? row.get("idClass") : row.get("idclass")));
				intent.putExtra("txtName", (String) row.get("title"));
				intent.putExtra("txtPrice", (String) row.get("price"));
				intent.putExtra("txtPriceUnit", "元");
				intent.putExtra("imageName1", row.get("imageName") == null ? "" : (String) row.get("imageName"));
			} else if (activityType == ActivityType.UI_MAIN_HUODONGHUI || activityType == ActivityType.UI_MAIN_SHANGOU
					|| activityType == ActivityType.UI_TAOBAO_CATEGORY) {
				// These page types pass "返利" to invoke_browse_goods_detail, which then picks the
				// detail class by page type.
				invoke_browse_goods_detail("返利", String.valueOf(row.get("id")), (String) row.get("click_url"), (String) row.get("title"), (String) row.get("pic_url"), position);
				return;
			} else if (activityType == ActivityType.UI_MAIN_YOUZHENG) {
				// Sends a copy without bmLogo, because a Bitmap is not Java-serializable and would
				// make putting the Bundle into the intent fail.
				Map<String, Object> order = new HashMap<String, Object>(row);
				order.remove("bmLogo");
				SerializableMap orderinfo = new SerializableMap();
				orderinfo.setMap(order);
				intent = new Intent(this, lsvw_youzheng_buy_page.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderinfo", orderinfo);
				intent.putExtras(bundle);
			} else if (activityType == ActivityType.UI_MAIN_HUODONG || activityType == ActivityType.BENDI_YOUHUI_LIST
					|| activityType == ActivityType.UI_TUANGOU_SEARUCH_PAGE || activityType == ActivityType.UI_USER_GROUPBUYLIST
					|| activityType == ActivityType.UI_MAIN_YOUZHENG_OTHER) {
				String click_url = (String) (row.containsKey("click_url") ? row.get("click_url") : row.get("clickurl"));
				intent = new Intent(this, goods_detail_tuangou.class);
				KeeperSundrySetting keeper = (KeeperSundrySetting) getApplication();
				// With a user id, "?uid=" and the id are appended to the link; without one, the
				// link is used unchanged.
				if (keeper.uid != null && keeper.uid.length() > 0) {
					intent.putExtra("url", click_url + "?uid=" + keeper.uid);
				} else {
					intent.putExtra("url", click_url);
				}
			} else if (activityType == ActivityType.UI_CITY_LIST) {
				// 选定城市后返回
				String city = String.valueOf(row.get("city"));
				// The chosen city and its id are saved to preferences and to static fields, then
				// the list closes without starting another activity.
				ServicePreferences preferences = new ServicePreferences(this);
				preferences.save("curCity", city);
				preferences.save("id", String.valueOf(row.get("id")));
				KeeperSundrySetting.addressName = city;
				KeeperSundrySetting.isSelCurCity = true;
				finish();
			}
			if (intent != null)
				startActivity(intent);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "on_list_row_click ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "on_list_row_click ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "on_list_row_click ==>" + e.getMessage());
			}
		}
	}

	/** 行中的收藏按钮：收藏该优惠券，结果以 "addfav" 回到本页的 dispatch_in_bk__taobao_goods_list */
	private void add_favourite(int position) {
		try {
			delindex = position;
			progressDialog = ProgressDialog.show(this, "收藏优惠券", "正在收藏优惠券...", true, true);
			String str_uri = CHelperMisc.getHostCgi("shoucangwangluo");
			// Queued with row -1 and the YOUHUIQUAN stream type, so the result reaches
			// dispatch_in_bk__taobao_goods_list rather than the icon path. The progress dialog can
			// be cancelled and is not dismissed in this method.
			net_add_task(-1, CNetTaskDaemonSvc.RDST_YOUHUIQUAN__JSON_GET, str_uri + "uid=" + app.uid + "&coupon=" + display_m_sheet.get(position).get("id"), null, false);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "add_favourite ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "add_favourite ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "add_favourite ==>" + e.getMessage());
			}
		}
	}

	/** 259：有新版本，提示下载更新 */
	private void show_new_version(String version) {
		SvcCmdUtil.process_new_ver(this, version, CHelperMisc.getApkPath(), 100);
	}

	/** 262：清理文件缓存中的图片 */
	private void clear_image_cache() {
		FileUtil.delete();
	}

	/** 列表适配器：按 m_nIdLayoutRow 生成行，并按数据键填入行中的控件 */
	public static class asynlist_adapter extends BaseAdapter {

		/** 行控件与数据键：取第一个存在的键 */
		private static final Object[][] ROW_BINDING = {
				{ R.id.txtTitle, new String[] { "title", "name", "city", "resaon_title" } },
				{ R.id.txtName, new String[] { "name", "branch_name", "category_title" } },
				{ R.id.txtInfo, new String[] { "info", "des", "notes", "resaon" } },
				{ R.id.txtPrice, new String[] { "price", "avg_price", "paid_value", "valueAdded" } },
				{ R.id.txtOldPrice, new String[] { "oldprice" } },
				{ R.id.txtTime, new String[] { "endup", "endupFMT", "time", "buytime", "buyTime", "paid_date", "distance" } },
				{ R.id.txtState, new String[] { "state", "buyState", "count" } } };

		/**
		 * The host supplies the row layout id, the shown rows and the network call used for icons.
		 */
		private asynlist_general_activity host;
		/** 列表所见的行：只在界面线程通知时取自 display_m_sheet，后台线程改动列表不会直接影响列表控件 */
		private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		public asynlist_adapter(asynlist_general_activity host) {
			this.host = host;
		}

		/**
		 * Copies the list instead of sharing it, so getCount stays stable between notifications
		 * even while display_m_sheet changes.
		 */
		private void take_rows() {
			rows = host.display_m_sheet == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(host.display_m_sheet);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Rows are also taken on registration, so the list's first draw sees the current data.
			take_rows();
			super.registerDataSetObserver(observer);
		}

		@Override
		public void notifyDataSetChanged() {
			take_rows();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			try {
				// Inflated only when no view is recycled; attachToRoot is false because the list
				// attaches the row itself.
				if (row == null)
					row = LayoutInflater.from(host).inflate(host.m_nIdLayoutRow, parent, false);
				Map<String, Object> data = rows.get(position);
				// Each binding fills one TextView from the first non-null key in order. For
				// example, a row with name but no title shows name in both txtTitle and txtName. A
				// view with no matching key keeps whatever text its recycled row had.
				for (Object[] binding : ROW_BINDING) {
					View vw = row.findViewById((Integer) binding[0]);
					if (!(vw instanceof TextView))
						continue;
					for (String key : (String[]) binding[1]) {
						if (data.get(key) != null) {
							((TextView) vw).setText(String.valueOf(data.get(key)));
							break;
						}
					}
				}
				// A layout may name its image ivIcon or ivLogo, and ivIcon wins; an icon is set
				// only for rows that have a pic_url key.
				View icon = row.findViewById(R.id.ivIcon);
				if (icon == null)
					icon = row.findViewById(R.id.ivLogo);
				if (icon instanceof ImageView && data.containsKey("pic_url"))
					((ImageView) icon).setImageBitmap(row_icon(data, position));
				// The listener is replaced on every call because a recycled view moves between
				// positions.
				View fav = row.findViewById(R.id.shoucang);
				if (fav != null) {
					final int index = position;
					fav.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							host.add_favourite(index);
						}
					});
				}
			} catch (Exception ex) {
				Log.e(host.getClass().getName(), "getView ==>" + ex.getMessage());
			}
			return row;
		}

		/** 行图标：内存、文件缓存，都没有时交网络载入并先显示等待图 */
		private Bitmap row_icon(Map<String, Object> data, int position) {
			// Lookup order: a bitmap already on the row, then the file cache under imageName, then
			// a single network request.
			Object bm = data.get("bmLogo");
			if (bm instanceof Bitmap)
				return (Bitmap) bm;
			String imageName = (String) data.get("imageName");
			if (imageName != null && imageName.length() > 0) {
				Bitmap cached = FileUtil.getImageLogo(imageName);
				if (cached != null) {
					// Stored on the row so the cache file is read only once.
					data.put("bmLogo", cached);
					return cached;
				}
			}
			String pic_url = (String) data.get("pic_url");
			// bmFromNet is set before queuing, so repeated getView calls for the same row queue
			// only one request. A pic_url of 7 characters or fewer is never fetched, and the
			// waiting image stays.
			if (!"yes".equals(data.get("bmFromNet")) && pic_url != null && pic_url.length() > 7) {
				data.put("bmFromNet", "yes");
				// The row map itself is the icon target, so
				// sync_task_update_copy_data_to_ui_item_icon writes bmLogo straight into it.
				host.net_add_task_item(position, CNetTaskDaemonSvc.RDST_ASYNLIST__ICON_WITH_CHECK, pic_url, imageName, true, data);
			}
			return s_bmp_waitting;
		}
	}
}
