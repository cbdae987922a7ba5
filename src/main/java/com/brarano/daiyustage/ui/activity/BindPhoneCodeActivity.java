/*
 * Screen that binds a phone number and password to the signed-in account. Getting a code takes two
 * steps. VerifyPhoneModel checks the number first. Only when the handler receives
 * MSG_VERIFYPHONECODE_SUCCEEN does it re-check the field and call sendSms, which starts a
 * 60-second countdown and SmsSendModel. Binding validates the form locally and then calls
 * BindPhoneCodeUserModel. Model results and countdown ticks all arrive as messages on
 * BindPhoneCodeHanlder, which on a bind success saves bindingMobile into MyApplication.userInfo
 * and the database before closing.
 */
package com.brarano.daiyustage.ui.activity;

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
import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.model.BindPhoneCodeUserModel;
import com.brarano.daiyustage.model.SmsSendModel;
import com.brarano.daiyustage.model.VerifyPhoneModel;
import com.brarano.daiyustage.utils.Global;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_bindphonecode)
public class BindPhoneCodeActivity extends BaseCompatActivity {
    @ViewInject(R.id.img_back)
    private ImageView back;
    @ViewInject(R.id.et_phonecode)
    private EditText phoneCode;//手机号
    @ViewInject(R.id.tv_identifycode)
    private TextView identifyCodeButton;//验证码按钮

    @ViewInject(R.id.et_identifycode)
    private EditText identifyCode;//验证码

    @ViewInject(R.id.et_password)
    private EditText password;//密码

    @ViewInject(R.id.et_confirmpassword)
    private EditText affirmPassword;//确认密码


    @ViewInject(R.id.ck_greement)
    private CheckBox greement;//注册协议

    @ViewInject(R.id.bt_bind)
    private Button bt_bind;//绑定

    /**
     * The handler's switch covers all eight codes below; a message with any other what value is
     * ignored.
     */
    public static final int MSG_SMS_SEND_SUCCEED = 304;    //验证码信息发送成功
    public static final int MSG_SMS_SEND_FAILURE = 305;     //验证码信息发送失败

    public static final int MSG_UPDATE_COUNT_DOWN = 306;        //发送验证码重新倒计时
    public static final int MSG_BINDPHONECODE_SUCCEEN = 307;    //绑定成功
    public static final int MSG_BINDPHONECODE_FAILURE = 308;    //绑定失败

    public static final int MSG_VERIFYPHONECODE_SUCCEEN = 309;    //获取验证码
    public static final int MSG_VERIFYPHONECODE_FAILURE = 310;
    public static final int MSG_VERIFYPHONECODEFAILED_FAILURE = 311;//验证码不通过
    /**
     * Set just before the bind request and read on success, so the stored number is the one
     * submitted even if the field was edited meanwhile.
     */
    private String bindingMobile;//正在绑定的手机号



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        x.view().inject(this);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.img_back,R.id.tv_identifycode,R.id.bt_bind})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_identifycode:
                toVerifyPhoneCode();
                break;
            case R.id.bt_bind:
                bindPhoneCodeUser();
                break;
        }
    }

    /*
     *获取验证码,验证电话
     */
    private void toVerifyPhoneCode() {
        String strPhone = phoneCode.getText().toString();
        // Only a number that passes the local check goes to the server check; the SMS itself is
        // sent later from the handler.
        if (checkMobile(strPhone)) {
            VerifyPhoneModel verifyPhoneModel = new VerifyPhoneModel(BindPhoneCodeHanlder);
            verifyPhoneModel.verifyPhone(strPhone, 1);
        } else {

            Toast.makeText(this, getResources().getString(R.string.input_correct_mobile), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 检查手机号是否以1开头且为11位
     * @param strPhone  手机号
     */
    public boolean checkMobile(String strPhone) {
        // "1" followed by ten more characters passes, while ten digits or a "+" prefix fail. Only
        // the prefix and the length are checked, so non-digits after the leading 1 also pass.
        return strPhone.startsWith("1") && strPhone.length() == 11;
    }

    // 发送短信验证码
    private void sendSms(String strPhone) {
        // Starts the countdown and disables the code button so another tap cannot request a second
        // SMS until onFinish re-enables it.
        synchronized (this) {
            sendSmsCountDowntimer.start();
            identifyCodeButton.setClickable(false);
            SmsSendModel smsSendModel = new SmsSendModel(BindPhoneCodeHanlder);
            smsSendModel.SendSms(strPhone);
        }
    }

    private Handler BindPhoneCodeHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //发送短信成功
                case MSG_SMS_SEND_SUCCEED:
                    Toast.makeText(BindPhoneCodeActivity.this,
                            getResources().getString(R.string.send_sms_succeed), Toast.LENGTH_SHORT).show();
                    break;
                //发送短信失败
                case MSG_SMS_SEND_FAILURE:
                    Toast.makeText(BindPhoneCodeActivity.this,
                            getResources().getString(R.string.send_sms_failure), Toast.LENGTH_SHORT).show();
                    break;

                case MSG_UPDATE_COUNT_DOWN:
                    // msg.obj is the whole number of seconds left from onTick, appended to the
                    // again-send label; e.g. 59999 ms left shows 59.
                    identifyCodeButton.setText((getResources().getString(R.string.again_send)).concat(msg.obj.toString()));
                    break;

                case MSG_BINDPHONECODE_SUCCEEN:
                    Toast.makeText(BindPhoneCodeActivity.this,
                            getResources().getString(R.string.bindphonecode_success), Toast.LENGTH_SHORT).show();
                    // Saves the submitted number, not the field's current text, into the cached
                    // user and then the database. A DbException is only printed, and the screen
                    // still closes.
                    MyApplication.userInfo.setMobile(bindingMobile);
                    try {
                        DBHelper.getInstance().updateUserInfo(MyApplication.userInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    finish();
                    break;
                case MSG_BINDPHONECODE_FAILURE:
                    // A message object from the model replaces the generic failure text.
                    if (msg.obj == null) {
                        Toast.makeText(BindPhoneCodeActivity.this,
                                getResources().getString(R.string.bindphonecode_failure), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BindPhoneCodeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_VERIFYPHONECODE_SUCCEEN:
                    //手机号验证通过,发送验证码
                    String strPhone = phoneCode.getText().toString();
                    // The field is checked again because the user may have changed it while the
                    // server check was running.
                    if (checkMobile(strPhone)) {
                        sendSms(strPhone);
                    } else {
                        Toast.makeText(BindPhoneCodeActivity.this,
                                getResources().getString(R.string.input_correct_mobile), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_VERIFYPHONECODE_FAILURE:
                    Toast.makeText(BindPhoneCodeActivity.this,
                            getResources().getString(R.string.verifyphonecode_success), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_VERIFYPHONECODEFAILED_FAILURE:
                    //验证码不通过
                    Toast.makeText(BindPhoneCodeActivity.this,
                            getResources().getString(R.string.verifyphonecodfail_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The checks run in a fixed order and only the first failing one shows a toast: agreement,
     * number, password length, confirmation match, then the code.
     */
    private void bindPhoneCodeUser() {

        String phoneCodestr = phoneCode.getText().toString();
        String passwordstr = password.getText().toString();
        String identifyCodestr = identifyCode.getText().toString();
        String affirmPasswordstr = affirmPassword.getText().toString();
        boolean isgreement = greement.isChecked();
        if (!isgreement) {//如果不同意协议
            Toast.makeText(this, getResources().getString(R.string.not_agreed_agreement), Toast.LENGTH_SHORT).show();
        } else if (!checkMobile(phoneCodestr)) {
            Toast.makeText(this, getResources().getString(R.string.input_correct_mobile), Toast.LENGTH_SHORT).show();
        } else if (passwordstr == null || passwordstr.length() < 6 || passwordstr.length() > 18) {
            // Reached when the password is shorter than 6 or longer than 18 characters; e.g. 5 or
            // 19 characters land here, while 6 and 18 pass.
            Toast.makeText(this, getResources().getString(R.string.pass_not_through), Toast.LENGTH_SHORT).show();
        } else if (affirmPasswordstr == null) {
            Toast.makeText(this, getResources().getString(R.string.pass_not_through), Toast.LENGTH_SHORT).show();
        } else if (!affirmPasswordstr.equals(passwordstr)) {
            //两次输入密码不同
            Toast.makeText(this, getResources().getString(R.string.two_pass_same), Toast.LENGTH_SHORT).show();
        } else if (Global.isFormalSetting && (identifyCodestr == null || identifyCodestr.length() != 6)) {
            // Reached only when Global.isFormalSetting is true and the code is not exactly six
            // characters; when the flag is false, any code text is sent.
            Toast.makeText(this, getResources().getString(R.string.input_correct_code), Toast.LENGTH_SHORT).show();
        } else {
            // Recorded before the request so the success branch knows which number to save.
            bindingMobile = phoneCodestr;
            BindPhoneCodeUserModel bindPhoneCodeUserModel = new BindPhoneCodeUserModel(BindPhoneCodeHanlder);
            bindPhoneCodeUserModel.bindPhoneCode(phoneCodestr, passwordstr, identifyCodestr, 1, MyApplication.userInfo.getUser_auth_token(), 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps later ticks from posting to the handler and stops onFinish from
        // touching the views after the activity is gone.
        sendSmsCountDowntimer.cancel();
        super.onDestroy();
    }

    // 发送短信验证码倒计时
    private CountDownTimer sendSmsCountDowntimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The timer runs 60000 ms with 1000 ms ticks, so this posts about one label update per
            // second for a minute.
            BindPhoneCodeHanlder.sendMessage(BindPhoneCodeHanlder.obtainMessage(MSG_UPDATE_COUNT_DOWN, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Re-enables the button disabled in sendSms and resets the label without the seconds
            // suffix.
            identifyCodeButton.setClickable(true);
            identifyCodeButton.setText(getResources().getString(R.string.again_send));
        }
    };
}
