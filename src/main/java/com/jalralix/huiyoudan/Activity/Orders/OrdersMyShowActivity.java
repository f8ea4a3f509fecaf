/*
 * Shows the details of one order, fetched from the server by the id passed in the intent. onCreate
 * binds the views and hides the map, address and time sections, then initData sends a Volley GET
 * request. The response listener fills the views; for order types "0" and "2" it also reveals the
 * map, centres the camera and drops a marker. The MapView receives the activity's lifecycle
 * through the overridden callbacks, and tapping the address opens MapActivity with the coordinates
 * stored by the response.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersMyShowActivity extends AppCompatActivity {

    private RequestQueue mQueue;

    private TextView titleTv;
    private TextView manHourTv;
    private TextView colTv;
    private TextView amountTv;
    private TextView bottomAmountTv;
    private TextView ghTimeTv;

    private WebView webView;

    private SimpleDraweeView pic;
    private TextView chengxinTv;

    private LinearLayout delLy;
    private LinearLayout quxiaoLy;

    private LinearLayout timeLy;//时间框

    private Button doneBtn;
    private Button delBtn;
    private Button quxiaoBtn;

    /**
     * Order id from the "id" extra; used in the request URL and passed on to the rating screen.
     */
    private String id = "";

    private User user;

    private String mTitle = "";
    private String mAmount = "";
    private String mOrderNo = "";
    private String mCatId = "";
    private String mTel = "";
    private String mHour = "";
    private String mPic = "";
    private String mChengxin = "";
    private String mType = "";
    private String mName = "";

    // 地图控件
    private MapView mapView;
    // 地址
    private LinearLayout addressLy;
    private TextView addressTv;

    private AMap aMap;
    /**
     * Both coordinates stay 0.0 until a type "0" or "2" response sets them, and the address click
     * handler relies on that.
     */
    private double latitude;
    private double longitude;

    private String addressVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_my_show);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");

        user = new User(this);

        mQueue = Volley.newRequestQueue(this);

        TextView title = findViewById(R.id.title);
        ImageView backLv = findViewById(R.id.back);

        backLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("订单详情");

        timeLy = findViewById(R.id.time_ly);

        //地图
        mapView = findViewById(R.id.order_show_map);
        //标题
        titleTv = findViewById(R.id.order_show_title);
        //工时
        manHourTv = findViewById(R.id.order_show_manhour);
        //类型
        colTv = findViewById(R.id.order_show_col);
        //金额
        amountTv = findViewById(R.id.order_show_amount);
        //webview内容
        webView = findViewById(R.id.order_show_webview);
        //头像
        pic = findViewById(R.id.o_show_user_headimg);
        //诚信
        chengxinTv = findViewById(R.id.o_show_cx_tv);
        //期望时间
        ghTimeTv = findViewById(R.id.order_show_time);
        //底部金额
        bottomAmountTv = findViewById(R.id.bottom_amount);

        //地址
        addressLy = findViewById(R.id.order_show_address_ly);
        addressTv = findViewById(R.id.order_show_address_tv);

        addressLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the response arrives both values are 0.0, so a tap does nothing.
                // Coordinates that are zero or negative are also ignored, so only points with
                // positive latitude and longitude open the map.
                if(longitude > 0 && latitude > 0) {
                    MapActivity.actionStart(OrdersMyShowActivity.this,latitude,longitude,addressVal);
                }
            }
        });

        doneBtn = findViewById(R.id.done_btn);
        // The delete button is bound to the view with id quxiao_btn.
        delBtn = findViewById(R.id.quxiao_btn);

        delLy = findViewById(R.id.order_my_del_ly);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //订单完成
                OrderRateActivity.actionStart(OrdersMyShowActivity.this,id);
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OrdersMyShowActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // The map view must get onCreate with the saved state before getMap is used; onResume,
        // onPause, onDestroy and onSaveInstanceState below forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);
        //初始化地图
        if(aMap == null){
            aMap = mapView.getMap();
        }
        //隐藏
        mapView.setVisibility(View.GONE);
        addressLy.setVisibility(View.GONE);
        timeLy.setVisibility(View.GONE);

        initData();
    }

    private void initData(){

        // Uri.encode escapes the id so characters such as spaces or '&' cannot break the query
        // string; for example "a b" is sent as "a%20b".
        String url = "https://shop.example/api/orders/show?id="+Uri.encode(id);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{

                            JSONObject json = new JSONObject(response);
                            String state = json.getString("state");
                            // Any state other than "success" leaves every view unchanged and shows
                            // no message.
                            if(state.equals("success")){

                                // getString and getJSONObject throw JSONException when a key is
                                // missing, which jumps to the catch and skips the remaining
                                // assignments. optString returns an empty string instead.
                                JSONObject info = json.getJSONObject("order_info");
                                JSONObject uinfo = json.getJSONObject("user_info");
                                mTitle = info.getString("title");
                                mAmount = info.getString("amount");
                                mOrderNo = info.getString("order_no");
                                mCatId = info.getString("category_id");
                                mTel = info.getString("telphone");
                                mHour = info.getString("manhour");
                                mName = info.getString("username");

                                mPic = uinfo.getString("headimgurl");
                                mChengxin = uinfo.getString("chengxin");
                                // A missing "type" gives "", which takes the else branch below and
                                // the "人数" label.
                                mType = info.optString("type");

                                //地图
                                if(mType.equals("0") || mType.equals("2")) {
                                    //显示
                                    mapView.setVisibility(View.VISIBLE);
                                    addressLy.setVisibility(View.VISIBLE);
                                    timeLy.setVisibility(View.VISIBLE);

                                    addressVal = info.optString("address");
                                    String ghTime = info.getString("time");
                                    longitude = info.getDouble("longitude");
                                    latitude = info.getDouble("latitude");

                                    //设置地址
                                    addressTv.setText(addressVal);
                                    ghTimeTv.setText(ghTime);

                                    //移动镜头
                                    LatLng latLng = new LatLng(latitude,longitude);
                                    // Zoom level 14 is fixed; the camera jumps to the point
                                    // without animation.
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,14));

                                    //设置图标
                                    MarkerOptions markerOption = new MarkerOptions();
                                    markerOption.position(latLng);
                                    markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.poi_marker_1)));
                                    markerOption.setFlat(true);//设置marker平贴地图效果
                                    // Each successful response adds one marker. initData runs
                                    // once, from onCreate, so the map holds a single marker.
                                    aMap.addMarker(markerOption);

                                }else{
                                    mapView.setVisibility(View.GONE);
                                    addressLy.setVisibility(View.GONE);
                                    timeLy.setVisibility(View.GONE);
                                }

                                // The same "manhour" value is labelled as work hours for type "0"
                                // and as a head count for every other type. For example, type "2"
                                // with manhour "3" shows "人数：3".
                                if(mType.equals("0")) {
                                    manHourTv.setText("工时：" + mHour);
                                }else{
                                    manHourTv.setText("人数：" + mHour);
                                }
                                titleTv.setText(mTitle);
                                amountTv.setText(mAmount);

                                String categoryName = info.optString("category_name");

                                colTv.setText("类型：" + categoryName);

                                // SimpleDraweeView fetches and shows the image at this URL itself.
                                pic.setImageURI(Uri.parse(mPic));
                                chengxinTv.setText(mChengxin);

                                String content = json.getString("content");
                                // The body is rendered as UTF-8 HTML with the string "null" as its
                                // base URL and an empty history URL.
                                webView.loadDataWithBaseURL("null",content,"text/html","utf-8","");

                            }


                        }catch (JSONException e){
                            // Parse errors are only printed to the log; the user sees no message,
                            // and fields set before the failing key keep their new values.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Called on network failure or a non-success HTTP status.
                Toast.makeText(OrdersMyShowActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }
        ) {

        };

        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, which is why they can update views directly.
        mQueue.add(stringRequest);
    }

    private void del(){

    }

    private void done(){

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
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Starts this screen for one order; the "id" extra is the one read in onCreate.
     */
    public static void actionStart(Context context,String id) {
        Intent intent = new Intent(context, OrdersMyShowActivity.class);

        intent.putExtra("id", id);
        context.startActivity(intent);
    }
}
