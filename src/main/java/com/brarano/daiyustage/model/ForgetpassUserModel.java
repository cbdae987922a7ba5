/*
 * Sends a password-reset request made from a mobile number, a new password and a code, and reports
 * the result to the caller's Handler. frogetpassUser first calls getParamsStr, which sets the
 * timeStamp field and returns the SHA-1 digest. It then copies that timestamp and digest into a
 * ReqFrogetpassUserEntity, whose toJson output is the request body. The callback stores the reply
 * in onSuccess and decides in onFinished: 307 on a true success flag, 308 otherwise.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.RequestEntity.ReqFrogetpassUserEntity;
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

public class ForgetpassUserModel {
    private Handler controlHandler;
    private long timeStamp;

    public ForgetpassUserModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    public void frogetpassUser(String mobile, String newpassword, String code) {
        // Must run before paramEntity is filled, because getParamsStr writes the timeStamp read on
        // the next lines.
        String signature = getParamsStr(mobile, newpassword, code);
        ReqFrogetpassUserEntity paramEntity = new ReqFrogetpassUserEntity();
        paramEntity._timestamp = timeStamp;
        paramEntity._signature = signature;
        paramEntity.mobile = mobile;
        paramEntity.newpassword = newpassword;
        paramEntity.code = code;

        HttpUtils.PostBodyJson(Global.API_FORGETPASS_USER, paramEntity.toJson(), new Callback.CommonCallback<String>() {
            private String result = null;

            @Override
            public void onSuccess(String result) {
                MyLog.i("frogetpassUser:onSuccess");
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Nothing is posted here. result stays null, so onFinished sends 308 with no
                // message object.
                MyLog.i("frogetpassUser:onError");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("frogetpassUser:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("frogetpassUser:onFinished");
                MyLog.i("frogetpassUser:" + result);
                if (result != null) {
                    parsingJson(result);
                } else {
                    controlHandler.sendEmptyMessage(308);
                }
            }
        });
    }

    /**
     * A false or missing success flag sends 308 with the server message, or the fixed fallback
     * text when message is absent. Malformed JSON sends 308 with no object, so the handler must
     * accept a null obj for 308.
     */
    private void parsingJson(String result) {
        try {
            JSONObject rootJson = new JSONObject(result);
            if (rootJson.optBoolean("success", false)) {
                controlHandler.sendEmptyMessage(307);
            } else {
                String message = rootJson.optString("message", "修改密码失败");
                controlHandler.sendMessage(controlHandler.obtainMessage(308, message));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(308);

        }
    }

    /**
     * Sorted order is code, mobile, newpassword. For mobile M, password P and code C the signed
     * text is _timestamp=T&code=C&mobile=M&newpassword=P& followed by the fixed trailing string.
     * It is hashed with SHA1Utils rather than MySHA1Utils.
     */
    private String getParamsStr(String mobile, String newpassword, String code) {
        String[] params = new String[]{"mobile", "newpassword", "code"};
        Arrays.sort(params);//按照字符串ascii码排序
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String param : params) {
            switch (param) {
                case "mobile":
                    stringBuilder.append("mobile=" + mobile + "&");
                    break;
                case "newpassword":
                    stringBuilder.append("newpassword=" + newpassword + "&");
                    break;
                case "code":
                    stringBuilder.append("code=" + code + "&");
                    break;
            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");

        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }
}
