/*
 * Shows one point on an AMap map, centred at zoom 14 with a custom marker, along with the address
 * text, all taken from the intent that actionStart builds. The MapView needs the activity's
 * lifecycle forwarded to it. So onCreate, onResume, onPause, onSaveInstanceState and onDestroy
 * each call the matching MapView method after the superclass call.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.jalralix.huiyoudan.R;

/**
 * 在地图上显示订单地址。
 */
public class MapActivity extends AppCompatActivity {

    private MapView mapView;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Intent intent = getIntent();
        // Missing extras default to 0 and nothing here checks them, so in that case the camera and
        // marker go to latitude 0, longitude 0.
        double latitude = intent.getDoubleExtra("latitude", 0);
        double longitude = intent.getDoubleExtra("longitude", 0);

        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("地址");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView addressTv = findViewById(R.id.map_address);
        addressTv.setText(intent.getStringExtra("address"));

        mapView = findViewById(R.id.map_view);
        // The MapView must receive onCreate before its map is read below; the saved bundle lets it
        // restore its own state after recreation.
        mapView.onCreate(savedInstanceState);
        // aMap is null on every fresh instance, so this fetches the map on each creation.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The camera and the marker use the same point, so the marker appears in the centre of the
        // screen.
        LatLng latLng = new LatLng(latitude, longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        // The marker icon is decoded from the app's mipmap resource instead of the default pin.
        aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.mipmap.poi_marker_1))));
    }

    public static void actionStart(Context context, double latitude, double longitude, String address) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map write its own state into the bundle that onCreate hands back to it on
        // recreation.
        mapView.onSaveInstanceState(outState);
    }
}
