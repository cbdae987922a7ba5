/*
 * Wraps xUtils3 requests. Each public method builds a RequestParams for the url, fills it from its
 * arguments and hands it, with the caller's callback, to x.http(), returning at once. Post and
 * UpLoadFile both fill the body through addBodyParameter, so a File value becomes a file part in
 * either; UpLoadFile also forces multipart encoding. PostBodyJson sends the json string as the
 * whole body without parsing it, and Get puts map entries in the query string.
 */
package com.brarano.daiyustage.utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * 网络请求, 基于 xUtils3 x.http(): 回调在主线程, 结束时总会调用 onFinished
 */
public class HttpUtils {

    /** POST, 请求体为 json 字符串(application/json) */
    public static void PostBodyJson(String url, String json, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, callback);
    }

    /** POST, 表单参数; map 为 null 时不带参数 */
    public static <T> void Post(String url, Map<String, ?> map, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                addBodyParameter(params, entry.getKey(), entry.getValue());
            }
        }
        x.http().post(params, callback);
    }

    /** GET, 参数拼到地址后 */
    public static void Get(String url, Map<String, String> map, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().get(params, callback);
    }

    /** 上传文件: multipart, File 作为文件部分, 其余作为文本部分 */
    public static void UpLoadFile(String url, Map<String, Object> map, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        // map must be non-null here. Unlike Post and Get there is no null check, so a null map
        // throws NullPointerException before any request is made.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            addBodyParameter(params, entry.getKey(), entry.getValue());
        }
        x.http().post(params, callback);
    }

    /** File 作为文件部分, 其余按文本 */
    private static void addBodyParameter(RequestParams params, String key, Object value) {
        if (value instanceof File) {
            params.addBodyParameter(key, (File) value);
        } else {
            // String.valueOf turns a null value into the text "null" and any other object into its
            // toString(); for example, the Integer 2 is sent as "2".
            params.addBodyParameter(key, String.valueOf(value));
        }
    }
}
