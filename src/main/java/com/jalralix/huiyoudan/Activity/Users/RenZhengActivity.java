/*
 * Shows and submits the current user's real-name verification, with one screen holding two
 * alternative layouts. On creation it wires the views and immediately asks the server whether the
 * user is verified; the reply decides which layout is shown. Pressing the submit button posts the
 * entered name and number, and a successful reply switches to the verified layout in place,
 * without reloading. The Volley queue is shared by both requests, and every reply handler runs on
 * the main thread and touches the same view fields, so the view lookups must finish before either
 * request is sent.
 */
package com.jalralix.huiyoudan.Activity.Users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class RenZhengActivity extends AppCompatActivity {

    private EditText nameEt, numberEt;
    private Button sub;
    LinearLayout noLy, haveLy;
    private TextView nameTx, numberTx;
    /**
     * Both objects are built from this activity; the status query reads its id from user, while
     * the submission reads it from userInfo.
     */
    private User user, userInfo;
    private RequestQueue mQueue;
    private String pic1 = "", pic2 = "", pic3 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new User(this);
        setContentView(R.layout.activity_ren_zheng);
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);

        title.setText("实名认证");
        userInfo = new User(this);
        //判断是否有认证
        haveLy = findViewById(R.id.have_renzheng);
        noLy = findViewById(R.id.no_renzheng);

        sub = findViewById(R.id.rz_sub);
        nameEt = findViewById(R.id.input_user_realname);
        numberEt = findViewById(R.id.input_user_number);

        nameTx = findViewById(R.id.user_realname);
        numberTx = findViewById(R.id.user_number);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The queue must exist before viewRenzheng runs, because that call adds its request to
        // mQueue straight away.
        mQueue = Volley.newRequestQueue(this);
        viewRenzheng();
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goRenzheng();
            }
        });
    }

    /**
     * Static entry point, so callers only need a Context to open this screen.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, RenZhengActivity.class);
        context.startActivity(intent);
    }

    /**
     * 查看认证状态
     */
    private void viewRenzheng() {
        // The user id travels as a query parameter; for example, id 42 gives ".../renzheng?id=42".
        String url = "https://app.example/api/users/renzheng" + "?id=" + user.getId();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // The value is discarded, but getString throws when "state" is absent, so a
                    // reply without it skips the layout switch and leaves both layouts as the XML
                    // set them.
                    jsonObject.getString("state");
                    // Only the exact string "1" counts as verified; any other value, including "0"
                    // or an empty string, shows the form instead.
                    if (jsonObject.getString("is_renzheng").equals("1")) {
                        noLy.setVisibility(View.GONE);
                        nameTx.setText(jsonObject.optString("name"));
                        numberTx.setText(jsonObject.optString("number"));
                        haveLy.setVisibility(View.VISIBLE);
                    } else {
                        haveLy.setVisibility(View.GONE);
                        noLy.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure neither layout is toggled, so the screen keeps the
                // visibility defined in the layout file.
                Toast.makeText(RenZhengActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {

        };
        mQueue.add(stringRequest);
    }

    /**
     * 申请认证
     */
    private void goRenzheng() {
        // POST to the same path as the status query, with the form sent through getParams rather
        // than in the URL.
        String url = "https://app.example/api/users/renzheng";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    // A success reply fills the same fields as viewRenzheng, so the user sees the
                    // verified layout without another status request.
                    if (state.equals("success")) {
                        noLy.setVisibility(View.GONE);
                        nameTx.setText(jsonObject.optString("name"));
                        numberTx.setText(jsonObject.optString("number"));
                        haveLy.setVisibility(View.VISIBLE);
                        Toast.makeText(RenZhengActivity.this, "申请认证成功", Toast.LENGTH_SHORT).show();
                    } else if (state.equals("need_renzheng")) {
                    } else {
                        // Other states show the server's "con" text; optString yields an empty
                        // string when the key is missing, so the toast may be blank.
                        String con=jsonObject.optString("con");
                        Toast.makeText(RenZhengActivity.this, con, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(RenZhengActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the body, so the text is read from the
                // EditTexts at send time, not at click time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("version", "0.9.0");
                params.put("os", "android");
                params.put("name", nameEt.getText().toString());
                params.put("number", numberEt.getText().toString());
                params.put("id", String.valueOf(userInfo.getId()));
                return params;
            }
        };
        mQueue.add(stringRequest);
    }
}
