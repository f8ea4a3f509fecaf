/*
 * Shows two tabbed pagers in one layout and lets two buttons switch which one is visible. Each
 * pager holds six ZxFragment pages, one per category id 6 through 11. Every page gets a Bundle
 * with that category_id plus a type string, "4" for the first pager and "3" for the second. The
 * first pager is wired in onCreateView, and the second is wired lazily on the second button's
 * first click, tracked by isFirst. Each pager and its tab strip always change visibility together,
 * and the buttons' selected state mirrors which pair is showing.
 */
package com.jalralix.huiyoudan.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalralix.huiyoudan.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class HomeZxFragment extends Fragment {
    private ViewPager viewPager;
    private ViewPager viewPager2;
    private Button zxXiangmu;
    private Button zxRen;
    private SmartTabLayout viewPagerTab;
    private SmartTabLayout viewPagerTab2;
    /**
     * Records the type of the pager last chosen by a button; it starts at "4", matching the first
     * pager, which is shown by default.
     */
    private String type = "4";
    /**
     * False until setupTabView2 has run for the current view.
     */
    private boolean isFirst = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_zx, container, false);
        viewPager = view.findViewById(R.id.zx_viewpager);
        viewPagerTab = view.findViewById(R.id.zx_viewpagertab);
        viewPager2 = view.findViewById(R.id.zx_viewpager2);
        viewPagerTab2 = view.findViewById(R.id.zx_viewpagertab2);
        zxXiangmu = view.findViewById(R.id.zx_xiangmu_xinxi);
        zxRen = view.findViewById(R.id.zx_ren_xinxi);
        // Reset for every new view, so a recreated view wires its second pager again instead of
        // showing a pager with no adapter.
        isFirst = false;

        zxXiangmu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "4";
                viewPager.setVisibility(View.VISIBLE);
                viewPagerTab.setVisibility(View.VISIBLE);
                viewPager2.setVisibility(View.GONE);
                viewPagerTab2.setVisibility(View.GONE);
                // Exactly one button is selected at a time, matching the visible pager pair.
                zxXiangmu.setSelected(true);
                zxRen.setSelected(false);
            }
        });
        zxRen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "3";
                // the second pager is only built the first time it is shown
                if(!isFirst){
                    // Once this flag is set, viewPager2 keeps its adapter for this view, so later
                    // clicks only toggle visibility.
                    isFirst = true;
                    setupTabView2();
                }
                viewPager.setVisibility(View.GONE);
                viewPagerTab.setVisibility(View.GONE);
                viewPager2.setVisibility(View.VISIBLE);
                viewPagerTab2.setVisibility(View.VISIBLE);
                zxRen.setSelected(true);
                zxXiangmu.setSelected(false);
            }
        });

        // The first pair is visible by default, so its button starts selected and its adapter is
        // built before the view is returned.
        zxXiangmu.setSelected(true);
        setupTabView();
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTabView(){
        // Each page gets its own Bundle because FragmentPagerItems passes it to the page fragment
        // as its arguments; only category_id differs between tabs.
        Bundle bMO = new Bundle();
        bMO.putString("category_id","6");
        bMO.putString("type", "4");

        Bundle bSD = new Bundle();
        bSD.putString("category_id","7");
        bSD.putString("type", "4");

        Bundle bTQ = new Bundle();
        bTQ.putString("category_id","8");
        bTQ.putString("type", "4");

        Bundle bYQ = new Bundle();
        bYQ.putString("category_id","9");
        bYQ.putString("type", "4");

        Bundle bZT = new Bundle();
        bZT.putString("category_id","10");
        bZT.putString("type", "4");

        Bundle bOT = new Bundle();
        bOT.putString("category_id","11");
        bOT.putString("type", "4");

        // Tab order is page order: position 0 gets category 6, and position 5 gets category 11.
        FragmentPagerItemAdapter zxAdapter = new FragmentPagerItemAdapter(
                getActivity().getSupportFragmentManager(), FragmentPagerItems.with(getContext())
                .add("木工", ZxFragment.class, bMO)
                .add("水电", ZxFragment.class, bSD)
                .add("贴砖", ZxFragment.class, bTQ)
                .add("油漆", ZxFragment.class, bYQ)
                .add("整体装修", ZxFragment.class, bZT)
                .add("其他", ZxFragment.class, bOT)
                .create());
        viewPager.setAdapter(zxAdapter);
        // Returning false leaves the touch unconsumed, so the ViewPager's own swipe handling still
        // runs.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Must follow setAdapter, because the tab strip builds its tabs from the pager's adapter.
        viewPagerTab.setViewPager(viewPager);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTabView2() {
        Bundle bMO = new Bundle();
        bMO.putString("category_id","6");
        bMO.putString("type", "3");

        Bundle bSD = new Bundle();
        bSD.putString("category_id","7");
        bSD.putString("type", "3");

        Bundle bTQ = new Bundle();
        bTQ.putString("category_id","8");
        bTQ.putString("type", "3");

        Bundle bYQ = new Bundle();
        bYQ.putString("category_id","9");
        bYQ.putString("type", "3");

        Bundle bZT = new Bundle();
        bZT.putString("category_id","10");
        bZT.putString("type", "3");

        Bundle bOT = new Bundle();
        bOT.putString("category_id","11");
        bOT.putString("type", "3");

        FragmentPagerItemAdapter zxAdapter = new FragmentPagerItemAdapter(
                getActivity().getSupportFragmentManager(), FragmentPagerItems.with(getContext())
                .add("木工", ZxFragment.class, bMO)
                .add("水电", ZxFragment.class, bSD)
                .add("贴砖", ZxFragment.class, bTQ)
                .add("油漆", ZxFragment.class, bYQ)
                .add("整体装修", ZxFragment.class, bZT)
                .add("其他", ZxFragment.class, bOT)
                .create());
        viewPager2.setAdapter(zxAdapter);
        viewPager2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        viewPagerTab2.setViewPager(viewPager2);
    }
}
