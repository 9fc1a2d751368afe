/*
 * Holds one system message as delivered, with every field kept as a String, including the id, the
 * read flag and the creation time. Getters and setters pass values through unchanged, so any
 * parsing of the time, the jump type or the read state happens in callers.
 */
package com.ralnevio.kfwserviceclient.Model;

public class KFWModel_messageSystem {
    /** 创建时间 */
    private String createtime;
    /** 跳转类型 */
    private String hreftype;
    /** 消息id */
    private String id;
    /** 身份title */
    private String identitytitle;
    /** 消息类型title */
    private String typetitle;
    /** 消息title */
    private String title;
    /** 消息 */
    private String message;
    /** 是否阅读0,1 */
    private String state;
    /** 相关联消息id */
    private String relatedobjectid;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getHreftype() {
        return hreftype;
    }

    public void setHreftype(String hreftype) {
        this.hreftype = hreftype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentitytitle() {
        return identitytitle;
    }

    public void setIdentitytitle(String identitytitle) {
        this.identitytitle = identitytitle;
    }

    public String getTypetitle() {
        return typetitle;
    }

    public void setTypetitle(String typetitle) {
        this.typetitle = typetitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the raw string, null until set; nothing here limits it to the two values listed on
     * the field.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRelatedobjectid() {
        return relatedobjectid;
    }

    public void setRelatedobjectid(String relatedobjectid) {
        this.relatedobjectid = relatedobjectid;
    }
}
