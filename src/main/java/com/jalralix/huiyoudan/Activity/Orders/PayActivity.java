/*
 * Pays for an order whose number and total price come in the intent. The user picks one of two
 * channels and taps pay. The price is converted to cents, and PaymentTask posts a JSON
 * PaymentRequest on a background thread. The returned charge goes to Pingpp.createPayment.
 * onActivityResult takes over from there: a "success" payment result opens
 * PayOrderSuccessActivity, and when that screen returns result code 2 with "SUCCESS", this
 * activity passes the same result to its own caller and finishes.
 */
package com.jalralix.huiyoudan.Activity.Orders;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.R;
import com.pingplusplus.android.Pingpp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PayActivity extends AppCompatActivity {

    /**
     * Channel strings are sent as the "channel" field of the request body.
     */
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_WECHAT = "wx";

    /**
     * 获取 charge 的服务端地址
     */
    public static String URL = "https://shop.example/api/orders/pay";

    private TextView sumPriceTv;
    private TextView payPrice;

    //价格
    private Double totalPrice;
    private Button payBtn;

    private String orderNumber;

    //支付结果
    private String returnData = "FAIL";

    //当前支付方式
    private String currentPay = CHANNEL_ALIPAY;

    private User userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        userInfo = new User(this);

        Intent intent = getIntent();
        orderNumber = intent.getStringExtra("orderNumber");
        // Falls back to 0.0 when the extra is absent; the primitive is boxed into the Double
        // field.
        totalPrice = intent.getDoubleExtra("totalPrice",0.00);

        TextView title = findViewById(R.id.title);
        ImageView backLv = findViewById(R.id.back);

        title.setText("支付");

        sumPriceTv = findViewById(R.id.pay_total_price);
        payBtn = findViewById(R.id.pay_btn);

        // Double.toString drops trailing zeros, so 12.5 shows as "支付￥12.5".
        payBtn.setText("支付￥"+totalPrice.toString());
        sumPriceTv.setText("需支付￥"+totalPrice.toString());

        //支付方式
        RelativeLayout aliLayout = findViewById(R.id.ali_lv);
        RelativeLayout wepayLayout = findViewById(R.id.wepay_lv);
        final ImageView checkWx = findViewById(R.id.wepay_radio_img);
        final ImageView checkAli = findViewById(R.id.ali_radio_img);

        backLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayActivity.this.finish();
            }
        });

        // The two row handlers each set currentPay and swap the radio icons, so only the chosen
        // row looks checked.
        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPay = CHANNEL_ALIPAY;

                checkAli.setImageResource(R.mipmap.check_pay);
                checkWx.setImageResource(R.mipmap.nocheck_pay);

            }
        });
        wepayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPay = CHANNEL_WECHAT;

                checkAli.setImageResource(R.mipmap.nocheck_pay);
                checkWx.setImageResource(R.mipmap.check_pay);
            }
        });


        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 金额换算为分
                int amount = (int) Math.round(totalPrice * 100);

                String userId = String.valueOf(userInfo.getId());

                Log.d("AMOUNT::",String.valueOf(amount));

                // A new task is needed for every tap because an AsyncTask can be executed only
                // once.
                new PaymentTask().execute(new PaymentRequest(currentPay,amount,orderNumber,userId));

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only a "success" pay_result goes further; any other result leaves the screen open.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if(result.equals("success")){
                    returnData = "SUCCESS";
                    Intent intent = new Intent(this,PayOrderSuccessActivity.class);
                    intent.putExtra("orderNumber",orderNumber);
                    startActivityForResult(intent,1);
                }
            }
        }
        // This check ignores requestCode. It handles the reply from the success screen started
        // with request code 1.
        if (resultCode == 2) {
            String returnStatus = data.getStringExtra("data_return");
            Log.d("CODE",returnStatus);
            if(returnStatus.equals("SUCCESS")){

                Intent intent = new Intent();
                intent.putExtra("data_return","SUCCESS");
                // Result code 2 with "data_return" = "SUCCESS" is passed on to whichever activity
                // started this one.
                setResult(2,intent);
                finish();
            }


        }
    }



    /**
     * 请求服务端获取 charge
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

        @Override
        protected void onPreExecute() {
            // Disabled while the request runs, so extra taps cannot start a second request before
            // onPostExecute enables it again.
            payBtn.setEnabled(false);
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            PaymentRequest paymentRequest  = pr[0];
            Gson gson = new Gson();
            // Gson uses the field names as JSON keys, so the server receives channel, amount,
            // order_no and user_id.
            String json = gson.toJson(paymentRequest);
            String data = null;
            try {
                data = postJson(URL, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            payBtn.setEnabled(true);
            // Null means the request threw or the server answered with a non-success status.
            if (data == null) {
                showMsg("请求出错", "请检查URL", "URL无法获取charge");
                return;
            }
            Log.d("charge", data);
            // Starts the payment flow for the returned charge; its outcome arrives in
            // onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
            Pingpp.createPayment(PayActivity.this, data,"qwalletXXXXXXX");
        }
    }


    /**
     * request params
     */
  class PaymentRequest {
        /**
         * Amount is in cents, as computed in the pay button handler.
         */
        String channel;
        int amount;
      String order_no;
      String user_id;

      public PaymentRequest(String channel, int amount, String order_no,String user_id) {
            this.channel = channel;
            this.amount = amount;
          this.order_no = order_no;
          this.user_id = user_id;
        }
    }


    /**
     * Joins the title with each non-empty message on its own line; for example ("A", "", "C")
     * shows "A\nC".
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null !=msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null !=msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    // 请求服务器获取 charge
    private static String postJson(String url, String json) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();
        // execute() blocks, so this method must run off the main thread, as it does in
        // doInBackground. try-with-resources closes the response, and a non-2xx status returns
        // null.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        }
    }



}
