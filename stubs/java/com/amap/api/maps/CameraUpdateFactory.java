// Stand-in for the AMap map SDK: makes camera moves. The stand-in map draws nothing, so the zoom is not kept.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target);
    }
}
