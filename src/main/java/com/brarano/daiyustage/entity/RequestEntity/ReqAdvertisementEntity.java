package com.brarano.daiyustage.entity.RequestEntity;

//通告和专属通告请求实体类
public class ReqAdvertisementEntity extends RequestBaseEntity{
    /**每页显示个数*/
    public int count;
}
