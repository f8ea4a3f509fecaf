/*
 * Signs a user in by phone and password or through WeChat, and closes once the user is stored. The
 * password path posts the two fields with login(). The WeChat path runs wxLogin(), which gets the
 * profile through ShareSDK, and then goWx(), which posts the returned ids. Both paths share one
 * Volley queue and one User object. A "success" state hands the JSON to user.setVal, and a
 * "needtel" reply from the WeChat path opens SetTelActivity. onResume closes the screen whenever
 * the user is already logged in.
 */
package com.jalralix.huiyoudan.Activity.Users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.AuthFailureError;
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

public class LoginActivity extends AppCompatActivity {
    private EditText telTx;
    private EditText pwdTx;
    private ImageView close;
    private ImageView weixin;
    private Button subBtn;
    private TextView forget;
    private TextView reg;
    /**
     * Created at the end of onCreate and shared by both login requests. Clicks can only arrive
     * after onCreate returns, so the queue is set before any request is added.
     */
    private RequestQueue mQueue;
    /**
     * Filled from the server JSON by setVal on either login path. onResume reads its isLogin flag.
     */
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        user = new User(this);
        close = findViewById(R.id.close);
        weixin = findViewById(R.id.wx_login);
        telTx = findViewById(R.id.login_tel);
        pwdTx = findViewById(R.id.login_pwd);
        subBtn = findViewById(R.id.login_sub);
        forget = findViewById(R.id.login_go_forget);
        reg = findViewById(R.id.login_go_reg);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxLogin();
            }
        });
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is sent only when both fields are non-empty. Otherwise only a toast is
                // shown and nothing goes to the network.
                if(TextUtils.isEmpty(telTx.getText().toString()) ||
                   TextUtils.isEmpty(pwdTx.getText().toString())){
                    Toast.makeText(LoginActivity.this,"请输入完整",Toast.LENGTH_SHORT).show();
                }else{
                    login();
                }
            }
        });
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goReg();
            }
        });
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goForget();
            }
        });
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and again each time the screen returns to the foreground. If
        // another screen opened from here left a stored login behind (RegActivity saves the user
        // on success), this screen closes itself.
        if(user.isLogin())
            finish();
    }

    /**
     * Starts the screen with no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
    /**
     * Posts the phone and password as form fields and reads the reply as JSON. A "success" state
     * closes the screen only when user.setVal accepts the object. Any other state shows the
     * server's "con" text as a toast.
     */
    private void login(){
        String api = "https://app.example/api/login";
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject ret = new JSONObject(response);
                            // A reply without "state", or one that is not JSON, throws
                            // JSONException. The catch below only prints the stack trace, so the
                            // user sees nothing and stays on this screen.
                            if(ret.getString("state").equals("success")) {
                                if (user.setVal(ret)) {
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    //隐藏虚拟键盘
                                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                    finish();
                                }
                            }else{
                                // optString does not throw when "con" is absent.
                                String con = ret.optString("con");
                                Toast.makeText(LoginActivity.this,con, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this,"网络错误",Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("telphone",telTx.getText().toString());
                params.put("password",pwdTx.getText().toString());
                // Every request on these user screens carries the same fixed version and os
                // fields.
                params.put("version", "0.9.0");
                params.put("os", "android");
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * showUser(null) starts WeChat authorisation, and the listener receives the profile map.
     * String.valueOf turns a missing key into the text "null". For example, a map without
     * "unionid" posts unionid=null.
     */
    private void wxLogin(){
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Logs the whole profile map returned by ShareSDK.
                Log.d("W",hashMap.toString());
                String openid = String.valueOf(hashMap.get("openid"));
                String unionid = String.valueOf(hashMap.get("unionid"));
                String headImg= String.valueOf(hashMap.get("headimgurl"));
                goWx(openid, unionid, headImg);
            }

            // Errors and cancellation are ignored, so the user gets no feedback and stays on the
            // login screen.
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        weixin.showUser(null);
    }

    /**
     * Posts the WeChat ids and the head image URL, then branches on "state". "success" stores the
     * user and closes the screen. "needtel" hands the same three values to SetTelActivity. Any
     * other state shows the "con" text.
     */
    private void goWx(final String openid, final String uid, final String img){
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://app.example/api/wxlogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject ret = new JSONObject(response);
                            String state = ret.getString("state");
                            if(state.equals("success")){
                                if (user.setVal(ret)) {
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }else{
                                // This screen stays open under SetTelActivity. onResume closes it
                                // later if the user is logged in by then.
                                if(state.equals("needtel")){
                                    SetTelActivity.actionStart(LoginActivity.this, openid, uid, img);
                                }else{
                                    String con = ret.optString("con");
                                    Toast.makeText(LoginActivity.this,con, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this,"网络错误",Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("version", "0.9.0");
                params.put("os", "android");
                params.put("openid", openid);
                params.put("unionid", uid);
                params.put("headimgurl",img);
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    private void goReg(){
        RegActivity.actionStart(LoginActivity.this);
    }

    private void goForget(){
        ForgetActivity.actionStart(LoginActivity.this);
    }




}
