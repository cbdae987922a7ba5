/*
 * Requests the list of stage labels with a request that is signed only over the timestamp.
 * getStageLable first calls getParamsStr, which sets the timeStamp field that RequestBaseEntity
 * then sends. The xUtils callback keeps the body from onSuccess, and onFinished passes it to
 * parsingJson. parsingJson reads the "data" array into StageLabelEntity objects.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.RequestEntity.RequestBaseEntity;
import com.brarano.daiyustage.entity.StageEntity.StageLabelEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class StageLabelModel {
    private Handler controlHandler;
    /**
     * Assigned by getParamsStr and copied into the request within the same getStageLable call.
     */
    private long timeStamp;

    public StageLabelModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    public void getStageLable() {
        // Must precede the _timestamp assignment, since it is what refreshes timeStamp.
        String _signature = getParamsStr();
        RequestBaseEntity requestEntity = new RequestBaseEntity();
        requestEntity._timestamp = timeStamp;
        requestEntity._signature = _signature;
        HttpUtils.PostBodyJson(Global.API_STAGE_LABEL, requestEntity.toJson(), new Callback.CommonCallback<String>() {
            // Remains null on error or cancellation, and parsingJson then does nothing.
            private String result=null;
            @Override
            public void onSuccess(String result) {
                this.result=result;
                MyLog.i("getStageLable:onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getStageLable:onError");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("getStageLable:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("getStageLable:onFinished");
                MyLog.i("getStageLable:"+result);
                 parsingJson(result);
            }
        });
    }


    /**
     * 解析
     *
     * @param result
     */

    private void parsingJson(String result) {
        // A null body (failed or cancelled request) skips parsing entirely.
        if (result != null) {
            JSONObject rootJson = null;
            try {
                rootJson = new JSONObject(result);
                if (rootJson.optBoolean("success", false)) {
                    // Gson's TypeToken is needed to keep the List element type, because a plain
                    // class literal cannot express List<StageLabelEntity>.
                    JSONArray datas = rootJson.optJSONArray("data");
                    Gson gson = new Gson();
                    List<StageLabelEntity> list = gson.fromJson(datas.toString(), new TypeToken<List<StageLabelEntity>>() {
                    }.getType());
                } else {
                    String message = rootJson.optString("message", "数据请求失败");
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged.
                e.printStackTrace();
            }
        }
    }


    // 时间戳拼接后加密钥做SHA1签名
    private String getParamsStr() {
        // With no other parameters the signed text is just "_timestamp=T&" plus the key string,
        // for example "_timestamp=4960&" followed by the key.
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        stringBuilder.append("YOUR_API_SECRET");
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }


}
