/*
 * Hosts four tab fragments in one container and swaps between them with show and hide, so each tab
 * is created once and keeps its state while hidden. Tab i is tagged "tab" + i. Looking up that tag
 * in the fragment manager is the only record of which tabs already exist.
 */
package com.jalralix.huiyoudan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalralix.huiyoudan.Fragment.HomeFragment;
import com.jalralix.huiyoudan.Fragment.JzgrFragment;
import com.jalralix.huiyoudan.Fragment.MeFragment;
import com.jalralix.huiyoudan.Fragment.OrderNavFragment;

/**
 * 启动界面：底部导航切换 首页 / 建筑工人 / 发单 / 我的
 */
public class MainActivity extends AppCompatActivity {

    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The order here fixes each tab's index, which showTab, newTab and the tags all rely on.
        tabs = new TextView[]{
                findViewById(R.id.tab_home),
                findViewById(R.id.tab_jzgr),
                findViewById(R.id.tab_fadan),
                findViewById(R.id.tab_me)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // Opens the home tab at start.
        showTab(0);
    }

    private void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            // The lookup returns null for a tab not yet added; such a tab is created only when it
            // is first chosen.
            Fragment fragment = manager.findFragmentByTag("tab" + i);
            if (i == index) {
                if (fragment == null) {
                    // Created lazily: the first time index 2 is chosen, OrderNavFragment is added
                    // under tag "tab2", and later choices only show it.
                    transaction.add(R.id.main_container, newTab(i), "tab" + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * Index 0 and any value outside 1 to 3 give HomeFragment.
     */
    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new JzgrFragment();
            case 2:
                return new OrderNavFragment();
            case 3:
                return new MeFragment();
            default:
                return new HomeFragment();
        }
    }
}
