/*
 * Asks the server for a given number of advertisements with a signed JSON POST and passes the
 * parsed list to a Handler. getAdvertisement gets a signature from getParamsStr, which also sets
 * timeStamp, then fills a ReqAdvertisementEntity with both and posts it. The callback stores the
 * body in onSuccess. onFinished hands it to toObject, or sends 262 when no body arrived. toObject
 * sends 261 with an ArrayList<AdvertiseEntity> on success, 262 when the body is not JSON or has no
 * "data" array, and 258 with the server's "message" when "success" is false.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;
import android.util.Log;

import com.brarano.daiyustage.entity.AdvertiseEntity;
import com.brarano.daiyustage.entity.RequestEntity.ReqAdvertisementEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public


class AdvertisementModel {

    private Handler controlHandler;

    private long timeStamp;

    public AdvertisementModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }


    /**
     * 获取广告的model层
     */
    public void getAdvertisement(int count) {

        // This sets this.timeStamp, which the request entity reads next, so the body and the
        // signature share one timestamp.
        String signature = getParamsStr(count);

        ReqAdvertisementEntity paramEntity = new ReqAdvertisementEntity();

        paramEntity._timestamp = this.timeStamp;

        paramEntity._signature = signature;

        paramEntity.count = count;

        HttpUtils.PostBodyJson(Global.API_ADVERTISEMENT, paramEntity.toJson(), new Callback.CommonCallback<String>() {
            // This stays null unless onSuccess runs; the error and cancel paths only log, and
            // onFinished then sends 262.
            private String result = null;

            @Override
            public void onSuccess(String o) {
                result = o;
                MyLog.i("getStageIndex:onSuccess");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                MyLog.i("getStageIndex:onError");
            }

            @Override
            public void onCancelled(CancelledException e) {
                MyLog.i("getStageIndex:onCancelled");

            }

            @Override
            public void onFinished() {
                MyLog.i("wangshengonresultadvertisement","onFinished"+result);

                if (result !=null) {
                    toObject(result);//解析json数据
                }else{
                    controlHandler.sendMessage(controlHandler.obtainMessage(262));
                }
            }
        });
    }

    private void toObject(String jsondata) {
        Gson gson = new Gson();
        JSONObject result_json = null;
        try {
            result_json = new JSONObject(jsondata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above leaves result_json null, which is reported as 262 with no payload.
        if (result_json == null) {
            controlHandler.sendMessage(controlHandler.obtainMessage(262));
            return;
        }
        if (result_json.optBoolean("success", false)) {
            // A successful reply must carry "data" as a JSON array. optJSONArray gives null when
            // it is missing or of another type, which counts as nothing parseable (262).
            if (result_json.optJSONArray("data") == null) {
                controlHandler.sendMessage(controlHandler.obtainMessage(262));
                return;
            }
            String dataJson = result_json.optJSONArray("data").toString();
            Log.e("wangsheng", "toHandle: " + dataJson);
            // Gson maps each array element to an AdvertiseEntity; "[]" gives an empty list, so the
            // size logged below is 0 rather than an exception.
            ArrayList<AdvertiseEntity> datas = gson.fromJson(dataJson, new TypeToken<ArrayList<AdvertiseEntity>>() {}.getType());
            Log.e("wanghsnegdatas", "toObject: "+datas.size() );
            controlHandler.sendMessage(controlHandler.obtainMessage(261, datas));// 发给控制层
        } else {
            // optString returns an empty string when "message" is absent, so the 258 payload is
            // never null.
            controlHandler.sendMessage(controlHandler.obtainMessage(258, result_json.optString("message")));

        }
    }


    /**
     * 通过隐藏属性对参数进行sha1
     * @return
     */
    private String getParamsStr(int count) {
        // Sorting a one-element array changes nothing; apart from the timestamp, only count is
        // signed.
        String[] params={"count"};
        Arrays.sort(params);
        timeStamp=(new Date().getTime()/1000)- MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("_timestamp="+timeStamp+"&");
        // For example, count 5 at timestamp 980 signs "_timestamp=980&count=5&" plus the fixed
        // suffix, hashed with SHA1Utils.hexSha1Base.
        stringBuilder.append("count="+count+"&");

        stringBuilder.append("SIGNATURE_SALT_PLACEHOLDER");

        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }

}
