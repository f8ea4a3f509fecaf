/*
 * Category menu for starting a new order. Six tiles each open a creation screen, but only when
 * User reports a logged-in session; otherwise the tile opens LoginActivity instead. Four tiles
 * call OrderAddActivity.actionStart with a category code, "0" and a title. The zx tile opens
 * ZhuangXiuColActivity with "fadan", and the jzgr tile opens JzgrColActivity with no extra value.
 * The login check runs on every click rather than once when the view is built.
 */
package com.jalralix.huiyoudan.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalralix.huiyoudan.Activity.Orders.JzgrColActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrderAddActivity;
import com.jalralix.huiyoudan.Activity.Orders.ZhuangXiuColActivity;
import com.jalralix.huiyoudan.Activity.Users.LoginActivity;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;

/**
 * 订单导航界面Fragment
 */
public class OrderNavFragment extends Fragment {

    /**
     * Created once per onCreateView and shared by all six click listeners.
     */
    private User user;

    private LinearLayout zdgLy;

    private LinearLayout jzLy;

    private LinearLayout paotuiLy;

    private LinearLayout zxLy;

    private LinearLayout otherLy;

    private LinearLayout jzgrLy;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_nav, container, false);
        user = new User(getActivity());

        zdgLy = view.findViewById(R.id.col_zdg_ly);
        jzLy = view.findViewById(R.id.col_jz_ly);
        paotuiLy = view.findViewById(R.id.col_paotui_ly);
        zxLy = view.findViewById(R.id.col_zx_ly);
        otherLy = view.findViewById(R.id.col_other_ly);
        jzgrLy = view.findViewById(R.id.col_jzgr_ly);


        // 钟点工点击事件
        zdgLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.isLogin()){
                    // The first string is the code this tile sends: zdgLy sends 1, jzLy 2,
                    // paotuiLy 3 and otherLy 4, each with the same second value "0".
                    OrderAddActivity.actionStart(getActivity(), "1", "0", "钟点工");
                }else {
                    LoginActivity.actionStart(getActivity());
                }
            }
        });
        jzLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.isLogin()){
                    OrderAddActivity.actionStart(getActivity(), "2", "0", "家政");
                }else {
                    LoginActivity.actionStart(getActivity());
                }
            }
        });
        paotuiLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.isLogin()){
                    OrderAddActivity.actionStart(getActivity(), "3", "0", "运货");
                }else {
                    LoginActivity.actionStart(getActivity());
                }
            }
        });
        zxLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.isLogin()){
                    // Unlike the four OrderAddActivity tiles, this one passes the string "fadan"
                    // instead of a category code.
                    ZhuangXiuColActivity.actionStart(getActivity(), "fadan");
                }else {
                    LoginActivity.actionStart(getActivity());
                }
            }
        });

        // 家政工人点击事件
        jzgrLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.isLogin()){
                    // Needs only the activity; no code or title is passed.
                    JzgrColActivity.actionStart(getActivity());
                }else {
                    LoginActivity.actionStart(getActivity());
                }
            }
        });


        // 其他按钮点击事件
        otherLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.isLogin()){
                    // Same pattern as the first three tiles, with code 4 and its own title.
                    OrderAddActivity.actionStart(getActivity(), "4", "0", "其他");
                }else {
                    LoginActivity.actionStart(getActivity());
                }
            }
        });
        return view;
    }

}
