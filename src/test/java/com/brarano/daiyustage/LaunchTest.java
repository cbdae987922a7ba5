package com.brarano.daiyustage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarano.daiyustage.model.ServersTimeStampModel;
import com.brarano.daiyustage.ui.activity.MainViewOriginalActivity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.ui.activity.SplashActivity;
import com.brarano.daiyustage.ui.activity.UserLoginAllActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.HttpManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The launch, the server-time offset and the splash ads. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    static {
        // Runs once, when the class is loaded, before any test or setUp.
        StandIns.start();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the tests that expect the login chooser count on starting with
        // no user logged in.
        StandIns.newProcess();
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due in that span, so
        // delayed timers fire without real waiting; work on other threads is not advanced by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The stand-in as if down for requests to those paths (they go to a closed port); run, then restore. */
    static void down(Runnable body, String... paths) {
        reroute("http://127.0.0.1:1/", body, paths);
    }

    /**
     * Base URL of the local answering server, built by the first answer call and kept for the rest
     * of the run; null before that.
     */
    private static String answers;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it; one
     * value is shared by every path that answer reroutes.
     */
    private static volatile String reply;
    /** The answer waits for this to be released. */
    static volatile CountDownLatch held = new CountDownLatch(0);

    /** Requests to those paths answered with a proxy's HTML error page (status 200), not JSON; run, then restore. */
    static void errorPage(Runnable body, String... paths) {
        answer("<html><body>502 Bad Gateway</body></html>", body, paths);
    }

    /** Requests to those paths answered with that text (status 200) instead of the stand-in's; run, then restore. */
    static synchronized void answer(String text, Runnable body, String... paths) {
        // Only the first call starts a server; the method is synchronized so two callers can't
        // both see null and start two.
        if (answers == null) {
            try {
                // Port 0 lets the system pick a free port, which is read back below into answers.
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                http.createContext("/", e -> {
                    try {
                        // The default latch has count 0, so this returns at once; a test that sets
                        // a latch of 1 delays its answer until it counts down or 15 s pass, and
                        // the reply goes out either way since the result of await is not checked.
                        held.await(15, TimeUnit.SECONDS);
                    } catch (InterruptedException interrupted) {
                        throw new IOException(interrupted);
                    }
                    // Reads reply when the request arrives, not when answer was called, so a
                    // delayed answer carries the latest text.
                    byte[] page = reply.getBytes(StandardCharsets.UTF_8);
                    // Status 200 with the exact byte length, so the client gets a complete,
                    // successful response whatever the text is.
                    e.sendResponseHeaders(200, page.length);
                    e.getResponseBody().write(page);
                    e.close();
                });
                // Nothing here stops the server; it serves every later answer call in the JVM.
                http.start();
                answers = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // Set before the body runs, so the first rerouted request already gets this text.
        reply = text;
        reroute(answers, body, paths);
    }

    private static void reroute(String base, Runnable body, String... paths) {
        // Kept so the proxy can pass each call on to it and the finally can put it back.
        final HttpManager real = x.http();
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(),
                new Class<?>[]{HttpManager.class}, (proxy, method, args) -> {
                    // Only RequestParams arguments are changed; every call still goes on to the
                    // real manager.
                    for (Object a : args) {
                        if (a instanceof RequestParams) {
                            RequestParams p = (RequestParams) a;
                            for (String path : paths) {
                                if (p.getUri().endsWith("/" + path)) p.setUri(base + path);
                            }
                        }
                    }
                    return method.invoke(real, args);
                }));
        try {
            body.run();
        } finally {
            x.Ext.setHttpManager(real);
        }
    }

    /** The manifest's launcher, started as the system starts it. */
    static SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails if the manifest's launcher is any other activity.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the splash through create, start, postCreate and resume, as a launch does.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    static ViewPager pager(Activity splash) {
        return (ViewPager) splash.findViewById(R.id.vp_advertisement);
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call sees the
        // following start or null.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launchWithoutUserShowsTheAdsThenTheLoginChooser() {
        SplashActivity splash = launch();
        idle(2200);
        StandIns.waitFor("the ads", () -> pager(splash).getAdapter().getCount() == 3);
        // With 2.2 s already passed, 10.1 s more takes the clock to 12.3 s, beyond the countdown,
        // by when the splash has started the login chooser and is finishing.
        idle(10100);
        assertEquals(UserLoginAllActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchWithStoredUserSkipsToTheVideoList() {
        StandIns.login("13800000001", "123456");
        MyApplication.userInfo = null;   // a new process: only the db keeps the user
        SplashActivity splash = launch();
        idle(2200);
        // A tap on the countdown text skips the rest of the ads.
        StandIns.tap(splash.findViewById(R.id.CountDownText));
        assertEquals(MainViewOriginalActivity.class.getName(), next(splash));
        // The user was read back from the db, since userInfo was cleared above.
        assertEquals("13800000001", MyApplication.userInfo.getMobile());
    }

    @Test
    public void dotsFollowThePageAndTheCountdownCountsDown() {
        SplashActivity splash = launch();
        TextView countDown = (TextView) splash.findViewById(R.id.CountDownText);
        idle(2200);
        assertTrue(countDown.isShown());
        // At 2.2 s the text shows 9; after 8 s more, at 10.2 s, it shows 1 and nothing has
        // started; within the next 2 s the login chooser starts.
        assertEquals("跳过广告 9 s", countDown.getText().toString());
        StandIns.waitFor("the ads", () -> pager(splash).getAdapter().getCount() == 3);
        pager(splash).setCurrentItem(1, false);
        assertTrue(((RadioButton) splash.findViewById(R.id.rb_second)).isChecked());
        pager(splash).setCurrentItem(2, false);
        assertTrue(((RadioButton) splash.findViewById(R.id.rb_third)).isChecked());
        assertFalse(((RadioButton) splash.findViewById(R.id.rb_first)).isChecked());
        idle(8000);   // the countdown ran from 2.1 s for 10.1 s
        assertEquals("跳过广告 1 s", countDown.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(2000);
        assertEquals(UserLoginAllActivity.class.getName(), next(splash));
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        for (long shown : new long[]{1000, 2200}) {   // before the ads are asked for, and in the countdown
            held = new CountDownLatch(1);   // the server's refusal of the ads comes after back
            answer("{\"success\":false,\"message\":\"没有广告\"}", () -> {
                // Built without the launch intent; the splash is backed out of and destroyed
                // before its ad answer is released.
                ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
                idle(shown);
                splash.get().onBackPressed();
                splash.pause().stop().destroy();
                // Released only after destroy, so the refusal reaches a splash that is gone; held
                // stays at count 0 afterwards, so later answers are not delayed.
                held.countDown();
                // At 1 s the ads have not been asked for, so there is no refusal to wait for; at
                // 2.2 s the test waits until the refusal was logged under that tag.
                if (shown > 2100) {
                    StandIns.waitFor("the refusal", () -> !ShadowLog.getLogsForTag("wangshengonresultadvertisement").isEmpty());
                }
                // 12.5 s more covers the whole countdown; a destroyed splash must still start
                // nothing.
                idle(12500);
                assertNull(next(splash.get()));
            }, "advertisement/list");
        }
    }

    @Test
    public void withTheStandInDownOrNoAdsInItsAnswerTheDefaultPictureStaysAndTheCountdownRuns() {
        Runnable splashRuns = () -> {
            SplashActivity splash = launch();
            idle(2200);
            StandIns.waitFor("the failed ad request", () -> pager(splash).getAdapter().getCount() == 1);
            ImageView page = (ImageView) pager(splash).getChildAt(0);
            // One page, made from the default picture's resource, whichever way the ad request
            // failed.
            assertEquals(R.mipmap.splash_default, shadowOf(page.getDrawable()).getCreatedFromResId());
            idle(10100);
            assertEquals(UserLoginAllActivity.class.getName(), next(splash));
        };
        // The same checks run first with the request unable to connect, then with a success answer
        // that holds no ad list.
        down(splashRuns, "advertisement/list");
        answer("{\"success\":true}", splashRuns, "advertisement/list");
    }

    @Test
    public void theServerTimeOffsetIsKeptWhetherTheServerIsBehindOrAhead() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        for (int offset : new int[]{-3600, 3600}) {   // the app's start with the server an hour behind, then a request an hour ahead
            // 0 marks the offset as not yet set, which the wait below relies on.
            MyApplication.cacheTimeStamp = 0;
            System.setProperty("stub.server.clockOffset", "" + offset);
            try {
                // Only the positive offset sends a request of its own.
                if (offset > 0) new ServersTimeStampModel(app.appHanlder).getServersTimeStamp();
                StandIns.waitFor("the offset", () -> MyApplication.cacheTimeStamp != 0);
            } finally {
                System.clearProperty("stub.server.clockOffset");
            }
            // The kept value is the negative of the server's shift: -3600 must give 3599 to 3601,
            // and 3600 must give -3601 to -3599; the one second of slack covers a tick between the
            // two clock readings.
            assertTrue("" + MyApplication.cacheTimeStamp, Math.abs(MyApplication.cacheTimeStamp + offset) <= 1);
        }
    }

    @Test
    public void aFailedTimeRequestShowsTheFailureAndLeavesTheOffset() {
        // 42 is a marker: any write of a new offset would change it.
        MyApplication.cacheTimeStamp = 42;
        // The request goes to the closed port; the test waits for the log line the app writes when
        // the failed request ends.
        down(() -> StandIns.waitFor("the failed time request", () -> ShadowLog.getLogsForTag("daiyustage")
                .stream().anyMatch(l -> "onFinished:null".equals(l.msg))), "time/index");
        // Lets the toast posted to the main looper show.
        idle(100);
        assertEquals("数据请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(42, MyApplication.cacheTimeStamp);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        for (String answer : new String[]{"{\"success\":false,\"message\":\"x\"}", "<html>"}) {
            // Cleared so the assertion below can only pass on a toast from this answer.
            ShadowToast.reset();
            // A refusal and a non-JSON page go straight to the parser; each must toast and leave
            // the offset at 42.
            new ServersTimeStampModel(app.appHanlder).analysisJson(answer);
            idle(100);
            assertEquals("数据请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
            assertEquals(42, MyApplication.cacheTimeStamp);
        }
    }
}
