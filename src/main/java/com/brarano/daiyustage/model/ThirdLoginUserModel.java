/*
 * Performs third-party account login and the follow-up profile update against the server, and
 * reports the outcome to the caller through the Handler given at construction. Each public call
 * first builds a SHA-1 signature, which also refreshes the shared timeStamp field. It then posts a
 * JSON body holding that same timestamp, the signature and the raw parameters. The response is
 * kept in onSuccess and handled in onFinished, where parsingJson turns it into a UserInfoEntity
 * that is stored in the database and in MyApplication.userInfo before a message code is sent.
 * Because the signing step writes timeStamp, the signature must be built before the body is
 * filled, and overlapping calls on one instance can overwrite each other's timestamp.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;
import android.util.Log;

import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.MySHA1Utils;
import com.brarano.daiyustage.utils.SHA1Utils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ThirdLoginUserModel {

    /**
     * Receives every message code below; parsingJson also posts to it directly, so when the modify
     * request gets success=false the handler receives MSG_USER_LOGIN_FAILURE from parsingJson.
     */
    private Handler controlHandler;
    public static final int MSG_USER_LOGIN_FAILURE = 0x800;
    public static final int MSG_USER_LOGIN_SUCCEED = 0x801;
    public static final int MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE = 0x802;
    public static final int MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED = 0x803;
    public static final int MSG_USER_TOMODIFYUSERINFO = 0x804;//第三方注册没有昵称，跳到个人信息修改页面

    /**
     * Server-relative seconds written by each signing method and read right after to fill
     * _timestamp, so the body and the signature carry the same value.
     */
    private long timeStamp;


    public ThirdLoginUserModel(Handler handler) {
        controlHandler = handler;
    }

    /**
     * 第三方授权登录
     */
    public void thirdLoginUser(int type, final String openid, final String devicetoken, final int devicetype) {
        // Must run first: it sets timeStamp, which the next lines copy into the body.
        String signature = getThirdPartiesParamsStr(type, openid, devicetoken, devicetype);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("_timestamp", timeStamp);
        params.put("_signature", signature);
        params.put("type", type);
        params.put("openid", openid);
        params.put("devicetoken", devicetoken);
        params.put("devicetype", devicetype);
        // The body is the Gson serialization of this map, so the server receives the signed values
        // with the signature and timestamp alongside them.
        HttpUtils.PostBodyJson(Global.API_THIRD_LOGIN, new Gson().toJson(params),
                new Callback.CommonCallback<String>() {
                    // Holds the response body from onSuccess; it stays null after an error or
                    // cancel, which onFinished treats as failure.
                    private String result = null;

                    @Override
                    public void onSuccess(String result) {
                        MyLog.i("thirdLoginUser:onSuccess");
                        this.result = result;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        MyLog.i("thirdLoginUser:onError");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        MyLog.i("LoginUser:onCancelled");
                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls this after success, error or cancel, so all outcome
                        // handling is done here rather than in onSuccess.
                        MyLog.e("thirdLoginUser:onFinished");
                        MyLog.e("thirdLoginUser:" + result);
                        if (result != null) {
                            UserInfoEntity userInfoEntity = parsingJson(result);
                            // A null entity means parsingJson has already sent
                            // MSG_USER_LOGIN_FAILURE, so no further message is sent here.
                            if (userInfoEntity != null) {
                                // The entity becomes the app-wide current user only after the
                                // database insert reports true.
                                if (DBHelper.getInstance().insertUserInfo(userInfoEntity)) {
                                    Log.e("devuseruerinfo","正常");
                                    MyApplication.userInfo = userInfoEntity;
                                    // A null nickname sends MSG_USER_TOMODIFYUSERINFO so the
                                    // caller can collect profile details before login is treated
                                    // as complete.
                                    if (MyApplication.userInfo.getNickname() != null) {
                                        controlHandler.sendEmptyMessage(MSG_USER_LOGIN_SUCCEED);
                                    } else {
                                        controlHandler.sendEmptyMessage(MSG_USER_TOMODIFYUSERINFO);
                                    }
                                } else {
                                    MyLog.i("数据库用户信息存储失败");
                                    controlHandler.sendEmptyMessage(MSG_USER_LOGIN_FAILURE);

                                }
                            }
                        } else {

                            controlHandler.sendEmptyMessage(MSG_USER_LOGIN_FAILURE);
                        }


                    }
                });
    }

    /**
     * 第三方登录用户修改信息
     */
    public void thirdLoginModifyUserinfo(final String user_auth_token, String nickname, String headimg, String citycode) {
        // Signing first refreshes timeStamp for the body built below.
        String signature = getThirdPartiesParamsStrModifyUserInfo(user_auth_token, nickname, headimg, citycode);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("_timestamp", timeStamp);
        params.put("_signature", signature);
        params.put("user_auth_token", user_auth_token);
        params.put("nickname", nickname);
        params.put("headimg", headimg);
        params.put("citycode", citycode);
        HttpUtils.PostBodyJson(Global.API_THIRD_LOGIN_MODIFYUSERINFO,
                new Gson().toJson(params),
                new Callback.CommonCallback<String>() {
                    private String result = null;

                    @Override
                    public void onSuccess(String result) {
                        MyLog.i("thirdLoginModifyUserinfo:onSuccess");
                        this.result = result;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        MyLog.i("thirdLoginModifyUserinfo:onError");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                        MyLog.i("thirdLoginModifyUserinfo:onCancelled");
                    }

                    @Override
                    public void onFinished() {
                        MyLog.e("thirdLoginModifyUserinfo:onFinished");
                        MyLog.e("thirdLoginModifyUserinfo:" + result);
                        // Same flow as thirdLoginUser, except that a stored entity reports
                        // MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED with no nickname check.
                        if (result != null) {
                            UserInfoEntity userInfoEntity = parsingJson(result);
                            if (userInfoEntity != null) {
                                if (DBHelper.getInstance().insertUserInfo(userInfoEntity)) {
                                    Log.e("thirdLoginModifyUseri","正常");
                                    // The updated profile replaces the current user held in
                                    // MyApplication.
                                    MyApplication.userInfo = userInfoEntity;
                                    controlHandler.sendEmptyMessage(MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED);
                                } else {
                                    MyLog.i("数据库用户信息存储失败");
                                    controlHandler.sendEmptyMessage(MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE);

                                }
                            }
                        } else {

                            controlHandler.sendEmptyMessage(MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE);
                        }

                    }
                });

    }

    /**
     * Builds the modify-info signature. The four names sort to citycode, headimg, nickname,
     * user_auth_token, giving _timestamp=T&citycode=C&headimg=H&nickname=N&user_auth_token=A& plus
     * the fixed suffix, which is hashed with MySHA1Utils. A null argument is written as the text
     * null by string concatenation.
     */
    private String getThirdPartiesParamsStrModifyUserInfo(String user_auth_token, String nickname, String headimg, String citycode) {
        String[] threePartiesParams = new String[]{"user_auth_token", "nickname", "headimg", "citycode"};
        // Sorting fixes the order of the fields in the signed string, whatever the order of the
        // array literal.
        Arrays.sort(threePartiesParams);
        // Integer division truncates to whole seconds before the stored offset is subtracted; for
        // example, 12,345,678 ms gives 12,345 s, and an offset of 45 yields 12,300.
        timeStamp = System.currentTimeMillis() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String threePartiesParam : threePartiesParams) {
            // Each name appends its own value; the default branch is not reached for these four
            // fixed names.
            switch (threePartiesParam) {
                case "user_auth_token": {
                    stringBuilder.append("user_auth_token=" + user_auth_token + "&");
                    break;
                }
                case "nickname": {
                    stringBuilder.append("nickname=" + nickname + "&");
                    break;
                }
                case "headimg": {
                    stringBuilder.append("headimg=" + headimg + "&");
                    break;
                }
                case "citycode": {
                    stringBuilder.append("citycode=" + citycode + "&");
                    break;
                }

                default:
                    break;
            }

        }
        // The fixed suffix goes after the final & and is part of the hashed text but not of the
        // request body.
        stringBuilder.append("YOUR_SIGN_SECRET");
        return MySHA1Utils.hexSha1Base(stringBuilder.toString());
    }

    /**
     * 登录解析
     */
    private UserInfoEntity parsingJson(String result) {
        // Returns null on a rejected or unparsable response after sending MSG_USER_LOGIN_FAILURE
        // itself; on success it returns an entity whose user_auth_token is set from data.
        UserInfoEntity user = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing or non-boolean success field counts as failure.
            boolean success = jsonObject.optBoolean("success", false);
            if (!success) {
                String message = jsonObject.optString("message", "登录失败");
                // The message object carries the server's message text, or a default failure text
                // when that field is absent.
                controlHandler.sendMessage(controlHandler.obtainMessage(MSG_USER_LOGIN_FAILURE, message));
            } else {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                JSONObject userarr = jsonData.optJSONObject("userarr");
                //有userarr，第三方已经注册过了
                if (userarr != null) {
                    // Gson maps the fields of userarr onto UserInfoEntity; the token sits beside
                    // userarr in data, so it is copied in separately.
                    user = new Gson().fromJson(userarr.toString(), UserInfoEntity.class);
                    String user_auth_token = jsonData.optString("user_auth_token");
                    user.setUser_auth_token(user_auth_token);
                } else {
                    //第三方第一次注册没有昵称
                    user = new UserInfoEntity();
                    // Without userarr only the token is known, so the new entity has just that
                    // field set.
                    String user_auth_token = jsonData.optString("user_auth_token");
                    user.setUser_auth_token(user_auth_token);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON reports failure without a message object.
            controlHandler.sendEmptyMessage(MSG_USER_LOGIN_FAILURE);
        }
        return user;
    }

    /**
     * 获取第三方验证参数
     */
    private String getThirdPartiesParamsStr(int type, String openid, String devicetoken, int devicetype) {
        // Signature for the login call. The names sort to devicetoken, devicetype, openid, type
        // (devicetoken comes before devicetype because 'o' precedes 'y'), so the hashed text is
        // _timestamp=T&devicetoken=D&devicetype=V&openid=O&type=Y& followed by the fixed suffix.
        String[] threePartiesParams = new String[]{"type", "openid", "devicetoken", "devicetype"};
        Arrays.sort(threePartiesParams);
        timeStamp = System.currentTimeMillis() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String threePartiesParam : threePartiesParams) {
            switch (threePartiesParam) {
                case "type": {
                    stringBuilder.append("type=" + type + "&");
                    break;
                }
                case "openid": {
                    stringBuilder.append("openid=" + openid + "&");
                    break;
                }
                case "devicetoken": {
                    stringBuilder.append("devicetoken=" + devicetoken + "&");
                    break;
                }
                case "devicetype": {
                    stringBuilder.append("devicetype=" + devicetype + "&");
                    break;
                }

                default:
                    break;
            }

        }
        stringBuilder.append("YOUR_SIGN_SECRET");
        // Hashed with SHA1Utils here, while the modify-info signature uses MySHA1Utils.
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }
}
