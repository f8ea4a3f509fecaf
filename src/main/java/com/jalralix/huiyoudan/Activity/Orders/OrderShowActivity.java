/*
 * Displays one order fetched from the server and lets a logged-in user accept it. onCreate wires
 * the views and starts getData. Its response fills the string and location fields, and the order
 * type decides whether the map, address and time rows appear. Accepting goes through a
 * confirmation dialog. Type "3" orders first open PayActivity, and jiedan runs only when
 * onActivityResult sees a successful payment; other types call jiedan directly. jiedan and
 * payJiedan read the fields getData filled, so before the response arrives those fields hold empty
 * strings and zero coordinates. The MapView's lifecycle is forwarded from the activity callbacks.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalralix.huiyoudan.Activity.Users.LoginActivity;
import com.jalralix.huiyoudan.Activity.Users.RenZhengActivity;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderShowActivity extends AppCompatActivity {

    private MapView mapView;
    private AMap aMap;
    private SimpleDraweeView pic;
    private TextView chengxinTv;
    private TextView ghTimeTv;
    private WebView webView;
    private TextView amountTv;
    private TextView colTv;
    private TextView manHourTv;
    private TextView titleTv;
    private Button jiedanBtn;
    private TextView bottomAmountTv;
    private LinearLayout timeLy;

    private LinearLayout addressLy;
    private TextView addressTv;

    /**
     * Order id from the launching intent, used as the query parameter in getData and as the id
     * form field in jiedan.
     */
    private String id = "";
    private String forwho = "";
    /**
     * These fields start empty and are filled from order_info and user_info in the getData
     * response; the accept dialog, jiedan and payJiedan read them afterwards.
     */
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

    /**
     * Set only for order types "0" and "2". Otherwise addressVal stays null and both coordinates
     * stay 0.0, and those are the values passed on to JiedanSuccessActivity.
     */
    private String addressVal;
    private double longitude;
    private double latitude;

    private RequestQueue mQueue;

    private User user;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before getData runs at the end of onCreate, since getData queues its request on
        // it.
        mQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_order_show);

        user = new User(this);

        Intent i = getIntent();
        id = i.getStringExtra("id");
        // "normal" when started through actionStart, "my" when started through myStart.
        forwho = i.getStringExtra("for");

        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("工作详情");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timeLy = findViewById(R.id.time_ly);
        mapView = findViewById(R.id.order_show_map);
        titleTv = findViewById(R.id.order_show_title);
        manHourTv = findViewById(R.id.order_show_manhour);
        colTv = findViewById(R.id.order_show_col);
        amountTv = findViewById(R.id.order_show_amount);
        webView = findViewById(R.id.order_show_webview);
        pic = findViewById(R.id.o_show_user_headimg);
        chengxinTv = findViewById(R.id.o_show_cx_tv);
        ghTimeTv = findViewById(R.id.order_show_time);
        jiedanBtn = findViewById(R.id.jiedanBtn);
        bottomAmountTv = findViewById(R.id.bottom_amount);
        addressLy = findViewById(R.id.order_show_address_ly);
        addressTv = findViewById(R.id.order_show_address_tv);
        addressLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coordinates stay 0.0 until an order with a location loads, so this check keeps
                // the map screen from opening before then.
                if (longitude > 0 && latitude > 0){
                    MapActivity.actionStart(OrderShowActivity.this,latitude, longitude, addressVal);
                }
            }
        });
        jiedanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to the login screen instead of seeing the accept dialog.
                if (user.isLogin()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderShowActivity.this);
                    builder.setTitle("接单提示");
                    builder.setMessage("接单后如果频繁取消订单，每日取消3单72小时内将无法再接单。恶意接单将受到平台处罚。");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Type "3" orders must be paid first, and jiedan then runs from
                            // onActivityResult. If the order has not loaded yet, mType is empty
                            // and this goes straight to jiedan.
                            if (mType.equals("3")){
                                payJiedan();
                            }else {
                                jiedan();
                            }
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }else {
                    LoginActivity.actionStart(OrderShowActivity.this);

                }
            }
        });
        // The MapView must receive onCreate with the saved state before its map is used; the
        // lifecycle overrides at the bottom forward the remaining calls.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // The location and time rows stay hidden until getData learns the order type.
        mapView.setVisibility(View.GONE);
        addressLy.setVisibility(View.GONE);
        timeLy.setVisibility(View.GONE);
        getData();
    }

    public static void actionStart(Context context, String id){
        Intent intent = new Intent(context, OrderShowActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("for", "normal");
        context.startActivity(intent);
    }

    public static void myStart(Context context, String id){
        Intent intent = new Intent(context, OrderShowActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("for", "my");
        context.startActivity(intent);
    }


    private void getData(){
        String url = "http://orders-api.example/api/orders/show?id="+id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // Any other state leaves the views empty and shows no message.
                            if (json.getString("state").equals("success")){
                                JSONObject info = json.getJSONObject("order_info");
                                JSONObject uinfo = json.getJSONObject("user_info");
                                mTitle = info.getString("title");
                                mAmount = info.getString("amount");
                                mOrderNo = info.getString("order_no");
                                mCatId= info.getString("category_id");
                                mTel= info.getString("telphone");
                                mHour= info.getString("manhour"); //工时或人数，视类型而定
                                mName = info.getString("username"); //联系人
                                mPic= uinfo.getString("headimgurl");
                                mChengxin= uinfo.getString("chengxin");
                                // optString returns an empty string when type is missing, which
                                // takes the else branches below: no map, and a 人数 label.
                                mType = info.optString("type");
                                // Only types "0" and "2" carry address, time and coordinates. If
                                // time, longitude or latitude is absent, getString or getDouble
                                // throws, and the catch below leaves the remaining views unfilled.
                                if (mType.equals("0") || mType.equals("2")){
                                    mapView.setVisibility(View.VISIBLE);
                                    addressLy.setVisibility(View.VISIBLE);
                                    timeLy.setVisibility(View.VISIBLE);
                                    addressVal = info.optString("address");
                                    String time = info.getString("time");
                                    longitude = info.getDouble("longitude");
                                    latitude = info.getDouble("latitude");
                                    addressTv.setText(addressVal);
                                    ghTimeTv.setText(time);
                                    LatLng latLng = new LatLng(latitude, longitude);

                                    // Centers on the order location at zoom level 14 before the
                                    // marker is placed there.
                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(latLng);
                                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                            .decodeResource(getResources(), R.mipmap.poi_marker_1));
                                    markerOptions.icon(bitmapDescriptor);
                                    // A flat marker lies on the map surface and turns with the map
                                    // instead of always facing the screen.
                                    markerOptions.setFlat(true);
                                    aMap.addMarker(markerOptions);
                                }else {
                                    timeLy.setVisibility(View.GONE);
                                    mapView.setVisibility(View.GONE);
                                    addressLy.setVisibility(View.GONE);
                                }

                                // The manhour value means working hours for type "0" and head
                                // count for every other type, so only the label changes.
                                if (mType.equals("0")){
                                    manHourTv.setText("工时："+mHour);
                                }else {
                                    manHourTv.setText("人数："+mHour);
                                }
                                titleTv.setText(mTitle);
                                amountTv.setText(mAmount);
                                bottomAmountTv.setText(mAmount);
                                String category_name = info.optString("category_name");
                                colTv.setText("类型："+category_name);
                                pic.setImageURI(Uri.parse(mPic));
                                chengxinTv.setText(mChengxin);

                                String content = json.getString("content");
                                // The content field is an HTML fragment, rendered in the WebView
                                // as UTF-8 text/html.
                                webView.loadDataWithBaseURL("null", content, "text/html", "utf-8", "");
                            }
                        } catch (JSONException e) {
                            // Views set before the failing key keep their values, and nothing is
                            // shown to the user.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(OrderShowActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }){

        };
        // Volley runs the request off the main thread and delivers both callbacks on it, so the
        // listeners can touch the views directly.
        mQueue.add(stringRequest);
    }


    private void payJiedan(){
        Intent intent = new Intent(OrderShowActivity.this, PayActivity.class);
        intent.putExtra("orderNumber", mOrderNo);
        // The amount string is parsed to a double for the payment screen; for example "120.50"
        // becomes 120.5.
        intent.putExtra("totalPrice", Double.parseDouble(mAmount));
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepting needs all three conditions: request code 1, result code 2, and a data_return
        // extra equal to "SUCCESS". Backing out of payment leaves the order unaccepted.
        if (requestCode == 1 && resultCode == 2 && "SUCCESS".equals(data.getStringExtra("data_return"))) {
            jiedan();
        }
    }



    /**
     * Posts the accept request for this order as the current user. On "success" it closes this
     * screen and opens JiedanSuccessActivity with the contact and location. On "need_renzheng" it
     * opens the verification screen. Any other state shows the server's con message as a toast.
     */
    private void jiedan(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://orders-api.example/api/orders/jiedan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            String state = json.getString("state");
                            if (state.equals("success")){
                                // finish only schedules the close, so this activity still serves
                                // as the context for starting the next screen.
                                finish();
                                JiedanSuccessActivity.actionStart(OrderShowActivity.this, mTitle, mName, mTel,
                                        addressVal, latitude, longitude);
                            }else if (state.equals("need_renzheng")){

                                RenZhengActivity.actionStart(OrderShowActivity.this);
                            }else {
                                String con = json.optString("con");
                                Toast.makeText(OrderShowActivity.this, con, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(OrderShowActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // A fixed client version and the platform are sent with every accept request.
                map.put("version", "0.9.0");
                map.put("os", "android");
                map.put("id", id);
                // Identifies the accepting user; jiedan is reached only after the click handler
                // has checked isLogin.
                map.put("user_id", String.valueOf(user.getId()));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is released along with the activity; onPause, onResume and
        // onSaveInstanceState below forward their calls the same way.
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
}
