/*
 * Base class for pages that load single results in the background. onCreate starts
 * CNetTaskDaemonSvc and takes a page id; net_shift_page_id can swap that id for a new one.
 * add_task_to_asynload queues a CNetTaskItem tagged with that id and with this page. The daemon
 * thread hands each finished item to dispatch_task_in_back_thread, which switches to the UI thread
 * and calls asynload_event_update_icon or asynload_event_update_json, the two hooks subclasses
 * override. Every failure is logged and written to a file through FileUtil; none is rethrown.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

import net.jallarex.yijuantong.R;

/**
 * 单项载入页的基类：请求交给 CNetTaskDaemonSvc，结果在界面线程中交给 asynload_event_update_json / _icon。
 */
public class asynload_general_activity extends Activity {

	/**
	 * Shared with subclasses: they show it before a request and dismiss it in the hooks.
	 */
	protected ProgressDialog progressDialog = null;
	/**
	 * Static, so the resource is decoded once per process and shared by every page.
	 */
	protected static Bitmap s_bmp_waitting = null;
	/**
	 * 0 means no page id is held; onDestroy, net_shift_page_id and add_task_to_asynload all test
	 * for it.
	 */
	protected long m_id_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The null check limits the decode to the first page created.
			if (s_bmp_waitting == null)
				s_bmp_waitting = BitmapFactory.decodeResource(getResources(), R.drawable.row_icon_waittingaaa);
			// 初始化网络加载服务体系
			CNetTaskDaemonSvc.init();
			// If an exception is thrown before this line, m_id_page stays 0, and
			// add_task_to_asynload requests an id later.
			m_id_page = CNetTaskDaemonSvc.page_id_new();
		} catch (Exception ex) {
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
			// Only a held id is released.
			CNetTaskDaemonSvc.page_id_del(m_id_page);
		}
		super.onDestroy();
	}

	/** JSON 结果到达（界面线程）；失败时 m_json_the 为 null */
	protected boolean asynload_event_update_json(CNetTaskItem task) {
		// Default hook for JSON results. The returned value is not read by
		// dispatch_task_in_back_thread.
		return false;
	}

	/** 图片结果到达（界面线程）；失败时 m_icon_the 为 null */
	protected boolean asynload_event_update_icon(CNetTaskItem task) {
		return false;
	}

	/**
	 * Releases the current page id before taking a new one. Subclasses call this at the end of
	 * their onCreate, so the id taken by the base onCreate is given back at once.
	 */
	protected void net_shift_page_id() {
		try {
			if (s_bmp_waitting == null)
				s_bmp_waitting = BitmapFactory.decodeResource(getResources(), R.drawable.row_icon_waittingaaa);
			// 初始化网络加载服务体系
			CNetTaskDaemonSvc.init();
			// 释放分页号
			if (m_id_page != 0) {
				CNetTaskDaemonSvc.page_id_del(m_id_page);
			}
			// 重新申请网络加载服务体系的分页号
			m_id_page = CNetTaskDaemonSvc.page_id_new();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "net_shift_page_id ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "net_shift_page_id ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "net_shift_page_id ==>" + e.getMessage());
			}
		}
	}

	/** 把请求交给网络加载服务，结果回到本页的 asynload_event_update_* */
	public void add_task_to_asynload(long row, int streamType, String uri, String desc, boolean flag) {
		try {
			// 守护进程须在有 Looper 的线程中启动
			if (Looper.myLooper() != null) {
				CNetTaskDaemonSvc.init();
			}
			// Covers an onCreate that failed before it got a page id.
			if (m_id_page == 0) {
				m_id_page = CNetTaskDaemonSvc.page_id_new();
			}
			CNetTaskItem task = new CNetTaskItem();
			task.m_str_uri = uri;
			task.m_str_env_desc = desc;
			task.requested_data_stream_type = streamType;
			task.m_loadzip_state = flag;
			task.m_int_cmd = 1;
			// dispatch_task_in_back_thread uses this reference to find the page that receives the
			// result.
			task.activity_page = this;
			// The task is queued under this page's id together with the caller's row; the pages in
			// this document pass -1 as the row.
			CNetTaskDaemonSvc.task_add(m_id_page, row, task, 3);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "add_task_to_asynload ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "add_task_to_asynload ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "add_task_to_asynload ==>" + e.getMessage());
			}
		}
	}

	/** 在守护线程中调用：转到界面线程交给发出请求的页 */
	public static void dispatch_task_in_back_thread(final CNetTaskItem task) {
		try {
			// Items with no page, or whose page is not of this type, are dropped without a log.
			if (task == null || !(task.activity_page instanceof asynload_general_activity))
				return;
			final asynload_general_activity act = (asynload_general_activity) task.activity_page;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// An icon result goes to the icon hook. A request made as
						// RDST_ASYNLOAD__ICON_WITH_CHECK also goes there even when m_icon_the is
						// null. Everything else goes to the JSON hook.
						if (task.m_icon_the != null || task.requested_data_stream_type == CNetTaskDaemonSvc.RDST_ASYNLOAD__ICON_WITH_CHECK) {
							act.asynload_event_update_icon(task);
						} else {
							act.asynload_event_update_json(task);
						}
					} catch (Exception ex) {
						// An exception from a hook is only logged, so it does not escape the
						// Runnable.
						Log.e(act.getClass().getName(), "dispatch_task_in_back_thread ==>" + ex.getMessage());
					}
				}
			});
		} catch (Exception ex) {
			Log.e("asynload_general_activity", "dispatch_task_in_back_thread ==>" + ex.getMessage());
		}
	}
}
