/*
 * Uses the same two-pager pattern with JzgrListFragment pages: two buttons switch between pagers,
 * and each pager has six tabs for category ids 12 through 17. The first pager passes type "1" and
 * is built in onCreateView. The second passes type "2" and is built on the first click of
 * findWork. Here isFirst is true while the second pager is still unbuilt, the opposite sense of
 * the flag in HomeZxFragment. Each page fetches its own list using those two arguments.
 */
package com.jalralix.huiyoudan.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalralix.huiyoudan.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class JzgrFragment extends Fragment {
    private Button findMan, findWork;
    private ViewPager viewPager;
    private ViewPager viewPager2;
    private SmartTabLayout viewPagerTab;
    private SmartTabLayout viewPagerTab2;
    /**
     * Tracks which pager a button last selected: "1" for the first, "2" for the second.
     */
    private String type = "1";
    private String colid;
    /**
     * True means viewPager2 has no adapter yet; onCreateView sets it back to true for each new
     * view.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jzgr, container, false);
        findMan = view.findViewById(R.id.zx_find_man);
        findWork = view.findViewById(R.id.zx_find_work);
        viewPager = view.findViewById(R.id.jzgr_viewpager);
        viewPagerTab = view.findViewById(R.id.jzgr_viewpagertab);
        viewPager2 = view.findViewById(R.id.jzgr_type2_viewpager);
        viewPagerTab2 = view.findViewById(R.id.jzgr_type2_viewpagertab);
        isFirst = true;

        // The first pager is shown by default, so its button starts selected.
        findMan.setSelected(true);
        findMan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                type = "1";
                findMan.setSelected(true);
                findWork.setSelected(false);
                viewPager.setVisibility(View.VISIBLE);
                viewPagerTab.setVisibility(View.VISIBLE);
                viewPager2.setVisibility(View.GONE);
                viewPagerTab2.setVisibility(View.GONE);
            }
        });
        findWork.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                type = "2";
                findMan.setSelected(false);
                findWork.setSelected(true);

                // the second pager is only built the first time it is shown
                if(isFirst){
                    // Clearing the flag before building means later clicks only swap visibility
                    // and never create a second adapter.
                    isFirst = false;
                    setupTabView2();
                }
                viewPager.setVisibility(View.GONE);
                viewPagerTab.setVisibility(View.GONE);
                viewPager2.setVisibility(View.VISIBLE);
                viewPagerTab2.setVisibility(View.VISIBLE);
            }
        });

        // Builds the first pager, then sets visibility explicitly so the first pair shows and the
        // second stays hidden until findWork is clicked.
        setupTabView();
        viewPager.setVisibility(View.VISIBLE);
        viewPagerTab.setVisibility(View.VISIBLE);
        viewPager2.setVisibility(View.GONE);
        viewPagerTab2.setVisibility(View.GONE);
        return view;
    }

    /**
     * Builds six pages in tab order, categories 12 to 17, all with type "1".
     */
    protected void setupTabView(){
        Bundle bMG = new Bundle();
        bMG.putString("category_id","12");
        bMG.putString("type", "1");

        Bundle bWG = new Bundle();
        bWG.putString("category_id","13");
        bWG.putString("type", "1");

        Bundle bGS = new Bundle();
        bGS.putString("category_id","14");
        bGS.putString("type", "1");

        Bundle bHN = new Bundle();
        bHN.putString("category_id","15");
        bHN.putString("type", "1");

        Bundle bJZ = new Bundle();
        bJZ.putString("category_id","16");
        bJZ.putString("type", "1");

        Bundle bOT = new Bundle();
        bOT.putString("category_id","17");
        bOT.putString("type", "1");

        // FragmentPagerItemAdapter creates each JzgrListFragment on demand and hands it the
        // matching Bundle as its arguments.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getActivity().getSupportFragmentManager(), FragmentPagerItems.with(getContext())
                .add("木工", JzgrListFragment.class, bMG)
                .add("瓦工", JzgrListFragment.class, bWG)
                .add("钢筋工", JzgrListFragment.class, bGS)
                .add("混凝土", JzgrListFragment.class, bHN)
                .add("架子工", JzgrListFragment.class, bJZ)
                .add("其他", JzgrListFragment.class, bOT)
                .create());

        viewPager.setAdapter(adapter);
        // Bound after setAdapter because the tab strip reads its tab titles from the adapter.
        viewPagerTab.setViewPager(viewPager);
    }

    /**
     * Uses the same categories and tab titles as setupTabView, but with type "2", so each page's
     * request differs only in that parameter.
     */
    protected void setupTabView2(){
        Bundle bMG = new Bundle();
        bMG.putString("category_id","12");
        bMG.putString("type", "2");

        Bundle bWG = new Bundle();
        bWG.putString("category_id","13");
        bWG.putString("type", "2");

        Bundle bGS = new Bundle();
        bGS.putString("category_id","14");
        bGS.putString("type", "2");

        Bundle bHN = new Bundle();
        bHN.putString("category_id","15");
        bHN.putString("type", "2");

        Bundle bJZ = new Bundle();
        bJZ.putString("category_id","16");
        bJZ.putString("type", "2");

        Bundle bOT = new Bundle();
        bOT.putString("category_id","17");
        bOT.putString("type", "2");

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getActivity().getSupportFragmentManager(), FragmentPagerItems.with(getContext())
                .add("木工", JzgrListFragment.class, bMG)
                .add("瓦工", JzgrListFragment.class, bWG)
                .add("钢筋工", JzgrListFragment.class, bGS)
                .add("混凝土", JzgrListFragment.class, bHN)
                .add("架子工", JzgrListFragment.class, bJZ)
                .add("其他", JzgrListFragment.class, bOT)
                .create());

        viewPager2.setAdapter(adapter);
        viewPagerTab2.setViewPager(viewPager2);
    }
}
