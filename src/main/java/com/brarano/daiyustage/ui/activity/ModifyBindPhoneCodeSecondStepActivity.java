/*
 * Second step of changing the bound phone number: it binds a new number after an availability
 * check and an SMS code. Tapping get-code first asks VerifyPhoneModel whether the typed number may
 * be used. Only that success reply checks the format, sends the SMS and starts the 60-second
 * countdown. Confirm records the number in bindingMobile and sends it with the code through
 * BindPhoneCodeUserModel. On success the handler writes that number into MyApplication.userInfo,
 * saves it through DBHelper and calls finishAllActivityforPhone.
 */
package com.brarano.daiyustage.ui.activity;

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
import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.model.BindPhoneCodeUserModel;
import com.brarano.daiyustage.model.SmsSendModel;
import com.brarano.daiyustage.model.VerifyPhoneModel;
import com.brarano.daiyustage.utils.AppManager;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述 .修改手机号第二步——手机绑定
 */
@ContentView(R.layout.activity_user_modifyphonecodesecondstep)
public class ModifyBindPhoneCodeSecondStepActivity extends BaseCompatActivity {
    @ViewInject(R.id.img_back)
    private ImageView back;

    @ViewInject(R.id.et_newphonecode)
    private EditText phonecode;

    @ViewInject(R.id.tv_identifycode)
    private TextView getIdentifycode;

    @ViewInject(R.id.et_identifycode)
    private EditText identifycode;

    @ViewInject(R.id.bt_confirm)
    private Button confirm;

    /**
     * Same values as in the first step; the handler matches replies against these and against
     * VerifyPhoneModel's codes, and MSG_CODE_RIGHT has no case here, so it falls to default.
     */
    public static final int MSG_SMS_SEND_SUCCEED = 304;
    public static final int MSG_SMS_SEND_FAILURE = 305;
    public static final int MSG_UPDATE_COUNT_DOWN = 306;

    public static final int MSG_CODE_RIGHT = 2048;
    public static final int MSG_CODE_WRONG = 2049;
    public static final int MSG_MODIFYPHONECODE_SUCCEEN=2050;
    public static final int MSG_MODIFYPHONECODE_FAILURE=2051;
    /**
     * Null until toBindPhoneCode sends a bind request.
     */
    private String bindingMobile;//正在绑定的手机号


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registered through addActivityPhone, as the first step is; the success branch later
        // calls finishAllActivityforPhone.
        AppManager.getAppManager().addActivityPhone(this);
    }

    @Event(type = View.OnClickListener.class,value = {R.id.img_back,R.id.tv_identifycode,R.id.bt_confirm})
    private void onClick (View view){
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;

            case R.id.tv_identifycode:
                toVerifyPhoneCode();
                break;

            case R.id.bt_confirm:
                toBindPhoneCode();
                break;
            default:
                break;
        }
    }

    /**
     * 校验填写的新手机号，通过后发送验证码
     */
    private void toVerifyPhoneCode(){
        // Only asks whether the number may be bound, with type 1; no SMS is sent until the handler
        // receives MSG_VERIFYPHONECODE_SUCCEEN.
        VerifyPhoneModel verifyPhoneModel=new VerifyPhoneModel(modifyBindPhoneCodeHanlder);
        verifyPhoneModel.verifyPhone(phonecode.getText().toString(),1);
    }


    private CountDownTimer sendSmsCountDowntimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left go in msg.obj, so 3,999 ms becomes 3.
            modifyBindPhoneCodeHanlder.sendMessage(modifyBindPhoneCodeHanlder.obtainMessage(
                    MSG_UPDATE_COUNT_DOWN, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getIdentifycode.setClickable(true);
            getIdentifycode.setText(getResources().getString(R.string.again_send));
        }
    };

    private Handler modifyBindPhoneCodeHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SMS_SEND_SUCCEED:
                    Toast.makeText(ModifyBindPhoneCodeSecondStepActivity.this, getResources().getString(R.string.send_sms_succeed), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SMS_SEND_FAILURE:
                    Toast.makeText(ModifyBindPhoneCodeSecondStepActivity.this, getResources().getString(R.string.send_sms_failure), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UPDATE_COUNT_DOWN:
                    // 更新倒计时按钮显示
                    getIdentifycode.setText(getResources().getString(R.string.again_send) + msg.obj.toString());
                    break;
                // 新手机号可用，发送验证码
                case VerifyPhoneModel.MSG_VERIFYPHONECODE_SUCCEEN:
                    // The number is read again when the reply arrives, so if the field changed
                    // after the tap the SMS goes to the new text, and the format check happens
                    // only after the server round trip.
                    String phone = phonecode.getText().toString();
                    if (checkMobile(phone)) {
                        sendSms(phone);
                    } else {
                        Toast.makeText(ModifyBindPhoneCodeSecondStepActivity.this,getResources().getString(R.string.input_correct_mobile),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case VerifyPhoneModel.MSG_VERIFYPHONECODE_FAILURE:
                    Toast.makeText(ModifyBindPhoneCodeSecondStepActivity.this,"手机号已经被注册",Toast.LENGTH_SHORT).show();
                    break;
                case VerifyPhoneModel.MSG_VERIFYPHONECODEFAILED_FAILURE:
                    Toast.makeText(ModifyBindPhoneCodeSecondStepActivity.this,getResources().getString(R.string.setting_modifyphonecode_failure),Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CODE_WRONG:
                    Toast.makeText(ModifyBindPhoneCodeSecondStepActivity.this,getResources().getString(R.string.verifyphonecode_success),Toast.LENGTH_SHORT).show();
                    break;

                case MSG_MODIFYPHONECODE_SUCCEEN:
                    Toast.makeText(ModifyBindPhoneCodeSecondStepActivity.this,getResources().getString(R.string.setting_modifyphonecode_success),Toast.LENGTH_SHORT).show();
                    // The stored mobile is the one the bind request sent, not the field's text at
                    // reply time.
                    MyApplication.userInfo.setMobile(bindingMobile);
                    // Saving and finishing share one try: if updateUserInfo throws DbException,
                    // the in-memory mobile has already changed but finishAllActivityforPhone is
                    // skipped.
                    try {
                        DBHelper.getInstance().updateUserInfo(MyApplication.userInfo);
                        AppManager.getAppManager().finishAllActivityforPhone();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    break;
                case MSG_MODIFYPHONECODE_FAILURE:
                    Toast.makeText(ModifyBindPhoneCodeSecondStepActivity.this,getResources().getString(R.string.setting_modifyphonecode_failure),Toast.LENGTH_SHORT).show();
                    break;



                default:
                    break;
            }
        }
    };


    /**
     * The countdown and the disabled button start before the send, and a send failure does not
     * reset them.
     */
    private void sendSms(String mobile) {
        synchronized (this) {
            {// 定时器
                sendSmsCountDowntimer.start();
                getIdentifycode.setClickable(false);
            }
            SmsSendModel model = new SmsSendModel(modifyBindPhoneCodeHanlder);
            model.SendSms(mobile);
        }
    }

    @Override
    protected void onDestroy() {
        // 界面关闭后倒计时不再更新它的按钮
        sendSmsCountDowntimer.cancel();
        super.onDestroy();
    }

    /**
     * Same rule as the first step: the first character must be 1 and the text exactly 11
     * characters.
     */
    public boolean checkMobile(String mobile) {
        if (mobile.startsWith("1") && mobile.length() == 11) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 修改绑定手机号时修改手机号
     */
    private void toBindPhoneCode() {
        String code = identifycode.getText().toString();
        // The code must be non-blank and the number must pass checkMobile before anything is sent;
        // the code goes out untrimmed.
        if (code != null && code.trim().length() != 0) {
            String mobile = phonecode.getText().toString();
            if (checkMobile(mobile)) {
                bindingMobile = mobile;
                BindPhoneCodeUserModel bindPhoneCodeUserModel = new BindPhoneCodeUserModel(modifyBindPhoneCodeHanlder);
                // The literals 1 and 2 are passed as given; the handler acts on
                // MSG_MODIFYPHONECODE_SUCCEEN and MSG_MODIFYPHONECODE_FAILURE for this request.
                bindPhoneCodeUserModel.bindPhoneCodeWithoutPassword(mobile, code, 1,MyApplication.userInfo.getUser_auth_token(),2);
            } else {
                Toast.makeText(this, getResources().getString(R.string.input_correct_mobile), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.input_correct_code), Toast.LENGTH_SHORT).show();
        }
    }
}
