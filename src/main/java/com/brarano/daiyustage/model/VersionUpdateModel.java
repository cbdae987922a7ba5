/*
 * Asks the backend for the latest app version and reports the outcome to the Handler passed to the
 * constructor. getServerVersionInfo first builds a SHA-1 signature through getParamsStr, which
 * also sets the timeStamp field, so the signed timestamp and the posted _timestamp match. The HTTP
 * callback keeps the body from onSuccess and decides only in onFinished: a non-null body goes to
 * handleResult, and no body posts MSG_NETWRONG. handleResult turns the JSON reply into one of the
 * three message codes below.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;
import android.util.Log;

import com.brarano.daiyustage.entity.VersionInfoEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.MySHA1Utils;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VersionUpdateModel {

    private Handler controlHandler;
    /**
     * Seconds value that getParamsStr sets and the request body then reads, so it must be computed
     * before the parameter map is filled.
     */
    private long timeStamp;
    public VersionUpdateModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    /**
     * Message codes posted to controlHandler. MSG_NETWRONG covers no body, unparsable JSON or a
     * missing data object. The other two are sent when the server's success flag is true or false.
     */
    public static final int MSG_NETWRONG = 2053;
    public static final int MSG_GETVERSON_SUCCESS = 2054;
    public static final int MSG_GETVERSON_FAIL = 2055;



    public  void getServerVersionInfo(){
        // Must run before the _timestamp put, because getParamsStr is what refreshes timeStamp.
        String signature =  getParamsStr();
        final Map<String,Object> requestParams = new HashMap<>();
        requestParams.put("_timestamp",timeStamp);//时间戳
        requestParams.put("_signature",signature);//签名
        // This 2 must match the devicetype=2 hashed in getParamsStr, or the signature covers
        // different values than the ones sent.
        requestParams.put("devicetype",2);//设备类型
        HttpUtils.PostBodyJson(Global.API_VERSIONUPDATE, new Gson().toJson(requestParams),new Callback.CommonCallback<String>(){
            // Holds the body from onSuccess; it stays null after an error or cancel, which
            // onFinished reports as MSG_NETWRONG.
            private String result = null;
            @Override
            public void onSuccess(String result) {
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("wangshengversion","onError: " );

            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i( "commitAccusation:onCancelled");
            }

            @Override
            public void onFinished() {
                Log.e("wangshengversion","onFinished: "+result);
                // xUtils calls onFinished after success, error or cancel, so this single check
                // also covers the failure paths.
                if (result!=null){

                    handleResult(result);
                }else{
                    controlHandler.sendEmptyMessage(MSG_NETWRONG);
                }
            }

        });
    }

    private void handleResult(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(MSG_NETWRONG);
            return;
        }


        // A missing or non-boolean success field counts as false and leads to MSG_GETVERSON_FAIL,
        // with the reply's message string as obj, which is empty if absent.
        if (jsonObject.optBoolean("success",false)){
            if (jsonObject.optJSONObject("data") == null) {
                controlHandler.sendEmptyMessage(MSG_NETWRONG);
                return;
            }
            // The data object is serialized back to text and parsed by Gson into
            // VersionInfoEntity, which is sent as msg.obj.
            VersionInfoEntity versionInfoEctity = new Gson().fromJson(jsonObject.optJSONObject("data").toString(),VersionInfoEntity.class);
            controlHandler.sendMessage(controlHandler.obtainMessage(MSG_GETVERSON_SUCCESS,versionInfoEctity));
        }else{
            controlHandler.sendMessage(controlHandler.obtainMessage(MSG_GETVERSON_FAIL,jsonObject.optString("message")));
        }

    }

    //字段拼接包含签名与时间戳
    private String getParamsStr(){
        // Current epoch seconds minus MyApplication.cacheTimeStamp; e.g. 1000 seconds now and a
        // cached 5 give 995.
        timeStamp = new Date().getTime()/1000- MyApplication.cacheTimeStamp;

        StringBuilder sb = new StringBuilder();
        // With timestamp 995 the hashed text is "_timestamp=995&devicetype=2&" followed by the
        // fixed key string.
        sb.append("_timestamp=" + timeStamp + "&");
        sb.append("devicetype=" + 2 + "&");
        sb.append("YOUR_SIGN_KEY");
        return MySHA1Utils.hexSha1Base(sb.toString());
    }
}
