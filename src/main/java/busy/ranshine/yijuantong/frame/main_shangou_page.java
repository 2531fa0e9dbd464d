/*
 * Shows a paged list of deals fetched from the server, and keeps a small cached copy of it.
 * onCreate empties the marker file shangou.txt. While that marker is empty and refreshState is
 * set, onResume refills the list from the static mshangoulist rows and then starts a load if the
 * network is up. LoadDataPage queues a request for one page, and the reply reaches getData through
 * dispatch_in_bk_get_huodong_list, which appends rows to source_m_sheet. During a load made while
 * the marker is empty, getData replaces the stored database rows with the first results, and a
 * second later the handler writes "true" into the marker, so later loads only append. Failures are
 * logged and written out through FileUtil instead of being rethrown.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.entity.ActivityType;
import busy.ranshine.yijuantong.service.DBServiceShanGou;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.CheckNetWorkIsAvailable;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class main_shangou_page extends asynlist_general_activity {
	private KeeperSundrySetting app;
	private ConnectivityManager connectivityManager;
	/**
	 * Name of the marker file. Empty content means no load has been cached since it was last
	 * cleared. The handler writes "true" into it, and a confirmed back-key exit empties it again.
	 */
	private String info = "shangou.txt";
	private DBServiceShanGou dbService;
	private ServicePreferences preferenceService;
	private Button btnRetry;

	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant,
			String sKeyeword) {
		try {
			// A null source list means no sheet exists yet, so the counters and caches are reset
			// before the first page. The adapter is then built below only if none is bound.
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
			// The page is requested by offset and size: nRecordStart 20 and nRecordWant 10 append
			// &pagefrom=20&pagesize=10 to the shangoulist address. Returning true only means the
			// task was queued, because the reply is handled later in
			// dispatch_in_bk_get_huodong_list.
			String str_uri = CHelperMisc.getHostCgi("shangoulist");
			str_uri = str_uri + "&pagefrom=" + nRecordStart + "&pagesize="
					+ nRecordWant;
			net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, null, false);

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "LoadDataPage ==>" + e.getMessage());
			try {
				// 写入SD卡
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "LoadDataPage ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(this.getClass().getName(), "LoadDataPage ==>"
						+ ex.getMessage());
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.lsvw_shangou);
			// Registers this activity as the main one and raises the isShangGou flag, which
			// onPause and onDestroy lower again.
			KeeperApplicationActivity.SetMainActivity(this);
			this.changeViewMark = 1;
			KeeperSundrySetting.isShangGou = true;
			app = (KeeperSundrySetting) this.getApplication();
			dbService = new DBServiceShanGou(this);
			// Every new page shows the cached rows and then loads, as the first visit does.
			FileUtil.saveContentToFile(info, "");
			btnRetry = (Button) findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TryToLauchLoadData();
				}
			});
			activityType = ActivityType.UI_MAIN_SHANGOU;
			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);
			m_nIdLayoutRow = R.layout.lsvw_huodong_item;
			init_scrolling_listview();
			net_shift_page_id();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				// 写入SD卡
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "onCreate ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(this.getClass().getName(), "onCreate ==>" + ex.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		try {
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			KeeperSundrySetting.isShangGou = true;
			// Cached rows are replayed only when refreshState is set and the marker file is still
			// empty.
			if (this.refreshState) {
				llyDisConnect.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				String content = FileUtil.readContent(info);
				if (content == null || content.length() == 0) {
					listView.setProggressBarVisible(false);
					// Existing lists are emptied in place so the current adapter stays bound. If
					// either list is missing, the caches and a fresh adapter are created instead.
					if (source_m_sheet != null && display_m_sheet != null) {
						source_m_sheet.clear();
						display_m_sheet.clear();
					} else {
						reset_sheet_cache();
						m_sheet_adapter = new asynlist_adapter(this);
						listView.setAdapter(m_sheet_adapter);
					}
					try {
						for (int i = 0; i < KeeperSundrySetting.mshangoulist
								.size(); i++) {
							Map map = KeeperSundrySetting.mshangoulist.get(i);
							Map<String, Object> maps = new HashMap<String, Object>();
							maps.put("id", map.get("id"));
							maps.put("title", map.get("title"));
							maps.put("click_url", map.get("click_url"));
							String picurl = (String) map.get("pic_url");
							maps.put("pic_url", picurl);
							maps.put("endup", map.get("endup"));
							maps.put("zhecono", map.get("zhecono"));
							maps.put("youhuitype", map.get("youhuitype"));
							maps.put("discount", map.get("discount"));
							// A row without an icon key throws here. The inner catch prints the
							// error, which also skips the network load for this resume.
							String image = map.get("icon").toString();
							maps.put("icon", image);
							// An icon other than "0" is taken as a drawable resource id and
							// decoded at once. Otherwise a non-empty pic_url gets an imageName
							// built the same way getData builds it, and no bitmap is set.
							if (image != null && !image.equals("0")) {
								int imageid = Integer.parseInt(image);
								Bitmap bm = BitmapFactory.decodeResource(
										getResources(), imageid);
								maps.put("bmLogo", bm);
								maps.put("bmFromNet", "yes");
								maps.put("bmNetToUi", "no");
							} else if (picurl.length() > 0) {
								String pic_url1 = picurl.substring(7);
								int index = pic_url1.indexOf("/");
								String imageName = pic_url1
										.substring(index + 1);
								imageName = imageName.replace("/", "_");
								maps.put("imageName", imageName);
								maps.put("bmFromNet", "no");
								maps.put("bmNetToUi", "no");
							}
							display_m_sheet.add(maps);
							source_m_sheet.add(maps);
						}
						m_sheet_adapter.notifyDataSetChanged();
						// The fresh load starts only when the network is detected. Otherwise the
						// replayed rows stay as shown.
						if (CheckNetWorkIsAvailable.detect(this)) {
							TryToLauchLoadData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.onResume();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				// 写入SD卡
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "onResume ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(this.getClass().getName(), "onResume ==>" + ex.getMessage());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lowers the flag that onCreate and onResume raise.
		KeeperSundrySetting.isShangGou = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KeeperSundrySetting.isShangGou = false;
	}

	private void openDetail() {
		try {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					goodslist_taobao_category.class);
			// The current keyword is sent as both the search keyword and the title of the category
			// list.
			intent.putExtra("keyword", this.m_sKeyword);
			intent.putExtra("title", this.m_sKeyword);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "openDetail ==>" + e.getMessage());
			try {
				// 写入SD卡
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "openDetail ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(this.getClass().getName(), "openDetail ==>"
						+ ex.getMessage());
			}
		}
	}

	private void refreshData(String type) {
		try {
			llyDisConnect.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
			this.listView.tip_text.setText("正在获取...");
			this.listView.setProggressBarVisible(true);
			// Both lists are cleared before the reload so the new page does not append to old
			// rows. The tip text and the spinner show progress in the meantime.
			this.source_m_sheet.clear();
			this.display_m_sheet.clear();
			TryToLauchLoadData();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "refreshData ==>" + e.getMessage());
			try {
				// 写入SD卡
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "refreshData ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(this.getClass().getName(), "refreshData ==>"
						+ ex.getMessage());
			}
		}
	}

	/**
	 * State for the double back press: the first press sets isExit, and task clears it two seconds
	 * later. hasTask records that task has already run.
	 */
	boolean isExit = false;
	private Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean handled = true;
		try {
			if (keyCoder == KeyEvent.KEYCODE_BACK) {
				if (!isExit) {
					isExit = true;
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					// A TimerTask instance can be scheduled only once, and a second schedule would
					// throw IllegalStateException, so the call is skipped once task has run.
					if (!hasTask) {
						tExit.schedule(task, 2000);
					}
				} else {
					// A second press while isExit is still set empties both marker files, so the
					// next start finds them empty, and then ends the process.
					FileUtil.saveContentToFile(info, "");
					FileUtil.saveContentToFile("huodong.txt", "");
					android.os.Process
							.killProcess(android.os.Process.myPid());
					handled = true;
				}
				return handled;
			} else {
				return super.onKeyDown(keyCoder, event);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try {
				// 写入SD卡
				FileUtil.saveToFile(this.getClass().getName() + "  "
						+ "onKeyDown ==>" + e.getMessage());
			} catch (IOException ex) {
				Log.e(this.getClass().getName(), "onKeyDown ==>"
						+ ex.getMessage());
			}
			return handled;
		}
	}

	@Override
	protected boolean dispatch_in_bk_get_huodong_list(CNetTaskItem task) {
		boolean bRet = false;
		try {
			// 获得与业务对象相关的数据集
			getData(task.m_json_the);
			// bRet becomes true whenever getData returns, whatever it returned, because getData
			// catches its own exceptions.
			bRet = true;
		} catch (NullPointerException e) {
			Log.e(this.getClass().getName(),
					"run_in_dispatch_in_bk_get_huodong_list ==>"
							+ e.getMessage());
			try {
				// 写入SD卡
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "run_in_dispatch_in_bk_get_huodong_list ==>"
						+ e.getMessage());
			} catch (IOException ex) {
				Log.e(this.getClass().getName(),
						"run_in_dispatch_in_bk_get_huodong_list ==>"
								+ ex.getMessage());
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(),
					"run_in_dispatch_in_bk_get_huodong_list ==>"
							+ e.getMessage());
			try {
				// 写入SD卡
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "run_in_dispatch_in_bk_get_huodong_list ==>"
						+ e.getMessage());
			} catch (IOException ex) {
				Log.e(this.getClass().getName(),
						"run_in_dispatch_in_bk_get_huodong_list ==>"
								+ ex.getMessage());
			}
		}
		return bRet;
	}

	private boolean getData(JSONObject json_base) {
		boolean bIsEmpty = false;
		try {
			// A null reply is mapped to "null_json", so it fails the success check and is reported
			// as message 274 instead of throwing.
			String sResult = (json_base == null ? "null_json"
					: json_base.getString("result"));
			if (!sResult.equals("success")) {
				Message message = Message.obtain();
				message.obj = "没有有效数据";
				message.what = 274;
				dispatcher_handler.sendMessage(message);
				return bIsEmpty;
			} else {
				JSONArray aSheet = (JSONArray) json_base.get("arr");
				// A successful reply with no rows is reported as message 275 and returns true
				// through bIsEmpty. A missing "arr" key throws and is caught below.
				if (aSheet == null || aSheet.length() == 0) {
					Message message = Message.obtain();
					message.obj = "返回列表为空";
					message.what = 275;
					dispatcher_handler.sendMessage(message);
					bIsEmpty = true;
					return bIsEmpty;
				} else {
					this.loadDataSize = aSheet.length();
					// The marker picks the mode. Empty content means a fresh cache, so existing
					// rows are dropped before this page is added. Otherwise the page is appended.
					String content = FileUtil.readContent("shangou.txt");
					if (content.length() == 0)
						source_m_sheet.clear();
					// loadDataSize was just set to the array length, so both bounds are equal and
					// every row is read. A missing field makes getString throw, which ends the
					// page in the catch below and keeps the rows added so far.
					for (int nIndexRow = 0; nIndexRow < this.loadDataSize
							&& nIndexRow < aSheet.length(); nIndexRow++) {
						JSONObject json_row = aSheet.getJSONObject(nIndexRow);
						if (json_row == null)
							continue;
						String click_url = json_row.getString("click_url");
						String pic_url = json_row.getString("pic_url");
						String endtime = json_row.getString("enddate");
						String title = json_row.getString("title");
						String id = json_row.getString("goodsid");
						String zhecono = json_row.getString("zhecono");
						String youhuitype = json_row.getString("youhuitype");
						String discount = json_row.getString("discount");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("title", title);
						map.put("click_url", click_url);
						map.put("pic_url", pic_url);
						map.put("endup", endtime);
						map.put("zhecono", zhecono);
						map.put("youhuitype", youhuitype);
						map.put("discount", discount);
						String pic_url1 = pic_url.substring(7);
						int index = pic_url1.indexOf("/");
						String imageName = pic_url1.substring(index + 1);
						imageName = imageName.replace("/", "_");
						map.put("imageName", imageName);
						// Network rows start with no bitmap, and both flags set to "no".
						map.put("bmLogo", null);
						map.put("bmFromNet", "no");
						map.put("bmNetToUi", "no");
						this.source_m_sheet.add(map);
					}
					m_nLoadTime++;
					// The loaded count covers the whole list, not just this page.
					m_nRecordLoaded = source_m_sheet.size();
					if (content.length() == 0) {
						// 首先删除商购的信息
						dbService.deleteShanGouItem();
						// 将列表前几条商品缓存到本地数据库
						for (int i = 0; i < source_m_sheet.size(); i++) {
							// Saves the first three rows, or only the first row when fewer than
							// three came back. With two rows, count is 1, so only row 0 is saved.
							int count = (source_m_sheet.size() >= 3 ? 3 : 1);
							if (i >= count) {
								break;
							}
							Map<String, Object> map = source_m_sheet.get(i);
							dbService.saveShanGouItem(map);
						}
						// The marker is written by the handler one second later, not here, so a
						// load finishing before then still runs in fresh-cache mode. True is
						// returned in both modes.
						handler.sendEmptyMessageDelayed(0, 1000);
						bIsEmpty = true;
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bIsEmpty;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Message 100 is accepted but does nothing. Message 0, sent by getData, marks the
				// list as cached.
				if (msg.what == 100) {

				} else if (msg.what == 0) {
					// 标记商购列表已缓存
					FileUtil.saveContentToFile(info, "true");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void showFirstListViewExcetpion(String exceptionMsg) {
		// Swaps the list for the disconnect panel, whose retry button calls TryToLauchLoadData,
		// and shows the given message there.
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);
		TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(exceptionMsg);
	}
}
