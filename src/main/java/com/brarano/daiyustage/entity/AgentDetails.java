package com.brarano.daiyustage.entity;

//经纪人详情页面
public class AgentDetails {

    /**
     * There are no accessors here, so these private fields are reachable only by reflection.
     */
    private int agid;
    private String mobile;                   //经纪人手机号(用户名)
    private int gender;                      //性别
    private int age;                         //年龄
    private String headimg;                  //头像
    private long birthday;                   //生日
    private String nickname;                 //昵称
    private int cash;                        //现金
    private String comname;                  //公司名
    private int jewel;
    private String comphone;                 //公司电话
    private String comset;                   //公司简介
    private String comaddress;               //公司地址
    /**
     * isartist and isagent have three states, and -1 is nonzero, so test for 1 rather than for
     * nonzero to mean yes.
     */
    private int isartist;                    //该用户是否是艺人 0:不是 1:是 -1:认证信息没填写完
    private int isagent;                     //该用户是否是经纪人 0:不是 1:是 -1:认证信息没填写完
    private String sinakey;                  //新浪openID
    private String qqkey;                    //QQ OpenID
    private String wxkey;                    //微信OpenID
    private String school;                   //学校
    private String hobbies;                  //兴趣爱好
    private String citycode;                 //城市城市编码
    private String wechat;                   //微信号
    private String attestation_img;          //身份认证照片
    private String business_license;         //营业执照
    private String organization_code;        //组织机构代码证
    private String tax_certificate;          //税务登记证
    private float trading_margin;            //保证金
    private int stature;                     //身高
    private int weight;                      //体重
    private float lng;                       //经度
    private float lon;                       //纬度
    /**
     * A comma inside the note itself would shift where the WeChat ID splits off.
     */
    private String remark;                   //备注和微信号 用,隔开
    private float minprice;                  //最小价格
    private float maxprice;                  //最大价格
    private String bwh;               //三围
}
