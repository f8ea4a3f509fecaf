// Stand-in for the Ping++ payment SDK: createPayment opens the stand-in's payment screen, which answers unpaid
// ("fail") unless a test's own call to setResultForTest chose another answer.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    static volatile String result = "fail";

    /** For tests only: the pay_result every later payment answers ("success" or "fail"). */
    public static void setResultForTest(String payResult) {
        result = payResult;
    }

    public static void createPayment(Activity activity, String charge, String scheme) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class), REQUEST_CODE_PAYMENT);
    }
}
