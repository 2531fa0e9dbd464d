/*
 * Shows a city list the user can scroll, search by exact name and jump through with a side letter
 * bar, headed by the phone's current city. LoadDataPage picks a province from the saved current
 * city and queues a city-list request. dispatch_in_bk__taobao_goods_list fills source_m_sheet from
 * the JSON reply and builds the letter-to-row map, which the letter bar reads through onTouch and
 * findLocation. Geocoding of the network location, first at start and then through the listener,
 * saves the city name to preferences, updates the title and looks up its id in the loaded rows.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.entity.ActivityType;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

/******************************************************************************
 * 类描述：城市列表界面
 ******************************************************************************
 */
public class bendi_shenghuo_list extends asynlist_general_activity implements
		View.OnTouchListener {
	/**
	 * Static, so it holds the last located city for as long as the process lives, not just for one
	 * screen.
	 */
	public static String cityName;
	private ImageView searchCityBtn;
	private EditText searchCityName;

	private RelativeLayout rlyType;
	private GridView gvType;
	private BaseAdapter adapter;
	private LayoutInflater inflater;
	private TextView txtTitle;
	private ImageView ibReback;
	private Button btnRetry;
	private String titleName = "聚划算";
	private ServicePreferences servicePre;
	/**
	 * Maps an upper-case first letter, or "#", to the list row where that letter's run starts;
	 * static and cleared in onCreate before each load.
	 */
	public static HashMap<String, Integer> mAlphaIndexMap = new HashMap<String, Integer>();
	private TextView mDialogText;
	private WindowManager mWindowManager;
	public static List<Map<String, Object>> hotCity = new ArrayList<Map<String, Object>>();
	public static int hotcs = 0;
	private String split = "-";
	private String down = "▼";
	private boolean isFirstLoad = true;

	public String[] guangxi = { "南宁", "桂林", "百色", "北海", "崇左", "防城港", "柳州",
			"贺州", "来宾", "梧州", "贵港", "玉林", "钦州", "防城港", "河池" };
	public String[] shanxi = { "太原", "大同", "朔州", "忻州", "吕梁", "阳泉", "榆次",
			"长治", "晋城", "临汾", "运城" };
	/**
	 * Fixed-size list views over the arrays, used only for contains() checks when choosing the
	 * province in LoadDataPage.
	 */
	List<String> guangxiList = Arrays.asList(guangxi);
	List<String> ShanxiList = Arrays.asList(shanxi);

	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant,
			String sKeyeword) {
		boolean b_succ = false;
		try {
			// Reads the saved current city, not the static field of the same name, so the province
			// follows whatever geocoding last stored.
			String cityName = servicePre.getPreferences().get("curCity");
			Log.i("start","ssssssssss"+cityName);
			// A null sheet means a fresh load, so counters and the cache are reset before the
			// adapter is rebuilt below.
			if (source_m_sheet == null) {
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}
			if (m_sheet_adapter == null) {
				m_sheet_adapter = new asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}
			String str_uri;
			// Guangxi cities ask for prov=gx and Shanxi cities for prov=sx; any other name,
			// including the "getting city" placeholder, falls back to prov=gx.
			if (guangxiList.contains(cityName)) {
				Log.i("start","ssssssssss"+cityName);
				str_uri = CHelperMisc.getHostCgi("newsearchcity") + "&prov=gx";
				net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_CITY_LIST, str_uri, null, false);
			} else if (ShanxiList.contains(cityName)) {
				str_uri = CHelperMisc.getHostCgi("newsearchcity") + "&prov=sx";
				net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_CITY_LIST, str_uri, null, false);
			} else {
				str_uri = CHelperMisc.getHostCgi("newsearchcity") + "&prov=gx";
				net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_CITY_LIST, str_uri, null, false);
			}
			// Success here only means the task was queued; the reply arrives later in
			// dispatch_in_bk__taobao_goods_list.
			b_succ = true;
		} catch (Exception ex) {
			Log.e(getClass().getName(),
					"LoadDataPage ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." +
						"LoadDataPage ==>" + ex.getMessage());
			}catch (IOException e){
				Log.e(getClass().getName(),
						"LoadDataPage ==>" + e.getMessage());
			}
			b_succ = false;
		}
		return b_succ;
	}

	@Override
	protected void showFirstListViewExcetpion(String strException) {
		llyDisConnect.setVisibility(LinearLayout.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);
		// 设置通知没有网络信息
		TextView txtDisConnect = (TextView) this
				.findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(strException);
	}

	@Override
	public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task_thp) {
		boolean b_succ = false;
		try {

			String str_errno = "null_json";
			JSONObject json_base = task_thp.m_json_the;

			// A missing JSON body keeps the "null_json" marker, so only a reply whose result is
			// exactly "success" is parsed.
			if (json_base == null) {
				str_errno = "null_json";
			} else {
				str_errno = json_base.getString("result");
			}
			if (str_errno.equals("success")) {
				JSONArray allCity = (JSONArray) json_base.get("arr");
				Map<String, String> allmap = servicePre.getPreferences();
				Map<String, Object> cityMap = new HashMap<String, Object>();

				// Row 0 is always the current city: the saved name and id when both keys exist,
				// otherwise a placeholder row with id -1 that is also written to preferences.
				if (allmap.containsKey("curCity")
						&& allmap.containsKey("id")) {
					String cityname = allmap.get("curCity");
					String id = allmap.get("id");
					cityMap.put("city", cityname);
					cityMap.put("pinyin", "wu");
					cityMap.put("id", id);
				} else {
					cityMap.put("city", "正在获取当前城市");
					cityMap.put("pinyin", "wu");
					cityMap.put("id", -1);
					servicePre.save("city", "正在获取当前城市");
					servicePre.save("pinyin", "wu");
					servicePre.save("id", "-1");
				}
				{

					source_m_sheet.add(cityMap);
					JSONArray citylist = allCity;
					loadDataSize = citylist.length();
					for (int nIndexRow = 0; nIndexRow < loadDataSize
							&& nIndexRow < citylist.length(); nIndexRow++) {
						json_base = citylist.getJSONObject(nIndexRow);
						if (json_base != null) {
							String city = json_base.getString("title");
							String pinyin = json_base.getString("letters");

							Map<String, Object> map = new HashMap<String, Object>();
							// Every server row gets the same id "5" and an empty province, so
							// getid saves "5" for any city found in the server list.
							map.put("id", "5");
							map.put("privonce", "");
							map.put("city", city);
							map.put("pinyin", pinyin);
							source_m_sheet.add(map);
						}
					}

					String temp = "-1";
					// Records the first row of each run of equal letters. Example: pinyin "wu",
					// "beijing", "baoding", "changsha" at rows 0–3 gives W→0, B→1, C→3; a letter
					// that comes back later after another letter overwrites its earlier index.
					for (int i = 0; i < source_m_sheet.size(); i++) {
						String alpha = (String) source_m_sheet.get(i).get(
								"pinyin");
						// charAt(0) needs a non-empty pinyin; an empty string throws and falls
						// into the generic catch below, which returns false.
						alpha = String.valueOf(alpha.charAt(0)).toUpperCase();
						if (isLetter(alpha)) {
							if (!alpha.equals(temp)) {
								mAlphaIndexMap.put(alpha, i);
								temp = alpha;
							}
						} else {
							mAlphaIndexMap.put("#", 0);
							continue;
						}
					}
				}
				m_nLoadTime++;
				// Loaded count equals the full sheet size, current-city row included, and
				// display_m_sheet points at the same list object.
				m_nRecordLoaded = source_m_sheet.size();
				display_m_sheet = source_m_sheet;
				// 通知界面显示并停止刷新动画
				mHandlerNotifyDataChange.sendEmptyMessage(101);
				b_succ = true;

			} else {
				// 提示出错
				Message message = Message.obtain();
				message.obj = "没有有效数据";
				// Message 274 carries the error text to dispatcher_handler, whose handling lies in
				// the base class.
				message.what = 274;
				dispatcher_handler.sendMessage(message);
				b_succ = false;
			}

		} catch (NullPointerException nullEx) {
			Log.e(getClass().getName(),
					"run_in_back_thread__copy_data_to_ui__list ==>"+nullEx.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>"+nullEx.getMessage());
			}catch (IOException e){
				Log.e(getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			}
			b_succ = false;
		} catch (Exception ex) {
			Log.e(getClass().getName(),
					"run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + ex.getMessage());
			}catch (IOException e){
				Log.e(getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			}
			b_succ = false;
		}
		return b_succ;
	}

	public Handler mHandlerNotifyDataChange = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 101 is also sent by the location code, so a city change refreshes the list
			// and scrolls it back to the top.
			if (msg.what == 101) {// 界面数据更新完毕
				m_sheet_adapter.notifyDataSetChanged();
				refreshState = false;
				// 设置显示以前的列表
				listView.setVisibility(View.VISIBLE);
				// 关闭提示
				listView.setProggressBarVisible(false);
				listView.setSelection(0);
			}
		}
	};

	EditText m_wnd_search_word = null;
	ImageButton m_wnd_search_invoke = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// requestWindowFeature must run before any content is set, hence before super.onCreate
			// and setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			KeeperSundrySetting.isBenDiCity = true;

			LayoutInflater factory = getLayoutInflater();
			View m_vwThe = factory.inflate(R.layout.lsvw_bendi_shenghuo_list,
					null);
			setContentView(m_vwThe);
			changeViewMark = 1;
			// txtTitle must be bound before getCNBylocation below, which writes the located city
			// into it.
			txtTitle = (TextView) findViewById(R.id.txtTitle);


			searchCityName = (EditText) findViewById(R.id.searchCityName);
			searchCityBtn = (ImageView) findViewById(R.id.searchCityBtn);
			searchCityBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String cityName = searchCityName.getText().toString().trim();
					if (cityName.length() == 0){
						Toast.makeText(bendi_shenghuo_list.this,"请输入城市名称！",Toast.LENGTH_SHORT).show();
						return;
					}
					boolean hasCity = false;
					// Exact, case-sensitive match on the "city" field; the first matching row is
					// scrolled to.
					for (int j = 0; j < source_m_sheet.size(); j++) {
						if (source_m_sheet.get(j).get("city").equals(cityName)){
							listView.setSelection(j);
							hasCity = true;
							break;
						}
					}
					if (!hasCity){
						Toast.makeText(bendi_shenghuo_list.this,"没有找到该城市！",Toast.LENGTH_SHORT).show();
					}
				}
			});

			activityType = ActivityType.UI_CITY_LIST;

			inflater = LayoutInflater.from(this);
			// The static maps survive earlier screens, so they are emptied before the new load
			// fills them.
			mAlphaIndexMap.clear();
			hotCity.clear();
			// servicePre must exist before getCNBylocation, which saves to it; the placeholder
			// saved first is what onResume checks for.
			servicePre = new ServicePreferences(this);
			servicePre.save("curCity", "正在获取当前城市...");
			getCNBylocation(getApplicationContext());// 获取当前城市
			// 右边选择首字母

			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mLinearLayout = (LinearLayout) findViewById(R.id.ll_indicator);
			// One weighted TextView per letter with height 0 and weight 1, so the bar's height is
			// split evenly; onTouch relies on that equal split.
			for (int i = 0; i < LETTERS.length; i++) {
				TextView textView = new TextView(this);
				textView.setText(LETTERS[i]);
				textView.setTextSize(14);
				textView.setTextColor(Color.parseColor("#6C6C6C")); // 字体颜色

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
				textView.setLayoutParams(param);
				textView.setGravity(Gravity.CENTER);
				textView.setPadding(4, 0, 2, 0); // 邻间隔

				mLinearLayout.addView(textView);
			}
			mLinearLayout.setOnTouchListener(this);
			mDialogText = (TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.list_position, null);
			mDialogText.setVisibility(View.INVISIBLE);
			// The floating letter overlay is added through mHandler.post, so it runs on a later
			// pass of the main loop instead of inside onCreate.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
							PixelFormat.TRANSLUCENT);

					mWindowManager.addView(mDialogText, lp);
				}
			});

			ibReback = (ImageView) findViewById(R.id.ibReback);
			ibReback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			btnRetry = (Button) findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the adapter makes LoadDataPage create and attach a new one on the
					// retry.
					m_sheet_adapter = null;
					llyDisConnect.setVisibility(LinearLayout.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setProggressBarVisible(true);
					TryToLauchLoadData();
				}
			});
			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);

			// 设置默认的cell布局的定义
			m_nIdLayoutRow = R.layout.list_item;
			init_scrolling_listview();

			// 进入主题
			net_shift_page_id();
		} catch (Exception ex) {
			Log.e(getClass().getName(),
					"onCreate ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." +
						"onCreate ==>" + ex.getMessage());
			}catch (IOException e){
				Log.e(getClass().getName(),
						"onCreate ==>" + e.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		try {
			KeeperSundrySetting.isBenDiCity = true;
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			Map<String, String> curCity = servicePre.getPreferences();
			if (curCity.containsKey("curCity")) {
				String cnName = curCity.get("curCity");
				// The placeholder text is shown as is; any other saved name gets the "当前城市-"
				// prefix.
				if (cnName.equals("正在获取当前城市...")) {
					txtTitle.setText("正在获取当前城市...");
				} else {
					txtTitle.setText("当前城市-" + cnName);
				}
			} else {
				txtTitle.setText("正在获取当前城市...");
			}
			// refreshState is cleared by the 101 handler, so a reload on resume happens only while
			// it is still set.
			if (refreshState) {
				m_sheet_adapter = null;
				llyDisConnect.setVisibility(LinearLayout.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setProggressBarVisible(true);
				TryToLauchLoadData();
			}
			super.onResume();
		} catch (Exception ex) {
			Log.e(getClass().getName(),
					"onResume ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." +
						"onResume ==>"+ ex.getMessage());
			}catch (IOException e){
				Log.e(getClass().getName(),
						"onResume ==>"+ e.getMessage());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		KeeperSundrySetting.isBenDiCity = false;
		// Hides the letter overlay so it does not stay on screen while the activity is in the
		// background.
		removeWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KeeperSundrySetting.isBenDiCity = false;
		((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		// The overlay was added to the WindowManager directly, so it must be removed here along
		// with the location listener.
		mWindowManager.removeView(mDialogText);
	}

	private final class RemoveWindow implements Runnable {
		@Override
		public void run() {
			removeWindow();
		}
	}

	private RemoveWindow mRemoveWindow = new RemoveWindow();

	private void removeWindow() {
		mDialogText.setVisibility(View.INVISIBLE);
	}

	Handler mHandler = new Handler();
	/** 侧边字母栏 **/
	private static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H",
			"J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
	private LinearLayout mLinearLayout;
	/**
	 * Always 22, since LETTERS skips I, O, U and V.
	 */
	private int mLettersLength = LETTERS.length;

	private boolean isLetter(String str) {
		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		Matcher m = pattern.matcher(str);
		return m.matches();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String letter = null;
		try {
			// Converts touch height to a letter index. Example: a 660 px bar gives 30 px per
			// letter, and a touch at y=95 gives index 3, which is "D".
			int unitHeight = v.getHeight() / mLettersLength;
			/** 按触摸位置换算成字母序号 **/
			int showStringIndex = (int) event.getY() / unitHeight;
			// Moves above or below the bar fall into the else branch, which clears the highlight
			// and hides the overlay.
			if (showStringIndex >= 0 && showStringIndex <= mLettersLength - 1) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:

						for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
							TextView textView1 = (TextView) mLinearLayout.getChildAt(i);
							textView1.setTextColor(Color.parseColor("#FFFFFF"));// 字体颜色
						}
						letter = LETTERS[showStringIndex];
						findLocation(letter);
						break;
					case MotionEvent.ACTION_UP:
						mLinearLayout.setBackgroundResource(R.drawable.zimusuoyin);
						for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
							TextView textView1 = (TextView) mLinearLayout.getChildAt(i);
							textView1.setTextColor(Color.parseColor("#6C6C6C"));// 字体颜色
						}

						// Removing a pending hide before posting it keeps at most one queued
						// removal.
						mHandler.removeCallbacks(mRemoveWindow);
						mHandler.post(mRemoveWindow);

						break;
					case MotionEvent.ACTION_MOVE:
						letter = LETTERS[showStringIndex];
						findLocation(letter);

						break;
					default:
						break;
				}
			} else {
				mLinearLayout.setBackgroundResource(R.drawable.zimusuoyin);
				mHandler.removeCallbacks(mRemoveWindow);
				mHandler.post(mRemoveWindow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always consumes the event, so the bar keeps getting MOVE and UP for the whole gesture.
		return true;
	}

	private void findLocation(String letter) {
		// Letters with no city run do nothing: no highlight, no overlay and no scroll.
		if (mAlphaIndexMap.containsKey(letter)) {
			mLinearLayout.setBackgroundResource(R.drawable.zimusuoyin_sel);

			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(letter);
			int menuIndex = mAlphaIndexMap.get(letter);
			listView.setSelection(menuIndex);
		}
	}

	public void getid(String name) {
		// Returns quietly until the list is loaded; on the first match the row's id is saved under
		// "id".
		if (source_m_sheet == null || source_m_sheet.size() == 0) {
			return;
		}
		for (int c = 0; c < source_m_sheet.size(); c++) {
			Map<String, Object> m = source_m_sheet.get(c);
			if (m.get("city").equals(name)) {
				servicePre.save("id", (String) m.get("id"));
				break;
			}
		}
	}

	private static Geocoder geocoder;

	/** 根据手机提供的信息 获取城市名称 **/
	public void getCNBylocation(Context mContext) {
		geocoder = new Geocoder(mContext);
		// 获取位置信息
		// 获取定位服务
		LocationManager locationManager = null;
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// 查找服务信息
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false); // 不要求海拔
		criteria.setBearingRequired(false); // 不要求方位
		criteria.setCostAllowed(false); // 不允许有花费
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

		String provider = LocationManager.NETWORK_PROVIDER;
		// 获得上次已知的位置
		Location location = locationManager.getLastKnownLocation(provider);
		// The last known network fix may be null, and then updateWithNewLocation geocodes latitude
		// 0, longitude 0.
		String queryed_name = updateWithNewLocation(location);
		if ((queryed_name != null) && (queryed_name.length() != 0)) {
			cityName = queryed_name;

			servicePre.save("curCity", cityName);
			getid(cityName);
			txtTitle.setText("当前城市-" + cityName);
			mHandlerNotifyDataChange.sendEmptyMessage(101);
		}
		// 监听位置变化，5分钟一次，距离1000米以上，在 onDestroy 中取消监听
		locationManager.requestLocationUpdates(provider, 300000, 1000,
				locationListener);
	}

	/**
	 * Geocodes at most one address and returns its locality minus the last character, or "" when
	 * nothing is found. Example: "南宁市" becomes "南宁". It also saves the name, updates the title,
	 * calls getid and posts 101 itself.
	 */
	private String updateWithNewLocation(Location location) {
		String mcityName = "";
		// 获取地址
		double lat = 0;
		double lng = 0;
		List<Address> addList = null;
		// 纬度
		if (location != null) {
			lat = location.getLatitude();
			// 经度
			lng = location.getLongitude();
		} else {
			System.out.println("无法获取地理信息");
		}
		try {
			// On IOException addList stays null, so the method returns "".
			addList = geocoder.getFromLocation(lat, lng, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (addList != null && addList.size() > 0) {
			for (int i = 0; i < addList.size(); i++) {
				Address add = addList.get(i);
				mcityName += add.getLocality();
			}
		}
		// The trimmed name goes both to preferences and to getid, so it must match the "city"
		// field of the list rows for the id to be found.
		if (mcityName.length() != 0) {
			// 去掉城市名末尾的一个字符
			servicePre.save("curCity",
					mcityName.substring(0, mcityName.length() - 1));
			txtTitle.setText("当前城市-"
					+ mcityName.substring(0, mcityName.length() - 1));
			getid(mcityName.substring(0, mcityName.length() - 1));
			mHandlerNotifyDataChange.sendEmptyMessage(101);
			mcityName = mcityName.substring(0, mcityName.length() - 1);
		}
		return mcityName;
	}

	private final LocationListener locationListener = new LocationListener() {
		String tempCityName;

		@Override
		public void onLocationChanged(Location location) {
			// An empty result leaves the saved city, title and id as they were.
			tempCityName = updateWithNewLocation(location);
			if ((tempCityName == null) || (tempCityName.length() == 0)) {
				return;
			} else {
				cityName = tempCityName;
				servicePre.save("curCity", cityName);
				getid(cityName);
				txtTitle.setText("当前城市-" + cityName);
				mHandlerNotifyDataChange.sendEmptyMessage(101);
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			// With the provider off there is no fix, so this geocodes the 0,0 point through
			// updateWithNewLocation(null).
			tempCityName = updateWithNewLocation(null);
			if ((tempCityName == null) || (tempCityName.length() == 0)) {
				return;
			} else {
				cityName = tempCityName;
				servicePre.save("curCity", cityName);
				getid(cityName);
				txtTitle.setText("当前城市-" + cityName);
				mHandlerNotifyDataChange.sendEmptyMessage(101);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};
}
