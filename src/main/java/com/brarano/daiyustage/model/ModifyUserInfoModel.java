/*
 * Sends signed requests that change the logged-in user's profile or upload a head image, and
 * reports each outcome to the handler given to the constructor as a message code. Each public
 * method first calls its signature helper, which also stores the current timestamp in the shared
 * timeStamp field; the request map then reads that field, so the signature has to be built before
 * the map. The profile callback parses the reply, replaces MyApplication.userInfo with the
 * returned data while keeping the token already held, stores it through DBHelper and reloads it.
 * The upload callback passes the returned image URL along as the message object.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brarano.daiyustage.db.DBHelper;
import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.MySHA1Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ModifyUserInfoModel {
    private Handler controlHandler;
    /**
     * Seconds value written by each signature helper and read right after into the request body,
     * so body and signature carry the same number; both requests on one instance share it.
     */
    private long timeStamp;
    /**
     * Codes sent to controlHandler; only the upload success message carries an object (the URL
     * String in msg.obj), the others are sent empty.
     */
    public static final int MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE = 0x802;
    public static final int MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED = 0x803;
    public static final int MSG_USER_LOGIN_MODIFYUSERINFO_UPLOADFILE_SUCCESS=0x804;
    public static final int MSG_USER_LOGIN_MODIFYUSERINFO_UPLOADFILE_FAILED=0x805;
    public ModifyUserInfoModel(Handler controlHandler){
        this.controlHandler=controlHandler;
    }
    /**
     * Signs, then posts the four profile fields as JSON; the signature call stays first because it
     * sets the timeStamp put into the body.
     */
    public void thirdLoginModifyUserinfo(String user_auth_token,String nickname,String headimg,String citycode){
        String signature=getThirdPartiesParamsStrModifyUserInfo(user_auth_token,nickname,headimg,citycode);
        Map<String,Object> map=new HashMap<>();
        map.put("_timestamp",timeStamp);
        map.put("_signature",signature);
        map.put("user_auth_token",user_auth_token);
        map.put("nickname",nickname);
        map.put("headimg",headimg);
        map.put("citycode",citycode);
        HttpUtils.PostBodyJson(Global.API_THIRD_LOGIN_MODIFYUSERINFO, new Gson().toJson(map), new Callback.CommonCallback<String>() {
            // Only onSuccess sets this, so in onFinished a null value means the request ended in
            // error or cancel.
            private String result=null;
            @Override
            public void onSuccess(String result) {
                MyLog.i("thirdLoginModifyUserinfo:onSuccess");
                this.result=result;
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
                MyLog.e("thirdLoginModifyUserinfo:"+result);
                // A null reply sends FAILURE here; a non-null reply that parses to no entity sends
                // nothing from this branch, leaving any failure message to parsingJson, which
                // sends one for success=false or bad JSON but not for success=true with no data
                // object.
                if(result!=null){
                    UserInfoEntity userInfoEntity=parsingJson(result);
                    Log.e("devlog", "onFinished: "+(userInfoEntity!=null?userInfoEntity.getHeadimg():null) );
                    if(userInfoEntity!=null){
                        try {
                            // The token held before the update is read first and written back onto
                            // the clone, so the new cached user keeps it whatever the reply
                            // carries; an exception here, such as from a null cached user, is only
                            // printed.
                            String userToken=MyApplication.userInfo.getUser_auth_token();
                            MyApplication.userInfo=userInfoEntity.clone();
                            MyApplication.userInfo.setUser_auth_token(userToken);
                            Log.e("devlog", "onFinished: "+MyApplication.userInfo.getHeadimg() );
                            // Saves, then reads back, so the cached user ends up as whatever
                            // findUserInfo returns from the database rather than the clone itself.
                            DBHelper.getInstance().insertUserInfo(MyApplication.userInfo);
                            MyApplication.userInfo=DBHelper.getInstance().findUserInfo(UserInfoEntity.class);
                            Log.e("devlog", "onFinished: "+MyApplication.userInfo.getHeadimg() );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent even when the try block threw, since the catch only prints the
                        // trace.
                        controlHandler.sendEmptyMessage(MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED);
                    }
                }else{
                    controlHandler.sendEmptyMessage(MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE);
                }
            }
        });
    }
    /**
     * Posts the file with its name, signature and timestamp through HttpUtils.UpLoadFile; only
     * file_name and the timestamp are signed, not the file content.
     */
    public void upLoadHeadIcon(File file, String filename){
        String signature=getUploadFileParamsStr(filename);
        Map<String,Object> map=new HashMap<>();
        map.put("file",file);
        map.put("_signature",signature);
        map.put("file_name",filename);
        map.put("_timestamp",timeStamp);
        HttpUtils.UpLoadFile(Global.API_UPLOADHEADICON, map, new Callback.CommonCallback<String>() {
            private String result=null;
            @Override
            public void onSuccess(String result) {
                MyLog.i("upLoadHeadIcon:onSuccess");
                this.result=result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("upLoadHeadIcon:onError");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i("upLoadHeadIcon:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.e("upLoadHeadIcon:onFinished");
                MyLog.e("upLoadHeadIcon:"+result);
                jsonHandler();
            }

            // Maps the reply to one message: success=true gives UPLOADFILE_SUCCESS with data.url
            // as a String in msg.obj, while a null reply, unparsable JSON, or success missing or
            // false gives UPLOADFILE_FAILED.
            private void jsonHandler(){
                if(result!=null){
                    JSONObject jsonResult=null;
                    try {
                        jsonResult=new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // optBoolean with default false treats a missing success flag as failure.
                    if(jsonResult!=null&&jsonResult.optBoolean("success",false)){
                        Message msg=controlHandler.obtainMessage();
                        msg.what=MSG_USER_LOGIN_MODIFYUSERINFO_UPLOADFILE_SUCCESS;
                        msg.obj=jsonResult.optJSONObject("data").optString("url");
                        Log.e("devlogurl", "onFinished: "+msg.obj.toString());
                        controlHandler.sendMessage(msg);
                    }else{
                        controlHandler.sendEmptyMessage(MSG_USER_LOGIN_MODIFYUSERINFO_UPLOADFILE_FAILED);
                    }
                }else{
                    controlHandler.sendEmptyMessage(MSG_USER_LOGIN_MODIFYUSERINFO_UPLOADFILE_FAILED);
                }
            }
        });
    }
    /**
     * Builds '_timestamp=T&', then the four fields as key=value& in sorted key order, then the
     * signing constant, and hashes it with MySHA1Utils.hexSha1Base; e.g.
     * '_timestamp=960&citycode=c&headimg=h&nickname=n&user_auth_token=t&' followed by the
     * constant.
     */
    private String getThirdPartiesParamsStrModifyUserInfo(String user_auth_token,String nickname,String headimg,String citycode){
        String[] params=new String[]{"user_auth_token","nickname","headimg","citycode"};
        // Sorting fixes the order citycode, headimg, nickname, user_auth_token; the switch appends
        // values in that order regardless of the array's written order.
        Arrays.sort(params);
        // Local seconds minus MyApplication.cacheTimeStamp; e.g. 1000 s local with 40 cached gives
        // 960.
        timeStamp=(new Date().getTime())/1000- MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("_timestamp="+timeStamp+"&");
        for(String para:params){
            switch (para){
                case "user_auth_token":stringBuilder.append("user_auth_token="+user_auth_token+"&");break;
                case "nickname":stringBuilder.append("nickname="+nickname+"&");break;
                case "headimg":stringBuilder.append("headimg="+headimg+"&");break;
                case "citycode":stringBuilder.append("citycode="+citycode+"&");break;
            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");
        return MySHA1Utils.hexSha1Base(stringBuilder.toString());
    }
    /**
     * Same scheme with one field: '_timestamp=T&file_name=NAME&' plus the signing constant, hashed
     * the same way.
     */
    private String getUploadFileParamsStr(String filename){
        Log.e("devloguserauth_token", "getThirdPartiesParamsStrModifyUserInfo: "+filename );
        timeStamp=(new Date().getTime())/1000- MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("_timestamp="+timeStamp+"&");
        stringBuilder.append("file_name="+filename+"&");
        stringBuilder.append("YOUR_SIGN_SECRET");
        return MySHA1Utils.hexSha1Base(stringBuilder.toString());
    }

    /**
     * Returns the data object read by Gson when success is true, otherwise null; it sends FAILURE
     * itself for success=false or bad JSON, but returns null silently when success is true and
     * data is absent.
     */
    private UserInfoEntity parsingJson(String result){
        UserInfoEntity entity=null;
        try {
            JSONObject rootJson=new JSONObject(result);
            if(rootJson.optBoolean("success",false)){
                JSONObject dataObject=rootJson.optJSONObject("data");
                if(dataObject!=null){
                    entity=new Gson().fromJson(dataObject.toString(),UserInfoEntity.class);
                }
            }else {
                controlHandler.sendEmptyMessage(MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE);
        }
        return entity;
    }
}
