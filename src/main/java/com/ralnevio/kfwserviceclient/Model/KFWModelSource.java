/*
 * Holds one filter option for client needs or sources: a numeric id, a display title, and a
 * selected flag that can be changed after creation and starts false.
 */
package com.ralnevio.kfwserviceclient.Model;

/**
 * 客户需求/来源筛选项
 */
public class KFWModelSource {
    /** 名称 */
    private String title;
    /** id */
    private int id;
    /** 是否选中 */
    private boolean select;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
