/*
 * Submits a star rating for one order, identified by the id extra, and closes the screen on
 * success. onCreate builds the user, the request queue and the rating bar, which goRate reads
 * later. goRate posts a form whose parameters are collected only when Volley calls getParams, so
 * the rating sent is the one showing at send time. The server replies with JSON holding a state
 * field: "success" closes the screen, any other state shows the server's con text, and a network
 * failure shows a generic toast.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单完成并评价接单人（1 到 5 星）。
 */
public class OrderRateActivity extends AppCompatActivity {

    /**
     * Order id from the launching intent, sent as the id parameter.
     */
    private String id = "";
    private RatingBar rateBar;
    private User user;
    /**
     * One queue per screen, created in onCreate and used for every submission.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_rate);
        user = new User(this);
        mQueue = Volley.newRequestQueue(this);
        id = getIntent().getStringExtra("id");

        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("评价");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rateBar = findViewById(R.id.rate_bar);
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Keeps the bar at one star or more, so zero is never submitted; a rating cleared
                // to 0 snaps back to 1.
                if (rating < 1) {
                    ratingBar.setRating(1);
                }
            }
        });
        Button subBtn = findViewById(R.id.rate_sub);
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever rating is showing when the button is tapped.
                goRate();
            }
        });
    }

    private void goRate() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://orders-api.example/api/orders/rate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // getString throws if state is missing, which lands in the catch
                            // block, so only a stack trace is printed and no toast appears.
                            if (json.getString("state").equals("success")) {
                                Toast.makeText(OrderRateActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // optString yields an empty string when con is absent, so the
                                // toast can be blank.
                                String con = json.optString("con");
                                Toast.makeText(OrderRateActivity.this, con, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(OrderRateActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("version", "0.9.0");
                map.put("os", "android");
                map.put("id", id);
                // The id of the locally stored user, converted to text.
                map.put("user_id", String.valueOf(user.getId()));
                // The float rating is truncated to an int; for example, 3.5 stars is sent as "3".
                map.put("rate", String.valueOf((int) rateBar.getRating()));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public static void actionStart(Context context, String id) {
        Intent intent = new Intent(context, OrderRateActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
}
