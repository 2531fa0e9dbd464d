/*
 * Runs the app's home screen, fed by the network task service and by push broadcasts. onCreate
 * builds the UI, queues requests for the service host, both category lists and the version check,
 * sizes the two category grids from screen width, and starts ad auto-scroll and AMap location.
 * Responses come back on background threads through the dispatch_in_bk_* overrides, which fill
 * shared lists on the application object and hand UI work to the main thread through handlers or
 * runOnUiThread. Each onResume rebuilds the ad list from the ads.txt cache or refetches it after
 * 12 hours. A push broadcast opens a dialog and, when it carries an endtime, also posts a
 * notification and stores the message.
 */
package busy.ranshine.yijuantong.frame;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.control.AdPictureGallery;
import busy.ranshine.yijuantong.entity.PushMessage;
import busy.ranshine.yijuantong.frame.adapter.OfficialPageTagitemAdapter;
import busy.ranshine.yijuantong.frame.user.ui_user_push_message;
import busy.ranshine.yijuantong.service.DBServicePushmessage;
import busy.ranshine.yijuantong.service.DBServiceTag;
import busy.ranshine.yijuantong.service.MessageService;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both the platform and the AMap location listeners, but only the AMap callback does
 * any work; the platform callbacks have empty bodies.
 */
public class main_new_official_page extends asynlist_general_activity implements LocationListener, AMapLocationListener {

	// 图片广告
	private AdPictureGallery ggAds;
	// 广告信息集合
	private List<Map<String, Object>> adsList;

	private Dialog dialog;

	/**
	 * Index of the navigation dot currently drawn as selected; changePointView resets this dot
	 * before highlighting the new one.
	 */
	private int positon = 0;
	/**
	 * onResume clears this flag; the poll thread in initAds sees it false, wakes the paused scroll
	 * task, then sets it back to true.
	 */
	public boolean timeFlag = true;
	/**
	 * Shared between the Timer thread that runs it, the poll thread and the main thread, and used
	 * as the monitor for waking the scroll task.
	 */
	public ImageTimerTask timeTaks=null;
	private ScrollView scrollView;
	private GridView mGridView;
	private MAdapter mAdapter;

	private GridView serviceGV;
	private ServiceAdapter serAdapter;

	private TextView citytv;

	private LinearLayout xiala;
	private LinearLayout shangla;

	private int galleryPositon = 0;

	private Thread timeThread=null;
	/**
	 * Runs ImageTimerTask every 5 seconds on its own single thread; onDestroy cancels it.
	 */
	private Timer autoGallery = new Timer();
	/**
	 * Set to true only in onDestroy, which ends the poll thread's loop after its current 1.5 s
	 * sleep.
	 */
	private boolean timeThreadState = false;
	private LinearLayout llyHuaCeNavigate;// 广告导航点
	private List<ImageView> huaCeNavigate = new ArrayList<ImageView>();
	/**
	 * Name of the file that receives the raw ads JSON in dispatch_in_bk__custom_data.
	 */
	private String info = "";
	private ServicePreferences preferencesService = null;
	/**
	 * Created in onCreate on the main thread, so resetAdsList can post UI work through it from a
	 * network callback thread.
	 */
	private Handler updateUIHandler = null;
	private pushMessageBroad pushMessBroad = null;
	/**
	 * ImageTimerTask runs on the Timer thread, so it sends the target position here and the
	 * gallery selection changes on the main thread.
	 */
	private Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ggAds.setSelection(msg.getData().getInt("pos"));
		}
	};
	private Intent messageIntent = null;

	/**
	 * Holds the last text received by pushMessHandler; uriHandler reads it to decide whether to
	 * open a web page.
	 */
	private String pushMessageText = null;
	/**
	 * Two-step push pipeline: what 1 posts the status bar notification, and PushMessage then sends
	 * what 2 back here, so a message is saved only after its notification was shown.
	 */
	private Handler push_handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			String message=bundle.getString("message");
			String endtime=bundle.getString("endtime");
			switch (msg.what) {
			case 1:
				PushMessage(message,endtime);
				break;
			case 2:
				// The save time is taken when case 2 runs, formatted as yyyy-MM-dd HH:mm:ss, while
				// endtime is passed through as received.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now = new Date();
				String pushTime = dateFormat.format(now);
				PushMessage pushMess=new PushMessage(message,pushTime,endtime);
			
				SavePushMessage(pushMess);
				break;
				
			}
		
		}
	};

	/**
	 * Moves the highlight from dot positon to dot cur. If either index has no child view, for
	 * example cur 5 with three dots, it returns without changing positon. Example: positon 0, cur
	 * 2 sets dot 0 to point and dot 2 to point_sel, and positon becomes 2.
	 */
	public void changePointView(int cur) {
		try {
			LinearLayout pointLinear = (LinearLayout) findViewById(R.id.llyHuaCeNavigate);
			View view = pointLinear.getChildAt(positon);
			View curView = pointLinear.getChildAt(cur);
			if (view == null || curView == null) {
				return;
			}

			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.point);
			curPointView.setBackgroundResource(R.drawable.point_sel);
			positon = cur;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Handler huaCeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Opens MyDialog with the pushed text; a null or empty text opens nothing, though
	 * pushMessageText is still overwritten.
	 */
	private Handler pushMessHandler = new Handler() {
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();
			pushMessageText = data.getString("pushMessage");
			try {
				if (pushMessageText!=null&&!"".equals(pushMessageText)) {
					Intent intent = new Intent(main_new_official_page.this, MyDialog.class);
					intent.putExtra("str", pushMessageText);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	// 对话框中按钮的单击处理方法
	public Handler uriHandler = new Handler() {
		// 得到单击的消息，即按钮的值
		@Override
		public void handleMessage(Message msg) {
			// Requires pushMessageText to have been set by pushMessHandler before a click arrives
			// here.
			Log.i("test", "收到单击推送消息的事件");
			// Only text starting with "http:" is treated as a link; it opens in webview_load_page
			// and closes the dialog if one is held.
			if (pushMessageText.startsWith("http:")) {

				messageIntent = new Intent(main_new_official_page.this, webview_load_page.class);
				messageIntent.putExtra("content", pushMessageText);
				startActivity(messageIntent);
				if (dialog != null)
					dialog.dismiss();
			}
		}
	};

	/**
	 * The fixed notification id 1000 means each new push replaces the previous entry in the status
	 * bar. A text starting with "http:" opens webview_load_page when tapped; any other text opens
	 * ui_user_push_message. Both receive the text as the "content" extra.
	 */
	private void PushMessage(String pushMessage,String endtime) {
		int messageNotificationID = 1000;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.push_view);
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.text, pushMessage);

		Intent messageIntent;
		if (pushMessage.startsWith("http:")) {

			messageIntent = new Intent(this, webview_load_page.class);
		} else {
			messageIntent = new Intent(this, ui_user_push_message.class);
		}
		messageIntent.putExtra("content", pushMessage);

		Notification messageNotification = new Notification();
		messageNotification.icon = R.drawable.icon;
		messageNotification.tickerText = "";
		messageNotification.contentView = contentView;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		PendingIntent messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		messageNotification.contentIntent = messagePendingIntent;
		messageNotification.tickerText = pushMessage;
		Log.i("start", "首页加载中发送推送消息");

		messageNotificatioManager.notify(messageNotificationID, messageNotification);

		// Sends the same text and endtime back to push_handle as what 2, which timestamps and
		// stores the message.
		Message mess = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("message", pushMessage);
		bundle.putString("endtime", endtime);
		String upMess = bundle.getString("message");
		mess.setData(bundle);
		mess.what = 2;

		push_handle.sendMessage(mess);

	}

	/**
	 * Keeps the push table bounded: at 10 or more rows the row with the smallest id is deleted
	 * before the new one is saved, so a full table of 10 stays at 10. Errors are only logged, to
	 * logcat and to FileUtil's log file.
	 */
	private void SavePushMessage(PushMessage pushMessage) {
		try {

			DBServicePushmessage pushMessService = new DBServicePushmessage(getApplicationContext());
			long count = pushMessService.getCount();
			if (count >= 10) {
				pushMessService.deleteMinId();
			}
			pushMessService.save(pushMessage);

		} catch (Exception e) {
			Log.e(getClass().getName(), "SavePushMessage ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "SavePushMessage ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "SavePushMessage ==>" + e1.getMessage());
			}

		}
	}

	// 启动服务
	public void startPushMessService() {
		// Starts MessageService; pushMessageBroad handles broadcasts whose "endtime" extra is set.
		Intent intent = new Intent(this, MessageService.class);
		startService(intent);
	}

	/**
	 * The whole setup runs in one try block, so an exception stops every later step and is only
	 * logged. imageSize and addhight are computed before setValue reads them, and initView runs
	 * first so the grids exist. updateUIHandler is created before initCacheInfo, because
	 * setAdsList can reach resetAdsList, which posts through it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);

			// 初始化应用程序
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			// getCurService, loadClassList and loadDataUpdate read fields of app, so it must be
			// assigned before them.
			app = (KeeperSundrySetting) this.getApplication();
			// 初始化首选项服务
			preferencesService = new ServicePreferences(this);

			dbService = new DBServiceTag(getApplicationContext());

			getCurService();
			pushMessBroad = new pushMessageBroad();
			IntentFilter filter = new IntentFilter("com.pushbroad.send");
			// Only senders holding the package's PUSH_MESSAGE permission reach this receiver;
			// onDestroy unregisters it.
			registerReceiver(pushMessBroad, filter, getPackageName() + ".permission.PUSH_MESSAGE", null);
			// Must come before setContentView; Android rejects window features requested after
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			m_inflater = getLayoutInflater();

			View m_vwThe = m_inflater.inflate(R.layout.lsvw_first, null);

			setContentView(m_vwThe);

			// Obtains a page id from CNetTaskDaemonSvc and decodes the shared placeholder bitmaps.
			net_shift_page_id();

			imageSize = getImageSize();

			addhight = getTagRowHeight();

			initView();

			loadClassList();

			// 初始化界面监听处理
			initControl();
			setValue();

			loadDataUpdate();
			startPushMessService();

			// 清理图片缓存文件夹
			clearCache();

			updateUIHandler = new Handler();

			enableMyLocation();
			initCacheInfo();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}

		}
	}

	/**
	 * Asks the AMap network provider for updates no more often than every 30000 ms or 500 m.
	 * Twelve seconds later delayAble stops location if no fix has arrived.
	 */
	private void enableMyLocation() {

		aMapLocManager = LocationManagerProxy.getInstance(this);

		aMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 30000, 500, this);// 间隔时间(毫秒)、距离(米)

		// A Handler created here on the main thread runs delayAble on the main looper.
		new Handler().postDelayed(delayAble, 12000);
	}

	/**
	 * 移除定位请求
	 */
	private void stopLocation() {
		// 停止定位，并且注销监听器
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		// Nulling the manager makes a second call a no-op, which matters because both delayAble
		// and onPause call this method.
		aMapLocManager = null;
	}

	private Runnable delayAble = new Runnable() {

		@Override
		public void run() {

			// aMapLocation stays null until onLocationChanged(AMapLocation) receives a non-null
			// fix.
			if (aMapLocation == null) {
				stopLocation();
			}
		}
	};

	/**
	 * Required by LocationListener; all fixes arrive through the AMap overload below.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			KeeperSundrySetting.lon = geoLng;
			KeeperSundrySetting.lat = geoLat;
			aMapLocation = location;
			if (!KeeperSundrySetting.isSelCurCity) {
				KeeperSundrySetting.addressName = location.getCity();
				if (KeeperSundrySetting.addressName.endsWith("市")) {
					KeeperSundrySetting.addressName = KeeperSundrySetting.addressName.substring(0, KeeperSundrySetting.addressName.length() - 1);
				}
				KeeperSundrySetting.cityCode = location.getCityCode();
				localHandler.sendEmptyMessage(1);
			}
			preferencesService.save("curCity", KeeperSundrySetting.addressName);
		}

	}

	/**
	 * Updates the city label on the main thread after onLocationChanged changes addressName.
	 */
	private Handler localHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			citytv.setText(KeeperSundrySetting.addressName);
		}
	};

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	private void initView() {
		try {
			// scrollView is assigned twice below; the second lookup, R.id.scrollView, decides
			// which view it holds.
			scrollView = (ScrollView) findViewById(R.id.mScrollView);
			mGridView = (GridView) findViewById(R.id.mGridView);
			scrollView = (ScrollView) findViewById(R.id.scrollView);
			scrollView.setHorizontalScrollBarEnabled(false);
			serviceGV = (GridView) findViewById(R.id.serviceGV);
			citytv = (TextView) findViewById(R.id.city);
			citytv.setText(KeeperSundrySetting.addressName);
			// Tapping the city name opens bendi_shenghuo_list.
			citytv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(main_new_official_page.this, bendi_shenghuo_list.class);
					startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 设置首页标签的行高
	private int getTagRowHeight() {
		// Picks a grid row height from the screen width in pixels; for example, a width of 480
		// falls into the 500 bucket and gives 105. Widths above 1000 keep the starting value of
		// 70. H is read but not used.
		int addhight = 70;

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;

		if (W <= 240) {
			addhight = 70;
		} else if (W <= 350) {
			addhight = 90;
		} else if (W <= 500) {
			addhight = 105;
		} else if (W <= 600) {
			addhight = 120;
		} else if (W <= 700) {
			addhight = 145;
		} else if (W <= 800) {
			addhight = 155;
		} else if (W <= 900) {
			addhight = 175;
		} else if (W <= 1000) {
			addhight = 205;
		}

		return addhight;
	}

	// 首页标签的图片大小
	private int[] getImageSize() {
		// Maps screen width to three size values; only size[0] is read here, as the side of
		// MAdapter's square icon. Example: width 720 falls into the 800 bucket and gives {90, 310,
		// 15}. Widths above 1000 keep {135, 500, 30}.
		int[] size = { 135, 500, 30 };

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;
		Log.i("start", "Width = " + W);
		Log.i("start", "Height = " + H);
		if (W <= 240) {
			size[0] = 40;
			size[1] = 140;
			size[2] = 1;
		} else if (W <= 350) {
			size[0] = 55;
			size[1] = 180;
			size[2] = 3;

		} else if (W <= 500) {
			size[0] = 61;
			size[1] = 210;
			size[2] = 5;

		} else if (W <= 600) {
			size[0] = 71;
			size[1] = 240;
			size[2] = 8;

		} else if (W <= 700) {
			size[0] = 85;
			size[1] = 290;
			size[2] = 13;

		} else if (W <= 800) {
			size[0] = 90;
			size[1] = 310;
			size[2] = 15;
		} else if (W <= 900) {
			size[0] = 100;
			size[1] = 350;
			size[2] = 18;

		} else if (W <= 1000) {
			size[0] = 115;
			size[1] = 410;
			size[2] = 25;
		}

		return size;
	}

	/**
	 * Sets fixed grid heights from the item count and row height: mGridView uses 4 columns,
	 * serviceGV 2. Example with addhight 105 and 10 items: 10/4 rounds up to 3 rows, so the height
	 * is 315 + 10 = 325. With 90 and 5 service items, 3 rows give 270 - 10 = 260. Empty lists give
	 * 10 and -10. Fresh adapters are created on every call.
	 */
	private void setValue() {
		try {
			mAdapter = new MAdapter(getApplicationContext());

			int hotSearchHeight;
			if (app.benDiList.size() % 4 == 0) {
				hotSearchHeight = (app.benDiList.size() / 4) * addhight;
			} else {
				hotSearchHeight = (app.benDiList.size() / 4 + 1) * addhight;
			}
			mGridView.getLayoutParams().height = hotSearchHeight + 10;

			Log.i("start", "aaaaaaaaa+++" + mGridView.getLayoutParams().height);
			mGridView.setAdapter(mAdapter);

			serAdapter = new ServiceAdapter(getApplicationContext());

			int hotSearchHeight1;
			if (app.serviceList.size() % 2 == 0) {
				hotSearchHeight1 = (app.serviceList.size() / 2) * addhight;
			} else {
				hotSearchHeight1 = (app.serviceList.size() / 2 + 1) * addhight;
			}
			serviceGV.getLayoutParams().height = hotSearchHeight1 - 10;
			serviceGV.setAdapter(serAdapter);

			Log.i("start", "aaaaaaaaa+++" + serviceGV.getLayoutParams().height);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载图片广告数据
	 */
	private void initAds() {
		try {
			ggAds = (AdPictureGallery) findViewById(R.id.image_wall_gallery);
			ggAds.setImageActivity(this);
			OfficialPageTagitemAdapter imageAdapter = new OfficialPageTagitemAdapter(this);
			ggAds.setAdapter(imageAdapter);
			ggAds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					String str_url = "";
					// The new ad set is used only when it is non-empty and its image list holds
					// exactly adsLength bitmaps; otherwise the built-in old lists are used.
					if (OfficialPageTagitemAdapter.adsLength > 0 && OfficialPageTagitemAdapter.adsLength == OfficialPageTagitemAdapter.newAdsImageList.size()) {
						for (Map<String, Object> item : adsList) {
							if (item.get("url") != null) {
								OfficialPageTagitemAdapter.newAdsUrlList.add(item.get("url").toString());
							}
						}
						// The modulo folds any gallery position into the list; for example,
						// position 7 with 3 images reads index 1.
						str_url = OfficialPageTagitemAdapter.newAdsUrlList.get(position % OfficialPageTagitemAdapter.newAdsImageList.size());
					} else {
						str_url = OfficialPageTagitemAdapter.oldAdsUrlList.get(position % OfficialPageTagitemAdapter.oldAdsUrlList.size());
					}
					// Links containing "http" open directly. Otherwise a "goodsdetail" string is
					// cut twice: ceshi takes the text between the first '=' and the first ',', and
					// the text between the last '=' and the last '}' is passed as the goods id.
					if (str_url.contains("http")) {
						
						invoke_browse_goods_detail("首页", "0", str_url, "", "", 0);
					} else if (str_url.contains("goodsdetail")) { // 寻找字符串{goods_id=contest,oldvalue=true}
						int start = str_url.indexOf("=");
						int end = str_url.indexOf(",");
						String ceshi = str_url.substring(start + 1, end);// 第一次截取
						start = str_url.lastIndexOf("=");
						end = str_url.lastIndexOf("}");
						String goodsid = str_url.substring(start + 1, end);
						invoke_browse_goods_detail("返利", goodsid, str_url, "", "", 0);
					}
				}
			});

			timeTaks = new ImageTimerTask();
			// The first scroll comes after 5 s and then one every 5 s, unless the task is blocked
			// waiting on timeCondition.
			autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);

			// Polls every 1.5 s. When onResume has cleared timeFlag, it sets timeCondition and
			// calls notifyAll under the timeTaks monitor; notifyAll needs that monitor, and the
			// wait in ImageTimerTask.run is on the same object. Then it sets timeFlag back to
			// true, so each resume wakes the task once.
			timeThread = new Thread() {
				@Override
				public void run() {

					while (!timeThreadState) {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							Log.e(getClass().getName(), "run ==>" + e.getMessage());
							try {
								FileUtil.saveToFile(getClass().getName() + "." + "run ==>" + e.getMessage());
							} catch (IOException e1) {
								Log.e(getClass().getName(), "run ==>" + e1.getMessage());
							}
						}
						synchronized (timeTaks) {
							if (!timeFlag) {
								timeTaks.timeCondition = true;
								timeTaks.notifyAll();
							}
						}
						timeFlag = true;
					}

				}
			};
			timeThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The placeholder bitmaps are decoded only while still null. Any page id held (non-zero) is
	 * released before a new one is requested, so the activity holds one id at a time.
	 */
	@Override
	protected void net_shift_page_id() {
		try {
			if (s_bmp_waitting == null)
				s_bmp_waitting = BitmapFactory.decodeResource(getResources(), R.drawable.row_icon_no_picaaa);

			if (s_bmp_bad_uri == null)
				s_bmp_bad_uri = BitmapFactory.decodeResource(getResources(), R.drawable.row_icon_waittingaaa);

			// 初始化网络加载服务体系
			CNetTaskDaemonSvc.init();
			// 释放分页号
			if (m_id_page != 0) {
				CNetTaskDaemonSvc.page_id_del(m_id_page);
			}
			// 重新申请网络加载服务体系的分页号
			m_id_page = CNetTaskDaemonSvc.page_id_new();
		} catch (Exception e) {
			Log.e(getClass().getName(), "net_shift_page_id ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "net_shift_page_id ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "net_shift_page_id ==>" + e1.getMessage());
			}

		}

	}

	private void getCurService() {
		try {
			// The query carries the product package name and the release version without a prefix.
			String str_uri = CHelperMisc.getHostCgi("get_service");
			str_uri = str_uri + "app=" + app.s_str_product_package_name + "&ver=" + app.s_str_product_release_ver;
			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNWBVW_GET_SERVICE, str_uri, "", false);
		} catch (Exception e) {
			Log.e(getClass().getName(), "getCurService===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "getCurService ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "getCurService ==>" + e1.getMessage());
			}

		}
	}

	/**
	 * 同步服务器的版本号
	 * */
	private void loadDataUpdate() {
		try {
			if (app.openUpdate) {
				// Runs only when app.openUpdate is set; unlike getCurService, the version here
				// gets a leading "v".
				String req = "app=" + app.s_str_product_package_name + "&ver=v" + app.s_str_product_release_ver;
				String str_uri = CHelperMisc.getHostCgi("start") + req;
				net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET2, str_uri, "", false);
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "loadDataUpdate===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "loadDataUpdate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "loadDataUpdate ==>" + e1.getMessage());
			}

		}
	}

	/**
	 * 加载周围的分类列表
	 */
	private void loadClassList() {

		try {
			// isRload is always false here, so both requests are queued every time.
			boolean isRload = false;
			if (!isRload) {
				String str_uri = CHelperMisc.getHostCgi("getsurroundbendigrouptype");
				// Both requests use the same task type; the "response" field of each reply,
				// classlist_local or classlist_online, tells getDataType which list to fill.
				net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, "", false);
			}

			if (!isRload) {
				String str_onlineuri = CHelperMisc.getHostCgi("getsurroundonlinegrouptype");
				net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_onlineuri, "", false);
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "loadDataUpdate===> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "loadClassList ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "loadClassList ==>" + e1.getMessage());
			}

		}
	}

	@Override
	protected boolean dispatch_in_bk_get_huodong_list(CNetTaskItem task) {
		try {

			getDataType(task.m_json_the);
			// 分类到达后按新的行数重设两个表格的高度并显示
			runOnUiThread(new Runnable() {
				public void run() {
					setValue();
				}
			});
			return true;
		} catch (NullPointerException e) {
			Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + e1.getMessage());
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + e1.getMessage());
			}

		}
		return false;
	}

	/**
	 * A null JSON becomes "null_json", and any unknown response value falls through to return true
	 * with no change. A non-success result sends 274 to dispatcher_handler and returns false. An
	 * empty or absent array sends 275 and returns true, leaving the old list in place. Otherwise
	 * the target list is cleared first, so repeated replies replace rows rather than adding them.
	 */
	private boolean getDataType(JSONObject json_base) {
		try {
			String sresponse = "";
			if (json_base == null) {
				sresponse = "null_json";
			} else {
				sresponse = json_base.getString("response");
			}
			if (sresponse.equals("classlist_local")) {
				String sResult = json_base.getString("result");
				if (!sResult.equals("success")) {// 如果请求失败
					Message message = Message.obtain();
					message.obj = "没有有效数据";
					message.what = 274;
					dispatcher_handler.sendMessage(message);
					return false;
				}
				JSONArray aSheet = (JSONArray) json_base.get("arr");
				if (aSheet == null || aSheet.length() == 0) {
					// 调用界面刷新方法通知界面列表已经没有数据需要处理
					Message message = Message.obtain();
					message.obj = "返回列表为空";
					message.what = 275;
					dispatcher_handler.sendMessage(message);
					return true;
				}
				this.loadDataSize = aSheet.length();
				app.bendiclasslist.clear();
				for (int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); nIndexRow++) {
					JSONObject json_row = aSheet.getJSONObject(nIndexRow);
					if (json_row != null) {
						String title = json_row.getString("title");
						String category = json_row.getString("category");
						String word = json_row.getString("word");
						String icon = json_row.getString("icon");
						String mapbuttn = json_row.getString("mapbuttn");

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", title);
						map.put("category", category);
						map.put("word", word);
						map.put("icon", icon);
						map.put("mapbuttn", mapbuttn);

						String imageName = "";
						// 由图标地址生成缓存文件名
						if (icon.length() > 7) {
							String pic_url1 = icon.substring(7);
							int index = pic_url1.indexOf("/");
							imageName = pic_url1.substring(index + 1);
							imageName = imageName.replace("/", "_");
						}
						map.put("imageName", imageName);
						map.put("bmLogo", null);
						// "no" marks an icon that has not been requested yet; the grid adapters
						// switch it to "yes" when they queue the download.
						map.put("bmFromNet", "no");
						map.put("bmNetToUi", "no");
						
						app.bendiclasslist.add(map);
					}
				}
				return true;
			} else if (sresponse.equals("classlist_online")) {// 当请求在线商家返回列表时
				String sResult = json_base.getString("result");
				if (!sResult.equals("success")) {// 如果请求失败
					Message message = Message.obtain();
					message.obj = "没有有效数据";
					message.what = 274;
					dispatcher_handler.sendMessage(message);
					return false;
				}
				JSONArray	aSheet = (JSONArray) json_base.get("arr");
				if (aSheet == null || aSheet.length() == 0) {
					// 调用界面刷新方法通知界面列表已经没有数据需要处理
					Message message = Message.obtain();
					message.obj = "返回列表为空";
					message.what = 275;
					dispatcher_handler.sendMessage(message);
					return true;
				}

				this.loadDataSize = aSheet.length();
				app.onlineclasslist.clear();
				for (int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); nIndexRow++) {
					JSONObject json_row = aSheet.getJSONObject(nIndexRow);
					if (json_row != null) {
						String title = json_row.getString("title");
						String idclass = json_row.getString("idclass");
						String icon = json_row.getString("icon");

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", title);
						map.put("idclass", idclass);
						map.put("icon", icon);

						String imageName = "";
						// 由图标地址生成缓存文件名
						if (icon.length() > 7) {
							String pic_url1 = icon.substring(7);
							int index = pic_url1.indexOf("/");
							imageName = pic_url1.substring(index + 1);
							imageName = imageName.replace("/", "_");
						}

						map.put("imageName", imageName);
						map.put("bmLogo", null);
						map.put("bmFromNet", "no");
						map.put("bmNetToUi", "no");

						app.onlineclasslist.add(map);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Clears the image cache at most once per calendar day. The saved cacheTime parses to midnight
	 * of that day, and the difference is counted in whole days, truncated. Saved yesterday and now
	 * 09:00 gives 33 h, so num is 1 and the clear runs; saved today gives 0. A clear sends 262 to
	 * dispatcher_handler after 1 s and stores today's date. A missing or blank value only stores
	 * today. Only ParseException is caught here; other exceptions reach the caller.
	 */
	private void clearCache() {
		try {
			ServicePreferences preferenceService = new ServicePreferences(getApplicationContext());
			Map<String, String> mapPrams = preferenceService.getPreferences();

			Date currentDate = new Date();
			if (mapPrams.containsKey("cacheTime") && mapPrams.get("cacheTime").trim().length() != 0) {
				// 获取缓存时间
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date cacheDate = dateFormat.parse(mapPrams.get("cacheTime").trim());

				long currentTime = currentDate.getTime();
				long cacheTime = cacheDate.getTime();
				int num = (int) ((currentTime - cacheTime) / (1000 * 60 * 60 * 24));
				if (num != 0) {
					// 清理缓存
					Message mess = Message.obtain();
					mess.what = 262;
					dispatcher_handler.sendMessageDelayed(mess, 1000);
					// 存储当前日期
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Date cacheDate1 = new Date();
					String sCacheDate = format.format(cacheDate1);
					preferenceService.save("cacheTime", sCacheDate);
				}
			} else {
				// 存储当前日期
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date cacheDate = new Date();
				String sCacheDate = format.format(cacheDate);
				preferenceService.save("cacheTime", sCacheDate);
			}

		} catch (ParseException e) {
			Log.e(this.getPackageName(), "clearCache ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "clearCache ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "clearCache ==>" + e1.getMessage());
			}

		}
	}

	/**
	 * 重写父亲的方法，更新图片数据
	 */
	@Override
	public boolean ui_homepage_update_image(int index) {
		try {
			synchronized (iconobj) {
				switch (index) {
				case 0:

					mAdapter.notifyDataSetChanged();
					break;
				case 1:

					serAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 初始化界面监听事件
	 */
	private void initControl() {
		// initAds must run before initHuaCeNavigate, and llyHuaCeNavigate must be looked up before
		// it, since initHuaCeNavigate adds dots to that layout.
		try {
			llyHuaCeNavigate = (LinearLayout) findViewById(R.id.llyHuaCeNavigate);
			initAds();
			initHuaCeNavigate();
			
		} catch (Exception e) {
			Log.e(getClass().getName(), "initControl ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "initControl ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "initControl ==>" + e1.getMessage());
			}

		}

	}

	/**
	 * Rebuilds one dot per ad. It uses the new image list when it is non-empty, otherwise the old
	 * one. The first dot has no margin and each later dot a 10 px left margin; with 3 ads the
	 * margins are 0, 10, 10.
	 */
	private void initHuaCeNavigate() {
		try {
			llyHuaCeNavigate.removeAllViews();
			huaCeNavigate.clear();

			int navigateSize = 0;

			if (OfficialPageTagitemAdapter.newAdsImageList != null && OfficialPageTagitemAdapter.newAdsImageList.size() > 0) {
				navigateSize = OfficialPageTagitemAdapter.newAdsImageList.size();
			} else {
				navigateSize = OfficialPageTagitemAdapter.oldAdsImageList.size();
			}

			for (int i = 0; i < navigateSize; i++) {
				ImageView ivNavigate = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i != 0) {
					layoutParams.setMargins(10, 0, 0, 0);
				}
				ivNavigate.setImageResource(R.drawable.point);
				ivNavigate.setLayoutParams(layoutParams);
				this.huaCeNavigate.add(ivNavigate);
				this.llyHuaCeNavigate.addView(ivNavigate);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 自动滚动图片
	 */
	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;
		public ImageTimerTask(){
			
		}
		@Override
		public void run() {
			// While paused, run blocks in wait() on this task's monitor until the poll thread or
			// onDestroy sets timeCondition and calls notifyAll. The Timer has a single thread, so
			// ticks due during the wait are delayed.
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						this.wait();
					} catch (InterruptedException e) {
						Log.e(getClass().getName(), "run ==>" + e.getMessage());
						try {
							FileUtil.saveToFile(getClass().getName() + "  " + "run ==>" + e.getMessage());
						} catch (IOException e1) {
							Log.e(getClass().getName(), "run ==>" + e1.getMessage());
						}
					}
				}
			}
			try {
				// The next position is the current selection plus one, so selection 2 gives 3;
				// autoGalleryHandler applies it on the main thread.
				galleryPositon = ggAds.getSelectedItemPosition() + 1;// 获取Gallery当前的位置

				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putInt("pos", galleryPositon);
				msg.setData(data);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);

			} catch (Exception e) {
				Log.e(getClass().getName(), "run ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "  " + "run ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "run ==>" + e1.getMessage());
				}
			}
		}
	}

	/**
	 * 初始化广告信息
	 */
	private void loadInfo() {
		try {
			boolean state = false;// true 加载新的广告 false不加载新的广告
			Date nowDate = new Date();
			Date lastTime = FileUtil.getFileLastTime("lasttime.txt");
			if (lastTime == null) {
				state = true;
			} else {
				long beginTime = nowDate.getTime();
				long endTime = lastTime.getTime();
				// 计算相差的时间
				long elapsedTime = (beginTime - endTime) / (1000 * 60 * 60);
				// 相差的时间不小于12小时时加载新的数据

				if (elapsedTime >= 12) {
					state = true;
				}

			}
			if (state) {// 加载新的广告
				String req = "app=" + app.s_str_product_package_name + "&ver=v" + app.s_str_product_release_ver;
				net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET3, CHelperMisc.getHostCgi("newpictures") + req, "", false);
			} else {
				// 初始化广告信息
				initAdsInfo();
				// 刷新列表
				serAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "loadInfo ==> " + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "loadInfo ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "loadInfo ==>" + e1.getMessage());
			}

		}

	}

	/**
	 * 初始化广告信息
	 */
	private void initAdsInfo() {
		// Loads the cached reply that dispatch_in_bk__custom_data stored in ads.txt. Only a
		// "success" result is applied; an empty or missing file changes nothing.
		try {
			String content = FileUtil.readContent("ads.txt");
			if (content != null && content.length() > 0) {
				JSONObject json_base = new JSONObject(content);
				String sResult = "";
				if (json_base == null) {
					sResult = "null_json";
				} else {
					sResult = json_base.getString("result");
				}
				if (sResult.equals("success")) {
					JSONArray json_array = json_base.getJSONArray("arr");
					setAdsList(json_array);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same parsing of ads.txt as initAdsInfo, but failures are logged to logcat and FileUtil's log
	 * file; onCreate calls it so cached ads show before any refresh.
	 */
	private void initCacheInfo() {
		try {
			String content = FileUtil.readContent("ads.txt");
			if (content != null && content.length() > 0) {
				JSONObject json_base = new JSONObject(content);
				String sResult = "";
				if (json_base == null) {
					sResult = "null_json";
				} else {
					sResult = json_base.getString("result");
				}
				if (sResult.equals("success")) {
					JSONArray json_array = json_base.getJSONArray("arr");
					setAdsList(json_array);
				}
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "initCacheAds ==> " + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "initCacheAds ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "initCacheAds ==>" + e1.getMessage());
			}

		}
	}

	/**
	 * 进行广告数据加载处理
	 * 
	 * @param arr
	 *            JSONArray
	 */
	private void setAdsList(JSONArray arr) {
		try {
			int size = arr.length();
			adsList.clear();
			OfficialPageTagitemAdapter.adsLength = arr.length();
			for (int i = 0; i < OfficialPageTagitemAdapter.adsLength; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject json_row = arr.getJSONObject(i);
				String image = json_row.getString("image");
				String url = json_row.getString("click_url");
				String image_id_in_cache = image.substring(7);

				int index = image.substring(7).indexOf("/");
				// Same cache-name rule as getDataType: skip 7 characters, drop the host, replace
				// '/' with '_'.
				image_id_in_cache = image.substring(7).substring(index + 1).replace('/', '_');

				map.put("url", url);
				map.put("bmLogo", null);
				map.put("image", image);
				if (image.length() > 0) {
					Bitmap ads = FileUtil.getImageLogo(image_id_in_cache);
					if (ads != null) {
						map.put("bmLogo", ads);
						map.put("bmFromNet", "yes");
						size--;
					} else {
						net_add_task_id_type(adsList.size() + 1, CNetTaskDaemonSvc.RDST_ASYNLIST__ICON_DONT_CHECK, image, "no." + adsList.size() + " row", true, image_id_in_cache, 1);
					}

				}
				adsList.add(map);
				if (size == 0) {
					this.resetAdsList();
				}
			}

		} catch (Exception e) {

			Log.e(getClass().getName(), "setAdsList ==>" + e.getMessage());

			try {
				FileUtil.saveToFile(getClass().getName() + "." + "setAdsList ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "setAdsList ==>" + e1.getMessage());
			}

		}

	}

	/**
	 * Publishes the new ads only when adsList has adsLength entries and none lacks a bitmap;
	 * otherwise the adapter's current lists are left unchanged. Both static lists are cleared
	 * before the refill, so URL and bitmap indexes stay aligned. Dot rebuilding is posted to the
	 * main thread.
	 */
	private void resetAdsList() {
		boolean state = false;// 判断是否有空图片
		try {
			if (OfficialPageTagitemAdapter.adsLength == adsList.size()) {
				for (Map<String, Object> item : adsList) {
					if (item.get("bmLogo") == null) {
						state = true;
						break;
					}
				}

			} else {
				state = true;
			}
			if (!state) {
				OfficialPageTagitemAdapter.newAdsImageList.clear();
				OfficialPageTagitemAdapter.newAdsUrlList.clear();
				for (Map<String, Object> item : adsList) {
					OfficialPageTagitemAdapter.newAdsUrlList.add((String) item.get("url"));
					OfficialPageTagitemAdapter.newAdsImageList.add((Bitmap) item.get("bmLogo"));
				}
				updateUIHandler.post(adsRunnableUi);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "resetAdsList ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "resetAdsList ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "resetAdsList ==>" + e1.getMessage());
			}

		}

	}

	/**
	 * Posted by resetAdsList so the dot views are rebuilt on the main thread.
	 */
	private Runnable adsRunnableUi = new Runnable() {

		@Override
		public void run() {
			try {
				initHuaCeNavigate();
			} catch (Exception e) {
				Log.e(getClass().getName(), "run ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(getClass().getName() + "  " + "run ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(getClass().getName(), "run ==>" + e1.getMessage());
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses auto-scroll: the next timer run waits until the poll thread wakes it after
		// onResume clears timeFlag.
		timeTaks.timeCondition = false;

		// Only onCreate starts location updates, so they stay stopped after a pause.
		stopLocation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here. The first press arms exit and shows a toast; a second
		// press while isExit is still true empties huodong.txt and shangou.txt and kills the
		// process. The 2 s reset task is scheduled only while hasTask is false; task sets hasTask
		// to true when it runs, and a TimerTask instance can be scheduled only once.
		boolean handled = true;
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// 回退
				if (!isExit) {
					isExit = true;
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					if (!hasTask) {
						tExit.schedule(task, 2000);
					}
				} else {
					FileUtil.saveContentToFile("huodong.txt", "");
					FileUtil.saveContentToFile("shangou.txt", "");
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				return handled;
			}
			return super.onKeyDown(keyCode, event);

		} catch (Exception e) {
			Log.e(getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onKeyDown ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onKeyDown ==>" + e1.getMessage());
			}
		}
		return handled;
	}

	/**
	 * Set by the first back press; a second press while it is true exits.
	 */
	boolean isExit = false;

	private Boolean hasTask = false;

	Timer tExit = new Timer();

	/**
	 * Clears isExit 2 s after scheduling and sets hasTask so it is never scheduled again.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	@Override
	protected void onResume() {
		try {
			super.onResume();
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			// A new list each resume, filled by loadInfo through initAdsInfo or by the newpictures
			// reply through setAdsList.
			adsList = new ArrayList<Map<String, Object>>();
			// Lets the poll thread wake the paused scroll task within about 1.5 s.
			timeFlag = false;
			citytv.setText(KeeperSundrySetting.addressName);
			loadInfo();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}

	}

	/*********************************** 商品显示处理 ***********************************/

	// 格式化价格，以便可以显示中文的"元"字符
	protected String format_price_value(double fValue) {

		// Builds a two-decimal price string with 元 from a whole part and hundredths. Zero or
		// negative input returns "0.0元".
		String str_return = "0.0" + "元";

		if (fValue <= 0)
			return str_return;

		// 如果小于1.00元
		if (fValue < 1.00) {
			// 提取小数部分的百分份额
			long part_b = ((long) (fValue * 100.0)) % 100;
			if (part_b > 9) {
				// 生成价格字符串
				str_return = "0." + part_b + "元";
			} else {
				// 生成价格字符串
				str_return = "0.0" + part_b + "元";
			}
		}
		// 如果大于1.00元
		else {
			// 提取整数部分
			long part_a = (long) fValue;
			// 提取小数部分的百分份额
			long part_b = ((long) ((fValue - part_a) * 100.0)) % 100;
			// From 1.00 up the whole part is kept: 3.5 gives 3 and 50, so "3.50元"; 2.0 gives 0
			// hundredths, so "2.00元".
			if (part_b > 9) {
				// 生成价格字符串
				str_return = part_a + "." + part_b + "元";
			} else {
				// 生成价格字符串
				str_return = part_a + ".0" + part_b + "元";
			}
		}

		return str_return;
	}

	@Override
	protected void onDestroy() {
		try {
			Log.i("test", "main_official_..onDestroy()");
			unregisterReceiver(pushMessBroad);

			super.onDestroy();
			// 结束轮询线程、唤醒等待中的滚动任务并取消定时器
			synchronized (timeTaks) {
				timeThreadState = true;
				timeTaks.timeCondition = true;
				timeTaks.notifyAll();
			}
			autoGallery.cancel();
			tExit.cancel();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onDestroy ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "  " + "onDestroy ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onDestroy ==>" + e1.getMessage());
			}
		}

	}

	@Override
	public boolean dispatch_in_bk__get_service(CNetTaskItem task) {
		try {
			JSONObject json_base = task.m_json_the;
			Log.i("json", json_base.toString());
			String sResult = "";
			if (json_base == null) {
				sResult = "null_json";
			} else {
				sResult = json_base.getString("result");
			}
			if (sResult.equals("success")) {
				JSONObject json_arr = json_base.getJSONObject("arr");
				if (json_arr.has("this")) {
					CHelperMisc.curThis = json_arr.getString("this");
				}
				if (json_arr.has("redirect")) {
					CHelperMisc.curRediect = json_arr.getString("redirect");
				}

			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}
		}
		return false;
	}

	@Override
	public boolean dispatch_in_bk__custom_data(CNetTaskItem task) {
		try {
			JSONObject json_base = task.m_json_the;
			String sResult = "";
			if (json_base == null) {
				sResult = "null_json";
			} else {
				sResult = json_base.getString("result");
			}
			KeeperSundrySetting app = (KeeperSundrySetting) this.getApplication();
			if (sResult.equals("success")) {
				String response = "";
				if (json_base == null) {
					response = "null_json";
				} else {
					response = json_base.getString("response");
				}

				if ("query".equals(response)) {
					JSONObject json_arr = json_base.getJSONObject("arr");

					if (app.openUpdate) {
						String curVersion = json_arr.getString("curVersion");
						if (!curVersion.equals(app.s_str_product_release_ver)) {
							Message msg = Message.obtain();
							msg.what = 259;
							msg.obj = curVersion;
							dispatcher_handler.sendMessage(msg);
						}
					} else {
						Log.i("test", "版本一致");
					}
				} else {
					if ("set=homepage_ads".equals(response)) {
						info = "ads.txt";
						JSONArray json_array = json_base.getJSONArray("arr");
						setAdsList(json_array);
						FileUtil.saveContentToFile(info, task.m_json_the.toString());
					}

					// 写入最后更新时间
					FileUtil.saveContentToFile("lasttime.txt", "true");
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}
		}
		return false;
	}

	/**
	 * Compares a top-level curVersion with the installed version name from
	 * KeeperSundrySetting.init_getVersionName rather than with s_str_product_release_ver, and
	 * sends 259 when they differ.
	 */
	protected boolean dispatch_in_bk__custom_data22(CNetTaskItem task) {
		try {
			JSONObject json_base = task.m_json_the;
			String s = (json_base == null) ? "null_json" : json_base.getString("result");
			KeeperSundrySetting application = (KeeperSundrySetting) this.getApplication();
			if (s.equals("success")) {
				String curVersion = json_base.getString("curVersion");
				if (!curVersion.equals(KeeperSundrySetting.init_getVersionName(this))) {
					Message msg = Message.obtain();
					msg.what = 259;
					msg.obj = curVersion;
					dispatcher_handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "run_in_back_thread_copy_data_to_ui_item ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_back_thread_copy_data_to_ui_item ==>" + e1.getMessage());
			}
		}
		return false;
	}

	/**
	 * Every broadcast goes to pushMessHandler for the dialog. Broadcasts carrying "endtime" are
	 * also sent to push_handle as what 1, which leads to the notification and the save. Both
	 * messages carry the same Bundle.
	 */
	class pushMessageBroad extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String pushMessage = intent.getStringExtra("pushMessage");
			Message message = Message.obtain();
			Bundle data = new Bundle();
			data.putString("pushMessage", pushMessage);
			data.putString("message", pushMessage);
			data.putString("endtime", intent.getStringExtra("endtime"));
			message.setData(data);
			pushMessHandler.sendMessage(message);
			// MessageService 取来的消息 (带 endtime) 另在通知栏提示并保存
			if (intent.hasExtra("endtime")) {
				Message mess = Message.obtain(push_handle, 1);
				mess.setData(data);
				mess.sendToTarget();
			}
		}

	}

	/**
	 * Null until the first AMap fix; delayAble uses that to decide whether to stop location.
	 */
	private AMapLocation aMapLocation;
	private LocationManagerProxy aMapLocManager;

	private Intent intentFrist = null;

	/**
	 * what 1 queues the same newpictures request that loadInfo makes; other values are ignored.
	 */
	private Handler loadInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String req = "app=" + app.s_str_product_package_name + "&ver=v" + app.s_str_product_release_ver;
			try {
				switch (msg.what) {
				case 1:
					String uri = CHelperMisc.getHostCgi("newpictures") + req;
					net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET3, uri, "", false);
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private KeeperSundrySetting app;
	private DBServiceTag dbService;
	private LayoutInflater m_inflater;
	/**
	 * Defaults until onCreate replaces them with getImageSize; only index 0 is read in this class.
	 */
	private int[] imageSize = { 90, 310, 15 };
	private int addhight = 70;

	/**
	 * Lock held by ui_homepage_update_image while it notifies an adapter.
	 */
	private Object iconobj = new Object();

	/**
	 * Shows app.benDiList, four columns wide; each cell is an icon and a title, and tapping opens
	 * main_tuangou_two_page.
	 */
	private class MAdapter extends BaseAdapter {
		private ViewHolder holder;

		private class ViewHolder {
			ImageView mImg;
			TextView mTxt;
		}

		Context mContext;
		LayoutInflater mInflater;

		List<Map<String, Object>> list;

		public MAdapter(Context c) {
			this.mContext = c;
			mInflater = LayoutInflater.from(mContext);

		}

		public int getCount() {

			return app.benDiList.size();
		}

		public Object getItem(int arg0) {
			return app.benDiList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int arg0, View contentView, ViewGroup arg2) {
			try {

				if (contentView == null) {
					holder = new ViewHolder();
					contentView = mInflater.inflate(R.layout.newbendi_gridview_item, null);
					holder.mImg = (ImageView) contentView.findViewById(R.id.mImage);

					android.view.ViewGroup.LayoutParams lp = holder.mImg.getLayoutParams();
					// Makes the icon a square whose side comes from the screen-width bucket in
					// getImageSize.
					lp.width = imageSize[0];
					lp.height = imageSize[0];
					holder.mImg.setLayoutParams(lp);
					holder.mTxt = (TextView) contentView.findViewById(R.id.mText);

					contentView.setTag(holder);
				} else {
					holder = (ViewHolder) contentView.getTag();
				}
				Map<String, Object> curMap = app.benDiList.get(arg0);
				if (curMap.containsKey("icon")) {
					// 分类图标来自 classlist 的 icon 地址：先读文件缓存，没有时载入一次，到达后 ui_homepage_update_image(0) 刷新
					Bitmap pic1 = FileUtil.getImageLogo((String) curMap.get("imageName"));
					if (pic1 == null && "no".equals(curMap.get("bmFromNet"))) {
						// Switching the flag to "yes" before queuing means rebinding the same row
						// does not queue the download again.
						curMap.put("bmFromNet", "yes");
						net_add_task_id_type(arg0, CNetTaskDaemonSvc.RDST_ASYNLIST__ICON_DONT_CHECK, (String) curMap.get("icon"), "", true, (String) curMap.get("imageName"), 0);
					}
					holder.mImg.setImageBitmap(pic1);
				}

				final String title = (String) curMap.get("title");
				holder.mTxt.setText(title);
				contentView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Four long category titles map to the short names the next page expects;
						// any other title is passed as is. The result is also saved as the tgname
						// preference.
						String tgname = "";
						if (title.equals("餐饮美食")) {
							tgname = "美食";
						} else if (title.equals("酒店客栈")) {
							tgname = "酒店";
						} else if (title.equals("旅游团")) {
							tgname = "旅游";
						} else if (title.equals("院线电影")) {
							tgname = "电影";
						} else {
							tgname = title;
						}
						preferencesService.save("tgname", tgname);
						Intent intent = new Intent(main_new_official_page.this, main_tuangou_two_page.class);

						intent.putExtra("category", tgname);
						startActivity(intent);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return contentView;
		}
	}

	/**
	 * Shows app.serviceList, two columns wide, with the same icon caching as MAdapter but refresh
	 * index 1; tapping opens goods_youhuiquan.
	 */
	private class ServiceAdapter extends BaseAdapter {
		private ServiceHolder holder;

		private class ServiceHolder {
			ImageView mImg;
			TextView mTxt;
		}

		Context mContext;
		LayoutInflater mInflater;
		List<Map<String, Object>> list;

		public ServiceAdapter(Context c) {
			this.mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {

			return app.serviceList.size();
		}

		public Object getItem(int arg0) {

			return app.serviceList.get(arg0);
		}

		public long getItemId(int arg0) {

			return arg0;
		}

		public View getView(final int arg0, View contentView, ViewGroup arg2) {
			try {

				if (contentView == null) {
					holder = new ServiceHolder();
					contentView = mInflater.inflate(R.layout.newbendi_gridview_item_wangluo, null);
					holder.mImg = (ImageView) contentView.findViewById(R.id.mImage);
					holder.mTxt = (TextView) contentView.findViewById(R.id.mText);

					contentView.setTag(holder);
				} else {
					holder = (ServiceHolder) contentView.getTag();
				}
				Map<String, Object> curMap = app.serviceList.get(arg0);
				if (curMap.containsKey("icon")) {
					// 分类图标来自 classlist 的 icon 地址：先读文件缓存，没有时载入一次，到达后 ui_homepage_update_image(1) 刷新
					Bitmap pic1 = FileUtil.getImageLogo((String) curMap.get("imageName"));
					if (pic1 == null && "no".equals(curMap.get("bmFromNet"))) {
						curMap.put("bmFromNet", "yes");
						net_add_task_id_type(arg0, CNetTaskDaemonSvc.RDST_ASYNLIST__ICON_DONT_CHECK, (String) curMap.get("icon"), "", true, (String) curMap.get("imageName"), 1);
					}
					holder.mImg.setImageBitmap(pic1);
				}

				final String title = (String) curMap.get("title");
				holder.mTxt.setText(title);
				contentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Six brand titles map to the ids "0" through "5"; any other title is
						// passed through. The result is saved as tgname and sent as class_title.
						String id = "";
						if (title.equals("KFC")) {
							id = "0";
						} else if (title.equals("麦当劳")) {
							id = "1";
						} else if (title.equals("真功夫")) {
							id = "2";
						} else if (title.equals("必胜客")) {
							id = "3";
						} else if (title.equals("永和大王")) {
							id = "4";
						} else if (title.equals("德克士")) {
							id = "5";
						} else {
							id = title;
						}
						preferencesService.save("tgname", id);
						Intent intent = new Intent(main_new_official_page.this, goods_youhuiquan.class);

						intent.putExtra("class_title", id);
						startActivity(intent);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return contentView;
		}
	}

}
