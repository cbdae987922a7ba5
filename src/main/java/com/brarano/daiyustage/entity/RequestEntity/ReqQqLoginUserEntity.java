package com.brarano.daiyustage.entity.RequestEntity;

/**QQ登录信息用户*/
public class ReqQqLoginUserEntity extends RequestBaseEntity{

    /** OpenID */
    public String qqkey;
    /** 保存字段 */
    public String column;

}
