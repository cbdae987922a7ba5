package com.brarano.daiyustage.entity.JobManageEntity;

//信息管理页面交易记录
public class PayrewardEntity {
    private float cash;         //金额
    private long dateline;      //时间(秒)
    private String remark;      //说明
}
