/*
 * Describes one sent SMS: who received it and their type, who sent it and their type, the text and
 * the send time, all kept as Strings.
 */
package com.ralnevio.kfwserviceclient.Model;

/**
 * 短信记录
 */
public class KFWModel_orderSmsLog {
    /** 接收人手机 */
    private String mobile;
    /** 短信内容 */
    private String content;
    /** 接收人姓名 */
    private String name;
    /** 接收人类型 */
    private String nametype;
    /** 发送人姓名 */
    private String operatename;
    /** 发送人类型 */
    private String operatenametype;
    /** 发送时间 */
    private String time;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The receiver type can be set here, but this class has no getter for it.
     */
    public void setNametype(String nametype) {
        this.nametype = nametype;
    }

    public String getOperatename() {
        return operatename;
    }

    public void setOperatename(String operatename) {
        this.operatename = operatename;
    }

    public String getOperatenametype() {
        return operatenametype;
    }

    public void setOperatenametype(String operatenametype) {
        this.operatenametype = operatenametype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
