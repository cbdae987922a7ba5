/*
 * Holds the nickname, avatar URL and city from a WeChat user info reply, read through getters
 * only.
 */
package com.brarano.daiyustage.entity;

//微信 sns/userinfo 返回的用户信息
public class WeChatUserinfoEntity {
    private String nickname;
    private String headimgurl;  //头像
    private String city;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getCity() {
        return city;
    }
}
