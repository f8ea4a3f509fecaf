/*
 * Hosts one fragment of order listings, chosen by the "type" extra. The value "zhuangxiu" gives
 * HomeZxFragment. Any other value is treated as a category id and passed to ZxFragment with a
 * fixed type of "4".
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralix.huiyoudan.Fragment.HomeZxFragment;
import com.jalralix.huiyoudan.Fragment.ZxFragment;
import com.jalralix.huiyoudan.R;

/**
 * 装修订单列表。"zhuangxiu" 显示全部分类（HomeZxFragment），其他值为分类id，只显示该分类的项目。
 */
public class OrderListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("装修");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one, and adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra("type");
            Fragment fragment;
            // Callers must supply the extra, since equals is called on it directly.
            if (type.equals("zhuangxiu")) {
                fragment = new HomeZxFragment();
            } else {
                fragment = new ZxFragment();
                // Arguments the category fragment reads: the chosen category id and the constant
                // list type.
                Bundle bundle = new Bundle();
                bundle.putString("category_id", type);
                bundle.putString("type", "4");
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.order_list_container, fragment).commit();
        }
    }

    public static void actionStart(Context context, String type) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
