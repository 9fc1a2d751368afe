/*
 * Binds a list of user evaluation records, each a map of string keys to values, into rows that
 * show avatar, name, mobile number, evaluation text, time, a star rating and a set of label tags.
 * getView recycles row views through a ViewHolder stored in the view tag. It then reads each field
 * from the row's map with toString, so every key it reads must be present and non-null. Labels
 * arrive as one bracketed, comma-separated string; getlabList cuts it into items, and
 * addRemarksTab rebuilds the tag container from them on every bind. The avatar is loaded with
 * BitmapUtils from the URL string in the map, with a portrait placeholder.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWUserEvaluationActivity;
import com.ralnevio.kfwserviceclient.CustomView.WrapsControlView2;
import com.ralnevio.kfwserviceclient.Lib.CircularImage;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KFWAdapter_uevlt extends BaseAdapter {
    /**
     * Row data; the constructor replaces this initial empty list. Each map must supply the keys
     * labels, realname, mobile, assess, time, assesslevel and uavatar.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private KFWUserEvaluationActivity activity = new KFWUserEvaluationActivity();
    /**
     * Holds the labels of the row bound most recently; getView overwrites it on every call, so it
     * only describes the current bind.
     */
    private List<String> labList = null;
    private List<Integer> list2 = null;
    private int index = 0;

    /**
     * Keeps a reference to the caller's list, so later changes to it show up after
     * notifyDataSetChanged.
     */
    public KFWAdapter_uevlt(KFWUserEvaluationActivity context, List<Map<String, Object>> list) {
        super();
        this.context = context;
        this.list = list;

    }

    private KFWUserEvaluationActivity context;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse. The layout is then inflated
        // against parent without attaching to it, and its child views are looked up once and
        // cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_uevlt_listview, parent, false);
            holder.imageView_uavatar = (CircularImage) convertView
                    .findViewById(R.id.imageView_uavatar);
            holder.textView_realName = (TextView) convertView
                    .findViewById(R.id.textView_realName);
            holder.textView_mobileNumber = (TextView) convertView
                    .findViewById(R.id.textView_mobileNumber);
            holder.textView_assess = (TextView) convertView
                    .findViewById(R.id.textView_assess);
            holder.textView_time = (TextView) convertView
                    .findViewById(R.id.textView_time);
            holder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.ratingBar);
            holder.linear_item_lab = (LinearLayout) convertView
                    .findViewById(R.id.linear_item_lab);
            holder.linear_item_lab2 = (WrapsControlView2) convertView.findViewById(R.id.linear_item_lab2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The labels value is expected in bracketed form: for "[clean,fast]" getlabList yields
        // "clean" and "fast". The value must have at least two characters, because the brackets
        // are cut off by position.
        String labString = list.get(position).get("labels").toString();
        labList = getlabList(labString);
        // addRemarksTab clears the container before adding, so a recycled row does not keep tags
        // from the row it showed before.
        if (labList != null && labList.size() > 0) {
            addRemarksTab(holder.linear_item_lab2, labList);

        }
        holder.textView_realName.setText(list.get(position).get("realname")
                .toString());

        holder.textView_mobileNumber.setText(list.get(position).get("mobile")
                .toString());
        holder.textView_assess.setText(list.get(position).get("assess")
                .toString());
        holder.textView_time.setText(list.get(position).get("time").toString());

        // The level string is trimmed and parsed as a whole number, so "4 " gives four stars; text
        // that is not an integer throws NumberFormatException.
        holder.ratingBar.setRating(Integer.parseInt(list.get(position)
                .get("assesslevel").toString().trim()));

        // A new BitmapUtils is created for every bind. The portrait drawable is shown both while
        // the image loads and if loading fails.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.ed_portrait);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ed_portrait);
        bitmapUtils.display(holder.imageView_uavatar, list.get(position)
                .get("uavatar").toString().trim());

        return convertView;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row needs no further findViewById
     * calls.
     */
    class ViewHolder {
        private CircularImage imageView_uavatar;
        private TextView textView_realName, textView_mobileNumber,
                textView_assess, textView_time;
        private RatingBar ratingBar;
        private LinearLayout linear_item_lab;
        private WrapsControlView2 linear_item_lab2;


    }

    //截取出标签数组
    private List<String> getlabList(String labString) {
        // Drops the first and last characters and splits the rest on commas without trimming. So
        // "[a, b]" gives "a" and " b", and "[]" gives a single empty string, which addRemarksTab
        // skips.
        List<String> labList = new ArrayList<String>();
        String[] lab = labString.substring(1, labString.length() - 1).split(",");
        for (int i = 0; i < lab.length; i++) {
            labList.add(lab[i]);
        }
        return labList;
    }


    // 计算标签换行位置，结果存入 list2
    private void judgeNumber(List<String> labelsIds, int wid, float density, int len) {
        Paint paint = new Paint();
        paint.setTextSize(12);
        list2 = new ArrayList<Integer>();
        float length = 0;
        for (int k = 0; k < labelsIds.size(); k++) {
            length += paint.measureText(labelsIds.get(k));
            float width = wid / density;
            if (length >= width - len) {
                list2.add(k);
                length = paint.measureText(labelsIds.get(k));
            }
            if (list2.size() != 0) {
                if (list2.get(list2.size() - 1) != labelsIds.size() - 1) {
                    list2.add(labelsIds.size());
                }
            } else {
                list2.add(labelsIds.size());
            }
        }
    }


    // 输入线性布局
    private void getLabelsId2(List<String> labelsIds, LinearLayout layout,
                              Context context, int count, int width) {
        LinearLayout linearLayout_w = new LinearLayout(context);
        linearLayout_w.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_w.removeAllViews();
        for (int k = index; k < count; k++) {
            if (!labelsIds.get(k).equals("")) {
                LinearLayout.LayoutParams params_i_w = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params_i_w.leftMargin = 5;
                params_i_w.topMargin = 10;
                if (k == count - 1) params_i_w.rightMargin = 10;

                TextView text_content = new TextView(context);
                switch (width) {
                    case 480:
                        text_content.setPadding(5, 5, 5, 5);
                        break;
                    case 540:
                        text_content.setPadding(5, 5, 5, 5);
                        break;
                    case 720:
                        text_content.setPadding(3, 3, 3, 3);
                        break;
                    default:
                        break;
                }
                text_content.setMaxLines(1);
                text_content.setBackgroundColor(Color.rgb(255, 247, 223));
                text_content.setTextColor(Color.rgb(131, 99, 68));
                text_content.setGravity(Gravity.CENTER);
                text_content.setTextSize(12);
                text_content.setText(labelsIds.get(k));


                linearLayout_w.addView(text_content, params_i_w);
            }
        }

        layout.addView(linearLayout_w);
        index = count;


    }


    /**
     * Empties the container, then adds one centered 12sp text view for each non-empty label, in
     * list order. Each view uses the tab background drawable and a fixed text color.
     */
    private void addRemarksTab(WrapsControlView2 linear, List<String> labels) {
        linear.removeAllViews();

        for (int i = 0; i < labels.size(); i++) {
            // Empty strings, such as the one produced from "[]", add no tab.
            if (!labels.get(i).equals("")) {
                TextView childView = new TextView(context);
                childView.setText(labels.get(i));
                childView.setTextSize(12);
                childView.setGravity(Gravity.CENTER);
                childView.setTextColor(Color.rgb(131, 99, 68));
                childView.setBackgroundResource(R.drawable.uevlt_tab_rembg);
                linear.addView(childView);
            }
        }
    }

}
