/*
 * First step of changing the bound phone number: it proves the user controls the current number.
 * The current mobile from MyApplication.userInfo is shown, and a tap sends an SMS code to it
 * through SmsSendModel and starts a 60-second resend countdown. Next submits the typed code
 * through VerifyCurrentPhoneModel. Model replies and countdown ticks all arrive on one Handler,
 * and a correct-code reply opens ModifyBindPhoneCodeSecondStepActivity.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.model.SmsSendModel;
import com.brarano.daiyustage.model.VerifyCurrentPhoneModel;
import com.brarano.daiyustage.utils.AppManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述 .修改手机号第一步——手机验证(验证当前主要)
 */
@ContentView(R.layout.activity_user_modifyphonecode)
public class ModifyBindPhoneCodeActivity extends BaseCompatActivity {

    @ViewInject(R.id.img_back)
    private ImageView back;

    @ViewInject(R.id.tv_phonecode)
    private TextView phonecode;

    @ViewInject(R.id.tv_identifycode)
    private TextView getIdentifycode;

    @ViewInject(R.id.et_identifycode)
    private EditText identifycode;

    @ViewInject(R.id.bt_next)
    private Button next;

    /**
     * Message codes the handler switches on; the models are built with this handler, and
     * MSG_UPDATE_COUNT_DOWN is posted by the timer below.
     */
    public static final int MSG_SMS_SEND_SUCCEED = 304;
    public static final int MSG_SMS_SEND_FAILURE = 305;
    public static final int MSG_UPDATE_COUNT_DOWN = 306;

    public static final int MSG_CODE_RIGHT = 2048;
    public static final int MSG_CODE_WRONG = 2049;




    /**
     * Counts 60 seconds in 1-second steps and sends each tick through the handler instead of
     * setting the view directly; onFinish makes the resend text clickable again.
     */
    private CountDownTimer sendSmsCountDowntimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Passes whole seconds left as msg.obj, so 42,500 ms left becomes 42, shown after the
            // again_send text.
            modifyBindPhoneCodeHanlder.sendMessage(modifyBindPhoneCodeHanlder.obtainMessage(
                    MSG_UPDATE_COUNT_DOWN, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getIdentifycode.setClickable(true);
            getIdentifycode.setText(getResources().getString(R.string.again_send));
        }
    };


    private Handler modifyBindPhoneCodeHanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SMS_SEND_SUCCEED:
                    Toast.makeText(ModifyBindPhoneCodeActivity.this,getResources().getString(R.string.send_sms_succeed),Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SMS_SEND_FAILURE:
                    Toast.makeText(ModifyBindPhoneCodeActivity.this,getResources().getString(R.string.send_sms_failure),Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UPDATE_COUNT_DOWN:
                    // 更新倒计时按钮显示
                    getIdentifycode.setText(getResources().getString(R.string.again_send) + msg.obj.toString());
                    break;

                // Only a correct-code reply moves on; a wrong code shows a toast and leaves the
                // typed code in place for another try.
                case MSG_CODE_RIGHT:
                    secondStep();
                    break;
                case MSG_CODE_WRONG:
                    Toast.makeText(ModifyBindPhoneCodeActivity.this,getResources().getString(R.string.applet_seccode_fail_tip),Toast.LENGTH_SHORT).show();
                    break;


                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Registered through addActivityPhone, as the second step is too; that step calls
        // finishAllActivityforPhone after a successful bind.
        AppManager.getAppManager().addActivityPhone(this);
    }


    private void initView(){
        // Needs userInfo and its mobile to be non-null; trim keeps stray spaces from failing
        // checkMobile's length test.
        phonecode.setText(MyApplication.userInfo.getMobile().trim());
    }

    @Event(type = View.OnClickListener.class,value = {R.id.img_back,R.id.tv_identifycode,R.id.bt_next})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_identifycode:
                // The SMS goes to the displayed number, which initView filled from userInfo.
                String mobile = phonecode.getText().toString();
                if (checkMobile(mobile)) {
                    sendSms(mobile);
                } else {
                    Toast.makeText(this,getResources().getString(R.string.input_correct_mobile),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_next:
                toSecondStep();
                break;
            default:
                break;
        }
    }

    private void toSecondStep(){
        // toString never returns null, so this check comes down to the trimmed code being
        // non-empty; the code is sent untrimmed, and the handler moves on only for MSG_CODE_RIGHT.
        if(identifycode.getText().toString()!=null&&identifycode.getText().toString().trim().length()!=0){
            VerifyCurrentPhoneModel verifyCurrentPhoneModel=new VerifyCurrentPhoneModel(modifyBindPhoneCodeHanlder);
            verifyCurrentPhoneModel.verifyPhone(phonecode.getText().toString(),identifycode.getText().toString(),1, MyApplication.userInfo.getUser_auth_token());

        }else {
            Toast.makeText(this,getResources().getString(R.string.input_correct_code),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The countdown starts and the button is disabled before the request goes out, and a send
     * failure does not reset them, so the next attempt waits out the 60 seconds either way.
     */
    private void sendSms(String mobile) {
        synchronized (this) {
            {// 定时器
                sendSmsCountDowntimer.start();
                getIdentifycode.setClickable(false);
            }
            SmsSendModel model=new SmsSendModel(modifyBindPhoneCodeHanlder);
            model.SendSms(mobile);
        }
    }

    /**
     * Checks only the first character and the length, so "13812345678" passes while a 10-digit
     * number or one with a +86 prefix fails.
     */
    public boolean checkMobile(String mobile){
        if(mobile.startsWith("1")&&mobile.length()==11){
            return  true;
        }else {
            return  false;
        }
    }


    /**
     * 进入第二步
     */
    private void secondStep(){
        Intent intent=new Intent(this,ModifyBindPhoneCodeSecondStepActivity.class);
        // Started for a result with code 100, but onActivityResult below only calls super, so
        // nothing here reacts to that result.
        startActivityForResult(intent,100);
    }

    @Override
    protected void onDestroy() {
        // 界面关闭后倒计时不再更新它的按钮
        sendSmsCountDowntimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
