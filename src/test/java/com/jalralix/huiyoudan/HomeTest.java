package com.jalralix.huiyoudan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralix.huiyoudan.Activity.Orders.OrderListActivity;
import com.jalralix.huiyoudan.Adapter.OrderAdapter;
import com.jalralix.huiyoudan.Adapter.ZxGrAdapter;
import com.jalralix.huiyoudan.Models.Order;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The verified publisher made in setUp; every order() call posts under this user's id.
     */
    private JSONObject p;
    /**
     * Rebuilt by each test, through start() or by hand, so helpers always act on the latest
     * activity.
     */
    private MainActivity a;
    private ListView lv;

    @Before
    public void setUp() {
        // Emptying the backend here means each test sees only the orders it publishes itself.
        Host.backend();
        // With true, Host.user also verifies the user and logs in again, so p is the login record
        // and carries an id.
        p = Host.user("13800000001", true);
    }

    /** Another user's orders show after the fix; load more appends, refresh replaces (a failed one stops spinning), a category filters. */
    @Test
    public void browsesOrders() throws Exception {
        // Publishes t1 to t12 in that order, all in category 1 except t5, which is in category 4;
        // the assertions expect the newest, t12, on top.
        for (int i = 1; i <= 12; i++) {
            order("t" + i, i == 5 ? "4" : "1", "10", "36.61");
        }
        start();
        // The first page holds 10 rows; selecting the last row then makes the list ask for the
        // remaining two.
        waitRows(10);
        assertEquals("t12", title(0));
        lv.setSelection(lv.getCount() - 1);
        waitRows(12);
        // Newest first over 12 orders gives t3 at index 9, so the appended page holds exactly t2
        // and t1 below the first one.
        assertEquals(Arrays.asList("t12", "t3", "t2", "t1"), Arrays.asList(title(0), title(9), title(10), title(11)));
        // Scrolling back to the top and down to the end again, with nothing left to load, must not
        // add rows; the 500 ms sleep lets any extra answer arrive before the count is checked.
        lv.setSelection(0);
        idle();
        lv.setSelection(lv.getCount() - 1);
        idle();
        Thread.sleep(500);
        idle();
        assertEquals(12, rows());
        // Published only after the list is loaded, so t13 can show up only through a refresh.
        order("t13", "1", "10", "36.61");
        lv.setSelection(0);
        idle();
        SwipeRefreshLayout refresh = a.findViewById(R.id.refresh);
        // The first pull's list request fails; the second pull, made after the toast, is expected
        // to succeed.
        BackendServer.fail("GET /api/orders");
        pull(refresh);
        Host.waitForToast("网络错误");
        assertFalse(refresh.isRefreshing());
        pull(refresh);
        Host.waitFor(() -> title(0).equals("t13"));
        // Refresh replaces instead of appending: t13 is on top and the list is back to a single
        // 10-row page.
        assertEquals(10, rows());
        // The col_5 button filters to t5's category "4", leaving exactly one row; its button
        // becomes selected and col_0's does not.
        click(R.id.col_5_btn);
        Host.waitFor(() -> rows() == 1);
        assertEquals("t5", title(0));
        assertTrue(a.findViewById(R.id.col_5_btn).isSelected());
        assertFalse(a.findViewById(R.id.col_0_btn).isSelected());
        click(R.id.col_0_btn);
        waitRows(10);
        // Unlike the other category buttons, col_4 opens OrderListActivity with the type extra
        // "zhuangxiu" instead of filtering in place.
        click(R.id.col_4_btn);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("zhuangxiu", i.getStringExtra("type"));
    }

    /**
     * Price, time and credit flip the sort on each click and start from the first page; distance, the default, is nearest
     * first; a sort chosen while another is loading replaces it.
     */
    @Test
    public void sortsToggle() throws Exception {
        // A second verified user who takes and is rated on x, and who publishes newCredit.
        JSONObject q = Host.user("13800000002", true);
        String x = order("x", "1", "1", "36.61");
        // q takes x and p then rates it 5; x is not among the three rows expected later.
        Host.call("POST", "https://app.example/api/orders/jiedan", "user_id", q.optString("id"), "id", x);
        Host.call("POST", "http://app.example/api/orders/rate", "user_id", p.optString("id"), "id", x, "rate", "5");
        // Same longitude as the fix, so only latitude sets distance: cheapFar (10) lies at 36.70
        // and dearNear (90) at 36.61, against a fix at 36.60.
        order("cheapFar", "1", "10", "36.70");
        order("dearNear", "2", "90", "36.61");
        Host.order(q, "category_id", "3", "title", "newCredit", "amount", "50", "longitude", "114.48", "latitude", "36.65");
        start();
        waitRows(3);
        // With the default distance sort, dearNear at 36.61 comes before cheapFar at 36.70.
        assertEquals("dearNear", title(0));
        // Each sort() waits for its expected first title; choosing price again after another sort
        // (126) still expects cheapFar first.
        sort(R.id.sort_time, "newCredit");
        sort(R.id.sort_jiage, "cheapFar");
        sort(R.id.sort_chengxin, "newCredit");
        sort(R.id.sort_fujin, "dearNear");
        sort(R.id.sort_jiage, "cheapFar");
        sort(R.id.sort_time, "newCredit");
        // Price is clicked without waiting and distance right after it; distance's result must
        // win, and after 500 ms the list still holds 3 rows, not a doubled page.
        a.findViewById(R.id.sort_jiage).performClick();
        sort(R.id.sort_fujin, "dearNear");
        Thread.sleep(500);
        idle();
        assertEquals(3, rows());
    }

    /**
     * Without a fix the list loads and the city waits; the device's fix names the city, the picker's located city
     * and the distance sort; 重新定位 takes a new fix; a picked city replaces it.
     */
    @Test
    public void locationSetsCity() {
        // At the fix's latitude 36.60 and longitude, 0.01° of latitude is about 1.1 km, so near
        // sits about 1.1 km away and far about 11 km.
        order("near", "1", "10", "36.61");
        order("far", "1", "10", "36.70");
        // Permission is granted but no fix has been set, so the list still loads and the label
        // keeps 定位中.
        shadowOf(Host.app()).grantPermissions(Permission.Group.LOCATION);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        lv = a.findViewById(R.id.home_listview);
        waitRows(2);
        assertEquals("定位中", Host.text(a, R.id.location));
        // start() sets the fix and geocoder answer for 邯郸市, then builds a fresh activity.
        start();
        waitRows(2);
        TextView city = a.findViewById(R.id.location);
        assertEquals("邯郸市", city.getText().toString());
        assertEquals("near", title(0));
        // Adapter position 1 is the first order, near; 36.61 against 36.60 gives the 1.1km text.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("1.1km", ((TextView) row.findViewById(R.id.o_juli)).getText().toString());
        click(R.id.location);
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CityPicker");
        // The picker's custom view holds its ListView as child 0; item 0 names the located city.
        ListView l = (ListView) ((ViewGroup) f.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("当前定位：邯郸市", l.getItemAtPosition(0));
        // The new fix is set before clicking item 1, 重新定位, so locating again reads 石家庄市.
        Host.locate(38.04, 114.51, "石家庄市", "石家庄市长安区");
        l.performItemClick(null, 1, 0);
        Host.waitFor(() -> "当前定位：石家庄市".equals(l.getItemAtPosition(0)));
        assertEquals("石家庄市", city.getText().toString());
        // Item 2 is a fixed city, 北京; picking it sets the label and dismisses the picker.
        l.performItemClick(null, 2, 0);
        idle();
        assertEquals("北京", city.getText().toString());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("CityPicker"));
    }

    /** The backend's banners become the carousel's pages, loaded through UILoader and auto-advanced. */
    @Test
    public void bannersFromBackend() throws Exception {
        start();
        // Child 0 of the indicator group is the pager and child 1 holds one indicator per banner.
        ViewGroup indicator = a.findViewById(R.id.indicator_default_circle);
        ViewPager pager = (ViewPager) indicator.getChildAt(0);
        // Asks the backend directly how many banners it serves, to know how many indicators to
        // expect.
        int n = Host.call("GET", "http://app.example/api/banners").getJSONArray("data").length();
        Host.waitFor(() -> ((ViewGroup) indicator.getChildAt(1)).getChildCount() == n);
        Host.waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        int item = pager.getCurrentItem();
        // Moving the looper's clock 3000 ms forward is expected to advance the carousel by exactly
        // one page.
        later(3000);
        assertEquals(item + 1, pager.getCurrentItem());
    }

    /**
     * Asked after an earlier denial, the rationale goes on to the request; a denial toasts and the list loads
     * without location, always-denied offers the settings.
     */
    @Test
    public void locationPermissionDenied() {
        order("t", "1", "10", "36.61");
        // With rationale reported true, the library shows the rationale dialog before the system
        // request.
        rationale(true);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        lv = a.findViewById(R.id.home_listview);
        AlertDialog d = dialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        deny();
        // After denial, the failure toast shows and the list still loads one row without a
        // location.
        assertEquals(a.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        waitRows(1);
        // Denial with rationale does not open a second dialog; the latest dialog is still the
        // rationale.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        // Rationale false after a denial is how Android reports an always-denied permission, so
        // the denial now brings up the settings dialog.
        rationale(false);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        deny();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts another PermissionActivity, which starts the app-details
        // settings screen for a result.
        PermissionActivity pa = Robolectric.buildActivity(PermissionActivity.class, Host.waitForStarted(a)).setup().get();
        Intent settings = shadowOf(pa).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // Returning from settings with result 0 leads, after 100 ms, to the
        // message_setting_comeback toast.
        shadowOf(pa).receiveResult(settings, 0, null);
        later(100);
        Host.waitForToast(a.getString(R.string.message_setting_comeback));
    }

    /** A list's request that fails after its screen is gone is dropped quietly: home, renovation and crew lists. */
    @Test
    public void failureAfterLeavingIsDropped() throws Exception {
        Host.locate(36.60, 114.48, "邯郸市", "邯郸市丛台区");
        // The home list, the renovation list (OrderListActivity with type 6) and the crew list
        // behind tab_jzgr each get a failing request.
        String[] routes = {"GET /api/orders", "GET /api/zx/orders", "GET /api/jianzhu/orders"};
        for (String route : routes) {
            BackendServer.fail(route);
            ActivityController<?> c = route.contains("zx")
                    ? Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("type", "6")).setup()
                    : Robolectric.buildActivity(MainActivity.class).setup();
            if (route.contains("jianzhu")) {
                Host.click(c.get(), R.id.tab_jzgr);
            }
            // The activity is torn down before the failure arrives; the 700 ms sleep and idle
            // deliver it afterwards, and the test passes if nothing throws.
            c.pause().stop().destroy();
            Thread.sleep(700);
            idle();
        }
    }

    /** OrderAdapter's rows (运货 route and km, 需用/人数, juli, 工作时间) on a reused view, ZxGrAdapter's 工作时间 too, and a row without headimgurl. */
    @Test
    public void adapterRows() throws Exception {
        List<Order> l = new ArrayList<>();
        // Two 运货 rows, one with mudidi and one with gz_time only, then a type 0 钟点工 and a type 3
        // 木工.
        for (String s : new String[]{"'cat_name':'运货','manhour':'12','qishidi':'甲','mudidi':'乙'",
                "'cat_name':'运货','manhour':'3','qishidi':'甲','gz_time':'明天'",
                "'cat_name':'钟点工','type':'0','manhour':'4','renshu':'2','juli':'1.5km'",
                "'cat_name':'木工','type':'3','manhour':'4','renshu':'5','juli':'9km'"}) {
            // org.json accepts single-quoted JSON; the fields before each row's own part are
            // shared, including headimgurl.
            l.add(new Order(new JSONObject("{'id':'1','title':'t','headimgurl':'h','amount':'5','type':'0'," + s + "}")));
        }
        OrderAdapter ad = new OrderAdapter(Host.app(), R.layout.item_order, l);
        // Columns follow ids: o_renshu, o_manhour, o_juli, gongzuo_time. 运货 shows the route and
        // manhour as km; type 0 shows 需用 with juli; type 3 shows 人数 with no juli.
        String[][] want = {{"甲——乙", "12km", "", ""}, {"", "3km", "", "工作时间：明天"}, {"需用：2人", "4小时", "1.5km", ""},
                {"人数：5", "4小时", "", ""}};
        int[] ids = {R.id.o_renshu, R.id.o_manhour, R.id.o_juli, R.id.gongzuo_time};
        View v = null;
        for (int r = 0; r < 4; r++) {
            // The same view is reused for each row, so each row must clear what the previous one
            // set, such as row 1's gongzuo_time and row 2's juli.
            v = ad.getView(r, v, null);
            for (int c = 0; c < 4; c++) {
                assertEquals(want[r][c], ((TextView) v.findViewById(ids[c])).getText().toString());
            }
        }
        ZxGrAdapter zx = new ZxGrAdapter(Host.app(), R.layout.item_order, l.subList(1, 3));
        // Position 1 of the sublist (the 钟点工 row) is drawn over the view of position 0, which
        // showed 明天, so gongzuo_time must come back empty.
        assertEquals("", ((TextView) zx.getView(1, zx.getView(0, null, null), null).findViewById(R.id.gongzuo_time)).getText().toString());
        Order o = new Order(new JSONObject("{'id':'2','title':'t','cat_name':'运货','amount':'5','type':'3','qishidi':'甲','mudidi':'乙'}"));
        // Without headimgurl the expected values ignore the JSON's amount, type, qishidi and
        // mudidi: null, "0" and two empty strings.
        assertEquals(Arrays.asList(null, "0", "", ""), Arrays.asList(o.getAmount(), o.getType(), o.getQishidi(), o.getMudidi()));
    }

    private String order(String title, String cat, String amount, String lat) {
        // Every order uses longitude 114.48, the same as start()'s fix, so distance depends only
        // on the latitude given.
        return Host.order(p, "category_id", cat, "title", title, "amount", amount, "longitude", "114.48", "latitude", lat);
    }

    private void start() {
        // The fix must exist before setup so the activity finds a location when it is created.
        Host.locate(36.60, 114.48, "邯郸市", "邯郸市丛台区");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        lv = a.findViewById(R.id.home_listview);
    }

    private void click(int id) {
        Host.click(a, id);
    }

    private void sort(int id, String first) {
        click(id);
        Host.waitFor(() -> title(0).equals(first));
        for (int s : new int[]{R.id.sort_fujin, R.id.sort_jiage, R.id.sort_time, R.id.sort_chengxin}) {
            // Only the clicked sort label is orange (#FF8000); the other three must be grey
            // (#888888).
            assertEquals(Color.parseColor(s == id ? "#FF8000" : "#888888"), ((TextView) a.findViewById(s)).getCurrentTextColor());
        }
    }

    private int rows() {
        // Position 0 is not an order, so an empty list gives 0 rows.
        return lv.getCount() - 1;
    }

    private String title(int i) {
        // Returns "" when there are too few rows, so waitFor conditions like title(0).equals(...)
        // do not throw while the list is empty.
        return rows() > i ? ((Order) lv.getItemAtPosition(i + 1)).getTitle() : "";
    }

    private void waitRows(int n) {
        Host.waitFor(() -> rows() == n);
    }

    private static void idle() {
        // Runs only tasks already due; later() moves the clock forward for delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // A synthetic drag from y 10 to 1500 in 50 px steps, then a release, enough to trigger the
        // refresh; idle then runs its listener.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y < 1500; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
        idle();
    }

    private void rationale(boolean show) {
        // Sets the rationale answer for each permission in the location group.
        for (String s : Permission.Group.LOCATION) {
            shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(s, show);
        }
    }

    /** The latest dialog, titled R.string.title_dialog and naming the location permission. */
    private AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.title_dialog), shadowOf(d).getTitle().toString());
        assertTrue(shadowOf(d).getMessage().toString().contains(a.getString(R.string.permission_name_location)));
        return d;
    }

    /** The user denies the system's request that AndPermission's PermissionActivity makes. */
    private void deny() {
        // Building PermissionActivity from the intent the app started makes it issue the system
        // request read below.
        PermissionActivity pa = Robolectric.buildActivity(PermissionActivity.class, Host.waitForStarted(a)).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(pa).getLastRequestedPermission();
        int[] g = new int[r.requestedPermissions.length];
        // -1 is PERMISSION_DENIED for every requested permission.
        Arrays.fill(g, -1);
        pa.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, g);
        // 100 ms lets the library's delayed callbacks run.
        later(100);
    }
}
