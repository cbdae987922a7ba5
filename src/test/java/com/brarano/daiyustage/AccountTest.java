/*
 * Exercises registration, login, forgotten password, visitor browsing and logout under
 * Robolectric, against the ApiServer in SERVER. Screens are driven through their views: type fills
 * an EditText, click taps after idle(100), and toastAfter clicks and returns the next Toast.
 * follow and next check which activity a screen started. register, loginFails and logOut call the
 * app's models directly with a main-looper Handler and wait for its reply. Each test uses its own
 * mobile number, and the server accepts 13800000001 with password 123456 without any test
 * registering it.
 */
package com.brarano.daiyustage;

import static com.brarano.daiyustage.LaunchTest.down;
import static com.brarano.daiyustage.LaunchTest.errorPage;
import static com.brarano.daiyustage.LaunchTest.idle;
import static com.brarano.daiyustage.LaunchTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.model.LoginUserModel;
import com.brarano.daiyustage.model.RegisterUserModel;
import com.brarano.daiyustage.model.SmsSendModel;
import com.brarano.daiyustage.ui.activity.ForgetpassUserActivity;
import com.brarano.daiyustage.ui.activity.MainViewOriginalActivity;
import com.brarano.daiyustage.ui.activity.MineViewActivity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.ui.activity.SettingActivity;
import com.brarano.daiyustage.ui.activity.UserLoginActivity;
import com.brarano.daiyustage.ui.activity.UserLoginAllActivity;
import com.brarano.daiyustage.ui.activity.UserRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import stub.server.ApiServer;

/** Register, log in, forgot password, visitor, log out. Mobiles 1391000xxxx. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Static, so StandIns.start() runs once when the class loads and every test shares the same
     * server; SERVER.smsCode and SERVER.user read what it holds for a number.
     */
    private static final ApiServer SERVER = StandIns.start();

    @Before
    public void setUp() throws Exception {
        StandIns.newProcess();
    }

    /** Builds the activity that one started (its next started intent). */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // started activity is seen once, and a later null means nothing more was started. If
        // nothing was started, intent is null and the next line throws NullPointerException rather
        // than failing the assertion. setup() takes the new activity through create, start and
        // resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        idle(100);
        StandIns.tap(a.findViewById(id));
    }

    /** Clicks and, when the click goes to the stand-in, waits for the toast it ends with. */
    private static String toastAfter(Activity a, int id) {
        // Clearing the Toast record first makes the wait end only on a Toast raised by this click,
        // not one left from an earlier step. Checks that the app rejects before any request
        // instead read getTextOfLatestToast right after click.
        ShadowToast.reset();
        click(a, id);
        StandIns.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String sendCode(Activity a, String mobile) {
        type(a, R.id.et_phonecode, mobile);
        assertEquals("验证码已发送", toastAfter(a, R.id.tv_identifycode));
        // The code is read back from SERVER for this number, so tests never depend on how codes
        // are chosen.
        return SERVER.smsCode(mobile);
    }

    private static void fill(Activity a, String mobile, String password, String again, String code, boolean agreed) {
        type(a, R.id.et_phonecode, mobile);
        type(a, R.id.et_password, password);
        // The confirmation field is et_affirmPassword on ForgetpassUserActivity and
        // et_confirmpassword elsewhere. Every field and the agreement box are set on each call, so
        // one case never inherits another's input.
        type(a, a instanceof ForgetpassUserActivity ? R.id.et_affirmPassword : R.id.et_confirmpassword, again);
        type(a, R.id.et_identifycode, code);
        ((CheckBox) a.findViewById(R.id.ck_greement)).setChecked(agreed);
    }

    /** Registers through the app's models (as the register screen does); the user is stored. */
    private static UserInfoEntity register(String mobile, String password) {
        // what is a one-element array so the anonymous Handler can write it. It keeps only the
        // latest message's what, and each wait compares that value. The result is
        // MyApplication.userInfo as the register model leaves it.
        final int[] what = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        new SmsSendModel(handler).SendSms(mobile);
        StandIns.waitFor("sms", () -> what[0] == UserRegisterActivity.MSG_SMS_SEND_SUCCEED);
        new RegisterUserModel(handler).RegisterUser(mobile, password, SERVER.smsCode(mobile), MyApplication.DEVICE_ID, 2);
        StandIns.waitFor("register", () -> what[0] == UserRegisterActivity.MSG_REGISTER_SUCCEEN);
        return MyApplication.userInfo;
    }

    /** The app's LoginUserModel (its login or logout) against the stand-in: null on success, else the message. */
    private static String model(boolean login, String mobileOrToken, String password) {
        final Message[] reply = {null};
        LoginUserModel model = new LoginUserModel(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message because the Looper recycles the delivered
                // Message once handleMessage returns, which would clear what and obj before they
                // are read.
                reply[0] = Message.obtain(msg);
            }
        });
        if (login) model.LoginUser(mobileOrToken, password, MyApplication.DEVICE_ID, 2);
        else model.LogoutUser(mobileOrToken, 1);
        StandIns.waitFor("the stand-in", () -> reply[0] != null);
        // Login counts as successful only when what equals 320, and logout when it equals
        // LoginUserModel.LOGOUT_SUCCESS. Any other reply returns its obj as text, or "null" when
        // obj is absent.
        int ok = login ? 320 : LoginUserModel.LOGOUT_SUCCESS;
        return reply[0].what == ok ? null : String.valueOf(reply[0].obj);
    }

    private static String loginFails(String mobile, String password) {
        // Returns null when the login succeeds, so assertNull on it asserts a successful login;
        // any other result is the reply's message.
        return model(true, mobile, password);
    }

    private static String logOut(String token) {
        return model(false, token, null);
    }

    private static UserLoginAllActivity chooser() {
        return Robolectric.buildActivity(UserLoginAllActivity.class).setup().get();
    }

    /**
     * Walks chooser, register screen, code request, form and submit. It then checks that the main
     * list was started, that the server holds the typed password exactly, and that the user is in
     * MyApplication.userInfo and in the database.
     */
    @Test
    public void registerFromTheChooserStoresTheUserAndOpensTheVideoList() {
        UserLoginAllActivity chooser = chooser();
        click(chooser, R.id.bt_to_registerview);
        UserRegisterActivity reg = follow(chooser, UserRegisterActivity.class);
        String code = sendCode(reg, "13910000001");
        fill(reg, "13910000001", "pass01", "pass01", code, true);
        assertEquals("注册成功", toastAfter(reg, R.id.bt_register));
        assertEquals(MainViewOriginalActivity.class.getName(), next(reg));
        assertEquals("pass01", SERVER.user("13910000001").get("password"));
        assertEquals("13910000001", MyApplication.userInfo.getMobile());
        assertEquals("13910000001", DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getMobile());
    }

    @Test
    public void registerChecksEachInputBeforeSending() {
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        String m = "13910000002";
        // Each row is mobile, password, confirmation, agreement and the expected Toast, with
        // exactly one input wrong: no agreement, a 10-digit number, a leading 2, passwords of 5
        // and 19 characters, or a mismatched confirmation.
        Object[][] cases = {
                {m, "pass01", "pass01", false, "请先同意用户协议"},
                {"1391000000", "pass01", "pass01", true, "请输入正确的手机号"},
                {"23910000002", "pass01", "pass01", true, "请输入正确的手机号"},
                {m, "pass1", "pass1", true, "密码须为6到18位"},
                {m, "pass01pass01pass01x", "pass01pass01pass01x", true, "密码须为6到18位"},
                {m, "pass01", "pass02", true, "两次输入的密码不一致"}};
        for (Object[] c : cases) {
            fill(reg, (String) c[0], (String) c[1], (String) c[2], "000000", (Boolean) c[3]);
            ShadowToast.reset();
            click(reg, R.id.bt_register);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // Asking for a code with a 10-digit number only shows the Toast, and no user is stored
        // anywhere in this test.
        type(reg, R.id.et_phonecode, "1391000000");
        ShadowToast.reset();
        click(reg, R.id.tv_identifycode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.tv_identifycode).isClickable());   // no countdown started
        assertNull(MyApplication.userInfo);
    }

    @Test
    public void theCodeButtonCountsDownAndTheStandInJudgesCodeAndNumber() {
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        TextView button = (TextView) reg.findViewById(R.id.tv_identifycode);
        String code = sendCode(reg, "13910000003");
        assertFalse(button.isClickable());
        // After one second the label reads 重新发送 followed by 59 or 58, depending on how the
        // countdown lines up with the idle time. After sixty more seconds it is back to 重新发送 and
        // clickable.
        idle(1000);
        assertTrue(button.getText().toString().matches("重新发送5[89]"));
        idle(60000);
        assertEquals("重新发送", button.getText().toString());
        assertTrue(button.isClickable());
        // lengths 6 and 18 pass the app's checks: the stand-in judges the code
        String wrong = code.equals("000000") ? "000001" : "000000";
        fill(reg, "13910000003", "pass01pass01pass01", "pass01pass01pass01", wrong, true);
        assertEquals("验证码错误", toastAfter(reg, R.id.bt_register));
        fill(reg, "13800000001", "pass01", "pass01", wrong, true);   // the stand-in checks the number first
        assertEquals("该手机号已注册", toastAfter(reg, R.id.bt_register));
        fill(reg, "13910000003", "pass01", "pass01", code, true);
        // With down(...) applied to user/register, the screen shows 注册失败, the server has no user
        // for the number, and no screen is started.
        down(() -> assertEquals("注册失败", toastAfter(reg, R.id.bt_register)), "user/register");
        assertNull(SERVER.user("13910000003"));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    /**
     * Logging in from the chooser sets MyApplication.loginType to ACCOUNTLOGIN and stores the user
     * in memory and in the database.
     */
    @Test
    public void logInFromTheChooserStoresTheUserAndOpensTheVideoList() {
        UserLoginAllActivity chooser = chooser();
        click(chooser, R.id.bt_to_loginview);
        UserLoginActivity login = follow(chooser, UserLoginActivity.class);
        type(login, R.id.et_phonecode, "13800000001");
        type(login, R.id.et_password, "123456");
        assertEquals("登录成功", toastAfter(login, R.id.bt_login));
        assertEquals(MainViewOriginalActivity.class.getName(), next(login));
        assertEquals(MyApplication.ACCOUNTLOGIN, MyApplication.loginType);
        assertEquals("13800000001", MyApplication.userInfo.getMobile());
        assertEquals("13800000001", DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getMobile());
    }

    @Test
    public void logInChecksTheInputAndShowsTheStandInsMessage() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // Rows are mobile, password and expected Toast. A 10-digit number or a leading 2 is
        // refused, as are passwords of 5 or 19 characters.
        String[][] cases = {{"1380000000", "123456", "请输入正确的手机号"}, {"23800000001", "123456", "请输入正确的手机号"},
                {"13800000001", "12345", "密码须为6到18位"}, {"13800000001", "1234567890123456789", "密码须为6到18位"}};
        for (String[] c : cases) {
            type(login, R.id.et_phonecode, c[0]);
            type(login, R.id.et_password, c[1]);
            ShadowToast.reset();
            click(login, R.id.bt_login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // With a valid form, 654321 reaches the server and its 密码错误 message is shown. With
        // down(...) on user/login the screen shows 登录失败. In neither case is a screen started or a
        // user stored.
        type(login, R.id.et_password, "654321");
        assertEquals("密码错误", toastAfter(login, R.id.bt_login));
        type(login, R.id.et_password, "123456");
        down(() -> assertEquals("登录失败", toastAfter(login, R.id.bt_login)), "user/login");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(MyApplication.userInfo);
        assertNull(DBHelper.getInstance().findUserInfo(UserInfoEntity.class));
    }

    @Test
    public void forgotPasswordSetsTheNewPasswordAndClosesTheScreen() throws Exception {
        // The account is created through the models, not the screens, and StandIns.newProcess() is
        // called again before the forgot-password screens open.
        register("13910000004", "oldpass");
        StandIns.newProcess();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        click(login, R.id.tv_forgetpassword);
        ForgetpassUserActivity forget = follow(login, ForgetpassUserActivity.class);
        String code = sendCode(forget, "13910000004");
        fill(forget, "13910000004", "newpass", "newpass", code, true);
        assertEquals("修改密码成功", toastAfter(forget, R.id.bt_confirm));
        // A successful change finishes the screen. Afterwards the old password is refused with
        // 密码错误 while the new one logs in.
        assertTrue(forget.isFinishing());
        assertEquals("密码错误", loginFails("13910000004", "oldpass"));
        assertNull(loginFails("13910000004", "newpass"));
    }

    @Test
    public void forgotPasswordChecksTheInputAndShowsTheStandInsMessage() throws Exception {
        register("13910000005", "oldpass");
        StandIns.newProcess();
        ForgetpassUserActivity forget = Robolectric.buildActivity(ForgetpassUserActivity.class).setup().get();
        String m = "13910000005";
        // The same single-fault rows as for registration; the last differs from the password by
        // one letter in the confirmation.
        Object[][] cases = {
                {m, "newpass", "newpass", false, "请先同意用户协议"},
                {"1391000000", "newpass", "newpass", true, "请输入正确的手机号"},
                {m, "new01", "new01", true, "密码须为6到18位"},
                {m, "newpass01newpass01x", "newpass01newpass01x", true, "密码须为6到18位"},
                {m, "newpass", "newpast", true, "两次输入的密码不一致"}};
        for (Object[] c : cases) {
            fill(forget, (String) c[0], (String) c[1], (String) c[2], "000000", (Boolean) c[3]);
            ShadowToast.reset();
            click(forget, R.id.bt_confirm);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        String code = sendCode(forget, m);
        // A real code request comes first, so the mismatched code reaches the server and is
        // refused with 验证码错误.
        fill(forget, m, "newpass", "newpass", code.equals("000000") ? "000001" : "000000", true);
        assertEquals("验证码错误", toastAfter(forget, R.id.bt_confirm));
        fill(forget, m, "newpass", "newpass", code, true);
        // Under down(...) on user/forgetpass the screen reports 修改密码失败 and stays open, and the
        // server still holds oldpass.
        down(() -> assertEquals("修改密码失败", toastAfter(forget, R.id.bt_confirm)), "user/forgetpass");
        assertFalse(forget.isFinishing());
        assertEquals("oldpass", SERVER.user(m).get("password"));
    }

    /**
     * Without a user, the main list and the mine screen open, but the head icon and the nickname
     * each lead to the login chooser, and settings hides the logout button.
     */
    @Test
    public void aVisitorBrowsesAndMineSendsThemToTheLoginChooser() {
        UserLoginAllActivity chooser = chooser();
        click(chooser, R.id.tv_randomlook);
        MainViewOriginalActivity list = follow(chooser, MainViewOriginalActivity.class);
        click(list, R.id.img_mine);
        MineViewActivity mine = follow(list, MineViewActivity.class);
        click(mine, R.id.fl_headicon);
        assertEquals(UserLoginAllActivity.class.getName(), next(mine));
        click(mine, R.id.mineview_nickname);
        assertEquals(UserLoginAllActivity.class.getName(), next(mine));
        click(mine, R.id.ll_setting);
        SettingActivity setting = follow(mine, SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.bt_logout).getVisibility());
        assertNull(MyApplication.userInfo);
    }

    @Test
    public void logOutEndsTheTokenClosesEveryScreenAndRestartsAsVisitor() throws Exception {
        // Registers through the models so that a user and its token exist before the screens open;
        // the token is kept to check it after the logout.
        String token = register("13910000006", "pass06").getUser_auth_token();
        MainViewOriginalActivity list = Robolectric.buildActivity(MainViewOriginalActivity.class).setup().get();
        click(list, R.id.img_mine);
        MineViewActivity mine = follow(list, MineViewActivity.class);
        click(mine, R.id.ll_setting);
        SettingActivity setting = follow(mine, SettingActivity.class);
        assertEquals("已退出登录", toastAfter(setting, R.id.bt_logout));
        assertEquals(UserLoginAllActivity.class.getName(), next(setting));
        // The logout closes all three screens that were opened, not only settings, and clears the
        // user from memory and the database.
        assertTrue(list.isFinishing() && mine.isFinishing() && setting.isFinishing());
        assertNull(MyApplication.userInfo);
        assertNull(DBHelper.getInstance().findUserInfo(UserInfoEntity.class));
        assertEquals("登录已失效，请重新登录", logOut(token));   // the token has ended at the stand-in
        // a restart starts as a visitor
        MyApplication.userInfo = null;
        // With userInfo cleared, tapping the countdown text on the splash from LaunchTest.launch()
        // leads to the login chooser.
        Activity splash = LaunchTest.launch();
        idle(2200);
        click(splash, R.id.CountDownText);
        assertEquals(UserLoginAllActivity.class.getName(), next(splash));
    }

    @Test
    public void aFailedLogOutKeepsTheUser() {
        String token = register("13910000007", "pass07").getUser_auth_token();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Both down(...) and errorPage(...) on user/logout give 网络不给力，请检查网络. The token is then
        // ended through the model, so the screen's own logout request is refused and shows 退出登录失败.
        down(() -> assertEquals("网络不给力，请检查网络", toastAfter(setting, R.id.bt_logout)), "user/logout");
        errorPage(() -> assertEquals("网络不给力，请检查网络", toastAfter(setting, R.id.bt_logout)), "user/logout");
        assertNull(logOut(token));   // the token was still alive: now it has ended
        assertEquals("退出登录失败", toastAfter(setting, R.id.bt_logout));
        // After each failure, settings stays open and starts nothing, and the user remains in
        // memory and in the database.
        assertFalse(setting.isFinishing());
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertEquals("13910000007", MyApplication.userInfo.getMobile());
        assertEquals("13910000007", DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getMobile());
    }
}
