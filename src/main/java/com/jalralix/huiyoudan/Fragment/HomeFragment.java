/*
 * Shows a home screen: a banner carousel and a header of category buttons and sort labels above a
 * pull-to-refresh list of orders, fetched page by page as JSON over Volley. Each header control
 * sets the shared filter fields (colId, orderby, sort), resets offset and calls initData, which
 * builds the query from those fields and the last location fix. A response either replaces the
 * list or appends to it, depending on offset. Location comes from AMap once the runtime location
 * permission is granted, and the first location callback, fix or failure, triggers the first list
 * load; denial loads without location. A city picker only changes the location label text.
 */
package com.jalralix.huiyoudan.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;
import cn.lightsky.infiniteindicator.page.Page;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalralix.huiyoudan.Activity.Orders.OrderListActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrderShowActivity;
import com.jalralix.huiyoudan.Adapter.OrderAdapter;
import com.jalralix.huiyoudan.Models.Order;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;
import com.jalralix.huiyoudan.RuntimeRationale;
import com.jalralix.huiyoudan.util.UILoader;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Setting;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends android.support.v4.app.Fragment implements OnPageClickListener,AMapLocationListener {

    /**
     * headView is the list header that holds the banner, category buttons and sort labels; view is
     * the root layout with the refresh layout, list and location label.
     */
    View view,headView;
    private InfiniteIndicator mDefaultIndicator;
    private ArrayList<Page> pageViews;
    private RequestQueue mQueue;
    private User userInfo;
    private JSONArray bannerList;
    private Button col0Btn,col1Btn,col2Btn,col3Btn,col4Btn,col5Btn;
    private TextView sortFujinTv,sortJiageTv,sortTimeTv,sortChengxinTV;
    private MaterialRefreshLayout materialRefreshLayout;
    /**
     * Count of orders already in orderList, sent as the paging offset; zero means the next
     * response replaces the list instead of appending.
     */
    private int offset=0;
    /**
     * Backing list shared with orderAdapter, so every change must be followed by
     * notifyDataSetChanged for the list to show it.
     */
    private List<Order> orderList = new ArrayList<>();
    private OrderAdapter orderAdapter;
    private ListView listView;
    TextView location;
    CityPicker cityPicker ;
    List<HotCity> hotCities = new ArrayList<>();
    /**
     * Category filter sent as category_id; the empty string is what the col0 button sends.
     */
    private String colId="";
    private String orderby="";
    /**
     * Sort direction shared by every sort key, so tapping one key flips the direction for all of
     * them.
     */
    private String sort="asc";
    /**
     * Last successful location fix, null until one arrives; initData adds coordinates and city
     * code to the query only when it is set.
     */
    private AMapLocation nowLocation;
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Becomes true once any location callback has arrived; until then onResume does not reload, so
     * the first load comes from the location or permission path.
     */
    private boolean isFirst=false;
    /**
     * Shown in initEvents and dismissed by the first list response or error.
     */
    private ProgressDialog progressDialog = null;

    public HomeFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // Inflated without a parent because it is attached later through addHeaderView, not into a
        // container.
        headView = inflater.inflate(R.layout.header_home,null,false);
        // Reused if it already exists, so rebuilding the view does not create a second queue.
        if (mQueue == null) mQueue = Volley.newRequestQueue(getActivity());
        userInfo = new User(getActivity());
        pageViews = new ArrayList<>();
        // Views must be looked up before initEvents attaches listeners to them; initBanner only
        // needs mDefaultIndicator from here.
        initView();
        initEvents();
        initBanner();
        return view;
    }

    private void initView() {
        mDefaultIndicator =headView.findViewById(R.id.indicator_default_circle);
        mDefaultIndicator.setImageLoader(new UILoader());
        mDefaultIndicator.setPosition(InfiniteIndicator.IndicatorPosition.Center_Bottom);
        col0Btn = headView.findViewById(R.id.col_0_btn);
        col1Btn = headView.findViewById(R.id.col_1_btn);
        col2Btn = headView.findViewById(R.id.col_2_btn);
        col3Btn = headView.findViewById(R.id.col_3_btn);
        col4Btn = headView.findViewById(R.id.col_4_btn);
        col5Btn = headView.findViewById(R.id.col_5_btn);
        sortFujinTv = headView.findViewById(R.id.sort_fujin);
        sortJiageTv = headView.findViewById(R.id.sort_jiage);
        sortTimeTv = headView.findViewById(R.id.sort_time);
        sortChengxinTV = headView.findViewById(R.id.sort_chengxin);
        materialRefreshLayout = view.findViewById(R.id.refresh);
        listView = view.findViewById(R.id.home_listview);
        // The header takes list position 0, so list positions are one ahead of orderList indexes.
        listView.addHeaderView(headView);
        orderAdapter = new OrderAdapter(getActivity(),R.layout.item_order,orderList);
        listView.setAdapter(orderAdapter);
    }

    private void initEvents() {
        //根据距离排序
        sortFujinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other three sort keys, this one keeps the current sort direction
                // instead of toggling it.
                orderby = "fujin";
                offset = 0;
                reOrderStyle();
                sortFujinTv.setTextColor(Color.parseColor("#FF8000"));
                initData();
            }
        });
        //根据最低价格排序
        sortJiageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderby = "jiage";
                // Flips the shared direction: starting from "asc", a tap here sends "desc", and a
                // later tap on the time label sends "asc" again.
                if(sort.equals("asc")){
                    sort="desc";
                }else{
                    sort="asc";
                }
                // With offset at zero the response handler clears orderList, so the list shows the
                // new order from the top.
                offset = 0;
                reOrderStyle();
                sortJiageTv.setTextColor(Color.parseColor("#FF8000"));
                initData();
            }
        });
        //根据时间排序
        sortTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderby = "shijian";
                if(sort.equals("asc")){
                    sort="desc";
                }else{
                    sort="asc";
                }
                offset = 0;
                reOrderStyle();
                sortTimeTv.setTextColor(Color.parseColor("#FF8000"));
                initData();
            }
        });
        //根据诚信排序
        sortChengxinTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderby = "chengxin";
                if(sort.equals("asc")){
                    sort="desc";
                }else{
                    sort="asc";
                }
                offset = 0;
                reOrderStyle();
                sortChengxinTV.setTextColor(Color.parseColor("#FF8000"));
                initData();
            }
        });

        //装修分类跳转
        col4Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a separate list screen; it changes neither the selected button nor the
                // filter fields.
                OrderListActivity.actionStart(getActivity(),"zhuangxiu");
            }
        });

        col0Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reBtnStyle();
                col0Btn.setSelected(true);
                // An empty category id, so the query carries no category value.
                colId = "";
                offset = 0;
                initData();
            }
        });
        col1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reBtnStyle();
                col1Btn.setSelected(true);
                colId = "1";
                offset = 0;
                initData();
            }
        });

        col2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reBtnStyle();
                col2Btn.setSelected(true);
                colId = "2";
                offset = 0;
                initData();
            }
        });

        col3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reBtnStyle();
                col3Btn.setSelected(true);
                colId = "3";
                offset = 0;
                initData();
            }
        });

        col5Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reBtnStyle();
                col5Btn.setSelected(true);
                // This fifth filter button sends category id "4", because col4Btn opens another
                // screen instead of filtering.
                colId = "4";
                offset = 0;
                initData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                // Subtracts the header row to map the list position to the orderList index.
                Order order = orderList.get(position-1);
                OrderShowActivity.actionStart(getActivity(), order.getId());
            }
        });
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down restarts paging at zero so the response replaces the list.
                offset=0;
                initData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Keeps offset as is, so the request asks for orders after those already loaded
                // and the response appends.
                initData();
            }

        });

        location = view.findViewById(R.id.location);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null when there is no fix yet, and the picker then opens without a located
                // city.
                LocatedCity city = null;
                if (nowLocation != null) {
                    city = new LocatedCity(nowLocation.getCity(), nowLocation.getCity(), nowLocation.getCityCode());
                }
                showCity(city);

            }
        });
        //设置热门城市（非必须）
        hotCities.clear();
        // The list is cleared first so that running initEvents again for a new view does not add
        // these cities twice.
        hotCities.add(new HotCity("北京", "北京", "101010100"));
        hotCities.add(new HotCity("上海", "上海", "101020100"));
        hotCities.add(new HotCity("广州", "广东", "101280101"));
        hotCities.add(new HotCity("深圳", "广东", "101280601"));
        hotCities.add(new HotCity("杭州", "浙江", "101210101"));
        // Initial header state: the first category button is selected and the distance label is
        // highlighted.
        col0Btn.setSelected(true);
        sortFujinTv.setTextColor(Color.parseColor("#FF8000"));
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("首页");
        progressDialog.setMessage("正在加载数据...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Either path leads to a list load: a granted permission starts location, whose callback
        // loads, and a denial loads directly.
        if (AndPermission.hasPermissions(getActivity(), Permission.Group.LOCATION)) {
            initLocal();
        }else{
            requestPermission(Permission.Group.LOCATION);
        }
    }

    private void reOrderStyle() {
        sortFujinTv.setTextColor(Color.parseColor("#888888"));
        sortChengxinTV.setTextColor(Color.parseColor("#888888"));
        sortTimeTv.setTextColor(Color.parseColor("#888888"));
        sortJiageTv.setTextColor(Color.parseColor("#888888"));
    }

    //动态权限请求
    private void requestPermission(String... permissions) {
        // Asks for the permissions at runtime, showing RuntimeRationale if needed; the grant and
        // deny callbacks decide whether location starts.
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        initLocal();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        // On denial the list is still loaded with offset zero, and if the
                        // permission is denied for good, the user is sent toward system settings.
                        toast(R.string.failure);
                        //没有位置也加载列表
                        offset = 0;
                        initData();
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                            showSettingDialog(getActivity(), permissions);
                        }
                    }
                })
                .start();
    }

    public void showSettingDialog(Context context, final List<String> permissions) {
        // Converts permission identifiers to readable names, joined one per line into the dialog
        // message.
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Opens the app's system permission settings; on return it only shows a toast and does not
     * check permissions or start location again.
     */
    private void setPermission() {
        AndPermission.with(this)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                        Toast.makeText(getActivity(), R.string.message_setting_comeback, Toast.LENGTH_SHORT).show();
                    }
                })
                .start();
    }

    protected void toast(@StringRes int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initLocal() {
        // Releases any earlier client so that two clients never report to this same listener.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(getContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // Reports on the 2000 ms interval set above until onLocationChanged stops it after the
        // first good fix.
        mlocationClient.startLocation();

    }

    private void showCity(LocatedCity city){
        // The picker is kept in cityPicker so onLocationChanged knows it was opened and can hand
        // it a location result.
        cityPicker  = CityPicker.getInstance()
                .setFragmentManager(getActivity().getSupportFragmentManager())
                .enableAnimation(true)
                .setHotCities(hotCities)
                .setLocatedCity(city)
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        if (data != null) {
                            // Only the label text changes; nowLocation and the list query stay as
                            // they were.
                            location.setText(data.getName()
                            );
                        }
                    }

                    @Override
                    public void onLocate() {
                        //开始定位，定位结果在onLocationChanged中交给城市选择器
                        if (mlocationClient != null) {
                            // Restarts updates that onLocationChanged stopped after the last fix;
                            // without a client, location permission has not been granted yet, so
                            // it is requested.
                            mlocationClient.startLocation();
                        } else {
                            requestPermission(Permission.Group.LOCATION);
                        }
                    }
                });
        cityPicker.show();
    }

    /**
     * Clears every category button, including col4Btn, before the tapped one is selected.
     */
    private void reBtnStyle() {
        col0Btn.setSelected(false);
        col1Btn.setSelected(false);
        col2Btn.setSelected(false);
        col3Btn.setSelected(false);
        col4Btn.setSelected(false);
        col5Btn.setSelected(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDefaultIndicator.start();
        // Reloads from the start on each return to this screen, but only after a location callback
        // has set isFirst.
        if(isFirst){
            offset = 0;
            initData();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner carousel while the fragment is not visible; onResume starts it again.
        mDefaultIndicator.stop();

    }
    private void initData() {
        String url;
        // With a fix, the query adds coordinates and city code; without one, it sends only user,
        // paging and filter values.
        if(nowLocation!=null){
            url = "http://app.example/api/orders"+"?user_id="+userInfo.getId()+"&offset="+offset+
                    "&category_id="+colId+"&longitude="+nowLocation.getLongitude()+"&latitude="+
                    nowLocation.getLatitude()+"&cityNumber="+nowLocation.getCityCode()+"&orderby="+orderby+
                    "&sort="+sort;
        }else{
            url = "http://app.example/api/orders"+"?user_id="+userInfo.getId()+"&offset="+offset+
                    "&category_id="+colId+"&orderby="+orderby+"&sort="+sort;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            String state = jsonobject.getString("state");
                            // The clear happens before the state check, so on a first-page request
                            // the old list is dropped even when the server does not report
                            // success.
                            if(offset==0){
                                orderList.clear();
                            }
                            if(state.equals("success")){
                                JSONArray jsonArray = jsonobject.getJSONArray("data");
                                try {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        Order order =new Order(object);
                                        orderList.add(order);
                                    }
                                    // Advances by the number of orders received: a first page of
                                    // 10 sets offset to 10, and a load-more returning 5 sets it to
                                    // 15 with 15 orders shown.
                                    offset+=jsonArray.length();
                                    orderAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }else{
                                // A failed first page still refreshes the adapter so the list
                                // shows the cleared, empty state.
                                if(offset==0){
                                    orderAdapter.notifyDataSetChanged();
                                }
                            }
                            // Both refresh spinners are stopped after every response, whichever
                            // kind of refresh started it.
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On malformed JSON the dialog and spinners are stopped as well, so
                            // the screen does not stay in a loading state.
                            progressDialog.dismiss();
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
                // The activity may already be gone when a late error arrives, so the toast is
                // skipped then.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_LONG).show();
                }

            }
        }){
        };
        //新的查询取代还没返回的旧查询
        request.setTag(this);
        // Cancelling by this tag means only the newest list request delivers, so a stale response
        // cannot change offset or orderList; the banner request has no tag and is not affected.
        mQueue.cancelAll(this);
        mQueue.add(request);
    }

    private void initBanner() {
        // Fetched once per created view, independently of location and the list filters.
        String url = "http://app.example/api/banners"+"?user_id="+userInfo.getId();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            String state = jsonobject.getString("state");
                            if(state.equals("success")){
                                // Kept in a field and then turned into carousel pages.
                                bannerList = jsonobject.getJSONArray("data");
                                initDataBanner(bannerList);
                            }else{
                                Toast.makeText(getActivity(),"没有数据",Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
        };
        mQueue.add(request);
    }

    public void initDataBanner(JSONArray bannerList) {
        // Each banner item must have "id" and "pic" strings; a missing key throws, and the
        // exception stops adding pages, so the carousel is not filled or started.
        pageViews = new ArrayList<>();
        try {
            for (int i = 0; i < bannerList.length(); i++) {
                JSONObject object = bannerList.getJSONObject(i);
                String id = object.getString("id");
                String reallink = object.getString("pic");
                pageViews.add(new Page(id,reallink,this));
            }
            // The carousel loops and starts scrolling at once, on top of the start call in
            // onResume.
            mDefaultIndicator.setInfinite(true);
            mDefaultIndicator.addPages(pageViews);
            mDefaultIndicator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 marks a good fix; anything else falls into the failure branch below.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            isFirst = true;
            nowLocation = aMapLocation;
            String cityName = aMapLocation.getCity();
            location.setText(cityName);
            if (cityPicker != null) {
                // Hands the fix to the picker only if the picker has been opened in this fragment.
                CityPicker.getInstance().locateComplete(new LocatedCity(cityName, cityName, aMapLocation.getCityCode()), 132);
            }
            offset = 0;
            initData();
            // Updates stop after the first good fix; later fixes come only from the picker's
            // locate action.
            mlocationClient.stopLocation();
        } else if (!isFirst) {
            //定位失败：先不带位置加载列表，定位继续
            isFirst = true;
            // Only the first failure triggers a load without location; later failures do nothing
            // because isFirst is already true.
            offset = 0;
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client, which may still be reporting if no good fix has arrived.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onPageClick(int position, Page page) {

    }
}
