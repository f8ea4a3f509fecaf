// Stand-in for the AMap search SDK: reverse geocoding through the device's Geocoder, looked up off the main thread
// and answered on it (code 1000 on success, -1 when the geocoder fails, with an empty address).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                int code = 1000;
                try {
                    List<Address> found = new Geocoder(context)
                            .getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        // Address lines from the device's geocoder are joined with single spaces,
                        // so the formatted address can differ in form from the one AMap's own
                        // service builds.
                        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                            sb.append(i > 0 ? " " : "").append(a.getAddressLine(i));
                        }
                    }
                } catch (IOException e) {
                    code = -1;
                }
                final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(sb.toString()));
                final int answer = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, answer);
                        }
                    }
                });
            }
        }).start();
    }
}
