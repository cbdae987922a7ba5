/*
 * Loads one page of comments for the item given by reid and reports to controlHandler: 258 with an
 * ArrayList of StageCommentListItem, or 257 with an optional message text. A logged-in user adds
 * user_auth_token and type=1 to both the body and the signed string. getParamsStr must run before
 * the map is built because it sets timeStamp. Body and signed field list are chosen by separate
 * isUserLogin() calls, which must agree for the signature to match.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.StageEntity.StageCommentListItem;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class StageCommentlistModel {
    private long timeStamp;

    private Handler controlHandler;

    public StageCommentlistModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    public void getStageCommentlist(int reid, int pageindex, int perpage){
        // Stays empty when logged out; it is then neither sent nor signed.
        String user_auth_token="";
        if(MyApplication.isUserLogin()){
            user_auth_token=MyApplication.userInfo.getUser_auth_token();
        }
        String signature= getParamsStr(reid,user_auth_token,pageindex,perpage);
        Map<String,Object> map=new HashMap<>();
        map.put("_timestamp",timeStamp);
        map.put("_signature",signature);
        map.put("reid",reid);
        map.put("pageindex",pageindex);
        map.put("perpage",perpage);
        if(MyApplication.isUserLogin()){
            map.put("user_auth_token",user_auth_token);
            // type is fixed at 1 here and signed as 'type=1&', so changing one means changing the
            // other.
            map.put("type",1);
        }
        HttpUtils.PostBodyJson(Global.API_STAGE_COMMENTLIST,new Gson().toJson(map), new Callback.CommonCallback<String>() {
            private String result=null;
            @Override
            public void onSuccess(String result) {
                this.result=result;
                MyLog.i("getStageCommentlist:onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getStageCommentlist:onError");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                MyLog.i("getStageCommentlist:onCancelled");
            }

            @Override
            public void onFinished() {
                MyLog.i("getStageCommentlist:onFinished");
                MyLog.i("getStageCommentlist:"+result);
                // Gets null after error or cancel, which parsingJson turns into an empty 257.
                parsingJson(result);
            }
        });
    }

    private void parsingJson(String result){
       if(result==null){
           controlHandler.sendEmptyMessage(257);
       }else {
           try {
               JSONObject rootJson=new JSONObject(result);
               if(rootJson.optBoolean("success",false)){

                   // getJSONObject and getString throw when data or commentarr is missing, which
                   // gives 257 through the catch; the commentarr text is then read by Gson into
                   // the list.
                   String data = rootJson.getJSONObject("data").getString("commentarr");
                   ArrayList<StageCommentListItem> commentLists=new Gson().fromJson(data, new TypeToken<ArrayList<StageCommentListItem>>() {}.getType());
                   controlHandler.sendMessage(controlHandler.obtainMessage(258,commentLists));
               }else {
                   // Server text, or the default text, travels in msg.obj; the null and exception
                   // paths send 257 with no object.
                   String message=rootJson.optString("message","数据请求失败");
                   controlHandler.sendMessage(controlHandler.obtainMessage(257,message));
               }
           } catch (JSONException e) {
               e.printStackTrace();
               controlHandler.sendEmptyMessage(257);
           }
       }

    }

    /**
     * Sorted orders are pageindex, perpage, reid, type, user_auth_token when logged in and
     * pageindex, perpage, reid otherwise; e.g. logged out with reid 5, page 1 and 20 per page
     * signs '_timestamp=T&pageindex=1&perpage=20&reid=5&' plus the signing constant.
     */
    private String getParamsStr(int reid, String token, int pageindex, int perpage){
        String[] params;
        if(MyApplication.isUserLogin()){
             params=new String[]{"reid","user_auth_token","type","pageindex","perpage"};
        }else {
             params=new String[]{"reid","pageindex","perpage"};
        }
        Arrays.sort(params);
        timeStamp=(new Date().getTime())/1000-MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("_timestamp="+timeStamp+"&");
        for(String param:params){
            switch (param){
                case "reid":stringBuilder.append("reid="+reid+"&");break;
                case "user_auth_token":stringBuilder.append("user_auth_token="+token+"&");break;
                case "type":stringBuilder.append("type=1&");break;
                case "pageindex":stringBuilder.append("pageindex="+pageindex+"&");break;
                case "perpage":stringBuilder.append("perpage="+perpage+"&");break;
            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }
}
