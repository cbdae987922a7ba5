/*
 * Request to check the current phone number, carrying mobile, code, a type flag where 0 checks the
 * original number, and the auth token.
 */
package com.brarano.daiyustage.entity.RequestEntity;

/**验证原手机号是否注册*/
public class ReqVerifyCurrentPhoneEntity extends RequestBaseEntity {

    public String mobile;
    public String code;
    public int type;// 0×原手机号的校验，1×绑定新号码
    public String user_auth_token;
}
