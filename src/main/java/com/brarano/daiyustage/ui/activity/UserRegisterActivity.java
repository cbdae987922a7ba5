/*
 * Drives a phone-number sign-up screen. Clicks on the injected views close the screen, request an
 * SMS verification code, or validate the form and submit a registration. An SMS request starts a
 * 60-second countdown that disables the code button. The countdown ticks and the SMS and
 * registration result codes all go to the shared registerHandler, which updates the button label,
 * shows toasts, or opens the main screen on success. onDestroy cancels the countdown.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.model.RegisterUserModel;
import com.brarano.daiyustage.model.SmsSendModel;
import com.brarano.daiyustage.ui.view.ProgressView;
import com.brarano.daiyustage.utils.Global;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注册
 */

public class UserRegisterActivity extends BaseCompatActivity {
    public static final String TAG = UserRegisterActivity.class.getSimpleName();
    private ProgressView progressView;
    /**
     * These fields stay null until x.view().inject runs in onCreate.
     */
    @ViewInject(R.id.img_back)
    private ImageView back;
    @ViewInject(R.id.et_phonecode)
    private EditText phoneCode;
    @ViewInject(R.id.et_password)
    private EditText password;
    @ViewInject(R.id.tv_identifycode)
    private TextView identifyCodeButton;
    @ViewInject(R.id.et_confirmpassword)
    private EditText confirmPassword;
    @ViewInject(R.id.et_identifycode)
    private EditText identifyCode;
    @ViewInject(R.id.ck_greement)
    private CheckBox greement;
    @ViewInject(R.id.bt_register)
    private Button registerButton;


    /**
     * These are the what codes that registerHandler switches on; both models are built with that
     * handler.
     */
    public static final int MSG_SMS_SEND_SUCCEED = 304;
    public static final int MSG_SMS_SEND_FAILURE = 305;

    /**
     * Messages with this code carry the remaining whole seconds as obj.
     */
    public static final int MSG_UPDATE_COUNT_DOWN = 306;
    public static final int MSG_REGISTER_SUCCEEN = 307;
    public static final int MSG_REGISTER_FAILURE = 308;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        // Injection must come after setContentView, because it resolves the ids in the inflated
        // layout; it also binds the @Event click handler.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        progressView = new ProgressView();
    }

    /**
     * 验证码计时器
     */
    private CountDownTimer sendSmsCountDowntimer = new CountDownTimer(60 * 1000, 1000) {
        // Runs about once a second for 60 s; integer division turns 42700 ms into 42, which is
        // boxed as a Long and posted to the handler.
        public void onTick(long millisUntilFinished) {
            registerHandler.sendMessage(registerHandler.obtainMessage(MSG_UPDATE_COUNT_DOWN, millisUntilFinished / 1000));
        }

        // This is the only place that makes the button clickable again after sendSms disabled it,
        // and the label loses its seconds count.
        public void onFinish() {
            identifyCodeButton.setClickable(true);
            identifyCodeButton.setText(getResources().getString(R.string.again_send));
        }
    };


    /**
     * One private listener serves all three ids; xUtils calls it through the annotation.
     */
    @Event(value = {R.id.img_back, R.id.bt_register, R.id.tv_identifycode}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            //发送验证码
            case R.id.tv_identifycode:
                String mob = phoneCode.getText().toString();
                if (checkMobile(mob)) {
                    sendSms(mob);
                } else
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.input_correct_mobile), Toast.LENGTH_SHORT).show();
                break;
            case R.id.bt_register:
                registerUser();
                break;
        }

    }

    //验证手机号
    private boolean checkMobile(String m) {
        // Only the prefix and length are checked: "13800000000" passes, a 10-character string
        // fails, and non-digits after the leading 1 still pass.
        return (m.startsWith("1") && m.length() == 11);
    }

    //发送验证码
    private void sendSms(String m) {
        synchronized (this) {
            // The timer starts before any reply arrives, so the button stays locked for the full
            // minute even if sending fails.
            sendSmsCountDowntimer.start();
            identifyCodeButton.setClickable(false);
            // The outcome comes back on registerHandler as code 304 or 305.
            new SmsSendModel(registerHandler).SendSms(m);
        }
    }

    //注册新用户
    private void registerUser() {
        String mob = phoneCode.getText().toString();
        String psw = password.getText().toString();
        String confirmPsw = confirmPassword.getText().toString();
        String code = identifyCode.getText().toString();
        //查看是否同意协议
        if (!greement.isChecked()) {
            Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.not_agreed_agreement), Toast.LENGTH_SHORT).show();
        } else if (!checkMobile(mob)) {
            Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.input_correct_mobile), Toast.LENGTH_SHORT).show();
        } else if (psw == null || psw.length() < 6 || psw.length() > 18) {
            Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.pass_not_through), Toast.LENGTH_SHORT).show();
        } else if (!confirmPsw.equals(psw)) {
            Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.two_pass_same), Toast.LENGTH_SHORT).show();
        } else if (Global.isFormalSetting && (code == null || code.length() != 6)) {
            Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.input_correct_code), Toast.LENGTH_SHORT).show();
        } else {
            // The result is expected as code 307, or as 308 with an optional message.
            new RegisterUserModel(registerHandler).RegisterUser(mob, psw, code, MyApplication.DEVICE_ID, 2);
        }
    }

    /**
     * Built with no Looper argument, it binds to the thread that constructs the activity, so every
     * branch below runs on the UI thread and may touch views.
     */
    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SMS_SEND_SUCCEED:
                    //发送短信成功
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.send_sms_succeed), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SMS_SEND_FAILURE:
                    //发送短信失败
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.send_sms_failure), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UPDATE_COUNT_DOWN:
                    //更新倒计时
                    identifyCodeButton.setText(getResources().getString(R.string.again_send) + msg.obj.toString());
                    break;
                case MSG_REGISTER_SUCCEEN:
                    //注册成功
                    Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.register_succeed), Toast.LENGTH_SHORT).show();
                    // finish is not called, so this screen stays on the back stack under the main
                    // screen.
                    startActivity(new Intent(UserRegisterActivity.this,MainViewOriginalActivity.class));
                    break;
                case MSG_REGISTER_FAILURE:
                    //注册失败
                    if(msg.obj==null)
                        Toast.makeText(UserRegisterActivity.this, getResources().getString(R.string.register_failure), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(UserRegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling first stops further ticks from posting messages or editing the button after
        // teardown.
        sendSmsCountDowntimer.cancel();
        super.onDestroy();
    }
}
