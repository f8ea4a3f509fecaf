/*
 * Shows one page of a category list. It reads category_id and type from its arguments, fetches a
 * JSON list over Volley, and shows the entries in a ListView through JianzhuOrderAdapter. The
 * adapter and the response handler share the list field. offset counts the entries loaded, so a
 * response at offset 0 replaces the list and a later one appends to it. Tapping a row opens
 * OrderShowActivity with that entry's id.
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
import com.jalralix.huiyoudan.Activity.Orders.OrderShowActivity;
import com.jalralix.huiyoudan.Adapter.JianzhuOrderAdapter;
import com.jalralix.huiyoudan.Models.JzOrder;
import com.jalralix.huiyoudan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JzgrListFragment extends Fragment {
    /**
     * Number of entries loaded so far; it is sent as the offset query parameter and advanced by
     * the size of each successful batch.
     */
    private int offset = 0;
    private ListView listView;
    private RequestQueue mQueue;
    private JianzhuOrderAdapter orderAdapter;
    /**
     * Shared with the adapter, which renders it. The list lives as long as the fragment instance,
     * so it can hold rows from an earlier view until the first response clears it.
     */
    private List<JzOrder> list = new ArrayList<JzOrder>();

    /**
     * A public no-argument constructor lets the page be instantiated by class; its settings arrive
     * only through arguments.
     */
    public JzgrListFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhuangxiu, container, false);
        // The queue is created once per fragment instance and kept if the view is rebuilt.
        if (mQueue == null) mQueue = Volley.newRequestQueue(getActivity());
        listView = view.findViewById(R.id.listview);  // ListView绑定
        View emptyView = view.findViewById(R.id.empty);         // 当没有数据时的提示视图
        orderAdapter = new JianzhuOrderAdapter(getActivity(), R.layout.item_jianzhu_order, list);
        listView.setEmptyView(emptyView);                       // 当没有数据时，显示提示转态
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match list indices because the adapter is built over this same list.
                JzOrder info = list.get(position);
                OrderShowActivity.actionStart(getContext(), info.getId());
            }
        });
        // Restarts paging for a fresh view, so the response replaces old entries instead of
        // appending to them.
        offset = 0;
        initData();
        return view;
    }

    private void initData(){
        // These defaults are used only when the fragment has no arguments at all.
        String category_id = "0";
        String type = "1";
        if(getArguments()!=null) {
            category_id = getArguments().getString("category_id");
            type = getArguments().getString("type");
        }
        // For category 12, type 1, and nothing loaded, the query ends in
        // category_id=12&offset=0&type=1.
        String url = "http://app-server.example/api/jianzhu/orders?category_id=" + category_id + "&offset=" + offset + "&type=" + type;
        Log.d("COLID", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            // Clearing happens before the state check, so a non-success first page
                            // also removes stale rows.
                            if(offset==0) list.clear();
                            if(state.equals("success")){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                try{
                                    for(int i=0; i<jsonArray.length(); i++)
                                    {
                                        JSONObject orderObject = jsonArray.getJSONObject(i);

                                        JzOrder order = new JzOrder(orderObject);
                                        list.add(order);
                                    }
                                    // A first batch of 10 moves offset from 0 to 10, so any
                                    // further request would start after those entries.
                                    offset += jsonArray.length();
                                    orderAdapter.notifyDataSetChanged();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                // At offset 0 the list was just cleared, so the adapter is
                                // refreshed and the empty view appears.
                                if(offset==0) orderAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback can arrive after the fragment is detached, when there is no
                // activity to show the toast in.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                }
            }
        }){
        };
        mQueue.add(stringRequest);
    }
}
