// Stand-in for the Ping++ payment SDK's payment screen: answers RESULT_OK with pay_result at once, "fail" (unpaid)
// unless a test set another answer through Pingpp.setResultForTest.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", Pingpp.result));
        finish();
    }
}
