/*
 * Request body for account login by mobile and password, with column, device token and device type
 * fields sent alongside.
 */
package com.brarano.daiyustage.entity.RequestEntity;

/**账号登录用户*/
public class ReqLoginUserEntity extends RequestBaseEntity{

    public String mobile;
    public String password;
    public String column;
    public String devicetoken;
    public int devicetype;

}
