/*
 * Shows the orders the user has posted in three tabs (all, ongoing and completed), each a
 * MyFadanFragment. It mirrors the accepted-orders screen but passes a state argument instead of
 * type, so one fragment class serves both lists.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralix.huiyoudan.Fragment.My.MyFadanFragment;
import com.jalralix.huiyoudan.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class OrdersMyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_my);


        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("我的发单");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupTabView();
    }



    /**
     * The tabs map to state "0" for all, "1" for ongoing and "2" for completed. The key here is
     * "state", unlike the "type" key the accepted-orders screen passes.
     */
    protected void setupTabView(){
        //Bundle params
        Bundle allBundle = new Bundle();
        allBundle.putString("state", "0");
        Bundle ongoingBundle = new Bundle();
        ongoingBundle.putString("state", "1");
        Bundle doneBundle = new Bundle();
        doneBundle.putString("state", "2");

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("全部", MyFadanFragment.class, allBundle)
                .add("进行中", MyFadanFragment.class, ongoingBundle)
                .add("已完成", MyFadanFragment.class, doneBundle)
                .create());

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        // The pager already holds its adapter, which the tab strip reads to create one tab per
        // page.
        viewPagerTab.setViewPager(viewPager);
    }


    /**
     * Opens the posted-orders list; no extras are needed.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context, OrdersMyActivity.class);
        context.startActivity(intent);
    }
}
