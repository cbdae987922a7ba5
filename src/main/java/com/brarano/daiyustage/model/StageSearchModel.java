/*
 * Runs a keyword search for stages, one page at a time, against the same endpoint that the index
 * model uses. getStageSearch converts the keyword with StringUtil.codeStringToUTF8. It then signs
 * the converted keyword together with perpage and pageindex through getParamsStr, which also sets
 * the timeStamp field. Those same values go into a ReqStageSearchEntity. The callback stores the
 * body from onSuccess and only logs it in onFinished. parsingJson reads "success", "data" and
 * "message" into locals.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.entity.RequestEntity.ReqStageSearchEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.SHA1Utils;
import com.brarano.daiyustage.utils.StringUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class StageSearchModel {

    private Handler controlHandler;
    /**
     * getParamsStr refreshes it, and getStageSearch copies it into the request before posting.
     */
    private long timeStamp;


    public StageSearchModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }

    /**
     * The caller supplies perpage and pageindex, which are used unchanged for both the signature
     * and the body.
     */
    public void getStageSearch(String keyname, final int perpage,final int pageindex) {
        String utf8Keyname = "";
        try {
            // The converted keyname is used both for signing and as the sent value, so the two
            // match. If an UnsupportedEncodingException is thrown, utf8Keyname keeps its initial
            // value.
            utf8Keyname = StringUtil.codeStringToUTF8(keyname);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Must run before requestEntity._timestamp is set, because it produces the timestamp that
        // is sent.
        String _signature = getParamsStr(utf8Keyname, perpage, pageindex);
        ReqStageSearchEntity requestEntity = new ReqStageSearchEntity();
        requestEntity._timestamp = timeStamp;
        requestEntity._signature = _signature;
        // This is the same converted string that was signed, not the raw keyname, so the server
        // sees the signed value.
        requestEntity.keyname = utf8Keyname;
        requestEntity.perpage = perpage;
        requestEntity.pageindex = pageindex;
        HttpUtils.PostBodyJson(Global.API_STAGE_SEARCH, requestEntity.toJson(), new Callback.CommonCallback<String>() {
            // Stays null on error or cancellation, and is then only logged as "null".
            private String result=null;
            @Override
            public void onSuccess(String result) {
                this.result=result;
                MyLog.i("getStageSearch:onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getStageSearch:onError");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("getStageSearch:onCancelled");
            }

            @Override
            public void onFinished() {
                // This is where the outcome is seen; no Handler message is sent for the search
                // result.
                MyLog.i("getStageSearch:onFinished");
                MyLog.i("getStageSearch:"+result);
                MyLog.i("");
                MyLog.i("");
                MyLog.i("");
                MyLog.i("");
            }
        });
    }


    private void parsingJson(String result) {
        if (result != null) {
            JSONObject rootJson = null;
            try {
                rootJson = new JSONObject(result);
                if (rootJson.optBoolean("success", false)) {
                    // optString returns the "data" value as text, even when that value is an
                    // object or an array.
                    String datas = rootJson.optString("data");
                    Gson gson = new Gson();
                } else {
                    // A fixed Chinese fallback text stands in when the server gives no message.
                    String message = rootJson.optString("message", "数据请求失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 参数名排序后拼接，末尾加密钥做SHA1签名
    private String getParamsStr(String keyname,int perpage,int pageindex) {
        String[] params = {"keyname", "perpage", "pageindex"};
        // Sorted order is keyname, pageindex, perpage; for example, keyname=abc, perpage=10 and
        // pageindex=1 sign "_timestamp=T&keyname=abc&pageindex=1&perpage=10&" followed by the key
        // string.
        Arrays.sort(params);
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String param : params) {
            switch (param){
                // The keyword is inserted as it is, without escaping, so any '&' or '=' inside it
                // becomes part of the signed text.
                case "keyname":stringBuilder.append("keyname="+keyname+"&");break;
                case "perpage":stringBuilder.append("perpage="+perpage+"&");break;
                case "pageindex":stringBuilder.append("pageindex="+pageindex+"&");break;
            }
        }
        stringBuilder.append("YOUR_API_SECRET");
        return SHA1Utils.hexSha1Base(stringBuilder.toString());
    }


}
