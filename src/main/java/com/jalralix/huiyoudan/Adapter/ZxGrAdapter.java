/*
 * Binds orders into list rows like OrderAdapter, but it hides the amount when there is none and
 * uses type codes "3" and "4" for the headcount wording. Hours are always hidden, and the category
 * is shown with a "类别:" prefix. The holder is cached in the row's tag, so any visibility or text
 * chosen for one order must be set again, in both branches, for the next order.
 */
package com.jalralix.huiyoudan.Adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalralix.huiyoudan.Models.Order;
import com.jalralix.huiyoudan.R;

import java.util.List;

public class ZxGrAdapter extends ArrayAdapter<Order> {
    private int resourceId;
    private Context context;

    public ZxGrAdapter(@NonNull Context context, int resource, @NonNull List<Order> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context=context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Order orderItem=getItem(position);
        ViewHolder viewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder= new ViewHolder();
            viewHolder.title=convertView.findViewById(R.id.o_title);
            viewHolder.col=convertView.findViewById(R.id.o_col);
            viewHolder.amount=convertView.findViewById(R.id.o_amount);
            viewHolder.address=convertView.findViewById(R.id.o_address);
            viewHolder.fabuTime = convertView.findViewById(R.id.o_fabu_time);
            viewHolder.renShu=convertView.findViewById(R.id.o_renshu);
            viewHolder.manhour=convertView.findViewById(R.id.o_manhour);
            viewHolder.juli=convertView.findViewById(R.id.o_juli);
            viewHolder.pic=convertView.findViewById(R.id.o_pic);
            viewHolder.bootomLy=convertView.findViewById(R.id.bottom_ly);
            viewHolder.gzTime=convertView.findViewById(R.id.gongzuo_time);
            viewHolder.amountLy=convertView.findViewById(R.id.order_amount_ly);
            convertView.setTag(viewHolder);
        } else {
            // 取出绑定的绑定的viewHolder实例
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //获取用户信息、头像、名称、时间等
        String title=orderItem.getTitle();
        String amount=orderItem.getAmount();
        String address=orderItem.getAddress();
        String type=orderItem.getType();
        String fabuTime =orderItem.getFabuTime();
        String gzTime=orderItem.getGzTime();
        String renshu=orderItem.getRenshu();
        String pic = orderItem.getUserPic();

        viewHolder.title.setText(title);
        //判断是否有钱
        if (amount.equals("0.00"))
        {
            // The wrapping layout and the text are both hidden, and both are made visible again in
            // the other branch, so a recycled row does not keep a hidden amount.
            viewHolder.amountLy.setVisibility(View.GONE);
            viewHolder.amount.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.amountLy.setVisibility(View.VISIBLE);
            viewHolder.amount.setVisibility(View.VISIBLE);
            viewHolder.amount.setText(amount);
        }

        viewHolder.address.setText(address);
        String col=orderItem.getColName();
        // The category view is optional in this layout, so it is filled only when found.
        if (viewHolder.col!=null)
        {
            viewHolder.col.setText("类别:"+col);
        }

        // "4" reads as people needed and "3" as people available; other codes keep the recycled
        // row's previous headcount text.
        switch (type) {
            case "4":
                viewHolder.renShu.setText("需用：" + renshu + "人");
                break;
            case "3":
                viewHolder.renShu.setText("我有：" + renshu + "人");
                break;
        }
        // Hours are never shown in this list, whatever the order carries.
        viewHolder.manhour.setVisibility(View.GONE);
        // Reset before the check, so a recycled row that had a work time does not show it for an
        // order without one.
        viewHolder.gzTime.setText("");
        if (!gzTime.equals("")) {
            viewHolder.gzTime.setText("工作时间：" + gzTime);
        }

        viewHolder.fabuTime.setText(fabuTime);
        if (viewHolder.bootomLy!=null)
        {
            // Type "1" hides the bottom bar; types "3" and "4" both leave it visible.
            if (type.equals("1"))
            {
                viewHolder.bootomLy.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.bootomLy.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.pic.setImageURI(Uri.parse(pic));

        return convertView;
    }

    class ViewHolder{
        TextView title;
        TextView col;
        TextView amount;
        TextView address;
        TextView fabuTime;//发布时间
        TextView renShu; //人数
        TextView manhour;//需要的工时
        TextView juli;  //距离
        TextView gzTime;//工作时间
        SimpleDraweeView pic;
        LinearLayout bootomLy;
        /**
         * amountLy is toggled together with amount whenever the amount is hidden or shown.
         */
        LinearLayout amountLy;
    }
}
