// Stand-in for AMapLocationListener of AMap's old location API (com.amap.api.location, v1), which can't be had.
// As in that API it extends Android's LocationListener; LocationManagerProxy calls onLocationChanged(AMapLocation).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
