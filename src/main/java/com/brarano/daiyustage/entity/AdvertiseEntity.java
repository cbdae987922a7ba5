/*
 * Splash ad data holding a title and an image URL, exposed through getters only.
 */
package com.brarano.daiyustage.entity;

//启动页广告
public class AdvertiseEntity {
    private String title;     //广告标题
    private String imgsrc;    //广告图片地址

    public String getTitle() {
        return title;
    }

    public String getImgsrc() {
        return imgsrc;
    }
}
