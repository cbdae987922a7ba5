package com.brarano.daiyustage.entity.RequestEntity;

/**微信登录信息用户*/
public class ReqWxLoginUserEntity extends RequestBaseEntity{

    /** WXOpenID */
    public String wxkey;
    /** 保存字段 */
    public String column;

}
