/*
 * Holds the screen name, large avatar URL and city code from a Weibo user lookup, read through
 * getters only.
 */
package com.brarano.daiyustage.entity;

//微博 users/show 返回的用户信息
public class WeiboUserinfoEntity {
    private String name;            //昵称
    private String avatar_large;    //大头像
    private String city;            //城市编码

    public String getName() {
        return name;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public String getCity() {
        return city;
    }
}
