/*
 * Settings screen that routes taps to password change, login, the about page and the agreement
 * page, and offers a logout button. The user's login state is read when the activity is created
 * and read again on each tap, so the routes follow the current state. After a successful logout
 * the screen closes.
 */
package com.jalralix.huiyoudan.Activity.Users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;

public class SetActivity extends AppCompatActivity {
    private LinearLayout idSetLy;
    private LinearLayout aboutLy, xieYiLy;
    private Button logoutBtn;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new User(this);
        setContentView(R.layout.activity_set);
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);

        title.setText("设置");
        idSetLy = findViewById(R.id.idSetLy);
        xieYiLy = findViewById(R.id.xieyi_ly);
        aboutLy = findViewById(R.id.about_ly);
        logoutBtn = findViewById(R.id.logout_btn);

        idSetLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on every tap, so a user who logged in after this screen opened goes to
                // the password screen rather than to login.
                if (user.isLogin()) {
                    RePwdActivity.actionStart(SetActivity.this);
                } else {
                    //未登陆，转去登陆
                    LoginActivity.actionStart(SetActivity.this);
                }
            }
        });
        aboutLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the about and agreement rows open the same activity; only the mode string,
                // "about" or "xieyi", differs.
                AboutActivity.actionStart(SetActivity.this, "about");
            }
        });
        xieYiLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.actionStart(SetActivity.this, "xieyi");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /**
         * 退出登陆
         */
        if (user.isLogin()) {
            // Visibility is decided once in onCreate and is not refreshed, so a login made
            // elsewhere does not reveal the button until the screen is recreated.
            logoutBtn.setVisibility(View.VISIBLE);
        } else {
            logoutBtn.setVisibility(View.GONE);
        }
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.isLogin()) {
                    // The screen closes only when logout reports success; on failure it stays open
                    // with no message.
                    if (user.logout()) {
                        finish();
                    }
                }
            }
        });
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SetActivity.class);
        context.startActivity(intent);
    }
}
