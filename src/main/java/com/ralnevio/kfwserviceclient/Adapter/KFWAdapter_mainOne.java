/*
 * Binds new orders to rows that have a begin button, a reject button and a hidden bottom bar, and
 * holds three pieces of state across binds: the bound row holders, the ids of rejected orders and
 * the ids whose bottom bar was opened. The begin button calls getOrderInfo, which fetches start
 * data and pops up the call view. The reject button opens a KFWRejectView with this adapter as its
 * Rejecter and the row position. rejectOrderFromNetwork records a rejected id and greys out the
 * row once the server accepts. The network callbacks reach back into these lists and the shared
 * mItems list.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWActivityCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWCallphoneView;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWRejectView;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_order;
import com.ralnevio.kfwserviceclient.Model.KFWModel_startInfo;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 *
 * 系统主页第一个界面新订单，即带抢单功能的适配器
 *
 */
public class KFWAdapter_mainOne extends ArrayAdapter implements KFWRejectView.Rejecter
{
    private LayoutInflater mInflater;
    private List<KFWModel_order> mItems;
    private Context context_this;
    /**
     * The anonymous listeners need the adapter itself, because inside them this refers to the
     * listener.
     */
    private KFWAdapter_mainOne adapter_this;
    
    /**
     * Anchor view under which the reject and call-phone popups are dropped.
     */
    private View view_show;
    
    /**
     * arrayview holds row holders in the order rows were first bound; rejectOrder looks in it for
     * the holder now showing the rejected order. arrayreject_id holds the ids of rejected orders
     * so that rebound rows stay disabled, and arraybottom_id those whose bottom bar was opened.
     */
    private ArrayList<View_normal> arrayview;
    private ArrayList<String> arrayreject_id;
    /**
     * reloadData does not clear this list, so a bottom bar stays open by order id across reloads;
     * each row tap adds the id again, and contains still matches with duplicates.
     */
    private ArrayList<String> arraybottom_id = new ArrayList<String>();
	public KFWAdapter_mainOne(Context context, int resource,
			List objects,View showView) {
		super(context, resource, objects);
		context_this = context;
        mInflater = LayoutInflater.from(context);
        mItems = objects;
        view_show=showView;
        adapter_this=this;
        arrayview = new ArrayList<View_normal>();
        arrayreject_id =new ArrayList<String>();
	}
	
    /**
     * Clears the holder and reject lists before replacing the items, so no reject state carries
     * over to the new data. notifyDataSetChanged is not called here.
     */
    public void reloadData(List objects){
    	//清空加入新数据
    	arrayview.clear();
    	arrayreject_id.clear();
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
    public long getItemId(int position){  
        return position;  
    }  
    
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View_normal view_normal;
		final KFWModel_order model_order=mItems.get(position);
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_neworder, parent, false);
			view_normal=new View_normal();
			view_normal.imageView_sign=(ImageView)convertView.findViewById(R.id.newOrder_sign);
			view_normal.linearBottom=(LinearLayout)convertView.findViewById(R.id.linearBottom);
			view_normal.textView_title=(TextView)convertView.findViewById(R.id.newOrder_title);
			view_normal.textView_name=(TextView)convertView.findViewById(R.id.neworder_name);
			view_normal.textView_receive=(TextView)convertView.findViewById(R.id.neworder_receive);
			view_normal.textView_type=(TextView)convertView.findViewById(R.id.neworder_ptype);
			view_normal.button_begin=(Button)convertView.findViewById(R.id.newOrder_begin);;
			view_normal.button_reject=(Button)convertView.findViewById(R.id.newOrder_reject);;
			convertView.setTag(R.layout.item_neworder, view_normal);
		}
		else{
			view_normal=(View_normal) convertView.getTag(R.layout.item_neworder);
		}
		// A warning type of "0" gets the normal sign and the title colour; any other value gets
		// the warning sign and leaves the title colour as it is. A null warning type throws here.
		if(model_order.getWarningtype().equals("0")){
			view_normal.imageView_sign.setImageDrawable(context_this.getResources().getDrawable(R.drawable.neworder_sign));
			view_normal.textView_title.setTextColor(context_this.getResources().getColor(R.color.newOrder_title));	
		}else{
			view_normal.imageView_sign.setImageDrawable(context_this.getResources().getDrawable(R.drawable.warn_sign));	
		}
		//视图处理
		view_normal.textView_title.setText(model_order.getFlowsteptitle());
		view_normal.textView_name.setText("客户："+model_order.getRealname());	
		view_normal.textView_type.setText("类型："+model_order.getTitle());
		view_normal.textView_receive.setText("预计收益："+model_order.getPreincome()+"元");	
		// The order object is kept on the holder so that rejectOrder can find the holder showing a
		// given order by reference.
		view_normal.model_order=model_order;
		view_normal.button_begin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getOrderInfo(model_order.getOrdersid());
			}
		});
		
		// Both buttons are reset to enabled and coloured on every bind because holders are
		// recycled. This must happen before the loop below, which greys them out again when the
		// order's id is in the reject list.
		view_normal.button_reject.setBackgroundColor(context_this.getResources().getColor(R.color.newOrder_reject));
		view_normal.button_begin.setBackgroundColor(context_this.getResources().getColor(R.color.newOrder_deal));
		view_normal.button_reject.setEnabled(true);
		view_normal.button_begin.setEnabled(true);
		view_normal.linearBottom.setVisibility(arraybottom_id.contains(model_order.getOrdersid()) ? View.VISIBLE : View.GONE);
		//防止错误显示数据
		for(int k=0;k<arrayreject_id.size();k++){
			String reject_id=arrayreject_id.get(k);
			if(reject_id.equals(model_order.getOrdersid())){
				view_normal.button_reject.setBackgroundColor(context_this.getResources().getColor(R.color.newOrder_no));
				view_normal.button_begin.setBackgroundColor(context_this.getResources().getColor(R.color.newOrder_no));
				view_normal.button_reject.setEnabled(false);
				view_normal.button_begin.setEnabled(false);
			}
		}
		view_normal.button_reject.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The position captured at bind time is handed to the popup as the index of the
				// order to reject.
				KFWRejectView rejectView = new KFWRejectView(context_this,adapter_this,position);
				rejectView.showAsDropDown(view_show);
			}
		});
		
		// Holders are collected until the list holds as many entries as there are items. A
		// recycled holder bound while the list is still short is added again, so the same holder
		// can appear more than once.
		if(arrayview.size()!=mItems.size()){
			arrayview.add(view_normal);
		}
		
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A row tap shows a short toast, records the order id and shows the bar.
				// notifyDataSetChanged then rebinds every row, so each row's bar visibility comes
				// from arraybottom_id.
				Toast.makeText(getContext(), "dianji", Toast.LENGTH_SHORT).show();
				arraybottom_id.add(model_order.getOrdersid());
				view_normal.linearBottom.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
			}	
		});
		
		return convertView;
	}
	
	public class View_normal 
	{
		ImageView imageView_sign;
		ImageView imageView_warn;
		TextView textView_title;
		TextView textView_name;
		TextView textView_type;
		TextView textView_receive;
		Button button_begin;
		Button button_reject;
		KFWModel_order model_order;
		LinearLayout linearBottom;
		
	}
	
	
	//拒绝订单
    private void rejectOrder(int index)
    {
			// Holders are recycled, so the one disabled is the holder now showing the order at
			// index; a row not shown is disabled when it is bound again.
			for (View_normal view_reject : arrayview) {
				// Matching is by object reference, so after reloadData puts new order objects in
				// mItems, holders still holding old objects no longer match.
				if (view_reject.model_order != mItems.get(index)) {
					continue;
				}
				view_reject.button_reject.setBackgroundColor(context_this.getResources().getColor(R.color.newOrder_no));
				view_reject.button_begin.setBackgroundColor(context_this.getResources().getColor(R.color.newOrder_no));
				view_reject.button_reject.setEnabled(false);
				view_reject.button_begin.setEnabled(false);
			}
    }
    
    /**
     * 
     * 根据订单编号从网络获取开始界面的相关数据
     * 
     * @param orderid 订单编号
     */
    public void getOrderInfo(final String orderid)
    {
    	// Fetches start data for the order. Code 1 parses "data" and opens the call popup anchored
    	// at view_show. Code 11 runs the token-invalid handling. Other codes do nothing, a network
    	// failure is shown, and parse errors are only printed.
    	KFWNetworkCenter center = KFWNetworkCenter.getInstance();
    	//订单开始界面信息的网络接口
    	String string_url = KFWNetworkCenter.getInstance().startOrderInfo(orderid, KFWActivityCenter.getInstance().getMain_activity());
    	
    	HttpUtils http = center.getUtils();
    	
		//GET请求网络
    	http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>()
		{
			@Override
			public void onSuccess(ResponseInfo<Object> objectResponseInfo)
			{
				try
				{
					//从网络请求获取json数据
					JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
					
					//获取返回码,返回消息
					String string_code=jsonObject.getString("code");
					// The message value is read and discarded, but getString throws when "msg" is
					// absent, so such a response goes to the catch and nothing is shown.
					jsonObject.getString("msg");
					
                    // A code that is not a number throws NumberFormatException, which the catch
                    // only prints.
                    switch (Integer.parseInt(string_code)) {

                        case 1:
                            //解析json数据
                            KFWModel_startInfo startInfo = KFWJsonToData.getStartInfoJsonString(jsonObject.getJSONObject("data"));
                            // The requested id is attached to the parsed start info before the
                            // info is passed to the popup.
                            startInfo.setOrderId(orderid);

                            //弹出打电话选择的视图
                            KFWCallphoneView callPhone = new KFWCallphoneView(context_this, startInfo);
                            callPhone.showAsDropDown(view_show);

                            break;

                        case 11:
                            KFWTools.tokenInvalid(KFWActivityCenter.getInstance().getMain_activity());

                            break;
                    }
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s)
			{
				// On a failed request an error toast is shown on the main activity, not on this
				// adapter's context.
				ToastView_custom toast = new ToastView_custom(KFWActivityCenter.getInstance().getMain_activity());
				toast.showCustom(KFWActivityCenter.getInstance().getMain_activity(),
						context_this.getResources().getDrawable(R.drawable.error), "请求失败");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{

			}
		});
    }
    
    /**
     * 
     * 拒绝订单的网络请求方法
     * 
     * @param type 拒绝原因类型
     * @param index 拒绝订单的界面位置
     */
    public void rejectOrderFromNetwork(String type,final int index)
    {
    	// The order is taken from the data by position. Its id is recorded as rejected only when
    	// the server accepts, so a failed request leaves the row enabled.
		final String orderid=mItems.get(index).getOrdersid();
    	KFWNetworkCenter center = KFWNetworkCenter.getInstance();
    	//拒绝订单的网络接口
    	String string_url = KFWNetworkCenter.getInstance().rejectOrder(orderid, type, KFWActivityCenter.getInstance().getMain_activity());
    	
    	HttpUtils http = center.getUtils();
    	
		//GET请求网络
    	http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>()
		{
			@Override
			public void onSuccess(ResponseInfo<Object> objectResponseInfo)
			{
				try
				{
					//从网络请求获取json数据
					JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
					
					//获取返回码,返回消息
					String string_code=jsonObject.getString("code");
					jsonObject.getString("msg");
					
                    switch (Integer.parseInt(string_code)) {

                        case 1:
                            // The id is recorded before rejectOrder runs, so rows bound later are
                            // also disabled by the loop in getView, and not only the holder found
                            // now.
                            arrayreject_id.add(orderid);
                            rejectOrder(index);
                            break;

                        case 11:
                            KFWTools.tokenInvalid(KFWActivityCenter.getInstance().getMain_activity());

                            break;
                    }
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s)
			{
				ToastView_custom toast = new ToastView_custom(KFWActivityCenter.getInstance().getMain_activity());
				toast.showCustom(KFWActivityCenter.getInstance().getMain_activity(),
						context_this.getResources().getDrawable(R.drawable.error), "请求失败");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{

			}
		});
    }
	

}
