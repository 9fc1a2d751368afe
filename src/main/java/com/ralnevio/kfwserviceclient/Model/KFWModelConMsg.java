/*
 * Carries one row for the client's contact, follow-up and order tabs, so one class holds the
 * fields of every tab and any field a row does not fill keeps its default of null or 0. Nested
 * data comes as lists of string maps whose keys are named on each field: call records, intended
 * products with id and title, and order items with productName and providerName. The class only
 * stores what it is given and does no parsing, copying or checking.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.util.List;
import java.util.Map;

/**
 * 客户的联系记录、跟进记录、订单（四个tab共用）
 */
public class KFWModelConMsg {
    /** 用户id */
    private int userId;
    /** 跟进id */
    private int workId;
    /** 联系电话 */
    private String phone;
    /** 咨询时间 */
    private String adviceTime;
    /** 通话记录列表（time、state、cases、product、tid、workid、noteid、statenum） */
    private List<Map<String,String>> listPrecords;
    /** 备注列表 */
    private List<String> listremarks;
    /** 按钮列表 */
    private List<String> btnList;
    /** 跟进状态 */
    private String followState;
    /** 创建时间 */
    private String createTime;
    /** 下次跟进时间 */
    private String followTime;
    /** 客户来源 */
    private String adviceSource;
    /** 意向产品列表（id、title） */
    private List<Map<String,String>> listProduct;
    /** 客户需求（意向产品名，以、分隔） */
    private String adviceMind;
    /** 订单号 */
    private String orderNumber;
    /** 产品名称 */
    private String productName;
    /** 产品数量 */
    private String productNumber;
    /** 服务商名称 */
    private String providerName;
    /** 订单进度 */
    private String productSpeed;
    /** 订单产品列表（productName、providerName） */
    private List<Map<String,String>> orderList;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Reads 0 when never set, because the field is a primitive int.
     */
    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAdviceTime() {
        return adviceTime;
    }

    public void setAdviceTime(String adviceTime) {
        this.adviceTime = adviceTime;
    }

    /**
     * Each map is one call record keyed by time, state, cases, product, tid, workid, noteid and
     * statenum. Every value is a String, ids included, so callers must parse them to get numbers.
     * The list itself is returned, not a copy.
     */
    public List<Map<String,String>> getListPrecords() {
        return listPrecords;
    }

    public void setListPrecords(List<Map<String,String>> listPrecords) {
        this.listPrecords = listPrecords;
    }

    public List<String> getListremarks() {
        return listremarks;
    }

    public void setListremarks(List<String> listremarks) {
        this.listremarks = listremarks;
    }

    /**
     * The list is returned as stored; null if nothing was set, so check before iterating.
     */
    public List<String> getBtnList() {
        return btnList;
    }

    public void setBtnList(List<String> btnList) {
        this.btnList = btnList;
    }

    public String getFollowState() {
        return followState;
    }

    public void setFollowState(String followState) {
        this.followState = followState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFollowTime() {
        return followTime;
    }

    public void setFollowTime(String followTime) {
        this.followTime = followTime;
    }

    public String getAdviceSource() {
        return adviceSource;
    }

    public void setAdviceSource(String adviceSource) {
        this.adviceSource = adviceSource;
    }

    /**
     * Each map is expected to hold id and title strings; adviceMind carries the same product names
     * as one string joined with 、.
     */
    public void setListProduct(List<Map<String,String>> listProduct) {
        this.listProduct = listProduct;
    }

    public String getAdviceMind() {
        return adviceMind;
    }

    public void setAdviceMind(String adviceMind) {
        this.adviceMind = adviceMind;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProductSpeed() {
        return productSpeed;
    }

    public void setProductSpeed(String productSpeed) {
        this.productSpeed = productSpeed;
    }

    /**
     * Returns the stored list; each map describes one product of the order through its productName
     * and providerName keys, and is null if nothing was stored.
     */
    public List<Map<String,String>> getOrderList() {
        return orderList;
    }
}
