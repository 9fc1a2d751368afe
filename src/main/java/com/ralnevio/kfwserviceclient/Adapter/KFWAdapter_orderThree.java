/*
 * Adapts a list of SMS-log models into rows with four text fields: name and mobile, content,
 * operate name type and name, and time. getCount, getItem and getView all read the list handed to
 * the constructor, and reloadData refills that list in place. A holder of the four TextViews is
 * kept as a tag keyed by the row layout id, so a recycled row view skips the lookups. A recycled
 * view without that tag gets a new holder.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Model.KFWModel_orderSmsLog;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;

public class KFWAdapter_orderThree extends ArrayAdapter{
	private LayoutInflater mInflater;
	private List<KFWModel_orderSmsLog> mItems;
	
	public KFWAdapter_orderThree(Context context, int textViewResourceId, List objects)
	{
		super(context,textViewResourceId,objects);
		mInflater = LayoutInflater.from(context);
		mItems = objects;
	}
	/**
	 * If objects is the held list itself, clear empties it before addAll runs, so the adapter is
	 * left with no rows.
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
	public KFWModel_orderSmsLog getItem(int pos)
	{
		return mItems.get(pos);
	}
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	 class View_sms
	{
		private TextView item_name;
		
		private TextView item_content;
		
		private TextView item_people;
		
		private TextView item_time;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		KFWModel_orderSmsLog model_order = mItems.get(pos);
		
		View_sms view_normal;
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_ordersmslog, parent, false);
			
			view_normal = new View_sms();
			
			view_normal.item_name = (TextView)convertView.findViewById(R.id.os_name); 
			
			view_normal.item_content = (TextView)convertView.findViewById(R.id.os_content);
			
			view_normal.item_people = (TextView)convertView.findViewById(R.id.os_caozuo);
			
			view_normal.item_time = (TextView)convertView.findViewById(R.id.os_time);
			
			convertView.setTag(R.layout.item_ordersmslog, view_normal);
		}
		else
		{
			view_normal = (View_sms)convertView.getTag(R.layout.item_ordersmslog);
			
			if(view_normal == null)
			{
				view_normal = new View_sms();
				
				view_normal.item_name = (TextView)convertView.findViewById(R.id.os_name); 
				
				view_normal.item_content = (TextView)convertView.findViewById(R.id.os_content);
				
				view_normal.item_people = (TextView)convertView.findViewById(R.id.os_caozuo);
				
				view_normal.item_time = (TextView)convertView.findViewById(R.id.os_time);
				
				convertView.setTag(R.layout.item_ordersmslog, view_normal);
			}
		}
		
		// Name and mobile are joined with one space after a fixed label. A null from either getter
		// appears as the text null, because string concatenation converts it.
		view_normal.item_name.setText("接收人："+model_order.getName()+" "+model_order.getMobile());
		
		view_normal.item_content.setText(model_order.getContent());
		
		// Operate name type and name are joined with a single space.
		view_normal.item_people.setText(model_order.getOperatenametype()+" "+model_order.getOperatename());
		
		view_normal.item_time.setText(model_order.getTime());
		
		return convertView;
	}
}
