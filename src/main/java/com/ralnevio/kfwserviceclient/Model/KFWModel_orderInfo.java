/*
 * Holds the field-service order details shown for an order, namely area, note, invoice, quantity
 * and order number, each as a String. The quantity is text too, so it must be parsed before doing
 * arithmetic.
 */
package com.ralnevio.kfwserviceclient.Model;

/**
 * 外勤信息
 */
public class KFWModel_orderInfo {
    /** 服务地区 */
    private String areatitle;
    /** 备注 */
    private String description;
    /** 发票，缺省为空字符串 */
    private String invoice;
    /** 手机 */
    private String mobile;
    /** 数量 */
    private String num;
    /** 订单号 */
    private String ordersno;

    public String getAreatitle() {
        return areatitle;
    }

    public void setAreatitle(String areatitle) {
        this.areatitle = areatitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This field can be null if never set, and an empty string if the server sent one; check for
     * both before showing it.
     */
    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    /**
     * The mobile number can be stored here, but this class has no method that reads it back.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getOrdersno() {
        return ordersno;
    }

    public void setOrdersno(String ordersno) {
        this.ordersno = ordersno;
    }
}
