// Stand-in for the WeChat sign-in service's activity that WeChat calls into. The starting Intent plays WeChat:
// extra "wx_request" is "get" (onGetMessageFromWXReq) or "show" (onShowMessageFromWXReq); optional extra
// "wx_ext_info" (text) puts a WXAppExtendObject with that extInfo into the message. It finishes afterwards.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "wx_request";
    public static final String EXTRA_EXT_INFO = "wx_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = new WXMediaMessage();
        String extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
        if (extInfo != null) {
            WXAppExtendObject ext = new WXAppExtendObject();
            ext.extInfo = extInfo;
            msg.mediaObject = ext;
        }
        String request = intent.getStringExtra(EXTRA_REQUEST);
        if ("get".equals(request)) {
            onGetMessageFromWXReq(msg);
        } else if ("show".equals(request)) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

    public abstract void onShowMessageFromWXReq(WXMediaMessage msg);
}
