// Stand-in for LocationProviderProxy of AMap's old location API (com.amap.api.location, v1), which can't be had.
package com.amap.api.location;

public class LocationProviderProxy {
	/** 高德网络定位，LocationManagerProxy 交给 Android 的网络定位 */
	public static final String AMapNetwork = "lbs";
}
