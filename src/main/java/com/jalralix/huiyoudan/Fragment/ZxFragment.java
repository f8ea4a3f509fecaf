/*
 * Paged list of orders for one category, with pull-to-refresh and load-more. The field offset is
 * the shared paging cursor: onCreateView and onRefresh set it to 0 before calling initData,
 * load-more keeps its value, and each successful page moves it forward by the number of rows
 * received. A reply that arrives while offset is 0 clears the list first, so a refresh replaces
 * the rows and a load-more appends to them. Every handled outcome, whether success, non-success,
 * parse error or network error, stops both refresh animations. Tapping a row passes that order's
 * id to OrderShowActivity.actionStart.
 */
package com.jalralix.huiyoudan.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jalralix.huiyoudan.Activity.Orders.OrderShowActivity;
import com.jalralix.huiyoudan.Adapter.ZxGrAdapter;
import com.jalralix.huiyoudan.Models.Order;
import com.jalralix.huiyoudan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装修订单列表界面Fragment
 */
public class ZxFragment extends Fragment {

    private RequestQueue mQueue;

    /**
     * Number of rows already loaded, sent as the offset query value; 0 means the next reply
     * replaces the list.
     */
    private int offset = 0;

    private ListView listView;

    private ZxGrAdapter orderAdapter;

    /**
     * Backing list shared with the adapter, changed only in place so the adapter keeps seeing the
     * same object.
     */
    private List<Order> list = new ArrayList<>();

    private String cid = "";

    private String type = "";

    private MaterialRefreshLayout materialRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhuangxiu, container, false);
        if (mQueue == null) mQueue = Volley.newRequestQueue(getActivity());
        listView = view.findViewById(R.id.listview);
        View emptyView = view.findViewById(R.id.empty);
        materialRefreshLayout = view.findViewById(R.id.zx_refresh);


        orderAdapter = new ZxGrAdapter(getActivity(), R.layout.item_order, list);
        listView.setEmptyView(emptyView);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Order order = list.get(position);
                OrderShowActivity.actionStart(getContext(), order.getId());
            }
        });


        // 刷新事件
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to 0 makes the reply clear the old rows before adding the first page.
                offset = 0;
                initData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The offset is left as it is, so the request asks for the rows after those
                // already shown.
                initData();
            }
        });

        // Ensures the first load after the view is rebuilt starts from the top instead of a cursor
        // left by an earlier view.
        offset = 0;
        initData();

        return view;
    }


    /**
     * 通过Api获取数据
     */
    private void initData(){
        // These defaults apply only when the fragment has no arguments; otherwise both values come
        // from the arguments.
        String category_id = "0";
        String type = "4";
        if(getArguments() != null){
            category_id = getArguments().getString("category_id");
            type = getArguments().getString("type");
        }
        String url = "http://orders-api.example/api/zx/orders?category_id="+category_id+"&offset="+offset+"&type="+type;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Logs the raw reply body under the LISTVIEW tag.
                    Log.d("LISTVIEW",response);
                    JSONObject jsonResponse = new JSONObject(response);
                    String state = jsonResponse.getString("state");
                    // Clearing runs before the status check, so a non-success reply during a
                    // refresh still empties the list.
                    if(offset == 0){
                        list.clear();
                    }
                    if(state.equals("success")){
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");
                        try{
                            for (int i=0;i< jsonArray.length();i++){
                                JSONObject orderObject = jsonArray.getJSONObject(i);
                                Order order = new Order(orderObject);
                                list.add(order);
                            }
                            // For example, a first page of 20 rows moves offset from 0 to 20, and
                            // a load-more returning 15 rows moves it to 35.
                            offset = offset + jsonArray.length();
                            orderAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(offset == 0) {
                        orderAdapter.notifyDataSetChanged();
                    }
                    // The same callback serves both refresh and load-more and does not track which
                    // one started it, so it ends both animations.
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                } catch (JSONException e){
                    e.printStackTrace();
                    // Without these calls a malformed reply would leave the spinner running.
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The animations are stopped before the activity check, so they end even when no
                // toast can be shown.
                materialRefreshLayout.finishRefresh();
                materialRefreshLayout.finishRefreshLoadMore();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                }
            }
        }){

        };

        // Each call to initData queues a new request.
        mQueue.add(request);
    }

}
