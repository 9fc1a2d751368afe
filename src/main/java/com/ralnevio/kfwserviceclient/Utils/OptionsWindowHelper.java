/*
 * Turns a nested LinkedHashMap into the parallel lists a CharacterPickerWindow expects, and wraps
 * the window's index callback so the listener gets both the chosen texts and their positions.
 * LinkedHashMap keeps insertion order, which keeps the list positions in line with the map
 * entries.
 */
package com.ralnevio.kfwserviceclient.Utils;

import android.app.Activity;

import com.ralnevio.kfwserviceclient.CustomView.Roller.CharacterPickerWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 由三级 LinkedHashMap（一级 -> 二级 -> 三级列表）建立滚轮选择框
 */
public class OptionsWindowHelper {

    /** 选择结果：先给各级的文字，再给各级的位置 */
    public interface OnOptionsSelectListener {
        /**
         * Called first with the chosen texts; onOptionsSelectId follows with the same choice as
         * indexes.
         */
        void onOptionsSelectdata(String option1, String option2, String option3);

        void onOptionsSelectId(int options1, int option2, int options3);
    }

    /**
     * mode 1：三个联动滚轮（年月日、产品）；mode 2：两个滚轮（时、分），第三级只是占位
     */
    public static CharacterPickerWindow builder(Activity activity, final OnOptionsSelectListener listener,
                                                LinkedHashMap<String, LinkedHashMap<String, List<String>>> data, int mode) {
        // items1[i], items2[i] and items3[i] all come from the i-th first-level entry;
        // data.keySet() and data.values() iterate in the same order, which keeps them aligned.
        final List<String> items1 = new ArrayList<String>(data.keySet());
        final List<List<String>> items2 = new ArrayList<List<String>>();
        final List<List<List<String>>> items3 = new ArrayList<List<List<String>>>();
        // For {"2024": {"01": [a, b]}}, items2 becomes [[01]] and items3 becomes [[[a, b]]].
        for (LinkedHashMap<String, List<String>> second : data.values()) {
            items2.add(new ArrayList<String>(second.keySet()));
            items3.add(new ArrayList<List<String>>(second.values()));
        }
        CharacterPickerWindow window = new CharacterPickerWindow(activity);
        // In mode 2 the window gets no third level, so only two wheels are shown; items3 is still
        // built and read by the callback below.
        window.setPicker(items1, items2, mode == 1 ? items3 : null);
        window.setOnoptionsSelectListener(new CharacterPickerWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                // Indexes are mapped back to texts, for example (0, 0, 1) with the sample above
                // gives "2024", "01", "b".
                listener.onOptionsSelectdata(items1.get(options1), items2.get(options1).get(options2),
                        items3.get(options1).get(options2).get(options3));
                listener.onOptionsSelectId(options1, options2, options3);
            }
        });
        return window;
    }
}
