/*
 * Checks a mobile number with the server for a given type. getParamsStr signs the two fields and
 * sets timeStamp, verifyPhone copies both into a ReqVerifyPhoneEntity and posts it, and the
 * callback reports through the Handler. A success=true reply gives MSG_VERIFYPHONECODE_SUCCEEN,
 * success=false gives MSG_VERIFYPHONECODE_FAILURE, and no response or unparsable JSON gives
 * MSG_VERIFYPHONECODEFAILED_FAILURE.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.RequestEntity.ReqVerifyPhoneEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VerifyPhoneModel {

    private Handler controlHandler;

    private long timeStamp;

    public static final int MSG_VERIFYPHONECODE_SUCCEEN = 309;
    public static final int MSG_VERIFYPHONECODE_FAILURE = 310;
    /**
     * Kept separate from 310 so the caller can tell a missing or unreadable response from a
     * negative answer.
     */
    public static final int MSG_VERIFYPHONECODEFAILED_FAILURE = 311;

    public VerifyPhoneModel(Handler handler) {
        controlHandler = handler;
    }

    public void verifyPhone(String mobile,int type) {
        // Signing first sets timeStamp, which the entity then copies.
        String signature = getParamsStr(mobile,type);
        ReqVerifyPhoneEntity paramEntity =new ReqVerifyPhoneEntity();
        paramEntity._timestamp=timeStamp;
        paramEntity._signature=signature;
        paramEntity.mobile=mobile;
        paramEntity.type=type;
        HttpUtils.PostBodyJson(Global.API_REGISTEREDORNOT,paramEntity.toJson(), new Callback.CommonCallback<String>() {
            private String result = null;

            @Override
            public void onSuccess(String result) {
                this.result = result;
                MyLog.i("getStageIndex:onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getStageIndex:onError");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i("getStageIndex:onCancelled");
            }

            @Override
            public void onFinished() {
                // result is null after an error or cancel.
                if (result!=null){
                    parsingJson(result);
                }else{
                    controlHandler.sendEmptyMessage(MSG_VERIFYPHONECODEFAILED_FAILURE);
                }
            }
        });


    }

    private void parsingJson(String result) {


        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing success field is read as false.
            boolean success = jsonObject.optBoolean("success",false);

            if (success) {
                //成功
                controlHandler.sendEmptyMessage(MSG_VERIFYPHONECODE_SUCCEEN);
            } else {
                //失败
                controlHandler.sendEmptyMessage(MSG_VERIFYPHONECODE_FAILURE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(MSG_VERIFYPHONECODEFAILED_FAILURE);

        }

    }

    private String getParamsStr(String mobile,int type) {
        String[] params = new String[]{"mobile","type"};
        Arrays.sort(params);
        // Whole seconds minus the MyApplication offset, computed the same way as in the other
        // request models.
        timeStamp = System.currentTimeMillis() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        // The pairs are written in a fixed order, mobile then type, which is also their sorted
        // order; mobile M and type 1 give _timestamp=T&mobile=M&type=1& before the fixed suffix is
        // appended.
        stringBuilder.append("mobile=" + mobile + "&");
        stringBuilder.append("type=" + type + "&");
        stringBuilder.append("YOUR_SIGN_SECRET");


        return SHA1Utils.hexSha1Base(stringBuilder.toString());

    }
}
