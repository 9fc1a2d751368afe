/*
 * Holds one lead record as plain mutable fields: strings for the id, customer, intention, times
 * and state text, ints for counters and flags, and two lists of string-keyed maps. No getter or
 * setter validates, converts or derives anything; each getter returns its field and each setter
 * replaces it. Until a setter runs, the int fields read 0 and the String and List fields read
 * null.
 */
package com.ralnevio.kfwserviceclient.Model.beancule;

import java.util.List;
import java.util.Map;

public class KFWDisClueBean {

    private String clueId;
    private String customerName;// 客户姓名
    private String intentionArea;// 意向区域
    private String intentionProduct;// 意向产品
    /**
     * Unlike its three neighbours, this intention field carries no label, and nothing here ties
     * its value to theirs.
     */
    private String intentionSupplement;
    /**
     * Time values in this class are mixed: distributionTime, failureTime, isDownTime and
     * returntime are Strings, while assignedtime, calledTime, timeOut and countdown are ints, so
     * callers handle formats or parsing themselves.
     */
    private String distributionTime;// 分配时间
    private String failureTime; //失效时间
    private String clueState; //线索状态
    /**
     * The int fields from here through isSales default to 0, so 0 cannot be told apart from a
     * value that was never set.
     */
    private int assignedtime;
    private int state;
    private String isDownTime;
    private int calledTime;// 被叫时间
    private int timeOut;
    private String noteStr;
    private String returntime;
    private int countdown;// 倒计时
    private String mobile; //电话号码
    private String subExt;
    private int phoneShow; //电话有无号码显示
    private int isSales;
    /**
     * Each entry is a map from string keys to string values; the bean does not check which keys
     * are present.
     */
    private List<Map<String, String>> audioList;
    private List<Map<String, String>> audioServiceList;

    public String getClueId() {
        return clueId;
    }

    public void setClueId(String clueId) {
        this.clueId = clueId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getIntentionArea() {
        return intentionArea;
    }

    public void setIntentionArea(String intentionArea) {
        this.intentionArea = intentionArea;
    }

    public String getIntentionProduct() {
        return intentionProduct;
    }

    public void setIntentionProduct(String intentionProduct) {
        this.intentionProduct = intentionProduct;
    }

    public String getIntentionSupplement() {
        return intentionSupplement;
    }

    public void setIntentionSupplement(String intentionSupplement) {
        this.intentionSupplement = intentionSupplement;
    }

    public String getDistributionTime() {
        return distributionTime;
    }

    public void setDistributionTime(String distributionTime) {
        this.distributionTime = distributionTime;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public String getClueState() {
        return clueState;
    }

    public void setClueState(String clueState) {
        this.clueState = clueState;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSubExt() {
        return subExt;
    }

    public void setSubExt(String subExt) {
        this.subExt = subExt;
    }

    public int getPhoneShow() {
        return phoneShow;
    }

    public void setPhoneShow(int phoneShow) {
        this.phoneShow = phoneShow;
    }

    /**
     * Returns the stored list itself, so a caller that edits it also changes what this bean holds.
     */
    public List<Map<String, String>> getAudioList() {
        return audioList;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show through getAudioList.
     */
    public void setAudioList(List<Map<String, String>> audioList) {
        this.audioList = audioList;
    }

    public int getIsSales() {
        return isSales;
    }

    public void setIsSales(int isSales) {
        this.isSales = isSales;
    }

    public String getNoteStr() {
        return noteStr;
    }

    public void setNoteStr(String noteStr) {
        this.noteStr = noteStr;
    }

    public List<Map<String, String>> getAudioServiceList() {
        return audioServiceList;
    }

    /**
     * Like setAudioList, this keeps the passed reference, and null is accepted.
     */
    public void setAudioServiceList(List<Map<String, String>> audioServiceList) {
        this.audioServiceList = audioServiceList;
    }

    public int getAssignedtime() {
        return assignedtime;
    }

    public void setAssignedtime(int assignedtime) {
        this.assignedtime = assignedtime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getIsDownTime() {
        return isDownTime;
    }

    public void setIsDownTime(String isDownTime) {
        this.isDownTime = isDownTime;
    }

    public int getCalledTime() {
        return calledTime;
    }

    public void setCalledTime(int calledTime) {
        this.calledTime = calledTime;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getReturntime() {
        return returntime;
    }

    public void setReturntime(String returntime) {
        this.returntime = returntime;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
