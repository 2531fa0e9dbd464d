/*
 * Lists the user's ticket history rows with date, start station, start time, end station code,
 * line title and price. onCreate builds the adapter and wires the views before loadData queues a
 * JSON GET to the "ticketshistory" CGI for the application's uid. asynload_event_update_json
 * receives the reply, refills myorderList and posts message 1 to the handler, which writes the row
 * count into ordercount. TicketsAdapter binds each row straight from myorderList, so the list and
 * the adapter must change together.
 */
package busy.ranshine.yijuantong.frame;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class kuaiba_search_myorder_page extends asynload_general_activity {
	/**
	 * Application object whose uid is appended to the history query URL.
	 */
	private KeeperSundrySetting app=null;
	private TextView ordercount;
	private TextView myordertime;
	private ImageView ibReback;
	private ListView lgvList;
	private Button conSubmitbtn;
	private Button cancleBtn;
	private LinearLayout llyDisConnect;
	private Button btnRetry;
	private LayoutInflater m_inflater;
	private TextView refdata;
	private int selindex=-1;
	/**
	 * Parsed reply rows, one map per element of "arr"; shared by the adapter and the count label.
	 */
	private List<Map<String,Object>> myorderList=new ArrayList<Map<String,Object>>();
	private TicketsAdapter ticketAdapter;
	/**
	 * Replaced on each loadData or deldata call; the reply dismisses the dialog this field refers
	 * to when the reply arrives.
	 */
	private ProgressDialog progressDialog;

	/**
	 * The adapter is created before initView because initView attaches it to the list. loadData
	 * comes last so the views used by the reply exist. Exceptions are logged and saved to file.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			KeeperApplicationActivity.SetMainActivity(this);
			this.m_inflater = this.getLayoutInflater();
			this.app=(KeeperSundrySetting)this.getApplication();
			View m_vwThe=this.m_inflater.inflate(R.layout.lsvw_kuaiba_searchmyorder, null);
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
	 * Runs on the main thread because it is created during construction. Message 0 resets the
	 * label to zero, 1 writes the current size (5 rows shows 5), and 3 redraws the list. Other
	 * codes are ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				ordercount.setText("总张数：0");
				break;
			case 1:
				ordercount.setText("总张数："+myorderList.size());
				break;
			case 3:
				ticketAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Shows an indeterminate, cancellable dialog, then requests the CGI base plus "uid=" plus
	 * app.uid. The reply is handled in asynload_event_update_json.
	 */
	private void loadData(){
		
			progressDialog=ProgressDialog.show(this, "查询", "正在查询...", true,true);
			this.add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,
					CHelperMisc.getHostCgi("ticketshistory") + "uid=" +app.uid,
					"", false);
	}

	/**
	 * Queues the same ticketshistory request as loadData, so its reply goes through the same
	 * parsing and replaces the list.
	 */
	private void deldata(){

		progressDialog=ProgressDialog.show(this, "查询", "正在查询...", true,true);
		this.add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,
				CHelperMisc.getHostCgi("ticketshistory") + "uid=" +app.uid,
				"", false);	
	}
	
	/**
	 * Looks up the buttons, labels and list, and attaches handlers to them. The list gets the
	 * adapter built in onCreate.
	 */
	private void initView(){
		
		ibReback=(ImageView)findViewById(R.id.backBtn);
		ibReback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				kuaiba_search_myorder_page.this.finish();
			}
		});
		
		conSubmitbtn=(Button)findViewById(R.id.continueSubmitbtn);
		conSubmitbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
		
		cancleBtn=(Button)findViewById(R.id.cancleorderbtn);
		cancleBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
		
		myordertime=(TextView)findViewById(R.id.myordertime);
		ordercount=(TextView)findViewById(R.id.ordercount);
		llyDisConnect=(LinearLayout)findViewById(R.id.llyDisConnect);
		lgvList=(ListView)findViewById(R.id.lgvList);
		lgvList.setAdapter(this.ticketAdapter);
		lgvList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
	}

	/**
	 * Dismisses the dialog on every reply. A missing object or field becomes "null_json" and fails
	 * both tests. Only when "response" equals the fixed text and "result" is "success" is the list
	 * rebuilt. Any other result after a matching response gives a toast, and any other response
	 * changes nothing.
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
					// Clearing first makes each reply replace the list. If any element lacks one
					// of the keys below, get throws, and the list keeps the rows added so far; the
					// adapter is told of them in the catch.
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
					// The adapter is notified at once; the count label is updated later, when the
					// handler processes message 1.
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
		// The same value is returned on every path.
		return false;
	}
	
	/**
	 * Runs on every return to the screen: it hides the disconnect panel and forces the list
	 * visible again.
	 */
	@Override
	protected void onResume() {
		try{
			super.onResume();
			KeeperApplicationActivity.SetMainActivity(this);
			llyDisConnect.setVisibility(View.GONE);
			lgvList.setVisibility(View.VISIBLE);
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
	 * Reads myorderList directly; each item id is its position.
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
		 * Inflates and builds a holder only for a fresh view; recycled views reuse the holder from
		 * their tag. Six of the holder's fields are filled from the row map. A missing key gives
		 * null, its toString throws, and the exception is caught, so that row keeps its previous
		 * text.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try{
			tickectsHolder holder;
			if(convertView==null){
				holder=new tickectsHolder();
				convertView=m_inflater.inflate(R.layout.lsvw_kuaiba_searchmyorder_item, null);
				holder.ticketdate=(TextView) convertView.findViewById(R.id.ticketdate);
				holder.beginTran=(TextView) convertView.findViewById(R.id.beginTran);
				holder.begintime=(TextView) convertView.findViewById(R.id.begintime);
				holder.endTran=(TextView) convertView.findViewById(R.id.endTran);
				holder.endtime=(TextView) convertView.findViewById(R.id.endtime);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.peoCls=(TextView) convertView.findViewById(R.id.peoCls);
				holder.ticketPrice=(TextView) convertView.findViewById(R.id.ticketPrice);
				holder.ticketstate=(TextView) convertView.findViewById(R.id.ticketstate);
				holder.chkItem=(CheckBox) convertView.findViewById(R.id.chkItem);
				convertView.setTag(holder);
			}else{
				holder=(tickectsHolder) convertView.getTag();
			}
			Map<String, Object> map=myorderList.get(position);
			holder.ticketdate.setText(map.get("StartDate").toString());
			holder.beginTran.setText(map.get("StartStationTitle").toString());
			holder.begintime.setText(map.get("StartTime").toString());
			// The end-station text comes from EndupStationCode; the map holds no end-station
			// title.
			holder.endTran.setText(map.get("EndupStationCode").toString());
			holder.name.setText(map.get("LineTitle").toString());
			holder.ticketPrice.setText(map.get("QuanPiao").toString());
			// Recycled rows keep their CheckBox, so setting a new listener on each bind replaces
			// the one left over from the previous row.
			holder.chkItem.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
				}
			});
			
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's views so recycled rows skip repeated findViewById lookups.
	 */
	class tickectsHolder{
		TextView ticketdate;
		TextView beginTran;
		TextView begintime;
		TextView endTran;
		TextView endtime;
		TextView name;
		TextView peoCls;
		TextView ticketPrice;
		TextView ticketstate;
		CheckBox chkItem;
	}

}
