/*
 * Runs the WeChat OAuth calls as GET requests with xUtils callbacks: trading an authorization code
 * for tokens, refreshing a token, and fetching user info. getAccessToken and getUserInfo pass the
 * raw response text, which may be null, to the single OnGetresultListener. refreshToken does not
 * notify the listener itself. On a non-null reply it reads access_token and openid and chains into
 * getUserInfo, so the listener gets the user-info reply instead. Because all requests share one
 * listener and sendResult carries only a string, the caller must tell replies apart by their
 * content.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class WXserverModel {

    /**
     * App credentials sent as query parameters by getAccessToken; refreshToken sends only APP_ID.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String SECRET = "YOUR_WX_SECRET";
    /**
     * Written only by getParamsStr.
     */
    private long timeStamp;


    public static enum loginType{
        mobile,wx,qq,sina
    };

    /**
     * Shared by every request and read when each one finishes, so changing it mid-request
     * redirects that reply.
     */
    private OnGetresultListener resultListener = null;

    private Handler controlHandler;

    public WXserverModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }


    //获取WEIXINtoken
    public  void getAccessToken(String code){
        final Map<String,String> requestParams = new HashMap<>();
        requestParams.put("appid",APP_ID);
        requestParams.put("secret", SECRET);
        requestParams.put("code", code);
        // The authorization_code grant tells the endpoint to trade the one-time login code for
        // tokens.
        requestParams.put("grant_type", "authorization_code");
        HttpUtils.Get("https://api.weixin.qq.com/sns/oauth2/access_token", requestParams,new Callback.CommonCallback<String>(){
            // Stays null on error or cancel, and the listener then receives null.
            private String result = null;
            @Override
            public void onSuccess(String result) {
                MyLog.i( "LoginUser:onSuccess");
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("LoginUser:onError----------------"+ex.getMessage());

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i( "LoginUser:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("LoginUser:onFinished");
                MyLog.i( "LoginUser:"+result);
                if (resultListener!=null){
                    resultListener.sendResult(result);
                }

            }

        });
    }

    //获取用户信息
    public  void getUserInfo(String access_token,String openid){
        MyLog.e(openid);
        final Map<String,String> requestParams = new HashMap<>();
        requestParams.put("access_token",access_token);
        requestParams.put("openid", openid);
        HttpUtils.Get("https://api.weixin.qq.com/sns/userinfo", requestParams,new Callback.CommonCallback<String>(){
            private String result = null;
            @Override
            public void onSuccess(String result) {
                MyLog.i( "getUserInfo:onSuccess");
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getUserInfo:onError");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i( "LoginUser:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("getUserInfo:onFinished");
                MyLog.i( "getUserInfo:"+result);
                if (resultListener!=null){
                    resultListener.sendResult(result);
                }

            }

        });
    }

    public  void refreshToken(String refresh_token){
        final Map<String,String> requestParams = new HashMap<>();
        requestParams.put("appid",APP_ID);
        requestParams.put("refresh_token", refresh_token);
        requestParams.put("grant_type", "refresh_token");
        HttpUtils.Get("https://api.weixin.qq.com/sns/oauth2/refresh_token", requestParams,new Callback.CommonCallback<String>(){
            private String result = null;
            @Override
            public void onSuccess(String result) {
                MyLog.i( "getUserInfo:onSuccess");
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getUserInfo:onError");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i( "LoginUser:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("getUserInfo:onFinished");
                MyLog.i( "getUserInfo:"+result);
                // An error or a cancel ends the refresh here without notifying the listener.
                if (result == null) {
                    return;
                }
                try {
                    JSONObject resultJosn = new JSONObject(result);
                    // Chains the refreshed access_token and openid into getUserInfo, whose reply
                    // is what the listener finally receives.
                    getUserInfo(resultJosn.optString("access_token"),resultJosn.optString("openid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Returns the reply's success flag; a missing flag, or text that is not a JSON object, gives
     * false.
     */
    private boolean parsingJson(String result) {
        boolean success = false;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            success = jsonObject.optBoolean("success", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return success;
    }

    //字段拼接包含签名与时间戳
    private String getParamsStr(String mobile,String password,String code){
        // Sorting fixes the order in which fields enter the signed text; here it gives code,
        // mobile, password.
        String[] signParams = {"mobile", "password", "code"};
        Arrays.sort(signParams);
        // Epoch seconds minus MyApplication.cacheTimeStamp, kept in timeStamp so a request can
        // send the same value it signed.
        timeStamp = new Date().getTime()/1000-MyApplication.cacheTimeStamp;
        StringBuilder sb = new StringBuilder();
        sb.append("_timestamp=" + timeStamp + "&");
        // For mobile m, password p, code c and timestamp 995, the loop builds
        // "_timestamp=995&code=c&mobile=m&password=p&", then the key string is added and the whole
        // text is hashed.
        for (String s : signParams) {
            switch (s) {
                case "mobile":
                    sb.append("mobile=" + mobile + "&");
                    break;
                case "password":
                    sb.append("password=" + password + "&");
                    break;
                case "code":
                    sb.append("code=" + code + "&");
                    break;
            }
        }
        sb.append("YOUR_SIGN_KEY");
        return SHA1Utils.hexSha1Base(sb.toString());
    }


    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setOnGetresultListener(OnGetresultListener resultListener ){
        this.resultListener = resultListener;
    }
    public interface OnGetresultListener{
        public void sendResult(String result);
    }
}
