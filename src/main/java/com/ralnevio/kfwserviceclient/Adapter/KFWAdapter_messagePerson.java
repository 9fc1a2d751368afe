/*
 * Shows the latest private-message conversations, one row per KFWModel_messagePerson with an
 * unread dot, the sender's name, source type and avatar, and opens KFWMessageDetailActivity on
 * tap. The adapter holds the same list it passes to ArrayAdapter, so reloadData refills it in
 * place for getCount and getView. getView keeps a row's child views in a View_content holder
 * stored under the item_mc_dt_first tag key, and the same key is used for both storing and reading
 * it.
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

import com.ralnevio.kfwserviceclient.Activity.KFWMessageDetailActivity;
import com.ralnevio.kfwserviceclient.Lib.CircularImage;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messagePerson;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 私信聊天--最新消息
 */
@SuppressLint("InflateParams")
public class KFWAdapter_messagePerson extends ArrayAdapter {

	private Context context_this;
	private LayoutInflater mInflater;
	/**
	 * Same list instance that was given to super.
	 */
	private List<KFWModel_messagePerson> mItems;
	public KFWAdapter_messagePerson(Context context, int resource,
			@SuppressWarnings("rawtypes") List objects) {
		super(context, resource, objects);
		mItems = objects;
		context_this = context;
		mInflater = LayoutInflater.from(context);
	}

	// 刷新数据源
	public void reloadData(@SuppressWarnings("rawtypes") List objects) {
		// Refills the shared list in place; the rows redraw only after notifyDataSetChanged is
		// called.
		mItems.clear();
		mItems.addAll(objects);

	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public KFWModel_messagePerson getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final KFWModel_messagePerson item = getItem(position);
		// State must be a numeric string: null or non-numeric text throws NumberFormatException
		// while the row is being bound.
		final int unread = Integer.parseInt(item.getState());
		View_content view_normal;
		if(convertView ==null) {
			convertView = mInflater.inflate(R.layout.item_mc_dt_first, parent, false);
			view_normal = new View_content();

			view_normal.warn = (ImageView) convertView.findViewById(R.id.mc_dt_warn);
			view_normal.name = (TextView) convertView.findViewById(R.id.mc_dt_name);
			view_normal.type = (TextView) convertView.findViewById(R.id.mc_dt_type);
			view_normal.item_msg_touxiang = (CircularImage) convertView.findViewById(R.id.item_msg_touxiang);
			convertView.setTag(R.layout.item_mc_dt_first,view_normal);
		}else {
			view_normal = (View_content) convertView.getTag(R.layout.item_mc_dt_first);
			if(view_normal==null){

				view_normal = new View_content();
				view_normal.warn = (ImageView) convertView.findViewById(R.id.mc_dt_warn);
				view_normal.name = (TextView) convertView.findViewById(R.id.mc_dt_name);
				view_normal.type = (TextView) convertView.findViewById(R.id.mc_dt_type);
				view_normal.item_msg_touxiang = (CircularImage) convertView.findViewById(R.id.item_msg_touxiang);
				convertView.setTag(R.layout.item_mc_dt_first, view_normal);
			}

		}
		// Only a state of 1 shows the red dot; 0 or any other number shows the empty dot.
		if (unread == 1) {
			view_normal.warn.setImageDrawable(context_this.getResources().getDrawable(R.drawable.red_point));
		} else {
			view_normal.warn.setImageDrawable(context_this.getResources().getDrawable(R.drawable.red_point_no));
		}
		view_normal.name.setText(item.getRealname());
		view_normal.type.setText(item.getFromtype());
		// A BitmapUtils is built on every bind; the default portrait is shown while the avatar
		// loads and also if loading fails.
		BitmapUtils bitmapUtils = new BitmapUtils(context_this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ed_portrait);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ed_portrait);
		bitmapUtils.display(view_normal.item_msg_touxiang, item.getAvatar());

		// Passes the whole item as the serializable "message" extra, so the detail screen receives
		// the full record rather than an id.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("message", item);
				String name = item.getRealname();
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(context_this, KFWMessageDetailActivity.class);
				context_this.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holder for a row's child views; as an inner class its private fields are still reachable
	 * from getView.
	 */
	class View_content {
		private ImageView warn;
		private CircularImage item_msg_touxiang;
		private TextView name;
		@SuppressWarnings("unused")
		private ImageView portrait;
		private TextView type;
	}

}
