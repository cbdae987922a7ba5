/*
 * Registers a new user from mobile number, password and verification code, then saves the returned
 * profile and reports to controlHandler with 307 (stored and cached) or 308 (failed). RegisterUser
 * calls getParamsStr first, which sets the timeStamp read into the request entity, so body and
 * signature share one value. From the reply, data.userarr becomes a UserInfoEntity and
 * data.user_auth_token is attached to it before DBHelper stores it and MyApplication.userInfo
 * takes it.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.entity.RequestEntity.ReqRegisterUserEntity;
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

public class RegisterUserModel {

    private long timeStamp;
    private Handler controlHandler;
    /**
     * Field list sent as the column parameter and also signed, commas included, as 'column=...&'.
     */
    private String column="uid,mobile,headimg,dateline,lng,lat,jewel,nickname,citycode";
    public RegisterUserModel(Handler controlHandler){
        this.controlHandler=controlHandler;
    }

    /**注册用户
     * @param mobile 用户手机号
     * @param password 用户设置的密码
     * @param  code 用户输入的验证码
     * @param devicetoken 用户的设备标识
     * @param devicetype 用户的设备系统
     * */
    public void RegisterUser(String mobile, String password, String code, String devicetoken, int devicetype){
        // Must run before _timestamp is read below, since it sets timeStamp.
        String signature=getParamsStr(mobile,password,code,column,devicetoken,devicetype);
        ReqRegisterUserEntity paramEntity=new ReqRegisterUserEntity();
        paramEntity._timestamp=timeStamp;
        paramEntity._signature=signature;
        paramEntity.mobile=mobile;
        paramEntity.password=password;
        paramEntity.code=code;
        paramEntity.column=column;
        paramEntity.devicetoken=devicetoken;
        paramEntity.devicetype=devicetype;
        HttpUtils.PostBodyJson(Global.API_REGISTER_USER, paramEntity.toJson(), new Callback.CommonCallback<String>() {
            private String result=null;
            @Override
            public void onSuccess(String result) {
                MyLog.i("RegisterUser:onSuccess");
                this.result=result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("RegisterUser:onError");


            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i("RegisterUser:onCancelled");

            }

            @Override
            public void onFinished() {
                MyLog.i("RegisterUser:onFinished");
                MyLog.i("RegisterUser:"+result);
                // A null reply sends 308; a non-null reply that parses to null sends nothing here,
                // because parsingJson has already sent 308 for success=false or bad JSON.
                if(result!=null){

                    UserInfoEntity userInfoEntity=parsingJson(result);
                    if(userInfoEntity!=null){
                        //数据库存储用户信息
                        boolean isInserUserInfoSuccess=DBHelper.getInstance().insertUserInfo(userInfoEntity);
                        // Only a successful insert makes the entity the cached user; if the insert
                        // fails, the app-wide user is left as it was and 308 is sent.
                        if(isInserUserInfoSuccess){
                            MyApplication.userInfo=userInfoEntity;
                            controlHandler.sendEmptyMessage(307);
                        }else {
                            MyLog.i("数据库用户信息存储失败");
                            controlHandler.sendEmptyMessage(308);
                        }

                    }
                }else{
                    controlHandler.sendEmptyMessage(308);
                }
            }
        });

    }
    /**
     * On success=true, reads data.userarr into an entity and sets its token from
     * data.user_auth_token; otherwise sends 308 and returns null.
     */
    private UserInfoEntity parsingJson(String result){
        UserInfoEntity entity=null;
        try {
            JSONObject rootJson=new JSONObject(result);
            if(rootJson.optBoolean("success",false)){
                JSONObject dataObject=rootJson.optJSONObject("data");
                JSONObject userarrObject=dataObject.optJSONObject("userarr");
                entity=new Gson().fromJson(userarrObject.toString(),UserInfoEntity.class);
                String token=dataObject.optString("user_auth_token");
                entity.setUser_auth_token(token);
            }else {
                // Carries the server's text, or the default text, in msg.obj; the JSONException
                // path sends 308 with no object, so receivers see both forms.
                String message=rootJson.optString("message","注册失败");
                controlHandler.sendMessage(controlHandler.obtainMessage(308,message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(308);
        }
        return entity;
    }

    /**
     * Signs '_timestamp=T&', then the six fields in sorted order code, column, devicetoken,
     * devicetype, mobile, password, each as key=value&, then the signing constant, hashed with
     * SHA1Utils.hexSha1Base; devicetype 2 appends 'devicetype=2&'.
     */
    private String getParamsStr(String mobile, String password, String code, String column, String devicetoken, int devicetype){
        String[] params=new String[]{"mobile","password","code","column","devicetoken","devicetype"};
        Arrays.sort(params);
        timeStamp=(new Date().getTime())/1000- MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("_timestamp="+timeStamp+"&");
        for(String param:params){
            switch (param){
                case "mobile":stringBuilder.append("mobile="+mobile+"&");break;
                case "password":stringBuilder.append("password="+password+"&");break;
                case "code":stringBuilder.append("code="+code+"&");break;
                case "column":stringBuilder.append("column="+column+"&");break;
                case "devicetoken":stringBuilder.append("devicetoken="+devicetoken+"&");break;
                case "devicetype":stringBuilder.append("devicetype="+devicetype+"&");break;
            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }
}
