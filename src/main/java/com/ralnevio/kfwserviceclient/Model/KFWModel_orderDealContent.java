/*
 * Describes one input a flow button asks for. key names the parameter sent on submit, title is the
 * label, and type and canempty are strings that decide how the input is shown and checked. It is
 * Serializable so it can travel with its button.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.io.Serializable;

/**
 * 流程按钮需填写的一项内容（flowvarlist），随按钮一起序列化传递
 */
public class KFWModel_orderDealContent implements Serializable {
    /** 提交时的字段名 */
    private String key;
    /** 内容title */
    private String title;
    /** 能否为空，缺省为空字符串 */
    private String canempty;
    /** 内容类型 */
    private String type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCanempty() {
        return canempty;
    }

    public void setCanempty(String canempty) {
        this.canempty = canempty;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
