/*
 * Sends a user report (content, type and user token) to the server as a signed JSON POST and
 * reports the result to a caller-supplied Handler as message codes. commitAccusation first calls
 * getParamsStr, which sets the shared timeStamp field and returns a hash over the sorted
 * parameters. It then builds the body with that same timestamp, so the signing call has to come
 * first. The callback keeps the body from onSuccess, and onFinished parses it.
 * MSG_COMMITEACCUSATION_SUCCESS is sent only when the body is JSON with "success" true; every
 * other ending sends MSG_COMMITEACCUSATION_FAILED.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.MySHA1Utils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class AccusationModel {

    public static final int  MSG_COMMITEACCUSATION_SUCCESS=0x801;

    public static final int  MSG_COMMITEACCUSATION_FAILED=0x802;

    private Handler controlHandler;

    /**
     * Offset seconds, written by getParamsStr and read right after when the body is built, so the
     * body and the signature carry the same value.
     */
    private long timeStamp;

    public AccusationModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    /**
     * 举报
     * @param content
     * @param type
     * @param user_auth_token
     */
    public void commitAccusation(String content,int type,String user_auth_token){

        // This has to run before the map is filled, because it sets this.timeStamp, which the
        // "_timestamp" entry below reads.
        String signature = getParamsStr(content,type,user_auth_token);

        Map<String,Object> postMap = new HashMap();

        //使用时间戳添加timestamp

        postMap.put("_timestamp",this.timeStamp);

        postMap.put("_signature",signature);

        postMap.put("type",type);

        postMap.put("content",content);

        postMap.put("user_auth_token",user_auth_token);


        String params=new Gson().toJson(postMap);
        HttpUtils.PostBodyJson(Global.API_ACCUSATION, params ,new Callback.CommonCallback<String>() {
            // This stays null unless onSuccess runs, so the error and cancel paths reach
            // jsonHandle with null and report failure.
            private String result = null;
            @Override
            public void onSuccess(String o) {
                result = o;
                MyLog.i("commitAccusation:onSuccess");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                MyLog.i("commitAccusation:onError");
                // onFinished still runs after this in the xUtils callback flow, so the handler
                // gets this delayed 261 and also the failed message.
                AccusationModel.this.controlHandler.sendEmptyMessageDelayed(261,3000);
            }

            @Override
            public void onCancelled(CancelledException e) {
                MyLog.i("commitAccusation:onCancelled");

            }

            @Override
            public void onFinished() {
                MyLog.i("commitAccusation","onFinished"+result);
                // This runs on every ending path, so jsonHandle alone picks the single success or
                // failed outcome.
                jsonHandle();
            }

            /**
             * 解析
             */
            private void jsonHandle() {
                if(result!=null){
                    JSONObject result_json= null;
                    try {
                        result_json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A body that is not valid JSON leaves result_json null, and a missing or
                    // non-boolean "success" falls back to false; both cases report failure.
                    if(result_json!=null && result_json.optBoolean("success",false)){
                        AccusationModel.this.controlHandler.sendEmptyMessage(MSG_COMMITEACCUSATION_SUCCESS);
                    }else{
                        AccusationModel.this.controlHandler.sendEmptyMessage(MSG_COMMITEACCUSATION_FAILED);
                    }

                }else{
                    AccusationModel.this.controlHandler.sendEmptyMessage(MSG_COMMITEACCUSATION_FAILED);
                }
            }
        });


    }

    /**
     * 签名
     * @param content
     * @param type
     * @param user_auth_token
     * @return
     */
    private String getParamsStr( String content,int type,String user_auth_token) {
        String[] params={"content","type","user_auth_token"};
        // Sorting gives content, type, user_auth_token, which fixes the signed order whatever
        // order the array literal uses.
        Arrays.sort(params);
        // Current epoch seconds minus MyApplication.cacheTimeStamp; for example, now at 1000 s
        // with cacheTimeStamp 20 gives 980.
        timeStamp=(new Date().getTime()/1000)- MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder=new StringBuilder();
        // The timestamp goes first, outside the sorted loop. For example, content "hi", type 2 and
        // token "abc" at 980 give "_timestamp=980&content=hi&type=2&user_auth_token=abc&"; values
        // are added as they are, and a null string shows up as "null".
        stringBuilder.append("_timestamp="+timeStamp+"&");

        for (String para:params ){
            switch (para){

                case "content":
                    stringBuilder.append("content="+content+"&");
                    break;
                case "type":
                    stringBuilder.append("type="+type+"&");
                    break;
                case "user_auth_token":
                    stringBuilder.append("user_auth_token="+user_auth_token+"&");
                    break;
                default:
                    break;
            }
        }
        // A fixed suffix is added after the last "&", and the whole string is then hashed with
        // MySHA1Utils.hexSha1Base.
        stringBuilder.append("SIGNATURE_SALT_PLACEHOLDER");
        return MySHA1Utils.hexSha1Base(stringBuilder.toString());
    }

}
