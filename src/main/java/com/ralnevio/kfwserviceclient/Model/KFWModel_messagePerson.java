/*
 * Describes one sender in the personal message list and is passed as the "message" extra to the
 * detail page, hence Serializable. Every field, ids and the read state included, is stored as a
 * String.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.io.Serializable;

/**
 * 个人消息（来信人），以 "message" 传给消息详情页，需可序列化
 */
public class KFWModel_messagePerson implements Serializable {
    /** 发信人id */
    private String fromid;
    /** 发信人类型 */
    private String fromtype;
    /** 发信人姓名 */
    private String realname;
    /** 头像 */
    private String avatar;
    /** 是否未读，"1" 为未读（数字字符串） */
    private String state;

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromtype() {
        return fromtype;
    }

    public void setFromtype(String fromtype) {
        this.fromtype = fromtype;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * "1" means unread. Writing "1".equals(state) treats a null state as read instead of throwing
     * NullPointerException.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
