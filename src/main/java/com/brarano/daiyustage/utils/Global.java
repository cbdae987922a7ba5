/*
 * Holds the switch for the formal server and every endpoint address the app requests. API_BASE_URL
 * is read once, when Global is first loaded, from the system property daiyustage.api.url; later
 * changes to that property do not reach the endpoint strings. isFormalSetting is a compile-time
 * constant, so Java inlines it into the classes that read it, and they must be recompiled after it
 * changes. The API_ strings depend on a run-time lookup and are not inlined.
 */
package com.brarano.daiyustage.utils;

/**
 * 全局配置: 服务器地址与接口路径
 */
public class Global {

    /** false: 测试服务器(短信接口带 test=1); true: 正式服务器 */
    public static final boolean isFormalSetting = false;

    /** 服务器根地址(以 / 结尾), 由系统属性 daiyustage.api.url 给出, 默认本机 */
    private static final String API_BASE_URL = System.getProperty("daiyustage.api.url", "http://127.0.0.1:8360/");

    /**
     * Each endpoint is plain concatenation of the base and a relative path, with no separator
     * added. A base without its trailing slash would run straight into the path: a base ending in
     * "api" would give "apitime/index".
     */
    public static final String API_TIME_INDEX = API_BASE_URL + "time/index";
    public static final String API_ADVERTISEMENT = API_BASE_URL + "advertisement/list";
    public static final String API_SMS_SEND = API_BASE_URL + "sms/send";
    public static final String API_REGISTER_USER = API_BASE_URL + "user/register";
    public static final String API_LOGIN_USER = API_BASE_URL + "user/login";
    public static final String API_LOGOUT_INDEX = API_BASE_URL + "user/logout";
    public static final String API_FORGETPASS_USER = API_BASE_URL + "user/forgetpass";
    public static final String API_REGISTEREDORNOT = API_BASE_URL + "user/registeredornot";
    public static final String API_CURRENT_REGISTEREDORNOT = API_BASE_URL + "user/currentregisteredornot";
    public static final String API_BINDPHONECODE = API_BASE_URL + "user/bindphonecode";
    public static final String API_THIRD_LOGIN = API_BASE_URL + "user/thirdlogin";
    public static final String API_THIRD_LOGIN_MODIFYUSERINFO = API_BASE_URL + "user/modifyuserinfo";
    public static final String API_UPLOADHEADICON = API_BASE_URL + "user/uploadheadicon";
    public static final String API_STAGE_SEARCH = API_BASE_URL + "stage/search";
    public static final String API_STAGE_DETAIL = API_BASE_URL + "stage/detail";
    public static final String API_STAGE_COMMENTLIST = API_BASE_URL + "stage/commentlist";
    public static final String API_STAGE_PRAISE = API_BASE_URL + "stage/praise";
    public static final String API_STAGE_LABEL = API_BASE_URL + "stage/label";
    public static final String API_COLLECTION = API_BASE_URL + "collection/list";
    public static final String API_DELETEMORECOLLECTION = API_BASE_URL + "collection/deletemore";
    public static final String API_DELETEALLCOLLECTION = API_BASE_URL + "collection/deleteall";
    public static final String API_ACCUSATION = API_BASE_URL + "user/accusation";
    public static final String API_VERSIONUPDATE = API_BASE_URL + "version/index";
}
