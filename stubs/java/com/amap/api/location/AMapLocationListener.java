// Stand-in for the AMap location SDK: receives the answer to AMapLocationClient.startLocation.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
