/*
 * Fills one static text page by choosing a title and a body string resource from the type extra.
 */
package com.jalralix.huiyoudan.Activity.Users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralix.huiyoudan.R;

/**
 * 文字页面：关于我们（about）、用户协议（xieyi）、客服中心（kefu）、用户发单须知（xuzhi）。
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        TextView content = findViewById(R.id.about_content);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Switching on a String calls hashCode on it, so the extra must be present. An unknown
        // value falls through to the about page, the same as "about".
        switch (getIntent().getStringExtra("type")) {
            case "xieyi":
                title.setText(R.string.page_xieyi_title);
                content.setText(R.string.page_xieyi_text);
                break;
            case "kefu":
                title.setText(R.string.page_kefu_title);
                content.setText(R.string.page_kefu_text);
                break;
            case "xuzhi":
                title.setText(R.string.page_xuzhi_title);
                content.setText(R.string.page_xuzhi_text);
                break;
            // "about" and any unmatched value share this branch, so each new page type needs its
            // own case above it.
            case "about":
            default:
                title.setText(R.string.page_about_title);
                content.setText(R.string.page_about_text);
        }
    }

    public static void actionStart(Context context, String type) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
