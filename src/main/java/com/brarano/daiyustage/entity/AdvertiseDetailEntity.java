package com.brarano.daiyustage.entity;

//通告详情逝实体类
public class AdvertiseDetailEntity {

}
