/*
 * Holds a service provider's profile: bank account details, area, level, avatar, balance, company,
 * description, contact data, good-review rate, four id or product lists, income, order counts,
 * name, years of experience and authentication status. Implementing Serializable lets the whole
 * object travel through Java serialization, and the ArrayList<String> fields serialize with it.
 * Scalar values are all Strings, so counts and money are not parsed here. toString prints only a
 * subset of fields. It leaves out the bank details, level, avatar, balance, good-review rate,
 * income, order counts, product list and authentication.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class KFWModel_serviceInfo implements Serializable {
    /** 开户行 */
    private String accountbank;
    /** 银行账号 */
    private String accountcard;
    /** 开户人姓名 */
    private String accountname;
    /** 所在区域 */
    private String areatitle;
    /** 等级 */
    private String assesslevel;
    /** 头像 */
    private String avatar;
    /** 账户积分 */
    private String balance;
    /** 公司名称 */
    private String company;
    /** 个人描述 */
    private String description;
    /** 邮箱 */
    private String email;
    /** 好评率 */
    private String goodrate;
    /** 擅长领域列表 */
    private ArrayList<String> fieldsIds;
    /** 接单倾向列表 */
    private ArrayList<String> goodnessIds;
    /** 身份id列表 */
    private ArrayList<String> identityIds;
    /** 经营产品列表 */
    private ArrayList<String> providerProduct;
    /** 等待收益 */
    private String income;
    /** 服务中的订单数量 */
    private String inserviceordersnum;
    /** 联系地址 */
    private String mailingaddress;
    /** 联系电话 */
    private String mobile;
    /** 订单总数 */
    private String ordersnum;
    /** 客户姓名 */
    private String realname;
    /** 从业年限 */
    private String workyearnum;
    /** 认证状态 */
    private String authentication;

    /**
     * The three account fields are independent; setting one does not clear or check the others.
     */
    public String getAccountbank() {
        return accountbank;
    }

    public void setAccountbank(String accountbank) {
        this.accountbank = accountbank;
    }

    public String getAccountcard() {
        return accountcard;
    }

    public void setAccountcard(String accountcard) {
        this.accountcard = accountcard;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getAreatitle() {
        return areatitle;
    }

    public void setAreatitle(String areatitle) {
        this.areatitle = areatitle;
    }

    public String getAssesslevel() {
        return assesslevel;
    }

    public void setAssesslevel(String assesslevel) {
        this.assesslevel = assesslevel;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Balance and income are separate Strings; nothing links them or formats them as amounts.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Good-review rate kept as text, not as a number or fraction.
     */
    public String getGoodrate() {
        return goodrate;
    }

    public void setGoodrate(String goodrate) {
        this.goodrate = goodrate;
    }

    /**
     * The four list accessors store and return the list reference itself, so edits by a caller
     * change this object's data.
     */
    public ArrayList<String> getFieldsIds() {
        return fieldsIds;
    }

    public void setFieldsIds(ArrayList<String> fieldsIds) {
        this.fieldsIds = fieldsIds;
    }

    public ArrayList<String> getGoodnessIds() {
        return goodnessIds;
    }

    public void setGoodnessIds(ArrayList<String> goodnessIds) {
        this.goodnessIds = goodnessIds;
    }

    public ArrayList<String> getIdentityIds() {
        return identityIds;
    }

    public void setIdentityIds(ArrayList<String> identityIds) {
        this.identityIds = identityIds;
    }

    public ArrayList<String> getProviderProduct() {
        return providerProduct;
    }

    public void setProviderProduct(ArrayList<String> providerProduct) {
        this.providerProduct = providerProduct;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    /**
     * Order counts are text too; compare them numerically only after parsing.
     */
    public String getInserviceordersnum() {
        return inserviceordersnum;
    }

    public void setInserviceordersnum(String inserviceordersnum) {
        this.inserviceordersnum = inserviceordersnum;
    }

    public String getMailingaddress() {
        return mailingaddress;
    }

    public void setMailingaddress(String mailingaddress) {
        this.mailingaddress = mailingaddress;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * ordersnum and inserviceordersnum are separate; neither is derived from the other here.
     */
    public String getOrdersnum() {
        return ordersnum;
    }

    public void setOrdersnum(String ordersnum) {
        this.ordersnum = ordersnum;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getWorkyearnum() {
        return workyearnum;
    }

    public void setWorkyearnum(String workyearnum) {
        this.workyearnum = workyearnum;
    }

    /**
     * Authentication status is stored raw; its allowed values are not defined here.
     */
    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    /**
     * Joins key=value pairs with semicolons, for example realname=A;company=B;identityIds=[1,
     * 2];... A null field prints as the text null, and list fields print through
     * ArrayList.toString in square brackets.
     */
    @Override
    public String toString() {
        return "realname=" + realname + ";company=" + company + ";identityIds=" + identityIds + ";mobile=" + mobile + ";email=" + email + ";" +
                "areatitle=" + areatitle + ";workyearnum=" + workyearnum + ";goodnessIds=" + goodnessIds + ";fieldsIds=" + fieldsIds + ";description=" + description + ";mailingaddress=" + mailingaddress;
    }
}
