// Stand-in for the SMS verification service's SDK set-up; the stand-in needs none.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
