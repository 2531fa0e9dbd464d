/*
 * Shows the signed-in user's 代金币 history as a scrolling list, built on asynlist_general_activity.
 * onCreate sets up the list and the retry panel and starts the first page. LoadDataPage queues one
 * JSON request keyed by the user's uid. The base class hands the reply to
 * dispatch_in_bk__taobao_goods_list, which turns each array row into a map in source_m_sheet.
 * Failures go to dispatcher_handler as messages, and showFirstListViewExcetpion replaces the list
 * with the disconnect panel and its text. Both the retry button and onResume (when refreshState is
 * set) hide that panel and reload through TryToLauchLoadData.
 */
package busy.ranshine.yijuantong.frame.user;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import busy.ranshine.yijuantong.entity.ActivityType;
import busy.ranshine.yijuantong.frame.asynlist_general_activity;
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
 * 代金币订单列表
 */
public class ui_user_daijinquan_page extends asynlist_general_activity implements
    View.OnClickListener {
  /* 返回键 */
  private ImageButton ibReback;

  EditText m_wnd_search_word = null;
  ImageButton m_wnd_search_invoke = null;

  private Button btnRetry;

  /**
   * Returns false when the reply is missing, not "success", or a row cannot be parsed. An empty
   * list still returns true after posting message 275.
   */
  public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task) {

    boolean returnBoo = true;

    try {

      JSONObject json_base = task.m_json_the;
      // A null body becomes "null_json", so it takes the failure path and posts message 274 with
      // "没有有效数据".
      String _return = (json_base == null) ? "null_json" : json_base.getString("result");
      if (!_return.equals("success")) {
        Message message = Message.obtain();
        message.obj = "没有有效数据";
        message.what = 274;
        dispatcher_handler.sendMessage(message);
        returnBoo = false;
      } else {
        // A missing "arr" throws from get and ends in the catch below. Only a present but empty
        // array reaches message 275.
        JSONArray aSheet = (JSONArray) json_base.get("arr");
        if (aSheet == null || aSheet.length() == 0) {
          Message message = Message.obtain();
          message.obj = "返回列表为空";
          message.what = 275;
          dispatcher_handler.sendMessage(message);
          returnBoo = true;
        } else {
          loadDataSize = aSheet.length();
          // Every field except "state" is read with getString, so a row missing any of them
          // throws. Rows already added stay in source_m_sheet.
          for (int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); nIndexRow++) {
            JSONObject json_row = aSheet.getJSONObject(nIndexRow);
            if (json_row != null) {
              String pic_url = json_row.getString("image");
              String title = json_row.getString("title");
              String price = json_row.getString("price");
              String commission = json_row.getString("commission");
              String oldprice = json_row.getString("oldprice");
              String buyTime = json_row.getString("try_time");
              // "state" defaults to "0" when the row has no such field.
              String state = "0";
              if (json_row.has("state")) {
                state = json_row.getString("state");
              }
              String goodsid = json_row.getString("goodsid");
              String outsystem = json_row.getString("outsystemtag");

              Map<String, Object> map = new HashMap<String, Object>();
              map.put("pic_url", pic_url);
              map.put("title", title);
              map.put("price", price);
              map.put("commission", commission);
              map.put("oldprice", oldprice);
              map.put("buytime", buyTime);
              map.put("state", state);
              map.put("goodsid", goodsid);
              map.put("outsystem", outsystem);
              String imageName = "";
              if (pic_url.length() != 0) {
                imageName = pic_url.substring(7);
                int index = imageName.indexOf("/");
                imageName = imageName.substring(index + 1);
                imageName = imageName.replace('/', '_');
              }
              map.put("imageName", imageName);
              // Each row starts with no bitmap and both image flags set to "no".
              map.put("bmLogo", null);
              map.put("bmFromNet", "no");
              map.put("bmNetToUi", "no");
              source_m_sheet.add(map);
            }
          }
          // Counts successful loads, and the loaded-record count always equals the number of rows
          // held.
          m_nLoadTime++;
          m_nRecordLoaded = source_m_sheet.size();
          returnBoo = true;
        }
      }
    } catch (NullPointerException e) {
      Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"
          + e.getMessage());
      try {
        FileUtil.saveToFile(getClass().getName() + "."
            + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
      } catch (IOException e1) {
        Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"
            + e1.getMessage());
      }
      returnBoo = false;
    } catch (Exception e) {
      Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"
          + e.getMessage());
      try {
        FileUtil.saveToFile(getClass().getName() + "."
            + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
      } catch (IOException e1) {
        Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"
            + e1.getMessage());
      }
      returnBoo = false;
    }
    return returnBoo;
  }

  /**
   * Swaps the list for the disconnect panel, stops the list's progress bar and shows the given
   * text.
   */
  @Override
  protected void showFirstListViewExcetpion(String s) {
    llyDisConnect.setVisibility(View.VISIBLE);
    listView.setVisibility(View.GONE);
    listView.setProggressBarVisible(false);
    TextView txtDisConnect = (TextView) this.findViewById(R.id.txtDisConnect);
    txtDisConnect.setText(s);
  }

  /**
   * 重新回到界面
   */
  @Override
  protected void onResume() {
    try {
      KeeperSundrySetting.Init(this);
      KeeperApplicationActivity.SetMainActivity(this);
      // When refreshState is set, the list is reloaded on every return to the screen, with the
      // same steps as the retry button.
      if (refreshState) {
        llyDisConnect.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.setProggressBarVisible(true);
        TryToLauchLoadData();
      }
      super.onResume();
    } catch (Exception e) {
      Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
      try {
        FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + e.getMessage());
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

  @Override
  public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyeword) {

    boolean returnBoo = true;

    try {
      // A null sheet resets all paging counters and the adapter, so the next check builds a fresh
      // adapter.
      if (source_m_sheet == null) {
        m_nRecordAll = 0;
        m_nRecordLoaded = 0;
        m_sheet_adapter = null;
        m_nLoadTime = 0;

        reset_sheet_cache();
      }

      // The adapter is created once and attached to the list. Later pages reuse it.
      if (m_sheet_adapter == null) {
        m_sheet_adapter = new asynlist_adapter(this);
        listView.setAdapter(m_sheet_adapter);
      }

      KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
      // 发出请求
      String reqs = CHelperMisc.getHostCgi("djqhistory") +
          "uid=" + app.uid;
      this.net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET1, reqs, null, false);

    } catch (Exception e) {
      Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());
      try {
        FileUtil.saveToFile(getClass().getName() + "." + "LoadDataPage ==>" + e.getMessage());
      } catch (IOException e1) {
        Log.e(getClass().getName(), "LoadDataPage ==>" + e1.getMessage());
      }
      returnBoo = false;
    }

    return returnBoo;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      // The title bar has to be removed before the content view is set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);

      View m_vwThe = getLayoutInflater().inflate(R.layout.lsvw_daijinbi_list, null);
      this.setContentView(m_vwThe);
      activityType = ActivityType.UI_USER_DAIJINBILIST;

      ibReback = (ImageButton) this.findViewById(R.id.ibReback);
      ibReback.getBackground().setAlpha(0);
      ibReback.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });

      btnRetry = (Button) this.findViewById(R.id.btnRetry);
      btnRetry.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          llyDisConnect.setVisibility(View.GONE);
          listView.setVisibility(View.VISIBLE);
          listView.setProggressBarVisible(true);
          TryToLauchLoadData();
        }
      });
      llyDisConnect = (LinearLayout) this.findViewById(R.id.llyDisConnect);
      // The row layout id is assigned before the scrolling list is initialised.
      m_nIdLayoutRow = R.layout.daijinbi_list_item;
      init_scrolling_listview();
      // The first page request is started here in onCreate, without waiting for the retry button.
      this.net_shift_page_id();

    } catch (Exception e) {
      Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
      try {
        FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
      } catch (IOException e1) {
        Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
      }
    }
  }

  public void onClick(View view) {

  }

}
