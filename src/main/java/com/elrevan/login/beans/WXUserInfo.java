/*
 * Holds a third-party user profile: union id, nickname, avatar URL and sex. Its fields use the
 * WeChat answer's key names, and the setters let the same object be filled by hand from another
 * source. sex is write-only here.
 */
package com.elrevan.login.beans;

/**
 * 第三方用户信息: WeChat's userinfo answer, also filled from QQ's.
 */
public class WXUserInfo {
    private String unionid;
    private String nickname;
    private String headimgurl;
    private String sex;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
