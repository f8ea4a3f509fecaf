// Stand-in for the WeChat sign-in service's app-extension media object: its extInfo text.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
