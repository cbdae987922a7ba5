/*
 * Plain holder of an agent's id, nickname and avatar; it declares no accessors.
 */
package com.brarano.daiyustage.entity;

//艺人搜索经纪人列表项(经纪人简要信息)
public class AgentReduce {
    private int agid;
    private String nickname;    //昵称
    private String headimg;     //头像
}
