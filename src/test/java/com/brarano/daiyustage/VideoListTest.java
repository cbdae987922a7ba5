/*
 * Checks the main video list and the version check against the API server: the first page of 20
 * rows and a second page that brings the total to 22, a row tap and the mine icon, the retry row
 * without network, error answers, the back key and the update dialog with its download. Every test
 * starts from StandIns.newProcess() and keeps the network info found at setUp, so offline() can
 * set no active network and online() can put that one back. Screens open through open(), which
 * also gives the window focus, because the list loads only then; all waiting goes through
 * StandIns.waitFor, which runs the main looper until a condition holds or 15 s pass.
 */
package com.brarano.daiyustage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.daiyustage.entity.StageEntity.StageVideoSearchForOneEntity;
import com.brarano.daiyustage.ui.activity.MainViewOriginalActivity;
import com.brarano.daiyustage.ui.activity.MineViewActivity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.ui.activity.VerticalVideoPlayerActivity;
import com.brarano.daiyustage.utils.TimeFormUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The video list and the version check with its update dialog. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    static {
        StandIns.start();
    }

    /**
     * The active network at test start; online() restores it after offline() clears it.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        StandIns.newProcess();
        network = connectivity().getActiveNetworkInfo();
    }

    // ---- the video list ----

    @Test
    public void firstPageShowsTheStagesAndOpensOneAndTheMineScreen() {
        // Signed in first, so the mine screen opened below has a nickname to show.
        StandIns.login("13800000001", "123456");
        MainViewOriginalActivity activity = open();
        waitForRows(activity, 20);
        View row = row(activity, 0);
        assertEquals("牡丹亭·游园惊梦", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Expected text comes from TimeFormUtils.secToTime(612), the same formatting the row uses
        // for a length in seconds.
        assertEquals(TimeFormUtils.secToTime(612), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        ImageView image = row.findViewById(R.id.img_videosrc);
        // The stage image loads asynchronously, so the test waits until the view has a drawable.
        StandIns.waitFor("the stage image", () -> image.getDrawable() != null);

        StandIns.tap(row);
        // The row tap starts the player with the row's entity in the VideoData extra.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerticalVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("牡丹亭·游园惊梦", ((StageVideoSearchForOneEntity) player.getSerializableExtra("VideoData")).getTitle());

        StandIns.tap(activity.findViewById(R.id.img_mine));
        Intent mine = shadowOf(activity).getNextStartedActivity();
        assertEquals(MineViewActivity.class.getName(), mine.getComponent().getClassName());
        Activity mineScreen = Robolectric.buildActivity(MineViewActivity.class, mine).setup().get();
        assertEquals("戏迷小王", ((TextView) mineScreen.findViewById(R.id.mineview_nickname)).getText().toString());
    }

    /** Load more goes on to totalpage (2 pages of 22 stages) and no further; a pull to refresh starts at page 1 again. */
    @Test
    public void loadMoreStopsAtTheLastPageAndPullToRefreshReloadsPageOne() throws Exception {
        MainViewOriginalActivity activity = open();
        waitForRows(activity, 20);
        scrollToEnd(activity);
        // Scrolling to the end asks for page 2, which holds 2 stages: 20 + 2 = 22 rows.
        waitForRows(activity, 22);

        // at the last page the list asks for nothing more: with no network it would say so
        offline();
        int toasts = ShadowToast.shownToastCount();
        scrollToTop(activity);
        scrollToEnd(activity);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(22, rows(activity));

        online();
        // Calls the listener the activity set on the refresh layout directly, since scrollBy
        // cannot make a pull gesture.
        refreshListener(activity).onRefresh();
        waitForRows(activity, 20);
        // The refresh indicator is turned off once page 1 is back.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.sr_refreshlist)).isRefreshing());
        scrollToEnd(activity);
        waitForRows(activity, 22);
    }

    /** No network: the retry row and its tap, load more and pull to refresh without network. */
    @Test
    public void withoutNetworkTheRetryRowShowsAndItsTapReloads() throws Exception {
        offline();
        MainViewOriginalActivity activity = open();
        View retry = activity.findViewById(R.id.ll_torefresh);
        StandIns.waitFor("the retry row", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity));

        online();
        StandIns.tap(retry);
        // The retry row hides at once on the tap, before the answer arrives.
        assertEquals(View.GONE, retry.getVisibility());
        waitForRows(activity, 20);

        offline();
        scrollToEnd(activity);
        // Load more without network shows its own toast, and the 20 rows stay.
        assertEquals("网络不可用！", ShadowToast.getTextOfLatestToast());
        assertEquals(20, rows(activity));

        refreshListener(activity).onRefresh();
        // A pull to refresh without network brings the retry row back.
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    /** An error page, or an answer without data, for the first page and the version check: a network toast each. */
    @Test
    public void anErrorPageOrAnAnswerWithoutDataEndsTheLoadingWithTheNetworkToast() {
        // One HTML error page and one JSON answer without data, each given as the answer to
        // stage/search and version/index while the block runs.
        for (String text : new String[]{"<html><body>502 Bad Gateway</body></html>", "{\"success\":true}"}) {
            LaunchTest.answer(text, () -> {
                // Reset so the count of two holds only this round's toasts, one from the list and
                // one from the version check.
                ShadowToast.reset();
                MainViewOriginalActivity activity = open();
                StandIns.waitFor("two toasts", () -> ShadowToast.shownToastCount() == 2);
                assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
                assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.sr_refreshlist)).isRefreshing());
                assertEquals(0, rows(activity));
            }, "stage/search", "version/index");
        }
    }

    /** The first back press while loading closes the loading window, the next one warns. A second press
     * within two seconds calls System.exit(0), which would end the test JVM, so it is not run. */
    @Test
    public void backPressFirstClosesTheLoadingWindowThenWarns() {
        // Built without the focus change, so the test sends it by hand and presses back before the
        // page answer.
        MainViewOriginalActivity activity = Robolectric.buildActivity(MainViewOriginalActivity.class).setup().get();
        // the window gets the focus: the loading window opens and page 1 is asked for; back comes before the answer
        activity.onWindowFocusChanged(true);
        int toasts = ShadowToast.shownToastCount();
        pressBack(activity);
        // The first back press only closes the loading window: no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The page request itself still completes.
        waitForRows(activity, 20);

        pressBack(activity);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A single warning press does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    // ---- the version check ----

    @Test
    public void newerServerVersionShowsTheDialogAndUpdateDownloadsTheApk() {
        // The server offers 1.0.1 and the app is 1.0.0, so the dialog opens.
        open();
        Dialog dialog = waitForDialog();
        assertEquals("1.0.1", ((TextView) dialog.findViewById(R.id.tv_newversionname)).getText().toString());
        assertEquals("1.0.0", ((TextView) dialog.findViewById(R.id.tv_oldversionname)).getText().toString());

        StandIns.tap(dialog.findViewById(R.id.btn_positive));
        assertFalse(dialog.isShowing());
        // The app keeps the download id in MyApplication.downloadApkId; the request's URI is the
        // apk path on the server's base URL.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(MyApplication.downloadApkId);
        assertNotNull(request);
        assertEquals(System.getProperty("daiyustage.api.url") + "media/download/daiyustage-1.0.1.apk",
                shadowOf(request).getUri().toString());
    }

    /** Cancel closes the dialog with nothing downloaded; only a higher server version asks to update. */
    @Test
    public void cancelDownloadsNothingAndOnlyAHigherVersionAsksToUpdate() {
        MainViewOriginalActivity activity = open();
        Dialog dialog = waitForDialog();
        StandIns.tap(dialog.findViewById(R.id.btn_cancle));
        assertFalse(dialog.isShowing());
        // Cancel enqueues no download request.
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        // the server has 1.0.1: the local version asks to update when lower, part by part, a part's suffix aside
        PackageInfo local = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Against 1.0.1: 0.9.10 asks because 0 < 1 in the first part; 1.0.0-beta compares as
        // 1.0.0, 0 < 1 in the third part, so it asks; 1.1 has 1 > 0 in the second part and 1.0.1
        // is equal, so neither asks.
        for (String[] version : new String[][]{{"0.9.10", "asks"}, {"1.0.0-beta", "asks"}, {"1.1", ""}, {"1.0.1", ""}}) {
            local.versionName = version[0];
            // Log lines with the compare tag counted before opening; one more marks that this
            // open's comparison ran.
            int checks = ShadowLog.getLogsForTag("chenmingcompare").size();
            open();
            StandIns.waitFor("the version check", () -> ShadowLog.getLogsForTag("chenmingcompare").size() > checks);
            TextView asked = ShadowDialog.getLatestDialog().findViewById(R.id.tv_oldversionname);
            // Only a dialog shown for this version has it as the old version; when none is shown
            // the latest dialog is an earlier round's with another version, so the texts differ.
            assertEquals(version[0], !version[1].isEmpty(), version[0].equals(asked.getText().toString()));
        }
    }

    // ---- helpers ----

    private static MainViewOriginalActivity open() {
        // the list loads when the window first gets the focus, as it does on a device once shown
        return Robolectric.buildActivity(MainViewOriginalActivity.class).setup().windowFocusChanged(true).get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rv_videolist);
    }

    private static int rows(Activity activity) {
        // Counts the adapter's items, not the rows laid out on screen.
        return list(activity).getAdapter().getItemCount();
    }

    private static View row(Activity activity, int position) {
        // A view holder exists only once its row is laid out, so wait for it before reading its
        // view.
        StandIns.waitFor("row " + position, () -> list(activity).findViewHolderForAdapterPosition(position) != null);
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitForRows(Activity activity, int n) {
        // Also waits until no layout is pending, so rows can be looked up right after.
        StandIns.waitFor(n + " rows", () -> rows(activity) == n && !list(activity).isLayoutRequested());
    }

    private static void scrollToEnd(Activity activity) {
        // 100000 px is far beyond the list's height, so the list reaches its last row and asks for
        // more.
        list(activity).scrollBy(0, 100000);
    }

    private static void scrollToTop(Activity activity) {
        list(activity).scrollBy(0, -100000);
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(Activity activity) throws Exception {
        // The support library's SwipeRefreshLayout keeps its listener in the private field
        // mListener, read here by reflection.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(activity.findViewById(R.id.sr_refreshlist));
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Dialog waitForDialog() {
        // Waits until a dialog exists and is showing, since the version check answers in the
        // background.
        StandIns.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void offline() {
        // A null active network info is what the screens see as no network.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    private void online() {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }
}
