/*
 * One entry in a video's comment list. It carries the commenter's name and avatar, a time in
 * seconds, the text, the like count and a 0/1 liked flag. Only getters are defined, so nothing in
 * the class changes a comment after it is filled.
 */
package com.brarano.daiyustage.entity.StageEntity;

//视频评论列表项
public class StageCommentListItem {
    private int coid;           //评论ID
    private String headimg;     //评论人头像
    private String nickname;    //评论人昵称
    private long dateline;      //评论时间(秒)
    private String content;     //评论内容
    private int praisenum;      //点赞数
    private int ispraise;       //0为没点赞，1为已点赞

    public int getCoid() {
        return coid;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public long getDateline() {
        return dateline;
    }

    public String getContent() {
        return content;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public int getIspraise() {
        return ispraise;
    }
}
