/*
 * Registers a new account in three steps. The user enters a phone number, confirms it with an SMS
 * code through SMSSDK, then sets a password that is posted to the server. The button handler acts
 * on the current step. The step only advances when an SMSSDK callback in eh posts a message to
 * verCodehandler, which then shows the next fields. On success the server's user JSON is saved
 * through User, and the screen closes. eh is registered in onCreate and unregistered in onDestroy.
 */
package com.jalralix.huiyoudan.Activity.Users;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;
import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends AppCompatActivity {
    private Button goNextBtn;
    private EditText telEt;
    /**
     * The phone number with spaces removed. It is set at steps one and two and later passed to
     * submitReg at step three.
     */
    private String telString="";
    private EditText vcodeET;
    private String verCodeString = "";
    private EditText pwdEt;
    private EditText pwdAgainEt;

    //步骤
    private int step = 1;
    /**
     * Kept in a field so onDestroy can unregister the same instance that initSMS registered.
     */
    private EventHandler eh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        MobSDK.init(this);
        ImageView close = findViewById(R.id.close);
        telEt = findViewById(R.id.login_tel);
        vcodeET = findViewById(R.id.login_smscode);
        pwdEt = findViewById(R.id.reg_pwd);
        pwdAgainEt = findViewById(R.id.again_reg_pwd);
        goNextBtn = findViewById(R.id.login_sub);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegActivity.this.finish();
            }
        });
        goNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does different work per step. The SMS steps only start SDK calls, and
                // their outcome arrives later through eh.
                switch (step){
                    case 1:
                        // Step one strips spaces and asks SMSSDK to send a code to the number
                        // under the fixed "86" zone.
                        telString = telEt.getText().toString().replaceAll(" ","");
                        SMSSDK.getVerificationCode("86",telString);
                        break;
                    case 2:
                        telString = telEt.getText().toString().replaceAll(" ","");
                        verCodeString = vcodeET.getText().toString();
                        Log.d("STEP","2");
                        // Step two submits the typed code for the same number. Success moves to
                        // step three through message 2.
                        SMSSDK.submitVerificationCode("86",telString,verCodeString);
                        break;
                    // Step three needs both password fields filled and equal. For example, "abc"
                    // and "abd" only show the mismatch toast, and no request is sent.
                    case 3:
                        String pwd = pwdEt.getText().toString();
                        String pwdAgain = pwdAgainEt.getText().toString();
                        if(TextUtils.isEmpty(pwd)||TextUtils.isEmpty(pwdAgain)){
                            Toast.makeText(RegActivity.this,"请填写完整",Toast.LENGTH_SHORT).show();
                        }else{
                            if(pwd.equals(pwdAgain)){
                                submitReg(telString,pwd);
                            }else{
                                Toast.makeText(RegActivity.this,"两次输入的密码不一致",Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // At first only the phone field is visible. The button stays disabled until telWatcher
        // sees the required length.
        vcodeET.setVisibility(View.GONE);
        pwdEt.setVisibility(View.GONE);
        pwdAgainEt.setVisibility(View.GONE);
        goNextBtn.setEnabled(false);
        telEt.addTextChangedListener(telWatcher);
        initSMS();
    }


    @SuppressLint("HandlerLeak")
    final Handler verCodehandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // The button keeps its enabled state from the phone check, so the user can submit
                // the code next.
                case 1:
                    telEt.setVisibility(View.GONE);
                    vcodeET.setVisibility(View.VISIBLE);
                    //验证码发送成功
                    step = 2;
                    break;
                case 2:
                    step = 3;
                    vcodeET.setVisibility(View.GONE);
                    telEt.setVisibility(View.GONE);
                    pwdAgainEt.setVisibility(View.VISIBLE);
                    pwdEt.setVisibility(View.VISIBLE);
                    goNextBtn.setEnabled(true);
                    goNextBtn.setText("完成");
                    //验证码提交成功
                    break;
                // The step stays the same. On step one the phone field is still visible, and
                // editing it re-enables the button through telWatcher.
                case 3:
                    //验证码发送失败
                    goNextBtn.setEnabled(false);
                    break;
                case 4:
                    // The step stays at two, so the user can correct the code and press again.
                    Toast.makeText(RegActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private TextWatcher telWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The button is enabled only when the phone text is exactly 11 characters, spaces
            // included. Ten characters disable it, and one more enables it. Leaving 11 disables it
            // again.
            if(charSequence.length()==11){
                goNextBtn.setEnabled(true);
            }else {
                goNextBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void initSMS(){
        eh = new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data){
                // Completed events map to message 1 (code sent) or 2 (code verified). Failed
                // verification maps to 4, and any other failure maps to 3.
                if(result == SMSSDK.RESULT_COMPLETE) {
                    if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //回调完成
                        Log.d("state","提交验证码成功");
                        Message msg = new Message();
                        msg.what=2;
                        verCodehandler.sendMessage(msg);
                    }else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                        //获取验证码成功
                        Log.d("state","发送成功");
                        Message msg = new Message();
                        msg.what=1;
                        verCodehandler.sendMessage(msg);
                    }
                }else if(result == SMSSDK.RESULT_ERROR){
                    //回调失败
                    if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                        Message msg = new Message();
                        msg.what = 4;
                        verCodehandler.sendMessage(msg);
                    }else{
                        verCodehandler.sendEmptyMessage(3);
                    }
                    ((Throwable) data).printStackTrace();
                }
            }
        };
        // Without registration, SMSSDK results never reach eh, and the step never advances.
        SMSSDK.registerEventHandler(eh);
    }


    /**
     * Posts the verified phone and the password while showing a progress dialog. The reply's
     * "state" decides whether the user is saved and the screen closes.
     */
    private void submitReg(String tel,String pwd){
        RequestQueue mQueue = Volley.newRequestQueue(RegActivity.this);
        final ProgressDialog progressDialog = new ProgressDialog(RegActivity.this);
        progressDialog.setTitle("注册");
        progressDialog.setMessage("注册中");
        // Cancelling the dialog only hides it. The request stays queued, and its callbacks still
        // run.
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://app.example/api/users",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject ret = new JSONObject(response);
                            String state = ret.getString("state");
                            // The dialog is dismissed and the screen closed only when save()
                            // returns true after setVal.
                            if(state.equals("success")){
                                User user = new User(RegActivity.this);
                                user.setVal(ret);
                                if(user.save()) {
                                    Toast.makeText(RegActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                    RegActivity.this.finish();
                                }
                            }else if(state.equals("error")){
                                // An "error" state shows the server's "con", or the default text
                                // when it is absent.
                                String con = ret.optString("con","请重新注册");
                                Toast.makeText(RegActivity.this,con,Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                            else{
                                Toast.makeText(RegActivity.this,"请重新注册",Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON only prints the stack trace and
                            // closes the dialog, leaving the password step open.
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(RegActivity.this,"网络错误",Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("telphone",tel);
                params.put("password",pwd);
                params.put("version", "0.9.0");
                params.put("os", "android");
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, RegActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the SMSSDK callback so it no longer reaches this finished activity's handler.
        SMSSDK.unregisterEventHandler(eh);
    }
}
