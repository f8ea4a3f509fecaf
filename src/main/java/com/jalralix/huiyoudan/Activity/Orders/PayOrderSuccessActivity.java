/*
 * Confirms a payment, showing the order number from the orderNumber extra, and returns a result to
 * the caller. The back icon, the done button and the system back key all go through goBack, so the
 * caller receives the same result however the user leaves.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralix.huiyoudan.R;

/**
 * 支付成功。离开时以结果码 2 和 data_return "SUCCESS" 告知 PayActivity。
 */
public class PayOrderSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_success);
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("支付成功");
        TextView orderNumberTv = findViewById(R.id.pay_success_order_no);
        orderNumberTv.setText("订单号：" + getIntent().getStringExtra("orderNumber"));
        Button doneBtn = findViewById(R.id.pay_success_done);

        View.OnClickListener leave = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        };
        back.setOnClickListener(leave);
        doneBtn.setOnClickListener(leave);
    }

    /**
     * Sets the result before finish so that it is delivered to the activity that started this one
     * for a result.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("data_return", "SUCCESS");
        setResult(2, intent);
        finish();
    }

    /**
     * Overridden without calling super, so system back also reports the result instead of only
     * closing the screen.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
}
