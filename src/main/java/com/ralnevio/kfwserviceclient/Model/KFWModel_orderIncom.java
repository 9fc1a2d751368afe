/*
 * Holds one income entry together with list-wide totals: time, amount, note, state, an all-details
 * string, total expected income, total balance, balance count, header title, and separate actual
 * and expected income. Every field is a String passed through unchanged. The totals are not
 * computed here from the entries; they are whatever the caller stores.
 */
package com.ralnevio.kfwserviceclient.Model;

public class KFWModel_orderIncom {
    /** 时间 */
    private String time;
    /** 收益金额 */
    private String incom;
    /** 说明 */
    private String mark;
    /** 状态 */
    private String state;
    /** 所有数据 */
    private String alldetail;
    /** 总预计收益 */
    private String totalpreincome;
    /** 总余额 */
    private String totalbalancenum;
    /** 余额数量 */
    private String balacednum;
    /** 头部title */
    private String headtitle;
    /** 真实收益 */
    private String income;
    /** 预计收益 */
    private String preincom;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returned as stored, with no parsing.
     */
    public String getAlldetail() {
        return alldetail;
    }

    public void setAlldetail(String alldetail) {
        this.alldetail = alldetail;
    }

    public String getTotalpreincome() {
        return totalpreincome;
    }

    public void setTotalpreincome(String totalpreincome) {
        this.totalpreincome = totalpreincome;
    }

    public String getTotalbalancenum() {
        return totalbalancenum;
    }

    public void setTotalbalancenum(String totalbalancenum) {
        this.totalbalancenum = totalbalancenum;
    }

    /**
     * Balance count as text; totalbalancenum is a separate field.
     */
    public String getBalacednum() {
        return balacednum;
    }

    public void setBalacednum(String balacednum) {
        this.balacednum = balacednum;
    }

    public String getHeadtitle() {
        return headtitle;
    }

    public void setHeadtitle(String headtitle) {
        this.headtitle = headtitle;
    }

    /**
     * getIncom/setIncom and getIncome/setIncome reach two different fields, as do getPreincom and
     * getTotalpreincome, so pick the exact accessor.
     */
    public String getIncom() {
        return incom;
    }

    public void setIncom(String incom) {
        this.incom = incom;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getPreincom() {
        return preincom;
    }

    public void setPreincom(String preincom) {
        this.preincom = preincom;
    }
}
