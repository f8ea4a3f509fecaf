/*
 * Binds a phone number to an account: the caller passes openid, unionid and headimgurl in the
 * intent, SMSSDK sends a code to the entered number and then checks it, and goSetTel posts the
 * number and stores the returned user. The int field step drives the single submit button: 1
 * requests a code, 2 submits the entered code, and 3 is set once the code is accepted. The
 * EventHandler from initSMS only posts numbered messages to verCodehandler, which makes the view
 * changes and starts goSetTel on the main thread that created it. The handler registered in
 * initSMS is unregistered in onDestroy.
 */
package com.jalralix.huiyoudan.Activity.Users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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

public class SetTelActivity extends AppCompatActivity {
    /**
     * Stage of the flow: 1 before a code is requested, 2 after it was sent, 3 after it was
     * accepted; the button listener has no case for 3, so taps then do nothing.
     */
    private int step = 1;
    private EditText telEt;
    private EditText vcodeET;
    private Button subBtn;
    /**
     * Number with spaces removed, captured in stage 1 and reused both when the code is submitted
     * and as the telphone parameter, so the bound number is the one the code was sent to.
     */
    private String telString = "";
    private String verCodeString = "";
    /**
     * These defaults are replaced in onCreate by the extras that actionStart writes;
     * getStringExtra yields null for an extra that is absent.
     */
    private String openid = "";
    private String unionid = "";
    private String headimgurl = "";
    private User user;
    private EventHandler eventHandler;
    /**
     * Receives the what-codes posted by the EventHandler: 1 code sent, 2 code accepted, 3 any
     * error other than a failed submit, 4 wrong code.
     */
    @SuppressLint("HandlerLeak")
    final Handler verCodehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://验证码发送成功
                    // Swapping the number field for the code field matches step 2, where the same
                    // button submits the code.
                    telEt.setVisibility(View.GONE);
                    vcodeET.setVisibility(View.VISIBLE);
                    step = 2;
                    break;
                case 2://验证码提交成功
                    // Moving to step 3 before the request starts means further taps do nothing
                    // while the binding runs.
                    step = 3;
                    vcodeET.setVisibility(View.GONE);
                    telEt.setVisibility(View.GONE);
                    goSetTel();
                    break;
                case 3://验证码发送失败
                    subBtn.setEnabled(false);
                    break;
                // A wrong code leaves step at 2, so the user can correct the code and tap again.
                case 4:
                    Toast.makeText(SetTelActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_tel);
        user = new User(this);
        Intent intent = getIntent();
        openid = intent.getStringExtra("openid");
        unionid = intent.getStringExtra("unionid");
        headimgurl = intent.getStringExtra("headimgurl");
        ImageView backView = findViewById(R.id.back);
        TextView titleView = findViewById(R.id.title);
        subBtn = findViewById(R.id.set_tel_sub);
        telEt = findViewById(R.id.set_tel);
        vcodeET = findViewById(R.id.settel_smscode);
        titleView.setText("绑定手机号码");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vcodeET.setVisibility(View.GONE);
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap only starts an asynchronous SMSSDK call; the stage advances later, when
                // verCodehandler gets the result.
                switch (step) {
                    case 1:
                        // Spaces are stripped, so "138 1234 5678" becomes "13812345678"; the first
                        // argument is the country code, the same in both calls.
                        telString = telEt.getText().toString().replaceAll(" ", "");
                        SMSSDK.getVerificationCode("86", telString);
                        break;
                    case 2:
                        verCodeString = vcodeET.getText().toString();
                        SMSSDK.submitVerificationCode("86", telString, verCodeString);
                        break;
                }
            }
        });
        initSMS();
    }

    /**
     * Creates and registers the SMSSDK callback, which turns each (event, result) pair into a
     * what-code for verCodehandler and touches no views itself.
     */
    private void initSMS() {
        // 创建EventHandler对象
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Only RESULT_COMPLETE and RESULT_ERROR are acted on; any other result is ignored.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        // 处理验证码验证通过的结果
                        Log.d("state", "提交验证码成功");
                        Message msg = new Message();
                        msg.what = 2;
                        verCodehandler.sendMessage(msg);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        // 处理成功发送验证码的结果
                        Log.d("state", "发送成功");
                        Message msg = new Message();
                        msg.what = 1;
                        verCodehandler.sendMessage(msg);
                    }
                } else {
                    // 处理错误的结果
                    if (result == SMSSDK.RESULT_ERROR) {
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // 验证码错误
                            Message msg = new Message();
                            msg.what = 4;
                            verCodehandler.sendMessage(msg);
                        } else {
                            // A failed request for a code, or any error not from submitting, maps
                            // to what 3.
                            verCodehandler.sendEmptyMessage(3);
                        }
                        ((Throwable) data).printStackTrace();
                    }
                }
            }
        };
        // 注册一个事件回调监听，用于处理SMSSDK接口请求的结果
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Sends the verified number with the three login identifiers as form fields. On state success
     * the whole response goes to User.setVal and the screen closes only if that returns true; any
     * other state shows the con text and closes. A parse failure or network error leaves the
     * screen open at step 3.
     */
    private void goSetTel() {
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/wxlogin/tel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject responseObject;
                        try {
                            responseObject = new JSONObject(response);
                            String state = responseObject.getString("state");
                            if (state.equals("success")) {
                                if (user.setVal(responseObject)) {//保存到本地
                                    Toast.makeText(SetTelActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                String message = responseObject.optString("con");
                                Toast.makeText(SetTelActivity.this, message, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SetTelActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, so the fields are read when the
                // request is sent.
                Map<String, String> map = new HashMap<>();
                map.put("version", "0.9.0");
                map.put("os", "android");
                map.put("openid", openid);
                map.put("unionid", unionid);
                map.put("headimgurl", headimgurl);
                map.put("telphone", telString);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same handler registered in initSMS so SMSSDK stops calling into this
        // destroyed activity.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    /**
     * The three extra keys must match the ones read in onCreate.
     */
    public static void actionStart(Context context, String openid, String unionid, String headimgurl) {
        Intent intent = new Intent(context, SetTelActivity.class);
        intent.putExtra("openid", openid);
        intent.putExtra("unionid", unionid);
        intent.putExtra("headimgurl", headimgurl);
        context.startActivity(intent);
    }
}
