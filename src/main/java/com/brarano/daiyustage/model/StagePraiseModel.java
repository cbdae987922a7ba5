/*
 * Sends a praise request for the item identified by coid on behalf of the logged-in user.
 * requestPraise does anything only when a user is logged in. It calls getParamsStr, which signs
 * coid, user_auth_token and type=1 and sets the timeStamp field, and then posts the same values as
 * a JSON map. The callback keeps the body from onSuccess and only logs it in onFinished, so no
 * message reaches controlHandler.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;
import android.widget.CompoundButton;

import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class StagePraiseModel {
    private Handler controlHandler;
    /**
     * Set by getParamsStr and placed into the request map right afterwards.
     */
    private long timeStamp;

    public StagePraiseModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    public void requestPraise(int coid, CompoundButton curCheckBox) {
        // When no user is logged in, the method returns without sending a request or notifying the
        // handler.
        if (MyApplication.isUserLogin()){
            String user_auth_token = MyApplication.userInfo.getUser_auth_token();
            // Runs before the map is filled so that _timestamp holds the timestamp that was just
            // signed.
            String _signature = getParamsStr(coid,user_auth_token);
            Map<String, Object> requestEntity = new HashMap<>();
            requestEntity.put("_timestamp", timeStamp);
            requestEntity.put("_signature", _signature);
            requestEntity.put("coid", coid);
            requestEntity.put("user_auth_token", user_auth_token);
            // Sent as 1 to match the literal "type=1" that getParamsStr signs.
            requestEntity.put("type", 1);
            HttpUtils.PostBodyJson(Global.API_STAGE_PRAISE, new Gson().toJson(requestEntity), new Callback.CommonCallback<String>() {
                // Null unless onSuccess ran, and the value is used only for the log line in
                // onFinished.
                private String result=null;
                @Override
                public void onSuccess(String result) {
                    this.result=result;
                    MyLog.i("requestPraise:onSuccess");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyLog.i("requestPraise:onError");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    MyLog.i("requestPraise:onCancelled");

                }

                @Override
                public void onFinished() {
                    MyLog.i("requestPraise:onFinished");
                    MyLog.i("requestPraise:" + result);
                }
            });
        }
    }


    private void parsingJson(String result, CompoundButton curCheckBox) {
    }


    // 参数名排序后拼接，末尾加密钥做SHA1签名
    private String getParamsStr(int coid, String user_auth_token) {
        String[] params = {"coid", "user_auth_token", "type"};
        // Sorted order is coid, type, user_auth_token; with coid=7 and token t the signed text is
        // "_timestamp=T&coid=7&type=1&user_auth_token=t&" followed by the key string.
        Arrays.sort(params);
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String param : params) {
            switch (param) {
                case "coid":
                    stringBuilder.append("coid=" + coid + "&");
                    break;
                case "user_auth_token":
                    stringBuilder.append("user_auth_token=" + user_auth_token + "&");
                    break;
                case "type":
                    stringBuilder.append("type=1&");
                    break;
            }
        }
        stringBuilder.append("YOUR_API_SECRET");
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }


}
