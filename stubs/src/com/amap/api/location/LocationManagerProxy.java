// Stand-in for LocationManagerProxy of AMap's old location API (com.amap.api.location, v1), which can't be had.
// It hands the requests on to Android's LocationManager ("lbs" = AMap's network location -> the network
// provider, other names as they are), so a location the platform reports reaches the listener as an AMapLocation.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

public class LocationManagerProxy {
	private LocationManager mLocationManager;
	private Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (LocationProviderProxy.AMapNetwork.equals(provider)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		LocationListener platformListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		try {
			mLocationManager.requestLocationUpdates(provider, minTime, minDistance, platformListener);
			mListeners.put(listener, platformListener);
		} catch (Exception e) {
			Log.e(getClass().getName(), "requestLocationUpdates ==>" + e.getMessage());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener = mListeners.remove(listener);
		if (platformListener != null) {
			mLocationManager.removeUpdates(platformListener);
		}
	}

	public void destroy() {
		for (LocationListener platformListener : mListeners.values()) {
			mLocationManager.removeUpdates(platformListener);
		}
		mListeners.clear();
	}

	/** 旧接口的拼写 */
	public void destory() {
		destroy();
	}
}
