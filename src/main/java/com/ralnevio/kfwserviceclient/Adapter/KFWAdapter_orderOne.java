/*
 * Adapts a list of order-log models into rows with a title line and a content line. getCount,
 * getItem and getView all read the list passed to the constructor, and reloadData swaps its
 * contents in place. Each row view carries a holder of its two TextViews under a tag keyed by the
 * layout id, so a recycled view is filled without searching its children again.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Model.KFWModel_orderLog;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;

public class KFWAdapter_orderOne extends ArrayAdapter {
	
	private LayoutInflater mInflater;
	private List<KFWModel_orderLog> mItems;
	
	public KFWAdapter_orderOne(Context context, int resource, List objects) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
		mItems = objects;
	}
	/**
	 * Clears the held list, then adds the new items. Passing the held list itself leaves it empty,
	 * because clear runs first.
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
	public KFWModel_orderLog getItem(int pos)
	{
		return mItems.get(pos);
	}
	
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	class View_orderLog
	{
		TextView textView_title;
		TextView textView_content;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		KFWModel_orderLog model_order = mItems.get(pos);
		
		View_orderLog view_orderLog;
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_orderlog, parent, false);
			view_orderLog = new View_orderLog();
			view_orderLog.textView_title = (TextView)convertView.findViewById(R.id.od_log_title);
			view_orderLog.textView_content = (TextView)convertView.findViewById(R.id.od_log_content);
			// setTag with a key requires a resource id; the layout id serves as that key.
			convertView.setTag(R.layout.item_orderlog,view_orderLog);
			
		}else
		{
			// A recycled view that arrives without this keyed tag gets a fresh holder.
			view_orderLog = (View_orderLog)convertView.getTag(R.layout.item_orderlog);
			if(view_orderLog == null)
			{
				view_orderLog = new View_orderLog();
				view_orderLog.textView_title = (TextView)convertView.findViewById(R.id.od_log_title);
				view_orderLog.textView_content = (TextView)convertView.findViewById(R.id.od_log_content);
				convertView.setTag(R.layout.item_orderlog,view_orderLog);
			}
		}
		view_orderLog.textView_title.setText(model_order.getTitle());
		view_orderLog.textView_content.setText(model_order.getContent());
		
		
		return convertView;
	}
}
