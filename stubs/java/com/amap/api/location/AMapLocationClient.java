// Stand-in for the AMap location SDK: answers with the device's last known location (LocationManager) and its
// city and address (Geocoder) on the main thread, or, when the device has no fix, with a failed location as the SDK
// does: error code 12 without location permission, 2 otherwise, and no coordinates, city or address.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacks(answer);
        handler.post(answer);
    }

    public void stopLocation() {
        handler.removeCallbacks(answer);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        int error = 2;
        for (String provider : manager.getAllProviders()) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // no permission for this provider: no fix from it
                error = 12;
            }
        }
        if (best == null) {
            return new AMapLocation(0, 0, "", "", "", error);
        }
        String city = "", cityCode = "", address = "";
        try {
            List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                city = a.getLocality() == null ? "" : a.getLocality();
                cityCode = a.getPostalCode() == null ? "" : a.getPostalCode();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                    sb.append(i > 0 ? " " : "").append(a.getAddressLine(i));
                }
                address = sb.toString();
            }
        } catch (IOException e) {
            // no geocoder answer: the fix comes without city and address
        }
        return new AMapLocation(best.getLatitude(), best.getLongitude(), city, cityCode, address, 0);
    }
}
