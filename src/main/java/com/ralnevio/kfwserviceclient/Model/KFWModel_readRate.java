/*
 * Bundles a list of evaluation entries, each an untyped string-to-object map, with one
 * KFWModel_userevalution summary; the two are set independently and nothing keeps them consistent.
 */
package com.ralnevio.kfwserviceclient.Model;

import java.util.List;
import java.util.Map;

public class KFWModel_readRate {
    /** 评价列表 */
    private List<Map<String,Object>> readEvaluations;
    /** 评测信息 */
    private KFWModel_userevalution model_info;

    public List<Map<String, Object>> getReadEvaluations() {
        return readEvaluations;
    }

    public void setReadEvaluations(List<Map<String, Object>> readEvaluations) {
        this.readEvaluations = readEvaluations;
    }

    public KFWModel_userevalution getModel_info() {
        return model_info;
    }

    public void setModel_info(KFWModel_userevalution model_info) {
        this.model_info = model_info;
    }
}
