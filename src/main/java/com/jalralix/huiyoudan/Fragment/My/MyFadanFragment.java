/*
 * Shows the list of orders the current user has posted, loaded each time the view is created.
 * onCreateView wires the list view, the adapter and the row-click handler around the shared
 * orderList, then calls initData. initData sends one Volley GET filtered by the user id and by the
 * optional "state" and "type" fragment arguments. On a "success" reply the list is refilled in
 * place with parsed MyOrder entries and the adapter is notified; any other reply leaves the rows
 * as they were, and a network failure only shows a toast.
 */
package com.jalralix.huiyoudan.Fragment.My;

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
import com.jalralix.huiyoudan.Activity.Orders.OrdersMyShowActivity;
import com.jalralix.huiyoudan.Adapter.MyOrderAdapter;
import com.jalralix.huiyoudan.Models.MyOrder;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发的单界面Fragment
 */
public class MyFadanFragment extends Fragment {

    /**
     * Created on the first onCreateView and reused if the view is rebuilt while this fragment
     * instance lives.
     */
    private RequestQueue mQueue;

    private User userinfo;

    private ListView listView;

    private MyOrderAdapter orderAdapter;

    /**
     * The adapter is built over this same list object, so replies clear and refill it rather than
     * assigning a new list, and row clicks index into it by position.
     */
    private List<MyOrder> orderList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before initData runs, because the request URL needs this user's id.
        userinfo = new User(getActivity());
        View view = inflater.inflate(R.layout.fragment_my_fadan, container, false);
        if (mQueue == null) mQueue = Volley.newRequestQueue(getActivity());
        View emptyView = view.findViewById(R.id.empty_view);
        listView = view.findViewById(R.id.fadan_lv);

        orderAdapter = new MyOrderAdapter(getActivity(), R.layout.item_my_order, orderList);
        // The empty view shows whenever orderList has no rows, including before the first reply
        // arrives and after a failed request.
        listView.setEmptyView(emptyView);
        listView.setAdapter(orderAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list view adds no header rows, so the clicked position is also the index
                // into orderList.
                MyOrder order = orderList.get(position);
                OrdersMyShowActivity.actionStart(MyFadanFragment.this.getContext(), order.getId());
            }
        });

        initData();
        return view;
    }

    /**
     * 获取我发的单数据
     */
    private void initData(){
        // Stays empty when the fragment has no arguments, so the query then carries an empty state
        // value.
        String state = "";
        if(getArguments() != null){
            state = getArguments().getString("state");
        }
        // For example, user id 7 and state 1 give the query user_id=7&state=1.
        String url = "http://orders-api.example/api/orders/my?user_id="+userinfo.getId()+"&state="+state;
        // The type parameter is added only when the key is present, so without it the request has
        // no type filter at all.
        if(getArguments() != null && getArguments().containsKey("type")){
            url += "&type="+getArguments().getString("type");
        }
        Log.d("URLFADAN", "initData: "+url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // This local shadows the outer state and holds the reply's status field; only
                    // the exact text "success" rebuilds the list.
                    String state = jsonResponse.getString("state");
                    if(state.equals("success")){
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");
                        try{
                            // Clearing happens only after a success status, so a non-success reply
                            // keeps the rows already shown.
                            orderList.clear();
                            for (int i=0;i< jsonArray.length();i++){
                                JSONObject orderObject = jsonArray.getJSONObject(i);
                                MyOrder order = new MyOrder(orderObject);
                                orderList.add(order);
                            }
                            orderAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment is detached, when getActivity returns
                // null and no toast can be shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                }
            }
        }){

        };

        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, so they can touch the adapter directly.
        mQueue.add(request);
    }

}
