/*
 * Loads one page of the stage index and reports it to the caller's Handler using the message codes
 * declared on the class. getStageIndex signs the page number and the fixed page size through
 * getParamsStr, which also sets the timeStamp field that is sent in ReqStageIndexEntity. The
 * request is posted to the search endpoint. onFinished either reports a network failure or passes
 * the body to toObject. toObject decodes the "data" object into a StageVideoSearchEntity and
 * chooses the refresh or load-more message from the isRefresh flag that the callback captured.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;
import android.util.Log;

import com.brarano.daiyustage.entity.RequestEntity.ReqStageIndexEntity;
import com.brarano.daiyustage.entity.StageEntity.StageVideoSearchEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class StageIndexModel {
    private Handler controlHandler;
    /**
     * What arrives with each code: MSG_NETWRONG has no obj, the two success codes carry a
     * StageVideoSearchEntity, and MSG_GETSTAGEMSG_FAIL carries the server message.
     */
    public final static int MSG_NETWRONG = 2049;
    public final static int MSG_GETSTAGEMSG_SUCCESS_REFRESHING = 2050;
    public final static int MSG_GETSTAGEMSG_SUCCESS_LOADMORE = 2051;
    public final static int MSG_GETSTAGEMSG_FAIL=2052;
    /**
     * Used for both the signed perpage and the sent perpage, so these two must stay equal.
     */
    private static int PAGESIZE = 20;
    /**
     * Set by getParamsStr during getStageIndex and copied into the request immediately afterwards.
     */
    private long timeStamp;

    public StageIndexModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    public void getStageIndex(final int pageindex, final boolean isRefresh) {
        // Called first so that timeStamp is current before it is copied into the request.
        String _signature = getParamsStr(pageindex);
        ReqStageIndexEntity requestEntity = new ReqStageIndexEntity();
        requestEntity._timestamp = timeStamp;
        requestEntity._signature = _signature;
        requestEntity.perpage = PAGESIZE;
        requestEntity.pageindex = pageindex;

        HttpUtils.PostBodyJson(Global.API_STAGE_SEARCH, requestEntity.toJson(), new Callback.CommonCallback<String>() {
            private String result=null;
            @Override
            public void onSuccess(String result) {
                this.result=result;
                MyLog.i("getStageIndex:onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getStageIndex:onError");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("getStageIndex:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i(result);
                MyLog.i("stageonresultmain","onFinished"+result);
                // A null result means onSuccess never ran (error or cancellation), and this is
                // reported the same way as a network failure.
                if(result!=null){
                    toObject(result, isRefresh);
                }else{
                    controlHandler.sendEmptyMessage(MSG_NETWRONG);
                }
            }
        });
    }


    private void toObject(String result, boolean isRefresh) {
        JSONObject rootJson = null;
        Gson gson = new Gson();
        StageVideoSearchEntity datasNew;
        try {
            //需要先去拿String转json
            rootJson = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is treated as a network failure, and the method returns so that
            // rootJson is never used while null.
            controlHandler.sendEmptyMessage(MSG_NETWRONG);
            return;
        }
        if (rootJson.optBoolean("success", false)) {
            // A successful reply whose "data" is absent or is not an object is also reported as
            // MSG_NETWRONG.
            if (rootJson.optJSONObject("data") == null) {
                controlHandler.sendEmptyMessage(MSG_NETWRONG);
                return;
            }
            String dataJson = rootJson.optJSONObject("data").toString();
            Log.e("stagesize", "toHandle: " + dataJson);
            datasNew = gson.fromJson(dataJson, StageVideoSearchEntity.class);
            Log.e("stagesize", "toHandle: " + datasNew.getResourcesarr().size());
            // The same decoded page goes to different message codes, so the handler can replace
            // the list on refresh or append to it when loading more.
            if (isRefresh) {
                controlHandler.sendMessage(controlHandler.obtainMessage(MSG_GETSTAGEMSG_SUCCESS_REFRESHING, datasNew));
            } else {
                controlHandler.sendMessage(controlHandler.obtainMessage(MSG_GETSTAGEMSG_SUCCESS_LOADMORE, datasNew));
            }
        } else {
            // optString without a fallback gives "" when the server sends no message.
            controlHandler.sendMessage(controlHandler.obtainMessage(MSG_GETSTAGEMSG_FAIL, rootJson.optString("message")));
        }
    }


    // 参数名排序后拼接，末尾加密钥做SHA1签名
    private String getParamsStr(int pageindex) {
        String[] params = {"perpage", "pageindex"};
        // "pageindex" sorts before "perpage", so page 3 signs
        // "_timestamp=T&pageindex=3&perpage=20&" followed by the key string.
        Arrays.sort(params);
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String param : params) {
            switch (param) {
                case "perpage":
                    stringBuilder.append("perpage=" + PAGESIZE + "&");
                    break;
                case "pageindex":
                    stringBuilder.append("pageindex=" + pageindex + "&");
                    break;
            }
        }
        stringBuilder.append("YOUR_API_SECRET");
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }
}
