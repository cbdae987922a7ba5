/*
 * Fetches the detail record for one stage resource identified by reid and reports the outcome to
 * the caller's Handler. getStageDetail calls getParamsStr first; that call builds the SHA1
 * signature and also stores the timestamp in a field, which the request body then sends, so the
 * signed and sent timestamps match. When a user is logged in, user_auth_token and type=1 are added
 * to both the signature and the body. The xUtils callback keeps the body from onSuccess and parses
 * it in onFinished, which posts message 256 with a VideoStandardEntity or message 257 on any
 * failure.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.StageEntity.VideoStandardEntity;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class StageDetailModel {

    private Handler controlHandler;
    /**
     * Written by getParamsStr and read right afterwards by getStageDetail to fill _timestamp, so
     * each request's body carries the value that was signed.
     */
    private long timeStamp;


    public StageDetailModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    public void getStageDetail(int reid) {
        String user_auth_token="";
        if (MyApplication.isUserLogin()) {
            user_auth_token = MyApplication.userInfo.getUser_auth_token();
        }
        // Must run before _timestamp is put into the map, because it is what sets timeStamp.
        String _signature = getParamsStr(reid,user_auth_token);
        Map<String, Object> requestEntity = new HashMap<>();
        requestEntity.put("_timestamp", timeStamp);
        requestEntity.put("_signature", _signature);
        requestEntity.put("reid", reid);
        if (MyApplication.isUserLogin()) {
            requestEntity.put("user_auth_token", user_auth_token);
            requestEntity.put("type", 1);
        }
        HttpUtils.PostBodyJson(Global.API_STAGE_DETAIL, new Gson().toJson(requestEntity), new Callback.CommonCallback<String>() {
            // Stays null when onError or onCancelled fires instead of onSuccess, so onFinished
            // hands null to parsingJson and the handler gets 257.
            private String result=null;
            @Override
            public void onSuccess(String result) {
                this.result=result;
                MyLog.i("getStageDetail:onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getStageDetail:onError");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("getStageDetail:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("getStageDetail:onFinished");
                MyLog.i("getStageDetail:"+result);
                // onFinished is reached after success, error or cancellation alike, which makes it
                // the single point where the handler is told the outcome.
                parsingJson(result);
            }
        });
    }



    private void parsingJson(String result) {
        if (result==null){
            controlHandler.sendEmptyMessage(257);
        }else {
            JSONObject rootJson = null;
            try {
                rootJson = new JSONObject(result);
                // A missing or non-boolean "success" counts as false and takes the failure branch.
                if (rootJson.optBoolean("success", false)) {
                    String datas = rootJson.optString("data");
                    Gson gson = new Gson();
                    VideoStandardEntity stageOpusDetails = gson.fromJson(datas, VideoStandardEntity.class);
                    controlHandler.sendMessage(controlHandler.obtainMessage(256, stageOpusDetails));
                } else {
                    // The server's "message" is forwarded as the Message obj, with a fixed Chinese
                    // fallback text when the field is absent.
                    String message = rootJson.optString("message", "数据请求失败");
                    controlHandler.sendMessage(controlHandler.obtainMessage(257, message));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable JSON also yields 257, but with a null obj, so the handler must
                // accept 257 both with and without a String.
                controlHandler.sendEmptyMessage(257);
            }
        }
    }

    // 参数名排序后拼接，末尾加密钥做SHA1签名
    private String getParamsStr(int reid,String user_auth_token) {
        String[] params = null;
        if (MyApplication.isUserLogin()) {
            params = new String[]{"reid", "user_auth_token", "type"};
        } else {
            params = new String[]{"reid"};
        }
        // Alphabetical order gives reid, type, user_auth_token; for example, logged in with
        // reid=5, timestamp 1000 and token t, the signed text is
        // "_timestamp=1000&reid=5&type=1&user_auth_token=t&" followed by the key string.
        Arrays.sort(params);
        // Seconds since the epoch minus MyApplication.cacheTimeStamp; for example, 5000 seconds
        // with an offset of 40 gives 4960.
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String param : params) {
            switch (param){
                case "reid":stringBuilder.append("reid="+reid+"&");break;
                case "user_auth_token":stringBuilder.append("user_auth_token="+user_auth_token+"&");break;
                case "type":stringBuilder.append("type=1&");break;
            }
        }
        // The key is appended directly after the trailing '&' with no name, and the whole string
        // is hashed.
        stringBuilder.append("YOUR_API_SECRET");
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }


}
