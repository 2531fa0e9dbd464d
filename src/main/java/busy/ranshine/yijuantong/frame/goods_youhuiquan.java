/*
 * Shows a paged list of online coupons for the category passed in as the "class_title" intent
 * extra, built on the shared asynchronous list activity. onCreate wires the views and reads the
 * category. LoadDataPage queues a JSON request for a page of records. Replies come back through
 * dispatch_in_bk__taobao_goods_list, which appends the parsed rows to source_m_sheet or, for a
 * favourite request, posts the outcome to the local handler, whose toast and row removal run on
 * the UI thread. onResume and the retry button both hide the error panel and start a new load.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Intent;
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

public class goods_youhuiquan extends asynlist_general_activity{

	
	/**
	 * Category sent as the "cls" query value on every page request; stays null when no extra was
	 * given, which then goes out as the text "null".
	 */
	private String class_title = null;
	
	/**
	 * Takes favourite results: 0 only shows a failure toast, while 1 also drops the row at
	 * delindex from the displayed list.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Toast.makeText(goods_youhuiquan.this, "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(goods_youhuiquan.this, "收藏成功", Toast.LENGTH_SHORT).show();
				display_m_sheet.remove(delindex);
				m_sheet_adapter.notifyDataSetChanged();// 如果此函数没有调用listview不会刷新
				break;
			}
		}
		
	};
	
	EditText m_wnd_search_word = null;
	ImageButton m_wnd_search_invoke = null;
	
	@Override
	public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task) {
		try{
			JSONObject json_base = task.m_json_the;
			// A null JSON reply yields "null_json" for both values, so neither response branch
			// runs and the method returns true with nothing loaded.
			String sResult = (json_base==null)?"null_json":json_base.getString("result");
			String response = (json_base!=null && json_base.has("response"))?json_base.getString("response") : "null_json";
			
			if(response.equals("coupononline_list")){
				// A failed list reply posts code 274 with its text to dispatcher_handler and
				// returns false, while an empty list below posts 275 but returns true.
				if(sResult.equals("success")==false){
					Message message = Message.obtain();
					message.obj = "没有有效数据";
					message.what = 274;
					dispatcher_handler.sendMessage(message);
					return false;
				}
				// A missing "arr" key, or a missing key in any row, throws a JSONException that
				// the general catch below logs before returning false.
				JSONArray aSheet = (JSONArray)json_base.get("arr");
				if(null==aSheet || aSheet.length()==0){
					Message message = Message.obtain();
					message.obj = "返回列表为空";
					message.what = 275;
					dispatcher_handler.sendMessage(message);
					return true;
				}
				loadDataSize = aSheet.length();
				// 拷贝数据到界面
				for(int nIndexRow=0;  nIndexRow<loadDataSize && nIndexRow<aSheet.length(); nIndexRow++) {
					JSONObject json_row =  aSheet.getJSONObject(nIndexRow);
					if(json_row != null){
						String id = json_row.getString("id");
						String title = json_row.getString("tips");
						String endupFMT = json_row.getString("endupFMT");
						String price = json_row.getString("price");
						String idClass = json_row.getString("pagetitle");
						String click_url = json_row.getString("url");
						String pic_url = json_row.getString("image");
						// Each row becomes a map keyed by the names the list adapter reads; the
						// image fields start as null and "no".
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("id",id);
						map.put("title", title);
						map.put("idClass", idClass);
						map.put("endupFMT", endupFMT);
						map.put("price", price);
						map.put("click_url", click_url);
						map.put("pic_url", pic_url);
						// Builds a local image file name: drop the first seven characters, then
						// everything up to the first slash, then turn the remaining slashes into
						// underscores; after the seven characters, "h/a/b.jpg" gives index 1 and
						// the name "a_b.jpg", and a remainder with no slash is kept whole because
						// index+1 is 0.
						String pic_url1 = pic_url.substring(7);
						int index = pic_url1.indexOf("/");
						String imageName = pic_url1.substring(index+1);
						imageName = imageName.replace("/", "_");
						map.put("imageName", imageName);
						map.put("bmLogo", null);
						map.put("bmFromNet","no");
						map.put("bmNetToUi","no");
						source_m_sheet.add(map);
						}
					}
				// Counts completed loads and sets the loaded total from the accumulated sheet, so
				// the next page starts from the right record.
				m_nLoadTime ++;
				m_nRecordLoaded = source_m_sheet.size();
			}else if(response.equals("addfav")){
				// The favourite request's progress dialog is closed before the result is known,
				// whether it succeeded or not.
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				JSONObject json_base1 = task.m_json_the;
				String sResult1 = (json_base1==null)?"null_json":json_base1.getString("result");
				if(sResult1.equals("success") == false){
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		}catch(NullPointerException e){
			Log.e(this.getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"run_in_back_thread__copy_data_to_ui__list ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"+e1.getMessage());
			}
			return false;
		}catch(Exception e){
			Log.e(this.getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"run_in_back_thread__copy_data_to_ui__list ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"+e1.getMessage());
			}
			return false;
		}
		return true;
	}


	//显示第一列表的异常
	@Override
	protected void showFirstListViewExcetpion(String message){
		// Swaps the list for the disconnect panel and puts the error text on it; the retry button
		// reverses this.
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);
		TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(message);
	}
	
	@Override
	protected void onResume() {
		try{
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			// Only reloads when refreshState is set; otherwise the list built earlier is kept as
			// it was on return.
			if(refreshState){
				llyDisConnect.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setProggressBarVisible(true);
				TryToLauchLoadData();
			}
			super.onResume();
		}catch(Exception e){
			Log.e(this.getClass().getName(), "onResume ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"onResume ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onResume ==>"+e1.getMessage());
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
		try{
			// With no sheet yet, all counters and the cache are reset, so the request below is
			// treated as a first load.
			if (null == source_m_sheet){
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}
			
			// The adapter is created and attached only once and then reused for later pages.
			if(null == m_sheet_adapter){
				m_sheet_adapter = new asynlist_general_activity.asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}
			
			String str_uri = CHelperMisc.getHostCgi("awangluoyouhui");
			// The query is appended as text; a start of 20 and a size of 10 give
			// "cls=<category>&pagefrom=20&pagesize=10".
			str_uri += "cls="+class_title+"&pagefrom="+nRecordStart+"&pagesize="+nRecordWant;
			// Only queues the request; the reply arrives later in
			// dispatch_in_bk__taobao_goods_list, so a true result just means the task was added.
			this.net_add_task(-1L, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET1, str_uri, null,false);
		}catch(Exception e){
			Log.e(this.getClass().getName(), "LoadDataPage ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName()+"."+"LoadDataPage ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "LoadDataPage ==>"+e1.getMessage());
			}
			return false;
		}
		return true;
	}
	
	//标题行监听器
	private ImageView ibReback;
	//重新连接
	private Button btnRetry;
	
	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
        	// Must run before setContentView, because Android rejects window features requested
        	// after the content is set.
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	super.onCreate(savedInstanceState);
        	LayoutInflater vwInflater = getLayoutInflater();
        	View m_vwThe = vwInflater.inflate(R.layout.wangluoyouhuijuan_list, null);
        	setContentView(m_vwThe);
        	activityType = ActivityType.WANGLUO_YOUHUIJUAN_LIST;
        	//标题行监听器
        	ibReback = (ImageView) findViewById(R.id.backBtn);
        	ibReback.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			finish();
        		}
        	});
        	//重新连接
        	btnRetry = (Button) findViewById(R.id.btnRetry);
        	// Retry restores the list view and its progress bar, then loads again through the same
        	// path that onResume uses.
        	btnRetry.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			llyDisConnect.setVisibility(View.GONE);
        			listView.setVisibility(View.VISIBLE);
        			listView.setProggressBarVisible(true);
        			TryToLauchLoadData();
        		}
        	});
        	Intent intent = this.getIntent();
			if (intent !=null){
				// Read before the list is set up, so every page request made after this carries
				// the category.
				class_title = intent.getStringExtra("class_title");
			}
        	// Assigned here rather than next to the other views; the click handlers above only use
        	// it when clicked, by which time it is set.
        	llyDisConnect = (LinearLayout)findViewById(R.id.llyDisConnect);
        	// The row layout must be set before init_scrolling_listview so that rows are inflated
        	// from the coupon item layout.
        	m_nIdLayoutRow = R.layout.wangluoyouhuijuan_list_item;
        	init_scrolling_listview();
        	net_shift_page_id();
        }catch(Exception e){
        	Log.e(this.getClass().getName(), "onCreate ==>"+e.getMessage());
        	try {
        		FileUtil.saveToFile(this.getClass().getName()+"."+"onCreate ==>"+e.getMessage());
        	} catch (IOException e1) {
        		Log.e(this.getClass().getName(), "onCreate ==>"+e1.getMessage());
        	}
        }
    }
}
