/*
 * Asks the server to check a phone number and code for a user. It signs mobile, code, type and the
 * optional user_auth_token, then posts them as a ReqVerifyCurrentPhoneEntity. getParamsStr must
 * run before the entity is filled because it sets the timeStamp field copied into _timestamp. The
 * Handler receives 2048 when the server answers success=true, and 2049 for a false answer, no
 * response or unparsable JSON.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.RequestEntity.ReqVerifyCurrentPhoneEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VerifyCurrentPhoneModel {

    private Handler controlHandler;

    private long timeStamp;

    public VerifyCurrentPhoneModel(Handler handler) {
        controlHandler = handler;
    }

    public void verifyPhone(String mobile, String code, int type, String user_auth_token) {
        // Computed first so that paramEntity._timestamp matches the signed value.
        String signature = getParamsStr(mobile, code, type, user_auth_token);
        ReqVerifyCurrentPhoneEntity paramEntity = new ReqVerifyCurrentPhoneEntity();
        paramEntity._timestamp = timeStamp;
        paramEntity._signature = signature;
        paramEntity.mobile = mobile;
        paramEntity.type = type;
        // Set even when null, although a null token is left out of the signature.
        paramEntity.user_auth_token = user_auth_token;
        paramEntity.code = code;
        HttpUtils.PostBodyJson(Global.API_CURRENT_REGISTEREDORNOT, paramEntity.toJson(),
                new Callback.CommonCallback<String>() {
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
                        // result is null after an error or cancel, and that case is reported as
                        // 2049, the same as a negative answer.
                        if (result != null) {
                            parsingJson(result);
                        } else {
                            controlHandler.sendEmptyMessage(2049);
                        }
                    }
                });


    }

    private void parsingJson(String result) {


        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing success field counts as false.
            boolean success = jsonObject.optBoolean("success", false);

            if (success) {
                //已经注册过了
                controlHandler.sendEmptyMessage(2048);
            } else {
                controlHandler.sendEmptyMessage(2049);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable JSON is reported with the same 2049 code as a rejection.
            controlHandler.sendEmptyMessage(2049);

        }

    }

    /**
     * The names sort to code, mobile, type, user_auth_token. With a token present the text is
     * _timestamp=T&code=C&mobile=M&type=Y&user_auth_token=A& plus the fixed suffix; with a null
     * token the last pair is dropped, leaving ...&type=Y& before the suffix.
     */
    private String getParamsStr(String mobile, String code, int type, String user_auth_token) {
        String[] params = new String[]{"mobile", "type", "user_auth_token", "code"};
        Arrays.sort(params);
        timeStamp = System.currentTimeMillis() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String param : params) {
            switch (param) {
                case "mobile": {
                    stringBuilder.append("mobile=" + mobile + "&");
                    break;
                }
                case "type": {
                    stringBuilder.append("type=" + type + "&");
                    break;
                }
                case "user_auth_token": {
                    // Only this field is optional; a null mobile or code is instead written as the
                    // text null.
                    if (user_auth_token != null) {
                        stringBuilder.append("user_auth_token=" + user_auth_token + "&");
                    }
                    break;
                }
                case "code": {
                    stringBuilder.append("code=" + code + "&");
                    break;
                }
                default:
                    break;
            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");


        return SHA1Utils.hexSha1Base(stringBuilder.toString());

    }
}
