/*
 * Fetches the logged-in user's group-buy transaction history once per start command and tallies
 * paid and unpaid transactions into static counters on KeeperSundrySetting. onCreate sets up the
 * application object and JSON helper. onStartCommand runs the request on a new thread, hands the
 * response to set_userinfor_by_login_result and stops that start id. The parser requires result to
 * be success, counts each transaction by its status and broadcasts main_myCenter_page.daiJinQuan
 * so listeners can read the new totals.
 */
package busy.ranshine.yijuantong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import busy.ranshine.yijuantong.frame.main_myCenter_page;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.mobile.tencent.weibo.sdk.proxy.TencentAccountFactory;
import com.weibo.SinaWeiboManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service for getting discount  
 */
public class GetDaiJinQuanService extends Service{

	SinaWeiboManager mSinaAccountManager = null;// 微薄接口
	TencentAccountFactory mTencentAccountProxy = null;// 腾讯微博接口
	private KeeperSundrySetting app = null;
	private ServicePreferences config_saver = null;
	private CHelperJson lib_json = null;
	private String result = "";
	private String uri = "";
	private String sid = "";
	private String content = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The cast requires the application class to be KeeperSundrySetting; its uid is read on
		// every start.
		app = (KeeperSundrySetting)getApplication();
		config_saver = new ServicePreferences(getApplicationContext());
		lib_json = new CHelperJson();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// 网络请求不能在主线程中进行,放到后台线程;做完后停止服务
		new Thread() {
			public void run() {
				try {
					// An empty uid skips the request, so no counts change and no broadcast is
					// sent.
					if(app.uid.length() > 0){
						// The URL is the groupbuyhistory CGI base plus outcode=uid, then the
						// session id as session=; this local uri hides the field of the same name.
						String uri = CHelperMisc.getHostCgi("groupbuyhistory") + "outcode="+app.uid ;
						sid = CNetTaskDaemonSvc.sessionid_get();
						uri += ("&session=" + sid);
						content = lib_json.getRequest(uri);
						set_userinfor_by_login_result(content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after an exception; stopSelf(startId) stops the service only if no
				// later start request has arrived.
				stopSelf(startId);
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * 解析交易记录，统计已付款与未付款数量
	 * */
	public boolean set_userinfor_by_login_result(String task) {
		boolean ret = false;
		try {
			if (task != null && task.length() > 0) {

				// Drops anything before the first brace; a response without one makes indexOf
				// return -1, substring throws, and the method returns false.
				String json = task.substring(task.indexOf("{"));
				JSONObject json_base = new JSONObject(json);
				String ret_ = json_base.getString("result");
				if (!ret_.equals("success")) {
					return false;
				}
				String arr = json_base.get("arr").toString();
				// An empty arr string returns false, while an empty transactions array returns
				// true without a broadcast.
				if(arr.length() == 0){
					ret = false;
				}
				else{
					JSONObject object_arr = (JSONObject)json_base.get("arr");
					JSONArray aSheet = (JSONArray)object_arr.get("transactions");
		 			if(aSheet == null || aSheet.length() == 0){
		 				ret = true;
		 			}
		 			else{
		 				int loadDataSize = aSheet.length();// 获得当前需加载的数据量
			 			// A row whose transaction_status is 1 adds to nopaid, and any other value,
			 			// or no status at all (default 0), adds to paid; e.g. statuses 1, 0 and
			 			// missing give nopaid +1 and paid +2. The totals are added to here, not
			 			// reset first.
			 			for (int nIndexRow = 0; (nIndexRow < loadDataSize) && (nIndexRow < aSheet.length()); nIndexRow++) {
							JSONObject json_row = aSheet.getJSONObject(nIndexRow);
							if (json_row != null) {
								String state = "0";
								if(json_row.has("transaction_status")){
									state = json_row.getString("transaction_status");
								}
								if(state.equals("1")){
									KeeperSundrySetting.nopaid ++;
								}
								else{
									KeeperSundrySetting.paid ++;
								}
							}
			 			}
			 			//通知更新Intent并发送之
						Intent broadcast_1 = new Intent(main_myCenter_page.daiJinQuan);
						sendBroadcast(broadcast_1);
						// The service stops here; an empty uid, a failed request or an empty list
						// stops it when onStartCommand's thread ends.
						stopSelf();
						ret = true;
		 			}
				}
			}
		} catch (Exception e) {
			// Any parse failure, such as arr not being an object or transactions not being an
			// array, is logged, written to file and returns false.
			Log.e(getClass().getName(), "set_userinfor_by_login_result ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "set_userinfor_by_login_result ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "set_userinfor_by_login_result ==>" + e1.getMessage());
			}
			return false;
		}
		return ret;
	}
}
