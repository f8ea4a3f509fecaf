/*
 * Drives the order screens under Robolectric: lists by mode and category, details and map, taking
 * an order past its login and verification gates, paying, rating, and the me lists. Each test
 * publishes orders as pub or other users through Host, builds the first activity, then follows
 * started intents by hand. next() polls for the started activity's intent, open() builds it, and
 * answer() delivers one activity's result to another. Host.login saves the app's current user, so
 * each take acts as whoever was saved last.
 */
package com.jalralix.huiyoudan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.jalralix.huiyoudan.Activity.Orders.JiedanSuccessActivity;
import com.jalralix.huiyoudan.Activity.Orders.MapActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrderListActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrderRateActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrderShowActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrderTomeActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrdersMyActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrdersMyShowActivity;
import com.jalralix.huiyoudan.Activity.Orders.PayActivity;
import com.jalralix.huiyoudan.Activity.Orders.PayOrderSuccessActivity;
import com.jalralix.huiyoudan.Activity.Users.LoginActivity;
import com.jalralix.huiyoudan.Activity.Users.RenZhengActivity;
import com.jalralix.huiyoudan.Models.JzOrder;
import com.jalralix.huiyoudan.Models.MyOrder;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The verified publisher registered in setUp; most orders are posted under this user.
     */
    private JSONObject pub;

    @Before
    public void setUp() {
        Host.backend();
        pub = Host.user("13800000001", true);
    }

    /** ZxGrAdapter: Home's 装修 lists type 4 under 项目 and type 3 under 找人, each in its category tab. */
    @Test
    public void renovationListsByModeAndCategory() {
        // Both are in category 7, which tab 1 of each pager is expected to show; type 4 is under
        // 项目 and type 3 under 找人.
        Host.order(pub, "category_id", "7", "type", "4", "title", "项目A", "amount", "0", "renshu", "2");
        Host.order(pub, "category_id", "7", "type", "3", "title", "队伍B", "amount", "150", "renshu", "3");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        Host.click(m, R.id.col_4_btn);
        Activity d = open(m, OrderListActivity.class);
        // first(..., 1) asserts exactly one row, so type 3 must not leak into the 项目 list.
        View r = first(tab(d, R.id.zx_viewpager, R.id.zx_viewpagertab, 1, R.id.listview), 1);
        assertEquals("项目A", text(r, R.id.o_title));
        assertEquals("需用：2人", text(r, R.id.o_renshu));
        assertEquals("类别:水电", text(r, R.id.o_col));
        // A type 4 row hides its amount layout; its amount here is 0.
        assertEquals(View.GONE, r.findViewById(R.id.order_amount_ly).getVisibility());
        // revisit publishes 项目C and comes back to tab 1; the fresh list shows C above A.
        ListView again = revisit(d, R.id.zx_viewpager, R.id.zx_viewpagertab, "category_id", "7", "type", "4", "title", "项目C");
        assertEquals(Arrays.asList("项目C", "项目A"), Arrays.asList(title(again, 0), title(again, 1)));
        // zx_ren_xinxi switches to the second pager, the type 3 lists.
        Host.click(d, R.id.zx_ren_xinxi);
        r = first(tab(d, R.id.zx_viewpager2, R.id.zx_viewpagertab2, 1, R.id.listview), 1);
        assertEquals("队伍B", text(r, R.id.o_title));
        assertEquals("我有：3人", text(r, R.id.o_renshu));
        // The amount 150 is shown with two decimals.
        assertEquals("150.00", text(r, R.id.o_amount));
        assertEquals(View.VISIBLE, r.findViewById(R.id.order_amount_ly).getVisibility());
    }

    /** JianzhuOrderAdapter: 建筑工人 lists type 1 under 找工人, type 2 under 找工作, by category tab. */
    @Test
    public void crewListsByModeAndCategory() {
        // Category 13 in both modes; type 1 reads 我有 with bottom_ly hidden, type 2 reads 需要 with
        // it visible.
        Host.order(pub, "category_id", "13", "type", "1", "title", "瓦工队", "amount", "300", "renshu", "5");
        Host.order(pub, "category_id", "13", "type", "2", "title", "砌墙", "amount", "200", "renshu", "2");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        Host.click(m, R.id.tab_jzgr);
        View r = first(tab(m, R.id.jzgr_viewpager, R.id.jzgr_viewpagertab, 1, R.id.listview), 1);
        assertEquals("瓦工队", text(r, R.id.o_title));
        assertEquals("我有：5人", text(r, R.id.o_renshu));
        assertEquals("瓦工", text(r, R.id.o_col));
        assertEquals(View.GONE, r.findViewById(R.id.bottom_ly).getVisibility());
        ListView again = revisit(m, R.id.jzgr_viewpager, R.id.jzgr_viewpagertab, "category_id", "13", "type", "1", "title", "木工队");
        assertEquals(Arrays.asList("木工队", "瓦工队"), Arrays.asList(title(again, 0), title(again, 1)));
        // zx_find_work switches to the type 2 pager.
        Host.click(m, R.id.zx_find_work);
        r = first(tab(m, R.id.jzgr_type2_viewpager, R.id.jzgr_type2_viewpagertab, 1, R.id.listview), 1);
        assertEquals("砌墙", text(r, R.id.o_title));
        assertEquals("需要：2人", text(r, R.id.o_renshu));
        assertEquals(View.VISIBLE, r.findViewById(R.id.bottom_ly).getVisibility());
    }

    /** JzOrder and MyOrder: a missing amount stops parsing, so the later fields keep their defaults. */
    @Test
    public void listModelsStopAtAMissingAmount() throws Exception {
        // The JSON has no amount; the assertions expect type "0" though it says 2, an empty col
        // though cat_name is set, and a null address.
        JSONObject o = new JSONObject("{id:1,title:t,type:2,address:a,cat_name:木工}");
        JzOrder j = new JzOrder(o);
        MyOrder my = new MyOrder(o);
        assertEquals("0", j.getType());
        assertEquals("", j.getCol());
        assertEquals("0", my.getType());
        assertNull(my.getAddress());
    }

    /** A home order's details show title, amount, category and address; the address opens the map. */
    @Test
    public void detailsShowTheOrderAndItsPlace() {
        // The fix is given so the home list request is made and lists the order.
        Host.locate(30.27, 120.15, "杭州", "西湖区");
        Host.order(pub, "category_id", "1", "type", "0", "title", "搬家帮手", "amount", "80", "manhour", "2",
                "address", "文三路1号", "longitude", "120.16", "latitude", "30.28", "time", "明天");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        ListView l = m.findViewById(R.id.home_listview);
        Host.waitFor(() -> l.getAdapter().getCount() > 1);
        // Position 1 is the first order, since position 0 is not one.
        l.performItemClick(null, 1, 0);
        OrderShowActivity s = open(m, OrderShowActivity.class);
        Host.waitForText(s.findViewById(R.id.order_show_title), "搬家帮手");
        assertEquals("80.00", Host.text(s, R.id.order_show_amount));
        assertEquals("类型：钟点工", Host.text(s, R.id.order_show_col));
        assertEquals("文三路1号", Host.text(s, R.id.order_show_address_tv));
        assertEquals(View.VISIBLE, s.findViewById(R.id.order_show_map).getVisibility());
        Host.click(s, R.id.order_show_address_ly);
        MapActivity map = open(s, MapActivity.class);
        assertEquals("文三路1号", Host.text(map, R.id.map_address));
        // The map screen receives the order's latitude, 30.28, not the device's.
        assertEquals(30.28, map.getIntent().getDoubleExtra("latitude", 0), 1e-9);
    }

    /** 接单 asks to log in, sends an unverified user to verification, then takes the order. */
    @Test
    public void takeAnOrder() {
        // The username and telphone given here are what the success screen must show.
        String id = Host.order(pub, "category_id", "2", "type", "0", "title", "保洁", "amount", "60", "manhour", "3",
                "username", "李四", "telphone", "13900000000", "longitude", "120.1", "latitude", "30.2");
        OrderShowActivity s = show(id, "保洁");
        // With no user saved, 接单 opens LoginActivity.
        Host.click(s, R.id.jiedanBtn);
        next(s, LoginActivity.class);
        // An unverified user is sent on to RenZhengActivity.
        Host.login(Host.user("13800000002", false));
        take(s);
        next(s, RenZhengActivity.class);
        JSONObject t = Host.user("13800000003", true);
        Host.login(t);
        take(s);
        JiedanSuccessActivity j = open(s, JiedanSuccessActivity.class);
        assertEquals("保洁", Host.text(j, R.id.jiedan_title));
        assertEquals("联系人：李四", Host.text(j, R.id.jiedan_name));
        assertEquals("联系电话：13900000000", Host.text(j, R.id.jiedan_tel));
        // Asks the backend which orders t holds, with an empty type, to confirm t is the taker.
        JSONObject mine = Host.call("GET", "http://orders-api.example/api/orders/my", "user_id", t.optString("id"), "type", "");
        assertEquals(id, mine.optJSONArray("data").optJSONObject(0).optString("id"));
    }

    /** The backend refuses one's own order and a taken one; its reason is shown. */
    @Test
    public void ownOrTakenOrderRefused() {
        String id = Host.order(pub, "category_id", "2", "type", "0", "title", "保洁", "amount", "60", "manhour", "3");
        // pub taking its own order is refused with a toast.
        Host.login(pub);
        OrderShowActivity s = show(id, "保洁");
        take(s);
        Host.waitForToast("不能接自己发布的订单");
        // Another user takes the order at the backend, so the third user's take is refused as
        // already taken.
        Host.call("POST", "https://orders-api.example/api/orders/jiedan", "id", id, "user_id",
                Host.user("13800000002", true).optString("id"));
        Host.login(Host.user("13800000003", true));
        take(s);
        Host.waitForToast("该订单已被接");
        assertFalse(s.isFinishing());
    }

    /** A type 3 order is paid first; unpaid stays, paid shows success, hands back 2 "SUCCESS" and takes it. */
    @Test
    public void payForATypeThreeOrder() {
        // Type 3 leads to PayActivity, with totalPrice equal to the amount, 120.5.
        String id = Host.order(pub, "category_id", "8", "type", "3", "title", "贴砖队", "amount", "120.5", "renshu", "4");
        Host.login(Host.user("13800000003", true));
        OrderShowActivity s = show(id, "贴砖队");
        take(s);
        Intent i = next(s, PayActivity.class);
        assertEquals(120.5, i.getDoubleExtra("totalPrice", 0), 1e-9);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, i).setup().get();
        assertEquals("需支付￥120.5", Host.text(pay, R.id.pay_total_price));
        // Host.backend set the payment result to "fail", so this charge starts no further screen.
        charge(pay);
        assertNull(shadowOf(pay).getNextStartedActivity());
        Pingpp.setResultForTest("success");
        charge(pay);
        // With "success", the payment result leads to PayOrderSuccessActivity.
        Intent si = next(pay, PayOrderSuccessActivity.class);
        PayOrderSuccessActivity ok = Robolectric.buildActivity(PayOrderSuccessActivity.class, si).setup().get();
        Host.click(ok, R.id.pay_success_done);
        // The success screen's result goes back to pay, which finishes with code 2 and data_return
        // SUCCESS; passing that on to s takes the order.
        answer(pay, si, ok);
        assertTrue(pay.isFinishing());
        assertEquals(2, shadowOf(pay).getResultCode());
        assertEquals("SUCCESS", shadowOf(pay).getResultIntent().getStringExtra("data_return"));
        answer(s, i, pay);
        assertEquals("贴砖队", Host.text(open(s, JiedanSuccessActivity.class), R.id.jiedan_title));
    }

    /** 我的发单 lists the order; rating it completes it, pays the taker and moves it to 已完成. */
    @Test
    public void rateMyPublishedOrder() {
        String id = Host.order(pub, "category_id", "1", "type", "0", "title", "修水管", "amount", "50", "manhour", "2");
        JSONObject t = Host.user("13800000003", true);
        // t takes the order at the backend, so pub's list shows it in progress.
        Host.call("POST", "https://orders-api.example/api/orders/jiedan", "id", id, "user_id", t.optString("id"));
        Host.login(pub);
        Activity a = me(R.id.wodefadan_ly, OrdersMyActivity.class);
        // Tab 0 lists all of pub's orders.
        ListView l = tab(a, R.id.viewpager, R.id.viewpagertab, 0, R.id.fadan_lv);
        View r = first(l, 1);
        assertEquals("50.00元", text(r, R.id.my_order_amount));
        // The row click opens OrdersMyShowActivity, whose done_btn leads to rating.
        l.performItemClick(r, 0, 0);
        OrdersMyShowActivity s = open(a, OrdersMyShowActivity.class);
        Host.waitForText(s.findViewById(R.id.order_show_title), "修水管");
        Host.click(s, R.id.done_btn);
        OrderRateActivity rate = open(s, OrderRateActivity.class);
        ((RatingBar) rate.findViewById(R.id.rate_bar)).setRating(5);
        Host.click(rate, R.id.rate_sub);
        Host.waitForToast("评价成功");
        assertTrue(rate.isFinishing());
        // After rating, the backend is expected to report t's amount as 100.00.
        assertEquals("100.00", Host.call("GET", "http://shop.example/api/amount", "user_id", t.optString("id")).optString("amount"));
        // Tab 2 now holds the completed order.
        assertEquals("修水管", text(first(tab(a, R.id.viewpager, R.id.viewpagertab, 2, R.id.fadan_lv), 1), R.id.my_order_title));
    }

    /** 我的接单 lists the taken orders, open ones under 进行中 and completed ones under 已完成; 全部 again lists each once. */
    @Test
    public void myTakenOrders() {
        JSONObject t = Host.user("13800000003", true);
        String id = "";
        for (String title : new String[]{"甲", "乙"}) {
            // t takes 甲 and 乙; id keeps 乙's id, so only 乙 gets rated and completed below, and 丙
            // stays untaken.
            id = Host.order(pub, "category_id", "1", "type", "0", "title", title, "amount", "10", "manhour", "1");
            Host.call("POST", "https://orders-api.example/api/orders/jiedan", "id", id, "user_id", t.optString("id"));
        }
        String c = Host.order(pub, "category_id", "1", "type", "0", "title", "丙", "amount", "10", "manhour", "1");
        Host.call("POST", "http://orders-api.example/api/orders/rate", "id", id, "user_id", pub.optString("id"), "rate", "4");
        Host.login(t);
        Activity d = me(R.id.wodejiedan_ly, OrderTomeActivity.class);
        // Tab 0 has both taken orders, tab 1 only 甲 and tab 2 only 乙.
        first(tab(d, R.id.viewpager, R.id.viewpagertab, 0, R.id.fadan_lv), 2);
        assertEquals("甲", text(first(tab(d, R.id.viewpager, R.id.viewpagertab, 1, R.id.fadan_lv), 1), R.id.my_order_title));
        assertEquals("乙", text(first(tab(d, R.id.viewpager, R.id.viewpagertab, 2, R.id.fadan_lv), 1), R.id.my_order_title));
        // t now takes 丙; reselecting tab 0 must give 3 rows, each once, not new rows added to the
        // old 2.
        Host.call("POST", "https://orders-api.example/api/orders/jiedan", "id", c, "user_id", t.optString("id"));
        ListView all = tab(d, R.id.viewpager, R.id.viewpagertab, 0, R.id.fadan_lv);
        Host.waitFor(() -> all.getAdapter().getCount() != 2);
        assertEquals(3, all.getAdapter().getCount());
    }

    private static Activity me(int item, Class<? extends Activity> c) {
        // Each call builds a fresh MainActivity, so the logged-in user is read anew.
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        Host.click(m, R.id.tab_me);
        Host.click(m, item);
        return open(m, c);
    }

    private static OrderShowActivity show(String id, String title) {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        // actionStart starts OrderShowActivity for the given id; open() builds it from that
        // intent.
        OrderShowActivity.actionStart(m, id);
        OrderShowActivity s = open(m, OrderShowActivity.class);
        Host.waitForText(s.findViewById(R.id.order_show_title), title);
        return s;
    }

    private static void take(OrderShowActivity s) {
        Host.click(s, R.id.jiedanBtn);
        // 接单 asks for confirmation; the positive button sends the take.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Pays once: the button waits while the charge is asked for, then the payment screen answers. */
    private static void charge(PayActivity pay) {
        pay.findViewById(R.id.pay_btn).performClick();
        // The button is disabled right after the click and is expected to be enabled again once
        // PaymentActivity has been started.
        assertFalse(pay.findViewById(R.id.pay_btn).isEnabled());
        Intent i = next(pay, PaymentActivity.class);
        assertTrue(pay.findViewById(R.id.pay_btn).isEnabled());
        answer(pay, i, Robolectric.buildActivity(PaymentActivity.class, i).setup().get());
    }

    private static void answer(Activity to, Intent request, Activity from) {
        // Passes from's result code and intent back to to; waitFor(() -> true) then idles the
        // looper once.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.waitFor(() -> true);
    }

    private static Intent next(Activity from, Class<?> c) {
        Intent[] i = new Intent[1];
        // Each poll consumes one started intent, so intents for other classes are dropped until
        // one for c turns up.
        Host.waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null
                && i[0].getComponent().getClassName().equals(c.getName()));
        return i[0];
    }

    private static <T extends Activity> T open(Activity from, Class<T> c) {
        return Robolectric.buildActivity(c, next(from, c)).setup().get();
    }

    private static ListView tab(Activity root, int pager, int tabs, int i, int list) {
        ((SmartTabLayout) root.findViewById(tabs)).getTabAt(i).performClick();
        FragmentPagerItemAdapter a = (FragmentPagerItemAdapter) ((ViewPager) root.findViewById(pager)).getAdapter();
        Host.waitFor(() -> a.getPage(i) != null && a.getPage(i).getView() != null);
        return a.getPage(i).getView().findViewById(list);
    }

    /**
     * Leaves tab 1 for tab 3, page by page (tab 1's view goes), publishes another post, and comes back: the list starts
     * over, on the page's own request queue (no new dispatcher threads).
     */
    private ListView revisit(Activity root, int pager, int tabs, String... post) {
        tab(root, pager, tabs, 2, R.id.listview);
        tab(root, pager, tabs, 3, R.id.listview);
        Host.order(pub, post);
        long threads = dispatchers();
        ListView l = tab(root, pager, tabs, 1, R.id.listview);
        // Tab 1 had one row before; this waits until the rebuilt list shows a different count.
        Host.waitFor(() -> l.getAdapter().getCount() != 1);
        assertEquals(threads, dispatchers());
        return l;
    }

    /** Volley's network dispatcher threads running in this JVM: four for each request queue. */
    private static long dispatchers() {
        // Counts live threads that are NetworkDispatcher instances; an unchanged count means no
        // new request queue was made.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static String title(ListView l, int i) {
        return text(l.getAdapter().getView(i, null, l), R.id.o_title);
    }

    private static View first(ListView l, int count) {
        // Waits for a non-empty list, then asserts the exact count and returns a fresh view of
        // position 0.
        Host.waitFor(() -> l.getAdapter().getCount() > 0);
        assertEquals(count, l.getAdapter().getCount());
        return l.getAdapter().getView(0, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
