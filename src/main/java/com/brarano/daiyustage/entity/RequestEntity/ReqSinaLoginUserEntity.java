package com.brarano.daiyustage.entity.RequestEntity;

/**新浪登录信息用户*/
public class ReqSinaLoginUserEntity extends RequestBaseEntity{

    /** 新浪OpenID */
    public String sinakey;
    /** 保存字段 */
    public String column;

}
