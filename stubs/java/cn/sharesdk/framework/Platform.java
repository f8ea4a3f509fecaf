// Stand-in for the WeChat sign-in service's platform: showUser answers, on the main thread, with the account of
// the stand-in WeChat user (openid, unionid, headimgurl).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private PlatformActionListener listener;

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void showUser(String account) {
        final HashMap<String, Object> user = new HashMap<>();
        user.put("openid", "stand-in-openid-0001");
        user.put("unionid", "stand-in-unionid-0001");
        user.put("headimgurl", "http://app-images.example/header.png");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
            }
        });
    }
}
