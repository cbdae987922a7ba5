package com.brarano.daiyustage.entity.RequestEntity;

/**注册用户*/
public class ReqRegisterUserEntity extends RequestBaseEntity{

    /**手机号码*/
    public String mobile;
    /**密码*/
    public String password;
    /**验证码*/
    public String code;
    /**保存字段*/
    public String column;
    /**设备号*/
    public String devicetoken;
    /**登陆设备 1 iOS,2 andriod*/
    public int devicetype;

}
