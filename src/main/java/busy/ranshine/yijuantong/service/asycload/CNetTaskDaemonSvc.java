/*
 * Runs a single background AsyncTask that drains a shared map of network tasks. For each task it
 * loads a bitmap, text or JSON object over HTTP, chosen by the task's requested stream type, and
 * hands the task back to the page that owns it. Pages get ids from page_id_new, queue work with
 * task_add (which stamps ids and wakes the loop), and report closing through page_id_del, so their
 * pending tasks are purged and their results not dispatched. The worker picks under the queue
 * lock, loads under the task's own lock, dispatches, and then removes command-1 tasks. Loaders
 * report failure through the static m_str_last_error, which the loop copies into the task.
 */
package busy.ranshine.yijuantong.service.asycload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import busy.ranshine.yijuantong.frame.asynlist_general_activity;
import busy.ranshine.yijuantong.frame.asynload_general_activity;
import busy.ranshine.yijuantong.frame.goodslist_vip;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperDeviceInfor;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the whole program shares one worker instance, one queue and one session
 * id. Instances exist only because AsyncTask needs an object to execute.
 */
public class CNetTaskDaemonSvc extends AsyncTask<String, Void, Long> {
    private static final String TAGNAME_OF_LOG_BK_THREAD = "daemon_svc";
    private static final String TAGNAME_OF_LOG_CLASS = "CNetDaemonSvc";
    /**
     * The one worker instance. init replaces it once it reaches FINISHED, because an AsyncTask
     * instance can be executed only once.
     */
    private static CNetTaskDaemonSvc s_daemon = null;
    /**
     * Maps task id to CNetTaskItem, and every access goes through s_lock_access_to_queue. Because
     * it is a HashMap, picking and trimming follow hash order, not insertion order.
     */
    private static Map<Long, Object> s_task_queue = new HashMap();
    /**
     * Ids of pages reported closed. The worker reads it to skip dispatch, and NOLOCK_get_task
     * clears all of it once it has discarded at least one task.
     */
    private static ArrayList<Long> m_list_page_closed = new ArrayList<>();
    /**
     * Queued task ids start at 1, so the id 0 given to query_bk_task tasks never matches a queued
     * entry.
     */
    private static long s_int_http_id_next = 1;
    private static long s_int_page_id_next = 1;
    private static final Object s_lock_access_to_queue = new Object();
    /**
     * Serializes calls to doInBackground__dispatch_task_to_general_act made from the worker loop.
     */
    private static final Object doInBackground__dispatch = new Object();
    /**
     * The idle worker waits on this monitor; task_add and quit notify it so a new task or a quit
     * request is noticed without waiting the full five minutes.
     */
    private static final Object s_wait_for_svcbk_loop = new Object();
    /**
     * quit waits on this in one-second slices; the s_bk_is_running check after each slice is what
     * ends the wait.
     */
    private static final Object s_wait_for_svcbk_quit = new Object();
    /**
     * Held only while dispatching tasks whose activity_general_type is 1.
     */
    private static final Object s_first_icon_update = new Object();
    public static boolean s_ui_want_quit = false;
    public static boolean s_bk_is_running = false;
    /**
     * Written by the loaders when a load fails and cleared by the worker before each load, so
     * after a failed load it holds that load's message.
     */
    public static String m_str_last_error = "";
    /**
     * Makes icon downloads run one at a time across any threads that reach
     * _load_object_of_icon_notcheck_get.
     */
    private static final Object loadPic = new Object();
    static int m_int_task_just_sent = 0;
    /**
     * Seconds since midnight at which query_bk_task last built a task; it starts at 0.
     */
    static int m_int_task_just_sent_bk = 0;
    static int m_int_task_just_recv = 0;
    private static String TAGNAME_OF_DEVICE = "android_yijuantong";
    /**
     * Cached session id from the server; an empty value makes the next sessionid_get fetch a new
     * one.
     */
    private static String m_session_unique = "";
    /**
     * One-letter marker placed after "A" in the session string; sessionid_get puts "Z" back when
     * it is null or empty.
     */
    public static String fanli_mark = "Z";
    /**
     * Values for CNetTaskItem.requested_data_stream_type that _load_object switches on. The eight
     * codes from 20000 to 20007 all load an icon the same way.
     */
    public static final int RDST_ASYNLIST__NEWICON_DONT_CHECK0 = 20000;
    public static final int RDST_ASYNLIST__NEWICON_DONT_CHECK1 = 20001;
    public static final int RDST_ASYNLIST__NEWICON_DONT_CHECK2 = 20002;
    public static final int RDST_ASYNLIST__NEWICON_DONT_CHECK3 = 20003;
    public static final int RDST_ASYNLIST__NEWICON_DONT_CHECK4 = 20004;
    public static final int RDST_ASYNLIST__NEWICON_DONT_CHECK5 = 20005;
    public static final int RDST_ASYNLIST__NEWICON_DONT_CHECK6 = 20006;
    public static final int RDST_ASYNLIST__NEWICON_DONT_CHECK7 = 20007;
    public static final int RDST_ASYNLOAD__RAW_HTTP = 50000;
    public static final int RDST_ASYNLOAD__ICON_WITH_CHECK = 50001;
    public static final int RDST_ASYNLOAD__JSON_GET = 50002;
    public static final int RDST_ASYNLIST__DAZHONG_JSON_GET1 = 50003;
    public static final int RDST_ASYNLIST__ICON_WITH_CHECK = 60001;
    public static final int RDST_ASYNLIST__ICON_DONT_CHECK = 60002;
    public static final int RDST_ASYNLIST__JSON_GET1 = 60003;
    public static final int RDST_ASYNLIST__JSON_GET2 = 60004;
    public static final int RDST_ASYNLIST__JSON_GET3 = 60005;
    public static final int RDST_ASYNLIST_LANMU__ICON_DONT_CHECK = 60006;
    public static final int RDST_ASYNLIST__JSON_GET4 = 60008;
    public static final int RDST_TIXIAN__JSON_GET = 70001;
    public static final int RDST_ASYNWBVW__JSON_GET = 70006;
    public static final int RDST_YOUHUIQUAN__JSON_GET = 71000;
    public static final int RDST_ASYNLIST_GET_HUODONG_LIST = 80002;
    public static final int RDST_ASYNLIST_GET_FENLEI_LIST = 80003;
    public static final int RDST_ASYNLIST_FENLEIONEMENU_ICON = 80004;
    public static final int RDST_ASYNLIST_GET_FENLEI_ZHI = 80005;
    public static final int RDST_ASYNLIST_GET_CITY_LIST = 80006;
    public static final int RDST_ASYNLIST_FENLEITHREEMENU_ICON = 80008;
    public static final int RDST_ASYNLIST_GET_HUODONGTITLE_LIST = 80009;
    public static final int RDST_ASYNWBVW_GET_SERVICE = 80001;
    public static final int RDST_BKTHREAD__JSON_att = 90001;

    /**
     * Used as the device parameter of the session request, so it only affects a session fetched
     * after the call.
     */
    public static void set_device_tag(String device_tag) {
        TAGNAME_OF_DEVICE = device_tag;
    }

    /**
     * Clears the quit flag and creates the instance and queue if they are missing. If the loop is
     * not running and the task is not RUNNING, it schedules execute one millisecond later through
     * a Handler. new Handler() binds to the calling thread's Looper, so this must be called on a
     * thread that has one, such as the main thread.
     */
    public static void init() {
        s_ui_want_quit = false;
        if (s_daemon == null) {
            s_daemon = new CNetTaskDaemonSvc();
        }
        if (s_task_queue == null) {
            s_task_queue = new HashMap();
        }
        if (!s_bk_is_running) {
            try {
                AsyncTask.Status s_status = s_daemon.getStatus();
                String s_status_name = s_status.name();
                // A PENDING instance is reused as is. A FINISHED one is swapped for a fresh
                // instance, since calling execute on it again would throw IllegalStateException.
                if (s_status_name.compareTo("RUNNING") != 0) {
                    String s_log_post = String.format("daemon process from %s", s_status_name);
                    Log.v(TAGNAME_OF_LOG_CLASS, s_log_post);
                    if (s_status_name.compareTo("FINISHED") == 0) {
                        s_daemon = new CNetTaskDaemonSvc();
                    }
                    // Posting defers execute until the Looper has finished its current message;
                    // any failure inside is only logged.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.v(CNetTaskDaemonSvc.TAGNAME_OF_LOG_BK_THREAD, "s_daemon.execute start");
                                // doInBackground ignores its parameters, so an empty array is
                                // enough.
                                CNetTaskDaemonSvc.s_daemon.execute(new String[0]);
                                Log.v(CNetTaskDaemonSvc.TAGNAME_OF_LOG_BK_THREAD, "s_daemon.execute endup");
                            } catch (Exception e) {
                                Log.v(CNetTaskDaemonSvc.TAGNAME_OF_LOG_BK_THREAD, "s_daemon.execute exception" + e.getMessage());
                            }
                        }
                    }, 1L);
                }
            } catch (IllegalStateException e) {
                Log.e(TAGNAME_OF_LOG_CLASS, "init ==>" + e.getMessage());
                try {
                    FileUtil.saveToFile("CNetTaskDaemonSvc.init ==>" + e.getMessage());
                } catch (IOException e1) {
                    Log.e(TAGNAME_OF_LOG_CLASS, "init ==>" + e1.getMessage());
                }
            } catch (Exception e2) {
                Log.e(TAGNAME_OF_LOG_CLASS, "init ==>" + e2.getMessage());
                try {
                    FileUtil.saveToFile("CNetTaskDaemonSvc.init ==>" + e2.getMessage());
                } catch (IOException e12) {
                    Log.e(TAGNAME_OF_LOG_CLASS, "init ==>" + e12.getMessage());
                }
            }
        }
    }

    /**
     * Does nothing unless the worker is running. Otherwise it sets the quit flag, wakes the idle
     * worker and polls s_bk_is_running for at most ten rounds of five one-second waits, about 50
     * seconds. It returns as soon as the flag drops, or after the time limit even if the worker is
     * still busy.
     */
    public static void quit() {
        if (!s_bk_is_running) {
            return;
        }
        s_ui_want_quit = true;
        Log.e(TAGNAME_OF_LOG_BK_THREAD, "task_quit ==> after set s_ui_want_quit");
        try {
            synchronized (s_wait_for_svcbk_loop) {
                // Without this notify, an idle worker would only see the quit flag when its
                // five-minute wait expired.
                s_wait_for_svcbk_loop.notify();
            }
        } catch (Exception e) {
        }
        Log.e(TAGNAME_OF_LOG_BK_THREAD, "task_quit ==> after set s_wait_for_svcbk_loop");
        // The worker checks s_ui_want_quit only after picking a task or waking up, so a download
        // already under way finishes before the loop stops.
        for (int intLoop = 10; intLoop > 0; intLoop--) {
            for (int intWaitToOneSecond = 5; intWaitToOneSecond > 0; intWaitToOneSecond--) {
                try {
                    synchronized (s_wait_for_svcbk_quit) {
                        s_wait_for_svcbk_quit.wait(1000L);
                    }
                } catch (InterruptedException e2) {
                }
                if (!s_bk_is_running) {
                    return;
                }
            }
            if (!s_bk_is_running) {
                return;
            }
        }
        if (!s_bk_is_running) {
        }
    }

    @Override
    protected void onPostExecute(Long int_ret) {
        isCancelled();
        Log.v(TAGNAME_OF_LOG_BK_THREAD, "EXIT onPostExecute");
    }

    /**
     * Returns 1, 2, 3 and so on in call order; the counter is never reset or reused.
     */
    public static long page_id_new() {
        long page_id = s_int_page_id_next;
        s_int_page_id_next++;
        return page_id;
    }

    /**
     * After this call the worker skips dispatch for the page, and the next pick discards its
     * queued tasks. Adding the same id twice is harmless.
     */
    public static void page_id_del(long nt_page_id) {
        m_list_page_closed.add(Long.valueOf(nt_page_id));
    }

    /**
     * The count includes tasks that have already loaded but stay queued because their m_int_cmd is
     * not 1.
     */
    public static long task_size() {
        synchronized (s_lock_access_to_queue) {
            return s_task_queue.size();
        }
    }

    /**
     * Stamps the task with its page, row, a fresh id and the receiver type, and stores it under
     * the queue lock. It then wakes the worker and returns the id. If storing throws, the error is
     * logged and saved and the task's id is still returned.
     */
    public static long task_add(long m_id_page, long row_number, CNetTaskItem task, int page_type_desc) {
        try {
            synchronized (s_lock_access_to_queue) {
                task.id_page_act = m_id_page;
                task.id_page_row = row_number;
                long http_id = s_int_http_id_next;
                s_int_http_id_next++;
                task.id_task = http_id;
                task.activity_general_type = page_type_desc;
                CHelperMisc.print_tick("net_add_prev");
                CHelperMisc.print_tick("net_add_start");
                s_task_queue.put(Long.valueOf(task.id_task), task);
            }
        } catch (Exception e) {
            Log.e(TAGNAME_OF_LOG_BK_THREAD, "task_add ==>" + e.getMessage());
            try {
                FileUtil.saveToFile("CNetTaskDaemonSvc.task_add ==>" + e.getMessage());
            } catch (IOException e1) {
                Log.e(TAGNAME_OF_LOG_BK_THREAD, "task_add ==>" + e1.getMessage());
            }
        }
        try {
            // The notify happens after the queue lock is released, so the woken worker can take
            // that lock at once.
            synchronized (s_wait_for_svcbk_loop) {
                s_wait_for_svcbk_loop.notify();
            }
        } catch (Exception e2) {
            Log.e(TAGNAME_OF_LOG_BK_THREAD, "task_add ==> s_wait_for_svcbk_loop: " + e2.getMessage());
        }
        return task.id_task;
    }

    /**
     * The caller must already hold s_lock_access_to_queue. In three phases it trims the queue,
     * purges discarded and closed-page tasks, and returns the next task to load, or null when none
     * qualifies.
     */
    private CNetTaskItem NOLOCK_get_task(Map<Long, Object> list_task) {
        // Keep the queue at 70 tasks at most, dropping one task of stream type other than 1 per round
        while (list_task.size() > 70) {
            // Each pass removes at most one entry and breaks at once, so the iterator is never
            // advanced after the map has changed.
            int n_count_just = list_task.size();
            Iterator<Map.Entry<Long, Object>> itorTravel = list_task.entrySet().iterator();
            while (itorTravel.hasNext()) {
                Map.Entry<Long, Object> entry_to_map_item = itorTravel.next();
                CNetTaskItem taskThe = (CNetTaskItem) entry_to_map_item.getValue();
                if (taskThe.requested_data_stream_type != 1) {
                    list_task.remove(entry_to_map_item.getKey());
                    break;
                }
            }
            int n_count_after = list_task.size();
            // If a pass removed nothing, every remaining task has stream type 1 and the loop
            // stops. For example, 73 tasks of which 2 have type 1 drop to 70 after three passes.
            if (n_count_after == n_count_just) {
                break;
            }
        }
        ArrayList<Long> list_discard = new ArrayList<>();
        Iterator<Map.Entry<Long, Object>> itorTravel2 = list_task.entrySet().iterator();
        while (itorTravel2.hasNext()) {
            Map.Entry<Long, Object> entry_to_map_item2 = itorTravel2.next();
            CNetTaskItem taskThe2 = (CNetTaskItem) entry_to_map_item2.getValue();
            // Tasks with m_int_cmd 3 or 4 are purged on every pick. A task can be listed twice
            // here, and removing it twice is harmless.
            if (taskThe2.m_int_cmd == 3 || taskThe2.m_int_cmd == 4) {
                list_discard.add(Long.valueOf(taskThe2.id_task));
            }
            for (int n_index_travel2 = m_list_page_closed.size() - 1; n_index_travel2 >= 0; n_index_travel2--) {
                long n_page_discard = m_list_page_closed.get(n_index_travel2).longValue();
                if (n_page_discard == taskThe2.id_page_act) {
                    list_discard.add(Long.valueOf(taskThe2.id_task));
                }
            }
        }
        // The closed-page list is emptied only when something was discarded. After that, those
        // pages' results are no longer skipped by dispatch.
        if (list_discard.size() > 0) {
            for (int n_index_travel3 = m_list_page_closed.size() - 1; n_index_travel3 >= 0; n_index_travel3--) {
                m_list_page_closed.remove(n_index_travel3);
            }
            for (int int_index_temp = 0; int_index_temp < list_discard.size(); int_index_temp++) {
                list_task.remove(list_discard.get(int_index_temp));
            }
        }
        // First pick an unloaded task whose zip state is set, fewest tries first
        int n_trying = 0;
        // Only tries 0 and 1 are looked for, so a task that has failed twice (m_int_trying_time 2)
        // is never picked again. It stays queued until trimming or a purge removes it.
        while (n_trying < 2) {
            Iterator<Map.Entry<Long, Object>> itorTravel3 = list_task.entrySet().iterator();
            while (itorTravel3.hasNext()) {
                Map.Entry<Long, Object> entry_to_map_item3 = itorTravel3.next();
                CNetTaskItem task_the = (CNetTaskItem) entry_to_map_item3.getValue();
                if (task_the.m_icon_the == null && task_the.m_json_the == null && task_the.m_text_the == null && task_the.m_int_trying_time == n_trying && task_the.m_loadzip_state) {
                    return task_the;
                }
            }
            n_trying++;
        }
        // Then any unloaded task, fewest tries first
        int n_trying2 = 0;
        // This pass ignores m_loadzip_state, so an unloaded task is still found when no task has
        // that state set.
        while (n_trying2 < 2) {
            Iterator<Map.Entry<Long, Object>> itorTravel4 = list_task.entrySet().iterator();
            while (itorTravel4.hasNext()) {
                Map.Entry<Long, Object> entry_to_map_item4 = itorTravel4.next();
                CNetTaskItem task_the4 = (CNetTaskItem) entry_to_map_item4.getValue();
                if (task_the4.m_icon_the == null && task_the4.m_json_the == null && task_the4.m_text_the == null && task_the4.m_int_trying_time == n_trying2) {
                    return task_the4;
                }
            }
            n_trying2++;
        }
        // Null sends the worker into its timed wait.
        return null;
    }

    /**
     * Builds an unqueued command-1 task with stream type 701, receiver type 2, page 0 and task id
     * 0, at most once per 30 seconds by the clock. Example: with the last build at 36000 seconds
     * (10:00:00), a call at 36020 returns null, while a call at 36030 builds a task. Type 701
     * matches no case in _load_object, which would log it as unknown and return false.
     */
    public static CNetTaskItem query_bk_task() {
        Calendar s_now = Calendar.getInstance();
        // Seconds since local midnight, read through the java.util.Date getters.
        int seconds_from_today = (s_now.getTime().getHours() * 3600) + (s_now.getTime().getMinutes() * 60) + s_now.getTime().getSeconds();
        if (seconds_from_today - m_int_task_just_sent_bk < 30) {
            return null;
        }
        m_int_task_just_sent_bk = seconds_from_today;
        CNetTaskItem task_new = new CNetTaskItem();
        task_new.m_str_env_desc = "bk_task";
        task_new.m_int_cmd = 1;
        task_new.requested_data_stream_type = 701;
        task_new.activity_page = null;
        task_new.activity_general_type = 2;
        task_new.id_page_act = 0L;
        task_new.id_page_row = -1L;
        task_new.id_task = 0L;
        return task_new;
    }

    /**
     * Hands a finished or failed task to its receiver on the worker thread, unless its page is in
     * the closed list. Type 1 goes to the task's own activity_page, type 2 to the activity
     * returned by KeeperApplicationActivity.getMain(), and type 3 to asynload_general_activity.
     * Other types are dropped. Only type 1 catches exceptions; one from type 2 or 3 propagates to
     * the caller.
     */
    public static void doInBackground__dispatch_task_to_general_act(CNetTaskItem task) {
        for (int n_index = 0; n_index < m_list_page_closed.size(); n_index++) {
            long id_page_check = m_list_page_closed.get(n_index).longValue();
            if (id_page_check == task.id_page_act) {
                return;
            }
        }
        if (task.activity_general_type == 1) {
            try {
                synchronized (s_first_icon_update) {
                    // The cast assumes that tasks of type 1 carry an asynlist_general_activity; a
                    // wrong type ends in the catch below.
                    asynlist_general_activity act = (asynlist_general_activity) task.activity_page;
                    Log.i("start", "####@@@@##doInBackground__dispatch_task_to_general_act\u4E2D\u83B7\u53D6\u5230\u7684\u56FE\u7247\u4E3A####@@@@##" + task.m_icon_the);
                    asynlist_general_activity.dispatch_task_in_back_thread(act, task);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (task.activity_general_type == 2) {
            asynlist_general_activity act2 = (asynlist_general_activity) KeeperApplicationActivity.getMain();
            asynlist_general_activity.dispatch_task_in_back_thread(act2, task);
        } else if (task.activity_general_type == 3) {
            asynload_general_activity.dispatch_task_in_back_thread(task);
        }
    }

    @Override
    protected Long doInBackground(String... parameters) {
        CNetTaskItem task_processing;
        String str_tip;
        try {
            s_ui_want_quit = false;
            if (s_bk_is_running) {
                return 0L;
            }
            s_bk_is_running = true;
            while (true) {
                synchronized (s_lock_access_to_queue) {
                    // The queue lock covers only the pick, so task_add is not blocked while a
                    // download runs.
                    task_processing = NOLOCK_get_task(s_task_queue);
                }
                if (task_processing != null) {
                    if (s_ui_want_quit) {
                        break;
                    }
                    // The task's own lock is held for the whole load, and m_bool_is_processing is
                    // true only inside it, so other code that takes m_lock_this sees a consistent
                    // result.
                    synchronized (task_processing.m_lock_this) {
                        task_processing.m_bool_is_processing = true;
                        try {
                            // Cleared first so that a failure message always belongs to this load.
                            m_str_last_error = "";
                            // A false return records the message and counts a try; after two such
                            // failures the picker no longer selects the task.
                            if (!_load_object(task_processing.m_str_uri, task_processing)) {
                                task_processing.m_str_exception = m_str_last_error;
                                task_processing.m_int_trying_time++;
                            }
                        } catch (Exception e) {
                            str_tip = e.getMessage();
                            // An exception with no message is reported as "timed out". The
                            // exception path does not count a try, so the same task stays eligible
                            // to be picked again.
                            if (str_tip == null || str_tip.length() == 0) {
                                str_tip = "timed out";
                            }
                            task_processing.m_str_exception = str_tip;
                            Log.e(TAGNAME_OF_LOG_BK_THREAD, "doInBackground ==>" + e.getMessage());
                            try {
                                FileUtil.saveToFile("daemon_svc.doInBackground ==>" + e.getMessage());
                            } catch (IOException e1) {
                                Log.e(TAGNAME_OF_LOG_BK_THREAD, "doInBackground ==>" + e1.getMessage());
                            }
                        }
                        task_processing.m_bool_is_processing = false;
                    }
                    // Dispatch happens after both success and failure; the receiver tells them
                    // apart by the loaded fields and m_str_exception.
                    synchronized (doInBackground__dispatch) {
                        doInBackground__dispatch_task_to_general_act(task_processing);
                    }
                    // Tasks with other commands stay in the queue with their data set. The pickers
                    // skip them because a loaded field is non-null, but they still count toward
                    // the 70-task limit.
                    if (task_processing.m_int_cmd == 1) {
                        synchronized (s_lock_access_to_queue) {
                            s_task_queue.remove(Long.valueOf(task_processing.id_task));
                        }
                    }
                } else {
                    try {
                        synchronized (s_wait_for_svcbk_loop) {
                            // Waits at most 300000 ms (five minutes) unless task_add or quit
                            // notifies; any exception from the wait is ignored and the queue is
                            // polled again.
                            s_wait_for_svcbk_loop.wait(300000L);
                        }
                    } catch (Exception e2) {
                    }
                    if (s_ui_want_quit) {
                        break;
                    }
                }
            }
        } catch (Exception e3) {
            Log.e(TAGNAME_OF_LOG_BK_THREAD, "doInBackground ==> main-loop-exce " + e3.getMessage());
            try {
                FileUtil.saveToFile("daemon_svc.doInBackground ==> main-loop-exce " + e3.getMessage());
            } catch (IOException e12) {
                Log.e(TAGNAME_OF_LOG_BK_THREAD, "doInBackground ==> main-loop-exce " + e12.getMessage());
            }
        }
        // Returns 1 after a real run and 0 when another run was already active.
        s_bk_is_running = false;
        return Long.valueOf(1);
    }

    /**
     * Forces the next sessionid_get to request a new session from the server.
     */
    public static void sessionid_reset() {
        m_session_unique = "";
    }

    /**
     * Fetches the session id from the "session_unique" CGI the first time, and again on each call
     * while it is still empty, sending device tag, IMEI, IMSI, model and screen. It returns "" if
     * none is available. Otherwise it returns "AY" plus the id when
     * goodslist_vip.isGoodsListVipView is true and goodslist_vip.isZheKou is false, or "A", then
     * fanli_mark, then the id. Example: id "abc" with mark "Z" gives "AZabc".
     */
    public static String sessionid_get() {
        Log.i("start", "sessionid_get()");
        if (m_session_unique == null || m_session_unique.length() < 1) {
            try {
                Log.i("start", "sessionid_get()\u4E2Dtry");
                // MODEL is a static field, so the Build instance passed to Field.get is ignored.
                Field declaredField = Build.class.getField("MODEL");
                Build build = new Build();
                String model = (String) declaredField.get(build);
                String imei = KeeperDeviceInfor.getMyPhoneImei();
                String imsi = KeeperDeviceInfor.getMyPhoneImsi();
                String screen = KeeperDeviceInfor.getMyScreen();
                String req = String.format("device=androd_%s&imei=%s&imsi=%s&model=%s&screen=%s", TAGNAME_OF_DEVICE, imei, imsi, model, screen);
                CHelperJson lib_json = new CHelperJson();
                String url = String.valueOf(CHelperMisc.getHostCgi("session_unique")) + req;
                Log.i("start", "\u83B7\u53D6sessionid\u7684url\u4E3A\uFF1A" + url);
                m_session_unique = lib_json.getRequest(url);
                Log.i("start", "m_session_unique\u7684\u503C");
            } catch (Exception e) {
                Log.i("start", "sessionid_get()\u4E2Dcatch");
                e.printStackTrace();
                // Any failure leaves the cache empty, so the request is tried again on the next
                // call.
                m_session_unique = "";
            }
        }
        if (m_session_unique == null || m_session_unique.length() < 1) {
            return "";
        }
        if (fanli_mark == null || fanli_mark.length() < 1) {
            fanli_mark = "Z";
        }
        if (goodslist_vip.isGoodsListVipView && !goodslist_vip.isZheKou) {
            Log.i("start", "sessionid_get()\u8FD4\u56DE\u503CAY");
            return "AY" + m_session_unique;
        }
        Log.i("start", "m_session_unique\u7684\u503C");
        Log.i("start", "sessionid_get()\u8FD4\u56DE\u503CA" + fanli_mark);
        return "A" + fanli_mark + m_session_unique;
    }

    /**
     * Picks a loader by requested_data_stream_type and stores the result in m_icon_the, m_text_the
     * or m_json_the; success means the result is non-null. Icon codes use the URI as given. Text
     * and JSON codes append the session parameter, except 50003, and 90001 uses the loader that
     * checks the "att" result. An unknown code logs and returns false without setting
     * m_str_last_error.
     */
    private static boolean _load_object(String uri, CNetTaskItem task) throws IOException, JSONException {
        boolean load_succ = false;
        // Built before the switch, so even icon tasks, which never use it, may trigger a session
        // request.
        String session_info = "&session=" + sessionid_get();
        switch (task.requested_data_stream_type) {
            case RDST_ASYNLIST__NEWICON_DONT_CHECK0:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__NEWICON_DONT_CHECK1:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__NEWICON_DONT_CHECK2:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__NEWICON_DONT_CHECK3:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__NEWICON_DONT_CHECK4:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__NEWICON_DONT_CHECK5:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__NEWICON_DONT_CHECK6:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__NEWICON_DONT_CHECK7:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLOAD__RAW_HTTP:
                // The text loader returns null after an exception, so this case then reports
                // failure with the message from m_str_last_error.
                task.m_text_the = _load_object_of_text_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_text_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLOAD__ICON_WITH_CHECK:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLOAD__JSON_GET:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            // The one JSON case whose URI gets no session parameter; it still goes through the
            // generic JSON loader.
            case RDST_ASYNLIST__DAZHONG_JSON_GET1:
                task.m_json_the = _load_object_of_json_get(task.m_str_uri, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__ICON_WITH_CHECK:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__ICON_DONT_CHECK:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__JSON_GET1:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__JSON_GET2:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__JSON_GET3:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST_LANMU__ICON_DONT_CHECK:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST__JSON_GET4:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_TIXIAN__JSON_GET:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNWBVW__JSON_GET:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_YOUHUIQUAN__JSON_GET:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNWBVW_GET_SERVICE:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                Log.i("start", "********\u83B7\u5F97\u5F53\u524D\u670D\u52A1\u7684\u8FD4\u56DE\u7684json\u4E3A*******" + task.m_json_the);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST_GET_HUODONG_LIST:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST_GET_FENLEI_LIST:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST_FENLEIONEMENU_ICON:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST_GET_FENLEI_ZHI:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST_GET_CITY_LIST:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST_FENLEITHREEMENU_ICON:
                task.m_icon_the = _load_object_of_icon_notcheck_get(task.m_str_uri, task);
                if (task.m_icon_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            case RDST_ASYNLIST_GET_HUODONGTITLE_LIST:
                task.m_json_the = _load_object_of_json_get(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            // The only case whose loader reads the "result" value under "att" and retries once on
            // "loss_session".
            case RDST_BKTHREAD__JSON_att:
                task.m_json_the = _load_object_of_json_get_attjson(String.valueOf(task.m_str_uri) + session_info, task);
                if (task.m_json_the == null) {
                    load_succ = false;
                    break;
                } else {
                    load_succ = true;
                    break;
                }
            default:
                Log.e(TAGNAME_OF_LOG_BK_THREAD, "UNKNOWN RDST " + task.requested_data_stream_type + ",url=" + task.m_str_uri);
                break;
        }
        return load_succ;
    }

    /**
     * Downloads an image with HttpURLConnection and rejects a declared length above 5999999 bytes.
     * An image at most 150 high and 200 wide is returned as is. A larger one is written as PNG to
     * a temporary file and decoded again with sampling. Any failure returns null with a message in
     * m_str_last_error.
     */
    private static Bitmap _load_object_of_icon_withcheck(String uri, CNetTaskItem task_ctx) {
        Bitmap new_icon;
        try {
            if (uri.length() < 3) {
                m_str_last_error = "\u83B7\u53D6\u56FE\u7247\u8DEF\u5F84\u6709\u95EE\u9898";
                return null;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setDoInput(true);
            conn.connect();
            // getContentLength returns -1 when the length is unknown, which passes this check.
            if (conn.getContentLength() > 5999999) {
                m_str_last_error = "无法从服务器读图片";
                return null;
            }
            InputStream is = conn.getInputStream();
            new_icon = BitmapFactory.decodeStream(is);
            is.close();
            // If decodeStream could not decode the data it returns null, and the dimension calls
            // then throw into the generic catch, giving the generic image error.
            int n_h = new_icon.getHeight();
            int n_w = new_icon.getWidth();
            if (n_h <= 150 && n_w <= 200) {
                return new_icon;
            }
            double f_h = n_h / 120.0d;
            double f_w = n_h / 150.0d;
            // The sample factor is the larger ratio. Example: height 600 gives 600/120 = 5 and
            // 600/150 = 4, so inSampleSize is 5.
            double f_x = f_h > f_w ? f_h : f_w;
            boolean haveSdcard = false;
            String filePath = "";
            // "mounted" is the value of Environment.MEDIA_MOUNTED; without external storage the
            // folder sits under the data directory.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                haveSdcard = true;
                filePath = Environment.getExternalStorageDirectory().getPath() + "/yijuantong/";
            } else {
                haveSdcard = false;
                filePath = String.valueOf(Environment.getDataDirectory().getPath()) + "/data" + "/net.jallarex.yijuantong/" + "yijuantong/";
            }
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // The same file name is reused for every image, so each downsampled image overwrites
            // the previous temporary file.
            String str_bmp_temp = "t.png";
            if (haveSdcard) {
                filePath = String.valueOf(Environment.getExternalStorageDirectory().getPath()) + "/yijuantong/" + str_bmp_temp;
            } else {
                filePath = String.valueOf(Environment.getDataDirectory().getPath()) + "/data" + "/net.jallarex.yijuantong/" + "/yijuantong/" + str_bmp_temp;
            }
            File file_tmep = new File(filePath);
            FileOutputStream out = new FileOutputStream(file_tmep);
            // If PNG compression fails, the full-size bitmap is returned and the stream is not
            // closed here.
            if (!new_icon.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return new_icon;
            }
            out.flush();
            out.close();
            // Re-decode the saved copy downsampled
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = (int) f_x;
            opt.inJustDecodeBounds = false;
            new_icon = BitmapFactory.decodeFile(filePath, opt);
        } catch (UnknownHostException e) {
            m_str_last_error = "当前网络连接不可用,请检查再试";
            new_icon = null;
        } catch (ConnectException e2) {
            m_str_last_error = "当前网络连接不可用,请检查再试";
            new_icon = null;
        } catch (Exception e3) {
            m_str_last_error = "无法从服务器读图片";
            new_icon = null;
        }
        return new_icon;
    }

    /**
     * Runs the download under the loadPic lock, so two icon loads never overlap.
     */
    private static Bitmap _load_object_of_icon_notcheck_get(String uri, CNetTaskItem task_ctx) {
        Bitmap icon;
        synchronized (loadPic) {
            icon = _load_object_of_icon_notcheck_get1(uri, task_ctx);
        }
        return icon;
    }

    /**
     * Sends a GET with a new DefaultHttpClient and decodes the body only on status 200. A non-200
     * status or a body that cannot be decoded returns null without setting m_str_last_error. A URI
     * shorter than three characters, or a network error, returns null with a message.
     */
    private static Bitmap _load_object_of_icon_notcheck_get1(String uri, CNetTaskItem task_ctx) {
        Bitmap bm = null;
        try {
            if (uri.length() < 3) {
                m_str_last_error = "获取图片路径有问题";
                return null;
            }
            HttpGet httpRequest = new HttpGet(uri);
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                try {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream in = httpEntity.getContent();
                    bm = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (UnknownHostException e2) {
            m_str_last_error = "当前网络连接不可用,请检查再试";
        } catch (ConnectException e3) {
            m_str_last_error = "当前网络连接不可用,请检查再试";
        } catch (FileNotFoundException e4) {
            m_str_last_error = "无文件";
        } catch (Exception e5) {
            m_str_last_error = "无法从服务器读图片";
        }
        return bm;
    }

    /**
     * Posts task_ctx.http_post_params as UTF-8. On an exception it returns an empty string and
     * sets the error message.
     */
    private static String _load_object_of_text_post(String uri, CNetTaskItem task_ctx) {
        String str_raw;
        CHelperJson lib_json = new CHelperJson();
        try {
            str_raw = lib_json.sendPOSTRequest(uri, task_ctx.http_post_params, "UTF-8");
        } catch (Exception e) {
            m_str_last_error = "无法从服务器获取数据，请稍候再试";
            str_raw = "";
        }
        return str_raw;
    }

    /**
     * On exception this returns null and sets m_str_last_error. Otherwise it passes through whatever
     * getRequest returns.
     */
    private static String _load_object_of_text_get(String uri, CNetTaskItem task_ctx) {
        CHelperJson lib_json = new CHelperJson();
        if (lib_json != null) {
            try {
                Log.i("start", "***********\u8BF7\u6C42\u5F53\u524D\u7684\u670D\u52A1\u5668\u8FD4\u56DEJSON\u6570\u636E\u7684uri\u4E3A\uFF1A****" + uri);
                return lib_json.getRequest(uri);
            } catch (Exception e) {
                Log.e(TAGNAME_OF_LOG_BK_THREAD, "_load_object_of_text_get" + e.toString());
                m_str_last_error = "无法从服务器获取数据，请稍候再试";
            }
        }
        return null;
    }

    /**
     * Parses the POST reply into JSON; a reply shorter than two characters gives null. The reply
     * must contain a "result" string, or getString throws and the method returns null. When result
     * equals "loss_session" it posts once more with the same URI and parameters and returns that
     * reply instead.
     */
    private static JSONObject _load_object_of_json_post(String uri, CNetTaskItem task_ctx) {
        JSONObject json;
        m_str_last_error = "";
        try {
            String str_raw = _load_object_of_text_post(uri, task_ctx);
            if (str_raw.length() < 2) {
                json = null;
            } else {
                json = new JSONObject(str_raw);
                String task_result = json == null ? "null_json" : json.getString("result");
                // Session lost: request once more
                if (task_result.compareTo("loss_session") == 0) {
                    str_raw = _load_object_of_text_post(uri, task_ctx);
                    if (str_raw.length() < 2) {
                        json = null;
                    } else {
                        json = new JSONObject(str_raw);
                    }
                }
            }
            return json;
        } catch (Exception e) {
            m_str_last_error = "无法从服务器获取数据，请稍候再试";
            return null;
        }
    }

    /**
     * Fetches with commons-httpclient, whose 1000 ms timeout applies to getting a connection from
     * the manager. It joins the body lines with the system line separator and parses the whole
     * body as one JSON object. Any failure returns null without setting m_str_last_error, and the
     * connection is released in every case.
     */
    private static JSONObject _load_dazhong_of_json_get(String uri, CNetTaskItem task_ctx) {
        JSONObject json = null;
        StringBuffer stringBuffer = new StringBuffer();
        HttpClientParams httpClientParams = new HttpClientParams();
        httpClientParams.setConnectionManagerTimeout(1000L);
        HttpClient httpClient = new HttpClient(httpClientParams);
        HttpMethod getMethod = new GetMethod(uri);
        try {
            httpClient.executeMethod(getMethod);
            BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(getMethod.getResponseBodyAsStream(), "UTF-8"));
            while (true) {
                String readLine = inputStreamReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuffer.append(readLine).append(System.getProperty("line.separator"));
            }
            json = new JSONObject(stringBuffer.toString());
            inputStreamReader.close();
        } catch (URIException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            getMethod.releaseConnection();
        }
        return json;
    }

    /**
     * Returns null for a null or one-character reply. Otherwise it drops everything before the
     * first '{' and parses the rest. Example: "  \n{\"r\":1}" becomes "{\"r\":1}". A reply with no
     * '{' makes substring(-1) throw, which returns null with the generic message.
     */
    private static JSONObject _load_object_of_json_get(String uri, CNetTaskItem task_ctx) {
        JSONObject json;
        m_str_last_error = "";
        try {
            String str_raw = _load_object_of_text_get(uri, task_ctx);
            Log.i("start", "***********\u8BF7\u6C42\u5F53\u524D\u7684\u670D\u52A1\u5668\u8FD4\u56DE\u7684\u5B57\u7B26\u4E32\u4E3A\uFF1A****" + str_raw);
            if (str_raw == null || str_raw.length() < 2) {
                json = null;
            } else {
                String str_raw2 = str_raw.substring(str_raw.indexOf("{"));
                json = new JSONObject(str_raw2);
                Log.i("start", "++++++++++++++++++++++++++++++++++++" + json);
            }
            return json;
        } catch (Exception e2) {
            m_str_last_error = "无法从服务器获取数据，请稍候再试";
            return null;
        }
    }

    /**
     * Like _load_object_of_json_get, but it also requires an "att" object whose "result" is a
     * string, or the lookup throws and it returns null. A null reply from the text loader fails
     * here through the length call and ends in the same catch.
     */
    private static JSONObject _load_object_of_json_get_attjson(String uri, CNetTaskItem task_ctx) {
        JSONObject json;
        m_str_last_error = "";
        try {
            String str_raw = _load_object_of_text_get(uri, task_ctx);
            if (str_raw.length() < 2) {
                json = null;
            } else {
                String str_raw2 = str_raw.substring(str_raw.indexOf("{"));
                json = new JSONObject(str_raw2);
                JSONObject json_Inf = json == null ? null : (JSONObject) json.get("att");
                String task_result = json_Inf == null ? "null_json" : json_Inf.getString("result");
                // Session lost: request once more
                if (task_result.compareTo("loss_session") == 0) {
                    str_raw2 = _load_object_of_text_get(uri, task_ctx);
                    if (str_raw2.length() < 2) {
                        json = null;
                    } else {
                        json = new JSONObject(str_raw2);
                    }
                }
            }
            return json;
        } catch (Exception e) {
            m_str_last_error = "无法从服务器获取数据，请稍候再试";
            return null;
        }
    }
}
