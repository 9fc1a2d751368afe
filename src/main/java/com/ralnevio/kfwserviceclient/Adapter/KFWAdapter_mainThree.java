/*
 * Binds orders waiting for activation to rows that show the customer, the order type, the
 * flow-step title split on '#' into two lines, an income figure and the company. Tapping a row
 * opens OrderDetailnewActivity with only the order id. mItems is the list given to the
 * constructor, which the base ArrayAdapter also holds, so reloadData changes that shared list in
 * place and leaves the redraw to the caller.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.OrderDetailnewActivity;
import com.ralnevio.kfwserviceclient.Model.KFWModel_order;
import com.ralnevio.kfwserviceclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *系统主页第三个界面接单，即待激活的单子
 *
 */
public class KFWAdapter_mainThree extends ArrayAdapter
{
    private LayoutInflater mInflater;
    private List<KFWModel_order> mItems;
    private Context context_this;
	public KFWAdapter_mainThree(Context context, int resource,
			List objects) {
		super(context, resource, objects);
		context_this = context;
        mInflater = LayoutInflater.from(context);
        mItems = objects;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}
   
	
    /**
     * Replaces the items in place without notifying. Passing the adapter's own list empties it,
     * because clear runs before addAll.
     */
    public void reloadData(List objects){
    	mItems.clear();
    	mItems.addAll(objects);
    }
    
	@Override
	public KFWModel_order getItem(int position) {  
        return mItems.get(position);  
    }  
    
	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final KFWModel_order model_order=mItems.get(position);
		 View_content view_normal=null;
		 if(convertView==null){
			 convertView=mInflater.inflate(R.layout.item_nextorder, parent, false);
			 view_normal=new View_content();
			 view_normal.item_title=(TextView)convertView.findViewById(R.id.js_title);
			 view_normal.item_title_b=(TextView)convertView.findViewById(R.id.js_title_b);
			 view_normal.item_name=(TextView)convertView.findViewById(R.id.js_name);
			 view_normal.item_type=(TextView)convertView.findViewById(R.id.js_type);
			 view_normal.item_company=(TextView)convertView.findViewById(R.id.js_company);
			 view_normal.item_money=(TextView)convertView.findViewById(R.id.js_money);
			 convertView.setTag(R.layout.item_nextorder, view_normal);
		 }else{
			 if(view_normal!=null){
				 view_normal=(View_content)convertView.getTag(R.layout.item_nextorder);
			 }else{
				 convertView=mInflater.inflate(R.layout.item_nextorder, parent, false);
				
				view_normal=new View_content();
				 view_normal.item_title=(TextView)convertView.findViewById(R.id.js_title);
				 view_normal.item_title_b=(TextView)convertView.findViewById(R.id.js_title_b);
				 view_normal.item_name=(TextView)convertView.findViewById(R.id.js_name);
				 view_normal.item_type=(TextView)convertView.findViewById(R.id.js_type);
				 view_normal.item_company=(TextView)convertView.findViewById(R.id.js_company);
				 view_normal.item_money=(TextView)convertView.findViewById(R.id.js_money);
				
				 convertView.setTag(R.layout.item_nextorder, view_normal);
			 }
		 }
		 
		
		 // A null flow-step title makes split return null, so the indexing below then throws
		 // NullPointerException.
		 String[] contents = split(model_order.getFlowsteptitle(), "#"); 

		 view_normal.item_name.setText("客户："+model_order.getRealname());	
		 view_normal.item_type.setText("类型："+model_order.getTitle());
		 view_normal.item_title.setText(contents[0]);
		 // The second line is filled only when the title has exactly one '#'; for example, "Pick
		 // up#Deliver" gives "Pick up" and "Deliver". A title with no '#' or with two or more
		 // leaves item_title_b untouched in this call.
		 if(contents.length==2){
			 view_normal.item_title_b.setText(contents[1]);
		 }
		 // A pay status of "2" shows the actual income under the order-income label; any other
		 // value shows the pre-income as expected income. A null pay status throws here.
		 if(!model_order.getIspay().equals("2")){
			 view_normal.item_money.setText("预计收益："+model_order.getPreincome()+"元");

		 }else{
			 view_normal.item_money.setText("订单收益："+model_order.getIncome()+"元");
		 } 
		 view_normal.item_company.setText("公司名称："+model_order.getCompany());
		 convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Unlike the fourth-page adapter, only the order id is passed, with no index
					// or income extras.
					bundle.putSerializable("orderId", model_order.getOrdersid());
						
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(context_this,
							OrderDetailnewActivity.class);
					context_this.startActivity(intent);
				}	     
	     });
		 return convertView;
	}
	
	
	
	//按分隔符拆分字符串，不使用正则
    public static String[] split(String str, String splitsign)  
    {  
        int index;  
        if (str == null || splitsign == null)  return null;   
        ArrayList al = new ArrayList();  
        // Same cut as the fourth-page adapter's helper; for example, "x#y#z" gives three parts,
        // and a string with no '#' gives a single part.
        while ((index = str.indexOf(splitsign)) != -1)  
        {  
            al.add(str.substring(0, index));  
            str = str.substring(index + splitsign.length());  
        }  
        al.add(str);  
        return (String[]) al.toArray(new String[0]);  
    }  
    
	class View_content{
		 private TextView item_title;
		 private TextView item_title_b;
		 private TextView item_name;
		 private TextView item_type;
		 private TextView item_company;	
		 private TextView item_money;
	}

}
