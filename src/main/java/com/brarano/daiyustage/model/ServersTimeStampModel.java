/*
 * Fetches the server's clock and reports to appHandler how many seconds the local clock is ahead
 * of it: MSG_SET_CACHE_TIME_STAMP_SUCCEED with a Long in msg.obj, or the failure code with a text
 * reason. The request's onFinished passes the reply, possibly null, to analysisJson, which reads
 * the numeric data field and hands it to countTimeDiff.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ServersTimeStampModel {
    private Handler appHandler;
    public ServersTimeStampModel(Handler appHandler){
        this.appHandler=appHandler;
    }
    public void getServersTimeStamp(){
         HttpUtils.Post(Global.API_TIME_INDEX, null, new Callback.CommonCallback<String>() {
             private String result;
            @Override
            public void onSuccess(String result) {
                MyLog.i("TimeStamp:"+result);
                this.result=result;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("TimeStamp:onError");
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i("TimeStamp:onCancelled");
            }
            @Override
            public void onFinished() {
                MyLog.i("onFinished:"+result);
                analysisJson(result);
            }
        });
    }

    /**解析Json数据*/
    public void analysisJson(String result){
        // Null means the request errored or was cancelled, since only onSuccess sets the result.
        if(result==null){
            appHandler.sendMessage(appHandler.obtainMessage(MyApplication.MSG_SET_CACHE_TIME_STAMP_FAILURE,"网络请求失败"));
            return;
        }
        try {
            JSONObject rootJson=new JSONObject(result);
            if(rootJson.optBoolean("success",false)){
                // getLong throws when data is missing or not numeric, which ends in the catch
                // below.
                long data=rootJson.getLong("data");
               countTimeDiff(data);
            }else {
                appHandler.sendMessage(appHandler.obtainMessage(MyApplication.MSG_SET_CACHE_TIME_STAMP_FAILURE,"Json解析失败"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            appHandler.sendMessage(appHandler.obtainMessage(MyApplication.MSG_SET_CACHE_TIME_STAMP_FAILURE,"Json解析出错"));
        }
    }

    /**计算访问服务器的时间差*/
    public void countTimeDiff(long serversTime){
        // Local seconds minus server seconds: local 1000 and server 960 give 40; a local clock
        // behind the server gives a negative value.
        long localTime=(new Date().getTime())/1000;
        long diffTime=localTime-serversTime;
        appHandler.sendMessage(appHandler.obtainMessage(MyApplication.MSG_SET_CACHE_TIME_STAMP_SUCCEED, diffTime));
    }
}
