package com.brarano.daiyustage.entity.RequestEntity;

/**修改手机号-验证新手机号是否已注册*/
public class ReqBindPhoneCodeWithoutPasswordUserEntity extends RequestBaseEntity {
    /**修改时：旧手机号码,绑定时：要绑定的手机号*/
    public String mobile;
    /**验证码*/
    public String code;
    /**校验或绑定类型 0：原有手机号的校验，1：绑定新号码*/
    public int type;
    /**手机号码是否可以被注册标识 1为屏蔽，0不屏蔽*/
    public int interfacetype;
    /**用户鉴权码*/
    public String user_auth_token;
}
