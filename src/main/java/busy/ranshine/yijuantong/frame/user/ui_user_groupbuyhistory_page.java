/*
 * Shows the signed-in user's group-buy purchase history as a scrolling list, loading it in two
 * stages. LoadDataPage requests the history for the application's uid. The history handler stores
 * each transaction in groupBuyShops and queues deal-detail requests of up to 40 ids each, each
 * with a signed query string. The deal handler pairs every returned deal with its history entry
 * and appends a display row to source_m_sheet. groupBuyShops is the state the two handlers share,
 * so each batch response relies on the history parse that filled it. showFirstListViewExcetpion
 * swaps the list for a message panel, and its retry button restarts loading.
 */
package busy.ranshine.yijuantong.frame.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import busy.ranshine.yijuantong.entity.ActivityType;
import busy.ranshine.yijuantong.frame.asynlist_general_activity;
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

import net.jallarex.yijuantong.R;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.util.URIUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class ui_user_groupbuyhistory_page extends asynlist_general_activity implements View.OnClickListener{

	private ImageButton ibReback;/*返回*/
	private Button btnRetry;/*重试*/
	
	
	/**
	 * Key and secret that getQueryString passes to sign for every deal-detail request.
	 */
	private String appkey = "YOUR_APP_KEY";
	private String secret = "YOUR_APP_SECRET";
	/**
	 * History rows in server order; each batch response indexes into it by its starting row, so
	 * its order must stay as parsed until every batch has been handled.
	 */
	private List<Map<String, Object>> groupBuyShops = new ArrayList<Map<String,Object>>();
	EditText m_wnd_search_word = null;
	ImageButton m_wnd_search_invoke = null;
	@Override
	public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem i_in_task) {
		try {
			JSONObject json_base = i_in_task.m_json_the;
			// A null JSON yields null_json for both fields, so the history check fails and the
			// method returns true without doing anything.
			String sResult = (json_base == null ? "null_json"
					: json_base.getString("result"));
			String sResponse = (json_base == null ? "null_json"
					: json_base.getString("response"));
			if (sResponse.equals("history")) {
				// A non-success result sends message 274 (no valid data) and returns false,
				// whereas an empty transactions list below sends 275 and returns true.
				if (!sResult.equals("success")) {
					Message msgError = Message.obtain();
					msgError.obj = "没有有效数据";
					msgError.what = 274;
					dispatcher_handler.sendMessage(msgError);
					return false;
				}
				String arr = json_base.get("arr").toString();
				// An arr that prints as an empty string counts as no data; a non-empty arr that is
				// not an object fails the cast below and ends in the generic catch.
				if (arr.length() == 0) {
					Message msgError = Message.obtain();
					msgError.obj = "没有有效数据";
					msgError.what = 274;
					dispatcher_handler.sendMessage(msgError);
					return false;
				}
				JSONObject json_arr = (JSONObject) json_base.get("arr");
				JSONArray aSheet =  (JSONArray) json_arr.get("transactions");
				if (aSheet == null || aSheet.length() == 0) {
					Message msgError = Message.obtain();
					msgError.obj = "返回列表为空";
					msgError.what = 275;
					dispatcher_handler.sendMessage(msgError);
					return true;
				}
				// Cleared so a repeated load replaces the entries instead of appending; both loop
				// bounds equal the array length here.
				groupBuyShops.clear();
				loadDataSize = aSheet.length();
				for (int nIndexRow = 0; nIndexRow < loadDataSize
						&& nIndexRow < aSheet.length(); nIndexRow++) {
					JSONObject json_row = aSheet.getJSONObject(nIndexRow);
					if (json_row == null)
						continue;
					
					String updateTime = json_row.getString("update_time");
					String dealId = json_row.getString("deal_id");//商品id
                    String orderId = json_row.getString("order_id");//订单id
                    String unitPrice = json_row.getString("unit_price");//商品单价
                    String transactionCount = json_row.getString("transaction_count");
                    String transactionAmount = json_row.getString("transaction_amount");//成交金额
                    // Rows without transaction_status keep state 0.
                    String state = "0";
                    if (json_row.has("transaction_status")) {
                    	state  = json_row.getString("transaction_status");
                    }
                    String ratio = json_row.getString("commission_ratio");//佣金比
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("updateTime", updateTime);
                    map.put("dealId", dealId);
                    map.put("orderId", orderId);
                    map.put("state", state);
                    map.put("unitPrice", unitPrice);
                    map.put("transactionCount", transactionCount);
                    map.put("transactionAmount", transactionAmount);
                    map.put("ratio", ratio);
                    groupBuyShops.add(map);
				}
				
				// request deal details in batches of at most 40 ids
				String shopId = "";
                // With 95 entries, counts is 2 and yu is 15, giving requests for indexes 0-39 (row
                // 0), 40-79 (row 40) and 80-94 (row 80). With exactly 80, yu is 0 and no tail
                // request is sent. Exactly 40 entries take the single-request branch.
                if (groupBuyShops.size() > 40) {
					int counts = groupBuyShops.size()/40;
					int yu = groupBuyShops.size()%40;
					for (int k = 0; k < counts; k++) {
						shopId = "";
						for (int j = k*40; j < (k+1)*40; j++) {
							Map shopMap = groupBuyShops.get(j);
	                        String id = shopMap.get("dealId").toString();
	                        shopId += id+",";
						}
						// Drops the trailing comma, so "7,8," becomes "7,8".
						shopId = shopId.substring(0, shopId.length()-1);
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("deal_ids", shopId);
						String reqs = CHelperMisc.getHostCgi("dazhongsearchshop")+ getQueryString(appkey, secret, paramMap);
						// The batch's first index is the task row, which the deal handler adds to
						// each deal's position to find its history entry.
						net_add_task(k*40, CNetTaskDaemonSvc.RDST_ASYNLIST__DAZHONG_JSON_GET1, reqs, null, false);
					}
					if (yu != 0) {
						shopId = "";
						for (int y = 0; y < yu; y++) {
							Map shopMap = groupBuyShops.get(counts*40 + y);
	                        String id = shopMap.get("dealId").toString();
	                        shopId += id+",";
						}
						shopId = shopId.substring(0, shopId.length()-1);
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("deal_ids", shopId);
						String reqs = CHelperMisc.getHostCgi("dazhongsearchshop")+ getQueryString(appkey, secret, paramMap);
						net_add_task(counts*40, CNetTaskDaemonSvc.RDST_ASYNLIST__DAZHONG_JSON_GET1, reqs, null, false);
					}
					
				}else {
					for (int m = 0; m < groupBuyShops.size(); m++) {
						Map shopMap = groupBuyShops.get(m);
						String id = shopMap.get("dealId").toString();
						shopId += id+",";
					}
					// If the list is empty, shopId is empty, substring(0, -1) throws, and the
					// generic catch returns false.
					shopId = shopId.substring(0, shopId.length()-1);
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("deal_ids", shopId);
					String reqs = CHelperMisc.getHostCgi("dazhongsearchshop")+ getQueryString(appkey, secret, paramMap);
					net_add_task(0L, CNetTaskDaemonSvc.RDST_ASYNLIST__DAZHONG_JSON_GET1, reqs, null, false);
				}
			}
		} catch (NullPointerException e) {
			// Each failure is logged and appended to a file; a failed file write is only logged.
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"+ e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()+ "."+ "run_in_back_thread__copy_data_to_ui__list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"
								+ e1.getMessage());
			}
			return false;
		} catch (Exception e) {
			Log.e(getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>"+ e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName()+ "."+ "run_in_back_thread__copy_data_to_ui__list ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),"run_in_back_thread__copy_data_to_ui__list ==>"
								+ e1.getMessage());
			}
			return false;
		}
		return true;
	}
	
	@Override
	public boolean dispatch_in_bk__dazhong_goods_list(CNetTaskItem i_in_task) {
		try {
			JSONObject json_base = i_in_task.m_json_the;
			// Lower-cased so that OK and ok both match.
			String status = json_base.getString("status").toString().toLowerCase();
			
			if (status.equals("ok")) {
				JSONArray aSheet = json_base.getJSONArray("deals");
				int size = aSheet.length();
				// Pairs the i-th returned deal with the i-th history entry of its batch, whose
				// first index the request carries as its row. The deal_id value is read only so
				// that a row without it throws.
				for (int i = 0; i < size; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject json_row = aSheet.getJSONObject(i);
                    json_row.getString("deal_id");
                    // For the batch sent with row 40, the third deal (i = 2) is paired with
                    // groupBuyShops entry 42. This holds only if deals come back in the order
                    // their ids were sent.
                    Map buyMap = groupBuyShops.get((int) i_in_task.id_page_row + i);
                    String buyState = buyMap.get("state").toString();
                    String buyTime = buyMap.get("updateTime").toString();
                    String orderId = buyMap.get("orderId").toString();
                    map.put("buyTime", buyTime);
                    map.put("buyState", buyState);
                    map.put("orderId", orderId);
                    String title = json_row.getString("title");
                    String des = json_row.getString("description");
                    String oldprice = json_row.getString("list_price");
                    String nowprice = json_row.getString("current_price");
                    String pic_url = json_row.getString("s_image_url");
                    String clickurl = json_row.getString("deal_h5_url");
                    map.put("title", title);
                    map.put("des", des);
                    map.put("price", nowprice);
                    map.put("oldprice", oldprice);
                    map.put("pic_url", pic_url);
                    map.put("clickurl", clickurl);
                    
                  //imagename
                    String imageName = "";
                    if (pic_url.length() != 0) {
						String pic_url1 = pic_url.substring(7);
						int index = pic_url1.indexOf("/");
						imageName = pic_url1.substring(index + 1);
						imageName = imageName.replace('/', '_');
					}
                    map.put("imageName", imageName);
                    map.put("bmLogo", null);
                    map.put("bmFromNet", "no");
					map.put("bmNetToUi", "no");
					source_m_sheet.add(map);
				}
				// Both are updated once per batch, so a three-batch history raises m_nLoadTime by
				// three, and m_nRecordLoaded counts every row merged so far.
				m_nLoadTime++;
				m_nRecordLoaded = source_m_sheet.size();
				return true;
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Exceptions are only printed and true is still returned, so a malformed batch keeps the
		// rows added before the failing deal.
		return true;
	}
	
	@Override
	protected void showFirstListViewExcetpion(String sMsg) {
		// Hides the list and its progress bar and shows the panel with sMsg; the retry button and
		// onResume reverse these visibility changes.
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listView.setProggressBarVisible(false);

		TextView txtDisConnect = (TextView) this.findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(sMsg);
	}

	@Override
	protected void onResume() {
		try {
			// Settings and main-activity registration are refreshed before any reload. When
			// refreshState is set, the panel is hidden and loading restarts, and super.onResume
			// runs after that.
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);

			if (refreshState) {
				llyDisConnect.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setProggressBarVisible(true);

				TryToLauchLoadData();
			}
			super.onResume();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>"+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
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
		try {
			// With no sheet yet, counters, adapter and cache are reset so the load starts from
			// zero.
			if (source_m_sheet == null) {
				m_nRecordAll = 0;
				m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}

			// The adapter is created and attached only once and is then reused by later loads.
			if (m_sheet_adapter == null) {
				m_sheet_adapter = new asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}
			
			KeeperSundrySetting app = (KeeperSundrySetting) this.getApplication();
			String reqs = CHelperMisc.getHostCgi("groupbuyhistory")+"outcode="+app.uid;
			// The history request uses row -1, apart from the non-negative rows of the deal
			// batches.
			net_add_task(-1L, CNetTaskDaemonSvc.RDST_TIXIAN__JSON_GET, reqs, null, false);
			
		} catch (Exception e) {
			Log.e(getClass().getName(), "LoadDataPage ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "LoadDataPage ==>"+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "LoadDataPage ==>" + e1.getMessage());
			}
			return false;
		}
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Window features must be requested before setContentView, which comes later in this
			// method.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			super.onCreate(savedInstanceState);
			LayoutInflater m_layout = getLayoutInflater();
			View m_vwThe = m_layout.inflate(R.layout.lsvw_groupbuy_list, null);
			setContentView(m_vwThe);
			

			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			activityType = ActivityType.UI_USER_GROUPBUYLIST;

			ibReback = (ImageButton) findViewById(R.id.ibReback);
			// Makes the back button's background fully transparent.
			ibReback.getBackground().setAlpha(0);
			ibReback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ui_user_groupbuyhistory_page.this.finish();
				}
			});
			
		     btnRetry = (Button) this.findViewById(R.id.btnRetry);
			 // Retry repeats the reload that onResume performs when refreshState is set.
			 btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					llyDisConnect.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setProggressBarVisible(true);

					TryToLauchLoadData();
				}
			});
			 llyDisConnect = (LinearLayout) this.findViewById(R.id.llyDisConnect);
			
			
			// The row layout is chosen before init_scrolling_listview is called.
			m_nIdLayoutRow = R.layout.groupbuy_list_item;
			init_scrolling_listview();

			net_shift_page_id();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onCreate ==>"+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}

	@Override
    public void onClick(View v) {
    
    }
	
	  @SuppressLint("NewApi")
		private String getQueryString(String appKey,String secret,  Map<String, String> paramMap){
	    	String queryString = "";
			try {
				String sign = sign(appKey, secret, paramMap);
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("appkey=").append(appKey).append("&sign=").append(sign);
				for (Map.Entry<String, String> entry : paramMap.entrySet()) {
					stringBuilder.append('&').append(entry.getKey()).append('=').append(entry.getValue());
				}
				
				queryString = stringBuilder.toString();
				
				// An empty query is returned as it is, without encoding.
				if (queryString == null || queryString.isEmpty()) {
		            
		        } else {
		            queryString = URIUtil.encodeQuery(queryString, "UTF-8");
		        }
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryString;
	    }

	   
	    /**
	     * Concatenates the key, then each parameter name and value in sorted key order, then the
	     * secret, and hashes the result. For key A, secret S and deal_ids 7,8 the hashed text is
	     * Adeal_ids7,8S. On failure it returns an empty string.
	     */
	    private String sign(String appKey,String secret, Map<String, String> paramMap){
	    	String sign= "";
	    	try{
		    	String[] keyArray = paramMap.keySet().toArray(new String[0]);
				Arrays.sort(keyArray);
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(appKey);
				for (String key : keyArray) {
		            stringBuilder.append(key).append(paramMap.get(key));
		        }
				stringBuilder.append(secret);
				
				String codes = stringBuilder.toString();
				// DigestUtils.sha is SHA-1, so the signature is 40 upper-case hex characters.
				sign = (new String(Hex.encodeHex(DigestUtils.sha(codes)))).toUpperCase();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	return sign;
	    }
	
	
}
