package com.brarano.daiyustage;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.entity.StageEntity.StageVideoSearchForOneEntity;
import com.brarano.daiyustage.ui.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import stub.server.ApiServer;

/** The mine screen, the avatar, the nickname and my collection. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    static {
        StandIns.start();
    }

    static final String OWN = "13800000004", OWN_PASS = "111111", FAN = "13950000001", FAN_PASS = "t5pass";
    /**
     * Counts registrations so each register call gets a new number: the first gives 13950001001,
     * the second 13950001002.
     */
    private static int registered;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the visitor test counts on no user being logged in at its start.
        StandIns.newProcess();
    }

    @Test
    public void mineShowsTheUsersProfile() throws Exception {
        StandIns.login(FAN, FAN_PASS);
        MineViewActivity mine = screen(MineViewActivity.class);
        assertEquals("t5戏友", text(mine, R.id.mineview_nickname));
        assertEquals("951", text(mine, R.id.tv_userid));
        assertEquals("66", text(mine, R.id.tv_jewel));
        // shownWidth stays 0 until a bitmap is set, so this waits for the downloaded avatar, 64 px
        // wide.
        StandIns.waitFor("the avatar", () -> shownWidth(mine) == 64);
    }

    @Test
    public void visitorIsSentToLoginAndAUserWithoutAvatarGetsTheDefault() throws Exception {
        MineViewActivity mine = screen(MineViewActivity.class);
        for (int id : new int[]{R.id.fl_headicon, R.id.mineview_nickname}) {
            click(mine, id);
            assertEquals(UserLoginAllActivity.class.getName(), next(mine).getComponent().getClassName());
        }
        // My collection turns a visitor away with a toast and starts nothing.
        click(mine, R.id.ll_myconcerned);
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mine).getNextStartedActivity());
        // On the nickname screen the visitor's avatar leads to registration instead of login.
        ModifyNicknameActivity nickname = screen(ModifyNicknameActivity.class);
        click(nickname, R.id.img_headicon);
        assertEquals(UserRegisterActivity.class.getName(), next(nickname).getComponent().getClassName());

        register("139500010" + String.format("%02d", ++registered));
        MineViewActivity bare = screen(MineViewActivity.class);
        // Runs the work the screen posted to the main looper before the picture is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView head = bare.findViewById(R.id.img_headicon);
        assertEquals(R.mipmap.mineview_defaultheadicon, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndShown() throws Exception {
        StandIns.login(OWN, OWN_PASS);
        MineViewActivity mine = screen(MineViewActivity.class);
        // Opens the photo popup; choose then taps its gallery button.
        click(mine, R.id.fl_headicon);
        IntentForResult pick = choose(mine, R.id.btn_choose_photo, Intent.ACTION_PICK, 2);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The gallery's answer: a content URI that the app passes on to crop.
        shadowOf(mine).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Crop is told to write to the app's image file.
        assertEquals(MyApplication.imageUri, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Written before the crop's result is delivered, as a crop would have left it, so the
        // upload that follows finds the 32 px picture.
        byte[] photo = photo(true);
        shadowOf(mine).receiveResult(crop.intent, Activity.RESULT_OK, null);
        StandIns.waitFor("the profile update", () -> "修改用户信息成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = ApiServer.get().user(OWN).get("headimg");
        assertArrayEquals(photo, read(new URL(url).openStream()));
        // Memory and the db both take the new URL.
        assertEquals(url, MyApplication.userInfo.getHeadimg());
        assertEquals(url, DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getHeadimg());
        // 32 px is the width of the written picture, so the avatar shown is the uploaded one.
        StandIns.waitFor("the new avatar", () -> shownWidth(mine) == 32);
    }

    @Test
    public void avatarFromTheCameraOnTheNicknameScreen() throws Exception {
        StandIns.login(OWN, OWN_PASS);
        ModifyNicknameActivity screen = screen(ModifyNicknameActivity.class);
        String before = ApiServer.get().user(OWN).get("headimg");
        click(screen, R.id.img_headicon);
        // Only the gallery's intent is checked; the popup is opened again for the camera.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, choose(screen, R.id.btn_choose_photo, Intent.ACTION_PICK, 2).intent.getData());
        click(screen, R.id.img_headicon);
        IntentForResult camera = choose(screen, R.id.btn_take_photo, MediaStore.ACTION_IMAGE_CAPTURE, 999);
        // The camera, started with request code 999, writes to the app's image file.
        assertEquals(MyApplication.imageUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        byte[] photo = photo(true);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // After the camera, crop reads that same file, where after the gallery it got the picked
        // content URI.
        assertEquals(MyApplication.imageUri, crop.intent.getData());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // On success the nickname screen finishes.
        StandIns.waitFor("the profile update", screen::isFinishing);
        String url = ApiServer.get().user(OWN).get("headimg");
        // A new URL, not the old one overwritten.
        assertFalse(url.equals(before));
        assertArrayEquals(photo, read(new URL(url).openStream()));
        assertEquals(url, MyApplication.userInfo.getHeadimg());
    }

    @Test
    public void avatarCancelsAndAFailedUpload() throws Exception {
        StandIns.login(OWN, OWN_PASS);
        String before = ApiServer.get().user(OWN).get("headimg");
        MineViewActivity mine = screen(MineViewActivity.class);
        click(mine, R.id.fl_headicon);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Cancel closes the popup without starting a picker.
        StandIns.tap(popup.getContentView().findViewById(R.id.btn_cancel));
        assertFalse(popup.isShowing());
        assertNull(shadowOf(mine).getNextStartedActivity());

        click(mine, R.id.fl_headicon);
        IntentForResult camera = choose(mine, R.id.btn_take_photo, MediaStore.ACTION_IMAGE_CAPTURE, 999);
        // A cancelled camera starts no crop.
        shadowOf(mine).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(mine).getNextStartedActivityForResult());

        // The same camera intent answered with OK does start crop.
        shadowOf(mine).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
        photo(false);
        shadowOf(mine).receiveResult(crop.intent, Activity.RESULT_OK, null);
        StandIns.waitFor("the upload", () -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, ApiServer.get().user(OWN).get("headimg"));
        assertEquals(before, MyApplication.userInfo.getHeadimg());
    }

    @Test
    public void newNicknameIsSavedAndShownOnReturn() throws Exception {
        StandIns.login(OWN, OWN_PASS);
        // Kept as a controller so mine can be stopped and brought back as it would be under the
        // nickname screen.
        ActivityController<MineViewActivity> mine = Robolectric.buildActivity(MineViewActivity.class).setup();
        click(mine.get(), R.id.mineview_nickname);
        // Takes the intent mine started, so the nickname screen gets what mine passed to it.
        ModifyNicknameActivity screen = start(mine.get(), ModifyNicknameActivity.class);
        mine.pause().stop();
        // Changes from run to run, so the checks can't pass on a nickname saved by an earlier run.
        String nickname = "昵称" + System.nanoTime() % 10000;
        type(screen, R.id.et_nickname, nickname);
        click(screen, R.id.bt_confirm);
        StandIns.waitFor("the nickname", screen::isFinishing);
        assertEquals(nickname, ApiServer.get().user(OWN).get("nickname"));
        assertEquals("000020", ApiServer.get().user(OWN).get("citycode"));
        assertEquals(nickname, DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getNickname());
        // Coming back to the same mine screen must show the new nickname.
        mine.restart().start().resume();
        assertEquals(nickname, text(mine.get(), R.id.mineview_nickname));
    }

    @Test
    public void nicknameBlankIsRefusedAndAServerFailureKeepsTheScreen() throws Exception {
        StandIns.login(OWN, OWN_PASS);
        String before = ApiServer.get().user(OWN).get("nickname");
        ModifyNicknameActivity screen = screen(ModifyNicknameActivity.class);
        TextView field = screen.findViewById(R.id.et_nickname);
        // Empty and all-space text get the same refusal.
        for (String blank : new String[]{"", "   "}) {
            field.setText(blank);
            click(screen, R.id.bt_confirm);
            assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        }
        endSession();
        field.setText("不会保存");
        click(screen, R.id.bt_confirm);
        StandIns.waitFor("the failure", () -> "修改用户信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(before, ApiServer.get().user(OWN).get("nickname"));
        assertEquals(before, DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getNickname());
    }

    @Test
    public void collectionListsOpensAndDeletesThePickedOnes() throws Exception {
        StandIns.login(OWN, OWN_PASS);
        List<Map<String, String>> before = ApiServer.get().collections(OWN);
        MineViewActivity mine = screen(MineViewActivity.class);
        click(mine, R.id.ll_myconcerned);
        // Uses the intent mine started and waits until one row shows for each of OWN's
        // collections.
        CollectionActivity list = open(next(mine), before.size());
        RecyclerView rv = list.findViewById(R.id.rv_collectionlist);
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).get("title"), ((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        // The second row opens the player with that collection's video; its reid is compared as
        // text.
        tap(rv.getChildAt(1));
        Intent player = next(list);
        assertEquals(VerticalVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(before.get(1).get("reid"), "" + ((StageVideoSearchForOneEntity) player.getSerializableExtra("VideoData")).getReid());

        // Delete mode shows the bottom bar and a check box on each row.
        click(list, R.id.fl_delete);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.cb_choose).getVisibility());
        // A row can be picked by its box or, in delete mode, by a tap on the row.
        tap(rv.getChildAt(0).findViewById(R.id.cb_choose));
        tap(rv.getChildAt(2));
        click(list, R.id.btn_delete);
        StandIns.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        StandIns.waitFor("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Index 2 goes before index 0 so the first removal doesn't shift the second: from [a, b,
        // c, d] this leaves [b, d].
        List<Map<String, String>> left = new ArrayList<>(before);
        left.remove(2);
        left.remove(0);
        assertEquals(left, ApiServer.get().collections(OWN));
        assertEquals(left.size(), rv.getAdapter().getItemCount());
    }

    @Test
    public void collectionPickSurvivesScrollingALongList() throws Exception {
        StandIns.login("13800000005", "555555");   // twelve collections, fids 901 to 912
        CollectionActivity list = open(null, 4); // the rows that fit
        RecyclerView rv = list.findViewById(R.id.rv_collectionlist);
        click(list, R.id.fl_delete);
        // Picks the first row, fid 901.
        tap(rv.getChildAt(0));
        rv.scrollBy(0, 100000); // the picked row's view now shows other rows
        rv.scrollBy(0, -100000);
        click(list, R.id.btn_delete);
        StandIns.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        StandIns.waitFor("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> left = ApiServer.get().collections("13800000005");
        // Only 901 went: eleven left, starting at 902, so the pick stayed with the item and not
        // with the recycled row view.
        assertEquals(11, left.size());
        assertEquals("902", left.get(0).get("fid"));
    }

    @Test
    public void collectionPickAllDeletesAll() throws Exception {
        StandIns.login(FAN, FAN_PASS);
        CollectionActivity list = open(null, ApiServer.get().collections(FAN).size());
        click(list, R.id.fl_delete);
        click(list, R.id.btn_chooseall);
        click(list, R.id.btn_delete);
        StandIns.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        StandIns.waitFor("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ApiServer.get().collections(FAN).isEmpty());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_collectionlist)).getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.fl_delete).getVisibility());
    }

    @Test
    public void collectionTakesAnErrorPageOrAnAnswerWithoutDataAsANetworkFailure() throws Exception {
        StandIns.login(OWN, OWN_PASS);
        List<Map<String, String>> before = ApiServer.get().collections(OWN);
        CollectionActivity list = open(null, before.size());
        RecyclerView rv = list.findViewById(R.id.rv_collectionlist);
        // Each text is served for collection/list only while its body runs; each refresh must end
        // in the network toast.
        for (String text : new String[]{"<html><body>502 Bad Gateway</body></html>", "{\"success\":true}"}) {
            LaunchTest.answer(text, () -> {
                ShadowToast.reset();
                list.onRefresh();
                StandIns.waitFor("the list's failure", () -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            }, "collection/list");
        }
        LaunchTest.errorPage(() -> {
            click(list, R.id.fl_delete);
            tap(rv.getChildAt(0));   // one picked: collection/deletemore, then all: collection/deleteall
            for (int i = 0; i < 2; i++) {
                ShadowToast.reset();
                click(list, R.id.btn_delete);
                StandIns.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
                StandIns.waitFor("the delete's failure", () -> "网络不给力，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
                // Picks all, so the second round goes to collection/deleteall.
                click(list, R.id.btn_chooseall);
            }
        }, "collection/deletemore", "collection/deleteall");
        assertEquals(before, ApiServer.get().collections(OWN));
    }

    @Test
    public void collectionDeleteNeedsAPickAndReportsAFailure() throws Exception {
        StandIns.login(OWN, OWN_PASS);
        List<Map<String, String>> before = ApiServer.get().collections(OWN);
        CollectionActivity list = open(null, before.size());
        RecyclerView rv = list.findViewById(R.id.rv_collectionlist);
        click(list, R.id.fl_delete);
        tap(rv.getChildAt(0));
        list.onRefresh(); // a pull to refresh: the new list has nothing picked
        // The first row's box must be unchecked once the new list is bound.
        StandIns.waitFor("the new list", () -> !((CheckBox) rv.getChildAt(0).findViewById(R.id.cb_choose)).isChecked());
        click(list, R.id.btn_delete);
        // With nothing picked the delete is refused and no confirm dialog is shown.
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        tap(rv.getChildAt(0));
        click(list, R.id.btn_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog; the row stays picked for the next delete.
        StandIns.tap(confirm.findViewById(R.id.btn_cancle));
        assertFalse(confirm.isShowing());

        endSession();
        click(list, R.id.btn_delete);
        StandIns.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        StandIns.waitFor("the failure", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, ApiServer.get().collections(OWN));
        assertEquals(before.size(), rv.getAdapter().getItemCount());
    }

    /** A user registered at the stand-in with a number of its own, logged in. */
    static String register(String mobile) throws Exception {
        post("sms/send", "{\"mobile\":\"" + mobile + "\",\"test\":\"1\"}");
        post("user/register", "{\"mobile\":\"" + mobile + "\",\"password\":\"pass01\",\"code\":\"" + ApiServer.get().smsCode(mobile) + "\"}");
        StandIns.login(mobile, "pass01");
        return mobile;
    }

    /** Another device logs the app's session out at the stand-in. */
    static void endSession() throws Exception {
        // Uses the token the app holds, so the app's next request is made with a logged-out token.
        post("user/logout", "{\"user_auth_token\":\"" + MyApplication.userInfo.getUser_auth_token() + "\"}");
    }

    static Intent next(Activity from) {
        // Removes the intent it returns; a second call gives the next start or null.
        return shadowOf(from).getNextStartedActivity();
    }

    static <T extends Activity> T screen(Class<T> screen) {
        // Built without an intent and taken through create, start and resume.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static <T extends Activity> T start(Activity from, Class<T> screen) {
        Intent intent = next(from);
        // Consumes the next start and fails unless it is of that class; the new screen gets the
        // same intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens my collection and waits for the stand-in's list. */
    private static CollectionActivity open(Intent intent, int count) {
        // intent may be null, for a list opened on its own.
        ActivityController<CollectionActivity> c = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        c.windowFocusChanged(true);
        RecyclerView rv = c.get().findViewById(R.id.rv_collectionlist);
        // Waits until exactly count rows are laid out; a count of 0 can never pass.
        StandIns.waitFor("the collection", () -> rv.getChildCount() == count && count > 0);
        return c.get();
    }

    /** Taps a button of the photo popup and returns the picker it starts. */
    private static IntentForResult choose(Activity activity, int button, String action, int request) {
        // The popup is the application's latest one, so the caller must have just opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        StandIns.tap(popup.getContentView().findViewById(button));
        assertFalse(popup.isShowing());
        // The picker started for a result, checked for its action and request code: 2 for the
        // gallery, 999 for the camera.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(request, started.requestCode);
        return started;
    }

    /** What the camera or crop leaves at the app's file: a 32 px picture, or nothing. */
    private static byte[] photo(boolean picture) throws Exception {
        // No picture means an empty file, not a missing one.
        byte[] bytes = picture ? Files.readAllBytes(Paths.get("stubs/server/media/label/l1.png")) : new byte[0];
        // The path of the app's image URI, whose folder may not exist yet.
        File file = new File(MyApplication.imageUri.getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private static int shownWidth(MineViewActivity mine) {
        ImageView head = mine.findViewById(R.id.img_headicon);
        // 0 for no drawable or one of any other kind.
        return head.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() : 0;
    }

    static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** A tap, and the frame after it. */
    private static void tap(View view) {
        StandIns.tap(view);
        // 50 ms of the main looper lets the tap's posted work, such as a popup or a toast, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("daiyustage.api.url") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(UTF_8));
        // Fails the test unless the answer reports success.
        assertTrue(new String(read(c.getInputStream()), UTF_8).contains("\"success\":true"));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read gives no more bytes, then closes the stream; used for API answers and
        // avatar downloads.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
