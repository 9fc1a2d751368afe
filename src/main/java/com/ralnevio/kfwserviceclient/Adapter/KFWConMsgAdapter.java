/*
 * Binds consultation message records into list rows, in one of two modes chosen by the type passed
 * to the constructor. Every row shows the order number. Type 1 adds follow state, creation time,
 * either a list of orders or a single product line, and optional remarks. Type 2 shows the
 * creation time in the status slot, together with product and progress. Views are recycled through
 * a ViewHolder in the view tag, and building the order and remark lists is delegated to
 * KFWViewUtils.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Model.KFWModelConMsg;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWViewUtils;

import java.util.List;

public class KFWConMsgAdapter extends BaseAdapter {
	
	private Context context=null;
	private List<KFWModelConMsg> list=null;
	/**
	 * 1 and 2 select the two row layouts built in getView; any other value fills only the order
	 * number.
	 */
	private int type=0;                        //判断列表显示种类
	/**
	 * Builds the order and remark child lists into the row containers; one instance serves every
	 * row.
	 */
	private KFWViewUtils viewUtils=null;
	
	
	public KFWConMsgAdapter(final Context context,List<KFWModelConMsg> list,int type)
	{
		this.context=context;
		this.list=list;
		this.type=type;
		viewUtils=new KFWViewUtils();
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//优化listview
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			// Inflated without a parent, so the list supplies its own layout params when it
			// attaches the row.
			convertView=View.inflate(context, R.layout.item_conmsg_p2, null);
			viewHolder.textNumber=(TextView) convertView.findViewById(R.id.p2item_title);
			viewHolder.followState=(TextView) convertView.findViewById(R.id.p2item_title2);
			viewHolder.createTime=(TextView) convertView.findViewById(R.id.p2item_createTime);
			viewHolder.orderList=(LinearLayout) convertView.findViewById(R.id.p2item_addOrder);
			viewHolder.remarkList=(LinearLayout) convertView.findViewById(R.id.p2item_remarksList);


			viewHolder.order=(LinearLayout) convertView.findViewById(R.id.p2item_Order);
			viewHolder.speed=(LinearLayout) convertView.findViewById(R.id.p2item_speed);
			viewHolder.productName=(TextView) convertView.findViewById(R.id.p2item_product);
			viewHolder.speedText=(TextView) convertView.findViewById(R.id.p2item_speedText);

			viewHolder.p2item_unionText=(TextView) convertView.findViewById(R.id.p2item_unionText);
			viewHolder.p2item_Order_single_pn=(TextView) convertView.findViewById(R.id.p2item_Order_single_pn);
			viewHolder.p2item_Order_pname=(TextView) convertView.findViewById(R.id.p2item_Order_pname);
			viewHolder.p2item_Order_single=(LinearLayout)convertView.findViewById(R.id.p2item_Order_single);
			viewHolder.p2item_remarks=(LinearLayout) convertView.findViewById(R.id.p2item_remarks);


			viewHolder.p2_item_tabpic=(ImageView) convertView.findViewById(R.id.p2_item_tabpic);
			convertView.setTag(viewHolder);
		}
		else viewHolder=(ViewHolder) convertView.getTag();

		// Set for every type, before the mode-specific branches.
		viewHolder.textNumber.setText("订单号："+list.get(position).getOrderNumber());
		// Type 1 shows the order block and hides the progress block; type 2 below does the
		// reverse, so a recycled row never shows both.
		if (type==1) {

			viewHolder.p2_item_tabpic.setImageResource(R.drawable.con_msg_tabthr);

			viewHolder.order.setVisibility(View.VISIBLE);
			viewHolder.speed.setVisibility(View.GONE);
			viewHolder.followState.setText(list.get(position).getFollowState());
			viewHolder.followState.setTextColor(context.getResources().getColor(R.color.kfw_color_j));
			viewHolder.createTime.setText(list.get(position).getCreateTime());

			// A non-null order list means several orders, drawn by KFWViewUtils under the union
			// heading. Otherwise a single line such as "Tea  ×3" pairs the product name with its
			// count, followed by the provider name.
			if(list.get(position).getOrderList()!=null){

				viewHolder.p2item_Order_single.setVisibility(View.GONE);
				viewHolder.p2item_unionText.setVisibility(View.VISIBLE);

				viewUtils.createOrderList(list.get(position).getOrderList(),viewHolder.orderList, context);
			}
			else {
				viewHolder.p2item_unionText.setVisibility(View.GONE);
				viewHolder.p2item_Order_single.setVisibility(View.VISIBLE);
				viewHolder.p2item_Order_single_pn.setText(list.get(position).getProductName()+"  ×"+list.get(position).getProductNumber());
				viewHolder.p2item_Order_pname.setText(list.get(position).getProviderName());
			}
			// Both the remark list and its surrounding block are hidden when the record has no
			// remarks, so a recycled row does not keep another row's remarks.
			if(list.get(position).getListremarks()!=null){
				viewUtils.createRemarksList(list.get(position).getListremarks(), viewHolder.remarkList, context);
				viewHolder.remarkList.setVisibility(View.VISIBLE);
                viewHolder.p2item_remarks.setVisibility(View.VISIBLE);
			}else {
				viewHolder.remarkList.setVisibility(View.GONE);
                viewHolder.p2item_remarks.setVisibility(View.GONE);
			}
			
			
		}
		else if (type==2) {

			viewHolder.p2_item_tabpic.setImageResource(R.drawable.end_consult_sign);

			viewHolder.order.setVisibility(View.GONE);
			viewHolder.speed.setVisibility(View.VISIBLE);

			// In this mode the status text slot shows the creation time, in a different color,
			// instead of the follow state.
			viewHolder.followState.setText(list.get(position).getCreateTime());
			viewHolder.followState.setTextColor(context.getResources().getColor(R.color.kfw_color_b));
			viewHolder.productName.setText(list.get(position).getProductName()+"  ×"+list.get(position).getProductNumber());
			viewHolder.speedText.setText(list.get(position).getProductSpeed());
			
			
		}

		
		return convertView;
	}

	/**
	 * Holds the child views looked up for one inflated row, so rebinding only sets their contents
	 * and visibility.
	 */
	class ViewHolder{
		private TextView textNumber,followState,createTime,productName,speedText,p2item_unionText;

		private LinearLayout orderList,remarkList;  //订单列表 添加信息列表
		private LinearLayout order,speed;    //中部订单或速度  两种布局（两个框架）
		private TextView p2item_Order_single_pn,p2item_Order_pname;
		private ImageView p2_item_tabpic;
		private LinearLayout p2item_Order_single,p2item_remarks;
	
	}

}
