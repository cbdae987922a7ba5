/*
 * Collects a mobile number and password, checks their format locally and passes them with the
 * device ID to LoginUserModel, whose result comes back as a message on loginHandler. On success it
 * records account login as the login type and opens the main screen. On failure it shows the
 * server's text or a default message. Links open the forgot-password and registration screens, and
 * the back icon finishes the activity.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.model.LoginUserModel;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserLoginActivity extends BaseCompatActivity {

    /**
     * Codes the login model must send to loginHandler; other values are ignored.
     */
    public static final int MSG_USER_LOGIN_SUCCEED = 0x140;        //用户登录成功
    public static final int MSG_USER_LOGIN_FAILURE = 0x141;        //用户登录失败
    @ViewInject(R.id.et_phonecode)
    private EditText phonecode;
    @ViewInject(R.id.et_password)
    private EditText password;
    @ViewInject(R.id.tv_toregister)
    private TextView register;                  //切换至注册界面
    @ViewInject(R.id.tv_forgetpassword)
    private TextView forgetPassword;          //切换至忘记密码界面
    @ViewInject(R.id.img_back)
    private ImageView back;
    @ViewInject(R.id.bt_login)
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        x.view().inject(this);

    }

    /**
     * xUtils binds this private method as the click handler for each listed view id once inject
     * runs in onCreate.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.img_back, R.id.tv_forgetpassword,
                    R.id.tv_toregister, R.id.bt_login, 2131624120})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:             //返回键
                finish();
                break;
            case R.id.tv_forgetpassword:    //忘记密码
                startActivity(new Intent(this, ForgetpassUserActivity.class));
                break;
            case R.id.tv_toregister:        //注册
                startActivity(new Intent(this, UserRegisterActivity.class));
                break;
            case R.id.bt_login:             //登录接口发送账号密码
                UserLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Only one message appears per attempt. The mobile number is checked first, so a bad number
     * hides a bad password, and the network call runs only when both checks pass.
     */
    private void UserLogin() {
        String mobile = phonecode.getText().toString();
        String passwordStr = password.getText().toString();

        if (!checkMobile(mobile)) {
            Toast.makeText(UserLoginActivity.this, getResources().getString(R.string.input_correct_mobile), Toast.LENGTH_SHORT).show();
        }else if (!checkPassword(passwordStr)) {
            Toast.makeText(UserLoginActivity.this, getResources().getString(R.string.pass_not_through), Toast.LENGTH_SHORT).show();
        }else {
            LoginUserModel loginUserModel = new LoginUserModel(loginHandler);
            loginUserModel.LoginUser(mobile, passwordStr, MyApplication.DEVICE_ID,
                    2);
        }
    }

    private void toMainView() {
        startActivity(new Intent(this, MainViewOriginalActivity.class));
    }

    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USER_LOGIN_SUCCEED:
                    Toast.makeText(UserLoginActivity.this, getResources().getString(R.string.user_login_succeed), Toast.LENGTH_SHORT).show();
                    MyApplication.loginType = MyApplication.ACCOUNTLOGIN;
                    startActivity(new Intent(UserLoginActivity.this, MainViewOriginalActivity.class));

                    break;
                case MSG_USER_LOGIN_FAILURE:
                    // A non-null obj is shown through toString, for example an error text from the
                    // server.
                    if (msg.obj == null) {
                        Toast.makeText(UserLoginActivity.this, getResources().getString(R.string.user_login_failure), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Accepts exactly 11 characters starting with 1. Digits are not checked, so 1 followed by ten
     * letters also passes.
     */
    private boolean checkMobile(String mobile) {
        if (mobile.startsWith("1") && mobile.length() == 11) return true;
        return false;
    }

    /**
     * 验证密码长度
     */
    private boolean checkPassword(String password) {
        // The range 6 to 18 is inclusive: 6 characters pass, while 5 or 19 fail. Null returns
        // false before the length is read.
        if (password == null || password.length() < 6 || password.length() > 18) {
            return false;
        }

        return true;
    }
}
