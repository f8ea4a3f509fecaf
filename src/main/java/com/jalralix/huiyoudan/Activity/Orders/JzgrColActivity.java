/*
 * Lets the user pick a building-trade category and a posting mode, then opens the matching form.
 * The two mode buttons write jzType and toggle their selected state as a pair. Each of the six
 * category rows calls fadan with its own id and label, and fadan reads jzType at click time to
 * choose the target screen. Because jzType is "1" before any row can be tapped, tapping a row
 * without touching the mode buttons opens the worker-info form.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralix.huiyoudan.Activity.Orders.Zhuangxiu.AddZxActivity;
import com.jalralix.huiyoudan.R;

/**
 * 建筑工人发单的分类选择。"1" 发布工人信息（AddZxActivity），"2" 发布用工项目（OrderAddActivity）。
 * 分类id "12" 到 "17"。
 */
public class JzgrColActivity extends AppCompatActivity {
    /**
     * Category rows, one per layout id suffix 12 to 17, each bound to the category id with the
     * same number.
     */
    private LinearLayout
            mugongLy,
            wagongLy,
            gangjinLy,
            hunningtuLy,
            jiaziLy,
            otherLy;
    private Button checkGr, checkXm;
    /**
     * Posting mode read by fadan; only "1" and "2" are ever assigned.
     */
    private String jzType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jzgr_col);
        ImageView backIv = findViewById(R.id.back);
        TextView titleTv = findViewById(R.id.title);
        titleTv.setText("选择分类");

        mugongLy = findViewById(R.id.jz_col_12_ly);
        wagongLy = findViewById(R.id.jz_col_13_ly);
        gangjinLy = findViewById(R.id.jz_col_14_ly);
        hunningtuLy = findViewById(R.id.jz_col_15_ly);
        jiaziLy = findViewById(R.id.jz_col_16_ly);
        otherLy = findViewById(R.id.jz_col_17_ly);

        checkGr = findViewById(R.id.jz_fa_gongren);
        checkXm = findViewById(R.id.jz_fa_xiangmu);

        // Selecting one mode deselects the other, so at most one button shows as chosen.
        checkGr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jzType = "1";
                checkGr.setSelected(true);
                checkXm.setSelected(false);
            }
        });
        checkXm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jzType = "2";
                checkGr.setSelected(false);
                checkXm.setSelected(true);
            }
        });

        // Matches the button state to jzType before the first tap, so the highlighted mode is the
        // one fadan will use.
        jzType = "1";//默认选中工人信息
        checkGr.setSelected(true);

        mugongLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadan("12", "木工");
            }
        });
        wagongLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadan("13", "瓦工");
            }
        });
        gangjinLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadan("14", "钢筋工");
            }
        });
        hunningtuLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadan("15", "混凝土");
            }
        });
        jiaziLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadan("16", "架子工");
            }
        });
        otherLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadan("17", "其他");
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Routes on the current mode: "1" opens AddZxActivity with the category id and mode, and any
     * other value opens OrderAddActivity, which also gets the label. For example, with mode "2",
     * tapping the steel row calls OrderAddActivity with "14", "2" and "钢筋工". Only the project path
     * receives the label.
     */
    private void fadan(String cid, String tname) {
        if (jzType.equals("1")) {
            AddZxActivity.actionStart(JzgrColActivity.this, cid, jzType);
        } else {
            OrderAddActivity.actionStart(JzgrColActivity.this, cid, jzType, tname);
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, JzgrColActivity.class);
        context.startActivity(intent);
    }
}
