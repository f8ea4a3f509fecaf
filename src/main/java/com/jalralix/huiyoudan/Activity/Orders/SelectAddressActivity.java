/*
 * Runs a one-shot device fix, then drives a map-based point picker from it. onCreate forwards the
 * map lifecycle, wires back and confirm, starts location and creates the shared GeocodeSearch; the
 * location listener records the fix and calls initMap, which builds the map, marker and listeners
 * once. The chosen point lives in currtLatLng: the fix, each camera stop and each marker drag end
 * overwrite it, and both buttons read it. Camera stops and drag ends send asynchronous
 * reverse-geocode queries, and their replies come back to onRegeocodeSearched, which writes the
 * address text that the buttons return.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalralix.huiyoudan.R;

/**
 * Lets the user pick a work address on a map. It starts at the device's location. After that, the
 * marker follows the camera centre, and each time the camera stops, that point is reverse-geocoded
 * into the address text. It finishes with result code 1 and three extras: latitude, longitude and
 * address; before it has a point, confirm waits and back finishes without a result.
 */
public class SelectAddressActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener,
        AMap.OnMapClickListener,AMap.OnMarkerClickListener,AMap.InfoWindowAdapter,GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Created in InitLocation from onCreate and released in onDestroy, so it is non-null for the
     * whole life of the activity.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocation mLoc;
    private double mLatitude;
    private double mLongitude;

    /**
     * Starts at a fixed coordinate and is overwritten in place by each successful fix.
     */
    private LatLonPoint lp = new LatLonPoint(39.907775,116.247522);
    private MapView mapView;
    private TextView addressTv;
    private Button subBtn;
    private AMap aMap;
    /**
     * Only addmark assigns this field; initMap keeps its own marker in a local of the same name.
     */
    private Marker locationMarker;
    private Location currentLocation;

    private String mCity;
    private GeocodeSearch geocodeSearch;

    /**
     * Null until the first successful fix; the location listener, each camera stop and each drag
     * end write it, and the last writer wins.
     */
    private LatLng currtLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        ImageView backBtn = findViewById(R.id.back);
        TextView titleTv = findViewById(R.id.title);
        titleTv.setText("选择干活地址");
        addressTv = findViewById(R.id.s_address_tv);
        mapView = findViewById(R.id.select_map);
        // MapView needs each activity lifecycle call forwarded; this one has to run before initMap
        // calls getMap.
        mapView.onCreate(savedInstanceState);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Once there is a point, back and confirm return the same result, so leaving with back
                // still delivers the current point and address; with no point yet, back leaves without
                // a result. The coordinates travel as strings, so the caller has to parse them.
                if (currtLatLng == null) {
                    finish();
                    return;
                }
                intent.putExtra("latitude",String.valueOf(currtLatLng.latitude));
                intent.putExtra("longitude",String.valueOf(currtLatLng.longitude));
                intent.putExtra("address",addressTv.getText().toString());
                setResult(1,intent);
                finish();
            }
        });
        subBtn = findViewById(R.id.quren_address_btn);
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currtLatLng == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("latitude",String.valueOf(currtLatLng.latitude));
                intent.putExtra("longitude",String.valueOf(currtLatLng.longitude));
                intent.putExtra("address",addressTv.getText().toString());
                setResult(1,intent);
                finish();
            }
        });
        InitLocation();
        // One GeocodeSearch serves both camera stops and drag ends; with this activity as
        // listener, every reply lands in onRegeocodeSearched.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * Asks for a single fix, since getDefaultOption turns on setOnceLocation, and delivers it to
     * locationListener; the client is released in onDestroy.
     */
    private void InitLocation() {
        //初始化定位客户端
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        //设置定位监听
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

   /**
    * Stores the fix in lp, mLatitude/mLongitude and currtLatLng, then shows the address the SDK
    * returned because setNeedAddress(true) is set. A null or failed fix (error code other than 0)
    * only shows the permission hint and sets no coordinates.
    */
   AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc && loc.getErrorCode() == 0) {
                //解析定位结果
                loc.getCity();
                Log.e("yufs","當前经度"+loc.getLongitude()+"当前维度："+loc.getLatitude());
                mLoc = loc;
                lp.setLongitude(loc.getLongitude());
                lp.setLatitude(loc.getLatitude());
                Log.e("yufs","定位详细信息："+loc.toString());
                mLatitude = loc.getLatitude();
                mLongitude = loc.getLongitude();
                addressTv.setText(loc.getAddress());
                currtLatLng = new LatLng(mLatitude,mLongitude);
                // initMap runs only after currtLatLng is set, so the map's first camera move
                // starts from a point the buttons can already return.
                initMap(loc);
            } else {
                addressTv.setText("定位失败，请打开位置权限");
            }
        }
    };

    /**
     * Builds the map listeners and marker only on the first call, while aMap is still null; every
     * call then moves the camera to the fix at zoom level 14. That move also goes through the
     * camera listener, so the marker settles on the fix and a reverse-geocode query replaces the
     * SDK's address.
     */
    private void initMap(AMapLocation loc){
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);

            final MarkerOptions finalMarker = new MarkerOptions();
            finalMarker.position(new LatLng(loc.getLatitude(),loc.getLongitude()));
            finalMarker.draggable(true);
            // Anchoring at the icon's centre puts the marker's middle exactly on the camera target
            // it follows.
            finalMarker.anchor(0.5f,0.5f);
            finalMarker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(SelectAddressActivity.this.getResources(), R.mipmap.poi_marker_1)));
            finalMarker.setFlat(true);
            /**给定marker设置平贴地图效果*/
            final Marker locationMarker = aMap.addMarker(finalMarker);
            aMap.setOnMarkerDragListener(markerDragListener);
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Fires repeatedly while the camera moves, keeping the marker on the screen
                    // centre without sending any query.
                    locationMarker.setPosition(cameraPosition.target);
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Runs once per stop: the resting centre becomes the chosen point and is
                    // looked up within 200 metres, using AMap coordinates.
                    currtLatLng = cameraPosition.target;
                    LatLonPoint point = new LatLonPoint(currtLatLng.latitude,currtLatLng.longitude);
                    RegeocodeQuery query = new RegeocodeQuery(point,200,GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                }
            });
        }
        //地图移动到我的位置
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(),loc.getLongitude()),14));

    }

    /**
     * Creates the field marker on the first call and only moves it afterwards; aMap must already
     * be set, so it can only run after initMap.
     */
    private void addmark(double lati,double longi) {
        if (locationMarker == null) {
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lati, longi))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(SelectAddressActivity.this.getResources(), R.mipmap.poi_marker_1)))
                    .draggable(true));

        } else {
            locationMarker.setPosition(new LatLng(lati, longi));
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // This answers either a camera stop or a drag end. It overwrites the address from the
        // location fix or from an earlier query, so whichever reply arrives last is shown. A failed
        // lookup (code other than 1000) keeps the address shown.
        if (rCode != 1000) {
            return;
        }
        String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        addressTv.setText(address);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Map taps reach this listener, which initMap registers, but change neither the point nor the
     * address.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Dragging lets the user set a point off the screen centre; the next camera move snaps the
     * marker back to the centre, and the camera-stop query replaces the point.
     */
    AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener(){

        @Override
        public void onMarkerDrag(Marker marker) {

        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            currtLatLng = marker.getPosition();
            LatLonPoint latLonPoint = new LatLonPoint(currtLatLng.latitude,currtLatLng.longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint,200,GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        }

        @Override
        public void onMarkerDragStart(Marker marker) {

        }

    };



    /**
     * Builds the options for InitLocation: a single high-accuracy fix with address, a 30000 ms (30
     * s) network timeout, and no cached result.
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        mOption.setInterval(2000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // A static call: it sets the protocol for every AMapLocationClient, not only on mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(false); //可选，设置是否使用缓存定位
        return mOption;
    }

    /**
     * Uses startActivity, so the result set by back or confirm reaches a caller only when it
     * starts this screen with startActivityForResult.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,SelectAddressActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        // Stops and frees the location client; it exists because onCreate always creates it.
        locationClient.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }
}
