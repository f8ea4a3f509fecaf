/*
 * Builds the account screen: rows that open other activities, plus a header with the user's phone,
 * picture and counters. User is created from the activity in onCreateView and checked on clicks,
 * so four of the rows open LoginActivity instead of their target when the user is not logged in.
 * Each onResume refreshes the header from User and, when logged in, fetches user info over Volley
 * to fill the verification label and store its flag on User. onCreateView must run before
 * onResume, because both user and mQueue are set there.
 */
package com.jalralix.huiyoudan.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalralix.huiyoudan.Activity.Orders.OrderTomeActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrdersMyActivity;
import com.jalralix.huiyoudan.Activity.Users.AboutActivity;
import com.jalralix.huiyoudan.Activity.Users.LoginActivity;
import com.jalralix.huiyoudan.Activity.Users.RenZhengActivity;
import com.jalralix.huiyoudan.Activity.Users.SetActivity;
import com.jalralix.huiyoudan.Activity.Users.TixianActivity;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment {
    private LinearLayout myFadanLy;
    private LinearLayout myJiedanLy;
    private LinearLayout myAmountLy;
    private LinearLayout kefuLy;
    private LinearLayout setLy;
    private LinearLayout renzhengLy;
    private SimpleDraweeView userPic;
    private TextView userTel, userAmount, userRenzheng, userChengxin, fadanShu, jiedanShu;
    /**
     * Created in onCreateView; login state is queried through it on every gated click and on each
     * resume.
     */
    private User user;
    private RequestQueue mQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = new User(getActivity());
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        myFadanLy = view.findViewById(R.id.wodefadan_ly);
        myJiedanLy = view.findViewById(R.id.wodejiedan_ly);
        myAmountLy = view.findViewById(R.id.qianbao_ly);
        kefuLy = view.findViewById(R.id.kefu_ly);
        setLy = view.findViewById(R.id.set_ly);
        renzhengLy = view.findViewById(R.id.renzheng_ly);
        userPic = view.findViewById(R.id.user_headimg);
        userTel = view.findViewById(R.id.user_tel);
        userAmount = view.findViewById(R.id.user_amount);
        userRenzheng = view.findViewById(R.id.user_renzheng);
        userChengxin = view.findViewById(R.id.user_chengxin);
        fadanShu = view.findViewById(R.id.user_fadan_shu);
        jiedanShu = view.findViewById(R.id.user_jiedan_shu);
        // Called after every view field is bound, because each listener is attached to one of
        // those fields.
        initEvents();
        // Created once per fragment instance and reused by every upUserinfo call.
        if (mQueue == null) mQueue = Volley.newRequestQueue(getActivity());
        return view;
    }

    private void initEvents(){
        myFadanLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gated row opens its target only when the user is logged in and sends the user
                // to LoginActivity otherwise.
                if(user.isLogin()){
                    OrdersMyActivity.actionStart(getActivity());
                }else{
                    LoginActivity.actionStart(getContext());
                }
            }
        });
        myJiedanLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user.isLogin()){
                    OrderTomeActivity.actionStart(getActivity());
                }else{
                    LoginActivity.actionStart(getContext());
                }
            }
        });
        myAmountLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user.isLogin()) {
                    TixianActivity.actionStart(getActivity());
                }else{
                    LoginActivity.actionStart(getContext());
                }
            }
        });
        // The phone label doubles as the login prompt; when the user is logged in, a tap does
        // nothing.
        userTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!user.isLogin()) {
                    LoginActivity.actionStart(getContext());
                }
            }
        });
        renzhengLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user.isLogin()){
                    RenZhengActivity.actionStart(getActivity());
                }else{
                    LoginActivity.actionStart(getActivity());
                }
            }
        });
        // The support and settings rows open without a login check.
        kefuLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.actionStart(getActivity(), "kefu");
            }
        });
        setLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetActivity.actionStart(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, including after another activity closes, so the
        // header follows a change in login state without rebuilding the view.
        super.onResume();
        if(user.isLogin()){
            userTel.setText(user.getTelphone());
            userPic.setImageURI(Uri.parse(user.getPic()));
            // Only a logged-in user is fetched, since the request is keyed by user.getId().
            upUserinfo();
        }else{
            userTel.setText("点击登录");
            // The logged-out state shows a fixed placeholder image and leaves the counters and
            // verification label unchanged.
            userPic.setImageURI(Uri.parse("http://app-images.example/header.png"));
        }
    }

    private void upUserinfo(){
        String url = "http://app-server.example/api/userinfo?user_id=" + user.getId();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            if(state.equals("success")){
                                JSONObject data = jsonObject.getJSONObject("data");
                                try{
                                    // The counters are reset to zero on every successful response;
                                    // only the verification field comes from data.
                                    userAmount.setText("0");
                                    userChengxin.setText("0");
                                    fadanShu.setText("0");
                                    jiedanShu.setText("0");
                                    // optInt gives 0 when the key is missing or not numeric, so
                                    // absent data reads as not verified; any value above 0, for
                                    // example 1, counts as verified.
                                    int is_renzheng = data.optInt("is_renzheng", 0);
                                    if(is_renzheng>0){
                                        userRenzheng.setText("已认证");
                                    }else{
                                        userRenzheng.setText("未认证");
                                    }
                                    // Stored on User alongside the label, so the flag outlives
                                    // this response.
                                    user.setIs_renzheng(is_renzheng);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                // A non-success state shows zeros and the not-verified label, as
                                // for an unverified user with no activity.
                                userAmount.setText("0");
                                userChengxin.setText("0");
                                userRenzheng.setText("未认证");
                                fadanShu.setText("0");
                                jiedanShu.setText("0");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips the toast when the response arrives after the fragment has left its
                // activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                }
            }
        }){
        };
        mQueue.add(stringRequest);
    }

}
