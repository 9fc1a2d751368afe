/*
 * Holds the content string of one uploaded field-service file entry.
 */
package com.ralnevio.kfwserviceclient.Model;

/**
 * 外勤档案（已上传的图片）
 */
public class KFWModel_orderFileLog {
    /** 内容 */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
