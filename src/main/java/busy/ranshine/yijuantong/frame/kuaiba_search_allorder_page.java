/*
 * Shows the logged-in user's ticket history as a list, with summary labels above it. onCreate
 * inflates the layout, builds the adapter and wires the views in initView, then calls loadData.
 * loadData opens a progress dialog and queues a JSON GET to the "ticketshistory" CGI for the
 * application's uid. The reply comes back in asynload_event_update_json, which rebuilds
 * myorderList and posts message 1 to the handler to refresh the labels. TicketsAdapter reads that
 * same list, so every change to it must be followed by notifyDataSetChanged.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class kuaiba_search_allorder_page extends asynload_general_activity {
	/**
	 * Application object cast to KeeperSundrySetting; its uid builds the query URL in loadData and
	 * drives the login prompt in onResume.
	 */
	private KeeperSundrySetting app=null;
	private TextView refdata;
	private ImageView ibReback;
	private ListView lgvList;
	private RelativeLayout nowfinishorder;
	private RelativeLayout sevenfinishorder;
	private LinearLayout llyDisConnect;
	private Button btnRetry;
	private LayoutInflater m_inflater;
	private TextView nofinishorder;
	private TextView nowordertv;
	private TextView sevenordertv;
	private int selindex=-1;
	/**
	 * Rows parsed from the reply, one map per element of "arr", keyed by the JSON field names. The
	 * adapter and the handler both read this list.
	 */
	private List<Map<String,Object>> myorderList=new ArrayList<Map<String,Object>>();
	private TicketsAdapter ticketAdapter;
	/**
	 * Holds the dialog from the most recent loadData call; the reply handler dismisses whichever
	 * dialog this field refers to when the reply arrives.
	 */
	private ProgressDialog progressDialog;
	

	/**
	 * The order matters here: the adapter must exist before initView attaches it to the list, and
	 * loadData runs last so the views the reply touches are already looked up. Any exception is
	 * logged and written to file, leaving the screen partly set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// Android requires window features to be requested before content is set, so this must
			// stay ahead of setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			KeeperApplicationActivity.SetMainActivity(this);
			this.m_inflater = this.getLayoutInflater();
			this.app=(KeeperSundrySetting)this.getApplication();
			View m_vwThe=this.m_inflater.inflate(R.layout.lsvw_kuaiba_searchallorder, null);
			this.setContentView(m_vwThe);
			this.ticketAdapter=new TicketsAdapter();
			initView();
			loadData();
		}catch(Exception ex){
			Log.e(getClass().getName(), "onCreate ==>"+ex.getMessage());
			try{
				FileUtil.saveToFile(getClass().getName()+"."+"onCreate ==>"+ex.getMessage());
			}catch(IOException ioe){
				Log.e(getClass().getName(), "onCreate ==>"+ioe.getMessage());
			}
		}
	}
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread.
	 * Message 1 is posted after a full parse; with 3 rows the unfinished-order label ends in
	 * "(3)", and the two other summary labels get a fixed text.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				nofinishorder.setText("未完成订单("+myorderList.size()+")");
				nowordertv.setText("无");
				sevenordertv.setText("无");
				break;
			}
		}
	};
	
	/**
	 * The two true flags make the dialog indeterminate and cancellable. The URL is the CGI base
	 * plus "uid=" plus app.uid, so uid "42" ends in "uid=42". Called from onCreate and from the
	 * refresh label; each call queues a new request.
	 */
	private void loadData(){

		progressDialog=ProgressDialog.show(this, "查询", "正在查询...", true,true);
		this.add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,
				CHelperMisc.getHostCgi("ticketshistory") + "uid=" +app.uid,
				"", false);	
	}
	
	/**
	 * Looks up the views and attaches click handlers. Tapping the unfinished-order label shows or
	 * hides the list. The two summary rows open kuaiba_buytickets_result_page with a "days" extra.
	 */
	private void initView(){
		
		ibReback=(ImageView)findViewById(R.id.backBtn);
		ibReback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				kuaiba_search_allorder_page.this.finish();
			}
		});
		
		refdata=(TextView)findViewById(R.id.refdata);
		refdata.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		
		nofinishorder=(TextView)findViewById(R.id.nofinishorder);
		nofinishorder.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Any state other than VISIBLE, including INVISIBLE, switches the list back to
				// VISIBLE.
				if(lgvList.getVisibility()==View.VISIBLE){
					lgvList.setVisibility(View.GONE);
				}else{
					lgvList.setVisibility(View.VISIBLE);
				}
			}
		});
		
		nowfinishorder=(RelativeLayout)findViewById(R.id.nowfinishorder);
		nowfinishorder.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(kuaiba_search_allorder_page.this,kuaiba_buytickets_result_page.class);
				// The day count is passed as the string "1", not as an int; the sevenfinishorder
				// row sends "7".
				intent.putExtra("days", "1");
				kuaiba_search_allorder_page.this.startActivity(intent);
			}
		});
		
		nowordertv=(TextView)findViewById(R.id.nowordertv);
		
		sevenfinishorder=(RelativeLayout)findViewById(R.id.sevenfinishorder);
		sevenfinishorder.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(kuaiba_search_allorder_page.this,kuaiba_buytickets_result_page.class);
				intent.putExtra("days", "7");
				kuaiba_search_allorder_page.this.startActivity(intent);
			}
		});
		
		sevenordertv=(TextView)findViewById(R.id.sevenordertv);
		
		llyDisConnect=(LinearLayout)findViewById(R.id.llyDisConnect);
		lgvList=(ListView)findViewById(R.id.lgvList);
		// Needs ticketAdapter to have been built already, which onCreate does just before calling
		// initView.
		lgvList.setAdapter(this.ticketAdapter);
	}

	/**
	 * Dismisses the dialog first, so it closes on every reply path. A missing object or field
	 * turns into the marker "null_json", which matches neither test. The list is rebuilt only when
	 * "response" equals the fixed text and "result" is "success". A matching response with any
	 * other result shows a toast, and any other response is ignored silently.
	 */
	@Override
	protected boolean asynload_event_update_json(CNetTaskItem item) {
		try{
			progressDialog.dismiss();
			JSONObject json_base = item.m_json_the;
			String msg = "";
			if ((json_base != null) && json_base.has("response"))
				msg = json_base.getString("response");
			else
				msg = "null_json";
			if (msg.equals("锁票")){
				String result = "";
				if ((json_base != null) && json_base.has("result"))
					result = json_base.getString("result");
				else
					result = "null_json";
				if(result.equals("success")){
					try{
					// The list is cleared before refilling, so a repeated query replaces entries
					// rather than appending. A missing "arr" or a missing key in any element makes
					// get throw. The inner catch swallows that, leaving the list partly filled; the
					// adapter is told of the rows added so far.
					myorderList.clear();
					JSONArray json_sitelist=json_base.getJSONArray("arr");
					for(int i=0;i<json_sitelist.length();i++){
						JSONObject  jsonobj=json_sitelist.getJSONObject(i);
						Map<String,Object> map=new HashMap<String,Object>();
						map.put("LineID", jsonobj.get("LineID"));
						map.put("LineTitle", jsonobj.get("LineTitle"));
						map.put("ShiftNumber", jsonobj.get("ShiftNumber"));
						map.put("StartDate", jsonobj.get("StartDate"));
						map.put("StartTime", jsonobj.get("StartTime"));
						map.put("StartStationCode", jsonobj.get("StartStationCode"));
						map.put("StartStationTitle", jsonobj.get("StartStationTitle"));
						map.put("JianPaoKou", jsonobj.get("JianPaoKou"));
						map.put("LiCheng", jsonobj.get("LiCheng"));
						map.put("FenZhong", jsonobj.get("FenZhong"));
						map.put("EndupStationCode", jsonobj.get("EndupStationCode"));
						map.put("ShiFouKeShou", jsonobj.get("ShiFouKeShou"));
						map.put("KeShouZuoWei", jsonobj.get("KeShouZuoWei"));
						map.put("BanPiao", jsonobj.get("BanPiao"));
						map.put("QuanPiao", jsonobj.get("QuanPiao"));
						map.put("DanWeiName", jsonobj.get("DanWeiName"));
						map.put("Types", jsonobj.get("Types"));
						map.put("LineType", jsonobj.get("LineType"));
						myorderList.add(map);
					}
					// Redraws the list at once; the label text is updated later, when the handler
					// processes message 1.
					ticketAdapter.notifyDataSetChanged();
					handler.sendEmptyMessage(1);
					}catch (Exception e) {
						ticketAdapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}else{
					Toast.makeText(this.getApplicationContext(), "未查询到相关订票信息", Toast.LENGTH_SHORT).show();
				}
			}
		}catch(Exception ex){
			Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>"+ex.getMessage());
			try{
				FileUtil.saveToFile(getClass().getName()+"."+"run_in_back_thread_copy_data_to_ui_item ==>"+ex.getMessage());
			}catch(IOException ioe){
				Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>"+ioe.getMessage());
			}
		}
		// The same value is returned on every path, including the failure paths.
		return false;
	}
	
	/**
	 * Runs on every return to the screen. It hides the disconnect panel and, when uid is empty,
	 * shows a login dialog again. A null uid would throw here and only be logged.
	 */
	@Override
	protected void onResume() {
		try{
			super.onResume();
			KeeperApplicationActivity.SetMainActivity(this);
			llyDisConnect.setVisibility(View.GONE);
			if(this.app.uid.length() == 0){
				final Dialog uDialog=new general_buy_dialog(this,R.style.update_Dialog);
				uDialog.setContentView(R.layout.kuaiba_buyticket_login_dialog);
				Button vipButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
				Button cancleButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
			    TextView tv = (TextView)uDialog.findViewById(R.id.ver_message);
			    // With this off, only the two buttons close the dialog.
			    uDialog.setCanceledOnTouchOutside(false);
				
				vipButton.setText("登录");
				cancleButton.setText("关闭");
				tv.setText(R.string.kuaiba_noLogin_buy);
				vipButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent();
						// The login page receives "loginclose" set to "true"; the dialog is
						// dismissed after the activity starts.
						intent.putExtra("loginclose", "true");
						intent.setClass(kuaiba_search_allorder_page.this.getApplicationContext(), sundry_login_page.class);
						kuaiba_search_allorder_page.this.startActivity(intent);
						uDialog.dismiss();
					}
				});
				cancleButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						uDialog.dismiss();
					}
				});
				uDialog.show();
			}
		}catch(Exception ex){
			Log.e(getClass().getName(), "onResume ==>"+ex.getMessage());
			try{
				FileUtil.saveToFile(getClass().getName()+"."+"onResume ==>"+ex.getMessage());
			}catch(IOException ioe){
				Log.e(getClass().getName(), "onResume ==>"+ioe.getMessage());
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
	 * Backed directly by myorderList, so the count and the rows always follow that list. The item
	 * id is simply the position.
	 */
	class TicketsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myorderList.size();
		}

		@Override
		public Object getItem(int position) {
			return myorderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the row layout only when no recycled view is passed, and keeps the holder in
		 * the view's tag. Only ordertime is filled, from StartDate. A null StartDate throws in
		 * toString; the exception is caught and the row is returned with whatever text it had
		 * before.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try{
			if(convertView==null){
				tickectsHolder holder=new tickectsHolder();
				convertView=m_inflater.inflate(R.layout.lsvw_kuaiba_allorder_item, null);
				holder.ordertime=(TextView) convertView.findViewById(R.id.ordertime);
				holder.alltranCount=(TextView) convertView.findViewById(R.id.alltranCount);
				
				convertView.setTag(holder);
			}else{
				tickectsHolder holder=(tickectsHolder) convertView.getTag();
			}
			Map<String, Object> map=myorderList.get(position);
			
			((tickectsHolder) convertView.getTag()).ordertime.setText(map.get("StartDate").toString());
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's TextViews so recycled rows skip the findViewById lookups.
	 */
	class tickectsHolder{
		TextView ordertime;
		TextView alltranCount;
	}

}
