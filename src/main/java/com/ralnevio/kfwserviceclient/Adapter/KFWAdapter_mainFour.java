/*
 * Binds a list of orders to rows that show the customer, the order type, the first '#'-separated
 * part of the flow-step title, the pre-income and the company. Tapping a row opens
 * OrderDetailnewActivity with the order id, a fixed index of 4 and the pre-income. mItems is the
 * list given to the constructor, which the base ArrayAdapter also holds, so reloadData changes
 * that shared list in place. The static split helper cuts the title without regular expressions.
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
 * 系统主页第四个界面订单列表的适配器
 *
 */
public class KFWAdapter_mainFour extends ArrayAdapter
{
    private LayoutInflater mInflater;
    private List<KFWModel_order> mItems;
    private Context context_this;
    
	public KFWAdapter_mainFour(Context context, int resource,
			List objects) {
		super(context, resource, objects);
		context_this = context;
        mInflater = LayoutInflater.from(context);
        mItems = objects;	
	}
	
    public int getCount() {  
        return mItems.size();  
    }
    
    /**
     * Refills the shared list in place but does not call notifyDataSetChanged, so the caller must
     * trigger the redraw. If objects is mItems itself, clear empties it first and the list ends up
     * empty.
     */
    public void reloadData(List objects){
    	mItems.clear();
    	mItems.addAll(objects);
    }
   
    public KFWModel_order getItem(int position) {  
        return mItems.get(position);  
    }	
    
    public long getItemId(int position){  
        return position;  
    }  

	public View getView(int position, View convertView, ViewGroup parent) {
		 View_content view_normal=null;
		 final KFWModel_order model_order=mItems.get(position);
		 
		 if(convertView==null){
			 convertView=mInflater.inflate(R.layout.item_finishorder, parent, false);
			 view_normal=new View_content();
			 view_normal.item_title=(TextView)convertView.findViewById(R.id.f_title);
			 view_normal.item_title_b=(TextView)convertView.findViewById(R.id.f_title_b);
			 view_normal.item_name=(TextView)convertView.findViewById(R.id.f_name);
			 view_normal.item_type=(TextView)convertView.findViewById(R.id.f_type);
			 view_normal.item_company=(TextView)convertView.findViewById(R.id.f_company);
			 view_normal.item_money=(TextView)convertView.findViewById(R.id.f_money);
			 convertView.setTag(R.layout.item_finishorder, view_normal);
		 }else{
			 if(view_normal!=null){
				 view_normal=(View_content)convertView.getTag(R.layout.item_finishorder);
			 }else{
				 	convertView=mInflater.inflate(R.layout.item_finishorder, parent, false);
					
					view_normal=new View_content();
					view_normal.item_title=(TextView)convertView.findViewById(R.id.f_title);
					view_normal.item_title_b=(TextView)convertView.findViewById(R.id.f_title_b);
					view_normal.item_name=(TextView)convertView.findViewById(R.id.f_name);
					view_normal.item_type=(TextView)convertView.findViewById(R.id.f_type);
					view_normal.item_company=(TextView)convertView.findViewById(R.id.f_company);
					view_normal.item_money=(TextView)convertView.findViewById(R.id.f_money);
					
					convertView.setTag(R.layout.item_finishorder, view_normal);
			 }
		 }

		 // Only contents[0] is shown; for example, "Step A#Step B" splits into two parts and the
		 // row shows "Step A". A title with no '#' gives one part holding the whole title. A null
		 // title makes split return null, and the indexing below then throws NullPointerException.
		 String[] contents = split(model_order.getFlowsteptitle(), "#"); 

		 view_normal.item_name.setText("客户："+model_order.getRealname());	
		 view_normal.item_type.setText("类型："+model_order.getTitle());
		 view_normal.item_title.setText(contents[0]);
		 view_normal.item_money.setText("订单收益："+model_order.getPreincome()+"元");
		 view_normal.item_company.setText("公司名称："+model_order.getCompany());
		 
	     // The listener is set again on every bind so that it captures the order now at this
	     // position rather than one from an earlier binding of a recycled row.
	     convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderId", model_order.getOrdersid());
					// The detail screen receives three extras: orderId as a Serializable, the
					// index 4 and the pre-income string under "income".
					bundle.putInt("index", 4);
					bundle.putString("income", model_order.getPreincome());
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
        // Each pass takes the text before the first separator and drops it together with the
        // separator; what is left after the loop becomes the last part. For example, "a##b" gives
        // "a", then an empty part, then "b".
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
