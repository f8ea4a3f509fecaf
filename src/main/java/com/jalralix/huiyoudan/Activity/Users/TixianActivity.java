/*
 * Withdrawal request screen: it loads the user's withdrawable amount with a GET, lets the user
 * pick a payout channel (bank by default), checks the fields that channel needs and POSTs the
 * request. The radio group listener sets typeVal and shows only the matching input rows. The
 * submit listener copies field texts into the *Val fields, which getParams reads later, so those
 * fields are the state shared between checking and sending. Bank details and phone are saved to
 * default SharedPreferences on a bank submit and prefilled next time; back exits return returnData
 * under data_return with result code 1.
 */
package com.jalralix.huiyoudan.Activity.Users;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TixianActivity extends AppCompatActivity {
    private SharedPreferences settings;
    private EditText tixianValTx;
    private EditText userName;
    private EditText bankCard;
    private EditText bankName;
    private EditText wxTx;
    private EditText aliTx;
    private EditText tel;
    private TextView selectAll;
    private RadioGroup typeRg;
    private RadioButton wxRb;
    private RadioButton aliRb;
    private RadioButton bankRb;
    private LinearLayout wxLy;
    private LinearLayout aliLy;
    private LinearLayout bankNameLy;
    private LinearLayout bankCardLy;
    /**
     * Server amount kept as a string, "0.0" until initData succeeds; the select-all link copies it
     * into the amount field unchanged.
     */
    private String sumprice = "0.0";
    private User userInfo;
    private Button sub;
    /**
     * Sent as data_return by the back arrow and onBackPressed; nothing in this class assigns it,
     * so those exits report FAIL.
     */
    private String returnData = "FAIL";

    /**
     * Chooses the checking branch in the submit listener and the extra fields in getParams; the
     * values bank, ali and wx match the three radio buttons.
     */
    private String typeVal = "bank";//提款方式
    /**
     * Snapshots of field texts taken at submit time; getParams sends these rather than the live
     * EditTexts, except for the amount.
     */
    private String wxVal;
    private String aliVal;
    private String bankNameVal;
    private String bankCardVal;
    private String userNameVal;
    private String telVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        TextView titleView = findViewById(R.id.title);
        ImageView backView = findViewById(R.id.back);
        typeRg = findViewById(R.id.tixian_type);
        aliRb = findViewById(R.id.type_ali);
        wxRb = findViewById(R.id.type_wx);
        bankRb = findViewById(R.id.type_bank);
        wxLy = findViewById(R.id.wx_ly);
        aliLy = findViewById(R.id.ali_ly);
        bankNameLy = findViewById(R.id.banknameLy);
        bankCardLy = findViewById(R.id.bankcameLy);
        wxTx = findViewById(R.id.wx_no);
        aliTx = findViewById(R.id.ali_no);
        userName = findViewById(R.id.username);
        bankName = findViewById(R.id.bankname);
        bankCard = findViewById(R.id.bankcard);
        tel = findViewById(R.id.tel);
        sub = findViewById(R.id.submit_tixian);
        tixianValTx = findViewById(R.id.tixian_val);
        selectAll = findViewById(R.id.tixian_select_all);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Final so the submit listener can use it to save the bank details.
        final SharedPreferences.Editor editor = settings.edit();
        //默认为bank渠道
        bankRb.setChecked(true);
        // With wx hidden, only bank and ali can be picked from the screen; the wx branches below
        // run only if wx gets checked.
        wxRb.setVisibility(View.GONE);
        // bankRb was checked before this listener was set, so it does not run for the initial
        // choice; the starting row visibility comes from the layout.
        typeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                if (checkedId == bankRb.getId()) {
                    typeVal = "bank";
                    bankNameLy.setVisibility(View.VISIBLE);
                    bankCardLy.setVisibility(View.VISIBLE);
                    wxLy.setVisibility(View.GONE);
                    aliLy.setVisibility(View.GONE);
                } else if (checkedId == aliRb.getId()) {
                    typeVal = "ali";
                    aliLy.setVisibility(View.VISIBLE);
                    wxLy.setVisibility(View.GONE);
                    bankCardLy.setVisibility(View.GONE);
                    bankNameLy.setVisibility(View.GONE);
                } else if (checkedId == wxRb.getId()) {
                    typeVal = "wx";
                    wxLy.setVisibility(View.VISIBLE);
                    aliLy.setVisibility(View.GONE);
                    bankCardLy.setVisibility(View.GONE);
                    bankNameLy.setVisibility(View.GONE);
                }
            }
        });
        //显示上次结果
        userNameVal = settings.getString("tx_username", "");
        bankCardVal = settings.getString("tx_bankcard", "");
        bankNameVal = settings.getString("tx_bankname", "");
        telVal = settings.getString("tx_tel", "");
        // The four keys are written together, so a non-empty username is taken as the sign that
        // the other three were saved too.
        if (!userNameVal.equals("")) {
            userName.setText(userNameVal);
            bankName.setText(bankNameVal);
            bankCard.setText(bankCardVal);
            tel.setText(telVal);
        }
        userInfo = new User(this);
        // Both views are null-checked before use, so a layout without a title or back arrow still
        // opens.
        if (titleView != null) {
            titleView.setText("提现");
        }
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("data_return", returnData);
                    setResult(1, mIntent);
                    finish();
                }
            });
        }
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tixianValTx.setText(sumprice);
            }
        });
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tixianVal = tixianValTx.getText().toString();
                // Only the exact text "0" is caught here; an empty field falls through to the
                // channel's emptiness check, and "0.0" passes both.
                if (tixianVal.equals("0")) {
                    Toast.makeText(TixianActivity.this, "提现金额不能为0", Toast.LENGTH_SHORT).show();
                } else {
                    //必要数据--用户名、金额
                    String userName_val = userName.getText().toString();
                    String tel_val = tel.getText().toString();
                    userNameVal = userName_val;
                    telVal = tel_val;
                    // The bank channel needs amount, name, bank name, card number and phone; it is
                    // the only one that disables the button and saves to preferences.
                    if (typeVal.equals("bank")) {
                        String bankName_val = bankName.getText().toString();
                        String bankCard_val = bankCard.getText().toString();
                        bankCardVal = bankCard_val;
                        bankNameVal = bankName_val;
                        if (TextUtils.isEmpty(tixianVal) || TextUtils.isEmpty(userName_val)
                                || TextUtils.isEmpty(bankName_val)
                                || TextUtils.isEmpty(bankCard_val)
                                || TextUtils.isEmpty(tel_val)) {
                            Toast.makeText(TixianActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
                        } else {
                            //防止连点
                            sub.setEnabled(false);
                            //保留用户名、银行卡信息和电话
                            editor.putString("tx_username", userNameVal);
                            editor.putString("tx_bankcard", bankCardVal);
                            editor.putString("tx_bankname", bankNameVal);
                            editor.putString("tx_tel", telVal);
                            // commit writes synchronously, so the saved details are stored before
                            // goTixian starts the request.
                            editor.commit();
                            goTixian();//申请提现
                        }
                    } else if (typeVal.equals("ali")) {
                        //支付宝
                        aliVal = aliTx.getText().toString();
                        // The ali channel checks only account, amount and name; telVal is still
                        // captured above and sent, possibly empty.
                        if (TextUtils.isEmpty(aliVal) || TextUtils.isEmpty(tixianVal) || TextUtils.isEmpty(userName_val)) {
                            Toast.makeText(TixianActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
                        } else {
                            goTixian();//申请提现
                        }
                    } else if (typeVal.equals("wx")) {
                        //微信
                        wxVal = wxTx.getText().toString();
                        // The wx channel checks only its account field; amount and name may be
                        // empty when it reaches goTixian.
                        if (TextUtils.isEmpty(wxVal)) {
                            Toast.makeText(TixianActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
                        } else {
                            goTixian();//申请提现
                        }
                    }
                }
            }
        });
        //获取数据
        initData();
    }

    /**
     * GET with the user id in the query; on state success the amount becomes both sumprice and the
     * field hint, e.g. amount "12.50" gives hint text ending in 12.50 and 元. Other states, parse
     * errors and network errors change nothing, leaving sumprice at "0.0".
     */
    private void initData() {
        String url = "http://shop.example/api/amount?user_id=" + userInfo.getId();
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject responseObject = null;
                        try {
                            responseObject = new JSONObject(response);
                            String state = responseObject.getString("state");
                            if (state.equals("success")) {
                                sumprice = responseObject.optString("amount");
                                tixianValTx.setHint("最多能提现" + sumprice + "元");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        mQueue.add(mStringRequest);
    }

    /**
     * Posts the withdrawal. Success hides the keyboard, shows con and finishes; a non-success
     * state, a parse failure or a network error re-enables the button, which the bank branch
     * disabled, so the user can retry.
     */
    private void goTixian() {
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/amount",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject responseObject;
                        try {
                            responseObject = new JSONObject(response);
                            String state = responseObject.getString("state");
                            // con is read before state is checked, so a response without con goes
                            // to the catch block even when state is success.
                            String con = responseObject.getString("con");
                            if (state.equals("success")) {
                                // The value is discarded; reading it means a success response
                                // without id lands in the catch and re-enables the button instead
                                // of finishing.
                                responseObject.getString("id");
                                //隐藏键盘
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                // 隐藏软键盘
                                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                Toast.makeText(TixianActivity.this, con, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                sub.setEnabled(true);
                                Toast.makeText(TixianActivity.this, con, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sub.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sub.setEnabled(true);
                Toast.makeText(TixianActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Built when Volley sends the request: name, type, tel, amount, user_id, version
                // and os go with every request, plus bankcard and bankname, aliNo or wxNo by
                // channel. The amount is read from the field at send time, not from a snapshot.
                Map<String, String> map = new HashMap<>();
                map.put("name", userNameVal);
                map.put("type", typeVal);
                if (typeVal.equals("bank")) {
                    map.put("bankcard", bankCardVal);
                    map.put("bankname", bankNameVal);
                } else if (typeVal.equals("ali")) {
                    map.put("aliNo", aliVal);
                } else if (typeVal.equals("wx")) {
                    map.put("wxNo", wxVal);
                }
                map.put("tel", telVal);
                //金额
                map.put("amount", tixianValTx.getText().toString());
                map.put("user_id", String.valueOf(userInfo.getId()));
                map.put("version", "0.9.0");
                map.put("os", "android");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Passes on a SUCCESS result from a child started with request code 1 as this screen's own
        // result, then closes.
        if (requestCode == 1) {
            if (data.getStringExtra("data_return").equals("SUCCESS")) {
                Intent mIntent = new Intent();
                mIntent.putExtra("data_return", "SUCCESS");
                setResult(1, mIntent);
                finish();
            }
        }
    }

    /**
     * True only for 11 digits starting 13, 14, 15, 17 or 18, since matches() needs the whole
     * string to fit: "13812345678" passes, "16812345678" and "1381234567" fail.
     */
    public static boolean isMobileNum(String str) {
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");  //正则表达式
        Matcher m = p.matcher(str);
        return m.matches();
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        mIntent.putExtra("data_return", returnData);
        setResult(1, mIntent);
        finish();
    }

    /**
     * Starts with no extras and no request code, so a result set here reaches only a caller that
     * used startActivityForResult instead.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, TixianActivity.class);
        context.startActivity(intent);
    }
}
