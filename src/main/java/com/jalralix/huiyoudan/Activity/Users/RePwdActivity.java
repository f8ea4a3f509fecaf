/*
 * Changes the password in one of two modes, chosen by the "type" extra. "normal" sends the
 * logged-in user's id with the old and new password. "forget" hides the old-password field and
 * sends the "tel" extra with the new password. The click handler stores the typed values in
 * fields, and goRepwd reads them when it builds the body. Each exit reports through setResult(1)
 * with a "data_return" extra of FAIL or SUCCESS.
 */
package com.jalralix.huiyoudan.Activity.Users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class RePwdActivity extends AppCompatActivity {

    private User userInfo ;
    private Button subBtn;
    private EditText oldPwdTxt;
    private EditText newPwdTxt;
    /**
     * Starts as FAIL and becomes SUCCESS only after the server replies "success". The back arrow,
     * the back key and a successful change all put this value in the result.
     */
    private String returnData = "FAIL";
    /**
     * actionStart sets this to "normal". The "forget" mode needs a caller that also passes "tel".
     */
    private String intentType;
    private String tel;
    private String pwd;
    private String oldPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_pwd);
        Intent intent = getIntent();
        intentType = intent.getStringExtra("type");
        userInfo = new User(RePwdActivity.this);
        ImageView back = findViewById(R.id.back);
        TextView titleText = findViewById(R.id.title);
        titleText.setText("修改密码");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow returns the same result as onBackPressed, so the caller sees FAIL
                // unless a change succeeded.
                Intent i = new Intent();
                i.putExtra("data_return",returnData);
                setResult(1,i);
                RePwdActivity.this.finish();
            }
        });
        oldPwdTxt = findViewById(R.id.oldPwd_Txt);
        newPwdTxt = findViewById(R.id.newPwd_Txt);
        subBtn = findViewById(R.id.save_repwd_btn);
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In "normal" mode both fields are required. Any other mode checks only the new
                // password, because the old field is hidden.
                if(intentType.equals("normal")){
                    oldPwd = oldPwdTxt.getText().toString();
                    pwd = newPwdTxt.getText().toString();
                    if(TextUtils.isEmpty(oldPwd)||TextUtils.isEmpty(pwd)){
                        Toast.makeText(RePwdActivity.this,"请重新填写",Toast.LENGTH_LONG).show();
                    }else{
                        goRepwd();
                    }
                }else{
                    pwd = newPwdTxt.getText().toString();
                    if(TextUtils.isEmpty(pwd)){
                        Toast.makeText(RePwdActivity.this,"请重新填写",Toast.LENGTH_LONG).show();
                    }else{
                        goRepwd();
                    }
                }

            }
        });
        // Only "forget" changes the layout and reads the phone. "normal" and any other value leave
        // both fields visible.
        switch (intentType){
            case "forget":
                oldPwdTxt.setVisibility(View.GONE);
                tel = intent.getStringExtra("tel");
                break;
            case "normal":
            default:
        }
    }

    private void goRepwd(){
        // Each submission creates its own request queue.
        RequestQueue mQueue = Volley.newRequestQueue(RePwdActivity.this);
        String api ="";
        // The endpoint follows the mode, and getParams below picks the matching field names.
        switch (intentType){
            case "normal":
                api = "https://app.example/api/users/repwd";

                break;
            case "forget":
                api = "https://app.example/api/users/forget";
                break;
        }
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject ret = new JSONObject(response);
                            String state = ret.getString("state");
                            // On success the result becomes SUCCESS before finishing, so the
                            // caller can tell the password was changed.
                            if (state.equals("success")) {
                                Toast.makeText(RePwdActivity.this,"修改成功",Toast.LENGTH_LONG).show();
                                returnData = "SUCCESS";
                                Intent i = new Intent();
                                i.putExtra("data_return",returnData);
                                setResult(1,i);
                                RePwdActivity.this.finish();
                            } else {
                                Toast.makeText(RePwdActivity.this,"修改失败",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RePwdActivity.this,"网络错误",Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // For example, "forget" with tel T and new password P sends tel=T and newpwd=P.
                // "normal" sends user_id, old_pwd and pwd.
                if(intentType.equals("forget")){
                    params.put("tel",tel);
                    params.put("newpwd",pwd);
                }else{
                    params.put("user_id", String.valueOf(userInfo.getId()));
                    params.put("old_pwd",oldPwd);
                    params.put("pwd",pwd);
                }
                params.put("version", "0.9.0");
                params.put("os", "android");
                // Logs only the key names, not the values.
                Log.d("REPWDREG",params.keySet().toString());
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Opens the screen in "normal" mode, so the old-password field stays visible and the user id
     * comes from the stored User.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, RePwdActivity.class);
        intent.putExtra("type","normal");
        context.startActivity(intent);
    }

    /**
     * The back key returns the same result as the back arrow.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("data_return",returnData);
        setResult(1,i);
        this.finish();
    }
}
