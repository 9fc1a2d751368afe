/*
 * Adapts order-information models into rows of five TextViews, filled from getOrdersno, getNum,
 * getAreatitle, getInvoice and getDescription. The list given to the constructor is the one store
 * that getCount, getItem and getView read, and reloadData refills it in place. Each row view keeps
 * a holder of its five TextViews under a tag keyed by the row layout id, so a recycled view is
 * filled without new lookups.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Model.KFWModel_orderInfo;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;

public class KFWAdapter_orderTwo extends ArrayAdapter {
	
	private LayoutInflater mInflater;
	private List<KFWModel_orderInfo> mItems;
	
	public KFWAdapter_orderTwo(Context context, int textViewResourceId, List objects)
	{
		super(context,textViewResourceId,objects);
		
		mInflater = LayoutInflater.from(context);
		mItems = objects;
	}
	/**
	 * Clears the held list, then adds the new items. If objects is that same list, it ends up
	 * empty, because clear runs first.
	 */
	public void reloadData(List objects)
	{
		mItems.clear();
		mItems.addAll(objects);
	}
	@Override
	public int getCount()
	{
		return mItems.size();
	}
	@Override
	public KFWModel_orderInfo getItem(int pos)
	{
		return mItems.get(pos);
	}
	@Override
	public long getItemId(int pos)
	{
		// The id is just the position, so an item's id changes when reloadData changes the order
		// or the count.
		return pos;
	}
	class View_info
	{
		TextView textView_count;
		TextView textView_number;
		TextView textView_address;
		TextView textView_fapiao;
		TextView textView_beizhu;
	}
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		KFWModel_orderInfo model_order = mItems.get(pos);
		
		View_info view_normal;
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_orderinfo, parent, false);
			view_normal = new View_info();
			view_normal.textView_count = (TextView)convertView.findViewById(R.id.of_count);
			view_normal.textView_number = (TextView)convertView.findViewById(R.id.of_number);
			view_normal.textView_address = (TextView)convertView.findViewById(R.id.of_address);
			view_normal.textView_fapiao = (TextView)convertView.findViewById(R.id.of_fapiao);
			view_normal.textView_beizhu = (TextView)convertView.findViewById(R.id.of_beizhu);
			convertView.setTag(R.layout.item_orderinfo,view_normal);

		}else
		{
			// A recycled view that lacks this keyed tag gets a fresh holder. The lookups run in a
			// different order than above, which does not change the result.
			view_normal = (View_info)convertView.getTag(R.layout.item_orderinfo);
			if(view_normal == null)
			{
				view_normal = new View_info();
				view_normal.textView_number = (TextView)convertView.findViewById(R.id.of_number);
				view_normal.textView_count = (TextView)convertView.findViewById(R.id.of_count);
				view_normal.textView_address = (TextView)convertView.findViewById(R.id.of_address);
				view_normal.textView_fapiao = (TextView)convertView.findViewById(R.id.of_fapiao);
				view_normal.textView_beizhu = (TextView)convertView.findViewById(R.id.of_beizhu);
				convertView.setTag(R.layout.item_orderinfo,view_normal);

			}
		}
		// Every field is overwritten on each call, so a recycled view keeps no values from its
		// previous item.
		view_normal.textView_number.setText(model_order.getOrdersno());
		view_normal.textView_count.setText(model_order.getNum());
		view_normal.textView_address.setText(model_order.getAreatitle());
		view_normal.textView_fapiao.setText(model_order.getInvoice());
		view_normal.textView_beizhu.setText(model_order.getDescription());
		
		return convertView;
	}
}
