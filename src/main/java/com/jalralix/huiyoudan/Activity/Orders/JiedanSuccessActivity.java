/*
 * Shows the details of an accepted job, read once from the launching intent that actionStart
 * builds, and links the address line to MapActivity. actionStart and onCreate share the extra keys
 * title, name, tel, address, latitude and longitude, so renaming a key on only one side leaves the
 * screen blank or the map unreachable. The address and coordinates are kept in fields because the
 * address click listener reads them after onCreate has returned.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralix.huiyoudan.R;

/**
 * 接单成功：显示工作标题、联系人、电话和地址，点地址看地图。
 */
public class JiedanSuccessActivity extends AppCompatActivity {

    private String address;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiedan_success);
        Intent intent = getIntent();
        address = intent.getStringExtra("address");
        // Missing coordinates default to 0, which the address click check treats as having no
        // location.
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);

        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        title.setText("接单成功");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTv = findViewById(R.id.jiedan_title);
        TextView nameTv = findViewById(R.id.jiedan_name);
        TextView telTv = findViewById(R.id.jiedan_tel);
        TextView addressTv = findViewById(R.id.jiedan_address);
        titleTv.setText(intent.getStringExtra("title"));
        nameTv.setText("联系人：" + intent.getStringExtra("name"));
        telTv.setText("联系电话：" + intent.getStringExtra("tel"));
        // Without an address extra the address view keeps its layout text rather than showing
        // "地址：null".
        if (address != null) {
            addressTv.setText("地址：" + address);
        }
        addressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values must be strictly positive, so a zero default or any negative
                // coordinate makes the tap do nothing; for example latitude 31.2 with longitude 0
                // opens no map.
                if (longitude > 0 && latitude > 0) {
                    MapActivity.actionStart(JiedanSuccessActivity.this, latitude, longitude, address);
                }
            }
        });
    }

    /**
     * Callers pass every detail here, since the activity has no other source for them.
     */
    public static void actionStart(Context context, String title, String name, String tel, String address,
                                   double latitude, double longitude) {
        Intent intent = new Intent(context, JiedanSuccessActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("tel", tel);
        intent.putExtra("address", address);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.startActivity(intent);
    }
}
