/*
 * Robolectric tests that drive the stage video player against the stub ApiServer and check what
 * the screen and the server end up showing: the intro, the playback clock, the comments and
 * praise, the playback controls, the failure paths, sharing to each service, and caching a video
 * to external storage before playing the saved file. Each test opens the player through
 * open(reid), which sends only a reid, and reads results back through text, time and seconds.
 * Between tests the DownloadService's static manager and the DownloadInfo table are both cleared,
 * so no download task carries over in memory or in the db. idle advances the main looper's clock
 * so timed playback can be checked without real waiting.
 */
package com.brarano.daiyustage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.brarano.daiyustage.db.DbConfig;
import com.brarano.daiyustage.download.DownloadInfo;
import com.brarano.daiyustage.download.DownloadService;
import com.brarano.daiyustage.entity.StageEntity.StageCommentListItem;
import com.brarano.daiyustage.entity.StageEntity.StageVideoSearchForOneEntity;
import com.brarano.daiyustage.ui.activity.CacheVideoPlayerActivity;
import com.brarano.daiyustage.ui.activity.DownloadListActivity;
import com.brarano.daiyustage.ui.activity.MineViewActivity;
import com.brarano.daiyustage.ui.activity.VerticalVideoPlayerActivity;
import com.brarano.daiyustage.wxapi.WXEntryActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.ApiServer;

/** Player (detail, playback, comments, praise), sharing from it, and caching a video then playing it from "my cache". */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static {
        // Runs once when the class loads, before the instance fields below read the application
        // and the server.
        StandIns.start();
    }

    /**
     * Expected stream, file and image URLs are this prefix plus a relative path, built from the
     * daiyustage.api.url system property. If the property is unset, string concatenation gives
     * "nullmedia/".
     */
    private static final String MEDIA = System.getProperty("daiyustage.api.url") + "media/";
    /**
     * Used to read praise counts and recorded shares, which are compared before and after an
     * action rather than against fixed totals.
     */
    private final ApiServer server = ApiServer.get();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The order here is StandIns.newProcess first, then dropping the download manager, then
        // emptying the DownloadInfo table. A task left by an earlier test can then neither sit in
        // memory nor be reloaded from the db.
        StandIns.newProcess();
        newDownloadProcess();
        x.getDb(DbConfig.getDaoConfig()).delete(DownloadInfo.class);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the same download state again, so a task made here cannot reach the next test
        // class either.
        newDownloadProcess();
        x.getDb(DbConfig.getDaoConfig()).delete(DownloadInfo.class);
    }

    /** DownloadService's manager outlives a test, as it would a screen: dropping it is what a new process does. */
    private static void newDownloadProcess() throws Exception {
        // The field is static, so field.set(null, ...) sets it with no instance. If the field is
        // renamed, getDeclaredField throws NoSuchFieldException, which fails setUp and tearDown
        // through their throws clause.
        Field field = DownloadService.class.getDeclaredField("downloadManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void playerShowsTheIntroPlaysTheVideoListsCommentsAndPraisesOnce() {
        // The login comes first because a visitor's praise sends nothing, as
        // failedDetailShowsTheRefusalAndLeavesPlayerSharesAndPraiseIdle shows.
        StandIns.login("13800000001", "123456");
        VerticalVideoPlayerActivity player = open(1).get();
        StandIns.waitFor("intro", () -> "昆曲经典折子戏，杜丽娘游园伤春，梦遇柳梦梅。".equals(text(player, R.id.tv_details)));
        // s01.mp4's mvhd says 612 s: the stage's video reached the player, and its clock runs
        StandIns.waitFor("playback", () -> "00:10:12".equals(text(player, R.id.allPosi)) && seconds(player) >= 1);

        StandIns.tap(player.findViewById(R.id.rb_comment));
        // The comment tab shows the comment layout and hides the details layout.
        assertEquals(View.VISIBLE, player.findViewById(R.id.lay_comment).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.lay_details).getVisibility());
        LinearLayout comments = player.findViewById(R.id.lay_comment);
        StandIns.waitFor("comments", () -> comments.getChildCount() == 5); // 4 rows and the spacer
        View newest = comments.getChildAt(0);
        assertEquals("路人甲", text(newest, R.id.tv_userName));
        // The expected text is formatted here from the same epoch milliseconds, pattern and
        // locale, in the JVM's default time zone, rather than written as a fixed string.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(1530259200000L)), text(newest, R.id.tv_date));
        assertEquals("求全本！", text(newest, R.id.tv_comment));
        // The count shown must equal the server's current count for comment 4, whatever earlier
        // tests left there.
        assertEquals(String.valueOf(server.praiseNum(4)), text(newest, R.id.tv_praise_count));

        CheckBox box = newest.findViewById(R.id.cb_praise);
        assertTrue(box.isEnabled());
        // The count is taken before the tap, so the wait below demands a rise of exactly one from
        // this value.
        int before = server.praiseNum(4);
        StandIns.tap(box);
        // The box is checked and disabled, and the toast appears right at the tap, before the
        // server's count is seen to change.
        assertTrue(box.isChecked());
        assertFalse(box.isEnabled());
        assertEquals("点赞请求中", ShadowToast.getTextOfLatestToast());
        StandIns.waitFor("praise counted", () -> server.praiseNum(4) == before + 1);

        // opened again, the comment shows as praised by this user and cannot be praised again
        VerticalVideoPlayerActivity again = open(1).get();
        LinearLayout rows = again.findViewById(R.id.lay_comment);
        StandIns.waitFor("comments again", () -> rows.getChildCount() == 5);
        CheckBox praised = rows.getChildAt(0).findViewById(R.id.cb_praise);
        // Each checkbox's tag is its comment item, so coid 4 confirms that the first row is the
        // comment praised above.
        assertEquals(4, ((StageCommentListItem) praised.getTag()).getCoid());
        assertTrue(praised.isChecked());
        assertFalse(praised.isEnabled());
        assertEquals(String.valueOf(before + 1), text(rows.getChildAt(0), R.id.tv_praise_count));
    }

    /** The path the app handed to the player. */
    private static String playing(Activity activity) throws ReflectiveOperationException {
        // Reads BVideoView's private path field from the view with id view_bViewView, which is the
        // source last handed to the player.
        Field path = BVideoView.class.getDeclaredField("path");
        path.setAccessible(true);
        return (String) path.get(activity.findViewById(R.id.view_bViewView));
    }

    @Test
    public void playerControlsPauseSeekSwitchBitRateFullScreenAndBack() throws Exception {
        VerticalVideoPlayerActivity player = open(2).get();
        // For stage 2, 00:08:05 is 8 × 60 + 5 = 485 s. The seek target below is worked out from
        // this length.
        StandIns.waitFor("playback", () -> "00:08:05".equals(text(player, R.id.allPosi)) && seconds(player) >= 1);

        View play = player.findViewById(R.id.btnPlay);
        StandIns.tap(play); // pause
        // One idle second lets the pause take hold. The next 3 s of looper time must then leave
        // the shown position unchanged.
        idle(1);
        int paused = seconds(player);
        idle(3);
        assertEquals(paused, seconds(player));
        StandIns.tap(play); // play
        idle(3);
        // After play, 3 s of looper time must move the clock by at least 2 s, which leaves one
        // second of slack.
        assertTrue(seconds(player) >= paused + 2);

        // a tap at the middle of the seek bar seeks the video there
        SeekBar bar = player.findViewById(R.id.sb_seekBar);
        // A zero width would put both touch points at x = 0, so a laid-out bar is needed.
        assertTrue(bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP fall at the same point, half the width across and half the height down, 50
        // ms apart, so this is a tap and not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        // The expected second is the bar's fraction times 485 s: progress 500 of max 1000 gives
        // 242. The range 200–285 only requires roughly the middle.
        int target = (int) ((float) bar.getProgress() / bar.getMax() * 485);
        assertTrue(target > 200 && target < 285);
        idle(1);
        // One second after the seek, the clock must read from the target up to two seconds past
        // it.
        assertTrue(seconds(player) >= target && seconds(player) <= target + 2);
        // A result of 7 means the short drag left the volume where dragVolume set it.
        assertEquals(7, dragVolume(player.findViewById(R.id.view_bViewView)));

        // the same bit rate changes nothing; another one switches the stream and the label, keeping the position
        TextView label = player.findViewById(R.id.tv_bitRate);
        StandIns.tap(player.findViewById(R.id.lay_bitRate));
        // The same PopupWindow object is used again after each reopening below, so these steps
        // need the player to reuse one popup for its bit-rate choices.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        StandIns.tap(popup.getContentView().findViewById(R.id.rb_yuanhua));
        assertFalse(popup.isShowing());
        assertEquals("原画", label.getText().toString());
        StandIns.tap(player.findViewById(R.id.lay_bitRate));
        // The position is taken before switching; two seconds after the switch the clock must not
        // be behind it.
        int at = seconds(player);
        StandIns.tap(popup.getContentView().findViewById(R.id.rb_720p));
        assertEquals("正在切换到720P", ShadowToast.getTextOfLatestToast());
        assertEquals("720P", label.getText().toString());
        // Switching to 720P hands the player a different file under MEDIA.
        assertEquals(MEDIA + "video/s02_720.mp4", playing(player));
        idle(2);
        assertTrue(seconds(player) >= at);
        StandIns.tap(player.findViewById(R.id.lay_bitRate));
        StandIns.tap(popup.getContentView().findViewById(R.id.rb_480p));
        assertEquals("480P", label.getText().toString());
        assertEquals(MEDIA + "video/s02_480.mp4", playing(player));

        // full screen and back to portrait at 16:9 of the width
        View video = player.findViewById(R.id.baiduVideoView);
        StandIns.tap(player.findViewById(R.id.iv_fullScreen));
        // Full screen means a landscape request, the window's FLAG_FULLSCREEN bit and a video
        // height of MATCH_PARENT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        StandIns.tap(player.findViewById(R.id.iv_fullScreen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // In portrait, the height comes from the activity's windowWidth by integer division: 1080
        // × 9 / 16 = 9720 / 16 = 607.
        assertEquals(player.windowWidth * 9 / 16, video.getLayoutParams().height);

        StandIns.tap(player.findViewById(R.id.iv_back));
        // The back icon finishes the activity.
        assertTrue(player.isFinishing());

        // a stage without a 480P source offers no 480P choice
        VerticalVideoPlayerActivity five = open(5).get();
        StandIns.waitFor("stage 5", () -> text(five, R.id.tv_details).startsWith("话剧"));
        StandIns.tap(five.findViewById(R.id.lay_bitRate));
        View choices = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, choices.findViewById(R.id.rb_720p).getVisibility());
        assertEquals(View.GONE, choices.findViewById(R.id.rb_480p).getVisibility());
    }

    @Test
    public void failedDetailShowsTheRefusalAndLeavesPlayerSharesAndPraiseIdle() {
        // The share count is taken before anything happens; the last assertion requires that the
        // failed screen recorded none.
        int shares = server.shares().size();
        // Reid 9999 is refused by the stub server, so the detail text stays empty and the total
        // time reads 0.
        VerticalVideoPlayerActivity unknown = open(9999).get();
        StandIns.waitFor("refusal", () -> "该视频不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(unknown, R.id.tv_details));
        StandIns.tap(unknown.findViewById(R.id.tv_shara));
        // A share attempt from the refused screen. Nothing reaching the server is checked at the
        // end.
        StandIns.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_layout_qq));

        // no stage in the intent: the app says so, and the request for reid 0 is refused as well
        ShadowToast.reset();
        // This intent has no VideoData extra.
        Robolectric.buildActivity(VerticalVideoPlayerActivity.class,
                new Intent(app, VerticalVideoPlayerActivity.class)).setup();
        // showedToast looks at every toast since the reset, not only the latest, because this case
        // raises two toasts.
        assertTrue(ShadowToast.showedToast("播放出错，请重试！"));
        StandIns.waitFor("refusal of reid 0", () -> ShadowToast.showedToast("该视频不存在"));

        // a visitor's praise disables the box but sends nothing
        VerticalVideoPlayerActivity visitor = open(4).get();
        LinearLayout rows = visitor.findViewById(R.id.lay_comment);
        // Stage 4 gives two children here, by the same row-plus-spacer count as in the first test.
        StandIns.waitFor("comments", () -> rows.getChildCount() == 2);
        int praises = server.praiseNum(10);
        CheckBox box = rows.getChildAt(0).findViewById(R.id.cb_praise);
        StandIns.tap(box);
        assertFalse(box.isEnabled());
        // The condition turns true only after 1.5 s of wall-clock time, which gives any praise
        // request time to reach the server before the count is compared.
        long end = System.currentTimeMillis() + 1500;
        StandIns.waitFor("a while", () -> System.currentTimeMillis() > end);
        assertEquals(praises, server.praiseNum(10));
        // time parses the text with no catch, so "00:00" or similar gives 0, and an empty text
        // would throw NumberFormatException.
        assertEquals(0, time(unknown, R.id.allPosi));
        assertEquals(shares, server.shares().size());
    }

    @Test
    public void shareToWeChatFriendsReachesWeChatAndItsReplyShowsSuccess() {
        VerticalVideoPlayerActivity player = open(2).get();
        StandIns.waitFor("detail", () -> "京剧选段，虞姬舞剑诀别项羽。".equals(text(player, R.id.tv_details)));
        // from indexes the first share recorded after this point, so earlier tests' shares do not
        // matter.
        int from = server.shares().size();
        StandIns.tap(player.findViewById(R.id.tv_shara));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        StandIns.tap(popup.getContentView().findViewById(R.id.share_layout_wechat));
        assertFalse(popup.isShowing());

        // WeChat's answer arrives as a started activity. Waiting on peek leaves the intent in the
        // queue for getNextStartedActivity below.
        StandIns.waitFor("WeChat's reply", () -> shadowOf(app).peekNextStartedActivity() != null);
        Map<String, String> share = server.shares().get(from);
        assertEquals("wechat", share.get("service"));
        assertEquals("霸王别姬", share.get("title"));
        assertEquals("京剧选段，虞姬舞剑诀别项羽。", share.get("summary"));
        // The WeChat share carries the stage's video file as its URL.
        assertEquals(MEDIA + "video/s02.mp4", share.get("url"));

        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // Building WXEntryActivity from the reply intent plays the part of WeChat calling back.
        // That screen shows the success toast and finishes itself.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareToMomentsQqQzoneAndWeiboHandsTheStageOverAndShowsTheResult() {
        // The controller is kept so the Weibo reply can later be delivered to this same activity
        // through newIntent.
        ActivityController<VerticalVideoPlayerActivity> controller = open(3);
        VerticalVideoPlayerActivity player = controller.get();
        StandIns.waitFor("detail", () -> text(player, R.id.tv_details).startsWith("越剧名段"));
        String title = "梁山伯与祝英台·十八相送", intro = "越剧名段，祝英台一路借物抒情，梁山伯浑然不觉。";
        List<Map<String, String>> shares = server.shares();
        int from = shares.size();

        share(player, R.id.share_layout_wxcircle);
        StandIns.waitFor("moments", () -> shadowOf(app).peekNextStartedActivity() != null);
        Map<String, String> moments = server.shares().get(from);
        assertEquals("wxcircle", moments.get("service"));
        assertEquals(title, moments.get("title"));
        assertEquals(MEDIA + "video/s03.mp4", moments.get("url"));
        // The Moments reply is handled by the same WXEntryActivity as a WeChat friend share.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        for (int id : new int[]{R.id.share_layout_qq, R.id.share_layout_qzone}) {
            // Resetting the toasts each round makes the wait below see this round's success, not
            // the previous service's identical text.
            ShadowToast.reset();
            int n = server.shares().size();
            share(player, id);
            StandIns.waitFor("QQ listener", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
            Map<String, String> qq = server.shares().get(n);
            assertEquals(id == R.id.share_layout_qq ? "qq" : "qzone", qq.get("service"));
            assertEquals(title, qq.get("title"));
            assertEquals(intro, qq.get("summary"));
            // QQ and Qzone shares carry a fixed page link and the stage's cover image, not the
            // video URL that the WeChat shares use.
            assertEquals("http://www.stage-share.example", qq.get("url"));
            assertEquals(MEDIA + "stage/s03.png", qq.get("image"));
        }

        int n = server.shares().size();
        share(player, R.id.share_layout_sina);
        // The Weibo toast is shown right at the tap, before any reply.
        assertEquals("正在启动微博", ShadowToast.getTextOfLatestToast());
        StandIns.waitFor("Weibo's reply", () -> shadowOf(app).peekNextStartedActivity() != null);
        Map<String, String> weibo = server.shares().get(n);
        assertEquals("weibo", weibo.get("service"));
        assertEquals(title, weibo.get("title"));
        assertEquals(intro, weibo.get("summary"));
        // The Weibo reply is an intent back to the player itself, taken from the player's own
        // shadow.
        Intent reply = shadowOf(player).getNextStartedActivity();
        assertEquals(VerticalVideoPlayerActivity.class.getName(), reply.getComponent().getClassName());
        ShadowToast.reset();
        // newIntent hands the reply to the running player, which shows the success toast in
        // response.
        controller.newIntent(reply);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedVideoIsSavedListedAndPlayedFromMyCache() throws Exception {
        // Mounted storage allows caching; with storage unmounted the app refuses, as the next test
        // shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // "my cache" is open (and empty) while the video is cached: it follows the task through Watcher
        MineViewActivity mine = Robolectric.buildActivity(MineViewActivity.class).setup().get();
        StandIns.tap(mine.findViewById(R.id.ll_mycache));
        // The "my cache" entry starts DownloadListActivity, and that intent is used to build the
        // list screen.
        Intent toList = shadowOf(mine).getNextStartedActivity();
        assertEquals(DownloadListActivity.class.getName(), toList.getComponent().getClassName());
        DownloadListActivity cache = Robolectric.buildActivity(DownloadListActivity.class, toList).setup().get();
        ListView list = cache.findViewById(R.id.lv_download);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, cache.findViewById(R.id.tv_empty).getVisibility());

        VerticalVideoPlayerActivity player = open(3).get();
        StandIns.waitFor("detail", () -> text(player, R.id.tv_details).startsWith("越剧名段"));
        StandIns.tap(player.findViewById(R.id.tv_download));
        assertEquals("视频已添加到缓存列表", ShadowToast.getTextOfLatestToast());

        // The list opened before the download updates itself to one row marked complete, with no
        // reopening.
        StandIns.waitFor("cached row", () -> list.getChildCount() == 1 && "缓存完成".equals(text(list.getChildAt(0), R.id.tv_state)));
        View row = list.getChildAt(0);
        assertEquals("梁山伯与祝英台·十八相送", text(row, R.id.tv_title));
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.pb_progress)).getProgress());
        StandIns.waitFor("cover", () -> ((ImageView) row.findViewById(R.id.img_cover)).getDrawable() != null);

        // the file is the served video, saved where the player put it, and the task is in the db
        DownloadInfo task = (DownloadInfo) list.getItemAtPosition(0);
        File saved = new File(task.getFileSavePath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "daiyustage/videocache"), saved.getParentFile());
        assertTrue(saved.getName().endsWith("cachevideo.mp4"));
        // Decoding with ISO-8859-1 maps each byte to one char, so equal strings mean byte-for-byte
        // equal files. The stub file's path is relative to the working directory.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/media/video/s03.mp4").toPath()), "ISO-8859-1"),
                new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1"));
        // The db must hold exactly one task, with the served URL and the success state.
        List<DownloadInfo> stored = x.getDb(DbConfig.getDaoConfig()).findAll(DownloadInfo.class);
        assertEquals(1, stored.size());
        assertEquals(MEDIA + "video/s03.mp4", stored.get(0).getUrl());
        assertEquals(DownloadInfo.STATE_SUCCESS, stored.get(0).getState());

        StandIns.forgetLastTap();

        // Clicking the row starts the cached player with a "videoInfo" bundle whose videoUrl is
        // the saved local path, not the server URL.
        list.performItemClick(row, 0, 0);
        Intent toPlay = shadowOf(cache).getNextStartedActivity();
        Bundle info = toPlay.getBundleExtra("videoInfo");
        assertEquals(saved.getPath(), info.getString("videoUrl"));
        CacheVideoPlayerActivity cached = Robolectric.buildActivity(CacheVideoPlayerActivity.class, toPlay).setup().get();
        // the saved file plays: its title shows and its mvhd's 540 s with it
        StandIns.waitFor("cached playback", () -> "00:09:00".equals(text(cached, R.id.cache_allPosi)) && time(cached, R.id.cache_curPosi) >= 1);
        assertEquals("梁山伯与祝英台·十八相送", text(cached, R.id.tv_cache_title));
        assertEquals(7, dragVolume(cached.findViewById(R.id.view_cacheBViewView)));
    }

    @Test
    public void cachingIsRefusedTwiceOrWithoutStorageAndAFailedTaskStaysListed() throws Exception {
        // Storage is left unmounted at first, so the first tap is refused and creates no task.
        VerticalVideoPlayerActivity player = open(4).get();
        StandIns.waitFor("detail", () -> text(player, R.id.tv_details).startsWith("黄梅戏"));
        View download = player.findViewById(R.id.tv_download);
        StandIns.tap(download); // storage starts unmounted
        assertEquals("请安装外部存储设备", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DownloadService.getDownloadManager(app).getDownloadInfoList().size());

        // the save folder cannot be made: the task fails
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file named daiyustage takes the place where the folder must be created.
        // createNewFile returns true only if nothing was there, which also confirms that the
        // storage starts empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "daiyustage").createNewFile());
        StandIns.tap(download);
        assertEquals("视频已添加到缓存列表", ShadowToast.getTextOfLatestToast());
        // A second tap on the same stage is refused while its task exists, so the list still holds
        // one task.
        StandIns.tap(download);
        assertEquals("添加到缓存列表失败", ShadowToast.getTextOfLatestToast());
        List<DownloadInfo> tasks = DownloadService.getDownloadManager(app).getDownloadInfoList();
        assertEquals(1, tasks.size());
        StandIns.waitFor("failure", () -> tasks.get(0).getState() == DownloadInfo.STATE_FAILURE);

        // in a new process the task comes back from the db; tapping it says it failed and plays nothing
        newDownloadProcess();
        DownloadListActivity cache = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        ListView list = cache.findViewById(R.id.lv_download);
        // Running the main looper's pending work lets the list lay out its row before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("天仙配·夫妻双双把家还", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("缓存失败", text(list.getChildAt(0), R.id.tv_state));
        StandIns.forgetLastTap();
        // A failed task's row only toasts its state and starts no player.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("缓存失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cache).getNextStartedActivity());
    }

    private ActivityController<VerticalVideoPlayerActivity> open(int reid) {
        // The extra holds only a reid parsed by Gson, so every other field keeps its default
        // value. The intro, title and sources the tests see come through the server's detail
        // response.
        Intent intent = new Intent(app, VerticalVideoPlayerActivity.class).putExtra("VideoData",
                new Gson().fromJson("{\"reid\":" + reid + "}", StageVideoSearchForOneEntity.class));
        // setup takes the activity through create, start and resume, so the controller's activity
        // is already showing.
        return Robolectric.buildActivity(VerticalVideoPlayerActivity.class, intent).setup();
    }

    private void share(VerticalVideoPlayerActivity player, int service) {
        StandIns.tap(player.findViewById(R.id.tv_shara));
        // The share popup is taken as the latest popup shown after tapping the share text.
        StandIns.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(service));
    }

    private static String text(Object root, int id) {
        // root must be a View or an Activity; anything else throws ClassCastException.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The player's shown position (curPosi, hh:mm:ss) in seconds. */
    private static int seconds(Activity player) {
        return time(player, R.id.curPosi);
    }

    /** A shown time (hh:mm:ss or the layout's mm:ss) in seconds. */
    private static int time(Object root, int id) {
        int s = 0;
        // Each part is folded in base 60: for "00:10:12" the value goes 0, then 10, then 10 × 60 +
        // 12 = 612. A two-part mm:ss text works the same way.
        for (String part : text(root, id).split(":")) {
            s = s * 60 + Integer.parseInt(part);
        }
        return s;
    }

    /** From volume 7, a 30 px drag up the picture's right edge, the picture 200 px down the screen: a share too small to move the volume. */
    private static int dragVolume(View picture) {
        AudioManager audio = (AudioManager) picture.getContext().getSystemService(Context.AUDIO_SERVICE);
        // The music stream is set to 7 with no flags first, so the returned value shows only what
        // the gesture changed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down at 400, moves to 380 and then 370, and lifts at 370: 30 px upward
        // in all, 5 px in from the right edge, with events 20 ms apart.
        int[] ys = {400, 380, 370, 370};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], picture.getWidth() - 5, ys[i], 0);
            e.offsetLocation(0, -200); // on the screen at y, in the picture at y - 200
            picture.dispatchTouchEvent(e);
        }
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static void idle(int seconds) {
        // idleFor moves the main looper's clock forward by the given seconds and runs every task
        // that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
