/*
 * Shows a paged list of group-buy deals for one category, city and sort order, with three
 * drop-down panels (category with sub-categories, city, sort) that reset and reload the list when
 * an entry is picked. LoadDataPage builds the request URL from the current keyword or category,
 * the shared city name and sortId, and queues a network task. dispatch_in_bk_get_huodong_list
 * parses the JSON reply: it caches the city and category lists, or turns each deal into a row map
 * appended to source_m_sheet. The file huodong.txt acts as a marker: while it is empty, the first
 * page replaces the sheet and up to five rows are saved to the database, and one second later the
 * handler writes "true" into it. onResume reads the marker to choose between reloading at once and
 * first showing rows from KeeperSundrySetting.mhuodonglist, and a confirmed back press empties it
 * before the process is killed.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.entity.ActivityType;
import busy.ranshine.yijuantong.service.DBServiceTag;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.CheckNetWorkIsAvailable;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.amap.apis.location.LocationSourceActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class main_tuangou_page extends asynlist_general_activity
{
	private KeeperSundrySetting app = null;//application
	private WindowManager wm = null;

	/**
	 * Replaced in onCreate by the "category" intent extra, and sent as the category parameter only
	 * while m_sKeyword is empty.
	 */
	private String category = "美食";
	private boolean isOneCategory = true;
	/**
	 * Sent as the sort parameter; starts at 1 and is later set from the "id" of the chosen
	 * groupSortList entry.
	 */
	private int sortId = 1;

	/**
	 * Static, so it is shared by every instance of this page; onCreate sets it back to 0.
	 */
	public static int SortMethod = 0; // 排序方法index（0：默认）
	private int selCategoryId = 0;    // 一级分类的id号
	
	private TextView priceText; 
	private ImageView pricePic;
	private TextView zheKouText;
	private ImageView zheKouPic;
	private TextView xiaoLiangText;
	private ImageView xiaoLiangPic;
	private ImageView searchBtn;
	private RelativeLayout sortPrice, sortZheKou, sortXiaoLiang; // 三个排序的按钮
	private RelativeLayout rlyType; // 分类视图
	private RelativeLayout cityType;
	private RelativeLayout sortType;
	private ListView gvType;
	private ListView subgvType;
	private ListView cityTypelv;
	private ListView sortTypelv;
	
	private MyAdapter ItemAdapter;
	private MySubAdapter subItemAdapter;
	private CityAdapter cityAdapter;
	private SortAdapter sortAdapter;
	private DBServiceTag dbService;
	private	ImageView	leftSlider;
	private	Button	btnRetry;
	
	/**
	 * Name of the marker file; dispatch_in_bk_get_huodong_list reads the same name as a literal,
	 * so the two must stay equal.
	 */
	private String info = "huodong.txt";
		/*
	判断活动数据是否记入数据库
	 */
	Handler handler = new Handler()   
	{   
		@Override   
		public void handleMessage(Message msg)   
		{   
			try
			{
				// Code 0 is posted with a one-second delay after the first page's rows are saved
				// to the database, and marks that save done by writing "true" to the marker file.
				// Code 100 does nothing.
				switch(msg.what)
				{
					case 100:
						break;
					case 0:
						FileUtil.saveContentToFile(info, "true");
						break;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			super.handleMessage(msg);   
		}
	};
	
	/**
	 * dispatch_in_bk_get_huodong_list posts 0 here when a page comes back with fewer than
	 * m_nPageSize deals; neither 0 nor 1 triggers any action.
	 */
	private Handler finishHandler = new Handler() 
	{  
		public void handleMessage(android.os.Message msg) 
		{  
			switch (msg.what) 
			{
				case 0: 
					break;
				case 1: 
					break; 
			}
		}
	}; 
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	EditText						m_wnd_search_word	= null;
	/**
	 * Returns true once the request is queued, and false if building or queuing it throws; the
	 * error is then logged and appended to the log file.
	 */
	ImageButton						m_wnd_search_invoke	= null;
	
	public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyeword)
	{
		try
		{
			// A null sheet means nothing has been loaded yet, so the counters and the sheet cache
			// start again from zero.
			if (source_m_sheet == null)
			{
				m_nRecordAll 	= 0;
				m_nRecordLoaded = 0;
				
				m_sheet_adapter	= null;
				m_nLoadTime		= 0;
				
				reset_sheet_cache();
			}
			
			// The adapter is built only once, and is attached to listView only in list mode
			// (changeViewMark 1).
			if (m_sheet_adapter == null)
			{
				m_sheet_adapter = new asynlist_adapter(this);	
				// 判断当前是否为列表视图
				if(changeViewMark==1)
				{
					listView.setAdapter(m_sheet_adapter);
				}
			}

			String str_uri;
			
			str_uri = CHelperMisc.getHostCgi("groupbuylist");

			// A non-empty keyword takes the category slot instead of category. For example, after
			// a sub-category tap m_sKeyword holds that sub-title and is sent, while a first-level
			// tap empties it so category is sent.
			if(!m_sKeyword.equals("")){
				str_uri += "&pagefrom=" + nRecordStart + 
						"&pagesize="+ nRecordWant +
						"&category=" + m_sKeyword + "&city=" + KeeperSundrySetting.addressName;
			}
			else{
				str_uri += "&pagefrom=" + nRecordStart + 
						"&pagesize="+ nRecordWant +
						"&category=" + category + "&city=" + KeeperSundrySetting.addressName;
			}
			// sortId is appended on both paths, so every request carries the current sort order.
			str_uri += "&sort=" + sortId;
			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, null, false);
		
			return true;
			}catch(Exception e)
			{
				Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "." + "LoadDataPage ==>" + e.getMessage());
					} catch (IOException ee) {
						Log.e(getClass().getName(), "LoadDataPage ==>" + ee.getMessage());
					}
			}
		return false;
	}
	
	/**
	 * Runs on a background thread for each reply. It returns false on a failed result or a parse
	 * error, and true otherwise, including for the city and category replies and the empty-list
	 * cases.
	 */
	@Override
	public boolean dispatch_in_bk_get_huodong_list(CNetTaskItem pTaskItem)
	{
		try
		{
			
		JSONObject 	json_base	= pTaskItem.m_json_the;
		// A missing JSON body makes result the string "null_json", which then fails the "success"
		// check below.
		String		result = json_base == null ? "null_json" : json_base.getString("result");
		// 根据response字段判断本次调用的命令
		String		response = json_base == null ? "null_json" : json_base.getString("response");

		// 返回有效性判断
		if(!result.equals("success"))
		{
			// Code 274 and the text go to dispatcher_handler, and m_nRecordAll is set to 0.
			Message message = Message.obtain();  
			message.obj = "没有有效数据";	
			message.what = 274;
			dispatcher_handler.sendMessage(message);
			m_nRecordAll	= 0;
			return false;
		}
		// City and category responses are cached to their files and read back into the panels'
		// lists here. Only "load_deallist" touches the sheet.
		if (response.equals("list_city"))
		{
			try {
				FileUtil.saveContentToFile("tuangoucity.txt", json_base.toString());
				KeeperSundrySetting.load_cached_lists();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
		else if(response.equals("list_category"))
		{
			try {
				FileUtil.saveContentToFile("tuangouclass.txt", json_base.toString());
				KeeperSundrySetting.load_cached_lists();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else if(response.equals("load_deallist"))
		{
			try
			{
				// An empty "arr" value, or an empty object while the sheet is still empty, is
				// reported as code 275 and counts as handled (true).
				if(json_base.get("arr").toString().length() == 0)
				{
				Message message = Message.obtain();			
				message.obj = "返回列表为空";		
				message.what = 275;
				dispatcher_handler.sendMessage(message);
				return true;
				}
				JSONObject 	json_obj 	= (JSONObject)json_base.get("arr");
				if(json_obj==null || (json_obj.length() == 0 && source_m_sheet.size() == 0))
				{
					Message message = Message.obtain();			
					message.obj = "返回列表为空";		
					message.what = 275;
					dispatcher_handler.sendMessage(message);
					return true;
				}
				JSONArray arr = json_obj.getJSONArray("deals");
				// loadDataSize is set to the size of this page; a count below m_nPageSize,
				// including 0, signals finishHandler.
				loadDataSize = arr.length();
				if(loadDataSize == 0){
					finishHandler.sendEmptyMessage(0);
				}
				else if(loadDataSize < m_nPageSize){
					finishHandler.sendEmptyMessage(0);
				}
				
				// While the marker file is empty, the rows already in the sheet are dropped so
				// that this page replaces them.
				String dbContent = FileUtil.readContent("huodong.txt");
				if(dbContent.length() == 0)
				{
					source_m_sheet.clear();
				}
				// Both bounds are the same here, because loadDataSize was just set to
				// arr.length().
				for(int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow <arr.length(); ++nIndexRow)
				{
					JSONObject	json_row = arr.getJSONObject(nIndexRow);
					if(json_row == null)
					{
						continue;
					}
					
					String id= json_row.getString("deal_id");
					String title = json_row.getString("title");
					// This local info holds the deal description and hides the field that names
					// the marker file for the rest of the loop.
					String info = json_row.getString("description");
					String price = json_row.getString("current_price");
					String oldprice = json_row.getString("list_price");
					String count = json_row.getString("purchase_count");
					String click_url = json_row.getString("deal_h5_url");
					String pic_url = json_row.getString("s_image_url");
					
					Map<String, Object> map = new HashMap<String, Object>();
					
					map.put("id", id);
					map.put("title", title);
					map.put("info", info);
					map.put("price", price);
					map.put("oldprice", oldprice);
					map.put("count", count);
					map.put("click_url", click_url);
					map.put("pic_url", pic_url);
			
					String	imageName = pic_url.substring(7) ;

					int index = imageName.indexOf("/");
					imageName = imageName.substring(index+1);
					imageName = imageName.replace("/", "_");
					
					map.put("imageName", imageName);
					// Each new row starts without a bitmap and with both image flags set to "no".
					map.put("bmLogo", null);
					map.put("bmFromNet", "no");
					map.put("bmNetToUi", "no");
					source_m_sheet.add(map);
				}
				
				// m_nRecordLoaded follows the sheet size, so the offset of the next page counts
				// every row loaded so far.
				m_nLoadTime ++;	
				m_nRecordLoaded = source_m_sheet.size();
				
				if(dbContent.length() == 0)
				{
					// The old saved items are deleted before the new ones are written.
					dbService.deleteHuoDongItem();
					for(int i = 0; i < source_m_sheet.size(); i++)
					{
						int cyc;
						// The loop saves five rows when there are at least five, and otherwise
						// only the first. For example, 8 rows save rows 0 to 4, and 3 rows save
						// only row 0.
						if(source_m_sheet.size() >= 5)
						{
							cyc = 5;
						}else
						{
							cyc = 1;
						}
						if(i >= cyc)
						{
							break;
						}
						Map<String, Object> map = source_m_sheet.get(i);
						dbService.saveHuoDongItem(map);
					}
					// The marker is written by the handler one second later, on the thread that
					// created the activity.
					handler.sendEmptyMessageDelayed(0, 1000);
				}
				
			}catch(Exception ee)
			{
				ee.printStackTrace();
				return false;
			}
		}
		return true;
		}catch(NullPointerException e)
		{
			// The NullPointerException branch logs exactly as the general branch does; both end by
			// returning false.
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
				} catch (IOException ee) {
					Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + ee.getMessage());
				}
		}
		catch(Exception e)
		{
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
				} catch (IOException ee) {
					Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + ee.getMessage());
				}
		}
		return false;
	}
	
	@Override
	protected void showFirstListViewExcetpion(String sMessage)
	{
		// Swaps the list for the disconnect panel and shows sMessage there; btnRetry later
		// reverses the swap.
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);		//先隐藏进度条，显示“重试”按钮
		TextView txtDisConnect=(TextView) findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(sMessage);
	}
	
	private	void	searchKeyWord()
	{
		TextView searchtext=(TextView)findViewById(R.id.searchEditText);
		m_sKeyword=searchtext.getText().toString();	
		
		// An empty entry does nothing; a longer one is cut to its first 20 characters before it is
		// used.
		if ( m_sKeyword.equals("") )
			return;
		
		if(m_sKeyword.length() > 20)
			m_sKeyword = m_sKeyword.substring( 0, 20 );

		openDetail();
	}
	
	private void	openDetail()
	{
		try
		{
		// Starts a new instance of this same page, passing the keyword both as the "keyword" extra
		// and as the "title" extra.
		Intent intent = new  Intent ();
		intent.setClass(getApplicationContext(),main_tuangou_page.class);
		intent.putExtra("keyword", m_sKeyword);
		intent.putExtra("title", m_sKeyword);
		startActivity(intent);
		}catch(Exception e)
		{
			Log.e(getClass().getName(), "openDetail ==>" + e.getMessage());
			try 
			{
				FileUtil.saveToFile(getClass().getName() + "." + "openDetail ==>" + e.getMessage());
			} catch (IOException ee)
			{
				Log.e(getClass().getName(), "openDetail ==>" + ee.getMessage());
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try 
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			View	m_vwThe = getLayoutInflater().inflate(R.layout.lsvw_tuangou, null);
			setContentView(m_vwThe);
			
			KeeperApplicationActivity.SetMainActivity(this);
			KeeperSundrySetting.isHuoDongPage = true;

			// Because m_sKeyword is non-empty here, the first request sends this value as the
			// category parameter rather than category.
			m_sKeyword = "美食";	
			dbService = new DBServiceTag(this);
			activityType = ActivityType.UI_MAIN_HUODONG;
			
			m_nIdLayoutRow = R.layout.bendishenghuo_list_item;	
			
			wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			
			changeViewMark = 1;
			
			// 首先设置排序默认值是0，是否是点击分类，再设置fasle
			SortMethod = 0;
			isOneCategory = false;
			
			
			// getStringExtra returns null when the extra is absent, so category is then null.
			Intent	intent = getIntent();
			if ( intent != null )
			{
				// 从启动参数中读取分类
				category = intent.getStringExtra( "category" );
			}
			
			sortPrice = (RelativeLayout) findViewById(R.id.sortPrice);
			pricePic = (ImageView) findViewById(R.id.pricePic);
			priceText = (TextView) findViewById(R.id.priceText);
			
			sortZheKou = (RelativeLayout) findViewById(R.id.sortZheKou);
			zheKouPic = (ImageView) findViewById(R.id.zheKouPic);
			zheKouText = (TextView) findViewById(R.id.zheKouText);
			
			sortXiaoLiang = (RelativeLayout) findViewById(R.id.sortXiaoLiang);
			xiaoLiangPic = (ImageView) findViewById(R.id.xiaoLiangPic);
			xiaoLiangText = (TextView) findViewById(R.id.xiaoLiangText);
			
			// The middle header button shows the current city name.
			zheKouText.setText(KeeperSundrySetting.addressName);
			
			btnRetry = (Button)findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					llyDisConnect.setVisibility(View.GONE);
					// 判断当前是否为列表视图
					if (changeViewMark==1){
						listView.setVisibility(View.VISIBLE);
						listView.setProggressBarVisible(true);	//重新显示进度条窗口
					}
					// The retry button reloads the data without clearing the sheet, unlike
					// refreshData.
					TryToLauchLoadData();	//重新加载数据
				}
			});
			
			searchBtn = (ImageView)findViewById(R.id.searchBtn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					Intent intent = new Intent(main_tuangou_page.this, LocationSourceActivity.class
							);
					startActivity(intent);
				}
			});
			
			rlyType = (RelativeLayout)findViewById(R.id.rlyType);
			cityType = (RelativeLayout)findViewById(R.id.cityType);
			sortType = (RelativeLayout)findViewById(R.id.sortType);
			
			gvType = (ListView)findViewById(R.id.gvType);
			subgvType = (ListView)findViewById(R.id.subgvType);
			cityTypelv = (ListView)findViewById(R.id.cityTypelv);
			sortTypelv = (ListView)findViewById(R.id.sortTypelv);

			gvType.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					try 
					{
						// Colours each visible child of the list, grey for the one whose index
						// equals position and white for the rest.
						for (int i = 0; i < gvType.getChildCount(); i++)
						{
							if (i == position)
							{
								gvType.getChildAt(i).setBackgroundColor(
										Color.parseColor("#D9D3D3"));
							} else
							{
								gvType.getChildAt(i).setBackgroundColor(
										Color.parseColor("#FFFFFF"));
							}
						}
						subgvType.setVisibility(View.GONE);
						// The keyword is emptied so that LoadDataPage falls back to the chosen
						// first-level category.
						m_sKeyword = "";
						category = KeeperSundrySetting.huodonglanmu.get(position).get("title").toString();
						priceText.setText(category);
						m_sKeyword = "";
						isOneCategory = true;
						
						// Keeps sortId in step with the sort label. A matching title in
						// groupSortList supplies the id, while the "离我最近" label is replaced by
						// "默认" with sortId 1.
						String sorts = xiaoLiangText.getText().toString();
						if(!sorts.equals("离我最近"))
						{
							for(int i =0; i<KeeperSundrySetting.groupSortList.size(); i++)
							{
								String s = KeeperSundrySetting.groupSortList.get(i).get("title").toString();
								if(s.equals(sorts))
								{
									sortId = Integer.parseInt(KeeperSundrySetting.groupSortList.get(i).get("id").toString());
									break;
								}
							}
						}else
						{
							xiaoLiangText.setText("默认");
							sortId = 1;
						}
						// The list is reloaded before the panels are hidden and the header is
						// styled back to normal.
						refreshData();
						rlyType.setVisibility(View.GONE);
						cityType.setVisibility(View.GONE);
						sortType.setVisibility(View.GONE);
			
						priceText.setTextColor(Color.parseColor("#555555"));
						pricePic.setImageResource(R.drawable.groupbuy_pic);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
			});
			
			subgvType.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					try
					{
						isOneCategory = false;
						// selCategoryId chooses which sub-category list is indexed; the sub-title
						// becomes the keyword and so replaces the category in the next request.
						m_sKeyword = KeeperSundrySetting.huodongsublanmu.get(selCategoryId).get(
								position).get("title").toString();
						priceText.setText(m_sKeyword);
						refreshData();
						subgvType.setVisibility(View.GONE);
						rlyType.setVisibility(View.GONE);
						cityType.setVisibility(View.GONE);
						sortType.setVisibility(View.GONE);
						
						priceText.setTextColor(Color.parseColor("#555555"));
						pricePic.setImageResource(R.drawable.groupbuy_pic);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
			});
			
			cityTypelv.setOnItemClickListener(new ListView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> adapterView,
						View view, int position, long id) 
				{
					try 
					{
						// The city is stored in the shared setting, so it is read by LoadDataPage
						// and by any other page that reads addressName.
						KeeperSundrySetting.addressName = KeeperSundrySetting.groupCityList.get(position).get("title").toString();
						zheKouText.setText(KeeperSundrySetting.addressName);
						refreshData();
						rlyType.setVisibility(View.GONE);
						cityType.setVisibility(View.GONE);
						sortType.setVisibility(View.GONE);
						
						zheKouPic.setImageResource(R.drawable.groupbuy_pic);
						zheKouText.setTextColor(Color.parseColor("#555555"));
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});
			
			sortTypelv.setOnItemClickListener(new ListView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> adapterView,
						View view, int position, long id) 
				{
					try
					{
						// The numeric id comes from the entry's "id" value; a value that is not a
						// number throws and is caught below, before the reload.
						sortId = Integer.parseInt(KeeperSundrySetting.groupSortList.get(position).get("id").toString());
						String s = KeeperSundrySetting.groupSortList.get(position).get("title").toString();
						xiaoLiangText.setText(s);
						refreshData();
						rlyType.setVisibility(View.GONE);
						cityType.setVisibility(View.GONE);
						sortType.setVisibility(View.GONE);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
			});
			
			// Each header button closes the other panels and toggles its own. Opening a panel
			// builds a new adapter over the current shared list, so entries loaded since the last
			// opening appear.
			sortPrice.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					sortType.setVisibility(View.GONE);
					cityType.setVisibility(View.GONE);
					subgvType.setVisibility(View.GONE);
					zheKouPic.setImageResource(R.drawable.groupbuy_pic);
					zheKouText.setTextColor(Color.parseColor("#555555"));
					
					if (rlyType.getVisibility() == View.VISIBLE) 
					{
						rlyType.setVisibility(View.GONE);
						pricePic.setImageResource(R.drawable.groupbuy_pic);
						priceText.setTextColor(Color.parseColor("#555555"));
					} else 
					{
						rlyType.setVisibility(View.VISIBLE);
						pricePic.setImageResource(R.drawable.groupbuy_sel);
						priceText.setTextColor(Color.parseColor("#347BEB"));
						ItemAdapter = new MyAdapter(main_tuangou_page.this, KeeperSundrySetting.huodonglanmu);
						gvType.setAdapter(ItemAdapter);
					}
				}
			});
			
			// The city panel toggles the same way and resets the category header's icon and
			// colour.
			sortZheKou.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					rlyType.setVisibility(View.GONE);
					sortType.setVisibility(View.GONE);
					
					pricePic.setImageResource(R.drawable.groupbuy_pic);
					priceText.setTextColor(Color.parseColor("#555555"));
					
					if (cityType.getVisibility() == View.VISIBLE) 
					{
						cityType.setVisibility(View.GONE);
						zheKouPic.setImageResource(R.drawable.groupbuy_pic);
						zheKouText.setTextColor(Color.parseColor("#555555"));
					} else 
					{
						cityType.setVisibility(View.VISIBLE);
						zheKouPic.setImageResource(R.drawable.groupbuy_sel);
						zheKouText.setTextColor(Color.parseColor("#347BEB"));
						cityAdapter = new CityAdapter(
								main_tuangou_page.this, KeeperSundrySetting.groupCityList);
						cityTypelv.setAdapter(cityAdapter);
					}
				}
			});
			
			// The sort panel only toggles visibility and leaves the header styling unchanged.
			sortXiaoLiang.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					rlyType.setVisibility(View.GONE);
					cityType.setVisibility(View.GONE);
					
					if (sortType.getVisibility() == View.VISIBLE) 
					{
						sortType.setVisibility(View.GONE);
					} else 
					{
						sortType.setVisibility(View.VISIBLE);
						sortAdapter = new SortAdapter(
								main_tuangou_page.this, KeeperSundrySetting.groupSortList);
						sortTypelv.setAdapter(sortAdapter);
					}
				}
			});
			
			llyDisConnect = (LinearLayout)findViewById(R.id.llyDisConnect);
			
			// The scrolling list is set up before the title and city requests are queued.
			init_scrolling_listview();
			net_shift_page_id();
			
			app = (KeeperSundrySetting) getApplication();
			
			// 分类(一级和二级)
			initGroupBuyTitle();
			// 城市信息
			initGroupBuyCity();
			
		} catch (Exception e) 
		{
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
				} catch (IOException ee) {
					Log.e(getClass().getName(), "onCreate ==>" + ee.getMessage());
				}
		}
	}

	/**
	 * The city and category requests both use the HUODONGTITLE task type and differ only in the
	 * host CGI name; their replies come back as "list_city" and "list_category".
	 */
	private	void	initGroupBuyCity(){
		String str_uri = CHelperMisc.getHostCgi("newsearchcity");
		net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONGTITLE_LIST, str_uri, null, false);
	}
	
	private	void	initGroupBuyTitle(){
		String str_uri = CHelperMisc.getHostCgi("groupbuytitle");
		net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONGTITLE_LIST, str_uri, null, false);
	}
	
	/**
	 * Empties both sheets and resets the list and the page id, so the next load starts again from
	 * the first page under the new filters.
	 */
	private void refreshData() 
	{
		try 
		{
			source_m_sheet.clear();
			display_m_sheet.clear();
			init_scrolling_listview();
			net_shift_page_id();

			// 重新加载并显示
			llyDisConnect.setVisibility(View.GONE);
			// 判断当前是否为列表视图
			if (changeViewMark==1){
				// tip_text exists only on the list view, hence the mode check.
				listView.tip_text.setText("正在获取...");
			}
			TryToLauchLoadData();
		} catch (Exception e) 
		{
			Log.e(getClass().getName(), "refreshData ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "refreshData ==>" + e.getMessage());
				} catch (IOException ee) {
					Log.e(getClass().getName(), "refreshData ==>" + ee.getMessage());
				}
		}
	}

	@Override
	protected void onResume()
	{
		try 
		{
		// Every panel is closed and both headers are reset, so returning to the page never shows a
		// panel left open.
		rlyType.setVisibility(View.GONE);
		cityType.setVisibility(View.GONE);
		sortType.setVisibility(View.GONE);

		zheKouPic.setImageResource(R.drawable.groupbuy_pic);
		zheKouText.setTextColor(Color.parseColor("#555555"));
		pricePic.setImageResource(R.drawable.groupbuy_pic);
		priceText.setTextColor(Color.parseColor("#555555"));
		
		KeeperSundrySetting.Init(this);
		KeeperApplicationActivity.SetMainActivity(this);
		KeeperSundrySetting.isHuoDongPage = true;

		// refreshState comes from the base class and gates all reloading here.
		if(refreshState)
		{	// 这里判断异步列表返回时的状态，是显示原有列表数据还是无网络，无数据提示
			llyDisConnect.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			String	content = FileUtil.readContent(info);

			// A non-empty marker means the first page was already saved, so the list is simply
			// reloaded.
			if(content != null && content.length() != 0) 
			{
				listView.setProggressBarVisible(true);		//重新显示进度条窗口	
				TryToLauchLoadData();
			}
			else
			{
				listView.setProggressBarVisible(false);		//隐藏进度条窗口	
				// 首次显示时列表和适配器还没有建立 (LoadDataPage 才建)，缓存的行要先有地方放
				if(source_m_sheet == null)
				{
					reset_sheet_cache();
					m_sheet_adapter = new asynlist_adapter(this);
					listView.setAdapter(m_sheet_adapter);
				}
				if(source_m_sheet != null && display_m_sheet != null)
				{
					source_m_sheet.clear();
					display_m_sheet.clear();
				}
					
				try
				{
					// Rebuilds each cached row as a new map and adds it to both display_m_sheet
					// and source_m_sheet.
					for(int i  =0; i < KeeperSundrySetting.mhuodonglist.size(); i++)
					{
						Map map1 = KeeperSundrySetting.mhuodonglist.get(i);
						
						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("id", map1.get("id"));
						map.put("title", map1.get("title"));
						map.put("info", map1.get("info"));
						map.put("price", map1.get("price"));
						map.put("oldprice", map1.get("oldprice"));
						map.put("count", map1.get("count"));
						map.put("click_url", map1.get("click_url"));
						
						String picurl = (String)map1.get("pic_url");
						map.put("pic_url", picurl);
						// An "icon" value other than "0" is parsed as a resource id, and that
						// bitmap is stored with bmFromNet "yes". Otherwise a non-empty pic_url is
						// turned into a file name the same way the network rows are.
						String url = map1.get("icon").toString();
						map.put("icon", url);

						if(url!=null && !url.equals("0"))
						{
							int id = Integer.parseInt(url);
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);    
							map.put("bmLogo", bitmap);
							map.put("bmFromNet", "yes");
							map.put("bmNetToUi", "no");
						}
						else if(picurl.length()>0)
						{
							String	imageName = picurl.substring(7) ;

							int index = imageName.indexOf("/");
							imageName = imageName.substring(index+1);
							imageName = imageName.replace("/", "_");		// 改用下划线，因为网址中的"/"将无法保存成文件
							
							map.put("imageName", imageName);
							map.put("bmFromNet", "no");
							map.put("bmNetToUi", "no");
						}
						display_m_sheet.add(map);
						source_m_sheet.add(map);
					}
					// The cached rows are shown first; a network reload follows only when a
					// network is detected.
					m_sheet_adapter.notifyDataSetChanged();

					if(CheckNetWorkIsAvailable.detect(this)) 
					{		//如果有网络才去重新刷新页面
						TryToLauchLoadData();
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		super.onResume();
		} catch (Exception e) 
		{
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + e.getMessage());
				} catch (IOException ee) {
					Log.e(getClass().getName(), "onResume ==>" + ee.getMessage());
				}
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// The shared page flag is cleared on pause and on destroy, and set again in onResume.
		KeeperSundrySetting.isHuoDongPage = false;
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		KeeperSundrySetting.isHuoDongPage = false;
	}
	
	/**
	 * Back-to-exit state. isExit is true while a second back press would exit, and hasTask becomes
	 * true once the reset task has run.
	 */
	boolean	isExit = false;
	private Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() 
	{
 
		@Override
		public void run() 
		{
			// Runs 2000 ms after the first back press and turns off the pending exit.
			isExit = false;
			hasTask = true;
		}
	};
	//监听捕捉手机的返回按钮
	@Override
	public boolean onKeyDown(int ikeyCode, KeyEvent event)
	{
		try 
		{
			if (ikeyCode == KeyEvent.KEYCODE_BACK) 
			{
				
				// While any panel is open, back only closes the panels and resets both headers.
				if (rlyType.getVisibility() == View.VISIBLE
						|| cityType.getVisibility() == View.VISIBLE
						|| sortType.getVisibility() == View.VISIBLE) 
				{
					rlyType.setVisibility(View.GONE);
					cityType.setVisibility(View.GONE);
					sortType.setVisibility(View.GONE);
					subgvType.setVisibility(View.GONE);
					
					zheKouPic.setImageResource(R.drawable.groupbuy_pic);
					zheKouText.setTextColor(Color.parseColor("#555555"));
					pricePic.setImageResource(R.drawable.groupbuy_pic);
					priceText.setTextColor(Color.parseColor("#555555"));
				}
				else
				{
					if (!isExit) 
					{
						isExit = true;
						Toast.makeText(this,"再按一次退出程序", Toast.LENGTH_SHORT).show();
						// A TimerTask instance can be scheduled only once, so the task is not
						// scheduled again after it has run.
						if(!hasTask) {
							tExit.schedule(task, 2000);
						}
					} 
					else 
					{
						// Emptying the marker makes the next launch treat the first page as not
						// yet saved to the database.
						FileUtil.saveContentToFile(info, "");	// 将存储内容置为空
						FileUtil.saveContentToFile("shangou.txt", "");
						android.os.Process.killProcess(android.os.Process.myPid());   
					}				
				}
				// Back is always consumed here; any other key goes to the base class.
				return true;
			}
			else 
			{
				return super.onKeyDown(ikeyCode, event);
			}
		} catch (Exception e) 
		{
			Log.e(getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onKeyDown ==>" + e.getMessage());
				} catch (IOException ee) {
					Log.e(getClass().getName(), "onKeyDown ==>" + ee.getMessage());
				}
		}
		return true;
	}
	
	/**
	 * Lists first-level categories by their "title" and hides the row icon.
	 */
	class MyAdapter extends BaseAdapter 
	{
		Context context;
		List<Map<String, Object>> Sort;

		public MyAdapter(Context context, List Sort) 
		{
			this.context = context;
			this.Sort = Sort;
		}

		@Override
		public int getCount()
		{
			return Sort.size();
		}

		@Override
		public Object getItem(int position)
		{
			return Sort.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try 
			{
				if (convertView == null)
				{
					convertView = LayoutInflater.from(context).inflate(
							R.layout.tuangou_familyadapter, null);// 取得ConvertView
				}
				TextView text = (TextView) convertView
						.findViewById(R.id.text);
				RelativeLayout allLinear = (RelativeLayout) convertView.findViewById(R.id.allLinear);
				ImageView ivicon = (ImageView) convertView.findViewById(R.id.image);
				
				text.setText(Sort.get(position).get("title").toString());
				text.setTextColor(Color.BLACK);
			
				ivicon.setVisibility(View.GONE);
			}
			 catch (Exception e) 
			{
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Lists the entries of one sub-category list by their "title" in black.
	 */
	class MySubAdapter extends BaseAdapter 
	{
		Context context;
		List Sort;

		public MySubAdapter(Context context, List Sort) 
		{
			this.context = context;
			this.Sort = Sort;
		}

		@Override
		public int getCount() 
		{
			return Sort.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return Sort.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try 
			{
				if (convertView == null)
				{
					convertView = LayoutInflater.from(context).inflate(
							R.layout.tuangou_sub_familyadapter, null);// 取得ConvertView
				}
				TextView text = (TextView) convertView
						.findViewById(R.id.text);
				text.setText(((Map) Sort.get(position)).get("title").toString());
				text.setTextColor(Color.BLACK);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Lists cities by their "title" in black.
	 */
	class CityAdapter extends BaseAdapter 
	{
		Context context;
		List Sort;

		public CityAdapter(Context context, List Sort) 
		{
			this.context = context;
			this.Sort = Sort;
		}

		@Override
		public int getCount() 
		{
			return Sort.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return Sort.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try
			{
				if (convertView == null) 
				{
					convertView = LayoutInflater.from(context).inflate(
							R.layout.tuangou_city_familyadapter, null);// 取得ConvertView
				}
				TextView text = (TextView) convertView
						.findViewById(R.id.text);
				text.setText(((Map) Sort.get(position)).get("title").toString());
				text.setTextColor(Color.BLACK);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Lists sort options by their "title"; any row titled "离我最近" is hidden.
	 */
	class SortAdapter extends BaseAdapter
	{
		Context context;
		List Sort;

		public SortAdapter(Context context, List Sort) 
		{
			this.context = context;
			this.Sort = Sort;
		}

		@Override
		public int getCount() 
		{
			return Sort.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return Sort.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try 
			{
				if (convertView == null) 
				{
					convertView = LayoutInflater.from(context).inflate(
							R.layout.tuangou_sort_familyadapter, null);// 取得ConvertView
				}
				TextView text = (TextView) convertView
						.findViewById(R.id.text);
				String s = ((Map) Sort.get(position)).get("title").toString();
				text.setText(s);
				// Visibility is set on both branches because a recycled view may arrive hidden
				// from an earlier row.
				if(s.equals("离我最近"))
				{
					convertView.setVisibility(View.GONE);
				}
				else
				{
					convertView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
