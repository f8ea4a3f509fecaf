/*
 * Binds the user's own orders into simple rows showing title, amount and time, reusing each row's
 * cached view lookups through the tag.
 */
package com.jalralix.huiyoudan.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalralix.huiyoudan.Models.MyOrder;
import com.jalralix.huiyoudan.R;

import java.util.List;

public class MyOrderAdapter extends ArrayAdapter<MyOrder> {
    private int resourceId;
    private Context context;

    public MyOrderAdapter(@NonNull Context context, int resource, @NonNull List<MyOrder> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context=context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MyOrder orderItem=getItem(position);
        ViewHolder viewHolder;
        // Only a new row is inflated and looked up; a recycled row brings its holder along in the
        // tag.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder= new ViewHolder();
            viewHolder.title=convertView.findViewById(R.id.my_order_title);
            viewHolder.amount=convertView.findViewById(R.id.my_order_amount);
            viewHolder.time=convertView.findViewById(R.id.my_order_time);
            convertView.setTag(viewHolder);
        } else {
            // 取出绑定的绑定的viewHolder实例
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //获取title、amount、time
        String title=orderItem.getTitle();
        String amount=orderItem.getAmount();
        String time=orderItem.getTime();
        viewHolder.title.setText(title);
        // The yuan unit is appended to the raw amount, so "12.50" is shown as "12.50元".
        viewHolder.amount.setText(amount+"元");
        viewHolder.time.setText(time);

        return convertView;
    }

    class ViewHolder{
        TextView title;
        TextView amount;
        TextView time;
    }
}
