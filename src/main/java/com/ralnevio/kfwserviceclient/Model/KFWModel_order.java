/*
 * Carries one order row for display: provider, flow step title, deposit amount, transaction
 * number, expected and actual income, customer name, time, service title and warning type. All ten
 * fields are Strings set and read without conversion. Amounts are therefore not numbers here, and
 * any caller doing arithmetic must parse them.
 */
package com.ralnevio.kfwserviceclient.Model;

public class KFWModel_order {
    /** 服务商名称 */
    private String company;
    /** 流程title */
    private String flowsteptitle;
    /** 保证金金额 */
    private String ispay;
    /** 交易号 */
    private String ordersid;
    /** 预计总收益 */
    private String preincome;
    /** 真实总收益 */
    private String income;
    /** 客户名称 */
    private String realname;
    /** 时间 */
    private String time;
    /** 服务title */
    private String title;
    /** 报警类型 */
    private String warningtype;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getFlowsteptitle() {
        return flowsteptitle;
    }

    public void setFlowsteptitle(String flowsteptitle) {
        this.flowsteptitle = flowsteptitle;
    }

    public String getOrdersid() {
        return ordersid;
    }

    public void setOrdersid(String ordersid) {
        this.ordersid = ordersid;
    }

    /**
     * Expected and actual income are separate fields; setting one leaves the other untouched.
     */
    public String getPreincome() {
        return preincome;
    }

    public void setPreincome(String preincome) {
        this.preincome = preincome;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    /**
     * Stored as given; no date parsing or formatting happens here.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWarningtype() {
        return warningtype;
    }

    public void setWarningtype(String warningtype) {
        this.warningtype = warningtype;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }
}
