/*
 * A VIP membership screen that lets the user pick one of three amounts (10, 30 or 60) and then
 * either compose a prefilled SMS or go on to vip_user_register with that amount. A location helper
 * sits alongside it: getCNBylocation creates the static geocoder, reads the network provider's
 * last known fix and resolves it to a city through updateWithNewLocation. The city is stored in
 * the static cityName and in preferences under "curCity". The listener repeats that lookup
 * whenever it is called. updateWithNewLocation depends on the geocoder that getCNBylocation
 * assigns, so getCNBylocation has to run first.
 */
package busy.ranshine.yijuantong.frame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import busy.ranshine.yijuantong.frame.user.vip_user_register;
import busy.ranshine.yijuantong.service.ServicePreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.jallarex.yijuantong.R;

/**
 * 会员开通引导界面
 */
public class vip_register extends asynlist_general_activity{
	private TextView cancleTxt;//关闭窗口
	private Button vipRegBtn;//短信注册会员
	private TextView  vipRegOne,vipRegTwo,vipRegThree; //选择不同金额的会员
	private Button otherVipRegBtn;//其他方式注册会员
	private LinearLayout guangxizhuche;
	private LinearLayout shanxizhuche;
	/**
	 * Stays empty unless the starting intent carries "loginclose", and is forwarded unchanged to
	 * vip_user_register.
	 */
	private String loginClose = "";
	/**
	 * Starts at 10 to match the first option, which the layout shows first; the option listeners
	 * change it to 30 or 60, and it is sent on as a string.
	 */
	private int vipRegMoney = 10;

	 public String [] guangxi ={"南宁","桂林","百色","北海","崇左","防城港","柳州",
			             "贺州","来宾","梧州","贵港","玉林","钦州","防城港","河池"};

	 public String[] shanxi = {"太原","大同","朔州","忻州","吕梁","阳泉","榆次",
		                "长治,","晋城","临汾","运城"};

     /**
      * Arrays.asList gives fixed-size lists backed by the arrays above, so these can't grow or
      * shrink.
      */
     List<String> guangxiList = Arrays.asList(guangxi);
     List<String> ShanxiList = Arrays.asList(shanxi);
     
     private ServicePreferences servicePre; 
     /**
      * Static, so it is shared by every instance and keeps whichever geocoder getCNBylocation
      * built last.
      */
     private static Geocoder geocoder;
     /**
      * Only overwritten with a non-empty result, so an earlier city survives a lookup that finds
      * nothing.
      */
     public static String cityName;
     private final LocationListener locationListener = new LocationListener() {
         
         String tempCityName;
         @Override
         public void onLocationChanged(Location location) {
                 tempCityName = updateWithNewLocation(location);
                 if(tempCityName != null && tempCityName.length()!=0){
                     cityName = tempCityName;
                     servicePre.save("curCity",cityName);//将当前地理位置 保存下来
                 }
          }
 
          @Override
          public void onProviderDisabled(String provider) {
                  // A null location makes updateWithNewLocation geocode the point (0, 0).
                  tempCityName = updateWithNewLocation(null);
                  if(tempCityName != null && tempCityName.length()!=0){
                       cityName = tempCityName;  
                       servicePre.save("curCity",cityName);//将当前地理位置 保存下来
                  }                  
          }
 
           @Override
           public void onProviderEnabled(String provider) {
  
             }
 
           @Override
           public void onStatusChanged(String provider, int status, Bundle extras) {
                  }
        };
        
        public void getCNBylocation(Context mContext) {
      		geocoder = new Geocoder(mContext);
      		LocationManager locationManager = (LocationManager) mContext
      				.getSystemService(Context.LOCATION_SERVICE);
      		String provider = LocationManager.NETWORK_PROVIDER;
      		Criteria criteria = new Criteria();
      		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
      		criteria.setAltitudeRequired(false);
      		criteria.setBearingRequired(false);
      		criteria.setCostAllowed(false);
      		criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
      		// The Criteria built above is passed to no call; the provider stays fixed to the
      		// network one.
      		Location location = locationManager.getLastKnownLocation(provider); // 获取上次的位置
      		String queryed_name = updateWithNewLocation(location);
      		if (queryed_name != null && queryed_name.length() != 0) {
      			cityName = queryed_name;
      			servicePre.save("curCity", cityName);// 将当前地理位置 保存下来
      			Log.i("start", "sssssssssss" + cityName);
      
      		}
    		// Minimum interval is 5 * 60 * 1000 = 300000 ms, or five minutes, with a minimum
    		// distance of 1000 metres.
    		locationManager.requestLocationUpdates(provider, 5 * 60 * 1000, 1000.0f,
    				locationListener);
    		locationManager.removeUpdates(locationListener);
    	}
        
        /**
         * Returns the locality of the single nearest address with its last character dropped, and
         * also saves it under "curCity". For example, "南宁市" becomes "南宁", the suffix-free form
         * used in the city arrays. It returns "" when the geocoder throws IOException or finds no
         * address.
         */
        private String updateWithNewLocation(Location location) {
            String mcityName = "";
            double lat = 0;
            double lng = 0;
            List<Address> addList = null;
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
 
            } else {
               System.out.println("无法获取地理信息");
            }
            try {
               // With no location, lat and lng are still 0, so the lookup runs anyway.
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
          if(mcityName.length()!=0){
          servicePre.save("curCity",mcityName.substring(0, mcityName.length()-1));//将当前地理位置 保存下来
          mcityName = mcityName.substring(0, mcityName.length()-1);}
                  return mcityName;
         }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Must come before setContentView, because Android rejects window features requested
			// after the content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.vip_newregister);
			
			cancleTxt = (TextView)findViewById(R.id.backBtn);
			vipRegBtn = (Button)findViewById(R.id.vipregbtn);
			vipRegOne = (TextView)findViewById(R.id.vip_reg_one);
			vipRegTwo = (TextView)findViewById(R.id.vip_reg_two);
			vipRegThree = (TextView)findViewById(R.id.vip_reg_three);
			otherVipRegBtn = (Button)findViewById(R.id.othervipregbtn);
			guangxizhuche = (LinearLayout)findViewById(R.id.guangxizhuche);
			shanxizhuche = (LinearLayout)findViewById(R.id.shanxizhuche);
			
			Intent intent = getIntent();
			if(intent!=null && intent.hasExtra("loginclose")){
				loginClose = intent.getStringExtra("loginclose");
			}
			
			// Each of the three option listeners gives its own view a red background with white
			// text and resets the other two to white with red text, so exactly one option looks
			// selected; it then records that option's amount.
			vipRegOne.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					vipRegOne.setBackgroundColor(Color.parseColor("#E81F13"));
					vipRegOne.setTextColor(Color.parseColor("#FFFFFF"));
					vipRegTwo.setBackgroundColor(Color.parseColor("#FFFFFF"));
					vipRegTwo.setTextColor(Color.parseColor("#E81F13"));
					vipRegThree.setBackgroundColor(Color.parseColor("#FFFFFF"));
					vipRegThree.setTextColor(Color.parseColor("#E81F13"));
					vipRegMoney = 10;
				}
			});
			
			vipRegTwo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					vipRegTwo.setBackgroundColor(Color.parseColor("#E81F13"));
					vipRegTwo.setTextColor(Color.parseColor("#FFFFFF"));
					vipRegOne.setBackgroundColor(Color.parseColor("#FFFFFF"));
					vipRegOne.setTextColor(Color.parseColor("#E81F13"));
					vipRegThree.setBackgroundColor(Color.parseColor("#FFFFFF"));
					vipRegThree.setTextColor(Color.parseColor("#E81F13"));
					vipRegMoney = 30;
				}
			});
			
			vipRegThree.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					vipRegThree.setBackgroundColor(Color.parseColor("#E81F13"));
					vipRegThree.setTextColor(Color.parseColor("#FFFFFF"));
					vipRegOne.setBackgroundColor(Color.parseColor("#FFFFFF"));
					vipRegOne.setTextColor(Color.parseColor("#E81F13"));
					vipRegTwo.setBackgroundColor(Color.parseColor("#FFFFFF"));
					vipRegTwo.setTextColor(Color.parseColor("#E81F13"));
					vipRegMoney = 60;
				}
			});
			
			// Closes the screen only; nothing is saved or returned.
			cancleTxt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// Opens the system SMS composer with the body prefilled through "sms_body". The user
			// still has to send the message.
			vipRegBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri smsToUri= Uri.parse("smsto:10659200968"); 
			        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri); 
			        mIntent.putExtra("sms_body", "DG"); 
			        startActivity(mIntent); 
				}
			});
			
			otherVipRegBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(vip_register.this,vip_user_register.class);
					intent.putExtra("loginclose", loginClose);
					// Sent as a string; for example, after the second option is tapped the extra
					// is "30".
					intent.putExtra("vipmoney", vipRegMoney+"");
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			// Any exception while setting up is only printed, so a missing view leaves the
			// listeners after it unregistered.
			e.printStackTrace();
		}
	}
}
