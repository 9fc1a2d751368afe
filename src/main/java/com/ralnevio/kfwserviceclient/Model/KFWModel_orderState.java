/*
 * Represents one step of an order's workflow: its title, its description, a finished flag, and the
 * buttons that act on that step. finish is text, "0" or "1", so compare it with equals.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.util.ArrayList;

/**
 * 订单流程的一步及其操作按钮
 */
public class KFWModel_orderState {
    /** 流程title */
    private String title;
    /** 流程描述 */
    private String description;
    /** 是否完成，"0" 未完成 "1" 已完成 */
    private String finish;
    /** 流程按钮数组 */
    private ArrayList<KFWModel_orderDealButton> array_button;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns "0" for not finished and "1" for finished; a step whose value was never set returns
     * null.
     */
    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    /**
     * Returns the stored ArrayList itself, so adding or removing buttons through it changes this
     * step.
     */
    public ArrayList<KFWModel_orderDealButton> getArray_button() {
        return array_button;
    }

    public void setArray_button(ArrayList<KFWModel_orderDealButton> array_button) {
        this.array_button = array_button;
    }
}
