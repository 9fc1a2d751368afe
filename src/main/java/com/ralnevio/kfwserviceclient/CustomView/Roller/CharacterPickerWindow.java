/*
 * A bottom popup holding two or three NumberPicker wheels whose contents cascade. The second wheel
 * lists items2 at the first wheel's index, and the third lists items3 at both indexes. setPicker
 * must run before any selection call, because the linkage reads items2. A value change on wheel1
 * or wheel2 refills the wheels below through linkWheels. Confirm passes all three positions to the
 * listener without closing the window, while cancel closes it.
 */
package com.ralnevio.kfwserviceclient.CustomView.Roller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.ralnevio.kfwserviceclient.R;

import java.util.List;

/**
 * 底部弹出的滚轮选择框：两级或三级联动，点“确定”把各滚轮的位置交给监听（是否关闭由监听决定）
 */
public class CharacterPickerWindow extends PopupWindow implements View.OnClickListener {

    /** 确定时回传三个滚轮的位置 */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private NumberPicker wheel1, wheel2, wheel3;
    private List<String> items1;
    /**
     * Indexed by the first wheel's position.
     */
    private List<List<String>> items2;
    /**
     * Indexed by the first and then the second position; null means a two-wheel picker.
     */
    private List<List<List<String>>> items3;
    private OnOptionsSelectListener listener;

    public CharacterPickerWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.window_character_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        wheel1 = (NumberPicker) view.findViewById(R.id.picker_options1);
        wheel2 = (NumberPicker) view.findViewById(R.id.picker_options2);
        wheel3 = (NumberPicker) view.findViewById(R.id.picker_options3);
        view.findViewById(R.id.picker_cancel).setOnClickListener(this);
        view.findViewById(R.id.picker_confirm).setOnClickListener(this);
        // 点击外面关闭
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Only user scrolling fires this listener; a programmatic setValue does not, which is why
        // the select methods call linkWheels themselves.
        NumberPicker.OnValueChangeListener linkage = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 上一级变了，下一级换成对应的列表
                linkWheels();
            }
        };
        wheel1.setOnValueChangedListener(linkage);
        wheel2.setOnValueChangedListener(linkage);
    }

    /** 设置数据；items3 为 null 时只显示两个滚轮 */
    public void setPicker(List<String> items1, List<List<String>> items2, List<List<List<String>>> items3) {
        this.items1 = items1;
        this.items2 = items2;
        this.items3 = items3;
        wheel3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        fill(wheel1, items1);
        // Refills the lower wheels for wheel1's current position.
        linkWheels();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    /** 三个滚轮选中的位置 */
    public void setSelectOptions(int options1, int options2, int options3) {
        wheel1.setValue(options1);
        // The refill has to happen before wheel2 is set, otherwise wheel2 still has the old
        // first-level range and the value is clamped to it. Example: if the old list had 3 items
        // and the new one has 10, setValue(7) before refilling would land on 2.
        linkWheels();
        wheel2.setValue(options2);
        linkWheels();
        wheel3.setValue(options3);
    }

    /** 两个滚轮选中的位置 */
    public void setSelectOptions(int options1, int options2) {
        wheel1.setValue(options1);
        linkWheels();
        wheel2.setValue(options2);
        // Refills wheel3 for the new wheel2 value when a third level exists.
        linkWheels();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_confirm) {
            if (listener != null) {
                // Every wheel's range starts at 0, so the values are direct indexes into the
                // lists.
                listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
            }
        } else {
            dismiss();
        }
    }

    private void linkWheels() {
        // wheel1's value is used as the index, so items2 needs an entry for every item of items1,
        // and items3 likewise for each pair.
        fill(wheel2, items2.get(wheel1.getValue()));
        if (items3 != null) {
            fill(wheel3, items3.get(wheel1.getValue()).get(wheel2.getValue()));
        }
    }

    /** 换滚轮的内容，选中位置超出时落到最后一项 */
    private static void fill(NumberPicker wheel, List<String> items) {
        // The old labels are cleared before the range changes, so they are never matched against
        // the new bounds. The new labels are set only once the range fits their count.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // An empty list still gets the range 0..0 with a single blank label, so the wheel shows
        // one empty entry.
        wheel.setMaxValue(Math.max(items.size() - 1, 0));
        wheel.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[0]));
        // With wrapping off, setValue clamps out-of-range values to the ends instead of wrapping
        // round.
        wheel.setWrapSelectorWheel(false);
    }
}
