/*
 * Supplies a grid of six order-action cells. The list given to the constructor only sets how many
 * cells there are, and each cell's label and icon are chosen by its position. A cell view is
 * inflated once with a ViewHolder stored as its tag, and a reused cell gets its holder back from
 * that tag.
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

import java.util.List;
import java.util.zip.Inflater;

public class KFWAdapter_grid_detail extends BaseAdapter
{
	private Context context;
	private List<String> list;
	private Inflater inflate;
	
	
	
	public KFWAdapter_grid_detail(Context context,List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list size alone decides the cell count, because getView never reads the list's
		// strings.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if(convertView == null)
		{
			// A new cell gets its views looked up once; reused cells skip the findViewById calls
			// by reading the holder from the tag.
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_order_step, null);
			mHolder.textView_order_item = (TextView) convertView.findViewById(R.id.textView_order_item);
			mHolder.imageView_order_item = (ImageView) convertView.findViewById(R.id.imageView_order_item);
			convertView.setTag(mHolder);
		}else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Position, not list content, picks the label and background icon; for example, position 2
		// gets the third label and the customer-service icon. A position above 5 matches no case,
		// so a new cell keeps the layout's defaults and a reused cell keeps what it last showed.
		switch(position)
		{
			case 0:
			{
				mHolder.textView_order_item.setText("订单记录");
				mHolder.imageView_order_item.setBackgroundResource(R.drawable.spot_order_record);
					
				break;
			}
			case 1:
			{
				mHolder.textView_order_item.setText("客户信息");
				mHolder.imageView_order_item.setBackgroundResource(R.drawable.spot_customer_information);
				break;
			}
			case 2:
			{
				mHolder.textView_order_item.setText("专属客服");
				mHolder.imageView_order_item.setBackgroundResource(R.drawable.spot_customer_service);
				break;
			}
			case 3:
			{
				mHolder.textView_order_item.setText("添加备注");
				mHolder.imageView_order_item.setBackgroundResource(R.drawable.spot_add_mark);
				break;
			}
			case 4:
			{
				mHolder.textView_order_item.setText("发送照片");
				mHolder.imageView_order_item.setBackgroundResource(R.drawable.spot_send_photos);
				break;
			}
			case 5:
			{
				mHolder.textView_order_item.setText("查看评价");
				mHolder.imageView_order_item.setBackgroundResource(R.drawable.spot_view_evaluation);
				break;
			}
		}
		
		return convertView;
	}
	
	
	class ViewHolder
	{
		TextView textView_order_item;
		ImageView imageView_order_item;
	}
}
