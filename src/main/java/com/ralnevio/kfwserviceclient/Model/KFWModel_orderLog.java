/*
 * Holds one field-service log entry as a title and a content string.
 */
package com.ralnevio.kfwserviceclient.Model;

/**
 * 外勤日志
 */
public class KFWModel_orderLog {
    /** 日志title */
    private String title;
    /** 日志内容 */
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
