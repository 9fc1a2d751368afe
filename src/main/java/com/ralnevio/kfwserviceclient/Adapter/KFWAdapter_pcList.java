/*
 * Builds a fixed four-row menu: three labeled entries and a fourth row whose text is hidden.
 * getCount always returns 4, whatever the list holds. getView inflates a new row on every call and
 * attaches a click listener tied to that row's position. Clicking row 0 or 1 starts
 * KFWMyFinanceActivity with an urlId extra equal to the position, row 2 starts
 * KFWUserEvaluationActivity with no extras, and row 3 starts nothing.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWMyFinanceActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWUserEvaluationActivity;
import com.ralnevio.kfwserviceclient.Model.KFWModel_serviceInfo;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;

public class KFWAdapter_pcList extends ArrayAdapter {
	
	private LayoutInflater mInflater;
	private Activity context_this;
	/**
	 * intent and bundle are shared by every row's listener and are replaced on each click.
	 */
	private Intent intent = null;
	private Bundle bundle = null;
	private List<KFWModel_serviceInfo> objects;
	public KFWAdapter_pcList(Activity context, int textViewResourceId, List<KFWModel_serviceInfo> objects_tmp)
	{
		super(context,textViewResourceId,objects_tmp);
		mInflater = LayoutInflater.from(context);
		context_this = context;
		objects = objects_tmp;
	}
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			
		// convertView is not reused, so each call builds a fresh row and a fresh listener.
		View view = mInflater.inflate(R.layout.item_pclist, parent, false);
		TextView textView_content = (TextView) view.findViewById(R.id.pc_listitem);
		ImageView moreSign = (ImageView) view.findViewById(R.id.more_sign);
		LinearLayout line_w_bg = (LinearLayout)view.findViewById(R.id.line_w_bg);
		
		switch(position)
		{
		case 0:
			
			textView_content.setText("我的资料");
			
			break;
		case 1:
			
			textView_content.setText("我的服务能力");
			
			break;
		case 2:
			
			textView_content.setText("客户对我的评价");
			
			break;
		// The last row hides its text. It makes line_w_bg invisible but keeps its space, which
		// leaves an empty row.
		case 3:
			line_w_bg.setVisibility(View.INVISIBLE);
			
			textView_content.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
		
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				bundle = new Bundle();
		
				if(objects.size() !=0){
					
				}
				
				// position is final so the anonymous listener can capture it, and each listener
				// acts on the row it was created for.
				switch(position)
				{
					case 0:
						
						intent = new Intent(context_this,KFWMyFinanceActivity.class);
						
						bundle.putInt("urlId", 0);
						
						intent.putExtras(bundle);
						
						context_this.startActivity(intent);
						
						break;
					case 1:
						
						intent = new Intent(context_this,KFWMyFinanceActivity.class);
						
						bundle.putInt("urlId", 1);
						
						intent.putExtras(bundle);
						
						context_this.startActivity(intent);
						
						break;
					case 2:
						
						intent = new Intent(context_this,KFWUserEvaluationActivity.class);
						
						context_this.startActivity(intent);
						
						break;
				}
			}
		});
		
		return view;
	}

}
