/*
 * Binds construction job orders into list rows, caching each row's view lookups in a holder stored
 * as the row's tag. The order's type code decides both the headcount wording and whether the
 * bottom bar shows. Work hours are always hidden and the work-time field is always shown.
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
import com.jalralix.huiyoudan.Models.JzOrder;
import com.jalralix.huiyoudan.R;

import java.util.List;

public class JianzhuOrderAdapter extends ArrayAdapter<JzOrder> {
    private int resourceId;
    private Context context;

    /**
     * resourceId is the row layout that getView inflates for each new row.
     */
    public JianzhuOrderAdapter(@NonNull Context context, int resource, @NonNull List<JzOrder> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context=context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        JzOrder orderItem=getItem(position);
        ViewHolder viewHolder;
        // Rows are inflated and looked up once; recycled rows reuse the holder from their tag, so
        // every field set below must be set on every call, or old data stays on screen.
        if (convertView == null){
            // Inflating with a null parent means the row's root layout parameters from the XML are
            // not applied.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder= new ViewHolder();
            viewHolder.title=convertView.findViewById(R.id.o_title);
            viewHolder.col=convertView.findViewById(R.id.o_col);
            viewHolder.amount=convertView.findViewById(R.id.o_amount);
            viewHolder.address=convertView.findViewById(R.id.o_address);
            viewHolder.time=convertView.findViewById(R.id.o_time);
            viewHolder.manhour=convertView.findViewById(R.id.o_manhour);
            viewHolder.renshu=convertView.findViewById(R.id.o_renshu);
            viewHolder.juli=convertView.findViewById(R.id.o_juli);
            viewHolder.pic=convertView.findViewById(R.id.o_pic);
            viewHolder.bootomLy=convertView.findViewById(R.id.bottom_ly);
            viewHolder.gzTime=convertView.findViewById(R.id.gongzuo_time);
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
        String time=orderItem.getTime();
        String renshu=orderItem.getRenshu();
        String pic = orderItem.getPic();

        String col=orderItem.getCol();

        viewHolder.title.setText(title);
        viewHolder.amount.setText(amount);
        viewHolder.address.setText(address);
        viewHolder.time.setText(time);
        // Type "2" reads as people needed and "1" as people available; any other code leaves the
        // text from whatever row this view showed before.
        switch (type)
        {
            case "2":
                viewHolder.renshu.setText("需要："+renshu+"人");
                break;
            case "1":
                viewHolder.renshu.setText("我有："+renshu+"人");
                break;
        }
        viewHolder.manhour.setVisibility(View.GONE);
        viewHolder.gzTime.setVisibility(View.VISIBLE);
        viewHolder.col.setText(col);
        // The bottom bar may be absent from the row layout, hence the null check before its
        // visibility is changed.
        if (viewHolder.bootomLy!=null)
        {
            // Type "1" hides the bar; every other type shows it.
            if (type.equals("1"))
            {
                viewHolder.bootomLy.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.bootomLy.setVisibility(View.VISIBLE);
            }
        }
        // The picture string is turned into a Uri and handed to the Drawee view, which loads the
        // image itself.
        viewHolder.pic.setImageURI(Uri.parse(pic));

        return convertView;
    }

    class ViewHolder{
        TextView title;
        TextView col;
        TextView amount;
        TextView address;
        TextView time;
        TextView manhour;
        TextView renshu;
        TextView juli;
        TextView gzTime;
        SimpleDraweeView pic;
        LinearLayout bootomLy;
    }
}
