/*
 * A screen for opening VIP service by SMS: two wheels choose a province and then a carrier, and
 * the button sends that pair's command to that pair's number through SmsUtil. The command table is
 * four parallel arrays: countries lists province names, and cities (carrier names), keys (command
 * text) and flag (destination numbers) are indexed [province][carrier]. Built-in defaults are
 * replaced by getData, which runs first on the cached vipkey.txt and again on a fresh server
 * response. getVipKey asks for that response when the cache is missing or at least 12 hours old.
 * The static countrieIndex and clsIndex carry the wheel selection to the send button.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.wheel.test.OnWheelChangedListener;
import android.wheel.test.OnWheelScrollListener;
import android.wheel.test.WheelView;
import android.wheel.test.adapter.AbstractWheelTextAdapter;
import android.wheel.test.adapter.ArrayWheelAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.SmsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class vip_register1 extends asynlist_general_activity {

	private ImageView backBtn; // 返回按钮
	private Button button; // VIP开通编辑按钮

	  /**
	   * While true, the province wheel's change events are ignored and the final index is taken
	   * when scrolling ends; clsScrolling does the same for the carrier wheel.
	   */
	  private boolean scrolling = false; //省份预标
	  private boolean clsScrolling = false;//运营商预标
	  public static int countrieIndex = 0;//保存页面改变省份的 下标
	  public static int clsIndex = 0;//保存页面改变运营商的 下标
	  
	  	 /**
	  	  * Row i of cities, keys and flag must have the same length and describe countries[i]; the
	  	  * default table has 20 rows.
	  	  */
	  	 String[][] cities = {{"联通", "电信"},{"电信", "联通"},{"电信", "联通"},{"电信", "联通"},
	  			 {"电信", "联通"}, {"电信", "联通"},{"电信", "联通"},{"电信", "联通"},
	  			 {"电信", "联通"}, {"电信", "联通"},{"电信", "联通"}, {"电信"},
	  			 {"联通"}, {"电信"},{"联通"}, {"电信", "联通"},
	  			 {"联通"}, {"联通"},{"联通"},
	  			 {"电信"},
	  			 };
	  
	  	String[][] keys = {{"TBJY10", "DZ"}, {"TD", "TBJY"}, {"DZ", "TBJY8"}, {"DZ", "TB"},
	  			{"DZ", "DMT"}, {"TBJY", "TBJY"},{"TBJY", "JYH"}, {"DZ","R"},
	  			{"DZ", "KT0"}, {"DZ", "ZC"},{"DZ", "DZTY"}, {"KT"},
	  			{"KTJY"}, {"DZ"},{"JY"}, {"KT","JYH"}, 
	  			{"TZS"},{"kt"}, {"TBJY"},{"DZ"}};
	  	
	  	String[][] flag = {{"106558017", "10668128"}, {"10668128", "10621188"},{"10668128", "106558654"},{"10668128", "1065583365"},
	  			{"10668128", "106558716"},{"10660458", "1065581676"},{"10621188", "10628128"},{"10668128", "106558511"},
	  			{"10668128", "10655787"},{"10668128", "106558161"},{"10668128", "10656114006"},{"106597843"},
	  			{"1065572071"},{"10668128"},{"10660458"}, {"1065922012", "10655806"},
	  			{"10660458"},{"10660458"},{"106559333"},{"10668128"},
	  			};
	  	
	  	
	  	 String[] countries = {"福建", "海南","广东","安徽",
	  			 				"浙江","湖北","新疆","北京",
	  			 				"广西","江西", "山西","山东",
	  			 				"河北","江苏","云南","贵州",
	  			 				"湖南","吉林","黑龙江","全国"};
	  	 
	 ArrayList<Map<String, Object>> keyArray = new ArrayList<Map<String, Object>>();
	 Map<String, Object> childMap = null;
	 /**
	  * Staging list used by getData to collect the province names it actually filled.
	  */
	 ArrayList citylist = new ArrayList();
	 ArrayList<ArrayList> clslist = new ArrayList<ArrayList>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.vip_register);
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
			// Only starts a refresh when needed; meanwhile the cached file is parsed right away,
			// so the wheels show the cached table if one exists and the defaults otherwise.
			getVipKey();
			String content = FileUtil.readContent("vipkey.txt");
			if (content != null && content.length() > 0) {
				getData(content);
			}
			
			final WheelView country = (WheelView) findViewById(R.id.country);
			country.setVisibleItems(1);
			country.setViewAdapter(new CountryAdapter(vip_register1.this));

			final WheelView city = (WheelView) findViewById(R.id.city);
			city.setVisibleItems(1);
		    
						
			city.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!clsScrolling) {
						clsIndex = newValue;
						Log.d("运营商的下标", newValue+"");
					}
				}
			});

			city.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					clsScrolling = true;
				}
				public void onScrollingFinished(WheelView wheel) {
					clsScrolling = false;
					clsIndex = city.getCurrentItem();
					Log.d("运营商的下标", clsIndex+"");
				}
			});
			
			// A new province swaps in a new carrier list, so the carrier wheel is rebuilt each
			// time the province changes.
			country.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!scrolling) {
						//省份改变后刷新运营商列表
						countrieIndex = newValue;
						
						updateCities(city, cities, newValue);
						Log.d("运营商的省份", newValue+"");
					}
				}
			});
			
			
			country.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}
				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
					Log.i("onScrollingFinished",wheel.getCurrentItem()+"");
					countrieIndex = country.getCurrentItem();
					updateCities(city, cities, country.getCurrentItem());
				}
			});

			// Starts on the second province row, which is 海南 in the default table.
			country.setCurrentItem(1);

			backBtn = (ImageView) findViewById(R.id.backBtn);
			backBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			button = (Button) findViewById(R.id.btnEdit);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both lookups use the same [province][carrier] pair. For example, province 0
					// with carrier 1 sends "DZ" to that row's second number, while the wheel shows
					// "电信".
					String flag1 = flag[countrieIndex][clsIndex];
					String key = keys[countrieIndex][clsIndex];
					SmsUtil.pushSms2(flag1, key);
					Toast.makeText(vip_register1.this.getApplicationContext(),
						                    "VIP开通指令已发送,请注意查收信息", Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Cache age is counted in whole hours by integer division: 11h59m gives 11, so there is no
	 * refresh, and exactly 12h gives 12, which triggers one. A missing file makes lastTime null,
	 * which also forces a refresh. The response comes back through dispatch_in_bk__custom_data.
	 */
	private void getVipKey(){
		try {
			Date nowDate = new Date();
			Log.i("start","请求vip注册指令进入getVipKey()方法");
			Date lastTime = FileUtil.getFileLastTime("vipkey.txt");
			Log.i("start","请求vip注册指令lastTime值"+lastTime);
			boolean state = false;
			if(lastTime!=null){
			long beginTime = nowDate.getTime();
			long endTime = lastTime.getTime();
			//如果缓存时间大于12小时就更新指令缓存
			if((beginTime-endTime)/(60 * 60 *1000)>=12){
				state=true;
			}
			}else{
				state = true;
			}
			Log.i("start","请求vip注册指令state值"+state);
			if(state){
				net_add_task(-1L, CNetTaskDaemonSvc.RDST_ASYNLIST__JSON_GET3, CHelperMisc.getHostCgi("vipkey"),
						"", false);
			}
		} catch (Exception e) {
			Log.i("start","请求vip注册指令Catch()异常");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Expects {"result":"success","arr":[...]}, where each element holds province, class,
	 * sp_number and cmd_of_buy. Any other result leaves the current tables untouched. The work
	 * tables hold up to 34 provinces with 5 entries each, and one entry is appended per array
	 * element.
	 */
	private void getData(String content){
		try {
			JSONObject obj = new JSONObject(content);
			String result =  obj.getString("result");
			
			if(result.equals("success")){
			
				JSONArray arr = obj.getJSONArray("arr");
				
				cities = new String[34][5];
				keys = new String[34][5];
				flag = new String[34][5];
				countries = new String[34];
				
				int index = 0;
				int selInde = 0;
				for(int i=0;i<arr.length();i++){
					boolean b =  false;
					JSONObject childObj = arr.getJSONObject(i);
					String province = childObj.getString("province");
					String cls = childObj.getString("class");
					String number = childObj.getString("sp_number");
					String  buy = childObj.getString("cmd_of_buy");
					
					// Searches the provinces filled so far, stopping at the first null slot, and
					// points index at the matching row if there is one.
					for(int k=0;k<countries.length;k++){
						
						if(countries[k]!=null){
							if(province.equals(countries[k])){
								b = true;
								index = k;
								break;
							}
						}else{
							break;
						}
					}
					
					// index already holds selInde, the next free row, for a new province. For a
					// repeated province, index moves to its existing row and selInde is
					// decremented so that the increment at the end of the loop leaves it
					// unchanged.
					if(!b){
						countries[selInde]=province;
					}else{
						selInde--;
						countries[index]=province;
					}
					
					int chIndex = 0;
					
					// Finds the first empty slot in this province's row, so entries keep their
					// order of arrival.
					for(int j=0;j<keys[index].length;j++){
						if(keys[index][j]==null){
							chIndex = j;
							break;
						}
					};
					keys[index][chIndex] = buy;
					
					chIndex = 0;
					for(int j=0;j<cities[index].length;j++){
						if(cities[index][j]==null){
							chIndex = j;
							break;
						}
					};
					cities[index][chIndex] = cls;
					
					chIndex = 0;
					for(int j=0;j<flag[index].length;j++){
						if(flag[index][j]==null){
							chIndex = j;
							break;
						}
					};
					flag[index][chIndex] = number;
					
					selInde++;
					index = selInde;
				}
				
				// Reduces countries to the filled prefix so that its length equals the number of
				// provinces.
				citylist.clear();
				clslist.clear();
				
				for(int i=0;i<countries.length;i++){
					if(countries[i]==null){
						break;
					}else{
						citylist.add(countries[i]);
					}
				}
				
				countries = new String[citylist.size()];
				
				for(int i=0;i<citylist.size();i++){
					countries[i] = (String)citylist.get(i);
				}
				
				// Each row is trimmed to its filled entries by joining them with commas and
				// splitting again. For example, {"电信","联通",null,null,null} becomes "电信,联通,", which
				// splits to two items because split drops trailing empty strings. A value that
				// contains a comma would become extra items.
				for(int i=0;i<citylist.size();i++){
					String str = "";
					for(int j=0;j<cities[i].length;j++){
						if(cities[i][j]==null){
							str = str.substring(0, str.length());
							cities[i] = str.split(",");
							break;
						}else{
							str+=cities[i][j]+",";
						}
					}
				}
				
				for(int i=0;i<citylist.size();i++){
					String str = "";
					for(int j=0;j<keys[i].length;j++){
						if(keys[i][j]==null){
							str = str.substring(0, str.length());
							keys[i] = str.split(",");
							break;
						}else{
							str+=keys[i][j]+",";
						}
					}
				}
				
				for(int i=0;i<citylist.size();i++){
					String str = "";
					for(int j=0;j<flag[i].length;j++){
						if(flag[i][j]==null){
							str = str.substring(0, str.length());
							flag[i] = str.split(",");
							break;
						}else{
							str+=flag[i][j]+",";
						}
					}
				}
				//指令表换了: 省份和运营商预标显示新表, 下标随之指向新表
				runOnUiThread(new Runnable() {
					// Wheel views may only be touched on the UI thread, and getData is also called
					// from the response dispatch. The selection is reset to the first province and
					// its middle carrier so both indexes are valid in the new table.
					public void run() {
						WheelView country = (WheelView) findViewById(R.id.country);
						country.setViewAdapter(new CountryAdapter(vip_register1.this));
						country.setCurrentItem(countrieIndex = 0);
						WheelView city = (WheelView) findViewById(R.id.city);
						updateCities(city, cities, 0);
						clsIndex = city.getCurrentItem();
					}
				});
			
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络获取的数据
	 */
	@Override
	public boolean dispatch_in_bk__custom_data(CNetTaskItem task) {
		
		try {
			JSONObject json_base = task.m_json_the;
			Log.i("json",json_base.toString());
			getData(json_base.toString());
			FileUtil.saveContentToFile("vipkey.txt", json_base.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	 /**
	  * 更新运营商的 预标
	  */
	 private void updateCities(WheelView city, String cities[][], int index) {
		try {
		  
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
			adapter.setTextSize(20);
			city.setViewAdapter(adapter);
			city.setCurrentItem(cities[index].length / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }

	 /**
	  * 省份 预标  的内部类
	  *
	  */
	 private class CountryAdapter extends AbstractWheelTextAdapter {

		 protected CountryAdapter(Context context) {
		   super(context, R.layout.country_layout, NO_RESOURCE);
		 }

		 @Override
		 public View getItem(int index, View cachedView, ViewGroup parent) {
		  View view = super.getItem(index, cachedView, parent);

		  try {
			  TextView img = (TextView) view.findViewById(R.id.flag);
			  img.setGravity(Gravity.CENTER);
			  img.setText(countries[index]);
		  } catch (Exception e) {
			  e.printStackTrace();
		   }
		   return view;
		  }

		 @Override
		 public int getItemsCount() {
			 return countries.length;
		  }

		 @Override
		 protected CharSequence getItemText(int index) {
			 return countries[index];
		 }
	 }

 }
