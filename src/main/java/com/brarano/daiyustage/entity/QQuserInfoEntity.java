/*
 * Holds the nickname, small avatar URL and city from a QQ user info reply. The fields are read
 * through getters only.
 */
package com.brarano.daiyustage.entity;

//QQ get_user_info 返回的用户信息
public class QQuserInfoEntity {
    private String nickname;
    private String figureurl_qq_1;  //40x40 头像
    private String city;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_1() {
        return figureurl_qq_1;
    }

    public String getCity() {
        return city;
    }
}
