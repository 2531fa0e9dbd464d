/*
 * Lists coupons in a paged list that fills in as replies arrive, and reports the outcome of adding
 * a coupon to favourites. onCreate inflates the screen, wires the back button and calls the
 * inherited list setup, after which LoadDataPage queues one network request per page. Every reply
 * passes through dispatch_in_bk__taobao_goods_list, which branches on the reply's response field.
 * couponlist replies are parsed into row maps appended to source_m_sheet, while addfav replies
 * close the progress dialog and post a success or failure code to handler, which shows a toast.
 * Replies with any other response value, or none, change no list state.
 */
package busy.ranshine.yijuantong.frame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * @desc 优惠券
 */
public class lsvw_youhuiquan_page extends asynlist_general_activity {

    /**
     * Assigned last in onCreate, so it stays null if any earlier setup step throws.
     */
    private KeeperSundrySetting app = null;
    private ImageView backBtn;

    /** 载入下一页内容.
     * 
     * @param nRecordStart：以此作为下一页的起始
     * @param nRecordWant：本次申请显示多少条
     * @param sKeyeword：关键字
     * @return 是否已发出申请
     */
    @Override
    public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyeword) {
    	boolean bOk = false;        
        try {
          // A null source list means the cached sheet is gone. Counters and adapter are cleared
          // and reset_sheet_cache is called before a new adapter is created below.
          if(source_m_sheet == null) {
            m_nRecordAll = 0;              /*重新蓄势待发*/
            m_nRecordLoaded = 0;
            m_sheet_adapter = null;
            m_nLoadTime = 0;
            reset_sheet_cache();
          }          
          if(m_sheet_adapter == null) {  /*首次启动*/
            m_sheet_adapter = new asynlist_adapter(this);
            // The adapter is attached to listView only while changeViewMark is 1, which onCreate
            // sets. Otherwise the adapter is created but not shown.
            if(changeViewMark==1){
            	listView.setAdapter(m_sheet_adapter);
            }
          }            
          // send message to back thread
          String str_uri = CHelperMisc.getHostCgi("youhuiquanlist");
          // Example: start 0 and want 10 append &pagefrom=0&pagesize=10 to the string returned for
          // youhuiquanlist. No user id is sent with this request.
          str_uri += "&pagefrom=" + nRecordStart + "&pagesize=" + nRecordWant;
              // This only queues the task; the reply comes back later in
              // dispatch_in_bk__taobao_goods_list. bOk therefore means the request was sent.
              this.net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET1, str_uri, null,
                      false);                 
              bOk = true;                   
            
        } catch(Exception ex) {
            Log.e(getClass().getName(), "LoadDataPage ==>" + ex.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "LoadDataPage ==>" + ex.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());
            }
        }        
        return bOk;  /*调用者不关心具体是成功还是失败，他(她)只是想知道是否发出申请*/
    }

    @Override
    protected void showFirstListViewExcetpion(String errorText) {
        llyDisConnect.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        listView.setProggressBarVisible(false);
        TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
        txtDisConnect.setText(errorText);
    }

    @Override
    public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem cti) {
        boolean result = false;
        try {
            // One callback handles both coupon pages and favourite results, so the response field
            // is read first to choose the branch. A null reply, or one without response, falls
            // back to null_json and matches neither branch. A reply with no result key throws from
            // getString and ends in the catch.
            JSONObject jsonBase = cti.m_json_the;
            String sResult = "null_json";
            if(jsonBase == null) {
                sResult = "null_json";
            } else {
                sResult = jsonBase.getString("result");
            }
            String sResponse = "null_json";
            if (jsonBase == null || !jsonBase.has("response")) {
                sResponse = "null_json";
            } else {
                sResponse = jsonBase.getString("response");
            }
            if (sResponse.equals("couponlist")) {
                // A failed coupon page sends message 274 and zeroes m_nRecordAll before returning
                // false.
                if (!sResult.equals("success")) {
                    Message msg = Message.obtain();
                    msg.obj = "没有有效数据";
                    msg.what = 274;
                    this.dispatcher_handler.sendMessage(msg);/*通知主线程数据载入失败*/
                    this.m_nRecordAll = 0;
                    return false;
                }

                JSONArray aSheet = (JSONArray) jsonBase.get("arr");

                // An empty array is not treated as an error. Message 275 is sent and true is
                // returned, leaving the counters unchanged.
                if(aSheet == null || aSheet.length() == 0) {
                    Message msg = Message.obtain();
                    msg.obj = "返回列表为空";
                    msg.what = 275;
                    this.dispatcher_handler.sendMessage(msg);
                    return true;
                }

                this.loadDataSize = aSheet.length();
                for(int nIndexRow = 0; nIndexRow < this.loadDataSize && nIndexRow < aSheet.length(); nIndexRow++) {
                    JSONObject json_row = aSheet.getJSONObject(nIndexRow);
                    // Null rows are skipped rather than aborting. A row missing any key below
                    // still throws and ends the rest of the page in the catch.
                    if(json_row == null) {
                        continue;
                    }
                    String id = json_row.getString("id");
                    String idclass = json_row.getString("id_class");
                    String title = json_row.getString("title");
                    String url = json_row.getString("url");
                    String endup = json_row.getString("endup");
                    String price = json_row.getString("price");
                    // The list thumbnail comes from image_list; image_detail is stored separately
                    // under imagedetail.
                    String pic_url = json_row.getString("image_list");
                    String imagedetail = json_row.getString("image_detail");
                    String notes = json_row.getString("notes");
                    String state = json_row.getString("state");
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("id", id);
                    map.put("idclass", idclass);
                    map.put("title", title);
                    map.put("url", url);
                    map.put("endup", endup);
                    map.put("price", price);
                    map.put("pic_url", pic_url);
                    map.put("imagedetail", imagedetail);
                    map.put("notes", notes);
                    map.put("state", state);
                    String imageName = "";
                    // Strips a 7-character prefix and the segment before the first slash, then
                    // flattens the remaining slashes. For example, a prefix followed by
                    // host/a/b.jpg yields a_b.jpg, and with no slash left indexOf gives -1 so the
                    // whole remainder is kept.
                    if(pic_url.length()>7){
                    	imageName = pic_url.substring(7);
                    	int index = imageName.indexOf("/");
                    	imageName = imageName.substring(index+1, imageName.length());
                    	imageName = imageName.replace('/', '_');
                    }
                    map.put("imageName", imageName);
                    // Image state starts with no bitmap and both flags set to no.
                    map.put("bmLogo", null);
                    map.put("bmFromNet", "no");
                    map.put("bmNetToUi", "no");
                    this.source_m_sheet.add(map);                  
                }
                // Set to the whole source_m_sheet size, so it accumulates across pages.
                this.m_nRecordLoaded = this.source_m_sheet.size();
            } else if (sResponse.equals("addfav")) {
                // The progress dialog is dismissed before the result is checked, so it closes on
                // success and on failure alike.
                if (progressDialog != null) { //若进度条不为空
                	progressDialog.dismiss();
                }
            	// Re-reads the same reply object as jsonBase. A null reply cannot reach this
            	// point, because response was read from it.
            	JSONObject ret = cti.m_json_the;
                String sResult2 = "null_json";
                if(ret == null) {
                    sResult2 = "null_json";
                } else {
                    sResult2 = ret.getString("result");
                }
    			if (!sResult2.equals("success")) { //通知收藏结果
    				// Code 0 means failure and code 1 means success, matching the cases in handler
    				// below.
    				handler.sendEmptyMessage(0);
    			} else {
    				handler.sendEmptyMessage(1);
    			}
            }
            // Reached by every branch that did not return early, including an unmatched response
            // value.
            result = true;
        } catch(NullPointerException ex) {
            Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
            }
            result = false;
        } catch(Exception ex) {
            Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
            try {
                FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
            } catch (IOException e) {
                Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
            }
            result = false;
        }        
        return result;
    }
    
    //提示收藏结果
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 0:
				Toast.makeText(lsvw_youhuiquan_page.this, "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(lsvw_youhuiquan_page.this, "收藏成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
    	}
	};  

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	try {
			
			// super.onCreate sits inside the try, so a failure there is also only logged.
			super.onCreate(savedInstanceState);
            // Requested before setContentView below, as Android requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			KeeperApplicationActivity.SetMainActivity(this);
			LayoutInflater m_inflater;
			m_inflater = this.getLayoutInflater();
				changeViewMark = 1;
				// Inflated by hand and passed as a view. changeViewMark is set to 1 first, so
				// later code takes the listView paths.
				View m_vwThe = m_inflater.inflate(R.layout.lsvw_youhuiquan_page, null);
				setContentView(m_vwThe);
			//设置返回按钮
            backBtn = (ImageView) findViewById(R.id.backBtn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
			this.activityType = ActivityType.UI_YOUHUIQUAN_LANMU_PAGE;
			this.llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);
			m_nIdLayoutRow = R.layout.lsvw_newmyyouhuiquan_item;
	    	// List setup and the page id come after the row layout and disconnect panel have been
	    	// assigned.
	    	this.init_scrolling_listview();
			this.net_shift_page_id();
			
			app = (KeeperSundrySetting) this.getApplication();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			}
		}
	}
    
  //数据刷新
    private void refreshData(String type) {
        try {
        	// Empties both lists and reruns the list setup and page id before loading. The refresh
        	// therefore starts from freshly initialised list state instead of appending to old
        	// rows.
        	this.source_m_sheet.clear();
    			this.display_m_sheet.clear();
        	this.init_scrolling_listview();
    		  this.net_shift_page_id();
        	this.llyDisConnect.setVisibility(View.GONE);
			// The tip text is set only when the listView path is active.
			if(changeViewMark==1){
            	listView.tip_text.setText("正在获取...");
			}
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

	/** 从暂停的状态回复前台 */
	@Override
	protected void onResume() {
    	try {
        	KeeperSundrySetting.Init(this);
        	KeeperApplicationActivity.SetMainActivity(this);
		  		// When refreshState is set, the list and its progress bar are shown and a reload
		  		// is started each time the screen returns to the foreground.
		  		if (this.refreshState) {
		  			this.llyDisConnect.setVisibility(View.GONE);
		  			if(changeViewMark==1){
		  			this.listView.setVisibility( View.VISIBLE);
		  			this.listView.setProggressBarVisible(true);
		  			}
				TryToLauchLoadData();
		  		}
		// super.onResume is inside the same try, so it is skipped if the reload attempt throws.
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
}
