/*
 * Binds a list of KFWModelConsult records to rows of the item_history layout, one row per incoming
 * call. getView reuses recycled rows through a ViewHolder kept in the row's tag. It fills in the
 * customer name with phone and the creation time. It then hands the row's container and the call
 * records to KFWViewUtils, which builds the call list.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Model.KFWModelConsult;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWViewUtils;

import java.util.List;

/**
 * 历史来电列表：每行一个来电（客户、日期、通话记录）
 */
public class KFWHistoryAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * The caller's own list is kept, not a copy, so the count and rows follow it once
     * notifyDataSetChanged is called.
     */
    private List<KFWModelConsult> list = null;
    /**
     * One helper instance serves every row.
     */
    private KFWViewUtils viewUtils = new KFWViewUtils();

    public KFWHistoryAdapter(Context context, List<KFWModelConsult> list) {
        this.context = context;
        this.list = list;
    }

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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up. A recycled row carries its
        // holder in the tag, which saves repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, null);
            holder = new ViewHolder();
            holder.history_name = (TextView) convertView.findViewById(R.id.history_name);
            holder.history_date = (TextView) convertView.findViewById(R.id.history_date);
            holder.history_phonelist = (LinearLayout) convertView.findViewById(R.id.history_phonelist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KFWModelConsult consult = list.get(position);
        // Name and phone share one line, separated by a space.
        holder.history_name.setText(consult.getCusName() + " " + consult.getCusPhone());
        holder.history_date.setText(consult.getCusCreateTime());
        // 通话记录：时间、接通状态、时长或原因、产品
        viewUtils.createPhoneList(consult.getListPrecords(), holder.history_phonelist, context);
        return convertView;
    }

    class ViewHolder {
        TextView history_name;
        TextView history_date;
        LinearLayout history_phonelist;
    }
}
