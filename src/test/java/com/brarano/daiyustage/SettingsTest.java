/*
 * Robolectric tests of the settings screen and the screens it leads to: the image cache size and
 * clearing, phone binding for a WeChat user, the two-step phone change for a registered user,
 * reports, help and about, and a visitor being sent to login. Helpers such as screen, start,
 * click, type, text, next, register and endSession, and the FAN account, come statically from
 * MineTest. Most tests fill a form, click, then wait for a toast and compare what the ApiServer
 * stub recorded with the app's in-memory user and its DBHelper copy. Fresh phone numbers come from
 * a static counter, so each test works on numbers no earlier test has used.
 */
package com.brarano.daiyustage;

import static com.brarano.daiyustage.MineTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.widget.*;

import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.model.ThirdLoginUserModel;
import com.brarano.daiyustage.ui.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import stub.server.ApiServer;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static {
        StandIns.start();
    }

    /**
     * Static and never reset by setUp, so each number() call in the JVM gives a new value.
     */
    private static int numbers;

    @Before
    public void setUp() throws Exception {
        StandIns.newProcess();
    }

    @Test
    public void imageCacheSizeShowsAndClearEmptiesIt() throws Exception {
        // The avatar must show before the cache folder is prepared below.
        StandIns.login(FAN, FAN_PASS);
        MineViewActivity mine = screen(MineViewActivity.class);
        ImageView head = mine.findViewById(R.id.img_headicon);
        StandIns.waitFor("the avatar", () -> head.getDrawable() instanceof BitmapDrawable);
        // the image loader's disk cache folder (of the first app xUtils was given), holding a 2 KB picture
        File cache = new File(x.app().getCacheDir(), "xUtils_img");
        // mkdirs makes sure the folder exists, so listFiles returns an array to empty and not
        // null.
        cache.mkdirs();
        for (File f : cache.listFiles()) {
            f.delete();
        }
        // One 2048-byte file after emptying the folder makes the shown size 2048 / 1024 = 2 KB,
        // with two decimals.
        Files.write(new File(cache, "a1b2c3.0").toPath(), new byte[2048]);
        click(mine, R.id.ll_setting);
        SettingActivity settings = start(mine, SettingActivity.class);
        assertEquals("2.00KB", text(settings, R.id.tv_cachemount));
        click(settings, R.id.ll_clearcache);
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // Clearing empties the folder on disk and resets the label to 0B.
        assertEquals(0, cache.list().length);
        assertEquals("0B", text(settings, R.id.tv_cachemount));
    }

    @Test
    public void weChatUserBindsAPhone() throws Exception {
        // A user with no mobile gets BindPhoneCodeActivity from the settings entry. A registered
        // user gets ModifyBindPhoneCodeActivity instead, as boundPhoneIsChangedInTwoSteps shows.
        weChatUser();
        SettingActivity settings = screen(SettingActivity.class);
        click(settings, R.id.ll_bindphonecode);
        BindPhoneCodeActivity bind = start(settings, BindPhoneCodeActivity.class);
        String mobile = number();
        type(bind, R.id.et_phonecode, mobile);
        click(bind, R.id.tv_identifycode);
        StandIns.waitFor("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code typed is the one the stub server recorded for this number.
        type(bind, R.id.et_identifycode, ApiServer.get().smsCode(mobile));
        type(bind, R.id.et_password, "bind66");
        type(bind, R.id.et_confirmpassword, "bind66");
        ((CheckBox) bind.findViewById(R.id.ck_greement)).setChecked(true);
        click(bind, R.id.bt_bind);
        StandIns.waitFor("the bind", bind::isFinishing);
        assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());
        // The server's user for the new number must carry the app user's uid and the chosen
        // password. The app's memory and its db both take the number.
        Map<String, String> user = ApiServer.get().user(mobile);
        assertEquals(String.valueOf(MyApplication.userInfo.getUid()), user.get("uid"));
        assertEquals("bind66", user.get("password"));
        assertEquals(mobile, MyApplication.userInfo.getMobile());
        assertEquals(mobile, DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getMobile());
    }

    @Test
    public void bindPhoneChecksTheFormTheNumberAndTheCode() throws Exception {
        weChatUser();
        BindPhoneCodeActivity bind = screen(BindPhoneCodeActivity.class);
        String mobile = number();
        // Each row gives the agreement flag, phone, password, confirmation and expected toast.
        // "bind66bind66bind66x" is 6 × 3 + 1 = 19 characters, one above the limit, and "bind6" is
        // 5, one below. All three fields are retyped every round, so no row leans on the one
        // before.
        String[][] forms = {
                {"0", mobile, "bind66", "bind66", "请先同意用户协议"},
                {"1", "2" + mobile.substring(1), "bind66", "bind66", "请输入正确的手机号"},
                {"1", mobile, "bind6", "bind6", "密码须为6到18位"},
                {"1", mobile, "bind66bind66bind66x", "bind66bind66bind66x", "密码须为6到18位"},
                {"1", mobile, "bind66", "bind67", "两次输入的密码不一致"}};
        for (String[] form : forms) {
            ((CheckBox) bind.findViewById(R.id.ck_greement)).setChecked(form[0].equals("1"));
            type(bind, R.id.et_phonecode, form[1]);
            type(bind, R.id.et_password, form[2]);
            type(bind, R.id.et_confirmpassword, form[3]);
            click(bind, R.id.bt_bind);
            assertEquals(form[4], ShadowToast.getTextOfLatestToast());
        }

        // This number is already registered, and the server sends it no code.
        type(bind, R.id.et_phonecode, "13800000004");
        click(bind, R.id.tv_identifycode);
        StandIns.waitFor("the number check", () -> bind.getString(R.string.verifyphonecode_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ApiServer.get().smsCode("13800000004"));

        type(bind, R.id.et_phonecode, mobile);
        click(bind, R.id.tv_identifycode);
        StandIns.waitFor("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView send = bind.findViewById(R.id.tv_identifycode);
        // After a send the button stops being clickable. After 61 s of looper time it is clickable
        // again with the resend label.
        assertFalse(send.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isClickable());
        assertEquals("重新发送", send.getText().toString());

        // The checkbox and the password "bind66" stay from the last form row, so with a matching
        // confirmation only the code is wrong here.
        type(bind, R.id.et_identifycode, wrong(mobile));
        type(bind, R.id.et_confirmpassword, "bind66");
        click(bind, R.id.bt_bind);
        StandIns.waitFor("the bind", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertNull(ApiServer.get().user(mobile));
        assertNull(MyApplication.userInfo.getMobile());
    }

    @Test
    public void boundPhoneIsChangedInTwoSteps() throws Exception {
        String old = register(number());
        SettingActivity settings = screen(SettingActivity.class);
        click(settings, R.id.ll_bindphonecode);
        ModifyBindPhoneCodeActivity first = start(settings, ModifyBindPhoneCodeActivity.class);
        // The first step shows the number bound at registration.
        assertEquals(old, text(first, R.id.tv_phonecode));
        click(first, R.id.tv_identifycode);
        StandIns.waitFor("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(first, R.id.et_identifycode, ApiServer.get().smsCode(old));
        click(first, R.id.bt_next);
        // The code check passes when the first step starts the second one.
        StandIns.waitFor("the check", () -> shadowOf(first).peekNextStartedActivity() != null);
        ModifyBindPhoneCodeSecondStepActivity second = start(first, ModifyBindPhoneCodeSecondStepActivity.class);
        String mobile = number();
        type(second, R.id.et_newphonecode, mobile);
        // The first step's toast had the same text, so it is cleared before waiting for the second
        // code.
        ShadowToast.reset();
        click(second, R.id.tv_identifycode);
        StandIns.waitFor("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(second, R.id.et_identifycode, ApiServer.get().smsCode(mobile));
        click(second, R.id.bt_confirm);
        StandIns.waitFor("the bind", second::isFinishing);
        // Confirming on the second step finishes the first step as well.
        assertTrue(first.isFinishing());
        assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());
        // The old number no longer maps to any user on the server.
        assertNull(ApiServer.get().user(old));
        assertEquals(String.valueOf(MyApplication.userInfo.getUid()), ApiServer.get().user(mobile).get("uid"));
        assertEquals(mobile, MyApplication.userInfo.getMobile());
        assertEquals(mobile, DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getMobile());
    }

    @Test
    public void changePhoneRefusesWrongCodesAndATakenNumber() throws Exception {
        String old = register(number());
        ModifyBindPhoneCodeActivity first = screen(ModifyBindPhoneCodeActivity.class);
        click(first, R.id.bt_next);
        // Next with no code is refused at once, with no server call.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        click(first, R.id.tv_identifycode);
        StandIns.waitFor("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(first, R.id.et_identifycode, wrong(old));
        click(first, R.id.bt_next);
        StandIns.waitFor("the check", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // next returns null here, so no second step was started.
        assertNull(next(first));

        ModifyBindPhoneCodeSecondStepActivity second = screen(ModifyBindPhoneCodeSecondStepActivity.class);
        type(second, R.id.et_newphonecode, "13800000004");
        click(second, R.id.tv_identifycode);
        StandIns.waitFor("the number check", () -> "手机号已经被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ApiServer.get().smsCode("13800000004"));
        // Six digits is too short for a phone number.
        type(second, R.id.et_newphonecode, "139500");
        click(second, R.id.tv_identifycode);
        StandIns.waitFor("the number check", () -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        String mobile = number();
        type(second, R.id.et_newphonecode, mobile);
        click(second, R.id.bt_confirm);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        click(second, R.id.tv_identifycode);
        StandIns.waitFor("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(second, R.id.et_identifycode, wrong(mobile));
        click(second, R.id.bt_confirm);
        StandIns.waitFor("the bind", () -> "更换手机号失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither step finishes, no user exists for the new number, and the stored mobile is still
        // the old one.
        assertFalse(second.isFinishing() || first.isFinishing());
        assertNull(ApiServer.get().user(mobile));
        assertEquals(old, DBHelper.getInstance().findUserInfo(UserInfoEntity.class).getMobile());
    }

    @Test
    public void reportIsSentAndTheScreenCloses() throws Exception {
        StandIns.login(FAN, FAN_PASS);
        SettingActivity settings = screen(SettingActivity.class);
        click(settings, R.id.ll_accusation);
        AccusationActivity report = start(settings, AccusationActivity.class);
        // The nanoTime suffix makes this report's content unique, so the match below finds it
        // among reports left by other tests.
        String content = "视频标题不当 " + System.nanoTime();
        type(report, R.id.et_content, content);
        click(report, R.id.tv_send);
        StandIns.waitFor("the report", report::isFinishing);
        assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiServer.get().reports().stream().anyMatch(r -> content.equals(r.get("content")) && "951".equals(r.get("uid"))));
    }

    @Test
    public void reportRefusesBlankContentAndShowsAFailure() throws Exception {
        StandIns.login(FAN, FAN_PASS);
        AccusationActivity report = screen(AccusationActivity.class);
        int reports = ApiServer.get().reports().size();
        // Whitespace-only content counts as empty and is refused before sending.
        type(report, R.id.et_content, "  ");
        click(report, R.id.tv_send);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // After endSession, the send reaches a refusal: the failure toast shows, the screen stays
        // open and the server's report count is unchanged.
        endSession();
        type(report, R.id.et_content, "不会送达");
        click(report, R.id.tv_send);
        StandIns.waitFor("the report", () -> "举报提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());
        assertEquals(reports, ApiServer.get().reports().size());
    }

    @Test
    public void userOpensHelpAndAbout() throws Exception {
        StandIns.login(FAN, FAN_PASS);
        SettingActivity settings = screen(SettingActivity.class);
        click(settings, R.id.ll_help_feedback);
        start(settings, HelpFeedbackActivity.class);
        click(settings, R.id.ll_about);
        AboutActivity about = start(settings, AboutActivity.class);
        assertEquals("舞台视频", text(about, R.id.tv_appname));
        assertEquals("版本 1.0.0", text(about, R.id.tv_version));
    }

    @Test
    public void visitorIsSentToLoginForBindReportAndHelp() throws Exception {
        SettingActivity settings = screen(SettingActivity.class);
        // Each of the three entries starts UserLoginAllActivity when no user is signed in.
        for (int id : new int[]{R.id.ll_bindphonecode, R.id.ll_accusation, R.id.ll_help_feedback}) {
            click(settings, id);
            assertEquals(UserLoginAllActivity.class.getName(), next(settings).getComponent().getClassName());
        }
    }

    /** A new WeChat user (no mobile), signed in and stored by the app's third-party model. */
    private static void weChatUser() {
        // The lambda can only capture an effectively final variable, so a one-element array holds
        // the last message's what. The handler is on the main looper, so the value changes only as
        // that looper runs.
        int[] what = {0};
        ThirdLoginUserModel model = new ThirdLoginUserModel(new Handler(Looper.getMainLooper(), msg -> {
            what[0] = msg.what;
            return true;
        }));
        // The nanoTime suffix gives a third-party id no earlier call used, so the server treats
        // this as a new user.
        model.thirdLoginUser(1, "t5wx" + System.nanoTime(), MyApplication.DEVICE_ID, 2);
        // A new user is answered with MSG_USER_TOMODIFYUSERINFO. The profile step then uses the
        // token stored by that sign-in, so it must come second.
        StandIns.waitFor("the WeChat sign-in", () -> what[0] == ThirdLoginUserModel.MSG_USER_TOMODIFYUSERINFO);
        model.thirdLoginModifyUserinfo(MyApplication.userInfo.getUser_auth_token(), "微信戏友", "", "000231");
        StandIns.waitFor("the profile", () -> what[0] == ThirdLoginUserModel.MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED);
    }

    /** A code that is not the one sent. */
    private static String wrong(String mobile) {
        // Returns the other of two six-digit codes from the one recorded. If no code was sent to
        // the number, smsCode gives null and the call throws NullPointerException.
        return ApiServer.get().smsCode(mobile).equals("000000") ? "000001" : "000000";
    }

    private static String number() {
        // The counter is padded to two digits: the first call gives 13950002001 and the second
        // 13950002002.
        return "139500020" + String.format("%02d", ++numbers);
    }
}
