/*
 * Holds an artist's profile for the info-management page: contact and account keys, physical
 * details, price range, experience text and company fields. It has no methods, and every field is
 * private with no accessors. Only reflection-based code can fill or read it, and a field left
 * unset keeps its Java default of null or zero.
 */
package com.brarano.daiyustage.entity.JobManageEntity;

//信息管理页面艺人详情Item
public class ArtistDetails {
    private String mobile;
    private int gender;
    private int age;
    private String nickname;
    private String headimg;
    private long birthday;
    private int cash;
    private String comname;
    private int jewel;
    private String sinakey;
    private String qqkey;
    private String wxkey;
    private String school;
    private String hobbies;
    private String citycode;
    private String wechat;
    private String attestation_img;
    private String business_license;
    private String organization_code;
    private String tax_certificate;
    private float trading_margin;
    private int stature;
    private float lng;
    private float lon;
    private String remark;
    private int isagent;
    private int isartist;
    private float minprice;
    private float maxprice;
    private String winexperience;
    private String workexperience;
    private int weight;
    private String bwh;
    private String talent;
    private String workdirection;
    private String comset;
    private String comphone;
    private String comaddress;
}
