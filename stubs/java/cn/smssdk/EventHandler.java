// Stand-in for the SMS verification service's event callback, called off the main thread.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
