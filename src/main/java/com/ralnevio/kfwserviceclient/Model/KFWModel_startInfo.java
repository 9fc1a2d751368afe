/*
 * Holds the client details fetched when a service starts and used by the call dialog. orderId
 * records the trade number sent with the request. Every value is a String, quantity and flags
 * included.
 */
package com.ralnevio.kfwserviceclient.Model;

/**
 * 开始服务时的客户信息，给打电话弹窗用
 */
public class KFWModel_startInfo {
    /** 服务地区 */
    private String areatitle;
    /** 客户手机 */
    private String mobile;
    /** 客户姓名 */
    private String realname;
    /** 客户邮箱 */
    private String email;
    /** 数量 */
    private String num;
    /** 给服务商的备注 */
    private String providernotice;
    /** 发票 */
    private String invoice;
    /** 描述 */
    private String description;
    /** 能否直接联系客户，"0" 为不能 */
    private String directllycontact;
    /** 类型 */
    private String type;
    /** 交易号（请求时传入） */
    private String orderId;

    public String getAreatitle() {
        return areatitle;
    }

    public void setAreatitle(String areatitle) {
        this.areatitle = areatitle;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getProvidernotice() {
        return providernotice;
    }

    public void setProvidernotice(String providernotice) {
        this.providernotice = providernotice;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * "0" means the client must not be contacted directly. Compare with "0".equals(...), since the
     * value is text and may be null.
     */
    public String getDirectllycontact() {
        return directllycontact;
    }

    public void setDirectllycontact(String directllycontact) {
        this.directllycontact = directllycontact;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores the trade number the request was made with; there is no getter in this class.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
