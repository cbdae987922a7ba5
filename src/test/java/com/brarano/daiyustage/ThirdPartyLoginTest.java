/*
 * Drives the login chooser's QQ, WeChat and Weibo buttons against the API server that
 * StandIns.start() brings up, and checks where each sign-in ends: the started activity,
 * MyApplication's user and login type, the stored user row and the toasts. Each test begins signed
 * out through StandIns.newProcess(), with the stub.*.account system properties cleared; setUp
 * saves them and restoreAccounts puts them back, so a property one test sets to get a refused or
 * special answer does not reach the next. The successful sign-ins are repeated after a second
 * newProcess() to check that the same uid comes back.
 */
package com.brarano.daiyustage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.ui.activity.MainViewOriginalActivity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.ui.activity.UserLoginAllActivity;
import com.brarano.daiyustage.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Signing in with QQ, WeChat and Weibo from the login chooser. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    static {
        // start() may run from every test class: the server starts once per JVM, and the https
        // routing is installed only on the first call, because URL.setURLStreamHandlerFactory
        // throws if it is set twice.
        StandIns.start();
    }

    private static final String[] ACCOUNTS = {"stub.qq.account", "stub.wechat.account", "stub.weibo.account"};
    /**
     * The values these properties had before the current test, null for one that was unset.
     */
    private final String[] accounts = new String[ACCOUNTS.length];

    @Before
    public void setUp() throws Exception {
        // Clears the in-memory user, the login type, the db helper's static instances and the
        // stored user, so every test starts signed out.
        StandIns.newProcess();
        for (int i = 0; i < ACCOUNTS.length; i++) {
            accounts[i] = System.getProperty(ACCOUNTS[i]);
            // Cleared after saving, so a test sees no account property unless it sets one itself.
            System.clearProperty(ACCOUNTS[i]);
        }
    }

    @After
    public void restoreAccounts() {
        for (int i = 0; i < ACCOUNTS.length; i++) {
            // An unset property is cleared rather than set back, since System.setProperty throws
            // NullPointerException on a null value.
            if (accounts[i] == null) {
                System.clearProperty(ACCOUNTS[i]);
            } else {
                System.setProperty(ACCOUNTS[i], accounts[i]);
            }
        }
    }

    @Test
    public void qqSignInSetsNewUsersProfileAndFindsThemAgain() throws Exception {
        UserInfoEntity user = signIn(R.id.bt_qq_login, MyApplication.QQLOGIN);
        assertEquals("青衣", user.getNickname());
        assertTrue(user.getHeadimg(), user.getHeadimg().endsWith("avatar/a5.png"));
        assertEquals("杭州", user.getCitycode());
        // The user is stored as well as kept in memory: the db helper's row has the same uid.
        assertEquals(user.getUid(), DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getUid());

        // Wipes memory and the stored row; the second sign-in must then get the first uid back
        // from the server.
        StandIns.newProcess();
        UserInfoEntity again = signIn(R.id.bt_qq_login, MyApplication.QQLOGIN);
        assertEquals(user.getUid(), again.getUid());
        assertEquals("青衣", again.getNickname());
    }

    @Test
    public void wechatSignInThroughWXEntrySetsNewUsersProfileAndFindsThemAgain() throws Exception {
        UserInfoEntity user = signIn(R.id.bt_wechat_login, MyApplication.WECHATLOGIN);
        assertEquals("小生", user.getNickname());
        assertTrue(user.getHeadimg(), user.getHeadimg().endsWith("avatar/a7.png"));

        StandIns.newProcess();
        assertEquals(user.getUid(), signIn(R.id.bt_wechat_login, MyApplication.WECHATLOGIN).getUid());
    }

    @Test
    public void weiboSignInKeepsTokenSetsNewUsersProfileAndFindsThemAgain() throws Exception {
        UserInfoEntity user = signIn(R.id.bt_weibo_login, MyApplication.WEIBOLOGIN);
        assertEquals("路人甲", user.getNickname());
        assertTrue(user.getHeadimg(), user.getHeadimg().endsWith("avatar/a6.png"));
        // The Weibo token is kept in the shared preferences file com_weibo_sdk_android.
        SharedPreferences kept = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE);
        assertEquals("5000000001", kept.getString("uid", null));
        assertTrue(kept.getString("access_token", "").length() > 0);
        // expires_in is compared with the current time in milliseconds, so what is kept is an
        // expiry moment, not a duration.
        assertTrue(kept.getLong("expires_in", 0) > System.currentTimeMillis());

        StandIns.newProcess();
        assertEquals(user.getUid(), signIn(R.id.bt_weibo_login, MyApplication.WEIBOLOGIN).getUid());
    }

    @Test
    public void qqAccountRefusedShowsQqFailureAndLogsNobodyIn() throws Exception {
        System.setProperty("stub.qq.account", "nobody");
        click(R.id.bt_qq_login);
        // waitFor runs the main looper until the QQ failure text is the latest toast.
        StandIns.waitFor("QQ failure toast", () -> "qq账号登陆失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNobodyIn();
    }

    /** The session ends before the new QQ user's nickname is set: the login failure toast shows. */
    @Test
    public void failedProfileUpdateShowsFailureAndOpensNoVideoList() throws Exception {
        System.setProperty("stub.qq.account", "xiaodan");
        click(R.id.bt_qq_login);
        // The looper is run one task at a time, not through StandIns.waitFor, so the loop stops as
        // soon as the login answer sets MyApplication.userInfo and before the next queued step
        // sends the nickname update.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (MyApplication.userInfo == null && System.currentTimeMillis() < end) {
            // An empty queue means the background request has not answered yet, so sleep briefly
            // instead of spinning.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        assertNotNull("no login answer", MyApplication.userInfo);
        assertNull(MyApplication.userInfo.getNickname());
        // With the session ended on the server, the nickname update that the app sends next is
        // refused.
        endSession(MyApplication.userInfo.getUser_auth_token());
        StandIns.waitFor("failure toast", () -> "第三方登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity is null: the video list was not opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(MyApplication.userInfo.getNickname());
        // userInfo is set, yet the login type stays the visitor one.
        assertEquals(MyApplication.VISITORLOGIN, MyApplication.loginType);
    }

    @Test
    public void wechatRefusedOrReplayedAnswerLogsNobodyIn() throws Exception {
        System.setProperty("stub.wechat.account", "nobody");
        // The chooser's start here is the WXEntryActivity intent that carries the answer; building
        // that activity performs the login.
        Intent refused = clickAndFollow(R.id.bt_wechat_login);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, refused).setup().get();
        // On a refused answer the entry activity finishes with no toast and starts nothing.
        assertTrue(entry.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNobodyIn();

        // a one-time code that comes again fails at WeChat's token exchange, and so does the login
        System.setProperty("stub.wechat.account", "kanxidemao");
        Intent answer = clickAndFollow(R.id.bt_wechat_login);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // The first use of this answer signs in and opens the video list.
        assertEquals(MainViewOriginalActivity.class.getName(), next().getComponent().getClassName());
        // Signed out again, the very same intent is replayed, so its one-time code is sent a
        // second time.
        StandIns.newProcess();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        StandIns.waitFor("failure toast", () -> "第三方登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNobodyIn();
    }

    @Test
    public void weiboAccountRefusedKeepsNoTokenAndLogsNobodyIn() throws Exception {
        System.setProperty("stub.weibo.account", "nobody");
        click(R.id.bt_weibo_login);
        // The refusal shows no toast and no screen, so there is nothing to wait for: 100 rounds of
        // idling with 10 ms sleeps give the background answer about a second.
        for (int i = 0; i < 100; i++) { // the refusal shows nothing: give it a second
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNobodyIn();
    }

    /** From the login chooser through the service's answer to the video list; the signed-in user. */
    private static UserInfoEntity signIn(int button, int loginType) throws InterruptedException {
        Intent started = clickAndFollow(button);
        // The WeChat button first starts WXEntryActivity, which signs in and finishes itself; only
        // then does the video list start, picked up by next().
        if (button == R.id.bt_wechat_login) {
            assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, started).setup().get().isFinishing());
            started = next();
        }
        assertEquals(MainViewOriginalActivity.class.getName(), started.getComponent().getClassName());
        // The login type must be the one that belongs to this button.
        assertEquals(loginType, MyApplication.loginType);
        return MyApplication.userInfo;
    }

    private static Intent clickAndFollow(int button) throws InterruptedException {
        click(button);
        return next();
    }

    /** Opens the login chooser and clicks the button. */
    private static void click(int button) {
        UserLoginAllActivity activity = Robolectric.buildActivity(UserLoginAllActivity.class).setup().get();
        // StandIns.tap clears xUtils' last-click time first, so its 300 ms guard does not drop a
        // tap that follows an earlier one.
        StandIns.tap(activity.findViewById(button));
    }

    private static Intent next() {
        // One-element array so the lambda can hand the intent out; getNextStartedActivity removes
        // the intent from the queue, so the value it returns must be kept on the first non-null
        // call.
        Intent[] started = new Intent[1];
        StandIns.waitFor("a started activity",
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void assertNobodyIn() throws Exception {
        assertNull(MyApplication.userInfo);
        assertNull(DBHelper.getInstance().findUserInfo(UserInfoEntity.class));
        assertEquals(MyApplication.VISITORLOGIN, MyApplication.loginType);
        // Any activity started and not yet taken off the queue fails here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The server ends the session (as user/logout does). */
    private static void endSession(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("daiyustage.api.url") + "user/logout")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"user_auth_token\":\"" + token + "\",\"type\":2}").getBytes(StandardCharsets.UTF_8));
        }
        // 200 means the server accepted the logout.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
