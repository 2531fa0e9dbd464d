// Stand-in for AMapLocation of AMap's old location API (com.amap.api.location, v1), which can't be had.
// A platform Location as the app sees it; the city name and city code come from the location's extras
// ("city", "citycode"), "" when absent.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Only city and city code here, while AMap's class also gives province, district and address.
 */
public class AMapLocation extends Location {
	private String mCity = "";
	private String mCityCode = "";

	public AMapLocation(Location location) {
		super(location);
		Bundle extras = location.getExtras();
		if (extras != null) {
			if (extras.getString("city") != null) {
				mCity = extras.getString("city");
			}
			if (extras.getString("citycode") != null) {
				mCityCode = extras.getString("citycode");
			}
		}
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return mCityCode;
	}
}
