/*
 * Sends a third-party login request for one of the ThreeLoginUserEnum platforms. LoginUser fills
 * that platform's request entity with the column list, the key, a signature and the timestamp,
 * then posts its JSON to the register endpoint. The signing method is called before the entity is
 * filled because it writes the timeStamp field that the entity then copies. The response is only
 * logged in onFinished, and nothing is sent to the Handler given at construction.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.RequestEntity.ReqQqLoginUserEntity;
import com.brarano.daiyustage.entity.RequestEntity.ReqSinaLoginUserEntity;
import com.brarano.daiyustage.entity.RequestEntity.ReqWxLoginUserEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ThreeLoginUserModel {

    private Handler controlHandler;

    /**
     * Comma-separated user fields requested from the server; the same text is both signed and sent
     * as column.
     */
    private String column;

    private long timeStamp;

    public ThreeLoginUserModel(Handler handler) {
        controlHandler = handler;
        column = "uid,mobile,headimg,dateline,lng,lat,jewel,nickname,citycode";
    }

    /**
     * Each platform branch builds a body only when key is non-null; otherwise requestJson keeps
     * its initial value and the post below still runs with it.
     */
    public void LoginUser(ThreeLoginUserEnum loginUserEnum, String key) {
        String requestJson = "";
        switch (loginUserEnum) {
            case wx: {
                ReqWxLoginUserEntity reqWxLoginUserEntity = new ReqWxLoginUserEntity();
                if (key != null) {
                    // Called before the entity fields are set so that the timeStamp copied below
                    // is the value just signed.
                    String signature = getThreePartiesParamsStr(loginUserEnum, column, key);
                    reqWxLoginUserEntity.column = column;
                    reqWxLoginUserEntity.wxkey = key;
                    reqWxLoginUserEntity._signature = signature;
                    reqWxLoginUserEntity._timestamp = timeStamp;
                    requestJson = reqWxLoginUserEntity.toJson();
                }
                break;
            }
            case qq: {
                ReqQqLoginUserEntity reqQqLoginUserEntity = new ReqQqLoginUserEntity();
                if (key != null) {
                    String signature = getThreePartiesParamsStr(loginUserEnum, column, key);
                    reqQqLoginUserEntity.column = column;
                    reqQqLoginUserEntity.qqkey = key;
                    reqQqLoginUserEntity._signature = signature;
                    reqQqLoginUserEntity._timestamp = timeStamp;
                    requestJson = reqQqLoginUserEntity.toJson();
                }
                break;
            }

            case sina: {
                ReqSinaLoginUserEntity reqSinaLoginUserEntity = new ReqSinaLoginUserEntity();
                if (key != null) {
                    String signature = getThreePartiesParamsStr(loginUserEnum, column, key);
                    reqSinaLoginUserEntity.column = column;
                    reqSinaLoginUserEntity.sinakey = key;
                    reqSinaLoginUserEntity._signature = signature;
                    reqSinaLoginUserEntity._timestamp = timeStamp;
                    requestJson = reqSinaLoginUserEntity.toJson();
                }
                break;
            }

            default:
                break;
        }
        // All three platforms post to the same endpoint; the entity type decides the name of the
        // key field (wxkey, qqkey or sinakey).
        HttpUtils.PostBodyJson(Global.API_REGISTER_USER, requestJson, new Callback.CommonCallback<String>() {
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
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i("LoginUser:onCancelled");
            }

            @Override
            public void onFinished() {
                // Only logs the outcome; result stays null after an error or cancel.
                MyLog.i("LoginUser:onFinished");
                MyLog.i("LoginUser:" + result);
            }
        });


    }

    /**
     * Reads success from a response, returning false when the field is absent or the text is not
     * JSON.
     */
    private boolean parsingJson(String result) {
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            success = jsonObject.optBoolean("success", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Signature for a platform login. Column sorts first because 'c' precedes 'q', 's' and 'w', so
     * for wx the hashed text is _timestamp=T&column=uid,mobile,...&wxkey=K& followed by the fixed
     * suffix.
     */
    private String getThreePartiesParamsStr(ThreeLoginUserEnum loginUserEnum, String column, String key) {
        String[] threePartiesParams = new String[]{};
        switch (loginUserEnum) {
            case wx: {
                threePartiesParams = new String[]{"column", "wxkey"};
                break;
            }
            case qq: {
                threePartiesParams = new String[]{"column", "qqkey"};
                break;
            }
            case sina: {
                threePartiesParams = new String[]{"column", "sinakey"};
                break;
            }

            default:
                break;
        }
        Arrays.sort(threePartiesParams);
        // Whole seconds since the epoch minus the offset kept in MyApplication.
        timeStamp = System.currentTimeMillis() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String threePartiesParam : threePartiesParams) {
            // The key value is the same for each platform; only the field name written into the
            // string differs.
            switch (threePartiesParam) {
                case "column": {
                    stringBuilder.append("column=" + column + "&");
                    break;
                }
                case "wxkey": {
                    stringBuilder.append("wxkey=" + key + "&");
                    break;
                }
                case "qqkey": {
                    stringBuilder.append("qqkey=" + key + "&");
                    break;
                }
                case "sinakey": {
                    stringBuilder.append("sinakey=" + key + "&");
                    break;
                }

                default:
                    break;
            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");

        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }
}
