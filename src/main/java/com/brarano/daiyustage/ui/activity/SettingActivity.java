/*
 * Settings screen whose layout is applied by the @ContentView annotation through xUtils injection.
 * The logout button is shown only for a logged-in user, and the size of the image cache is shown
 * on entry and after each clear. Binding a phone number, reporting and help feedback need a login
 * and otherwise open the login page; clearing the cache and the about page are open to all. Logout
 * is a server request whose result arrives at logoutHandler. On success, the handler leaves
 * through AppManager and erases the stored and in-memory user.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.model.LoginUserModel;
import com.brarano.daiyustage.utils.AppManager;
import com.brarano.daiyustage.utils.ImageUtils;
import com.brarano.daiyustage.utils.ToastHelper;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置界面
 */


@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseCompatActivity {

    @ViewInject(R.id.img_back)
    private ImageView back;//返回
    @ViewInject(R.id.tv_cachemount)
    private TextView cacheAmount;//缓存的大小
    @ViewInject(R.id.ll_bindphonecode)
    private LinearLayout bindPhoneCode;//绑定手机号
    @ViewInject(R.id.ll_clearcache)
    private LinearLayout clearCache;//清除缓存
    @ViewInject(R.id.ll_accusation)
    private LinearLayout accusation;//举报服务
    @ViewInject(R.id.ll_help_feedback)
    private LinearLayout helpFeedback;//帮助反馈
    @ViewInject(R.id.ll_about)
    private LinearLayout ll_about;//关于
    @ViewInject(R.id.bt_logout)
    private Button logout;//退出登录

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Besides binding fields and clicks, injection applies the @ContentView layout, which is
        // why there is no setContentView call.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Evaluated only once in onCreate, so the button's visibility reflects the login state at
        // the moment the screen was created.
        if (MyApplication.isLogin()) {
            //显示按钮
            logout.setVisibility(View.VISIBLE);
        } else {
            //不显示按钮
            logout.setVisibility(View.GONE);
        }
        cacheSize();
    }

    //缓存图片大小
    private void cacheSize() {
        // Any exception while measuring or formatting is only printed, and cacheAmount keeps its
        // previous text.
        try {
            String size = ImageUtils.getFormatSize(ImageUtils.getFolderSize(ImageUtils.getCacheDir(getApplicationContext())));
            cacheAmount.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(value = {R.id.img_back, R.id.ll_bindphonecode, R.id.ll_clearcache, R.id.ll_accusation, R.id.ll_help_feedback, R.id.ll_about, R.id.bt_logout}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back://点击返回事件
                finish();
                break;
            case R.id.ll_bindphonecode://绑定手机号
                if (!MyApplication.isLogin()) {
                    // Here an unlogged user goes to UserLoginAllActivity, which is also where a
                    // successful logout leads.
                    toRegisterView();
                } else {
                    toBindPhoneCode();
                }
                break;
            case R.id.ll_clearcache://清除缓存
                toClearCache();
                break;
            case R.id.ll_accusation://举报服务
                if (!MyApplication.isLogin()) {
                    toRegisterView();
                } else {
                    toAccusation();
                }
                break;
            case R.id.ll_help_feedback://帮助反馈
                if (!MyApplication.isLogin()) {
                    toRegisterView();
                } else {
                    toHelpFeedBack();
                }
                break;
            case R.id.ll_about://跳转到关于页面
                toAbout();
                break;
            case R.id.bt_logout://退出登录
                logout();
                break;
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        LoginUserModel loginUserModel = new LoginUserModel(logoutHandler);
        // Reachable only while the button is visible, which requires a logged-in user when the
        // screen was created; the result comes back through logoutHandler.
        loginUserModel.LogoutUser(MyApplication.userInfo.getUser_auth_token(), 1);

    }

    /**
     * 关于界面
     */
    private void toAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 清除缓存
     */
    private void toClearCache() {
        // Clears first, then toasts, then recomputes, so the shown size reflects the emptied
        // folder.
        ImageUtils.clearCache(ImageUtils.getCacheDir(getApplicationContext()));
        Toast.makeText(this, getResources().getString(R.string.setting_clearcache_success), Toast.LENGTH_SHORT).show();
        cacheSize();
    }


    /**
     * 跳转到注册页面
     */
    private void toRegisterView() {
        Intent intent = new Intent(this, UserLoginAllActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到绑定手机号页面
     */
    private void toBindPhoneCode() {
        //判断是否有手机号绑定
        if (MyApplication.userInfo.getMobile() == null || MyApplication.userInfo.getMobile().length() == 0) {
            // A null or empty mobile number opens the bind page; any stored number opens the page
            // for changing it.
            Intent intent = new Intent(this, BindPhoneCodeActivity.class);
            startActivity(intent);
        } else {
            //修改手机号
            Intent intent = new Intent(this, ModifyBindPhoneCodeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 跳转到帮助反馈页面
     */
    private void toHelpFeedBack() {
            Intent intent = new Intent(this, HelpFeedbackActivity.class);
            startActivity(intent);
    }

    /**
     * 跳转到举报服务界面
     */
    private void toAccusation() {
        Intent intent = new Intent(this, AccusationActivity.class);
        startActivity(intent);
    }
    /**
     * Created on the main thread, so LoginUserModel's results are handled on the UI thread.
     */
    private Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //退出登录成功
                case LoginUserModel.LOGOUT_SUCCESS:
                    ToastHelper.toastForShorttime(SettingActivity.this,SettingActivity.this.getResources().getString(R.string.setting_logout_success));
                    // Runs before the cleanup below, so the database row and userInfo are cleared
                    // after AppManager has started the transition to the login page.
                    AppManager.getAppManager().logout(UserLoginAllActivity.class,SettingActivity.this);

                    try {
                        // A DbException here is only printed; the in-memory user is still cleared
                        // on the next line, so the app treats the user as logged out either way.
                        DBHelper.getInstance().deleteUserInfo();
                    } catch (DbException e) {
                        e.printStackTrace();

                    }
                    MyApplication.userInfo = null;
                    break;

                //退出登录失败
                case LoginUserModel.LOGOUT_FAILED:
                    ToastHelper.toastForShorttime(SettingActivity.this,SettingActivity.this.getResources().getString(R.string.setting_logout_failed));
                    break;

                //网络错误
                case LoginUserModel.LOGOUT_NETWRONG:
                    ToastHelper.toastForShorttime(SettingActivity.this,SettingActivity.this.getResources().getString(R.string.netwrong));
                    break;
            }
        }
    };
}
