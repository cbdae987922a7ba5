package com.brarano.daiyustage.entity.RequestEntity;

/**发送短信*/
public class ReqSmsSendEntity extends RequestBaseEntity{

    /**手机号码*/
    public String mobile;
    /**标识*/
    public String test;

}
