/*
 * Shows the user's position on an AMap 2D map and plots nearby businesses of one category as
 * markers. The first location fix, every finished camera move and a category picked in
 * SurroundGoodsTypeActivity call LoadDataPage with the camera target, which queues a network task
 * for a nearby-deals URI. dispatch_in_bk_get_huodong_list takes a finished task, parses its JSON
 * into the inherited source_m_sheet rows and redraws the markers, choosing the icon from the
 * category it reads back out of the task's URI. markerList is kept in the same order as
 * source_m_sheet: the info window and its click find a row by matching coordinates, and the list
 * button pairs them by index. The fields lati, longi, category and word are query state shared by
 * several callbacks.
 */
package com.amap.apis.location;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.entity.SerializableMarker;
import busy.ranshine.yijuantong.frame.asynlist_general_activity;
import busy.ranshine.yijuantong.frame.exit_app_dialog;
import busy.ranshine.yijuantong.frame.goods_detail_tuangou;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperApplicationActivity;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.FileUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图上显示定位小蓝点及周边团购商家
 */
public class LocationSourceActivity extends asynlist_general_activity implements LocationSource,
    AMapLocationListener,AMap.OnMarkerClickListener,AMap.OnCameraChangeListener,AMap.OnInfoWindowClickListener,AMap.OnMarkerDragListener,AMap.OnMapLoadedListener,View.OnClickListener,AMap.InfoWindowAdapter {
	/**
	 * Obtained once from mapView in init; the marker, info-window and camera code all use it, so
	 * onCreate must run init before any of them.
	 */
	private AMap aMap;
	private MapView mapView;
	/**
	 * Created lazily in activate and destroyed and set to null in deactivate, so each activate
	 * after a pause builds a fresh manager.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set by the map through activate and cleared in deactivate; onLocationChanged forwards fixes
	 * only while this is non-null.
	 */
	private OnLocationChangedListener mListener;
	private ImageView markerButton;
	private Button btntype;

	/**
	 * The application object, cast in onCreate; its uid is appended to outgoing detail links and
	 * its bendiclasslist maps picker labels to categories and keywords.
	 */
	private KeeperSundrySetting app;
    
	//检索条件
	private Double lati = null;
	/**
	 * Both coordinates are overwritten from the camera target right before each LoadDataPage call,
	 * so their earlier values never reach a query.
	 */
	private Double longi = null;
	/**
	 * Starts as "美食" and is what the first load and every camera-driven reload search for; tishi
	 * resets it to this value.
	 */
	private String category = "美食";
	/**
	 * Only used when category is "水果生鲜", where a non-empty keyword replaces the category parameter
	 * in the request.
	 */
	private String word = "";
	/**
	 * Shared by addMarkersToMap, which picks it per category, addmarkers, which draws with it, and
	 * the list button, which copies it into every row it passes on.
	 */
	private int markericon_id = R.drawable.food_markericon;
	
	/**
	 * Base of the nearby-deals request, built from the server address in CHelperMisc and ending
	 * with '&' so a parameter can follow directly.
	 */
	private String getsurroundlisturl = "http://" + busy.ranshine.yijuantong.tool.CHelperMisc.s_server_ip + ":9999/_temp_shop/mobileapi/release/deals.php?session=XA12345678&query=deallist_nearby&";
	/**
	 * Begins with "&&"; dispatch_in_bk_get_huodong_list relies on the "&&offset" marker to find
	 * where the category or keyword value ends.
	 */
	private String gaode = "&&offset_type=gaode&";
	
	private String ends = "&r=5000&sort=7";
	/**
	 * Gates the single load made on the first location fix; onCreate sets it to true and
	 * onLocationChanged clears it after that load.
	 */
	private Boolean loadOnFirstFix=true;
	
	/**
	 * Holds the markers now on the map, added in the same order as the rows of source_m_sheet.
	 */
	private List<Marker> markerList = new ArrayList<Marker>();
	
	/**
	 * Resets the inherited paging state when no sheet exists, then queues one asynchronous request
	 * and returns true once it is queued, or false if building or queueing it throws. The result
	 * arrives later as a network task, not as this method's return value.
	 */
	public boolean LoadDataPage(Double lati,Double longi,String cat) {
        boolean bRetVal = false;
        try {
            if (source_m_sheet == null) {
                m_nRecordAll = 0;
                m_nRecordLoaded = 0;
                m_sheet_adapter = null;
                m_nLoadTime = 0;
                reset_sheet_cache();
            }
            
            if (m_sheet_adapter == null) {
                m_sheet_adapter = new asynlist_adapter(this);
                // This screen shows the rows as map markers and has no list, so the adapter is
                // attached only in list mode, as on the list pages.
                if (changeViewMark == 1)
                listView.setAdapter(m_sheet_adapter);
            }
            
                String str_url = "";
                str_url = getsurroundlisturl;
                
                // Example: cat "美食" at 30.1, 120.2 gives the base URL +
                // "category=美食&&offset_type=gaode&latitude=30.1&longitude=120.2&r=5000&sort=7".
                str_url = getsurroundlisturl + 
                		"category=" + cat + 
                		gaode+
                		"latitude="  + lati + 
                		"&longitude=" + longi+
                		ends+
                		"";
                
                String str_uri = "";
                
                // An empty category and any category other than "水果生鲜" both produce the category
                // form of the URI; only "水果生鲜" with a keyword switches to the word form.
                if(cat.equals("")){
                    	str_uri = getsurroundlisturl + 
    						"category=" + cat + 
    						gaode+
    						"latitude="  + lati + 
    						"&longitude=" + longi+
    						ends+
    						"";
                    }else{
                    	str_uri = getsurroundlisturl + 
        						"category=" + cat + 
        						gaode+
        						"latitude="  + lati + 
        						"&longitude=" + longi+
        						ends+
        						"";
                    	if (cat.equals("水果生鲜")&&!word.equals("")) {
                        	// The word form has no "category" parameter, which is how the response
                        	// handler later tells it apart and extracts the keyword instead.
                        	str_uri = getsurroundlisturl + 
                        			"&word=" + word + 
            						gaode+
            						"latitude="  + lati + 
            						"&longitude=" + longi+
            						ends+
            						"";
    					}
                    }
                
                Log.e(this.getClass().getName(),cat+"  Loadurl ==>" + str_uri);
                
                // The task id -1 and the RDST_ASYNLIST_GET_HUODONG_LIST type are passed with the
                // URI; the URI travels with the task and is read back from task.m_str_uri.
                this.net_add_task(-1, CNetTaskDaemonSvc.RDST_ASYNLIST_GET_HUODONG_LIST, str_uri, null, false);
                bRetVal = true;
        } catch (Exception ex) {
            bRetVal = false;
            Log.e(this.getClass().getName(), "LoadDataPage ==>" + ex.getMessage());
			
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "LoadDataPage ==>" + ex.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "LoadDataPage ==>" + e1.getMessage());
			}
        }

        return bRetVal;
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationsource_activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		app = (KeeperSundrySetting)this.getApplication();
		
		loadOnFirstFix=true;
		
		init();
		
	}

	/**
	 * Created with the activity on the main thread, so tishi always runs on that thread's looper
	 * whichever thread sends the message.
	 */
	private Handler mHandler = new Handler() { 
        @Override 
        public void handleMessage(Message message) { 
            super.handleMessage(message); 
 
            tishi();
        } 
    }; 
	
    /**
     * With an empty sheet it only posts to mHandler so the notice dialog opens on the main thread;
     * otherwise it maps the category to its marker icon and redraws. Any name outside the eight
     * listed, including a keyword from the word form, falls through to the youhuiquan icon.
     */
    private void addMarkersToMap(String cat) {
    	try {
            if (source_m_sheet.size() == 0) {
            	mHandler.sendMessage(mHandler.obtainMessage());  
            }else{
            	if (cat.equals("美食")) {
            		markericon_id = R.drawable.food_markericon;
            		addmarkers();
				}else{
					if (cat.equals("丽人")) {
						markericon_id = R.drawable.beauty_markericon;
	            		addmarkers();
					}else{
						if (cat.equals("咖啡厅")) {
							markericon_id = R.drawable.coffee_markericon;
		            		addmarkers();
						}else{
							if (cat.equals("水果生鲜")) {
								markericon_id = R.drawable.fresh_markericon;
			            		addmarkers();
							}else{
								if (cat.equals("游乐游艺")) {
									markericon_id = R.drawable.fun_markericon;
				            		addmarkers();
								}else{
									if (cat.equals("酒店")) {
										markericon_id = R.drawable.hotel_markericon;
					            		addmarkers();
									}else{
										if (cat.equals("KTV")) {
											markericon_id = R.drawable.ktv_markericon;
						            		addmarkers();
										}else{
											if (cat.equals("电影院")) {
												markericon_id = R.drawable.movie_markericon;
							            		addmarkers();
											}else{
												markericon_id = R.drawable.youhuiquan_markericon;
							            		addmarkers();
											}
										}
									}
								}
							}
						}
					}
				}
            	
            }
            
            
         } catch (Exception ex) {
         	Log.e("testtype", "testtype----" + ex.getMessage());
         	ex.printStackTrace();
         }
    }
	
    /**
     * Shows the empty-result notice and resets the type button and category to "美食". addmarkers
     * then runs on the empty sheet, which only clears the old markers; no new search is started
     * here.
     */
    public void tishi(){
    	final Dialog uDialog=new exit_app_dialog(this,R.style.update_Dialog);
		uDialog.setContentView(R.layout.tishi_app_dialog);
		Button sureButton=(Button)uDialog.findViewById(R.id.dialog_down_load);
		// Touches outside the dialog don't close it, so only the button dismisses it.
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.show();
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uDialog.dismiss();
			}
		});
		btntype.setText("美食");
		category = "美食";
		addmarkers();
    }
    
    /**
     * Rebuilds every marker from source_m_sheet with the current markericon_id, so the icon must
     * be chosen before this call.
     */
    public void addmarkers(){
    	//Remove all the previous markerList from the map.
        if (markerList != null) {
            // Walks backwards so that removing index b never shifts the entries still to be
            // visited.
            for (int b = markerList.size() - 1; b >= 0; b--) {
            	Marker mar= markerList.get(b);
            	Log.e(this.getClass().getName(), "  mar ==>" + mar.getTitle());
                mar.destroy();
                markerList.remove(b);
            }
        }
        
        Map<String, Object> shop = new HashMap<String, Object>();
        for (int i = 0; i < source_m_sheet.size(); i++) {
        	
        	Map<String, Object> mapm = source_m_sheet.get(i);
        	
			// A latitude or longitude that doesn't parse throws here; the exception reaches
			// addMarkersToMap's catch, and the markers added before that row stay on the map.
			Double la = Double.parseDouble(mapm.get("latitude").toString());
			Double lo = Double.parseDouble(mapm.get("longitude").toString());
			LatLng latlng = new LatLng(la, lo);
	        Marker marker = aMap.addMarker(new MarkerOptions()
	        .position(latlng)
	        .title(mapm.get("name") + " " + mapm.get("branch_name"))
	        .snippet(mapm.get("branch_name").toString())
	        .icon(BitmapDescriptorFactory.fromResource(markericon_id))
	        .draggable(true));
	        
	        markerList.add(marker);
		}
        // Asks the map to redraw so the removed and added markers appear at once.
        aMap.invalidate();
    }
    
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default click handling in place, so the click is not
		// consumed here.
		return false;
	}
     
    /** A method which renders the contents inside pop up window. **/
	@Override
	public View getInfoContents(Marker marker) {
		// The custom_info_contents layout is filled by the same render used for the whole window.
		View infoContent = getLayoutInflater().inflate(
	            R.layout.custom_info_contents, null);
	        render(marker, infoContent);
	        return infoContent;
	}
	
	
    /** A method which customizes the title and snippet in pop up window. **/
    @Override
    public View getInfoWindow(Marker marker) {
    	View infoWindow = getLayoutInflater().inflate(
	            R.layout.custom_info_window, null);
	 
	    render(marker, infoWindow);
	    return infoWindow;
    }
    
    /** A method to render contents inside pop up window. */
    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        titleUi.setText(title);
 
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        // A non-empty snippet is shown in parentheses, e.g. branch "Center" becomes " (Center)".
        if(!snippet.equals("")){
            snippetUi.setText(" (" + snippet + ")");
        }else{
        	snippetUi.setText("");
        }

        TextView address = ((TextView) view.findViewById(R.id.address));
        TextView telephone = ((TextView) view.findViewById(R.id.telephone));
        
        Map<String, Object> shop = new HashMap<String, Object>();
        for (int i = 0; i < source_m_sheet.size(); i++) {
        	Map<String, Object> map = source_m_sheet.get(i);
        	// Writes the shared lati and longi fields as scratch values; every later load
        	// reassigns them from the camera before use.
        	lati = Double.parseDouble(map.get("latitude").toString());
    	    longi = Double.parseDouble(map.get("longitude").toString());
    	    if (marker.getPosition().latitude == lati && marker.getPosition().longitude == longi) {
        		address.setText(map.get("address").toString());
        		if (map.get("telephone").toString().equals("")) {
        			telephone.setText("");
				}else{
					telephone.setText("Tel:"+map.get("telephone").toString());
				}
				
			}
		}
        

    }

    /**
     * Not the listener in use: setUpMap registers an anonymous listener that calls clickInfo, so
     * this empty override is never set on the map.
     */
    @Override
	public void onInfoWindowClick(Marker marker) {
		
	}
	
	 
	@Override
	protected boolean dispatch_in_bk_get_huodong_list(CNetTaskItem task) {
        boolean bRetVal = false;

        try {
            getData(task.m_json_the);
            
            // 从请求地址中取回分类(或关键字)，用于选择标记图标
            String After = "";
            // The category, or the keyword, is read back from the request URI because the task
            // carries no other record of what was asked for.
            String strUri = task.m_str_uri.toString();
			if (strUri.contains("category")) {
				int BeginIndex = strUri.lastIndexOf("category=");
				int endIndex = strUri.lastIndexOf("&&offset");
				// "category=" is 9 characters, so the value runs from just after it up to
				// "&&offset"; for "...category=美食&&offset_type..." this yields "美食".
				After = strUri.substring(BeginIndex+9, endIndex);
			}else{
				if(strUri.contains("word")){
					int BeginIndex = strUri.lastIndexOf("word=");
					int endIndex = strUri.lastIndexOf("&&offset");
					// "word=" is 5 characters; a word-form URI has no "category", so this branch
					// yields the keyword, and with neither marker After stays empty.
					After = strUri.substring(BeginIndex+5, endIndex);
				}
			}
            
            addMarkersToMap(After);
            bRetVal = true;
            
        } catch (NullPointerException e) {
            Log.e(this.getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());
			
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "run_in_dispatch_in_bk_get_huodong_list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + e1.getMessage());
			}
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + ex.getMessage());
			
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "run_in_dispatch_in_bk_get_huodong_list ==>" + ex.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "run_in_dispatch_in_bk_get_huodong_list ==>" + e1.getMessage());
			}
        }

        return bRetVal;
    }
	
   /**
    * Replaces the contents of source_m_sheet with the rows of json_base.arr.businesses. A missing
    * or non-"success" result sends message 0x112 to dispatcher_handler and returns false; an empty
    * list sends 0x113 and returns true. A row missing any of the read keys throws, leaving the
    * rows parsed so far in the sheet and returning false.
    */
   private boolean getData(JSONObject json_base){
		
    	boolean bRetVal = true;
    	String sResult = "";
    	
    	try {
    		
    		// Cleared first so an error or an empty reply leaves no rows from the previous search
    		// behind.
    		source_m_sheet.clear();
    		// A null reply is mapped to a result that never equals "success", so it takes the
    		// error path instead of dereferencing null.
    		if (json_base == null) {
    			sResult = "null_json";
			}else{
				sResult = json_base.getString("result");
			}
			
			if (! sResult.equals("success")) {
				//返回错误
				bRetVal = false;
				Message msg = Message.obtain();
	            msg.obj = "没有有效数据";
	            msg.what = 0x112;
	            this.dispatcher_handler.sendMessage(msg);
			} else {
				JSONObject arr = (JSONObject) json_base.get("arr");
			      // businesses数组
			JSONArray aSheet = (JSONArray) arr.get("businesses"); 
			    
			if (aSheet == null || aSheet.length() == 0) {
				bRetVal = true;
				Message msg = Message.obtain();
		        msg.obj = "返回列表为空";
		        msg.what = 0x113;
		        this.dispatcher_handler.sendMessage(msg);
			}  else {
				// loadDataSize equals the array length here, so the loop reads every row.
				this.loadDataSize = aSheet.length();
	        	JSONObject json_row;
				for (int nIndexRow = 0; nIndexRow < loadDataSize  
						&& nIndexRow < aSheet.length(); nIndexRow++) {
					json_row = aSheet.getJSONObject(nIndexRow);
					
					if (json_row != null) {
							String business_id = json_row.getString("business_id");
							String name = json_row.getString("name");
							String branch_name = json_row.getString("branch_name");
							String address = json_row.getString("address");
							String telephone = json_row.getString("telephone");
							String city = json_row.getString("city");
							String regions = json_row.getString("regions");
							String categories = json_row.getString("categories");
							String latitude = json_row.getString("latitude");
							// Only the longitude is trimmed; the latitude string is stored as
							// received.
							String longitude = json_row.getString("longitude").trim();
							String avg_rating = json_row.getString("avg_rating");
							String rating_img_url = json_row.getString("rating_img_url");
							String rating_s_img_url = json_row.getString("rating_s_img_url");
							String product_grade = json_row.getString("product_grade");
							String decoration_grade = json_row.getString("decoration_grade");
							String service_grade = json_row.getString("service_grade");
							String product_score = json_row.getString("product_score");
							String decoration_score = json_row.getString("decoration_score");
							String service_score = json_row.getString("service_score");
							String avg_price = json_row.getString("avg_price");
							String review_count = json_row.getString("review_count");
							String review_list_url = json_row.getString("review_list_url");
							String distance = json_row.getString("distance");
							String business_url = json_row.getString("business_url");
							String photo_url = json_row.getString("photo_url");
							String s_photo_url = json_row.getString("s_photo_url");
							String photo_count = json_row.getString("photo_count");
							String photo_list_url = json_row.getString("photo_list_url");
							String has_coupon = json_row.getString("has_coupon");
							String coupon_id = json_row.getString("coupon_id");
							String coupon_description = json_row.getString("coupon_description");
							String coupon_url = json_row.getString("coupon_url");
							String has_deal = json_row.getString("has_deal");
							String deal_count = json_row.getString("deal_count");
							String deals = json_row.getString("deals");
							String online_reservation_url = json_row.getString("online_reservation_url");
				
		                    Map<String, Object> shop = new HashMap<String, Object>();
		                    shop.put("business_id", business_id);
		                    shop.put("name", name);
		                    shop.put("branch_name", branch_name);
		                    shop.put("address", address);
		                    shop.put("telephone", telephone);
		                    shop.put("city", city);
		                    shop.put("regions", regions);
		                    shop.put("categories", categories);
		                    shop.put("latitude", latitude);
		                    shop.put("longitude", longitude);
		                    shop.put("avg_rating", avg_rating);
		                    shop.put("rating_img_url", rating_img_url);
		                    shop.put("rating_s_img_url", rating_s_img_url);
		                    shop.put("product_grade", product_grade);
		                    shop.put("decoration_grade", decoration_grade);
		                    shop.put("service_grade", service_grade);
		                    shop.put("product_score", product_score);
		                    shop.put("decoration_score", decoration_score);
		                    shop.put("service_score", service_score);
		                    shop.put("avg_price", avg_price);
		                    shop.put("review_count", review_count);
		                    shop.put("review_list_url", review_list_url);
		                    shop.put("distance", distance);
		                    shop.put("business_url", business_url);
		                    shop.put("photo_url", photo_url);
		                    shop.put("s_photo_url", s_photo_url);
		                    shop.put("photo_count", photo_count);
		                    shop.put("photo_list_url", photo_list_url);
		                    shop.put("has_coupon", has_coupon);
		                    shop.put("coupon_id", coupon_id);
		                    shop.put("coupon_description", coupon_description);
		                    shop.put("coupon_url", coupon_url);
		                    shop.put("has_deal", has_deal);
		                    shop.put("deal_count", deal_count);
		                    shop.put("deals", deals);
		                    shop.put("online_reservation_url", online_reservation_url);
				      
		                    String imageName = "";
		                  	
		                    // 去掉"http://"后，以路径部分(斜杠换成下划线)作为图片名
		                    if (business_url.length() > 7) {
		                    	String pic_url = business_url.substring(7);
		                    	int index = pic_url.indexOf("/");
		                    	imageName = pic_url.substring(index + 1);
		                    	imageName = imageName.replace("/", "_");
		                    }
		             
		                    shop.put("imageName", imageName);
		                    // The logo starts empty, with both loading flags set to "no".
		                    shop.put("bmLogo", null);
		                    shop.put("bmFromNet", "no");
		                    shop.put("bmNetToUi", "no");
		                    
		                    Log.e(this.getClass().getName(), "testjson!!!!!经纬度 ==>" + shop.get("latitude")+","+shop.get("longitude"));
		                    
		                    source_m_sheet.add(shop); 
					}
				}
				
				// Paging counters are updated only on a non-empty reply; the error and empty paths
				// leave them unchanged.
				m_nLoadTime++;
				m_nRecordLoaded = source_m_sheet.size();
				bRetVal = true;
			}
			
		}
		} catch (Exception e) {
			bRetVal = false;
			e.printStackTrace();
		}
    	
    	return bRetVal;
	}
   
	/**
	 * Binds both buttons to this activity's onClick and sets up the map only on the first call,
	 * while aMap is still null.
	 */
	private void init() {
		
		markerButton = (ImageView) findViewById(R.id.marker_button);
		markerButton.setOnClickListener(this);
		btntype = (Button) findViewById(R.id.type_button);
		btntype.setOnClickListener(this);
		
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	
		
	}

	/**
	 * Styles the location dot and its accuracy circle, hides the built-in location and zoom
	 * buttons, zooms to level 14 and enables the location layer. The location layer and
	 * setLocationSource(this) are what make the map call activate and deactivate; the other
	 * listeners route marker, camera and info-window events to this activity.
	 */
	private void setUpMap() {
		
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.BLACK);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
	    aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
			
		aMap.getUiSettings().setZoomControlsEnabled(false);// 是否显示放大缩小按钮
	    aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
	    aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        
		aMap.setOnMarkerDragListener(this);// 设置拖动标记注册监听
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义显示infowindow窗口
		aMap.setOnCameraChangeListener(this);
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			//监听自定义显示infowindow窗口的点击事件
			@Override
			public void onInfoWindowClick(Marker marker) {
				clickInfo(marker);
			}
		});
	}
	
	/**
	 * Opens the deal detail page for every row whose parsed coordinates equal the marker's
	 * position; the uid is appended as "?uid=" only when it is non-empty, so logged-out users get
	 * the bare business_url.
	 */
	public void clickInfo(Marker marker){
		Map<String, Object> shop = new HashMap<String, Object>();
        for (int i = 0; i < source_m_sheet.size(); i++) {
        	Map<String, Object> map = source_m_sheet.get(i);
        	Double la = Double.parseDouble(map.get("latitude").toString());
			Double lo = Double.parseDouble(map.get("longitude").toString());
			LatLng latlng = new LatLng(la, lo);
	        	
			if (marker.getPosition().equals(latlng)) {
        		
	            String click_url = (String) map.get("business_url");
				Intent intent = new Intent(this, goods_detail_tuangou.class);
				if (app.uid.length()>0) {
					intent.putExtra("url", click_url + "?uid=" + app.uid);
				}else{
					intent.putExtra("url", click_url);
				}
				
				startActivity(intent);
		    }
		
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		// The map view must get each lifecycle call from the activity; the app-wide init that
		// follows is logged and written to file if it throws, so resuming still completes.
		super.onResume();
		mapView.onResume();
		try {
			KeeperSundrySetting.Init(this);
			KeeperApplicationActivity.SetMainActivity(this);
		} catch (Exception ex) {
			Log.e(this.getClass().getName(), "onResume ==11>" + ex.getMessage());
			
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onResume ==22>" + ex.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onResume ==33>" + e1.getMessage());
			}
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates and drops the map's listener while the activity is not visible.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view store its own state in the same bundle that onCreate passes back to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * The plain android Location callbacks come with the listener interface; only the AMapLocation
	 * overload below acts on a fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}


	/**
	 * Every fix is forwarded to the map to move the location dot. Only the first fix starts a
	 * search, and it searches around the camera target, not the fix's own coordinates.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			if(loadOnFirstFix){
				lati = aMap.getCameraPosition().target.latitude;
	            longi = aMap.getCameraPosition().target.longitude;
	            
	            LoadDataPage(lati,longi,category);
	            
	            // Cleared after the first load so later fixes only move the dot; from then on
	            // searches are driven by camera moves and category changes.
	            loadOnFirstFix=false;
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// Requests updates from the "lbs" provider with a 10 ms interval and 10 m minimum
			// distance, delivered to this activity.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 参数依次为定位provider、时间间隔(毫秒)、距离间隔(米)、定位监听者
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 10, 10, this);
		} 
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			// Updates are removed before destroy, and the field is set to null so the next
			// activate creates a new manager.
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	
	/**
	 * Both buttons share this handler; anything thrown is logged so a bad click doesn't close the
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			
			case R.id.marker_button:
				
				if (aMap != null) {
					// With no markers on the map a toast is shown instead of opening an empty
					// list.
					if(markerList == null || markerList.size() == 0){
						Toast.makeText(this,
			                    "当前屏幕内没有您需要的类型团购",
			                    Toast.LENGTH_LONG).show();
					}else{
						List<Map<String, Object>> fornow = new ArrayList<Map<String, Object>>();
						Map<String, Object> shop = new HashMap<String, Object>();
						for (int i = 0; i < markerList.size(); i++) {
							Marker marker= markerList.get(i);
							// Pairs marker i with row i, which holds because addmarkers adds one
							// marker per row in sheet order; the row map itself gets an icon_id
							// entry before being passed on.
							Map<String, Object> map = source_m_sheet.get(i);
							
			                
			                map.put("icon_id", markericon_id);
			                
			                fornow.add(map);
						}
						lati = aMap.getCameraPosition().target.latitude;
				        longi = aMap.getCameraPosition().target.longitude;
						
						Intent intent = new Intent(this,
							 SurroundLocationActivity.class); 
						Bundle b = new Bundle();
						
						// The rows go to SurroundLocationActivity inside a SerializableMarker
						// under "key", and the uid under "id", with "-1" when no user id is set.
						SerializableMarker sm = new SerializableMarker();
						sm.setSource_m_sheet(fornow);
						b.putSerializable("key", sm);
						
						if (app.uid.length()>0) {
							b.putString("id", app.uid);
						}else{
							b.putString("id", "-1");
						}
						
						intent.putExtras(b);
						
						try {
							startActivity(intent);
						}  catch (Exception ee) {
			            	Log.e(this.getClass().getName(), "ontestmyintent !0000!==>" + ee.getMessage());
							ee.printStackTrace();
						}
					}	
				}
				
				break;
			case R.id.type_button:
				{
					//Hide the info windows of all markers.
			        if (markerList != null) {
			            // Info windows are hidden before the picker opens, so none stays open over
			            // the map on return.
			            for (int b = markerList.size() - 1; b >= 0; b--) {
			            	Marker mar= markerList.get(b);
			            	Log.e(this.getClass().getName(), "  mar ==>" + mar.getTitle());
			                mar.hideInfoWindow();
			            }
			        }
			        
				Intent intent = new Intent(this,
					 SurroundGoodsTypeActivity.class); 
				// Request code 1000 is matched in onActivityResult, which only acts on result code
				// 1001.
				startActivityForResult(intent, 1000);
				
				break; 
				}
			default:
			
				break;
			}
			
		
		} catch (Exception ee) {
        	Log.e(this.getClass().getName(), "ontestmyintent !22!==>" + ee.getMessage());
			ee.printStackTrace();
		}
		
	}

	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// The picked label comes in the "type" extra and is shown on the button right away. If
			// no entry in bendiclasslist matches it, category and word keep their old values and
			// the reload below repeats the previous search.
			if (requestCode == 1000 && resultCode == 1001) {
				String result_value = data.getStringExtra("type");
				btntype.setText(result_value);
				
				if (aMap != null && app.bendiclasslist.size() != 0) {
					for (int i = 0; i < app.bendiclasslist.size(); i++) {
						Map<String, Object> map = app.bendiclasslist
								.get(i);
						String c = map.get("category").toString();
						
		                if (result_value.equals(c)){
		                	category = c;
		               		// The keyword is reset for each matched category, so an old keyword
		               		// never carries over into a category that has none.
		               		if (map.get("word").toString().length()>0) {
		                		word = map.get("word").toString();
							}else{
								word = "";
							}
		                	Log.e(this.getClass().getName(),"testchange==>" + category);
		                	break;
		                }
					}
					// The search is anchored on where the camera currently points; it only runs
					// when the map exists and the category list is non-empty.
					lati = aMap.getCameraPosition().target.latitude;
			        longi = aMap.getCameraPosition().target.longitude;
			        LoadDataPage(lati,longi,category);
					
				}
			}

     }
	
     @Override
		public void onMapLoaded() {
			
		}

		@Override
		public void onMarkerDrag(Marker arg0) {
			
		}

		@Override
		public void onMarkerDragEnd(Marker arg0) {
			
		}

		@Override
		public void onMarkerDragStart(Marker arg0) {
			
		}

		@Override
		public void onCameraChange(CameraPosition arg0) {

		}

		/**
		 * Starts a new search for the current category around the camera target each time a pan or
		 * zoom finishes, replacing the rows and markers when the reply arrives.
		 */
		@Override
		public void onCameraChangeFinish(CameraPosition arg0) {
			 lati = arg0.target.latitude;
		     longi = arg0.target.longitude;
		     
		     LoadDataPage(lati,longi,category);
		}
}
