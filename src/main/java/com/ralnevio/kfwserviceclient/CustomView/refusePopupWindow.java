package com.ralnevio.kfwserviceclient.CustomView;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 退回原因弹窗（从底部弹出，布局 refuse）：标题、退回原因单选（从服务器取，最多三条）、说明输入框。
 * 取消、确定按钮的点击交给调用者的监听处理，“关闭”按钮直接关闭弹窗。
 */
public class refusePopupWindow extends PopupWindow {

    private View mMenuView;
    private RadioButton[] radios;   // 原因选项

    public refusePopupWindow(Activity context, View.OnClickListener itemsOnClick, String title) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        mMenuView = inflater.inflate(R.layout.refuse, null);

        // 标题
        TextView titleView = (TextView) mMenuView.findViewById(R.id.dis_refuse_title);
        if (title != null) {
            titleView.setText(title);
        }
        // 退回不显示拒接次数
        mMenuView.findViewById(R.id.ly_refuse_tips).setVisibility(View.GONE);
        radios = new RadioButton[]{
                (RadioButton) mMenuView.findViewById(R.id.dis_refuse_radio1),
                (RadioButton) mMenuView.findViewById(R.id.dis_refuse_radio2),
                (RadioButton) mMenuView.findViewById(R.id.dis_refuse_radio3)};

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
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 半透明背景，点外面关闭
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setOutsideTouchable(true);

        getReasons(context);
    }

    /** 获取退回原因 */
    private void getReasons(Activity activity) {
        String string_url = KFWNetworkCenter.getInstance().getRefuseReasons(activity);
        KFWGetDataUtils.methodGet(string_url, activity, activity, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jb) {
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jb) {
                showReasons(KFWJsonToData.getReturnReson(jb));
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jb) {
                return null;
            }

            @Override
            public JSONObject returnnNoConnected() {
                return null;
            }
        });
    }

    /** 原因依次显示在单选上，多余的单选隐藏 */
    private void showReasons(List<Map<String, String>> list) {
        for (int i = 0; i < radios.length; i++) {
            if (list != null && i < list.size()) {
                radios[i].setText(list.get(i).get("content"));
                radios[i].setVisibility(View.VISIBLE);
            } else {
                radios[i].setVisibility(View.GONE);
            }
        }
    }
}
