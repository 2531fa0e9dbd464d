/*
 * Lists a user's points history, one row per record that changes the points. onCreate sets the row
 * layout before init_scrolling_listview and calls net_shift_page_id last. LoadDataPage queues a
 * single JSON request for the user's records, and dispatch_in_bk__taobao_goods_list parses the
 * reply into the display_m_sheet and source_m_sheet lists. The parser never touches the adapter
 * directly. It either posts message 101 to mHandlerNotifyDataChange to redraw, or sends a 274 or
 * 275 message with a text to dispatcher_handler for empty or failed replies. The retry button,
 * refreshData, and onResume when refreshState is set all reload through TryToLauchLoadData.
 */
package busy.ranshine.yijuantong.frame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.yijuantong.entity.ActivityType;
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

/**
 * 积分明细页面
 * */
public class user_jifen extends asynlist_general_activity {

    private TextView daiJinBi;
    private TextView zheKouMa;
    private TextView registerBtn;
    private ImageButton ibReback;
    private TextView txtTitle;
    private Button btnRetry;
    private ListView lvType;

    /**
     * This Handler is created with no Looper, so it is bound to the thread that builds the
     * activity, and a 101 posted from any thread redraws on that thread. Every other message code
     * is ignored.
     */
    public Handler mHandlerNotifyDataChange = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                try {
                    m_sheet_adapter.notifyDataSetChanged();
                    // Scrolls back to the first row only when there is at least one row; an empty
                    // list is just redrawn.
                    if (display_m_sheet.size() > 0) {
                        listView.setSelection(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    EditText m_wnd_search_word = null;
    ImageButton m_wnd_search_invoke = null;

    @Override
    public boolean LoadDataPage(long nRecordStart, long nRecordWant,
                                String sKeyeword) {
        try {
            // A null source list means a first load, so the counters and adapter are reset before
            // reset_sheet_cache rebuilds the sheets.
            if (source_m_sheet == null) {
                m_nRecordAll = 0;
                m_nRecordLoaded = 0;
                m_sheet_adapter = null;
                m_nLoadTime = 0;
                reset_sheet_cache();
            }
            // The adapter is created and attached once, then reused by later loads.
            if (m_sheet_adapter == null) {
                m_sheet_adapter = new asynlist_adapter(this);
                listView.setAdapter(m_sheet_adapter);
            }

            String str_uri = CHelperMisc.getHostCgi("jifen");
            // With uid 42 and nRecordStart 0, the query becomes "uid=42&pagefrom=0&pagesize=999".
            str_uri += "uid=" + app.uid;
            str_uri += "&pagefrom=" + nRecordStart;
            // The page size is fixed at 999 rather than taken from nRecordWant, so one request
            // asks for up to 999 records.
            str_uri += "&pagesize=" + 999;
            net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET1, str_uri, null, false);
        } catch (Exception e) {
            Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "LoadDataPage ==>"
                        + e.getMessage());
            } catch (IOException e1) {
                Log.e(getClass().getName(), "LoadDataPage ==>" + e1.getMessage());
            }
            return false;
        }
        // True only means the request was queued; the rows arrive later in
        // dispatch_in_bk__taobao_goods_list.
        return true;
    }

    @Override
    public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task_the) {
        try {
            // A null reply keeps "null_json", fails the success check and returns early. Because
            // of this, the code after that check can rely on json_base being non-null.
            String sResult = "null_json";
            JSONObject json_base = task_the.m_json_the;
            if (json_base == null) {
                sResult = "null_json";
            } else {
                sResult = json_base.getString("result");
            }
            if (!sResult.equals("success")) {
                Message msg = Message.obtain();
                msg.obj = "网络忙,请稍后再试";
                msg.what = 275;
                dispatcher_handler.sendMessage(msg);
                return false;
            }

            // "arr" is either the text "no-data" or an object. Android's getString returns an
            // object's JSON text, which never equals "no-data".
            String sArr = "null_json";
            if (json_base == null) {
                sArr = "null_json";
            } else {
                sArr = json_base.getString("arr");
            }
            if (sArr.equals("no-data")) {
                Message msg = Message.obtain();
                msg.obj = "没有查到积分记录";
                msg.what = 274;
                dispatcher_handler.sendMessage(msg);
                return false;
            }

            // If "arr" is neither that text nor an object, getJSONObject throws and the method
            // returns false from the catch below.
            JSONObject json_data = json_base.getJSONObject("arr");
            JSONArray aDone = (JSONArray) json_data.get("done");
            if (aDone != null && aDone.length() != 0) {
                // Only the display list is cleared here, so source_m_sheet keeps the rows from
                // earlier replies until refreshData or reset_sheet_cache empties it.
                display_m_sheet.clear();
                int nDoneSize = aDone.length();
                for (int nIndexRow = 0; nIndexRow < nDoneSize && nIndexRow < aDone.length(); nIndexRow++) {
                    JSONObject json_row = aDone.getJSONObject(nIndexRow);
                    if (json_row != null) {
                        // All five keys must be present. A missing one throws partway through the
                        // loop, keeping the rows added so far, sending no 101 message and
                        // returning false.
                        String time = json_row.getString("time");
                        String valueAdded = json_row.getString("valueAdded");
                        String ipaddress = json_row.getString("ipaddress");
                        String resaon = json_row.getString("resaon");
                        String resaon_title = json_row.getString("resaon_title");
                        // rows that do not change the points are skipped
                        if (Float.parseFloat(valueAdded) != 0.0f) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("time", time);
                            map.put("valueAdded", valueAdded);
                            map.put("ipaddress", ipaddress);
                            map.put("resaon", resaon);
                            map.put("resaon_title", resaon_title);
                            display_m_sheet.add(map);
                            source_m_sheet.add(map);
                        }
                    }
                }
                // m_nLoadTime counts every row received, and m_nRecordLoaded counts only the kept
                // ones. For example, 10 rows with 3 zero changes give 10 and 7.
                m_nLoadTime = nDoneSize;
                m_nRecordLoaded = display_m_sheet.size();
                // If every row was a zero change, the display list is empty but 101 is still sent,
                // so the list redraws empty without the no-records text.
                mHandlerNotifyDataChange.sendEmptyMessage(101);
                return true;
            }

            // An empty or missing "done" list sends the same no-records message as "no-data", but
            // returns true instead of false.
            Message msg = Message.obtain();
            msg.obj = "没有查到积分记录";
            msg.what = 274;
            dispatcher_handler.sendMessage(msg);
            return true;
        } catch (NullPointerException e) {
            Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>"
                        + e.getMessage());
            } catch (IOException e1) {
                Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
            }
            return false;
        } catch (Exception e) {
            Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>"
                        + e.getMessage());
            } catch (IOException e1) {
                Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
            }
            return false;
        }
    }

    @Override
    protected void showFirstListViewExcetpion(String message) {
        // Swaps the list for the disconnect panel and shows the given message in it.
        llyDisConnect.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        listView.setProggressBarVisible(false);
        TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
        txtDisConnect.setText(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The window feature is requested before super.onCreate and setContentView, which must
            // not come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            super.onCreate(savedInstanceState);

            LayoutInflater m_inflater = getLayoutInflater();

            View m_vwThe = m_inflater.inflate(R.layout.lsvw_jifen_list, null);

            setContentView(m_vwThe);
            // Both values are set before init_scrolling_listview and before the first load is
            // started.
            changeViewMark = 1;

            activityType = ActivityType.UI_USER_JIFENHISTORY;
            ibReback = (ImageButton) findViewById(R.id.ibReback);
            // Alpha 0 makes only the button's background transparent, so the icon alone shows.
            ibReback.getBackground().setAlpha(0);
            ibReback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            txtTitle = (TextView) findViewById(R.id.txtTitle);

            btnRetry = (Button) findViewById(R.id.btnRetry);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reverses what showFirstListViewExcetpion did before loading again.
                    llyDisConnect.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setProggressBarVisible(true);
                    TryToLauchLoadData();
                }
            });

            llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);
            // The row layout has to be set before init_scrolling_listview.
            m_nIdLayoutRow = R.layout.lsvw_jifen_item;
            init_scrolling_listview();

            net_shift_page_id();

        } catch (Exception e) {
            Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>"
                        + e.getMessage());
            } catch (IOException e1) {
                Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
            }
        }
    }

    private void refreshData(String type) {
        try {
            llyDisConnect.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.tip_text.setText("正在获取...");
            listView.setProggressBarVisible(true);
            // Both lists are emptied, so the reloaded reply does not add to old rows in
            // source_m_sheet.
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

    @Override
    protected void onResume() {
        try {
            // Init runs before the reload below, so whatever it sets up is ready before a request
            // is made.
            KeeperSundrySetting.Init(this);
            KeeperApplicationActivity.SetMainActivity(this);
            // When refreshState is set, each return to the page hides the error panel, shows the
            // progress bar and reloads the list.
            if (refreshState) {
                llyDisConnect.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setProggressBarVisible(true);
                TryToLauchLoadData();
            }
            // super.onResume runs after the reload has been started, not before.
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
