/*
 * Sends two kinds of phone-binding request to the same endpoint, one carrying a password and one
 * without, each signed and posted as JSON, and reports the results to a Handler. Each public
 * method first calls its own signature builder, which sets timeStamp, then copies the timestamp,
 * signature and arguments into a ReqBindPhoneCodeUserEntity and posts it. The callback stores the
 * body in onSuccess; onFinished parses it, or sends the failure code with no payload when no body
 * arrived. The password request reports 307 for success and 308 for failure; the other reports
 * 2050 and 2051. Failure messages carry the server's "message", or a default Chinese text when it
 * is missing.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.RequestEntity.ReqBindPhoneCodeUserEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.MySHA1Utils;
import com.brarano.daiyustage.utils.SHA1Utils;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BindPhoneCodeUserModel {

    /**
     * Handler that receives every outcome code from both requests.
     */
    private Handler controlHandler;

    private long timeStamp;

    public BindPhoneCodeUserModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    /**
     * 绑定手机号
     *
     * @param mobile
     * @param password
     * @param code
     * @param type
     * @param user_auth_token
     * @param interfacetype   接口类型
     */
    public void bindPhoneCode(String mobile, String password, String code, int type, String user_auth_token, int interfacetype) {


        // This has to come before the entity is filled, because it sets this.timeStamp, which is
        // read on the next assignment.
        String signature = getParamsStr(mobile, password, code, type, user_auth_token, interfacetype);

        ReqBindPhoneCodeUserEntity paramEntity = new ReqBindPhoneCodeUserEntity();

        paramEntity._timestamp = this.timeStamp;

        paramEntity._signature = signature;

        paramEntity.mobile = mobile;

        paramEntity.password = password;

        paramEntity.code = code;

        paramEntity.type = type;

        paramEntity.interfacetype = interfacetype;

        // The token may be null; in that case the signer leaves its pair out of the signed string.
        paramEntity.user_auth_token = user_auth_token;

        HttpUtils.PostBodyJson(Global.API_BINDPHONECODE, paramEntity.toJson(), new Callback.CommonCallback<String>() {
            // This stays null unless onSuccess runs, so on error or cancel onFinished sends a bare
            // 308.
            private String result = null;

            @Override
            public void onSuccess(String o) {
                MyLog.i("bindphonecode:onSuccess");
                result = o;
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                MyLog.i("bindphonecode:onError");
            }

            @Override
            public void onCancelled(CancelledException e) {
                MyLog.i("bindphonecode:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("bindphonecode:onFinished");

                MyLog.i("bindphonecode:" + result);
                if (result != null) {
                    parsingJson(result);//方法解析
                } else {
                    controlHandler.sendEmptyMessage(308);

                }
            }
        });

    }

    /**
     * 更改绑定手机号
     *
     * @param mobile
     * @param code
     * @param type
     * @param user_auth_token
     * @param interfacetype
     */
    public void bindPhoneCodeWithoutPassword(String mobile, String code, int type, String user_auth_token, int interfacetype) {

        // This sets this.timeStamp for this request, the same way the password request's signer
        // does.
        String signature = getParamsStrWithoutPassword(mobile, code, type, user_auth_token, interfacetype);

        // password is never assigned on this entity, and it is not part of this signature.
        ReqBindPhoneCodeUserEntity paramEntity = new ReqBindPhoneCodeUserEntity();

        paramEntity._timestamp = this.timeStamp;

        paramEntity._signature = signature;

        paramEntity.mobile = mobile;

        paramEntity.code = code;

        paramEntity.type = type;

        paramEntity.interfacetype = interfacetype;

        paramEntity.user_auth_token = user_auth_token;

        HttpUtils.PostBodyJson(Global.API_BINDPHONECODE, paramEntity.toJson(), new Callback.CommonCallback<String>() {
            private String result = null;

            @Override
            public void onSuccess(String o) {
                MyLog.i("bindPhoneCodeWithoutPassword:onSuccess");
                result = o;
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                MyLog.i("bindPhoneCodeWithoutPassword:onError");
            }

            @Override
            public void onCancelled(CancelledException e) {
                MyLog.i("bindPhoneCodeWithoutPassword:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("bindPhoneCodeWithoutPassword:onFinished");

                MyLog.i("bindPhoneCodeWithoutPassword:" + result);
                if (result != null) {
                    parsingJsonWithoutPassword(result);//方法解析
                } else {
                    // This bare 2051 has no message object, unlike the server-rejection case in
                    // parsingJsonWithoutPassword.
                    controlHandler.sendEmptyMessage(2051);

                }
            }
        });
    }


    /**
     * Maps the body to 307 when "success" is true. Otherwise it sends 308 with a String message,
     * or a bare 308 when the body is not JSON, so a handler for 308 must cope with obj being
     * either a String or null.
     */
    private void parsingJson(String backdata) {

        try {
            JSONObject rootJson = new JSONObject(backdata);

            if (rootJson.optBoolean("success", false)) {

                //验证成功

                controlHandler.sendEmptyMessage(307);
            } else {

                // The default text is used only when the body has no "message" key.
                String message = rootJson.optString("message", "绑定手机号失败");
                controlHandler.sendMessage(controlHandler.obtainMessage(308, message));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(308);

        }

    }

    /**
     * The same mapping as parsingJson, but with codes 2050 for success and 2051 for failure, and
     * its own default failure text.
     */
    private void parsingJsonWithoutPassword(String backdata) {

        try {
            JSONObject rootJson = new JSONObject(backdata);

            if (rootJson.optBoolean("success", false)) {

                //验证成功

                controlHandler.sendEmptyMessage(2050);
            } else {

                String message = rootJson.optString("message", "更改绑定手机号失败");

                controlHandler.sendMessage(controlHandler.obtainMessage(2051, message));

            }

        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(2051);

        }
    }

    /**
     * 绑定手机号添加
     *
     * @param mobile
     * @param password
     * @param code
     * @param type
     * @param user_auth_token
     * @param interfacetype
     * @return
     */
    private String getParamsStr(String mobile, String password, String code, int type, String user_auth_token, int interfacetype) {
        String[] params = {"mobile", "password", "code", "type", "user_auth_token", "interfacetype"};
        // The sorted order is code, interfacetype, mobile, password, type, user_auth_token, and
        // that is the order in which the pairs are signed.
        Arrays.sort(params);
        // Offset seconds: current epoch seconds minus MyApplication.cacheTimeStamp.
        timeStamp = (new Date().getTime() / 1000) - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");

        // For example, at timestamp 980 with code "1234", interfacetype 2, mobile "m", password
        // "p", type 1 and a null token, this builds
        // "_timestamp=980&code=1234&interfacetype=2&mobile=m&password=p&type=1&".
        for (String param : params) {
            switch (param) {
                case "mobile":
                    stringBuilder.append("mobile=" + mobile + "&");
                    break;
                case "password":
                    stringBuilder.append("password=" + password + "&");
                    break;
                case "code":
                    stringBuilder.append("code=" + code + "&");
                    break;
                case "type":
                    stringBuilder.append("type=" + type + "&");
                    break;
                case "user_auth_token":
                    // A null token drops the pair entirely, while other null strings are added as
                    // "null".
                    if (user_auth_token != null) {
                        stringBuilder.append("user_auth_token=" + user_auth_token + "&");
                    }
                    break;
                case "interfacetype":
                    stringBuilder.append("interfacetype=" + interfacetype + "&");
                    break;
                default:
                    break;
            }
        }

        stringBuilder.append("SIGNATURE_SALT_PLACEHOLDER");

        // This variant hashes with MySHA1Utils.hexSha1Base; the variant without a password uses
        // SHA1Utils.hexSha1Base.
        return MySHA1Utils.hexSha1Base(stringBuilder.toString());
    }

    /**
     * 更改绑定手机号码添加
     *
     * @param mobile
     * @param code
     * @param type
     * @param user_auth_token
     * @param interfacetype
     * @return
     */
    private String getParamsStrWithoutPassword(String mobile, String code, int type, String user_auth_token, int interfacetype) {
        String[] params = {"mobile", "code", "type", "user_auth_token", "interfacetype"};
        // The sorted order is code, interfacetype, mobile, type, user_auth_token; there is no
        // password pair, unlike getParamsStr.
        Arrays.sort(params);
        timeStamp = (new Date().getTime() / 1000) - MyApplication.cacheTimeStamp;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");

        for (String param : params) {
            switch (param) {
                case "mobile":
                    stringBuilder.append("mobile=" + mobile + "&");
                    break;
                case "code":
                    stringBuilder.append("code=" + code + "&");
                    break;
                case "type":
                    stringBuilder.append("type=" + type + "&");
                    break;
                case "user_auth_token":
                    // As in getParamsStr, a null token leaves its pair out of the signed string.
                    if (user_auth_token != null) {
                        stringBuilder.append("user_auth_token=" + user_auth_token + "&");
                    }
                    break;
                case "interfacetype":
                    stringBuilder.append("interfacetype=" + interfacetype + "&");
                    break;
                default:
                    break;
            }
        }

        // The same fixed suffix as the password variant is added before hashing.
        stringBuilder.append("SIGNATURE_SALT_PLACEHOLDER");
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }


}
