package com.brarano.daiyustage.db.DbEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//当前登录用户,Gson解析服务器的userarr,同时存入本地数据库
@Table(name = "userinfo")
public class UserInfoEntity implements Cloneable {

    /**
     * With autoGen set, xUtils assigns this key when the row is saved, and the class offers no
     * setter for it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;                     //本地主键
    @Column(name = "uid")
    private int uid;                    //用户ID
    @Column(name = "mobile")
    private String mobile;              //绑定的手机号,未绑定为空
    @Column(name = "headimg")
    private String headimg;             //头像地址
    @Column(name = "dateline")
    private long dateline;              //注册时间(秒)
    @Column(name = "lng")
    private String lng;                 //经度
    @Column(name = "lat")
    private String lat;                 //纬度
    @Column(name = "jewel")
    private int jewel;                  //钻石数
    @Column(name = "nickname")
    private String nickname;            //昵称,第三方首次登录为空
    @Column(name = "citycode")
    private String citycode;            //城市编码
    @Column(name = "user_auth_token")
    private String user_auth_token;     //登录凭证,解析后由调用方设置

    public UserInfoEntity() {
    }

    public int getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadimg() {
        return headimg;
    }

    public int getJewel() {
        return jewel;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getUser_auth_token() {
        return user_auth_token;
    }

    public void setUser_auth_token(String user_auth_token) {
        this.user_auth_token = user_auth_token;
    }

    //浅拷贝,字段都是基本类型或String
    @Override
    public UserInfoEntity clone() throws CloneNotSupportedException {
        // super.clone works because the class implements Cloneable; without that, Object.clone
        // would throw.
        return (UserInfoEntity) super.clone();
    }
}
