/*
 * Shows an order's income records, one item_orderincomlog row per KFWModel_orderIncom with
 * expected income, actual income, status detail, remark and time. The adapter shares its list with
 * ArrayAdapter, and reloadData refills that list in place.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Model.KFWModel_orderIncom;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;

/**
 * 订单收益记录列表
 */
@SuppressLint("InflateParams")
public class KFWAdapter_orderFive extends ArrayAdapter {

	private Context context_this;
	private LayoutInflater mInflater;
	private List<KFWModel_orderIncom> mItems;
	public KFWAdapter_orderFive(Context context, int resource,
			@SuppressWarnings("rawtypes") List objects) {
		super(context, resource, objects);
		this.context_this = context;
		mInflater = LayoutInflater.from(context);
		this.mItems = objects;
	}
	
	// 刷新数据源
		public void reloadData(@SuppressWarnings("rawtypes") List objects) {
			// Clears, then copies, keeping the same list instance the base adapter holds; the rows
			// redraw only after notifyDataSetChanged is called.
			mItems.clear();
			mItems.addAll(objects);
			
		}
		@Override
		public Object getItem(int position) {
			// Returns Object rather than the model type, so callers must cast.
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder;
		// Only one layout is used, so a recycled row always carries the holder set by setTag
		// below, and getTag needs neither a key nor a null check.
		if(convertView==null){
			mholder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_orderincomlog, parent,false);
			mholder.or_incom_pre=(TextView) convertView.findViewById(R.id.or_incom_pre);
			mholder.or_incom_incom=(TextView) convertView.findViewById(R.id.or_incom_incom);
			mholder.or_incom_state=(TextView) convertView.findViewById(R.id.or_incom_state);
			mholder.or_incom_mark=(TextView) convertView.findViewById(R.id.or_incom_mark);
			mholder.or_incom_time=(TextView) convertView.findViewById(R.id.or_incom_time);
			convertView.setTag(mholder);
		}else{
			mholder=(ViewHolder) convertView.getTag();
		}
		// Each field is read from the list by position at bind time, so a reload followed by
		// notifyDataSetChanged shows the new values.
		mholder.or_incom_pre.setText(mItems.get(position).getPreincom());
		mholder.or_incom_incom.setText(mItems.get(position).getIncom());
		mholder.or_incom_state.setText(mItems.get(position).getAlldetail());
		mholder.or_incom_mark.setText(mItems.get(position).getMark());
		mholder.or_incom_time.setText(mItems.get(position).getTime());
		return convertView;
		}

		/**
		 * Caches the five text views of one row.
		 */
		class ViewHolder {
			TextView or_incom_pre;
			TextView or_incom_incom;
			TextView or_incom_state;
			TextView or_incom_mark;
			TextView or_incom_time;
		}

}
