package com.jalralix.huiyoudan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.jalralix.huiyoudan.Models.User;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the backend stand-in, the main looper, the device's location, and a
 * second party (another user) acting on the backend directly.
 */
public final class Host {
    private Host() {
    }

    /** Starts the backend stand-in (once per JVM) and empties it. */
    public static void backend() {
        BackendServer.ensureStarted();
        BackendServer.reset();
        com.pingplusplus.android.Pingpp.setResultForTest("fail");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: Volley and the stand-ins answer there. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitForText(final TextView view, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getText().toString().contains(text);
            }
        });
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the next activity started from this one, and answers its intent. */
    public static Intent waitForStarted(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Grants location and gives the device a fix whose place the geocoder names. */
    public static void locate(double latitude, double longitude, String city, String line) {
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        GeocoderShadow.addresses = new ArrayList<>();
        GeocoderShadow.addresses.add(address);
    }

    /** The device's geocoder answers with what locate() set (Robolectric's keeps it per instance). */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** Another party's request to the backend, as the app would send it (form fields), answered as JSON. */
    public static JSONObject call(String method, String url, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            if (method.equals("GET") && body.length() > 0) {
                url += "?" + body;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user at the backend, verified or not, and answers its user record. */
    public static JSONObject user(String tel, boolean verified) {
        JSONObject user = call("POST", "https://app.example/api/users", "telphone", tel, "password", "pw" + tel);
        if (verified) {
            call("POST", "https://app.example/api/users/renzheng", "id", user.optString("id"), "name", "张三",
                    "number", "11010519491231002X");
            user = call("POST", "https://app.example/api/login", "telphone", tel, "password", "pw" + tel);
        }
        return user;
    }

    /** Saves the user in the app as its login does. */
    public static User login(JSONObject user) {
        User current = new User(app());
        try {
            current.setVal(user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return current;
    }

    /** Publishes an order as another user would through the publishing form; answers the order's id. */
    public static String order(JSONObject publisher, String... fields) {
        String[] all = new String[fields.length + 2];
        all[0] = "user_id";
        all[1] = publisher.optString("id");
        System.arraycopy(fields, 0, all, 2, fields.length);
        return call("POST", "http://api.example/api/orders", all).optString("id");
    }
}
