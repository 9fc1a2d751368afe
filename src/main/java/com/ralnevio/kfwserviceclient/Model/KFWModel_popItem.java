/*
 * Pairs a filter option's display text with the key value sent for it; both are plain Strings,
 * null until set.
 */
package com.ralnevio.kfwserviceclient.Model;

public class KFWModel_popItem {
    /** 筛选title */
    private String string_value;
    /** 筛选传值 */
    private String string_key;

    public String getString_key() {
        return string_key;
    }

    public void setString_key(String string_key) {
        this.string_key = string_key;
    }

    public String getString_value() {
        return string_value;
    }

    public void setString_value(String string_value) {
        this.string_value = string_value;
    }
}
