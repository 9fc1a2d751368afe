/*
 * Shows a list of file-log entries, one TextView per row filled from each model's content.
 * getCount, getItem and getView all read the list given to the constructor, and reloadData refills
 * that list in place. Each row view keeps a holder of its TextView as a tag keyed by the row
 * layout id, so a recycled view is filled without looking up its child again.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Model.KFWModel_orderFileLog;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;

public class KFWAdapter_orderFour extends ArrayAdapter {
	
	private LayoutInflater mInflater;
	private List<KFWModel_orderFileLog> mItems;
	private Context context_this;
	
	public KFWAdapter_orderFour(Context context, int textViewResourceId, List objects)
	{
		super(context,textViewResourceId,objects);
		context_this = context;
		mInflater = LayoutInflater.from(context);
		mItems = objects;
	}
	/**
	 * Empties the held list and copies the new items in. If objects is that same list, clear
	 * empties it first and the adapter is left with no rows.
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
	public KFWModel_orderFileLog getItem(int pos)
	{
		return mItems.get(pos);
	}
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	class View_orderFileLog
	{
		TextView textView_content;
	}
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		KFWModel_orderFileLog model_order = mItems.get(pos);
		
		View_orderFileLog view_orderLog;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_orderfilelog, parent, false);
			view_orderLog = new View_orderFileLog();
			view_orderLog.textView_content = (TextView)convertView.findViewById(R.id.of_log_content);
			// A keyed tag needs a resource id as its key; the row layout id serves as that key.
			convertView.setTag(R.layout.item_orderfilelog,view_orderLog);
		}else
		{
			view_orderLog = (View_orderFileLog)convertView.getTag(R.layout.item_orderfilelog);
			// A recycled view passed in without this keyed tag gets a fresh holder built from its
			// children.
			if(view_orderLog == null)
			{
				view_orderLog = new View_orderFileLog();
				view_orderLog.textView_content = (TextView)convertView.findViewById(R.id.of_log_content);
				convertView.setTag(R.layout.item_orderfilelog,view_orderLog);
			}
		}
		view_orderLog.textView_content.setText(model_order.getContent());
		
		return convertView;
	}
	
}
