/*
 * Lets the user pick either a departure station or a destination, depending on whether the "name"
 * extra is "startname" or "endname", and hands the choice back to the caller through setResult.
 * onCreate reads that mode and wires the views in postCreateWnd. Each onResume calls submit and
 * then loadData, which queues one JSON request. When the reply arrives, asynload_event_update_json
 * refills the shared static lists in KeeperSundrySetting in place, and the list adapter reads
 * those lists directly. Destination picking has two levels, tracked by isDCity and dIndex: tapping
 * a city opens its sub-list, and tapping the city header returns that city.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.yijuantong.service.DBServiceSite;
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

public class kuaiba_selsite_page extends asynload_general_activity {
	private KeeperSundrySetting app = null;
	
	private LayoutInflater mInflater;
	
	/**
	 * Holds the station table; each station reply wipes and rewrites it, and allSiteList is then
	 * reloaded from it.
	 */
	private DBServiceSite dbsite;//站点数据库
	private ProgressDialog progressDialog;
	
	private SiteAdapter siteAdapter;//站点适配器
	private ListView allsitelist;//站点列表
	
	private TextView dcity;//一级目的地
	private TextView dcityTwo;//二级目的地
	private ImageView splitLine;//分隔线
	private MyDialog dialog;
	/**
	 * Mode selector copied from the "name" extra; only "startname" and "endname" change behaviour
	 * anywhere in this class.
	 */
	private String typeName = "";
	/**
	 * Title of the city tapped at the first destination level, shown in both header views.
	 */
	private String dname = "";
	private String dnameTwo = "";
	/**
	 * True while the destination list shows a city's second level, so the next row tap returns a
	 * result instead of opening a sub-list.
	 */
	private boolean isDCity = false;
	/**
	 * Position of the tapped city in buyticketcitys; it is also the index of that city's list in
	 * buyticketsubcitys.
	 */
	private int dIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, which runs a few lines
			// below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			KeeperApplicationActivity.SetMainActivity(this);
			LayoutInflater m_inflater=getLayoutInflater();
			app=(KeeperSundrySetting)getApplication();	
			dbsite= new DBServiceSite(getApplicationContext());
			mInflater = LayoutInflater.from(getApplicationContext());
			View m_vwThe=m_inflater.inflate(R.layout.kuaiba_sel_site, null);
			setContentView(m_vwThe);
			
			// typeName must be set before postCreateWnd, because that method picks the adapter's
			// list from it.
			Intent intent = this.getIntent();
			if(intent != null){
				typeName = intent.getStringExtra("name");
			}
			postCreateWnd();
		} catch (Exception e) {
			Log.e(getClass().getName(),"onCreate ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()+"."+"onCreate ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),"onCreate ==>"+e1.getMessage());
			}
		}
	}
	
	private void postCreateWnd(){
		try {
        	dcity=(TextView)findViewById(R.id.dcity);
        	// Steps back from a city's second level to the city list: clears isDCity, hides the
        	// header row and rebinds the adapter to buyticketcitys.
        	dcity.setOnClickListener(new View.OnClickListener() {  
                @Override
                public void onClick(View v) {  
                	isDCity = false;
                	dcity.setVisibility(View.GONE);
                	dcity.setBackgroundColor(Color.parseColor("#FFFFFF"));
                	dcityTwo.setVisibility(View.GONE);
                	splitLine.setVisibility(View.GONE);
                	siteAdapter = new SiteAdapter(KeeperSundrySetting.buyticketcitys);
    				allsitelist.setAdapter(siteAdapter);
    				siteAdapter.notifyDataSetChanged();
                }  
            });
        	dcityTwo=(TextView)findViewById(R.id.dcitytwo);
        	// The second header holds the tapped city's own title, so tapping it returns that city
        	// as the chosen destination with only a "name" extra.
        	dcityTwo.setOnClickListener(new View.OnClickListener() {  
                @Override
                public void onClick(View v) {  
                	String name = dcityTwo.getText().toString();
                	Intent intent = new Intent();
                	intent.putExtra("name", name);
                	setResult(Activity.RESULT_OK, intent);
                	finish();
                }  
            });
        	splitLine=(ImageView)findViewById(R.id.split_line);
        	allsitelist=(ListView)findViewById(R.id.allsitelist);
			// The list may still be empty here; the reply handler fills the same list object later
			// and notifies the adapter.
			if(typeName.equals("startname")){
				siteAdapter = new SiteAdapter(KeeperSundrySetting.allSiteList);//始发站
			}else if(typeName.equals("endname")){
				siteAdapter = new SiteAdapter(KeeperSundrySetting.buyticketcitys);//目的地
			}
			allsitelist.setAdapter(siteAdapter);
    		allsitelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					 try {
						 Map<String,Object> map;
						 // Departure mode finishes on the first tap and returns the station's
						 // "id", converted with toString, together with its "name".
						 if(typeName.equals("startname")){//起点站
								map = KeeperSundrySetting.allSiteList.get(arg2);//获得集合
								String id = map.get("id").toString();//站点id
								String name = (String)map.get("name");//站点名称
								Intent intent = new Intent();
								intent.putExtra("id", id);
								intent.putExtra("name", name);
								setResult(Activity.RESULT_OK, intent);
				               	finish();
						 }else if(typeName.equals("endname")){//目的地
							 // First tap, for example on row 2: records dIndex = 2, shows the city
							 // title in both headers and binds the adapter to
							 // buyticketsubcitys.get(2).
							 if(!isDCity){
								 isDCity = true;
								 dIndex = arg2;
								 map = KeeperSundrySetting.buyticketcitys.get(arg2);
							     dname = map.get("title").toString();
								 dcity.setVisibility(View.VISIBLE);
								 dcity.setText(dname);
								 dcity.setBackgroundColor(Color.parseColor("#cccccc"));
								 dcityTwo.setVisibility(View.VISIBLE);
								 dcityTwo.setText(dname);
								 splitLine.setVisibility(View.VISIBLE);
								 siteAdapter = new SiteAdapter(KeeperSundrySetting.buyticketsubcitys.get(arg2));
							    	allsitelist.setAdapter(siteAdapter);
							    	siteAdapter.notifyDataSetChanged();
							 }else{
								 // Second tap: looks up the row in the sub-list saved at dIndex
								 // and returns its "title" as "name".
								 map = KeeperSundrySetting.buyticketsubcitys.get(dIndex).get(arg2);
							     String name = (String) map.get("title");//站点名称
							     Intent intent = new Intent();
								 intent.putExtra("name", name);
								 setResult(Activity.RESULT_OK, intent);
					             finish();
							 }
						 }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queues exactly one request, for the station list or the city list depending on typeName, and
	 * does nothing for any other mode.
	 */
	private void loadData() throws Exception{
		try {
			if(typeName.equals("startname")){
				// Both modes use task id RDST_ASYNLOAD__JSON_GET. The reply is told apart by its "response" field,
				// not by the task id.
				add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET,CHelperMisc.getHostCgi("kuaibaallzhansite"), "",false);
			}else if(typeName.equals("endname")){
				add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__JSON_GET, CHelperMisc.getHostCgi("newsearchcity"), "", false);
			} 
		} catch (Exception e) {
			Log.e(getClass().getName(),"loadData ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()+"."+"loadData ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),"loadData ==>"+e1.getMessage());
			}
		}
	}

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem theItem) {
		try {
			JSONObject json_base =  theItem.m_json_the;
			String response="null_json";
			if (json_base!=null&&json_base.has("response"))
				response= json_base.getString("response");
			String result="null_json";
			if (json_base!=null&&json_base.has("result"))
				result= json_base.getString("result");
			if (result.equals("success")) {
				if(response.equals("stationlist")){
					// Splits the "arr" object text on ',' and then each piece on ':'. The first
					// and last character of each side are dropped, so the piece "13":"B" yields id
					// 13 and name B. The object's braces are taken off first. The stored list is
					// replaced, not added to, and the shown list is reloaded from it.
					dbsite.deleteSite();
					String[] json_sitelist = json_base.getJSONObject("arr").toString().replaceAll("^\\{|\\}$", "").split(",");
					for (int i = 0; i < json_sitelist.length; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String[] site = json_sitelist[i].split(":");
						map.put("id", site[0].substring(1, site[0].length()-1));
						map.put("name", site[1].substring(1, site[1].length()-1));
						dbsite.saveSiteItem(map);//存放站点信息
					}
					// Cleared and refilled in place rather than replaced, because the adapter
					// keeps a reference to this same list object.
					KeeperSundrySetting.allSiteList.clear();
					KeeperSundrySetting.allSiteList.addAll(dbsite.getSiteList());
					siteAdapter.notifyDataSetChanged();
				} else if(response.equals("list_city")){
					// The city reply's whole JSON text is written to tuangoucity.txt, and its
					// titles become the destination list.
					FileUtil.saveContentToFile("tuangoucity.txt", json_base.toString());
					// 目的地：一级为城市，城市下暂无二级站点，点二级标题即选该城市
					JSONArray json_citylist = json_base.getJSONArray("arr");
					// Both lists are rebuilt together, one empty sub-list per city, so index i in
					// buyticketcitys always lines up with index i in buyticketsubcitys, as the
					// dIndex lookup needs.
					KeeperSundrySetting.buyticketcitys.clear();
					KeeperSundrySetting.buyticketsubcitys.clear();
					for (int i = 0; i < json_citylist.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", json_citylist.getJSONObject(i).getString("title"));
						KeeperSundrySetting.buyticketcitys.add(map);
						KeeperSundrySetting.buyticketsubcitys.add(new ArrayList<Map<String, Object>>());
					}
					// While the second level is shown, the adapter is bound to a sub-list rather
					// than buyticketcitys, so no refresh is sent.
					if (!isDCity) {
						siteAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),"run_in_back_thread_copy_data_to_ui_item ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()+"."+"run_in_back_thread_copy_data_to_ui_item ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),"run_in_back_thread_copy_data_to_ui_item ==>"+e1.getMessage());
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Closes the page when the backBtn view is clicked; no result is set, so the caller receives
	 * RESULT_CANCELED.
	 */
	public void click(View view){
		switch (view.getId()) {
		case R.id.backBtn://返回按钮
			finish();//关闭页面
			break;
		}
	}
	@Override
	protected void onResume() {
		try {
			super.onResume();
			KeeperApplicationActivity.SetMainActivity(this);
			// Reloads on every resume, so the lists are fetched again each time the page comes
			// back to the front.
			submit();
		} catch (Exception e) {
			Log.e(getClass().getName(),"onResume ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()+"  "+"onResume ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),"onResume ==>"+e1.getMessage());
			}
		}
	}
	//站点列表适配器
	class SiteAdapter extends BaseAdapter{
		/**
		 * Stores the caller's list reference, so in-place changes to the shared lists appear after
		 * notifyDataSetChanged.
		 */
		private List<Map<String, Object>> siteList;//站点列表集合
		
		public SiteAdapter(List<Map<String, Object>> allSiteList) {
			this.siteList = allSiteList;
		}
		 
		@Override
		public int getCount() {
			return siteList.size();
		}
		@Override
		public Object getItem(int position) {
			return siteList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from the row position instead.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				SiteHolder holder = null;
				// Reuses recycled row views; the tag holds a SiteHolder so the TextView is looked
				// up only when a row is first inflated.
				if(convertView == null){
					holder = new SiteHolder();
					convertView = mInflater.inflate(R.layout.lsvw_selsite_item, null);
					holder.tvName =(TextView)convertView.findViewById(R.id.newsitename);
					convertView.setTag(holder);
				}else{
					holder = (SiteHolder) convertView.getTag();
				}
				Map<String, Object> map = siteList.get(position); 
				String name = "";
				// Station maps carry "name" and city maps carry "title"; any other mode leaves the
				// row text empty.
				if(typeName.equals("startname")){
					name = (String)map.get("name");
				}else if(typeName.equals("endname")){
					name = (String)map.get("title");
				}
				holder.tvName.setText(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	class SiteHolder{
		TextView tvName;
	}
	
	/**
	 * Wraps loadData so that any exception it throws is logged and saved to file instead of
	 * escaping onResume.
	 */
	private void submit(){
		try {
			loadData();
		} catch (Exception e) {
			Log.e(getClass().getName(),"submit ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()+"."+"submit ==>"+e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),"submit ==>"+e1.getMessage());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
