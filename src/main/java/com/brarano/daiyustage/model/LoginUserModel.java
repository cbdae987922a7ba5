/*
 * Handles login and logout against two signed endpoints and reports results to the caller's
 * Handler. Each request method first runs its signing helper, which sets the shared timeStamp and
 * returns a SHA-1 digest of the sorted fields. The method then sends that timestamp and digest
 * with the plain fields. A successful login is parsed into a UserInfoEntity and written through
 * DBHelper, and only then stored in MyApplication.userInfo before 320 is posted. Logout posts
 * LOGOUT_SUCCESS, LOGOUT_FAILED or LOGOUT_NETWRONG.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.entity.RequestEntity.ReqLoginUserEntity;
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

public class LoginUserModel {
    /**
     * Logout outcome codes are 2048, 2049 and 2050; login posts the literal codes 320 and 321
     * instead.
     */
    public final static int LOGOUT_SUCCESS = 2048;
    public final static int LOGOUT_FAILED = LOGOUT_SUCCESS + 1;
    public final static int LOGOUT_NETWRONG = LOGOUT_SUCCESS + 2;

    private Handler controlHandler;
    /**
     * Comma-separated field names, sent as column in the login body and included in its signature.
     * Changing the string changes both what is sent and what is signed.
     */
    private String column = "uid,mobile,headimg,dateline,lng,lat,jewel,nickname,citycode";

    private long timeStamp;

    public LoginUserModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    public void LoginUser(String mobile, String password, String devicetoken, int devicetype) {

        // Signing must run first because it sets timeStamp, which is copied into paramEntity just
        // below.
        String signature = getParamsStr(column, mobile, password, devicetoken, devicetype);

        ReqLoginUserEntity paramEntity = new ReqLoginUserEntity();
        paramEntity._timestamp = timeStamp;
        paramEntity._signature = signature;
        paramEntity.mobile = mobile;
        paramEntity.password = password;
        paramEntity.column = column;
        paramEntity.devicetoken = devicetoken;
        paramEntity.devicetype = devicetype;
        HttpUtils.PostBodyJson(Global.API_LOGIN_USER, paramEntity.toJson(), new Callback.CommonCallback<String>() {
            private String result = null;

            @Override
            public void onSuccess(String result) {
                MyLog.i("LoginUser:onSuccess");
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("LoginUser:onError");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("LoginUser:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("LoginUser:onFinished");
                MyLog.i("LoginUser:" + result);
                // When a reply arrives but parsing fails, parsingJson has already posted 321, so
                // nothing more is sent here. With no reply at all (error or cancel), 321 is posted
                // with no object.
                if (result != null) {
                    UserInfoEntity userInfoEntity = parsingJson(result);
                    if (userInfoEntity != null) {
                        // The user is stored in the database before MyApplication.userInfo is set.
                        // If the insert returns false, the in-memory user stays as it was and 321
                        // is posted.
                        if (DBHelper.getInstance().insertUserInfo(userInfoEntity)) {
                            MyApplication.userInfo=userInfoEntity;
                            controlHandler.sendEmptyMessage(320);
                        } else {
                            MyLog.i("数据库用户信息存储失败");
                            controlHandler.sendEmptyMessage(321);
                        }

                    }
                } else {
                    controlHandler.sendEmptyMessage(321);
                }
            }
        });
    }
    /*退出登录*/
    public void LogoutUser(String user_auth_token, int type) {
        // Signs first so timeStamp is set before being put in the map. The body is
        // user_auth_token, type, _timestamp and _signature serialized by Gson; a null reply gives
        // LOGOUT_NETWRONG.
        String signature = getParamsStrLogout(user_auth_token, type);
        Map<String, Object> map = new HashMap<>();
        map.put("user_auth_token", user_auth_token);
        map.put("_timestamp", timeStamp);
        map.put("_signature", signature);
        map.put("type", type);


        HttpUtils.PostBodyJson(Global.API_LOGOUT_INDEX, new Gson().toJson(map), new Callback.CommonCallback<String>() {
            private String result = null;

            @Override
            public void onSuccess(String result) {
                MyLog.i("LogoutUser:onSuccess");
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("LogoutUser:onError");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("LoginUser:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("LogoutUser:onFinished");
                MyLog.i("LogoutUser:" + result);
                if (result != null) {
                    jsontoHandleForLogout(result);
                } else {
                    controlHandler.sendEmptyMessage(LOGOUT_NETWRONG);
                }
            }
        });


    }

    /**
     * Sorted order is type then user_auth_token. For type 1 and token abc the signed text is
     * _timestamp=T&type=1&user_auth_token=abc& plus the trailing string.
     */
    private String getParamsStrLogout(String user_auth_token, int type) {

        String[] params = new String[]{"user_auth_token", "type"};
        Arrays.sort(params);//按照字符串ascii码排序
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String param : params) {
            switch (param) {
                case "user_auth_token":
                    stringBuilder.append("user_auth_token=" + user_auth_token + "&");
                    break;

                case "type":
                    stringBuilder.append("type=" + type + "&");
                    break;

            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");

        return SHA1Utils.hexSha1Base(stringBuilder.toString());


    }

    /**
     * Unparseable text is treated like no reply (LOGOUT_NETWRONG). A false or missing success flag
     * gives LOGOUT_FAILED with the server message, which is empty when absent.
     */
    private void jsontoHandleForLogout(String result) {


        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(LOGOUT_NETWRONG);
            return;
        }
        if (jsonObject.optBoolean("success", false)) {
            controlHandler.sendEmptyMessage(LOGOUT_SUCCESS);
        } else {
            controlHandler.sendMessage(controlHandler.obtainMessage(LOGOUT_FAILED, jsonObject.optString("message")));
        }


    }

    /**
     * Reads data.userarr into a UserInfoEntity with Gson, then copies data.user_auth_token onto
     * it, since the token sits beside userarr rather than inside it. On a false success flag it
     * posts 321 with the server message (or a fixed fallback) and returns null. On malformed JSON
     * it posts 321 with no object and returns null.
     */
    private UserInfoEntity parsingJson(String result) {
        UserInfoEntity entity = null;
        try {
            JSONObject rootJson = new JSONObject(result);
            if (rootJson.optBoolean("success", false)) {
                JSONObject dataObject = rootJson.optJSONObject("data");
                JSONObject userarrObject = dataObject.optJSONObject("userarr");
                entity = new Gson().fromJson(userarrObject.toString(), UserInfoEntity.class);
                String token = dataObject.optString("user_auth_token");
                entity.setUser_auth_token(token);

            } else {
                String message = rootJson.optString("message", "登录失败");
                controlHandler.sendMessage(controlHandler.obtainMessage(321, message));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(321);

        }
        return entity;
    }


    /**
     * Sorted order is column, devicetoken, devicetype, mobile, password; after the shared
     * "devicet", 'o' sorts before 'y'. The signed text is
     * _timestamp=T&column=C&devicetoken=D&devicetype=2&mobile=M&password=P& plus the trailing
     * string, for devicetype 2.
     */
    private String getParamsStr(String column, String mobile, String password, String devicetoken, int devicetype) {
        String[] params = new String[]{"column", "mobile", "password", "devicetoken", "devicetype"};
        Arrays.sort(params);//按照字符串ascii码排序
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String param : params) {
            switch (param) {
                case "column":
                    stringBuilder.append("column=" + column + "&");
                    break;
                case "mobile":
                    stringBuilder.append("mobile=" + mobile + "&");
                    break;
                case "password":
                    stringBuilder.append("password=" + password + "&");
                    break;
                case "devicetoken":
                    stringBuilder.append("devicetoken=" + devicetoken + "&");
                    break;
                case "devicetype":
                    stringBuilder.append("devicetype=" + devicetype + "&");
                    break;

            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");

        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }
}
