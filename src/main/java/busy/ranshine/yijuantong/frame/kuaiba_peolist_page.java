/*
 * Shows the user's saved passengers (name, ID card and adult or child ticket) in a checkable list,
 * and lets the user add or delete them. onCreate builds the views, then loadData queues an
 * asynchronous JSON GET. The reply arrives in asynload_event_update_json, which fills idcardList
 * and posts a message to the handler so the list is redrawn on the main thread. Deleting a row
 * sends a second request; its reply makes the handler drop that row and shift the checked
 * positions. The adapter reads idcardList and selidcardList directly, so each change to the rows
 * is followed by notifyDataSetChanged.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.ServicePreferences;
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

/**
 * Network requests are queued through add_task_to_asynload, which comes from the parent class.
 */
public class kuaiba_peolist_page extends asynload_general_activity{

	private KeeperSundrySetting app = null;
	private TextView hasticket;
	private LinearLayout addpeople;
    private ImageView backBtn;
    private Button ivSubmit;
    private TextView  tracount,tradate,startname,starttime,hours,endname;
    /**
     * Position of the row whose delete icon was last clicked. It is read when the delete reply
     * arrives, so only that row is removed from the list.
     */
    private int selindex;
    //定义用于异步加载业务逻辑的对话框
	private ProgressDialog progressDialog;
	/**
	 * Request code for the add-passenger page; onActivityResult takes a result only when it
	 * carries this code.
	 */
	private final int REQUESTCODE=100;
	private String isdancheng,ishasTicket,allHuors;
	private ListView cardsLV; 
	private boolean isBuyFanCheng=false;
	
	private boolean isSelect=false;
	
	/**
	 * Rows shown by the adapter. Each row is a map with the keys id, title, idcard and
	 * AdultOrChild, all stored as strings.
	 */
	private List<Map<String, Object>> idcardList=new ArrayList<Map<String,Object>>();
	
	private CardsAdapter cardsAdapter;
	private ServicePreferences config_saver;
	
	private String beginDate,endDate,beginTran,endTran,beginTime,endTime,quanPiao,banPiao,shiftNumber,lineID,StartStationCode,EndupStationCode;
	/**
	 * Positions in idcardList of the checked rows, held as Integers in a raw list and read back
	 * through toString and parseInt. They must be shifted down whenever a row before them is
	 * removed.
	 */
	private List selidcardList=new ArrayList();
    private MyDialog dialog;
    
   //用于自定义异步回调操作的处理控制全局变量定义...
	private Handler handler=new Handler(){
		// The handler is created with the activity on the main thread, so these cases run there. 0
		// hides the list after an empty or failed query, 1 shows it after a reload, and 3 removes
		// the deleted row.
		public void handleMessage(Message msg){//接受回调
			try{
				switch(msg.what){
				case 0:
					cardsLV.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "未查到旅客信息！", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					cardsLV.setVisibility(View.VISIBLE);
					cardsAdapter.notifyDataSetChanged();
					break;
				case 3:
					// The row is removed first, then its entry is removed from the checked
					// positions.
					idcardList.remove(selindex);
					for(int i=0;i<selidcardList.size();i++){
						int k=Integer.parseInt(selidcardList.get(i).toString());
						if(k==selindex){
							selidcardList.remove(i);
							break;
						}
					}
					//重设编号
					for(int i=0;i<selidcardList.size();i++){
						int k=Integer.parseInt(selidcardList.get(i).toString());
						// Checked positions above the removed row move down by one. For example,
						// with [1, 4] checked and row 2 deleted, the list becomes [1, 3].
						if(k>=selindex){
							selidcardList.set(i, k-1);
						}
					}
					cardsAdapter.notifyDataSetChanged();
					break;
				}	
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}; 
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	try
    	{
	        super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView, or Android rejects the
	        // request.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        KeeperApplicationActivity.SetMainActivity(this);
	        LayoutInflater m_inflater = getLayoutInflater();
	        app=(KeeperSundrySetting)getApplication();
	    	View m_vwThe = m_inflater.inflate(R.layout.lsvw_people_list, null);
	    	config_saver = new ServicePreferences(this);
	    	
	    	setContentView(m_vwThe);
	    	
	    	// initView must run before loadData, because the reply to the request uses cardsLV and
	    	// cardsAdapter.
	    	initView();
	    	loadData();
    	}
    	catch (Exception ex) {
    		// Any failure during setup is logged and appended to a file rather than rethrown, so
    		// the activity stays open even if it is only partly built.
    		Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
    		
    		try{
    			FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + ex.getMessage());
    		}
    		catch (IOException ex0) {
        		Log.e(getClass().getName(), "onCreate ==>" + ex0.getMessage());
			}
		}
    }
	
	private void initView(){
		try{
			cardsLV=(ListView)this.findViewById(R.id.cardsList);
			// The adapter keeps no list of its own; it reads idcardList from this activity.
			cardsAdapter=new CardsAdapter(getApplicationContext());
			cardsLV.setAdapter(cardsAdapter);
	        
	        backBtn=(ImageView)findViewById(R.id.backBtn);
	        backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {finish();}
			});	        													
	        
	        tracount=(TextView)findViewById(R.id.tracount);
	        tradate=(TextView)findViewById(R.id.tradate);
	        startname=(TextView)findViewById(R.id.startname);
	        starttime=(TextView)findViewById(R.id.starttime);
	        hours=(TextView)findViewById(R.id.hours);
	        endname=(TextView)findViewById(R.id.endname);
	        hasticket=(TextView)findViewById(R.id.hasticket);
	        addpeople = (LinearLayout)findViewById(R.id.addpeople);
	        addpeople.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(kuaiba_peolist_page.this,kuaiba_edituser_page.class);
					// The new passenger comes back to onActivityResult under REQUESTCODE.
					startActivityForResult(intent, REQUESTCODE);
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
		  
	
    //核心事件
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data){
			
			// Only an OK result from the add-passenger page is used. Its extras id, name, idcard
			// and isChild are copied into the same keys that the list query fills, with name
			// stored as title.
			if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE){			
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("id", data.getStringExtra("id"));
				map.put("title", data.getStringExtra("name"));
				map.put("idcard", data.getStringExtra("idcard"));
				map.put("AdultOrChild", data.getStringExtra("isChild"));
				// The new passenger is appended locally with no reload, so it goes last and no
				// selected positions need renumbering. The list is shown again, as a failed or
				// empty query may have hidden it.
				idcardList.add(map);
				cardsLV.setVisibility(View.VISIBLE);
				cardsAdapter.notifyDataSetChanged();				
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	private void loadData()throws Exception{
    try{
    	// Any dialog left from an earlier request is closed so that only one dialog shows. The new
    	// dialog is closed when the reply arrives.
    	if(progressDialog!=null){
			progressDialog.dismiss();
		}		    
		progressDialog = ProgressDialog.show(this,"查询旅客","正在查询保存的旅客信息...", true, true);	    
		// The query needs only the user id; its reply is handled under the response value
		// idcard_list.
		String url=CHelperMisc.getHostCgi("selallcardid") + "uid="+app.uid;
		add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, url, "", false);
    }
	catch (Exception ex) {
		Log.e(getClass().getName(), "loadData ==>" + ex.getMessage());
		
		try{
			FileUtil.saveToFile(getClass().getName() + "." + "loadData ==>" + ex.getMessage());
		}
		catch (IOException ex0) {
    		Log.e(getClass().getName(), "loadData ==>" + ex0.getMessage());
		}
	}
	}
	
   //事件处理回调 ...
		protected boolean asynload_event_update_json(CNetTaskItem task){
			try{	
				// Both the list query and the delete are queued with task id RDST_ASYNLOAD__JSON_GET, so the reply
				// is told apart by its "response" field, not by the task.
				progressDialog.dismiss();
				
				JSONObject json_base = task.m_json_the;
				// A missing object or field gives the marker null_json, which matches neither
				// branch, so such a reply does nothing beyond closing the dialog.
				String response = (json_base!= null && json_base.has("response")) ? json_base.getString("response") : "null_json";
				
				if(response.equals("idcard_list")){
					 String result = (json_base!= null && json_base.has("result")) ? json_base.getString("result") : "null_json";
				     if (!result.equals("success")) {
				    	 handler.sendEmptyMessage(0);
				     }else{
				    	 try{
				    		 // A missing arr gives null, and the loop then throws. The catch below
				    		 // reports this like an empty query, with idcardList already cleared.
				    		 JSONArray json_userlist=(json_base!= null && json_base.has("arr")) ? json_base.getJSONArray("arr") : null;
				    		 // The list is cleared before refilling, so a reload replaces the rows
				    		 // instead of appending to them.
				    		 idcardList.clear();
				    		 for(int i=0;i<json_userlist.length();i++){
				    			 Map<String, Object> map=new HashMap<String, Object>();
				    			 JSONObject json_obj=json_userlist.getJSONObject(i);
				    			 String id=json_obj.getString("id");
				    			 String title=json_obj.getString("title");
				    			 String idcard=json_obj.getString("idcard");
				    			 String AdultOrChild=json_obj.getString("AdultOrChild");
				    			 
				    			 map.put("id", id);
				    			 map.put("title", title);
				    			 map.put("idcard", idcard);
				    			 map.put("AdultOrChild", AdultOrChild);
				    			 idcardList.add(map);
				    		 }
				    		 // The data is already replaced at this point; showing it is left to
				    		 // the handler on the main thread.
				    		 handler.sendEmptyMessage(1);
				    	 }catch(Exception ex){
				    		 handler.sendEmptyMessage(0);
				    		 ex.printStackTrace();
				    	 }
				    	 
				     }
				     
				}		
				else if(response.equals("idcard_del")){
					String result = (json_base!= null && json_base.has("result")) ? json_base.getString("result") : "null_json";
				     if (!result.equals("success")) {
				    	 Toast.makeText(getApplicationContext(), "删除失败！", Toast.LENGTH_SHORT).show();
				     }else{
				    	 Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
				    	 // The row is removed only after the server reports success, using the
				    	 // position saved in selindex when delete was clicked.
				    	 handler.sendEmptyMessage(3);
				     }
				}
		}catch (Exception ex) {
			// Errors outside the inner parse are logged and saved to a file. No message is posted,
			// so the list on screen stays as it was.
			Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + ex.getMessage());
			
			try{
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread_copy_data_to_ui_item ==>" + ex.getMessage());
			}
			catch (IOException ex0) 
	    	{
	    		Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + ex0.getMessage());
			}
   		}
			return false;
		}
	    
	@Override	
    protected void onPause() 
	{
        super.onPause();

	}	
	
	@Override
    protected void onResume() 
    {
    	try
    	{
	        super.onResume();
	        //reset the active activity ...
	        KeeperApplicationActivity.SetMainActivity(this);
    	}
    	catch (Exception ex) {
    		Log.e(getClass().getName(), "onResume ==>" + ex.getMessage());
    		
    		try{
    			FileUtil.saveToFile(getClass().getName() + "  " + "onResume ==>" + ex.getMessage());
    		}
    		catch (IOException ex0) {
    			Log.e(getClass().getName(), "onResume ==>" + ex0.getMessage());
			}
		}
    }

	@Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }
	
	/**
	 * Binds each entry of idcardList to a row with the name, ID card number, ticket type, a delete
	 * icon and a checkbox. Item ids are simply the positions.
	 */
	private class CardsAdapter extends BaseAdapter{
		List<Map<String, Object>> list;
		Context mContext;
		LayoutInflater mInflater;
		
		
		public CardsAdapter(Context context){
			mContext=context;
			mInflater=LayoutInflater.from(mContext);	
		}
		public int getCount() {		
			return idcardList.size();
		}

		public Object getItem(int arg0) {		
			return idcardList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int index, View contentView, ViewGroup parent) {
			try{
				CardHolder holder;
				// Row views are recycled. A view is inflated, and its children cached in a
				// CardHolder tag, only when none is passed in.
				if(contentView==null){
					holder=new CardHolder();
					contentView=mInflater.inflate(R.layout.lsvw_kuaiba_selinfo_item, null);
					
					holder.nametv=(TextView)contentView.findViewById(R.id.name);
					holder.cardidtv=(TextView)contentView.findViewById(R.id.cardid);	
					holder.peoClstv=(TextView)contentView.findViewById(R.id.peoCls);
					holder.delcard=(ImageView)contentView.findViewById(R.id.delcard);
					holder.chkItem = (CheckBox)contentView.findViewById(R.id.chkItem);
				
					contentView.setTag(holder);
				}else{
					holder=(CardHolder)contentView.getTag();
				}
				final Map<String, Object> map=idcardList.get(index);
				
				holder.nametv.setText(map.get("title").toString());
				holder.cardidtv.setText(map.get("idcard").toString());
				// Only the exact value no is labelled as an adult ticket; any other value is
				// labelled as a child ticket.
				if(map.get("AdultOrChild").toString().equals("no")){
					holder.peoClstv.setText("成人票");
				}
				else
				{
					holder.peoClstv.setText("儿童票");
				}
				
				//删除证件
				holder.delcard.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View arg0) {						
						// The position is kept for the handler. The request sends the row's server
						// id, and the reply is told apart by its response field.
						selindex=index;
						progressDialog = ProgressDialog.show(kuaiba_peolist_page.this,"删除","正在删除...", true, true);	
						String url=CHelperMisc.getHostCgi("delcardid")+"uid="+app.uid+"&id="+map.get("id").toString();	
						add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, url, "", false);
					}
				});
				
				
				// A recycled view may still show another row's check. The box is reset first, then
				// checked only if this position is in selidcardList.
				holder.chkItem.setChecked(false);
				for(int i=0;i<selidcardList.size();i++){
					int k=Integer.parseInt(selidcardList.get(i).toString());
					if(k==index){
						holder.chkItem.setChecked(true);
						break;
					}else{
						holder.chkItem.setChecked(false);
					}
				}
				
				// The listener is bound again on every bind so that it captures this row's index.
				// Checking adds the position; unchecking removes its first occurrence.
				holder.chkItem.setOnClickListener(new View.OnClickListener() {				
					public void onClick(View v) {
					  	try{
							if(((CheckBox)v).isChecked()){
								// add boxes the int as an Integer, which the toString and parseInt
								// reads elsewhere expect.
								selidcardList.add(index);
							}else{
								for(int i=0;i<selidcardList.size();i++){
									int k=Integer.parseInt(selidcardList.get(i).toString());
									if(k==index){
										selidcardList.remove(i);
										break;
									}
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
					    	
					}
				});
			}catch(Exception ex){
				ex.printStackTrace();
			 }
			return contentView;
		}
		
		
	}
	
	/**
	 * Child views of one row, cached as the row's tag so that findViewById runs only once per
	 * inflated view.
	 */
	private class CardHolder
	{
		ImageView delcard;
		TextView nametv;
		TextView cardidtv;
		CheckBox chkItem; 
		TextView peoClstv;
		
	}
	    

		
 }
