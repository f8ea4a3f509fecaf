// Stand-in for the SMS verification service: a random 4-digit code per phone, "sent" to the log as
// Log.i("SMSSDK", phone + " " + code), checked on submit; events reach the handlers in order on a background thread.
package cn.smssdk;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static final Executor events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SMSSDK");
            t.setDaemon(true);
            return t;
        }
    });

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(country + " " + phone, code);
        Log.i("SMSSDK", phone + " " + code);
        send(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        // A successful submit carries null data in this stub, unlike the SMS service, which passes
        // a HashMap with the phone and country; a wrong code gives a Throwable with plain text,
        // where the service's message is JSON.
        if (code != null && code.equals(codes.get(country + " " + phone))) {
            send(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            send(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    private static void send(final int event, final int result, final Object data) {
        for (final EventHandler handler : handlers) {
            events.execute(new Runnable() {
                @Override
                public void run() {
                    handler.afterEvent(event, result, data);
                }
            });
        }
    }
}
