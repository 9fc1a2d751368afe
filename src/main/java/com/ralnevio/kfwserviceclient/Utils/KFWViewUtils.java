/*
 * Builds and styles Android views in code: a "required" marker row, page titles, rows of TextViews
 * filled from string maps, tab highlighting, and conversions between px, dp and sp. The list
 * builders add one horizontal row per entry to a target layout, and gettParams sets each
 * TextView's width, weight, colour and size from a style index. The marker, title, flag and unit
 * helpers are static; the list and tab builders need an instance.
 */
package com.ralnevio.kfwserviceclient.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.R;

import java.util.List;
import java.util.Map;

/**
 * View工具类
 */

public class KFWViewUtils {

    /**
     * Returns a horizontal row with the required-field icon followed by the text "必填", centred
     * vertically.
     */
    public static LinearLayout createMustView(Context context){
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so the 15 px left inset looks narrower on denser screens.
        lParams.setMargins(15, 0, 0, 0);
        layout.setLayoutParams(lParams);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.must_input_img);
        TextView tv = new TextView(context);
        tv.setText("必填");
        tv.setTextColor(context.getResources().getColor(R.color.disable));
        layout.addView(iv);
        layout.addView(tv);
        return layout;
    }

    /**
     * 根据对象状态返回title
     */
    public static String showTitle(int meorworker) {
        String title = "";
        // Only 0 and 1 have titles; any other value returns the empty string.
        switch (meorworker) {
            case (0): //我
                title = "我的资料";
                break;
            case (1): //工人
                title = "我的服务能力";
                break;
        }
        return title;
    }

    /**
     * 必填项的展示状况
     */
    public static boolean isShowBitian(String canempty) {
        boolean isShow = true;
        // parseInt throws NumberFormatException for null, empty or non-numeric input. Any number
        // other than 1 keeps the default true, so "3" shows the marker just like "2".
        int canemptyNum = Integer.parseInt(canempty); //1=非必填,2=必填
        switch (canemptyNum) {
            case (1):
                isShow = false;
                break;
            case (2):
                isShow = true;
                break;
        }
        return isShow;
    }

    /**
     * 创建电话展示的Item
     */
    public void createPhoneList(List<Map<String, String>> listData, LinearLayout peoplelistLayout, Context c){

        // removeAllViews sits inside this check, so a null or empty list leaves the layout's
        // existing rows in place. createRemarksList and createOrderList clear the layout first
        // instead.
        if (listData != null && listData.size() != 0){
            peoplelistLayout.removeAllViews();
            for (int i = 0; i < listData.size(); i++) {

                //布局设置
                LinearLayout listLayout = new LinearLayout(c);
                listLayout.setLayoutParams(getlParams()); //设置样式参数

                listLayout.setOrientation(LinearLayout.HORIZONTAL);
                //第1个
                TextView timelayout = new TextView(c);
                // The four cells of a row use weights 1, 1, 2 and 3 on a zero base width, so a row
                // splits into sevenths: time 1/7, state 1/7, cases 2/7 and product 3/7.
                timelayout.setLayoutParams(gettParams(1, timelayout, c)); //设置样式参数
                timelayout.setText(listData.get(i).get("time"));
                //第2个
                TextView statelayout = new TextView(c);
                // A map without "statenum" throws NullPointerException here. Styles 2 and 3 differ
                // only in text colour.
                if (listData.get(i).get("statenum").equals("2")) {
                    statelayout.setLayoutParams(gettParams(2, statelayout, c)); //设置样式参数
                } else {
                    statelayout.setLayoutParams(gettParams(3, statelayout, c)); //设置样式参数
                }
                statelayout.setText(listData.get(i).get("state"));
                //第3个
                TextView casetextviewlayout = new TextView(c);
                casetextviewlayout.setLayoutParams(gettParams(4, casetextviewlayout, c)); //设置样式参数
                casetextviewlayout.setText(listData.get(i).get("cases"));
                //第4个
                TextView protextviewlayout = new TextView(c);
                protextviewlayout.setLayoutParams(gettParams(5, protextviewlayout, c)); //设置样式参数
                protextviewlayout.setText(listData.get(i).get("product"));

                listLayout.addView(timelayout);
                listLayout.addView(statelayout);
                listLayout.addView(casetextviewlayout);
                listLayout.addView(protextviewlayout);
                peoplelistLayout.addView(listLayout);
            }
        }
    }

    /**
     * 创建备注的展示
     */
    public void createRemarksList(List<String> remarksList, LinearLayout peoplelistLayout, Context c){

        // The layout is cleared before the loop, and a null remarksList then throws at size().
        peoplelistLayout.removeAllViews();

        // A single params object is reused for every remark, giving each one a 10 px top gap.
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tParams.setMargins(0, 10, 0, 0);

        for (int i = 0; i < remarksList.size(); i++) {
            TextView protextviewlayout = new TextView(c);
            protextviewlayout.setLayoutParams(tParams); //设置样式参数
            protextviewlayout.setTextColor(c.getResources().getColor(R.color.kfw_color_b));
            protextviewlayout.setTextSize(12);
            protextviewlayout.setText(remarksList.get(i));

            peoplelistLayout.addView(protextviewlayout);
        }


    }

    /**
     * 创建订单的展示图
     */
    public void createOrderList(List<Map<String, String>> listData, LinearLayout peoplelistLayout, Context c){

        // This clears before checking anything, so a null listData throws after the old rows are
        // already removed.
        peoplelistLayout.removeAllViews();
        for (int i = 0; i < listData.size(); i++) {

            LinearLayout listLayout = new LinearLayout(c);
            listLayout.setLayoutParams(getlParams()); //设置样式参数

            listLayout.setOrientation(LinearLayout.HORIZONTAL);

            //第1个,产品
            TextView casetextviewlayout = new TextView(c);
            // Styles 6 and 7 replace the zero width and do not set a weight, so the product name
            // wraps its text and the provider name fills the rest of the row, right-aligned.
            casetextviewlayout.setLayoutParams(gettParams(6, casetextviewlayout, c)); //设置样式参数
            casetextviewlayout.setText(listData.get(i).get("productName"));

            //第2个,服务商名称
            TextView protextviewlayout = new TextView(c);
            protextviewlayout.setLayoutParams(gettParams(7, protextviewlayout, c)); //设置样式参数
            protextviewlayout.setText(listData.get(i).get("providerName"));

            listLayout.addView(casetextviewlayout);
            listLayout.addView(protextviewlayout);
            peoplelistLayout.addView(listLayout);
        }
    }

    /**
     * 设置LinearLayout布局参数
     */
    private LinearLayout.LayoutParams getlParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return lp;
    }

    /**
     * 设置Tv的布局参数
     */
    private LinearLayout.LayoutParams gettParams(int index, TextView tv, Context c) {
        // A zero width lets styles 1 to 5 share the row by weight. An index outside 1 to 7 keeps
        // width 0 with no weight, and only the text size is applied.
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        switch (index) {
            case (1):
                tParams.weight = 1;
                tv.setTextColor(c.getResources().getColor(R.color.kfw_color_a));
                break;
            case (2):
                tParams.weight = 1;
                tv.setTextColor(c.getResources().getColor(R.color.kfw_color_e));
                break;
            case (3):
                tParams.weight = 1;
                tv.setTextColor(c.getResources().getColor(R.color.kfw_color_j));
                break;
            case (4):
                tParams.weight = 2;
                tv.setTextColor(c.getResources().getColor(R.color.kfw_color_b));
                break;
            case (5):
                tParams.weight = 3;
                tv.setTextColor(c.getResources().getColor(R.color.kfw_color_e));
                tv.setGravity(Gravity.RIGHT);
                // Style 5 is held to one line and cut with an ellipsis at the end, so a long
                // product name cannot make its row taller.
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case (6):
                tv.setTextColor(c.getResources().getColor(R.color.kfw_color_e));
                tParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                tParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tParams.topMargin = 5;
                break;
            case (7):
                tv.setTextColor(c.getResources().getColor(R.color.kfw_color_e));
                tParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                tParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tParams.topMargin = 5;
                tv.setGravity(Gravity.RIGHT);
                break;
        }
        // TextView.setTextSize(float) uses sp units, so every style renders at 12 sp.
        tv.setTextSize(12);

        return tParams;
    }

    //设置选中Tab的文字颜色
    public void setTabTextColor(int index,LinearLayout toplayout,Context c)
    {
        int childLayoutNum = toplayout.getChildCount();
        for(int i=0;i<childLayoutNum;i++)
        {
            // Every child is cast to TextView, so a child of any other type throws
            // ClassCastException. An index outside the child range leaves every tab in the
            // unselected colour.
            TextView tabText = (TextView)toplayout.getChildAt(i);
            if(index==i)
            {
                tabText.setTextColor(c.getResources().getColor(R.color.tabtext_select_color));
            }else{
                tabText.setTextColor(c.getResources().getColor(R.color.tabtext_color));

            }
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number. For
        // example, at density 2.0, 45 px gives 22.5 + 0.5 = 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 1.5, 10 dp gives 15.0 + 0.5 = 15.5, which truncates to 15 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting, so the same px value can give
        // different sp results on the same screen.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // At a scaledDensity of 3.0, 14 sp gives 42.5, which truncates to 42 px.
        return (int) (spValue * fontScale + 0.5f);
    }
}
