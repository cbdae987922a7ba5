/*
 * Signs and posts three collection requests for a user: fetch one page, delete the entries named
 * in fids, or delete all entries of a type. Each outcome goes to the caller's Handler as a message
 * code. Each public method first calls its own signing helper. That helper sets the shared
 * timeStamp field and returns a SHA-1 hex digest of the sorted parameters. The method then puts
 * the same timestamp and digest into a JSON body beside the plain parameters. The HTTP callback
 * keeps the reply from onSuccess and acts only in onFinished, where a parser turns the server's
 * success flag into a success or failure message.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;
import android.util.Log;

import com.brarano.daiyustage.entity.StageEntity.StageVideoSearchForOneEntity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;
import com.brarano.daiyustage.utils.MySHA1Utils;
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

public class CollectionModel {
    private Handler controlHandler;
    /**
     * Codes posted to controlHandler: 2049 and 2050 for the fetch outcome, and 2051 when there is
     * no reply, unparseable text, or a missing data array. The two delete codes are derived from
     * MSG_NET_FAILED, giving 2052 for delete failure and 2053 for delete success.
     */
    public final static int MSG_GETCOLLECTION_SUCCESS=2049;
    public final static int MSG_GETCOLLECTION_FAILED=2050;
    public final static int MSG_NET_FAILED=2051;
    public final static int MSG_DELCOLLECTION_FAILED=MSG_NET_FAILED+1;
    public final static int MSG_DELCOLLECTION_SUCESS=MSG_NET_FAILED+2;
    /**
     * Every outcome of every request is posted to this handler, so it must be non-null before any
     * request is started.
     */
    public CollectionModel(Handler controlHandler) {
        this.controlHandler = controlHandler;
    }
    /**
     * Seconds value written by each signing helper and read back right after into the request
     * body. The body must carry the same value that was signed, so the helper has to run before
     * the map is built.
     */
    private long timeStamp;

    /**
     * Requests one page of the user's collection; pageindex, perpage and type are signed and sent
     * unchanged. The result arrives as MSG_GETCOLLECTION_SUCCESS with an ArrayList (possibly
     * empty), MSG_GETCOLLECTION_FAILED with the server message, or MSG_NET_FAILED.
     */
    public void getCollection(String user_auth_token, int pageindex, int perpage, int type) {

        // Must come first: it sets timeStamp, which the map below copies into the body.
        String signature = getParamsStrForGetCollection(user_auth_token, pageindex, perpage, type);

        Map<String, Object> map = new HashMap<>();
        map.put("_timestamp", timeStamp);
        map.put("_signature", signature);
        map.put("user_auth_token", user_auth_token);
        map.put("pageindex", pageindex);
        map.put("perpage", perpage);
        map.put("type", type);


        // Gson serializes the map as the JSON body. The key names must match those in the signed
        // string, plus _timestamp and _signature.
        HttpUtils.PostBodyJson(Global.API_COLLECTION, new Gson().toJson(map), new Callback.CommonCallback<String>() {
            // Holds the body from onSuccess. It stays null if the request errors or is cancelled,
            // and jsonHandle treats null as a network failure.
            private String result = null;

            @Override
            public void onSuccess(String result) {
                this.result = result;
                MyLog.i("getCollection:onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("getCollection:onError");
                // Posts what-code 261 after 3000 ms. Because result is still null, onFinished then
                // also posts MSG_NET_FAILED.
                controlHandler.sendEmptyMessageDelayed(261, 3000);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("getCollection:onCancelled");

            }

            @Override
            public void onFinished() {
                MyLog.i("getCollection", "onFinished" + result);
                // Parsing is done here rather than in onSuccess so that success, error and cancel
                // all end up in jsonHandle.
                jsonHandle();
            }

            // A null result means no body arrived and is reported as MSG_NET_FAILED; any text,
            // even malformed, goes to the parser.
            private void jsonHandle() {
                if (result != null) {
                    jsontoEntity(result);
                } else {
                    controlHandler.sendEmptyMessage(MSG_NET_FAILED);
                }
            }
        });


    }
/*删除多个收藏*/
    public void deleteMoreCollection(String user_auth_token, String fids, int type) {

        // Deletes the entries in fids for the given type; fids is signed and sent as one string,
        // exactly as passed. Signing first sets timeStamp for the body. The outcome is
        // MSG_DELCOLLECTION_SUCESS, MSG_DELCOLLECTION_FAILED with the server message, or
        // MSG_NET_FAILED.
        String signature = getParamsStrForDeleteMoreCollection(user_auth_token, fids, type);

        Map<String, Object> map = new HashMap<>();
        map.put("_timestamp", timeStamp);
        map.put("_signature", signature);
        map.put("user_auth_token", user_auth_token);
        map.put("fids", fids);
        map.put("type", type);

        HttpUtils.PostBodyJson(Global.API_DELETEMORECOLLECTION, new Gson().toJson(map), new Callback.CommonCallback<String>() {
            private String result = null;

            @Override
            public void onSuccess(String result) {
                this.result = result;
                MyLog.i("deleteCollection:onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("deleteCollection:onError");
                controlHandler.sendEmptyMessageDelayed(261, 3000);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("deleteCollection:onCancelled");

            }

            @Override
            public void onFinished() {
                MyLog.i("deleteCollection", "onFinished" + result);
                jsonHandle();
            }

            private void jsonHandle() {
                if (result != null) {
                    jsontoHandleForDeleteMore(result);
                } else {
                    controlHandler.sendEmptyMessage(MSG_NET_FAILED);
                }
            }
        });


    }
/*删除全部收藏*/
    public void deleteAllCollection(String user_auth_token, int type) {

        // Follows the same flow as the multi-delete but without fids, so only user_auth_token and
        // type are signed and sent. The outcome codes are the same.
        String signature = getParamsStrForDeleteAllCollection(user_auth_token, type);

        Map<String, Object> map = new HashMap<>();
        map.put("_timestamp", timeStamp);
        map.put("_signature", signature);
        map.put("user_auth_token", user_auth_token);

        map.put("type", type);

        HttpUtils.PostBodyJson(Global.API_DELETEALLCOLLECTION, new Gson().toJson(map), new Callback.CommonCallback<String>() {
            private String result = null;

            @Override
            public void onSuccess(String result) {
                this.result = result;
                MyLog.i("deleteCollection:onSuccess");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyLog.i("deleteCollection:onError");
                controlHandler.sendEmptyMessageDelayed(261, 3000);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyLog.i("deleteCollection:onCancelled");

            }

            @Override
            public void onFinished() {
                MyLog.i("deleteCollection", "onFinished" + result);
                jsonHandle();
            }

            private void jsonHandle() {
                if (result != null) {
                    jsontoHandleForDeleteAll(result);
                } else {
                    controlHandler.sendEmptyMessage(MSG_NET_FAILED);
                }
            }
        });


    }

    /**
     * Text that is not a JSON object counts as a network failure. A parsed body whose success
     * field is false or absent becomes MSG_DELCOLLECTION_FAILED, carrying optString's message,
     * which is an empty string when the key is missing.
     */
    private void jsontoHandleForDeleteAll(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(MSG_NET_FAILED);
            return;
        }
        if (jsonObject.optBoolean("success", false)) {
            controlHandler.sendEmptyMessage(MSG_DELCOLLECTION_SUCESS);
        } else {
            controlHandler.sendMessage(controlHandler.obtainMessage(MSG_DELCOLLECTION_FAILED, jsonObject.optString("message")));
        }
    }

    /**
     * Makes the same decision as the delete-all parser and posts the same two delete codes, so the
     * caller cannot tell which delete produced them.
     */
    private void jsontoHandleForDeleteMore(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(MSG_NET_FAILED);
            return;
        }
        if (jsonObject.optBoolean("success", false)) {
            controlHandler.sendEmptyMessage(MSG_DELCOLLECTION_SUCESS);
        } else {
            controlHandler.sendMessage(controlHandler.obtainMessage(MSG_DELCOLLECTION_FAILED, jsonObject.optString("message")));

        }
    }

    /**
     * Turns a fetch reply into one of three messages. Unparseable text and a success reply lacking
     * a data array both give MSG_NET_FAILED. A false or missing success flag gives
     * MSG_GETCOLLECTION_FAILED with the message. Otherwise the list of entities is sent.
     */
    private void jsontoEntity(String result) {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            controlHandler.sendEmptyMessage(MSG_NET_FAILED);
            return;
        }
        if (jsonObject.optBoolean("success", false)) {
            // A successful reply with no data array is reported as a network failure, not as an
            // empty page.
            if (jsonObject.optJSONArray("data") == null) {
                controlHandler.sendEmptyMessage(MSG_NET_FAILED);
                return;
            }
            Log.e("collectionarr", "jsontoEntity: " + jsonObject.optJSONArray("data").toString());

            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // StageVideoSearchForOneEntity objects rather than plain maps.
            ArrayList<StageVideoSearchForOneEntity>   list = new Gson().fromJson(jsonObject.optJSONArray("data").toString(),
                    new TypeToken<ArrayList<StageVideoSearchForOneEntity>>() {
                    }.getType());
            Log.e("collectionarr", "jsontoEntity: "+list.size() );

            // An empty page still reports success, with a fresh empty list as the object, so the
            // caller can tell "no items" apart from a failure.
            if (list != null && list.size() != 0) {
                controlHandler.sendMessage(controlHandler.obtainMessage(MSG_GETCOLLECTION_SUCCESS, list));
            } else
                controlHandler.sendMessage(controlHandler.obtainMessage(MSG_GETCOLLECTION_SUCCESS, new ArrayList<StageVideoSearchForOneEntity>()));

        } else {
            // Failure carries the server's message string, or an empty string when the reply has
            // no message.
            controlHandler.sendMessage(controlHandler.obtainMessage(MSG_GETCOLLECTION_FAILED, jsonObject.optString("message")));
        }


    }

    /**
     * Builds the string to hash: _timestamp first, then the fields in sorted order, each as
     * key=value&, then a fixed trailing string. Sorting gives pageindex, perpage, type,
     * user_auth_token ('a' sorts before 'e'). For pageindex 1, perpage 10, type 2 and token abc
     * the text is _timestamp=T&pageindex=1&perpage=10&type=2&user_auth_token=abc& plus the
     * trailing string, then SHA-1 hex encoded.
     */
    private String getParamsStrForGetCollection(String user_auth_token, int pageindex, int perpage, int type) {

        String[] params = new String[]{"user_auth_token", "pageindex", "perpage", "type"};
        Arrays.sort(params);//按照字符串ascii码排序
        // Whole seconds since the epoch minus MyApplication.cacheTimeStamp. The division
        // truncates, so 12,345,678 ms gives 12,345 before the subtraction.
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        // _timestamp is added outside the sort. Since '_' is below every lowercase letter in
        // ASCII, it would lead the sorted list anyway.
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        // The switch maps each sorted name back to its value, so the append order follows the
        // sort, not the order of the cases.
        for (String para : params) {
            switch (para) {
                case "user_auth_token":
                    stringBuilder.append("user_auth_token=" + user_auth_token + "&");
                    break;

                case "pageindex":
                    stringBuilder.append("pageindex=" + pageindex + "&");
                    break;
                case "perpage":
                    stringBuilder.append("perpage=" + perpage + "&");
                    break;
                case "type":
                    stringBuilder.append("type=" + type + "&");
                    break;

            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");

        return MySHA1Utils.hexSha1Base(stringBuilder.toString());
    }

    /**
     * Sorted order is fids, type, user_auth_token. For fids F, type 1 and token abc the signed
     * text is _timestamp=T&fids=F&type=1&user_auth_token=abc& followed by the trailing string.
     */
    private String getParamsStrForDeleteMoreCollection(String user_auth_token, String fids, int type) {

        String[] params = new String[]{"user_auth_token", "fids", "type"};
        Arrays.sort(params);//按照字符串ascii码排序
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String para : params) {
            switch (para) {
                case "user_auth_token":
                    stringBuilder.append("user_auth_token=" + user_auth_token + "&");
                    break;

                case "fids":
                    stringBuilder.append("fids=" + fids + "&");
                    break;
                case "type":
                    stringBuilder.append("type=" + type + "&");
                    break;

            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");

        return MySHA1Utils.hexSha1Base(stringBuilder.toString());
    }

    /**
     * Sorted order is type then user_auth_token. For type 1 and token abc this gives
     * _timestamp=T&type=1&user_auth_token=abc& plus the trailing string.
     */
    private String getParamsStrForDeleteAllCollection(String user_auth_token, int type) {

        String[] params = new String[]{"user_auth_token", "type"};
        Arrays.sort(params);//按照字符串ascii码排序
        timeStamp = new Date().getTime() / 1000 - MyApplication.cacheTimeStamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("_timestamp=" + timeStamp + "&");
        for (String para : params) {
            switch (para) {
                case "user_auth_token":
                    stringBuilder.append("user_auth_token=" + user_auth_token + "&");
                    break;
                case "type":
                    stringBuilder.append("type=" + type + "&");
                    break;

            }
        }
        stringBuilder.append("YOUR_SIGN_SECRET");

        return MySHA1Utils.hexSha1Base(stringBuilder.toString());
    }
}
