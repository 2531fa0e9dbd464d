/*
 * Shows the signed-in user's subscribed periodicals as a paged list that fills in as replies
 * arrive. onCreate builds the screen and may pop up a dialog naming a newly subscribed item. It
 * then sets up the inherited scrolling list, and LoadDataPage queues one network task per page
 * carrying the page offset, page size and user id. Each JSON reply comes back through
 * dispatch_in_bk_get_huodong_list, which hands it to getData; getData turns every row into a map,
 * appends it to the inherited source_m_sheet and updates the loaded-record counters. Bad or empty
 * replies are reported as messages through dispatcher_handler, and showFirstListViewExcetpion
 * swaps the list for the disconnect panel showing the given text.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.content.Intent;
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

/**
 * @desc 获取已订阅的期刊列表
 */
public class lsvw_myqikan_page extends asynlist_general_activity {

    /**
     * Application object cast to KeeperSundrySetting. Its uid is appended to every page request,
     * so it is assigned in onCreate before the list is set up.
     */
    private KeeperSundrySetting app;
    private Button btnRetry;
    private ImageView backBtn;
    /**
     * Name of the item just subscribed, taken from the isshowdialog extra. It stays empty when the
     * screen is opened without that extra.
     */
    private String ykName = "";
    private ServicePreferences preferenceService;
    private ConnectivityManager connectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {

            // Must come before setContentView, because Android refuses window features requested
            // after the content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.lsvw_youzheng);
            KeeperApplicationActivity.SetMainActivity(this);
            changeViewMark = 1;
            this.app = (KeeperSundrySetting) this.getApplication();
            activityType = ActivityType.UI_MAIN_MY_YOUZHENG;
            btnRetry = (Button) findViewById(R.id.btnRetry);
            //设置刷新按钮
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TryToLauchLoadData();
                }
            });
            //设置返回按钮
            backBtn = (ImageView) findViewById(R.id.backBtn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            //获取intent
            Intent intent = getIntent();//订阅成功后跳转过来时携带订阅名称，显示提示对话框
            // The extra serves as both flag and data: its presence triggers the dialog, and its
            // value is put into the congratulation text.
            if (intent != null && intent.hasExtra("isshowdialog")) {
                ykName = intent.getStringExtra("isshowdialog");
            	final Dialog uDialog = new dingDan_success_Dialog(this, R.style.fanli_dialog);
				uDialog.setContentView(R.layout.reg_vip_user_dialog);
				Button okButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
				TextView txtInfo = (TextView) uDialog.findViewById(R.id.TextView01);
				//设置内容
				txtInfo.setText("恭喜！您已成功订阅"+this.ykName);
				// Touches outside the dialog do not close it. The OK button wired below dismisses
				// it.
				uDialog.setCanceledOnTouchOutside(false);
				uDialog.show();
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uDialog.dismiss();
					}
				});
            }
            // The disconnect panel and the row layout are assigned before the list is initialised
            // and the first page id is set.
            llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);
            m_nIdLayoutRow = R.layout.youzheng_mylist_info_item;
            init_scrolling_listview();
            net_shift_page_id();
        } catch (Exception ex) {
            Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + ex.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
            }
        }

    }

    /** 载入下一页内容. */
    @Override
    public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyeword) {

        boolean bOk = false;

        try {
            // A null source list means the cached sheet is gone. The counters and adapter are
            // therefore cleared and reset_sheet_cache is called, and a new adapter is attached
            // just below.
            if (source_m_sheet == null) {
                m_nRecordAll = 0;
                m_nRecordLoaded = 0;
                m_sheet_adapter = null;
                m_nLoadTime = 0;
                reset_sheet_cache();
            }
            if (m_sheet_adapter == null) {//如果adapter为null，
                m_sheet_adapter = new asynlist_adapter(this);//实例化adapter
                listView.setAdapter(m_sheet_adapter);//添加到listView展示
            }

            // send message to back thread
            String str_uri = CHelperMisc.getHostCgi("myqikan");
            // Example: start 40, want 20 and uid 7 append pagefrom=40&pagesize=20&uid=7 to the
            // string returned for myqikan.
            str_uri += "pagefrom=" + nRecordStart + "&pagesize=" + nRecordWant + "&uid=" + this.app.uid;
            // This only queues the request; the reply arrives later in
            // dispatch_in_bk_get_huodong_list. True from this method therefore means the request
            // was sent, not that data was loaded.
            this.net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, null, false);
            bOk = true;

        } catch (Exception ex) {
            Log.e(getClass().getName(), "LoadDataPage ==>" + ex.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "LoadDataPage ==>" + ex.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());
            }
        }
        return bOk;
    }

    /** 从暂停的状态回复前台 */
    @Override
    protected void onResume() {
        try {
        	KeeperSundrySetting.Init(this);
            KeeperApplicationActivity.SetMainActivity(this);
            // refreshState is inherited. When it is set, the disconnect panel is hidden and a
            // reload is attempted every time the screen comes back to the foreground.
            if (refreshState) {
                llyDisConnect.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                TryToLauchLoadData();
            }
            // super.onResume runs after the reload is launched and sits in the same try, so it is
            // skipped if anything above throws.
            super.onResume();
        } catch (Exception ex) {
            Log.e(getClass().getName(), "onResume ==>" + ex.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + ex.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
            }

        }

    }

    /** 进入暂停状态 */
    @Override
    protected void onPause() {
        super.onPause();
    }

	/** 摧毁窗口 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //数据刷新
    private void refreshData(String type) {
        // Hides the error panel, shows the progress text, then empties both the source and display
        // lists before loading. Without the clear, new rows would be appended after the old ones.
        try {
            //隐藏连接失败界面显示组件
            llyDisConnect.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.tip_text.setText("正在获取...");
            listView.setProggressBarVisible(true);

            this.source_m_sheet.clear();
            this.display_m_sheet.clear();
            TryToLauchLoadData();
        } catch (Exception ex) {
            Log.e(getClass().getName(), "refreshData ==>" + ex.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "refreshData ==>" + ex.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "refreshData ==>" + e.getMessage());
            }
        }
    }

    /**
     * 通过网络获取数据后在非UI线程中处理
     * @param cti the task item
     * @return true : 处理过程中没有异常
     */
    @Override
    protected boolean dispatch_in_bk_get_huodong_list(CNetTaskItem cti) {

        boolean result = false;
        try {
            // Parsing and list updates all happen in getData. This wrapper only logs exceptions
            // and turns them into a false result.
            this.getData(cti.m_json_the);
            result = true;
        } catch (NullPointerException ex) {
            Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + ex.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "run_in_dispatch_in_bk_get_huodong_list ==>" + ex.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + ex.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "run_in_dispatch_in_bk_get_huodong_list ==>" + ex.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());
            }
        }
        return result;

    }

    /**
     * Parses one page reply. A non-success result, including a null reply treated as null_json,
     * sends message 274 and returns false. A missing or empty arr array sends 275 and returns
     * true. Otherwise each row is mapped and appended.
     */
    private boolean getData(JSONObject jsonBase) {

        try {
            String sResult = "null_json";
            if (jsonBase == null) {
                sResult = "null_json";
            } else {
                sResult = jsonBase.getString("result");
            }

            if (!sResult.equals("success")) {
                Message msg = Message.obtain();
                msg.obj = "没有有效数据";
                msg.what = 274;
                this.dispatcher_handler.sendMessage(msg);
                return false;
            }

            // get throws when arr is absent, and the cast throws when arr is not an array. Both
            // cases end in the catch below and return false.
            JSONArray aSheet = (JSONArray) jsonBase.get("arr");

            if (aSheet == null || aSheet.length() == 0) {
                Message msg = Message.obtain();
                msg.obj = "返回列表为空";
                msg.what = 275;
                this.dispatcher_handler.sendMessage(msg);
                return true;
            }

            this.loadDataSize = aSheet.length();//得到数据的大小
            // loadDataSize has just been set to the array length, so both bounds agree and every
            // row is visited.
            for (int nIndexRow = 0; nIndexRow < this.loadDataSize && nIndexRow < aSheet.length(); nIndexRow++) {

                JSONObject json_row = aSheet.getJSONObject(nIndexRow);
                if (json_row != null) {
                    // getString throws if any of these keys is missing. That aborts the rest of
                    // the page in the catch, while rows already added stay in source_m_sheet.
                    String id = json_row.getString("tradeid");
                    String goodsid = json_row.getString("goodsid");
                    String name = json_row.getString("name");
                    String category_title = json_row.getString("category_title");
                    String paid_value = json_row.getString("paid_value");
                    String pic_url = json_row.getString("image");
                    String paid_date = json_row.getString("the_day");
                    Map<String, Object> map = new HashMap<String, Object>();//保存跟数据相关的数据集合。
                    map.put("id", id);
                    map.put("goodsid", goodsid);
                    map.put("name", name);
                    map.put("category_title", category_title);
                    map.put("paid_value", paid_value);
                    map.put("pic_url", pic_url);
                    map.put("paid_date", paid_date);
                    String imageName = "";
                    // Drops the first seven characters, then everything up to the first slash,
                    // then turns the remaining slashes into underscores. For example, a
                    // 7-character prefix followed by host/a/b.jpg gives a_b.jpg. With no slash
                    // after the prefix, indexOf returns -1 and the whole remainder is kept.
                    if (pic_url.length() > 7) {
                        imageName = pic_url.substring(7);
                        int index = imageName.indexOf("/");
                        imageName = imageName.substring(index + 1, imageName.length());
                        imageName = imageName.replace("/", "_");
                    }
                    map.put("imageName", imageName);
                    // Image state starts with no bitmap and both flags set to no.
                    map.put("bmLogo", null);
                    map.put("bmFromNet", "no");
                    map.put("bmNetToUi", "no");
                    this.source_m_sheet.add(map);
                }
            }

            //记录数据请求次数
            this.m_nLoadTime++;
            // This is the size of the whole source_m_sheet, so it accumulates across pages rather
            // than counting this page alone.
            this.m_nRecordLoaded = this.source_m_sheet.size();//已载入的记录数
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void showFirstListViewExcetpion(String errorText) {
        // Hides the list and its progress bar and shows the disconnect panel with errorText in its
        // text view.
        llyDisConnect.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        listView.setProggressBarVisible(false);
        TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
        txtDisConnect.setText(errorText);
    }
}
