/*
 * Request to check a mobile number, where type 0 is for registration and 1 is for a forgotten
 * password.
 */
package com.brarano.daiyustage.entity.RequestEntity;

public class ReqVerifyPhoneEntity extends RequestBaseEntity{
    /**手机号码*/
    public String mobile;
    /** 0×注册，1×忘记密码*/
    public int type;
}
