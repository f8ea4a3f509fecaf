// Stand-in for the WeChat sign-in service's message from WeChat, carrying one media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
