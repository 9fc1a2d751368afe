/*
 * Mutable holder for one customer consultation record. It keeps contact details, the request, the
 * source, a numeric state with its display title, timestamps, a list of button labels and a list
 * of failure records as string maps. Each field is set and read through a plain getter/setter pair
 * with no validation or conversion, so times remain strings and ids remain ints. Unset object
 * fields stay null and unset int fields stay 0.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.util.List;
import java.util.Map;

public class KFWModelConsult {
    /** 客户姓名 */
    private String cusName;
    /** 客户联系方式 */
    private String cusPhone;
    /** 客户需求 */
    private String cusMind;
    /** 客户来源 */
    private String cusSource;
    /** 客户状态 */
    private int cusState;
    /** 状态title */
    private String cusStatetitle;
    /** 时间 */
    private String cusTime;
    /** 按钮列表 */
    private List<String> btnList;
    /** 处理失败名称 */
    private String cusSname;
    /** 处理失败备注 */
    private String cusSremarks;
    /** 处理失败原因列表 */
    private List<Map<String,String>> listPrecords;
    /** 用户id */
    private int cusUserId;
    /** 客户id */
    private int cusWorkId;
    /** 报单生成时间 */
    private String cusCreateTime;

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public String getCusPhone() {
        return cusPhone;
    }

    public void setCusPhone(String cusPhone) {
        this.cusPhone = cusPhone;
    }

    public String getCusMind() {
        return cusMind;
    }

    public void setCusMind(String cusMind) {
        this.cusMind = cusMind;
    }

    public String getCusSource() {
        return cusSource;
    }

    public void setCusSource(String cusSource) {
        this.cusSource = cusSource;
    }

    /**
     * Returns 0 when never set, so a zero state cannot be told apart from an unset one.
     */
    public int getCusState() {
        return cusState;
    }

    public void setCusState(int cusState) {
        this.cusState = cusState;
    }

    public String getCusStatetitle() {
        return cusStatetitle;
    }

    public void setCusStatetitle(String cusStatetitle) {
        this.cusStatetitle = cusStatetitle;
    }

    public String getCusTime() {
        return cusTime;
    }

    public void setCusTime(String cusTime) {
        this.cusTime = cusTime;
    }

    /**
     * Returns the very list passed to setBtnList, or null if none was set; changes made through it
     * show up in this object.
     */
    public List<String> getBtnList() {
        return btnList;
    }

    public void setBtnList(List<String> btnList) {
        this.btnList = btnList;
    }

    public String getCusSname() {
        return cusSname;
    }

    public void setCusSname(String cusSname) {
        this.cusSname = cusSname;
    }

    public String getCusSremarks() {
        return cusSremarks;
    }

    public void setCusSremarks(String cusSremarks) {
        this.cusSremarks = cusSremarks;
    }

    /**
     * Each map is returned as stored; this class imposes no keys on it.
     */
    public List<Map<String, String>> getListPrecords() {
        return listPrecords;
    }

    public void setListPrecords(List<Map<String, String>> listPrecords) {
        this.listPrecords = listPrecords;
    }

    /**
     * Both ids are plain ints that default to 0 until set.
     */
    public int getCusUserId() {
        return cusUserId;
    }

    public void setCusUserId(int cusUserId) {
        this.cusUserId = cusUserId;
    }

    public int getCusWorkId() {
        return cusWorkId;
    }

    public void setCusWorkId(int cusWorkId) {
        this.cusWorkId = cusWorkId;
    }

    public String getCusCreateTime() {
        return cusCreateTime;
    }

    public void setCusCreateTime(String cusCreateTime) {
        this.cusCreateTime = cusCreateTime;
    }
}
