/*
 * Posts a worker-info listing to the server under the category id and type that actionStart passes
 * in. onCreate reads both extras and binds six input fields. The submit button checks that title,
 * head count and phone are filled before goAdd sends the form. Field values are read inside
 * getParams, which Volley calls when sending, so they reflect the inputs at that moment. The
 * reply's state field decides the outcome: success closes the screen, need_renzheng opens
 * RenZhengActivity and leaves this form open, and any other state shows the server's message.
 */
package com.jalralix.huiyoudan.Activity.Orders.Zhuangxiu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalralix.huiyoudan.Activity.Users.RenZhengActivity;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布工人信息（装修找工人 type "3"，建筑工人 type "1"），无需支付。
 */
public class AddZxActivity extends AppCompatActivity {

    private EditText titleEt, renshuEt, usernameEt, telphoneEt, jobContentEt, addressEt;
    /**
     * Both are replaced in onCreate by the extras, which are null if the caller did not set them.
     */
    private String cid = "";
    private String type = "";
    private User user;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_zx);
        user = new User(this);
        mQueue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        cid = intent.getStringExtra("cid");
        type = intent.getStringExtra("type");

        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("发布信息");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleEt = findViewById(R.id.add_zx_title);
        renshuEt = findViewById(R.id.add_zx_renshu);
        usernameEt = findViewById(R.id.add_zx_username);
        telphoneEt = findViewById(R.id.add_zx_telphone);
        jobContentEt = findViewById(R.id.add_zx_content);
        addressEt = findViewById(R.id.add_zx_address);
        Button subBtn = findViewById(R.id.add_zx_sub);
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only title, head count and phone are required; name, job content and address may
                // be sent empty.
                if (TextUtils.isEmpty(titleEt.getText()) || TextUtils.isEmpty(renshuEt.getText())
                        || TextUtils.isEmpty(telphoneEt.getText())) {
                    Toast.makeText(AddZxActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
                } else {
                    goAdd();
                }
            }
        });
    }

    private void goAdd() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/api/orders",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when state is absent, so such a reply only prints a
                            // stack trace and shows nothing.
                            String state = jsonObject.getString("state");
                            if (state.equals("success")) {
                                Toast.makeText(AddZxActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (state.equals("need_renzheng")) {
                                // The form stays open behind the certification screen, so the user
                                // can submit again after returning.
                                RenZhengActivity.actionStart(AddZxActivity.this);
                            } else {
                                // optString gives an empty text when con is missing.
                                String con = jsonObject.optString("con");
                                Toast.makeText(AddZxActivity.this, con, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AddZxActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("version", "0.9.0");
                map.put("os", "android");
                map.put("user_id", String.valueOf(user.getId()));
                // category_id and type come straight from the launching intent; JzgrColActivity
                // passes ids "12" to "17" with type "1".
                map.put("category_id", cid);
                map.put("type", type);
                // Each field is sent exactly as typed, with no trimming.
                map.put("title", titleEt.getText().toString());
                map.put("renshu", renshuEt.getText().toString());
                map.put("username", usernameEt.getText().toString());
                map.put("telphone", telphoneEt.getText().toString());
                map.put("job_content", jobContentEt.getText().toString());
                map.put("address", addressEt.getText().toString());
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    public static void actionStart(Context context, String cid, String type) {
        Intent intent = new Intent(context, AddZxActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
