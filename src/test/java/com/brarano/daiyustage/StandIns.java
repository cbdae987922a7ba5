package com.brarano.daiyustage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.model.LoginUserModel;
import com.brarano.daiyustage.ui.activity.MyApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.ApiServer;

/**
 * The host's part for tests and the run example: starts the API stand-in once per JVM (before the app's
 * Global reads its base URL), routes the two sign-in hosts that the app names by https URL to it, and
 * drives the main looper while the app's background work finishes.
 */
public final class StandIns {
    private static final String[] ROUTED_HOSTS = {"api.weixin.qq.com", "api.weibo.com"};

    private StandIns() {
    }

    public static synchronized ApiServer start() {
        ApiServer server = ApiServer.startOnce();
        if (System.getProperty("stub.routing") == null) {
            System.setProperty("stub.routing", "on");
            final String base = System.getProperty("daiyustage.api.url");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    for (String host : ROUTED_HOSTS) {
                        if (host.equals(u.getHost())) {
                            return new URL(base + u.getFile().substring(1)).openConnection();
                        }
                    }
                    throw new IOException("no route to " + u.getHost() + " on this machine");
                }
            });
        }
        return server;
    }

    /**
     * What a new app process starts with: Robolectric makes a new Application for each test, but the
     * app's static state (the user in memory, the db helper's open database) would outlive it.
     */
    public static void newProcess() throws Exception {
        MyApplication.userInfo = null;
        MyApplication.loginType = MyApplication.VISITORLOGIN;
        for (String name : new String[]{"dbHelper", "dbManager"}) {
            Field field = DBHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        DBHelper.getInstance().deleteUserInfo();
    }

    /** Logs a user in through the app's own model, which stores the user as the login screen does. */
    public static UserInfoEntity login(String mobile, String password) {
        final int[] what = {0};
        new LoginUserModel(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        }).LoginUser(mobile, password, MyApplication.DEVICE_ID, 2);
        waitFor("login of " + mobile, () -> what[0] != 0);
        if (what[0] != 320) {
            fail("login of " + mobile + " failed");
        }
        return MyApplication.userInfo;
    }

    /**
     * A user's tap. xUtils drops a tap that comes within 300 ms (real time) of the one before, which no
     * person does, so the guard forgets the last tap first.
     */
    public static void tap(View view) {
        forgetLastTap();
        view.performClick();
    }

    public static void forgetLastTap() {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock, in small steps) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }
}
