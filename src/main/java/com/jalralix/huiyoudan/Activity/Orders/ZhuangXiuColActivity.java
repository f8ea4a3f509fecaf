/*
 * Shows six category rows plus a two-button toggle, and sends each tap on to another screen. The
 * type extra read in onCreate picks the branch: "fadan" opens a posting screen, and any other
 * value opens OrderListActivity for that category. Within the posting branch, the toggle state
 * held in zxType chooses AddZxActivity for "3" or OrderAddActivity for "4", which also gets the
 * row's display name. Every row carries a fixed category id from "6" to "11".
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

public class ZhuangXiuColActivity extends AppCompatActivity {
    private LinearLayout
            mugongLy,
            shuidianLy,
            tiezhuanLy,
            youqiLy,
            ztzxLy,
            otherLy;
    private Button checkGr,checkXm;
    /**
     * Overwritten in onCreate by the type extra; if the extra is missing it becomes null, and a
     * tap on any row throws NullPointerException at type.equals.
     */
    private String type = "fadan";
    /**
     * Either "3" (checkGr selected) or "4" (checkXm selected); the rows read it when tapped, so
     * the toggle can change between taps.
     */
    private String zxType = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuang_xiu_col);
        ImageView backIv = findViewById(R.id.back);
        TextView titleTv = findViewById(R.id.title);
        type = getIntent().getStringExtra("type");
        titleTv.setText("选择分类");

        mugongLy = findViewById(R.id.col_5_ly);
        shuidianLy = findViewById(R.id.col_6_ly);
        tiezhuanLy = findViewById(R.id.col_7_ly);
        youqiLy = findViewById(R.id.col_8_ly);
        ztzxLy = findViewById(R.id.col_9_ly);
        otherLy = findViewById(R.id.col_10_ly);

        checkGr = findViewById(R.id.fa_gongren);
        checkXm = findViewById(R.id.fa_xiangmu);

        // The two buttons act as a pair: each click sets zxType and selects one button while
        // deselecting the other.
        checkGr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zxType = "3";
                checkGr.setSelected(true);
                checkXm.setSelected(false);
            }
        });
        checkXm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zxType = "4";
                checkGr.setSelected(false);
                checkXm.setSelected(true);
            }
        });

        // Sets the starting state explicitly so checkGr shows as selected, matching the "3" in
        // zxType.
        zxType = "3";//默认选中找工人
        checkGr.setSelected(true);

        // Example: with type "fadan" and checkGr selected, this opens AddZxActivity with "6" and
        // "3"; after tapping checkXm it opens OrderAddActivity with "6", "4" and the row name;
        // with any other type it opens OrderListActivity with "6". Row col_5 maps to id 6, and
        // each later row adds one.
        mugongLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tname ="木工";
                if (type.equals("fadan")) {
                    if (zxType.equals("3")) {
                        AddZxActivity.actionStart(ZhuangXiuColActivity.this, "6", zxType);
                    }else {
                        OrderAddActivity.actionStart(ZhuangXiuColActivity.this, "6", zxType,tname);
                    }
                }else {
                    OrderListActivity.actionStart(ZhuangXiuColActivity.this,"6");
                }
            }
        });
        // Same branching as the first row, with id "7".
        shuidianLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tname ="水电";
                if (type.equals("fadan")) {
                    if (zxType.equals("3")) {
                        AddZxActivity.actionStart(ZhuangXiuColActivity.this, "7", zxType);
                    }else {
                        OrderAddActivity.actionStart(ZhuangXiuColActivity.this, "7", zxType,tname);
                    }
                }else {
                    OrderListActivity.actionStart(ZhuangXiuColActivity.this,"7");
                }
            }
        });
        // Same branching, with id "8".
        tiezhuanLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tname ="贴砖";
                if (type.equals("fadan")) {
                    if (zxType.equals("3")) {
                        AddZxActivity.actionStart(ZhuangXiuColActivity.this, "8", zxType);
                    }else {
                        OrderAddActivity.actionStart(ZhuangXiuColActivity.this, "8", zxType,tname);
                    }
                }else {
                    OrderListActivity.actionStart(ZhuangXiuColActivity.this,"8");
                }
            }
        });
        // Same branching, with id "9".
        youqiLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tname ="油漆";
                if (type.equals("fadan")) {
                    if (zxType.equals("3")) {
                        AddZxActivity.actionStart(ZhuangXiuColActivity.this, "9", zxType);
                    }else {
                        OrderAddActivity.actionStart(ZhuangXiuColActivity.this, "9", zxType,tname);
                    }
                }else {
                    OrderListActivity.actionStart(ZhuangXiuColActivity.this,"9");
                }
            }
        });
        // Same branching, with id "10".
        ztzxLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tname ="整体装修";
                if (type.equals("fadan")) {
                    if (zxType.equals("3")) {
                        AddZxActivity.actionStart(ZhuangXiuColActivity.this, "10", zxType);
                    }else {
                        OrderAddActivity.actionStart(ZhuangXiuColActivity.this, "10", zxType,tname);
                    }
                }else {
                    OrderListActivity.actionStart(ZhuangXiuColActivity.this,"10");
                }
            }
        });
        // Same branching, with id "11", the highest category this screen sends.
        otherLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tname ="其他";
                if (type.equals("fadan")) {
                    if (zxType.equals("3")) {
                        AddZxActivity.actionStart(ZhuangXiuColActivity.this, "11", zxType);
                    }else {
                        OrderAddActivity.actionStart(ZhuangXiuColActivity.this, "11", zxType,tname);
                    }
                }else {
                    OrderListActivity.actionStart(ZhuangXiuColActivity.this,"11");
                }
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without a result; nothing chosen here is returned to the caller.
                finish();
            }
        });
    }

    /**
     * type is stored as the "type" extra; pass "fadan" for the posting screens or another non-null
     * value for the order lists.
     */
    public static void actionStart(Context context,String type){
        Intent intent = new Intent(context,ZhuangXiuColActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
}
