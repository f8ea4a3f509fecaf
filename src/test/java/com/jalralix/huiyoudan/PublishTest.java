/*
 * Drives the order-publishing screens end to end under Robolectric. Each test logs a user in
 * through Host, reaches a publish form from a tile on MainActivity's 发单 tab (or builds
 * OrderAddActivity directly), fills it, submits it, and reads the stored order back from the
 * backend over HTTP. Robolectric starts no activity by itself, so each started Intent is built
 * into an activity by hand, and any result is handed back with receiveResult. The helpers share
 * the location set by locate(), which order() later expects as the address and latitude. Several
 * tests read their order back as id "1", so they expect the backend to hold no orders when a test
 * begins.
 */
package com.jalralix.huiyoudan;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalralix.huiyoudan.Activity.Orders.JzgrColActivity;
import com.jalralix.huiyoudan.Activity.Orders.OrderAddActivity;
import com.jalralix.huiyoudan.Activity.Orders.PayActivity;
import com.jalralix.huiyoudan.Activity.Orders.SelectAddressActivity;
import com.jalralix.huiyoudan.Activity.Orders.ZhuangXiuColActivity;
import com.jalralix.huiyoudan.Activity.Orders.Zhuangxiu.AddZxActivity;
import com.jalralix.huiyoudan.Activity.Users.LoginActivity;
import com.jalralix.huiyoudan.Activity.Users.RenZhengActivity;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Base URL that the order and list queries go to when the test reads back what the app stored.
     */
    private static final String API = "http://api.example/api/";

    @Before
    public void setUp() {
        // Runs before each test so that every flow below talks to a running backend.
        Host.backend();
    }

    /**
     * Login check, total as typed, date, agreement, the order at the backend, payment (left unpaid, the form
     * stays); unverified users verify; a location grant at the form's start fills the address.
     */
    @Test
    public void publishesAnOrderAndOpensPayment() throws Exception {
        // Sets the fix before the first tile click, so the form built later opens with its address
        // already filled.
        locate();
        // With nobody logged in, the tile leads to LoginActivity instead of the form.
        assertStarted(LoginActivity.class, tile(R.id.col_zdg_ly));
        JSONObject u = login(true);
        Intent i = tile(R.id.col_zdg_ly);
        OrderAddActivity a = build(i);
        assertEquals("发单详情-钟点工", Host.text(a, R.id.title));
        Host.type(a, R.id.title_et, "打扫卫生");
        Host.type(a, R.id.input_manhour, "3");
        Host.type(a, R.id.input_amount, "25.5");
        // The total is hours × unit price with two decimals: 3 × 25.5 = 76.5, shown as "76.50".
        assertEquals("76.50", Host.text(a, R.id.sum_amount_tv));
        Host.type(a, R.id.input_job_content, "擦窗户");
        Host.type(a, R.id.input_username_et, "李四");
        Host.type(a, R.id.input_tel, "13900000000");
        Host.click(a, R.id.time_ly);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 means January; order() later expects "2030/1/15".
        d.updateDate(2030, 0, 15);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitForText(a.findViewById(R.id.address_select_tv), "西湖路1号");
        Host.click(a, R.id.add_order_sub_btn);
        // Submitting without ticking the agreement box is refused with a toast.
        assertEquals("您还没同意《用户发单须知》", ShadowToast.getTextOfLatestToast());
        // The refused submit sent nothing, so the user's order list still reports "error".
        assertEquals("error", Host.call("GET", API + "orders/my", "user_id", u.getString("id")).getString("state"));
        Intent pay = submit(a);
        assertStarted(PayActivity.class, pay);
        // The expected prefix follows order()'s field order: title, type 0, category 1, price
        // 25.50, total 76.50, date, address from the fix, contact name, phone, and latitude 30.25
        // from locate().
        JSONObject o = order("1", "打扫卫生|0|1|25.50|76.50|2030/1/15|西湖路1号|李四|13900000000|30.25|");
        assertEquals(o.getString("order_no"), pay.getStringExtra("orderNumber"));
        assertEquals(76.5, pay.getDoubleExtra("totalPrice", 0), 0);
        // The job description is not among order()'s fields, so it is checked in the order's
        // content instead.
        assertTrue(Host.call("GET", API + "orders/show", "id", "1").getString("content").contains("擦窗户"));
        PayActivity unpaid = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        Host.click(unpaid, R.id.back);
        // Leaving PayActivity unpaid through its back button hands whatever result it set to the
        // form, and the form must stay open.
        shadowOf(a).receiveResult(pay, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
        assertFalse(a.isFinishing());

        // Logs in an unverified user; building a new form from the same tile Intent then leads
        // submission to real-name verification.
        login(false);
        a = build(i);
        Host.type(a, R.id.title_et, "打扫卫生");
        assertStarted(RenZhengActivity.class, submit(a));

        // With location denied, building the form starts the permission activity; that Intent is
        // waited for and built into an activity.
        shadowOf(Host.app()).denyPermissions(Permission.Group.LOCATION);
        a = build(i);
        PermissionActivity pa = Robolectric.buildActivity(PermissionActivity.class, Host.waitForStarted(a)).setup().get();
        shadowOf(Host.app()).grantPermissions(Permission.Group.LOCATION);
        ShadowActivity.PermissionsRequest r = shadowOf(pa).getLastRequestedPermission();
        // A fresh int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        pa.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        // Lets the main looper run the callbacks posted by the grant before the address is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.waitForText(a.findViewById(R.id.address_select_tv), "西湖路1号");
    }

    /** The map starts at the fix, a camera stop names the new point, confirm brings it into the form and the order; leaving it keeps the form. */
    @Test
    public void picksTheAddressOnTheMap() throws Exception {
        // Logging in also sets the Hangzhou fix that the map opens at.
        login(true);
        OrderAddActivity a = build(tile(R.id.col_jz_ly));
        Host.click(a, R.id.address_ly);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The form opens the map for a result with request code 4.
        assertEquals(4, r.requestCode);
        SelectAddressActivity s = Robolectric.buildActivity(SelectAddressActivity.class, r.intent).setup().get();
        TextView t = s.findViewById(R.id.s_address_tv);
        Host.waitForText(t, "西湖路1号");
        Thread.sleep(300);
        // Sets a second point and name; after the camera moves there, the map's address line is
        // expected to change to 南京路2号.
        Host.locate(31.2, 121.5, "上海", "南京路2号");
        ((MapView) s.findViewById(R.id.select_map)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2, 121.5), 14));
        Host.waitForText(t, "南京路2号");
        Host.click(s, R.id.quren_address_btn);
        assertTrue(s.isFinishing());
        // Confirming finishes the map with result code 1, not RESULT_OK.
        assertEquals(1, shadowOf(s).getResultCode());
        // A cancelled result with no data is delivered first and must leave the address as it was;
        // only the code-1 result that follows changes it.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        shadowOf(a).receiveResult(r.intent, 1, shadowOf(s).getResultIntent());
        assertEquals("南京路2号", Host.text(a, R.id.address_select_tv));
        Host.type(a, R.id.title_et, "做饭");
        submit(a);
        // The 家政 tile gives type 0 and category 2.
        JSONObject o = order("1", "做饭|0|2|");
        // The address and coordinates the map chose must reach the stored order:
        // "南京路2号|31.2|121.5".
        assertEquals("南京路2号|31.2|121.5", o.getString("address") + "|" + o.get("latitude") + "|" + o.get("longitude"));
    }

    /**
     * Camera granted, album, crop into the form's output file, upload; the first slot and the published order show
     * the stored picture; upload before any photo does nothing; a photo taken for the second slot shows there.
     */
    @Test
    public void addsAPhotoThroughAlbumCropAndUpload() throws Exception {
        login(true);
        OrderAddActivity a = build(tile(R.id.col_other_ly));
        // Camera permission is granted up front, so choosing a source goes straight to its Intent
        // with no permission screen.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        // Clicking upload before any photo is picked must neither crash nor start anything, so the
        // next Intent checked below is the album's.
        Host.click(a, R.id.go_upyun);
        Host.click(a, R.id.add_pic_1);
        ShadowDialog.getLatestDialog().findViewById(R.id.open_album).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = new File(a.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{1});
        // Returns a one-byte file as the picked image; the form answers by starting a crop of that
        // Uri.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] img = "cropped image".getBytes();
        // Plays the crop app's part: the cropped bytes are written into the external cache file
        // named by the crop Intent's output Uri, and the upload later reads that file.
        Files.write(new File(a.getExternalCacheDir(), out.getLastPathSegment()).toPath(), img);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        SimpleDraweeView pic = a.findViewById(R.id.add_pic_1);
        String cdn = "http://cdn.example/uploads/";
        // The upload runs in the background; this waits until the first slot's image controller
        // refers to the CDN address.
        Host.waitFor(() -> pic.getController() != null && pic.getController().toString().contains(cdn));
        String shown = pic.getController().toString();
        String url = shown.substring(shown.indexOf(cdn) + 18).split("[,}\\s]")[0];
        File stored = new File(System.getProperty("java.io.tmpdir"), "upyun/your-bucket" + url);
        // The upload library keeps the uploaded file under the temp directory's upyun/your-bucket
        // path, and its bytes must equal those written for the crop.
        assertArrayEquals(img, Files.readAllBytes(stored.toPath()));
        Host.click(a, R.id.add_pic_2);
        ShadowDialog.getLatestDialog().findViewById(R.id.case_photo).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result carries no data; the form takes the image from the output Uri it put
        // into the capture Intent.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        SimpleDraweeView pic2 = a.findViewById(R.id.add_pic_2);
        assertTrue(pic2.getController().toString().contains(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()));
        // Filling the second slot leaves the first slot showing the same uploaded picture.
        assertEquals(shown, pic.getController().toString());
        Host.type(a, R.id.title_et, "修门");
        submit(a);
        assertTrue(Host.call("GET", API + "orders/show", "id", "1").getString("content").contains("<img src=\"" + cdn.substring(0, 18) + url));
    }

    /** 装修 tile: 找工人 publishes a type-3 post in the category; 发项目 opens the form for type 4. */
    @Test
    public void publishesRenovation() throws Exception {
        login(true);
        Intent i = tile(R.id.col_zx_ly);
        // The 装修 tile marks its Intent with type "fadan".
        assertEquals("fadan", i.getStringExtra("type"));
        ZhuangXiuColActivity c = Robolectric.buildActivity(ZhuangXiuColActivity.class, i).setup().get();
        Host.click(c, R.id.col_5_ly);
        post(shadowOf(c).getNextStartedActivity());
        // As asserted, the 5th tile posts into category 6 of the zx list with type 3, listed under
        // 木工.
        assertEquals("木工|3", listed("zx", "6", "3"));
        // Switches the category screen to project mode, so the next tile opens the order form
        // instead of the post screen.
        Host.click(c, R.id.fa_xiangmu);
        Host.click(c, R.id.col_10_ly);
        OrderAddActivity a = build(shadowOf(c).getNextStartedActivity());
        assertEquals("发单详情-其他", Host.text(a, R.id.title));
        Host.type(a, R.id.title_et, "刷墙");
        assertStarted(PayActivity.class, submit(a));
        // The project order is stored with type 4 and category 11.
        order("2", "刷墙|4|11|");
    }

    /** 家政工人 tile: type 1 publishes a crew post in the picked category; type 2 opens the form. */
    @Test
    public void publishesConstructionCrewPost() throws Exception {
        login(true);
        Intent i = tile(R.id.col_jzgr_ly);
        JzgrColActivity c = Robolectric.buildActivity(JzgrColActivity.class, i).setup().get();
        Host.click(c, R.id.jz_col_13_ly);
        post(shadowOf(c).getNextStartedActivity());
        // As asserted, the 13th tile in crew mode posts into jianzhu category 13 with type 1,
        // named 瓦工.
        assertEquals("瓦工|1", listed("jianzhu", "13", "1"));
        Host.click(c, R.id.jz_fa_xiangmu);
        Host.click(c, R.id.jz_col_17_ly);
        OrderAddActivity a = build(shadowOf(c).getNextStartedActivity());
        Host.type(a, R.id.title_et, "搭架子");
        assertStarted(PayActivity.class, submit(a));
        // The form's order from the 17th tile also shows in the jianzhu list, with type 2 and
        // named 其他.
        assertEquals("其他|2", listed("jianzhu", "17", "2"));
    }

    /** The form's total: two decimals rounded half up; a zero, empty or lone "." factor gives 0. */
    @Test
    public void totalRoundsHalfUpAndZeroOrEmptyGivesZero() {
        OrderAddActivity a = form("1");
        Host.type(a, R.id.input_amount, "0.125");
        Host.type(a, R.id.input_manhour, "1");
        // 0.125 × 1 rounded half up gives "0.13"; half-even rounding would give "0.12".
        assertEquals("0.13", Host.text(a, R.id.sum_amount_tv));
        Host.type(a, R.id.input_manhour, "0");
        // A zero factor makes the total the plain "0", not "0.00".
        assertEquals("0", Host.text(a, R.id.sum_amount_tv));
        Host.type(a, R.id.input_manhour, "2");
        Host.type(a, R.id.input_amount, "");
        // An empty price with 2 hours also gives "0".
        assertEquals("0", Host.text(a, R.id.sum_amount_tv));
        Host.type(a, R.id.input_amount, ".");
        // A lone "." is not parsed as a number and gives "0" like an empty field.
        assertEquals("0", Host.text(a, R.id.sum_amount_tv));
    }

    /** The form's category layouts: 运货 (3) by distance, renovation (5-11) by area, the rest by hours. */
    @Test
    public void categoryLayouts() {
        // Each entry is cid, the two layouts' visibility (0 is View.VISIBLE, 8 is View.GONE) and
        // the three labels; cid 3 shows the distance layout, 6 uses area, 4 and 12 use hours.
        String[] want = {"3|8|0|路程|km|每公里", "6|0|8|大约|平米|每平米", "4|0|8|工时|小时|每小时", "12|0|8|工时|小时|每小时"};
        for (String w : want) {
            // The cid is the part before the first "|" of the entry.
            String cid = w.split("\\|")[0];
            OrderAddActivity a = form(cid);
            assertEquals(w, cid + "|" + a.findViewById(R.id.normal_input_ly).getVisibility() + "|"
                    + a.findViewById(R.id.yunhuo_input_ly).getVisibility() + "|" + Host.text(a, R.id.gongshi) + "|"
                    + Host.text(a, R.id.manhour_danwei) + "|" + Host.text(a, R.id.amount_tv));
        }
    }

    /** The map's result: without a fix it asks for location, confirm waits and back returns nothing; back returns code 1 with the point and address. */
    @Test
    public void selectAddressBackReturnsThePointAndNoFixAsksForLocation() {
        SelectAddressActivity s = Robolectric.setupActivity(SelectAddressActivity.class);
        // No fix has been set at this point, so the map asks for the location permission.
        Host.waitForText(s.findViewById(R.id.s_address_tv), "定位失败，请打开位置权限");
        Host.click(s, R.id.quren_address_btn);
        // Confirm does nothing without a fix, and the activity stays open.
        assertFalse(s.isFinishing());
        Host.click(s, R.id.back);
        assertTrue(s.isFinishing());
        // Back without a fix sets no result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        locate();
        s = Robolectric.setupActivity(SelectAddressActivity.class);
        Host.waitForText(s.findViewById(R.id.s_address_tv), "西湖路1号");
        Host.click(s, R.id.back);
        Intent r = shadowOf(s).getResultIntent();
        assertEquals(1, shadowOf(s).getResultCode());
        // The coordinates come back as string extras, not doubles.
        assertEquals("30.25|120.16|西湖路1号",
                r.getStringExtra("latitude") + "|" + r.getStringExtra("longitude") + "|" + r.getStringExtra("address"));
    }

    /**
     * One shared fix; order() and the map checks expect its address and latitude 30.25.
     */
    private static void locate() {
        Host.locate(30.25, 120.16, "杭州", "西湖路1号");
    }

    /**
     * Verified and unverified users get different phone numbers; the fix is set first so every
     * form opened afterwards has a location.
     */
    private static JSONObject login(boolean verified) {
        locate();
        JSONObject u = Host.user(verified ? "13800000001" : "13800000002", verified);
        Host.login(u);
        return u;
    }

    /**
     * Opens MainActivity, switches to the 发单 tab, clicks a tile and returns the Intent it started,
     * without building that activity.
     */
    private static Intent tile(int id) {
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        Host.click(m, R.id.tab_fadan);
        Host.click(m, id);
        return shadowOf(m).getNextStartedActivity();
    }

    private static OrderAddActivity build(Intent i) {
        return Robolectric.buildActivity(OrderAddActivity.class, i).setup().get();
    }

    /**
     * Builds the form directly for a category with type "0", skipping login and the tiles.
     */
    private static OrderAddActivity form(String cid) {
        return build(new Intent(Host.app(), OrderAddActivity.class).putExtra("cid", cid).putExtra("type", "0"));
    }

    /**
     * Ticks the agreement first, because a submit without it is refused, then waits for the screen
     * the submit starts.
     */
    private static Intent submit(OrderAddActivity a) {
        ((CheckBox) a.findViewById(R.id.tongyi_cb)).setChecked(true);
        Host.click(a, R.id.add_order_sub_btn);
        return Host.waitForStarted(a);
    }

    /**
     * Fills the post form with title, 2 workers and a phone, and expects a success toast and the
     * screen to finish.
     */
    private static void post(Intent i) {
        AddZxActivity z = Robolectric.buildActivity(AddZxActivity.class, i).setup().get();
        Host.type(z, R.id.add_zx_title, "找工人");
        Host.type(z, R.id.add_zx_renshu, "2");
        Host.type(z, R.id.add_zx_telphone, "13900000000");
        Host.click(z, R.id.add_zx_sub);
        Host.waitForToast("发布成功");
        assertTrue(z.isFinishing());
    }

    /**
     * Joins ten fields in a fixed order, each followed by "|", and checks only that the result
     * starts with want, so want may list just the leading fields; a failure shows the full string.
     */
    private static JSONObject order(String id, String want) throws Exception {
        JSONObject o = Host.call("GET", API + "orders/show", "id", id).getJSONObject("order_info");
        String got = "";
        for (String k : "title type category_id amount sum_amount time address username telphone latitude".split(" ")) {
            got += o.get(k) + "|";
        }
        assertTrue(got, got.startsWith(want));
        return o;
    }

    /**
     * Returns category name and type of the first entry in a list filtered by category and type,
     * so the entry just posted must come first.
     */
    private static String listed(String list, String cid, String type) throws Exception {
        JSONObject o = Host.call("GET", API + list + "/orders", "category_id", cid, "type", type)
                .getJSONArray("data").getJSONObject(0);
        return o.getString("cat_name") + "|" + o.getString("type");
    }

    /**
     * Compares only the class name of the Intent's component.
     */
    private static void assertStarted(Class<?> cls, Intent i) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }
}
