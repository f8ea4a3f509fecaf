/*
 * Runs a two-step phone verification with SMSSDK for password recovery. The submit button acts
 * according to step: in step 1 it requests a code for the entered number, and in step 2 it submits
 * the typed code. SMSSDK reports results through the registered EventHandler. The handler turns
 * each result into a message code and posts it to verCodehandler, which updates the UI, moves step
 * to 2 or opens RePwdActivity. The handler is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.jalralix.huiyoudan.Activity.Users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jalralix.huiyoudan.R;

/**
 * 找回密码：手机号收短信验证码，验证通过后到 RePwdActivity（"forget"）设新密码。
 */
public class ForgetActivity extends AppCompatActivity {
    /**
     * 1 while the phone number is being entered, 2 after a code has been sent; only the handler's
     * code-sent case changes it.
     */
    private int step = 1;
    private EditText telEt;
    private EditText vcodeET;
    /**
     * Spaces are stripped before storing. The same text is used both to request and to submit the
     * code, and it is passed on to RePwdActivity.
     */
    private String telString = "";
    private EventHandler eventHandler;
    @SuppressLint("HandlerLeak")
    final Handler verCodehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://验证码发送成功
                    telEt.setVisibility(View.GONE);
                    vcodeET.setVisibility(View.VISIBLE);
                    step = 2;
                    break;
                case 2://验证码提交成功
                    Intent intent = new Intent(ForgetActivity.this, RePwdActivity.class);
                    intent.putExtra("type", "forget");
                    intent.putExtra("tel", telString);
                    startActivity(intent);
                    finish();
                    break;
                // Code 4 is sent only for a failed submission. A failed code request produces a
                // message with what 0, which falls to default, so nothing is shown.
                case 4:
                    Toast.makeText(ForgetActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.activity_forget);
        ImageView backView = findViewById(R.id.back);
        TextView titleView = findViewById(R.id.title);
        Button subBtn = findViewById(R.id.forget_sub);
        telEt = findViewById(R.id.forget_tel);
        vcodeET = findViewById(R.id.forget_smscode);
        titleView.setText("找回密码");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the phone field is visible until a code has been sent.
        vcodeET.setVisibility(View.GONE);
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (step) {
                    case 1:
                        // For example, "123 4567" is stored as "1234567".
                        telString = telEt.getText().toString().replaceAll(" ", "");
                        SMSSDK.getVerificationCode("86", telString);
                        break;
                    case 2:
                        SMSSDK.submitVerificationCode("86", telString, vcodeET.getText().toString());
                        break;
                }
            }
        });
        initSMS();
    }

    private void initSMS() {
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // A new Message keeps what at 0 unless one of the cases below sets it.
                Message msg = new Message();
                // A completed event of any other kind also leaves what at 0.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        msg.what = 2;
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        msg.what = 1;
                    }
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    msg.what = 4;
                    ((Throwable) data).printStackTrace();
                }
                // The UI work is handed to the handler instead of being done inside this callback.
                verCodehandler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so SMSSDK keeps no reference to it after the screen is gone.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ForgetActivity.class);
        context.startActivity(intent);
    }
}
