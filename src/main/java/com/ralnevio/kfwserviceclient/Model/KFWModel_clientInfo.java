/*
 * Carries an order's client and customer-service details, passed as the "info" extra to the SMS
 * page. It implements Serializable for that reason. Every field is a String, orderstate included,
 * which holds numeric codes such as 30 or 100 as text.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.io.Serializable;

/**
 * 订单客户及客服信息（userinfo），作为 "info" 传给发送短信页面，需可序列化
 */
public class KFWModel_clientInfo implements Serializable {
    /** 客户手机 */
    private String mobile;
    /** 客服电话 */
    private String adminmobile;
    /** 客服姓名 */
    private String adminname;
    /** 客户头像 */
    private String avatar;
    /** 客户邮箱 */
    private String email;
    /** 客户姓名 */
    private String realname;
    /** 订单状态（数字字符串，如 30、100） */
    private String orderstate;
    /** 客服头像 */
    private String adminvatar;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAdminmobile() {
        return adminmobile;
    }

    public void setAdminmobile(String adminmobile) {
        this.adminmobile = adminmobile;
    }

    public String getAdminname() {
        return adminname;
    }

    public void setAdminname(String adminname) {
        this.adminname = adminname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    /**
     * The status code is text. Compare it as a string, or parse it with Integer.parseInt, which
     * throws NumberFormatException on null or non-numeric text.
     */
    public String getOrderstate() {
        return orderstate;
    }

    public void setOrderstate(String orderstate) {
        this.orderstate = orderstate;
    }

    public String getAdminvatar() {
        return adminvatar;
    }

    public void setAdminvatar(String adminvatar) {
        this.adminvatar = adminvatar;
    }
}
