/*
 * Feeds an animated expandable list in which each group is a consultation record and its children
 * are the entries of that record's button list. A type 1 group row shows the consult time with a
 * phone list; a type 2 row shows follow status with mind, source and times. Rows of both types
 * also show remarks. Each child row keeps only its add button visible, and tapping it opens
 * KFWConsultRemarksActivity with a bundle whose tid and workid depend on the type and on the
 * record's remarks and phone records. Views are recycled through holders in the view tags, and
 * listeners are reattached on every bind so they capture the current group position.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWConsultRemarksActivity;
import com.ralnevio.kfwserviceclient.Lib.AnimatedExpandableListView;
import com.ralnevio.kfwserviceclient.Model.KFWModelConMsg;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWViewUtils;

import java.util.List;
import java.util.Map;

public class KFWConMsgExpandAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements View.OnClickListener{
	
	private List<KFWModelConMsg> listParent=null;
	private List<String> listChild=null;
	private Context context=null;
	/**
	 * 1 or 2 choose the group row layout. In the add-button handler, 1 has its own rules and every
	 * other value sends the record's own work id.
	 */
	private int type=0;                                   //新继续老顾客 1 2
	private KFWViewUtils viewUtils=null;
	/**
	 * Both inflaters come from the same system service.
	 */
	private LayoutInflater mGroupInflater;
	private LayoutInflater mChildInflater;

	
	public KFWConMsgExpandAdapter(final Context context,List<KFWModelConMsg> groupArray,int type) {
		this.context=context;
		this.listParent=groupArray;
		this.type=type;
		this.mGroupInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mChildInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewUtils=new KFWViewUtils();
	}
	
	
	//返回第二级列表项
    public Object getChild(int groupPosition, int childPosition) {
    	
        // Children are the group record's button list entries, so a group with an empty list has
        // no children.
        return listParent.get(groupPosition).getBtnList().get(childPosition);
    }

    
    public int getRealChildrenCount(int groupPosition) {
        return listParent.get(groupPosition).getBtnList().size();
    }

    
    public int getRealChildTypeCount() {
        return super.getRealChildTypeCount();
    }

    
    /**
     * Binds one child row under a group. The listeners below capture groupPosition and are
     * replaced on every bind, so a recycled row acts on the group it currently shows.
     */
    public View getRealChildView(final int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
    	ChildHolder cViewHolder;
    	
    	if (convertView==null) {
    		convertView=mChildInflater.inflate(R.layout.itemconsult_c, null);
    		cViewHolder=new ChildHolder();
    		cViewHolder.btnOne=(LinearLayout) convertView.findViewById(R.id.btn_add);
    		cViewHolder.btnTwo=(LinearLayout) convertView.findViewById(R.id.btn_detail);
    		cViewHolder.btnThr=(LinearLayout) convertView.findViewById(R.id.btn_call);
    		cViewHolder.btnLine=(TextView) convertView.findViewById(R.id.cItem_line);
    		cViewHolder.btn_secline=(TextView) convertView.findViewById(R.id.btn_secline);
    		convertView.setTag(cViewHolder);
    	}
    	else {
    		cViewHolder=(ChildHolder) convertView.getTag();
    	}

			// Only the add button stays visible; the other buttons and both separator lines are
			// hidden on every bind.
			cViewHolder.btnTwo.setVisibility(View.GONE);
			cViewHolder.btnLine.setVisibility(View.GONE);
			cViewHolder.btnThr.setVisibility(View.GONE);
		cViewHolder.btn_secline.setVisibility(View.GONE);

		//添加信息监听
		cViewHolder.btnOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(context,KFWConsultRemarksActivity.class);
				Bundle bundle=new Bundle();
				// The remarks screen always receives type 1 and the group's user id; tid and
				// workid follow the rules below.
				bundle.putInt("type", 1);
						bundle.putInt("userid",listParent.get(groupPosition).getUserId());
				if(type==1) {
					//检测有没有前续添加信息 workid
					if(listParent.get(groupPosition).getListremarks()!=null&&listParent.get(groupPosition).getListremarks().size()>0) {
						bundle.putString("tid", "0");
						bundle.putInt("workid",Integer.parseInt(listParent.get(groupPosition).getListPrecords().get(0).get("workid")));
					}
					else {
						//获取所有电话组 tid
						String tid="";
						// Joins every phone record's tid with trailing commas, then cuts the last
						// comma, so tids 12 and 15 give "12,15". An empty record list leaves an
						// empty string, and the substring call then throws.
						for (int i = 0; i < listParent.get(groupPosition).getListPrecords().size(); i++) {
							tid+=listParent.get(groupPosition).getListPrecords().get(i).get("tid")+",";
						}
						tid=tid.substring(0, tid.length()-1);
						bundle.putString("tid", tid);
						bundle.putInt("workid",0);
					}
				}
				else {
					// For any type other than 1, the record's own work id is sent with tid "0".
					bundle.putString("tid", "0");
					bundle.putInt("workid",listParent.get(groupPosition).getWorkId());
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		//订单监听
		cViewHolder.btnTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		
		//拨打电话
		cViewHolder.btnThr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				// ACTION_DIAL opens the dialer with the number filled in from a tel: URI; the user
				// still has to place the call.
				Intent intent= new Intent(Intent.ACTION_DIAL);
				Uri data= Uri.parse("tel:"+listParent.get(groupPosition).getPhone());
				intent.setData(data);
				context.startActivity(intent);
			}
		});
		
		
		
        return convertView;
    }
    
    
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    
    public Object getGroup(int groupPosition) {
       
    	return listParent.get(groupPosition);
    	
    }

   
    public int getGroupCount() {
       
    	return listParent.size();
    	
    }

   
    public long getGroupId(int groupPosition) {
       
    	return groupPosition;
    	
    }

   
    /**
     * Binds a group row. The mode-specific views are set according to type, then the remarks block
     * is shown or hidden for every type.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	
       ParentHolder pViewHolder;
       

       if (convertView==null) {
       	convertView=mGroupInflater.inflate(R.layout.item_conmsg_p1, null);
       	pViewHolder=new ParentHolder();
       	pViewHolder.p1_item_title=(TextView) convertView.findViewById(R.id.p1_item_title);
       	pViewHolder.p1_item_title2=(TextView) convertView.findViewById(R.id.p1_item_title2);
           pViewHolder.conmsg_phonelist=(LinearLayout) convertView.findViewById(R.id.conmsg_phonelist);
           pViewHolder.conmsg_remarks=(LinearLayout) convertView.findViewById(R.id.conmsg_remarks);
           pViewHolder.conmsg_remarksList=(LinearLayout) convertView.findViewById(R.id.conmsg_remarksList);
       	pViewHolder.followMsg=(LinearLayout) convertView.findViewById(R.id.p1_item_followMsg);
       	pViewHolder.p1_item_mind=(TextView) convertView.findViewById(R.id.p1_item_mind);
       	pViewHolder.p1_item_source=(TextView) convertView.findViewById(R.id.p1_item_source);
       	pViewHolder.p1_item_ftime=(TextView) convertView.findViewById(R.id.p1_item_ftime);
       	pViewHolder.p1_item_ctime=(TextView) convertView.findViewById(R.id.p1_item_ctime);
       	pViewHolder.p1_item_tabpic=(ImageView) convertView.findViewById(R.id.p1_item_tabpic);
       	convertView.setTag(pViewHolder);
       }
       else {
       	pViewHolder=(ParentHolder) convertView.getTag();
       }
       
       if (type==1) {

		   pViewHolder.p1_item_tabpic.setImageResource(R.drawable.con_msg_tabone);

		   pViewHolder.followMsg.setVisibility(View.GONE);
           pViewHolder.p1_item_title.setText("咨询时间："+listParent.get(groupPosition).getAdviceTime());
           // INVISIBLE hides the second title but keeps its space in the layout; type 2 makes it
           // visible again.
           pViewHolder.p1_item_title2.setVisibility(View.INVISIBLE);

           // The phone list is hidden when the record has no phone records, so a recycled row does
           // not show another record's phones.
           if(listParent.get(groupPosition).getListPrecords()!=null){
               pViewHolder.conmsg_phonelist.setVisibility(View.VISIBLE);
               viewUtils.createPhoneList(listParent.get(groupPosition).getListPrecords(), pViewHolder.conmsg_phonelist, context);
           }
           else {
               pViewHolder.conmsg_phonelist.setVisibility(View.GONE);
           }
           
           
       }
       else if (type==2) {

		   pViewHolder.p1_item_tabpic.setImageResource(R.drawable.con_msg_tabtwo);
           pViewHolder.conmsg_phonelist.setVisibility(View.GONE);
           pViewHolder.p1_item_title2.setVisibility(View.VISIBLE);

           pViewHolder.p1_item_title.setText("状态："+listParent.get(groupPosition).getFollowState());
           
           pViewHolder.followMsg.setVisibility(View.VISIBLE);
       	pViewHolder.p1_item_mind.setText(listParent.get(groupPosition).getAdviceMind());
       	pViewHolder.p1_item_source.setText(listParent.get(groupPosition).getAdviceSource());
       	// A missing follow time shows the placeholder 无 instead of leaving the previous row's
       	// value.
       	if (listParent.get(groupPosition).getFollowTime()!=null) {
       		pViewHolder.p1_item_ftime.setText(listParent.get(groupPosition).getFollowTime());
       	}
       	else {
       		pViewHolder.p1_item_ftime.setText("无");
       	}
       	pViewHolder.p1_item_ctime.setText(listParent.get(groupPosition).getCreateTime());
           
           
           
       }

       // Remarks apply to both types; a null list hides the whole remarks block.
       if(listParent.get(groupPosition).getListremarks()!=null){
           pViewHolder.conmsg_remarks.setVisibility(View.VISIBLE);
           viewUtils.createRemarksList(listParent.get(groupPosition).getListremarks(), pViewHolder.conmsg_remarksList, context);
       }
       else {
       	pViewHolder.conmsg_remarks.setVisibility(View.GONE);
       }

        return convertView;
    }
    
    
    /**
     * Ids are positions, which shift when the data changes, so they are declared unstable.
     */
    public boolean hasStableIds() {
        return false;
    }
    
    
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    
    /**
     * Child views of a group row, cached in its tag.
     */
    class ParentHolder{
        private TextView p1_item_title,p1_item_title2,p1_item_mind,p1_item_source;
        private TextView p1_item_ftime,p1_item_ctime;
        private LinearLayout followMsg,conmsg_phonelist,conmsg_remarks,conmsg_remarksList;
        private ImageView p1_item_tabpic;
    }
    
    
    /**
     * Button views of a child row, cached in its tag.
     */
    class ChildHolder{
        private LinearLayout btnOne,btnTwo,btnThr;
        private TextView btnLine,btn_secline;
    }

	@Override
	public void onClick(View v) {

	}

}
