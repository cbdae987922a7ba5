/*
 * Resets an account password by phone number. A tap on the code label checks the number, sends an
 * SMS code through SmsSendModel and locks the label behind a 60-second countdown. The confirm
 * button validates the form and hands the number, new password and code to ForgetpassUserModel.
 * Both models get the one Handler, which turns their result codes and the countdown ticks into
 * toasts, label text or closing the screen. The layout must be set before xUtils injects the view
 * fields, as onCreate does.
 */
package com.brarano.daiyustage.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.model.ForgetpassUserModel;
import com.brarano.daiyustage.model.SmsSendModel;
import com.brarano.daiyustage.utils.Global;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgetpassUserActivity extends BaseCompatActivity{
    @ViewInject(R.id.img_back)
    private ImageView back;
    @ViewInject(R.id.tl_titlebar)
    private Toolbar titleBar;
    @ViewInject(R.id.et_phonecode)
    private EditText phoneCode;
    @ViewInject(R.id.et_password)
    private EditText password;
    @ViewInject(R.id.et_identifycode)
    private EditText identifyCode;
    @ViewInject(R.id.tv_identifycode)
    private TextView identifyCodeButton;
    @ViewInject(R.id.bt_confirm)
    private Button confirmButton;
    @ViewInject(R.id.et_affirmPassword)
    private EditText affirmPassword;
    @ViewInject(R.id.ck_greement)
    private CheckBox greement;

    /**
     * Message codes dispatched by the handler below; they must stay distinct, since duplicate case
     * labels in its switch would not compile.
     */
    public static final  int MSG_SMS_SEND_SUCCEED = 0x0130;

    public static final  int MSG_SMS_SEND_FAILURE = 0x0131;

    public static final  int MSG_UPDATE_COUNT_DOWN = 0x0132;

    public static final  int MSG_FORGETPASS_SUCCEEN = 0x0133;

    public static final int MSG_FORGETPASS_FAILURE = 0x0134;

    /**
     * Created on the main thread, so every message, including the ticks posted by the timer, is
     * handled there and may touch views directly.
     */
    private Handler forgetpassUserHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case MSG_SMS_SEND_SUCCEED:
                    Toast.makeText(ForgetpassUserActivity.this,getResources().getString(R.string.send_sms_succeed),Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SMS_SEND_FAILURE:
                    Toast.makeText(ForgetpassUserActivity.this,getResources().getString(R.string.send_sms_failure),Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UPDATE_COUNT_DOWN:
                    // msg.obj is the whole seconds left as sent by onTick, appended to the resend
                    // label; for example, 59500 ms left gives 59.
                    identifyCodeButton.setText(getResources().getString(R.string.again_send)+msg.obj.toString());
                    break;
                case MSG_FORGETPASS_SUCCEEN:
                    Toast.makeText(ForgetpassUserActivity.this,getResources().getString(R.string.modify_pass_succeed),Toast.LENGTH_SHORT).show();
                    // A successful reset closes this screen.
                    finish();
                    break;
                case MSG_FORGETPASS_FAILURE:
                    // A failure may carry a server message in msg.obj; without one, the generic
                    // failure text is shown.
                    if(msg.obj==null) {
                        Toast.makeText(ForgetpassUserActivity.this, getResources().getString(R.string.modify_pass_failure), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ForgetpassUserActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    }

                default:
                    break;
            }
        }
    };

    /**
     * Runs 60 seconds with a tick each second; the label stays unclickable from sendSms until
     * onFinish restores it, whether or not the SMS was sent.
     */
    private CountDownTimer sendSmsCountDowntimer=new CountDownTimer(60*1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            forgetpassUserHanlder.sendMessage(forgetpassUserHanlder.obtainMessage(MSG_UPDATE_COUNT_DOWN,(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            identifyCodeButton.setClickable(true);
            identifyCodeButton.setText(getResources().getString(R.string.again_send));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass_user);
        initView();

    }
    /**
     * Must run after setContentView, because injection looks the annotated views up in the current
     * layout.
     */
    private void initView(){
        x.view().inject(this);
        titleBar.setTitle("");
    }
    @Event(value = {R.id.img_back,R.id.tv_identifycode,R.id.bt_confirm}, type = View.OnClickListener.class)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_identifycode:
                String mobile = phoneCode.getText().toString();
                if(checkMobile(mobile)){
                    sendSms(mobile);
                }else{
                    Toast.makeText(this,getResources().getString(R.string.input_correct_mobile),Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.bt_confirm:
                forgetpassUser();
            default:
                break;
        }
    }
    private boolean checkMobile(String mobile){
        // Only the leading 1 and a length of 11 are checked, so "13800000000" passes while
        // "23800000000" or a 10-character number fails.
        return mobile.startsWith("1")&&mobile.length()==11;
    }
    private void sendSms(String mobile){
        synchronized (this){
            // The timer starts and the label is locked before the request goes out, so repeated
            // taps cannot queue further sends while the countdown runs.
            sendSmsCountDowntimer.start();
            identifyCodeButton.setClickable(false);
            new SmsSendModel(forgetpassUserHanlder).SendSms(mobile);
        }
    }
    private void forgetpassUser(){
        String mobile = phoneCode.getText().toString();
        String passwordStr = password.getText().toString();
        String code = identifyCode.getText().toString();
        String affirmpassword = affirmPassword.getText().toString();
        // Checks run in order and stop at the first failure, each with its own toast: agreement
        // ticked, valid number, password of 6 to 18 characters, confirmation equal to the
        // password, then the code.
        if(!greement.isChecked()){
            Toast.makeText(this,getResources().getString(R.string.not_agreed_agreement),Toast.LENGTH_SHORT).show();
        }else if(!checkMobile(mobile)){
            Toast.makeText(this,getResources().getString(R.string.input_correct_mobile),Toast.LENGTH_SHORT).show();
        }else if(passwordStr==null||passwordStr.length()<6||passwordStr.length()>18){
            Toast.makeText(this,getResources().getString(R.string.pass_not_through),Toast.LENGTH_SHORT).show();
        }else if(affirmpassword==null){
            Toast.makeText(this,getResources().getString(R.string.pass_not_through),Toast.LENGTH_SHORT).show();
        }else if(!affirmpassword.equals(passwordStr)){
            Toast.makeText(this,getResources().getString(R.string.two_pass_same),Toast.LENGTH_SHORT).show();
        }else if(Global.isFormalSetting&&(code==null||code.length()!=6)){
            Toast.makeText(this,getResources().getString(R.string.input_correct_code),Toast.LENGTH_SHORT).show();
        }else {
            new ForgetpassUserModel(forgetpassUserHanlder).frogetpassUser(mobile,passwordStr,code);
        }

    }

    @Override
    protected void onDestroy() {
        // Stopping the timer here keeps ticks and onFinish from updating the label after the
        // activity is gone.
        sendSmsCountDowntimer.cancel();
        super.onDestroy();
    }
}
