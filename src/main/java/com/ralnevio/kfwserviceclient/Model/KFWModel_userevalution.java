/*
 * Holds a user evaluation summary: good-review rate, three star levels, a list of label ids and a
 * list of evaluation entries as string-to-object maps. Setters come first and getters after, all
 * passing values through unchanged, with Strings for the rate and levels.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.util.List;
import java.util.Map;

public class KFWModel_userevalution {
    /** 好评率 */
    private String goodrate;
    /** 评价星 */
    private String item1level;
    /**
     * Second and third star levels, held as text like the first; no range is enforced.
     */
    private String item2level;
    private String item3level;
    /** 评价标签列表 */
    private List<String> labelsIds;
    /** 评价列表 */
    private List<Map<String, Object>> evaluationList;

    public void setGoodrate(String goodrate) {
        this.goodrate = goodrate;
    }

    public void setItem1level(String item1level) {
        this.item1level = item1level;
    }

    public void setItem2level(String item2level) {
        this.item2level = item2level;
    }

    public void setItem3level(String item3level) {
        this.item3level = item3level;
    }

    public void setLabelsIds(List<String> labelsIds) {
        this.labelsIds = labelsIds;
    }

    public void setEvaluationList(List<Map<String, Object>> evaluationList) {
        this.evaluationList = evaluationList;
    }

    public String getGoodrate() {
        return goodrate;
    }

    public String getItem1level() {
        return item1level;
    }

    public String getItem2level() {
        return item2level;
    }

    public String getItem3level() {
        return item3level;
    }

    public List<String> getLabelsIds() {
        return labelsIds;
    }

    /**
     * Returns the stored list itself, null until set.
     */
    public List<Map<String, Object>> getEvaluationList() {
        return evaluationList;
    }
}
