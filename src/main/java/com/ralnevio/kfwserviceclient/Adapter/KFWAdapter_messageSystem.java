/*
 * Lists system messages, choosing one of two row layouts by whether a message has an identity
 * title. On tap it either marks the row read in place, sends a broadcast, or opens the order,
 * evaluation or finance screen chosen by the message's href type. An unread tap also calls
 * changeReadMessage, which sends a GET through KFWNetworkCenter's HttpUtils and stores the
 * returned system unread count. When the adapter was built with type 1 and that count is zero, the
 * callback hides the fragment's system-message marker.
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

import com.ralnevio.kfwserviceclient.Activity.KFWMyFinanceActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWOrderDetailActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWReadEvaluationActivity;
import com.ralnevio.kfwserviceclient.Activity.OrderDetailnewActivity;
import com.ralnevio.kfwserviceclient.Fragment.KFWMessageFragment;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messageSystem;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * 系统消息
 */
@SuppressLint("InflateParams")
public class KFWAdapter_messageSystem extends ArrayAdapter {
	/**
	 * Stays -1 until a successful mark-read response stores its systemcount.
	 */
	private int unReadcount = -1;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<KFWModel_messageSystem> mItems;
	// 当前页面类型
	private int type;
	/**
	 * Read only when type is 1: the mark-read callback hides its unstate_mc_xitong view once the
	 * unread count reaches zero.
	 */
	private KFWMessageFragment fragment;
	public KFWAdapter_messageSystem(Context context, int resource, List objects, int type, KFWMessageFragment fragment) {
		super(context, resource, objects);
		mContext = context;
		this.type = type;

		mInflater = LayoutInflater.from(context);
		mItems = objects;
		this.fragment = fragment;
	}
	/**
	 * Builds the adapter without a fragment, so the fragment field keeps its null default.
	 */
	public KFWAdapter_messageSystem(Context context, int resource, List objects, int type) {
		super(context, resource, objects);
		mContext = context;
		this.type = type;

		mInflater = LayoutInflater.from(context);
		mItems = objects;
		this.fragment = fragment;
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
	public KFWModel_messageSystem getItem(int position) {

		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	// 两种行布局：列表只把同一布局的行交回来复用
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null or empty identity title gives type 0 and any other text type 1; for example ""
		// gives 0 and "A" gives 1. getView applies the same test when inflating, so a recycled row
		// always has the layout its type implies.
		String string_Identitytitle = getItem(position).getIdentitytitle();
		return string_Identitytitle == null || string_Identitytitle.equals("") ? 0 : 1;
	}


	@SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		final KFWModel_messageSystem item = getItem(position);
		// The state must be numeric; a non-numeric value throws before the row is built.
		final int unread = Integer.parseInt(item.getState());
		String string_Identitytitle=item.getIdentitytitle();
		View_content view_content;
		if(convertView==null){
		// Type 0 rows use item_mc_dt_two and type 1 rows item_mc_sys; in either case the holder is
		// filled from the same view ids.
		if(string_Identitytitle==null||string_Identitytitle.equals("")){
			convertView = mInflater.inflate(R.layout.item_mc_dt_two, parent, false);
			view_content =new View_content();
			view_content.item_title = (TextView) convertView.findViewById(R.id.mc_sys_title);
			view_content.item_content = (TextView) convertView.findViewById(R.id.mc_sys_content);
			view_content.item_time = (TextView) convertView.findViewById(R.id.mc_sys_time);
			view_content.item_warn = (ImageView) convertView.findViewById(R.id.mc_sys_warn);
			view_content.item_name=(TextView) convertView.findViewById(R.id.mc_sys_name);
			convertView.setTag(R.layout.item_mc_dt_two,view_content);

		}else{
			convertView = mInflater.inflate(R.layout.item_mc_sys, parent, false);
			view_content =new View_content();
			view_content.item_title = (TextView) convertView.findViewById(R.id.mc_sys_title);
			view_content.item_content = (TextView) convertView.findViewById(R.id.mc_sys_content);
			view_content.item_time = (TextView) convertView.findViewById(R.id.mc_sys_time);
			view_content.item_warn = (ImageView) convertView.findViewById(R.id.mc_sys_warn);
			view_content.item_name=(TextView) convertView.findViewById(R.id.mc_sys_name);
			convertView.setTag(R.layout.item_mc_sys,view_content);
		}

		}else{
			// A recycled row has this item's layout (getItemViewType). When the holder is missing
			// under this key (an item_mc_dt_two row), it is rebuilt from the view's children.
			view_content= (View_content) convertView.getTag(R.layout.item_mc_sys);
			if(view_content==null){

				view_content =new View_content();
				view_content.item_title = (TextView) convertView.findViewById(R.id.mc_sys_title);
				view_content.item_content = (TextView) convertView.findViewById(R.id.mc_sys_content);
				view_content.item_time = (TextView) convertView.findViewById(R.id.mc_sys_time);
				view_content.item_warn = (ImageView) convertView.findViewById(R.id.mc_sys_warn);
				view_content.item_name=(TextView) convertView.findViewById(R.id.mc_sys_name);
				convertView.setTag(R.layout.item_mc_sys,view_content);

			}
		}
		// Final copy so the click listener can restyle this row's views when the message is marked
		// read.
		final View_content view_clicked=view_content;
		// A type title "A" with title "B" shows as "A:B".
		view_content.item_title.setText(item.getTypetitle() + ":" + item.getTitle());
		view_content.item_content.setText(item.getMessage());
		view_content.item_time.setText(item.getCreatetime());
		view_content.item_name.setText(item.getIdentitytitle());
		// Only state 1 counts as unread and gets the sys_unred color with the red dot; any other
		// value gets sys_red and the empty dot.
		if (unread == 1) {
			view_content.item_title.setTextColor(mContext.getResources().getColor(R.color.sys_unred));
			view_content.item_content.setTextColor(mContext.getResources().getColor(R.color.sys_unred));
			view_content.item_warn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_point));
		} else {
			view_content.item_title.setTextColor(mContext.getResources().getColor(R.color.sys_red));
			view_content.item_content.setTextColor(mContext.getResources().getColor(R.color.sys_red));
			view_content.item_warn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_point_no));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击从未读变为已读
				if (Integer.parseInt(item.getState()) == 1) {
					// Sends the mark-read request; the item's own state is not changed here, so
					// the row looks read only through the 99 branch or a later reload.
					changeReadMessage(item.getId());
				}
				// 跳转到相应的页面
				Integer.parseInt(item.getHreftype());
				// The href type picks the action; a non-numeric value throws NumberFormatException
				// before any action runs.
				switch (Integer.parseInt(item.getHreftype())) {

				// 99 only restyles the tapped row as read without leaving the screen; the other
				// codes leave the row's look as it was.
				case 99:
					view_clicked.item_title.setTextColor(mContext.getResources().getColor(R.color.sys_red));
					view_clicked.item_content.setTextColor(mContext.getResources().getColor(R.color.sys_red));
					view_clicked.item_warn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_point_no));
					break;
				// 1 sends a "newmessage" broadcast with data "message" to whatever receiver is
				// registered for it.
				case 1:
					Intent mIntent = new Intent("newmessage");
					mIntent.putExtra("data", "message");
					mContext.sendBroadcast(mIntent);
					break;
				// 2 opens KFWOrderDetailActivity with the related object id as orderId and indexid
				// 2.
				case 2:
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderId", item.getRelatedobjectid());
					bundle.putInt("indexid", 2);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(mContext, KFWOrderDetailActivity.class);
					mContext.startActivity(intent);
					break;
				// 3 opens OrderDetailnewActivity with only the orderId.
				case 3:
					Bundle bundles = new Bundle();
					bundles.putSerializable("orderId", item.getRelatedobjectid());
					Intent intents = new Intent();
					intents.putExtras(bundles);
					intents.setClass(mContext, OrderDetailnewActivity.class);
					mContext.startActivity(intents);
					break;
				// 4 opens KFWReadEvaluationActivity for the related order id.
				case 4:
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("orderId", item.getRelatedobjectid());
					Intent intent_evaluation = new Intent();
					intent_evaluation.putExtras(mBundle);
					intent_evaluation.setClass(mContext, KFWReadEvaluationActivity.class);
					mContext.startActivity(intent_evaluation);
					break;
				// 5 and 6 both open KFWMyFinanceActivity and differ only in urlId, 1 versus 0.
				case 5:
					Intent intent_finance = new Intent(mContext, KFWMyFinanceActivity.class);
					Bundle bundle_finance = new Bundle();
					bundle_finance.putInt("urlId", 1);
					intent_finance.putExtras(bundle_finance);
					mContext.startActivity(intent_finance);
					break;
				case 6:
					Intent intent_finances = new Intent(mContext, KFWMyFinanceActivity.class);
					Bundle bundle_finances = new Bundle();
					bundle_finances.putInt("urlId", 0);
					intent_finances.putExtras(bundle_finances);
					mContext.startActivity(intent_finances);
					break;
				// Unknown codes do nothing beyond the mark-read request above.
				default:
					break;
				}
			}
		});

		return convertView;
	}

	/**
	 * One holder class serves both layouts, since both are filled from the same view ids.
	 */
	class View_content {
		private TextView item_title;
		private TextView item_name;
		private TextView item_time;
		private TextView item_content;
		private ImageView item_warn;
	}

	// 未读变已读
	public void changeReadMessage(String id) {
		KFWNetworkCenter center = KFWNetworkCenter.getInstance();
		String string_url;
		// Both branches build the same URL; type matters only in the success callback.
		if (type==1){
			string_url = KFWNetworkCenter.getInstance().getChangeRead(id,mContext);
		}else {
			string_url = KFWNetworkCenter.getInstance().getChangeRead(id,mContext);
		}
		HttpUtils http = center.getUtils();
		// Asynchronous GET; the callbacks run later, after getView and onClick have returned.
		http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
				try {
					// Expects a JSON body with code, msg and data.systemcount; a missing key,
					// non-JSON text or non-numeric code is caught below and only logged.
					JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
					String code = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					switch (Integer.parseInt(code)) {
					// Code 1 means success; every other code is ignored.
					case 1:
						JSONObject jsonObjectcount =jsonObject.getJSONObject("data");
						if (type==1){
							// For type 1, a count of 0 hides the fragment's system unread marker;
							// a count of, say, 3 leaves it as it was.
							unReadcount = jsonObjectcount.getInt("systemcount");
							if (unReadcount==0){
								fragment.unstate_mc_xitong.setVisibility(View.GONE);
							}
						}else {
							unReadcount = jsonObjectcount.getInt("systemcount");
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


			}

			// A failed request is ignored, so the unread count and the row's look stay unchanged.
			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}
}
