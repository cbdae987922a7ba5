/*
 * Fetches a user profile from the Weibo users/show API with an access token and uid, and hands the
 * raw response text to an OnGetresultListener. The listener field is read when the request
 * finishes, not when it starts, so setOnGetresultListener only has to be called before then.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class WBserverModel {

    private long timeStamp;


    public static enum loginType{
        mobile,wx,qq,sina
    };

    private OnGetresultListener resultListener = null;

    private Handler controlHandler;

    public WBserverModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    //获取用户信息
    public  void getUserInfo(String access_token,String uid){
        final Map<String,String> requestParams = new HashMap<>();
        requestParams.put("access_token",access_token);
        requestParams.put("uid", uid);
        HttpUtils.Get("https://api.weibo.com/2/users/show.json", requestParams,new Callback.CommonCallback<String>(){
            // Null unless onSuccess ran, so the listener receives null after an error or a
            // cancellation.
            private String result = null;
            @Override
            public void onSuccess(String result) {
                MyLog.i( "getUserInfoweibo:onSuccess");
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getUserInfoweibo:onError");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i( "LoginUser:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("getUserInfoweibo:onFinished");
                MyLog.i( "getUserInfoweibo:"+result);
                // With no listener set, the response is dropped without any other notice.
                if (resultListener!=null){
                    resultListener.sendResult(result);
                }

            }

        });
    }



    /**
     * Only one listener is kept; a new call replaces the previous one, and passing null stops
     * delivery.
     */
    public void setOnGetresultListener(OnGetresultListener resultListener ){
        this.resultListener = resultListener;
    }
    public interface OnGetresultListener{
        public void sendResult(String result);
    }
}
