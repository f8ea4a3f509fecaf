/*
 * Drives the account screens end to end under Robolectric: login, registration, WeChat login,
 * password reset and change, logout, text pages, the Me tab, verification, withdrawal, WeChat
 * callbacks and the User model's stored fields. Screens are reached by waiting for the Intent that
 * the previous screen started and building it with open() or next(). Each controller is recorded
 * in opened, so tearDown can destroy it. SMS codes are read from the SMSSDK log tag, and the
 * backend is checked directly through Host.call. The main field keeps the last MainActivity
 * controller, so a test can pause and resume it to make the Me tab reread the stored user.
 */
package com.jalralix.huiyoudan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalralix.huiyoudan.Activity.Orders.OrderAddActivity;
import com.jalralix.huiyoudan.Activity.Users.AboutActivity;
import com.jalralix.huiyoudan.Activity.Users.ForgetActivity;
import com.jalralix.huiyoudan.Activity.Users.LoginActivity;
import com.jalralix.huiyoudan.Activity.Users.RePwdActivity;
import com.jalralix.huiyoudan.Activity.Users.RegActivity;
import com.jalralix.huiyoudan.Activity.Users.RenZhengActivity;
import com.jalralix.huiyoudan.Activity.Users.SetActivity;
import com.jalralix.huiyoudan.Activity.Users.SetTelActivity;
import com.jalralix.huiyoudan.Activity.Users.TixianActivity;
import com.jalralix.huiyoudan.Models.User;
import com.jalralix.huiyoudan.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * ID is the identity number used for real-name verification; TEL is the phone that every SMS
     * flow sends to.
     */
    private static final String TEL = "13800000001", API = "https://app.example/api/", ID = "11010519491231002X";
    /**
     * Every controller built through open() or me() is added here, so tearDown can take each one
     * through pause, stop and destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set by me(); the tests pause and resume it so the Me tab refreshes after a login or logout.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        Host.backend();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** Log in by phone and password from the Me tab; empty fields are refused. */
    @Test
    public void logsInByPhoneFromMeTab() {
        // Creates the account on the backend without logging it in.
        Host.user(TEL, false);
        MainActivity m = me();
        assertEquals("点击登录", Host.text(m, R.id.user_tel));
        Host.click(m, R.id.user_tel);
        LoginActivity l = next(m, LoginActivity.class);
        // Submitting with both fields empty is refused.
        Host.click(l, R.id.login_sub);
        Host.waitForToast("请输入完整");
        Host.type(l, R.id.login_tel, TEL);
        // "pw" + TEL is the password the account is checked with here and in changesPassword.
        Host.type(l, R.id.login_pwd, "pw" + TEL);
        shadowOf(l).setCurrentFocus(l.findViewById(R.id.login_pwd));
        Host.click(l, R.id.login_sub);
        Host.waitForToast("登录成功");
        assertTrue(l.isFinishing());
        // Pause and resume make the Me tab read the newly stored user.
        main.pause().resume();
        assertEquals(TEL, Host.text(m, R.id.user_tel));
    }

    /** Register by phone, SMS code and password, logged in afterwards; mismatched passwords are refused. */
    @Test
    public void registersWithSmsCode() {
        LoginActivity l = login();
        Host.click(l, R.id.login_go_reg);
        RegActivity r = next(l, RegActivity.class);
        Host.type(r, R.id.login_tel, TEL);
        // The submit button is enabled only while the phone has the full length; dropping one
        // digit disables it.
        assertTrue(r.findViewById(R.id.login_sub).isEnabled());
        Host.type(r, R.id.login_tel, TEL.substring(1));
        assertFalse(r.findViewById(R.id.login_sub).isEnabled());
        confirmSms(r, R.id.login_tel, R.id.login_sub, R.id.login_smscode);
        // The password fields appear only after the SMS code has been accepted.
        visible(r, R.id.reg_pwd);
        Host.type(r, R.id.reg_pwd, "secret1");
        Host.type(r, R.id.again_reg_pwd, "secret2");
        Host.click(r, R.id.login_sub);
        Host.waitForToast("两次输入的密码不一致");
        Host.type(r, R.id.again_reg_pwd, "secret1");
        Host.click(r, R.id.login_sub);
        Host.waitForToast("注册成功");
        assertTrue(r.isFinishing());
        // The backend accepts the new password, and the app has stored the user as logged in.
        assertEquals("success", login(TEL, "secret1"));
        assertEquals(TEL, new User(Host.app()).getTelphone());
    }

    /**
     * An unbound WeChat account binds a phone by SMS code; once the binding screen is gone, a later SMS code
     * (a password reset) logs nobody in; the bound account then logs in directly.
     */
    @Test
    public void logsInByWeChat() {
        LoginActivity l = login();
        // An account with no bound phone leads to the phone-binding screen.
        Host.click(l, R.id.wx_login);
        SetTelActivity s = next(l, SetTelActivity.class);
        confirmSms(s, R.id.set_tel, R.id.set_tel_sub, R.id.settel_smscode);
        Host.waitForToast("登录成功");
        assertTrue(s.isFinishing());
        // The stored picture comes from the WeChat profile.
        assertEquals("http://app-images.example/header.png", new User(Host.app()).getPic());
        // Destroys the binding screen so it cannot react to the SMS confirmation of the reset
        // below.
        close(s);
        new User(Host.app()).logout();
        ForgetActivity f = open(ForgetActivity.class, new Intent(Host.app(), ForgetActivity.class));
        confirmSms(f, R.id.forget_tel, R.id.forget_sub, R.id.forget_smscode);
        RePwdActivity p = next(f, RePwdActivity.class);
        Host.type(p, R.id.newPwd_Txt, "newpw");
        Host.click(p, R.id.save_repwd_btn);
        Host.waitForToast("修改成功");
        // Confirming an SMS code for a password reset must not log anyone in.
        assertFalse(new User(Host.app()).isLogin());
        LoginActivity again = login();
        Host.click(again, R.id.wx_login);
        // Now that the account is bound, WeChat login finishes the login screen without opening
        // another one.
        Host.waitFor(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(TEL, new User(Host.app()).getTelphone());
    }

    /** Reset a forgotten password through an SMS-verified phone; a wrong code and no password are refused. */
    @Test
    public void resetsForgottenPassword() {
        Host.user(TEL, false);
        LoginActivity l = login();
        Host.click(l, R.id.login_go_forget);
        ForgetActivity f = next(l, ForgetActivity.class);
        confirmSms(f, R.id.forget_tel, R.id.forget_sub, R.id.forget_smscode);
        RePwdActivity p = next(f, RePwdActivity.class);
        // On the reset path the old-password field is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.oldPwd_Txt).getVisibility());
        Host.click(p, R.id.save_repwd_btn);
        // An empty new password is refused.
        Host.waitForToast("请重新填写");
        Host.type(p, R.id.newPwd_Txt, "newpw");
        Host.click(p, R.id.save_repwd_btn);
        Host.waitForToast("修改成功");
        assertEquals("success", login(TEL, "newpw"));
    }

    /** Change the password from Me > 设置; empty fields and a wrong old password are refused; no password is logged. */
    @Test
    public void changesPassword() {
        Host.login(Host.user(TEL, false));
        MainActivity m = me();
        Host.click(m, R.id.set_ly);
        SetActivity s = next(m, SetActivity.class);
        Host.click(s, R.id.idSetLy);
        RePwdActivity p = next(s, RePwdActivity.class);
        Host.type(p, R.id.newPwd_Txt, "newpw");
        Host.click(p, R.id.save_repwd_btn);
        // A missing old password is refused.
        Host.waitForToast("请重新填写");
        Host.type(p, R.id.oldPwd_Txt, "wrong");
        Host.click(p, R.id.save_repwd_btn);
        // A wrong old password is refused by the backend.
        Host.waitForToast("修改失败");
        Host.type(p, R.id.oldPwd_Txt, "pw" + TEL);
        Host.click(p, R.id.save_repwd_btn);
        Host.waitForToast("修改成功");
        assertTrue(p.isFinishing());
        assertEquals("success", login(TEL, "newpw"));
        // No log message may contain the new or the old password.
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
            assertFalse(i.msg, i.msg.contains("newpw") || i.msg.contains("pw" + TEL));
        }
    }

    /** Log out from 设置: the user is cleared, Me asks to log in, the button is hidden afterwards. */
    @Test
    public void logsOut() {
        Host.login(Host.user(TEL, false));
        MainActivity m = me();
        Host.click(m, R.id.set_ly);
        SetActivity s = next(m, SetActivity.class);
        assertEquals(View.VISIBLE, s.findViewById(R.id.logout_btn).getVisibility());
        Host.click(s, R.id.logout_btn);
        assertTrue(s.isFinishing());
        assertFalse(new User(Host.app()).isLogin());
        // Resuming makes the Me tab show the logged-out prompt again.
        main.pause().resume();
        assertEquals("点击登录", Host.text(m, R.id.user_tel));
        Host.click(m, R.id.set_ly);
        // When nobody is logged in, the settings screen hides the logout button.
        assertEquals(View.GONE, next(m, SetActivity.class).findViewById(R.id.logout_btn).getVisibility());
    }

    /** The service, about, agreement and publishing-terms pages from their four entry points. */
    @Test
    public void showsTextPages() {
        Host.login(Host.user(TEL, false));
        MainActivity m = me();
        Host.click(m, R.id.kefu_ly);
        page(next(m, AboutActivity.class), "客服中心", R.string.page_kefu_text);
        Host.click(m, R.id.set_ly);
        SetActivity s = next(m, SetActivity.class);
        Host.click(s, R.id.about_ly);
        page(next(s, AboutActivity.class), "关于我们", R.string.page_about_text);
        Host.click(s, R.id.xieyi_ly);
        page(next(s, AboutActivity.class), "用户协议", R.string.page_xieyi_text);
        // The publishing-terms page is reached from the order form, through the same MainActivity.
        Host.click(m, R.id.tab_fadan);
        Host.click(m, R.id.col_zdg_ly);
        OrderAddActivity o = next(m, OrderAddActivity.class);
        Host.click(o, R.id.tongyi_xuzhi);
        page(next(o, AboutActivity.class), "用户发单须知", R.string.page_xuzhi_text);
    }

    /** The Me tab shows the phone and picture, and the verification state the backend reports. */
    @Test
    public void meTabShowsPhonePictureAndVerification() {
        JSONObject u = Host.user(TEL, false);
        Host.login(u);
        // Verification is posted to the backend before the Me tab opens, so the state shown must
        // come from the backend.
        Host.call("POST", API + "users/renzheng", "id", u.optString("id"), "name", "张三", "number", ID);
        MainActivity m = me();
        assertEquals(TEL, Host.text(m, R.id.user_tel));
        SimpleDraweeView pic = m.findViewById(R.id.user_headimg);
        assertTrue(pic.getController().toString().contains("http://images.example/header.png"));
        // The state arrives from the backend after the tab shows, so the test waits for it.
        Host.waitForText((TextView) m.findViewById(R.id.user_renzheng), "已认证");
        // The fetched state is also stored on the User as 1.
        assertEquals(1, new User(Host.app()).getIs_renzheng());
    }

    /** Real-name verification from the Me tab; the backend then counts the user as verified. */
    @Test
    public void verifiesRealName() {
        JSONObject u = Host.user(TEL, false);
        Host.login(u);
        MainActivity m = me();
        Host.click(m, R.id.renzheng_ly);
        RenZhengActivity r = next(m, RenZhengActivity.class);
        // Before verification the input section is shown.
        assertEquals(View.VISIBLE, r.findViewById(R.id.no_renzheng).getVisibility());
        Host.type(r, R.id.input_user_realname, "张三");
        Host.type(r, R.id.input_user_number, ID);
        Host.click(r, R.id.rz_sub);
        // After submitting, the verified section appears and shows the name and number that were
        // entered.
        visible(r, R.id.have_renzheng);
        assertEquals(View.GONE, r.findViewById(R.id.no_renzheng).getVisibility());
        assertEquals("张三", Host.text(r, R.id.user_realname));
        assertEquals(ID, Host.text(r, R.id.user_number));
        JSONObject info = Host.call("GET", API + "userinfo", "user_id", u.optString("id")).optJSONObject("data");
        assertEquals(1, info.optInt("is_renzheng"));
    }

    /** Withdraw earnings to a bank account; zero and more than the balance are refused, a failed request can be sent again, WeChat is hidden. */
    @Test
    public void withdrawsEarnings() {
        JSONObject boss = Host.user("13900000009", true), u = Host.user(TEL, true);
        // An order of 50 per hour for 2 hours pays 100.
        String id = Host.order(boss, "category_id", "1", "title", "搬家", "amount", "50", "manhour", "2");
        Host.call("POST", API + "orders/jiedan", "user_id", u.optString("id"), "id", id);
        // Once the worker has taken the order and the boss has rated it, the worker's balance is
        // 100, which the hint reports as the withdrawal limit.
        Host.call("POST", API + "orders/rate", "user_id", boss.optString("id"), "id", id, "rate", "5");
        Host.login(u);
        MainActivity m = me();
        Host.click(m, R.id.qianbao_ly);
        TixianActivity t = next(m, TixianActivity.class);
        EditText v = t.findViewById(R.id.tixian_val);
        Host.waitFor(() -> "最多能提现100.00元".equals(String.valueOf(v.getHint())));
        // The WeChat payout option is hidden.
        assertEquals(View.GONE, t.findViewById(R.id.type_wx).getVisibility());
        Host.type(t, R.id.username, "张三");
        Host.type(t, R.id.bankname, "工商银行");
        Host.type(t, R.id.bankcard, "6222020000000000");
        Host.type(t, R.id.tel, TEL);
        v.setText("0");
        Host.click(t, R.id.submit_tixian);
        // A zero amount is refused.
        Host.waitForToast("提现金额不能为0");
        v.setText("150");
        Host.click(t, R.id.submit_tixian);
        // 150 is more than the balance of 100 and is refused.
        Host.waitForToast("余额不足");
        v.setText("40");
        // Makes the withdrawal request fail; the same request succeeds below.
        BackendServer.fail("POST /api/amount");
        Host.click(t, R.id.submit_tixian);
        Host.waitForToast("网络错误");
        // After the failure the submit button is enabled again, so the request can be sent again.
        assertTrue(t.findViewById(R.id.submit_tixian).isEnabled());
        shadowOf(t).setCurrentFocus(v);
        Host.click(t, R.id.submit_tixian);
        Host.waitForToast("提现申请已提交");
        assertTrue(t.isFinishing());
        // 100 − 40 leaves "60.00" on the backend.
        assertEquals("60.00", Host.call("GET", API + "amount", "user_id", u.optString("id")).optString("amount"));
    }

    /** WeChat's message shows its app-extension text; WeChat's request opens the app. */
    @Test
    public void answersWeChat() {
        Intent i = new Intent(Host.app(), WXEntryActivity.class);
        // Builds a copy of the Intent for the "show" request, so the later putExtra on i does not
        // carry wx_ext_info over.
        open(WXEntryActivity.class, new Intent(i).putExtra("wx_request", "show").putExtra("wx_ext_info", "你好"));
        Host.waitForToast("你好");
        // The "get" request answers by starting MainActivity.
        WXEntryActivity w = open(WXEntryActivity.class, i.putExtra("wx_request", "get"));
        assertEquals(MainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    /** User: saved fields, a record without headimgurl, the masked phone (also of 12 characters), login only for id > 0, logout clears all. */
    @Test
    public void userKeepsItsRules() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        User u = new User(Host.app());
        // org.json accepts unquoted keys and single-quoted values in this lenient form.
        u.setVal(new JSONObject("{id:5,telphone:'+86 138 0013 8000',headimgurl:'h.png',amount:'12.5',"
                + "is_renzheng:1,chengxin:'7'}"));
        // The instance that received the record returns chengxin, but a fresh User reads null, so
        // chengxin is not stored.
        assertEquals("7", u.getChengxin());
        User s = new User(Host.app());
        assertTrue(s.isLogin());
        // "+86 138 0013 8000" is shown as its first four characters, "****" and its last three:
        // "+86 ****000".
        assertEquals("+86 ****000", s.getTelphone());
        prefs.edit().putString("telphone", "+86138001380").commit();
        // A 12-character phone shows only its first four characters and "****": "+861****".
        assertEquals("+861****", s.getTelphone());
        assertEquals("h.png", s.getPic());
        assertEquals("12.5", prefs.getString("amount", ""));
        assertEquals(1, s.getIs_renzheng());
        assertNull(s.getChengxin());
        // The record lacks fields that setVal reads, so it throws JSONException; the id stays 5
        // both in the instance and in a fresh User, so nothing of the record is written.
        try {
            s.setVal(new JSONObject("{id:9,telphone:'13800000009'}"));
            fail();
        } catch (JSONException e) {
            assertEquals(5, s.getId());
            assertEquals(5, new User(Host.app()).getId());
        }
        // An id of -1 counts as logged out, and an empty picture URL is accepted.
        u.setVal(new JSONObject("{id:-1,headimgurl:''}"));
        assertFalse(s.isLogin());
        prefs.edit().putString("tx_username", "张三").commit();
        // Logout removes every stored preference, including keys that User did not write, such as
        // tx_username.
        u.logout();
        assertTrue(prefs.getAll().isEmpty());
    }

    private MainActivity me() {
        // Sets a Beijing fix before MainActivity is built, so the home screen has a location.
        Host.locate(39.9, 116.4, "北京市", "长安街");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        Host.click(main.get(), R.id.tab_me);
        return main.get();
    }

    private LoginActivity login() {
        return open(LoginActivity.class, new Intent(Host.app(), LoginActivity.class));
    }

    /**
     * Logs in against the backend directly and returns its state, without any screen.
     */
    private static String login(String tel, String password) {
        return Host.call("POST", API + "login", "telphone", tel, "password", password).optString("state");
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Destroys an activity that the test opened, as the system does once it has finished. */
    private void close(Activity a) {
        // Returns right after the removal, so the loop never goes on over the changed list.
        for (ActivityController<?> c : opened) {
            if (c.get() == a) {
                c.pause().stop().destroy();
                opened.remove(c);
                return;
            }
        }
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // Waits for the Intent the screen started, checks its target class, then builds and
        // records that activity.
        Intent intent = Host.waitForStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** The code the SMS stand-in sent to TEL, once the screen shows its code field. */
    private static String code(Activity a, int field) {
        // The code field appears once the code has been sent, so the last SMSSDK log line is the
        // message for this request.
        visible(a, field);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg.startsWith(TEL + " "));
        // The log line reads TEL, a space and the code; everything after the space is returned.
        return msg.substring(TEL.length() + 1);
    }

    /** Asks for an SMS code for TEL on a screen, submits a wrong code (refused, the button stays usable), then the code that came. */
    private static void confirmSms(Activity a, int tel, int sub, int field) {
        Host.type(a, tel, TEL);
        Host.click(a, sub);
        String c = code(a, field);
        // Appending "1" gives a code that is one digit too long, and so always wrong.
        Host.type(a, field, c + "1");
        Host.click(a, sub);
        Host.waitForToast("验证码错误");
        // After the wrong code the submit button must still be enabled, so the right code can be
        // sent.
        assertTrue(a.findViewById(sub).isEnabled());
        Host.type(a, field, c);
        Host.click(a, sub);
    }

    private static void page(Activity a, String title, int text) {
        assertEquals(title, Host.text(a, R.id.title));
        // The page body must match the string resource for that page.
        assertEquals(a.getString(text), Host.text(a, R.id.about_content));
    }

    private static void visible(Activity a, int id) {
        // Waits, because the view is shown only after a background step has finished.
        Host.waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }
}
