/*
 * Request body for resetting a forgotten password, carrying the mobile number, the new password
 * and a code.
 */
package com.brarano.daiyustage.entity.RequestEntity;

/**忘记密码用户*/
public class ReqFrogetpassUserEntity extends RequestBaseEntity{

    public String mobile;
    public String newpassword;
    public String code;

}
