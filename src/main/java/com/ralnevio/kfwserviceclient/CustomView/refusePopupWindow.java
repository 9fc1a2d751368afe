/*
 * A bottom popup built from the refuse layout for entering a return reason. The caller's listener
 * is attached to both cancel and confirm, so it receives both clicks and must tell them apart by
 * the clicked view. The close button dismisses the window itself. The window is focusable with
 * resizing soft input so the note field can be typed into, and a touch outside closes it.
 */
package com.ralnevio.kfwserviceclient.CustomView;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.R;

/**
 * 退回原因弹窗（从底部弹出，布局 refuse）：标题、原因单选、说明输入框。
 * 取消、确定按钮的点击交给调用者的监听处理，“关闭”按钮直接关闭弹窗。
 */
public class refusePopupWindow extends PopupWindow {

    /**
     * Root of the inflated layout, used as the content view.
     */
    private View mMenuView;

    public refusePopupWindow(Activity context, View.OnClickListener itemsOnClick, String title) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        mMenuView = inflater.inflate(R.layout.refuse, null);

        // 标题
        TextView titleView = (TextView) mMenuView.findViewById(R.id.dis_refuse_title);
        // A null title keeps whatever text the layout sets.
        if (title != null) {
            titleView.setText(title);
        }
        // 退回不显示拒接次数
        mMenuView.findViewById(R.id.ly_refuse_tips).setVisibility(View.GONE);

        // 取消、确定
        mMenuView.findViewById(R.id.pop_btn_cancel).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.pop_btn_sure).setOnClickListener(itemsOnClick);
        // 关闭
        mMenuView.findViewById(R.id.pop_refuse_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 可获得焦点，说明框才能输入
        setFocusable(true);
        // The window shrinks above the keyboard instead of being covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 半透明背景，点外面关闭
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setOutsideTouchable(true);
    }
}
