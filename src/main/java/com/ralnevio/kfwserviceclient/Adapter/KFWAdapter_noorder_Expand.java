/*
 * Expandable-list counterpart of KFWAdapter_noOrder. It shows one group with the placeholder image
 * and text, chosen by type through KFWAdapter_noOrder's static lookups, and that group has no
 * children.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Lib.AnimatedExpandableListView;
import com.ralnevio.kfwserviceclient.R;

/**
 * 可伸缩列表没有数据时用的适配器：只有一组“暂无…”提示（图片 + 文字），没有子项
 * type：1 订单，2 咨询/记录，3 搜索
 */
public class KFWAdapter_noorder_Expand extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Used only to build a blank view in getRealChildView.
     */
    private Context context;
    private LayoutInflater mInflater;
    private int type;   // 提示类型

    public KFWAdapter_noorder_Expand(Context context, int type) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.type = type;
    }

    @Override
    public int getGroupCount() {
        // Always a single group, whatever the type.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_nodata, parent, false);
        }
        ImageView nodata_image = (ImageView) convertView.findViewById(R.id.nodata_image);
        TextView nodata_text = (TextView) convertView.findViewById(R.id.nodata_text);
        // Uses the same lookups as the flat adapter, so both show the same image and text for a
        // given type.
        nodata_image.setImageResource(KFWAdapter_noOrder.getImageId(type));
        nodata_text.setText(KFWAdapter_noOrder.getTextId(type));
        return convertView;
    }

    // 没有子项
    @Override
    public int getRealChildrenCount(int groupPosition) {
        // With zero children, expanding the placeholder group shows nothing beneath it.
        return 0;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Returns a blank view, reusing convertView when one is given, so a view is still returned
        // even though the child count is 0.
        return convertView != null ? convertView : new View(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
