/*
 * Binds a list of KFWModel_order records to item_dealorder rows and opens OrderDetailnewActivity
 * for the tapped order. The adapter keeps the same list object it hands to ArrayAdapter, so
 * reloadData swaps the contents in place and getCount, getItem and getView all read that one list.
 * getView caches a row's child views in a View_normal holder kept as a keyed view tag, then fills
 * the texts and picks the sign icon and title color from the order's warning type.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.OrderDetailnewActivity;
import com.ralnevio.kfwserviceclient.Model.KFWModel_order;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;

/**
 * 待处理订单
 */
@SuppressLint("InflateParams")
public class KFWAdapter_mainTwo extends ArrayAdapter {
	private Context context_this;
	private LayoutInflater mInflater;
	/**
	 * Same list instance passed to super, so changes made through reloadData are seen by
	 * ArrayAdapter too.
	 */
	private List<KFWModel_order> mItems;

	public KFWAdapter_mainTwo(Context context, int resource, List objects) {
		super(context, resource, objects);
		context_this = context;
		mInflater = LayoutInflater.from(context);
		mItems = objects;

	}

	// 刷新数据源
	public void reloadData(@SuppressWarnings("rawtypes") List objects) {
		// Replaces the contents, not the reference; nothing here notifies the list, so rows redraw
		// only after notifyDataSetChanged is called.
		mItems.clear();
		mItems.addAll(objects);

	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public KFWModel_order getItem(int position) {

		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row id is just the position, so ids do not follow an order across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final KFWModel_order model_order = mItems.get(position);
		View_normal view_normal;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.item_dealorder, parent, false);
			view_normal = new View_normal();

			view_normal.imageView_sign = (ImageView) convertView.findViewById(R.id.dealOrder_sign);
			view_normal.textView_title = (TextView) convertView.findViewById(R.id.dealOrder_title);
			view_normal.textView_name = (TextView) convertView.findViewById(R.id.dealorder_name);
			view_normal.textView_receive = (TextView) convertView.findViewById(R.id.dealorder_receive);
			view_normal.textView_type = (TextView) convertView.findViewById(R.id.dealorder_ptype);
			view_normal.dealorder_company = (TextView) convertView.findViewById(R.id.dealorder_company);
			convertView.setTag(R.layout.item_neworder,view_normal);
		}else{
			view_normal = (View_normal) convertView.getTag(R.layout.item_dealorder);
			// With no holder found under the item_dealorder key, the child views are looked up
			// again and a fresh holder is stored on the view.
			if(view_normal==null) {
				view_normal = new View_normal();

				view_normal.imageView_sign = (ImageView) convertView.findViewById(R.id.dealOrder_sign);
				view_normal.textView_title = (TextView) convertView.findViewById(R.id.dealOrder_title);
				view_normal.textView_name = (TextView) convertView.findViewById(R.id.dealorder_name);
				view_normal.textView_receive = (TextView) convertView.findViewById(R.id.dealorder_receive);
				view_normal.textView_type = (TextView) convertView.findViewById(R.id.dealorder_ptype);
				view_normal.dealorder_company = (TextView) convertView.findViewById(R.id.dealorder_company);
				convertView.setTag(R.layout.item_neworder, view_normal);

			}

		}
		// Warning type "0" shows the service sign with the normal title color; any other value,
		// such as "1", shows the timeout sign with the warning color. A null warning type throws
		// here.
		if (model_order.getWarningtype().equals("0")){
			view_normal.imageView_sign.setImageDrawable(context_this.getResources().getDrawable(R.drawable.order_services_sign));
			view_normal.textView_title.setTextColor(context_this.getResources().getColor(R.color.newOrder_title));
		}else {
			view_normal.imageView_sign.setImageDrawable(context_this.getResources().getDrawable(R.drawable.timeout_sign));
			view_normal.textView_title.setTextColor(context_this.getResources().getColor(R.color.newOrder_warn));
		}
		// The step title must be non-null because of trim(); the labels below use string
		// concatenation, so a null field shows as the text "null".
		view_normal.textView_title.setText(model_order.getFlowsteptitle().trim());
		view_normal.textView_name.setText("客户："+model_order.getRealname());
		view_normal.textView_type.setText("类型："+model_order.getTitle());
		view_normal.dealorder_company.setText("公司名称："+model_order.getCompany());
		// For example a preincome of 50 reads "预计收益：50元".
		view_normal.textView_receive.setText("预计收益："+model_order.getPreincome()+"元");
		// Each bind sets a new listener over the old one, so a reused row opens the order it
		// currently shows, captured through the final model_order.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderId", model_order.getOrdersid());
				Intent intent=new Intent();
				intent.putExtras(bundle);
				intent.setClass(context_this, OrderDetailnewActivity.class);
				context_this.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views, filled once per inflated or untagged row so later binds skip
	 * findViewById.
	 */
	class View_normal {
		ImageView imageView_sign;
		TextView textView_title;
		TextView textView_name;
		TextView textView_type;
		TextView textView_receive;
		TextView dealorder_company;
	}
}
