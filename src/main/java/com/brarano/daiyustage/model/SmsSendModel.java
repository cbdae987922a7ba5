/*
 * Asks the server to send a verification SMS to a mobile number and reports 304 to controlHandler
 * on a success=true reply, 305 otherwise. SendSms calls getParamsStr first, which sets timeStamp
 * before the request entity reads it. Global.isFormalSetting decides both whether the body carries
 * test=1 and whether test is signed, so the two checks must stay in step.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.RequestEntity.ReqSmsSendEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SmsSendModel{
    private long timeStamp;

    private Handler controlHandler;

    public SmsSendModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    /**给用户发送短信 mobile 用户手机号*/
    public void SendSms(String mobile){
        String signature= getParamsStr(mobile);
        ReqSmsSendEntity paramEntity=new ReqSmsSendEntity();
        paramEntity._timestamp=timeStamp;
        paramEntity._signature=signature;
        paramEntity.mobile=mobile;
        // Outside the formal setting the body adds test=1, matching the 'test=1&' that
        // getParamsStr signs in that case.
        if(!Global.isFormalSetting){
            paramEntity.test="1";
        }
        HttpUtils.PostBodyJson(Global.API_SMS_SEND, paramEntity.toJson(), new Callback.CommonCallback<String>() {
            private String result=null;
            @Override
            public void onSuccess(String result) {
                this.result=result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("SmsSendModel:onError");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i("SmsSendModel:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("SmsSendModel:onFinished");
                MyLog.i(""+result);
                // 305 covers a null reply (error or cancel), unparsable JSON, and a missing or
                // false success flag.
                if(result!=null&&parsingJson(result)){
                    controlHandler.sendEmptyMessage(304);
                }else{
                    controlHandler.sendEmptyMessage(305);
                }

            }
        });
    }

    /**解析Json数据，返回是否成功*/
    private boolean parsingJson(String result){
        // Stays false when the JSON cannot be parsed, so bad replies count as failure.
        boolean isSuccess=false;
        try {
            JSONObject jsonObject=new JSONObject(result);
             isSuccess=jsonObject.optBoolean("success", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
    /**计算参数签名*/
    private String getParamsStr(String mobile){
        String[] params;
        if(Global.isFormalSetting){
             params=new String[]{"mobile"};
        }else {
             params=new String[]{"mobile","test"};
        }
        // Sorting puts mobile before test, e.g. '_timestamp=960&mobile=M&test=1&' followed by the
        // signing constant.
        Arrays.sort(params);
        timeStamp=(new Date().getTime())/1000-MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("_timestamp="+timeStamp+"&");
        for(String param:params){
            switch (param){
                case "mobile":stringBuilder.append("mobile="+mobile+"&");break;
                case "test":stringBuilder.append("test=1&");break;
            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }
}
