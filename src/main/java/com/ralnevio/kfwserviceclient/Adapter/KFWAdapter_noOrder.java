/*
 * Single-row list adapter shown when a list is empty. getView picks the image and text from type
 * through two static lookups, which KFWAdapter_noorder_Expand also uses.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.R;

/**
 * 列表没有数据时用的适配器：只有一行“暂无…”提示（图片 + 文字）
 * type：1 订单，2 咨询/记录，3 搜索
 */
public class KFWAdapter_noOrder extends BaseAdapter {

    private LayoutInflater mInflater;
    private int type;   // 提示类型

    public KFWAdapter_noOrder(Context context, int type) {
        this.mInflater = LayoutInflater.from(context);
        this.type = type;
    }

    @Override
    public int getCount() {
        // Always one row, the placeholder.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // No data item stands behind the placeholder row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 提示行不可点击
    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false, the row cannot be clicked or highlighted.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_nodata, parent, false);
        }
        ImageView nodata_image = (ImageView) convertView.findViewById(R.id.nodata_image);
        TextView nodata_text = (TextView) convertView.findViewById(R.id.nodata_text);
        nodata_image.setImageResource(getImageId(type));
        nodata_text.setText(getTextId(type));
        return convertView;
    }

    /** 按类型取提示图片 */
    static int getImageId(int type) {
        switch (type) {
            case 1:
                return R.drawable.nodata_order;
            case 3:
                return R.drawable.nodata_search;
            default:
                return R.drawable.nodata_record;
        }
    }

    /** 按类型取提示文字 */
    static int getTextId(int type) {
        switch (type) {
            case 1:
                return R.string.nodata_text_order;
            case 2:
                return R.string.nodata_text_record;
            case 3:
                return R.string.nodata_text_search;
            default:
                return R.string.nodata_text_default;
        }
    }
}
