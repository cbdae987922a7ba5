/*
 * Request for a stage play's details by reid, with a type flag and the user's auth token.
 */
package com.brarano.daiyustage.entity.RequestEntity;

/**舞台剧详情*/
public class ReqStageDetailEntity extends RequestBaseEntity{
    public int reid;
    public int type;// 0: 表示只能搜索舞台剧，1：表示可以搜索整个场所地址
    public String user_auth_token;
}
