// Stand-in for the WeChat sign-in service's entry point; WeChat is the only platform stood in.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
