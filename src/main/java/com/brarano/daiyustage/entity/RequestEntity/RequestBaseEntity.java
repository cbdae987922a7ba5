/*
 * Base for the request classes, adding timestamp and signature fields.
 */
package com.brarano.daiyustage.entity.RequestEntity;

import com.google.gson.Gson;

/**请求基础类*/
public class RequestBaseEntity {

    /**时间戳*/
    public long _timestamp;
    /**签名*/
    public String _signature;

    /**将对象转换为json数据*/
    public String toJson(){
        // Gson serializes the runtime object, so subclass fields appear in the JSON alongside
        // _timestamp and _signature.
        return new Gson().toJson(this);
    }




}
