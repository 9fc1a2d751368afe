/*
 * Describes one action button in order handling: its flow step id, label, SMS template, the
 * content entries it carries and the transaction number to pass along. Implementing Serializable
 * lets it be written with Java serialization, which needs KFWModel_orderDealContent to be
 * serializable too.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class KFWModel_orderDealButton implements Serializable {
    /** 按钮对应流程步骤id */
    private String flowstepid;
    /** 按钮title */
    private String operationtext;
    /** 短信模板 */
    private String smstpl;
    /** 对应内容数组 */
    private ArrayList<KFWModel_orderDealContent> array_content;
    /** 交易号传值 */
    private String ordersid;

    public String getFlowstepid() {
        return flowstepid;
    }

    public void setFlowstepid(String flowstepid) {
        this.flowstepid = flowstepid;
    }

    public String getOperationtext() {
        return operationtext;
    }

    public void setOperationtext(String operationtext) {
        this.operationtext = operationtext;
    }

    public String getSmstpl() {
        return smstpl;
    }

    public void setSmstpl(String smstpl) {
        this.smstpl = smstpl;
    }

    /**
     * Returns the stored list itself, null until set.
     */
    public ArrayList<KFWModel_orderDealContent> getArray_content() {
        return array_content;
    }

    public void setArray_content(ArrayList<KFWModel_orderDealContent> array_content) {
        this.array_content = array_content;
    }

    public String getOrdersid() {
        return ordersid;
    }

    public void setOrdersid(String ordersid) {
        this.ordersid = ordersid;
    }
}
