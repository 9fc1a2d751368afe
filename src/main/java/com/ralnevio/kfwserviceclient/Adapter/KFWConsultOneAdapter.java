/*
 * Feeds an animated expandable list of consultation customers: each group row shows one
 * KFWModelConsult, and each child row under it holds action buttons for that customer. The int
 * type given at construction stays fixed and picks the group layout, the fields bound, the status
 * icon and which child buttons show. Group rows read straight from listParent by position, while
 * child rows ignore childPosition and act only on their group's customer. Button clicks start a
 * remarks screen, a message screen or the phone dialer, passing ids read from the same model at
 * click time.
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

import com.ralnevio.kfwserviceclient.Activity.KFWConsultMsgActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWConsultRemarksActivity;
import com.ralnevio.kfwserviceclient.Lib.AnimatedExpandableListView;
import com.ralnevio.kfwserviceclient.Model.KFWModelConsult;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWViewUtils;

import java.util.List;
import java.util.Map;

/**
 * The group count comes from listParent, while each group's child count is the size of its model's
 * btnList, so a group with an empty btnList expands to nothing.
 */
public class KFWConsultOneAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private LayoutInflater mGroupInflater;
    private LayoutInflater mChildInflater;

    /**
     * Shared by every group and child binding and by the click listeners, which read it again at
     * click time rather than holding copies.
     */
    private List<KFWModelConsult> listParent = null;    // 分组

    private List<String> listChild = null;            // 子选项
    private Context context = null;                    // 引用对象
    /**
     * Set once in the constructor: 1 selects the phone-record group layout, while 0, 2 and 3
     * select the standard layout with different icons, and 3 also hides the time and the remarks
     * button.
     */
    private int type = 0;                            // 咨询类型
    private KFWViewUtils viewUtils = null;
    private int clickGroup = 0;

    /**
     * A null context leaves every field null; getGroupCount then reports zero groups, so the list
     * stays empty instead of failing on the missing inflaters.
     */
    public KFWConsultOneAdapter(Context context, List<KFWModelConsult> groupArray, int type) {
        if (context != null) {
            this.context = context;
            this.listParent = groupArray;
            this.type = type;
            mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mChildInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.viewUtils = new KFWViewUtils();
        }
    }

    public Object getChild(int groupPosition, int childPosition) {
        return listParent.get(groupPosition).getBtnList().get(childPosition);
    }

    /**
     * Every child index below this count gets the same button row, since getRealChildView never
     * reads childPosition.
     */
    public int getRealChildrenCount(int groupPosition) {
        return listParent.get(groupPosition).getBtnList().size();
    }

    public int getRealChildTypeCount() {
        return super.getRealChildTypeCount();
    }

    @Override
    public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled view keeps the holder made when it was first inflated, so the findViewById
        // calls run once per row view.
        final ChildHolder cViewHolder;
        if (convertView == null) {
            convertView = mChildInflater.inflate(R.layout.itemconsult_c, null);
            cViewHolder = new ChildHolder();
            cViewHolder.btnOne = (LinearLayout) convertView.findViewById(R.id.btn_add);
            cViewHolder.btnTwo = (LinearLayout) convertView.findViewById(R.id.btn_detail);
            cViewHolder.btnThr = (LinearLayout) convertView.findViewById(R.id.btn_call);
            cViewHolder.btnLine = (TextView) convertView.findViewById(R.id.cItem_line);
            cViewHolder.btn_secline = (TextView) convertView.findViewById(R.id.btn_secline);
            convertView.setTag(cViewHolder);
        } else {
            cViewHolder = (ChildHolder) convertView.getTag();
        }
        // Listeners are set again on every bind so that a recycled row acts on its current
        // groupPosition, not on the group it was first built for.
        cViewHolder.btnOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, KFWConsultRemarksActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putInt("userid", listParent.get(groupPosition).getCusUserId());
                if (type == 1) {
                    List<Map<String, String>> precords = listParent.get(groupPosition).getListPrecords();
                    // Joins the tid of each phone record with commas; records with tids 5 and 9
                    // give "5,9," before trimming and "5,9" after, and no records leave it empty.
                    String tid = "";
                    for (int i = 0; i < precords.size(); i++) {
                        tid += precords.get(i).get("tid") + ",";
                    }
                    // drop the trailing comma
                    if (tid.length() > 0) {
                        tid = tid.substring(0, tid.length() - 1);
                    }
                    bundle.putString("tid", tid);
                    bundle.putInt("workid", 0);
                } else {
                    // Types other than 1 pass tid "0" with the customer's work id, so the remarks
                    // screen receives either a tid list with workid 0, or tid "0" with a work id.
                    bundle.putString("tid", "0");
                    bundle.putInt("workid", listParent.get(groupPosition).getCusWorkId());
                }
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        cViewHolder.btnTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, KFWConsultMsgActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("userid", listParent.get(groupPosition).getCusUserId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        cViewHolder.btnThr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The standard dial action opens the dialer with the number filled in from the
                // tel: URI; it does not place the call.
                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                Uri data = Uri.parse("tel:" + listParent.get(groupPosition).getCusPhone());
                phoneIntent.setData(data);
                context.startActivity(phoneIntent);
            }
        });

        // Visibility is set on both branches each time, because a recycled row may carry the
        // states of an earlier bind for a different group.
        if (type == 3) {
            cViewHolder.btnOne.setVisibility(View.GONE);
            cViewHolder.btnLine.setVisibility(View.GONE);
            // A phone number containing an asterisk is treated as masked: the message and call
            // buttons and their divider are hidden, leaving a type 3 row with no visible button.
            if (listParent.get(groupPosition).getCusPhone().indexOf("*") >= 0) {
                cViewHolder.btnTwo.setVisibility(View.GONE);
                cViewHolder.btnThr.setVisibility(View.GONE);
                cViewHolder.btn_secline.setVisibility(View.GONE);
            } else {
                cViewHolder.btnTwo.setVisibility(View.VISIBLE);
                cViewHolder.btnThr.setVisibility(View.VISIBLE);
                cViewHolder.btn_secline.setVisibility(View.VISIBLE);
            }
        } else {
            cViewHolder.btnOne.setVisibility(View.VISIBLE);
            cViewHolder.btnLine.setVisibility(View.VISIBLE);
            // For types other than 3, a masked number also hides btnLine, so it depends on btnLine
            // being set here, after the VISIBLE call just above.
            if (listParent.get(groupPosition).getCusPhone().indexOf("*") >= 0) {
                cViewHolder.btnTwo.setVisibility(View.GONE);
                cViewHolder.btnLine.setVisibility(View.GONE);
                cViewHolder.btnThr.setVisibility(View.GONE);
                cViewHolder.btn_secline.setVisibility(View.GONE);
            } else {
                cViewHolder.btnTwo.setVisibility(View.VISIBLE);
                cViewHolder.btnLine.setVisibility(View.VISIBLE);
                cViewHolder.btnThr.setVisibility(View.VISIBLE);
                cViewHolder.btn_secline.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public Object getGroup(int groupPosition) {
        return listParent.get(groupPosition);
    }

    public int getGroupCount() {
        return listParent != null ? listParent.size() : 0;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Row views are recycled only within this adapter, whose type never changes, so a tagged
     * holder always matches the layout that type selects.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ParentHolder pViewHolder;
        if (convertView == null) {
            // The phone-record layout fills only the name, time and phone-list fields; the other
            // holder fields stay null and are never touched on this path.
            if (type == 1) {
                convertView = mGroupInflater.inflate(R.layout.itemconsult_p2, null);
                pViewHolder = new ParentHolder();
                pViewHolder.nameText = (TextView) convertView.findViewById(R.id.p2Item_name);
                pViewHolder.timeText = (TextView) convertView.findViewById(R.id.p2Item_time);
                pViewHolder.add_phonelist = (LinearLayout) convertView.findViewById(R.id.add_phonelist);
                convertView.setTag(pViewHolder);
            } else {
                convertView = mGroupInflater.inflate(R.layout.itemconsult_p, null);
                pViewHolder = new ParentHolder();
                pViewHolder.nameText = (TextView) convertView.findViewById(R.id.pItem_name);
                pViewHolder.mindText = (TextView) convertView.findViewById(R.id.pItem_mind);
                pViewHolder.sourceText = (TextView) convertView.findViewById(R.id.pItem_source);
                pViewHolder.timeText = (TextView) convertView.findViewById(R.id.pItem_time);
                pViewHolder.stateText = (TextView) convertView.findViewById(R.id.pItem_state);
                pViewHolder.snameText = (TextView) convertView.findViewById(R.id.pItem_sour_name);
                pViewHolder.sremarkText = (TextView) convertView.findViewById(R.id.pItem_source_remark);
                pViewHolder.pItem_sign = (ImageView) convertView.findViewById(R.id.pItem_sign);
                convertView.setTag(pViewHolder);
            }
        } else {
            pViewHolder = (ParentHolder) convertView.getTag();
        }

        if (type == 1) {
            pViewHolder.nameText.setText(this.listParent.get(groupPosition).getCusName() + " " + this.listParent.get(groupPosition).getCusPhone());
            pViewHolder.timeText.setText(this.listParent.get(groupPosition).getCusTime());
            // The group's phone records are passed, with the row's container and the context, to
            // createPhoneList on every bind.
            this.viewUtils.createPhoneList(this.listParent.get(groupPosition).getListPrecords(), pViewHolder.add_phonelist, context);
        } else {
            if (this.listParent.size() > 0) {
                pViewHolder.nameText.setText(this.listParent.get(groupPosition).getCusName() + " " + this.listParent.get(groupPosition).getCusPhone());
                pViewHolder.mindText.setText(this.listParent.get(groupPosition).getCusMind());
                pViewHolder.sourceText.setText(this.listParent.get(groupPosition).getCusSource());
                pViewHolder.timeText.setText(this.listParent.get(groupPosition).getCusCreateTime());
                pViewHolder.stateText.setText(this.listParent.get(groupPosition).getCusStatetitle());
                pViewHolder.sremarkText.setText(this.listParent.get(groupPosition).getCusSremarks());
                // Types 0 and 2 differ only in the status icon; type 3 also hides the creation
                // time.
                if (type == 0) {
                    pViewHolder.pItem_sign.setImageResource(R.drawable.new_consult_sign);
                } else if (type == 2) {
                    pViewHolder.pItem_sign.setImageResource(R.drawable.stay_consult_sign);
                } else if (type == 3) {
                    pViewHolder.timeText.setVisibility(View.GONE);
                    pViewHolder.pItem_sign.setImageResource(R.drawable.end_consult_sign);
                }
            }
        }

        return convertView;
    }

    /**
     * Group and child ids are plain positions that shift when listParent changes, so they are
     * declared unstable.
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returning true lets child rows take clicks; the group last checked is kept in clickGroup.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        clickGroup = groupPosition;
        return true;
    }


    class ParentHolder {
        private TextView nameText;
        private TextView mindText;
        private TextView sourceText;
        private TextView timeText;
        private TextView snameText;
        private TextView stateText;
        private TextView sremarkText;
        private LinearLayout add_phonelist;
        private ImageView pItem_sign;
    }

    /**
     * Holds the three button layouts and the two divider text views of one child row.
     */
    class ChildHolder {
        private LinearLayout btnOne;
        private LinearLayout btnTwo;
        private LinearLayout btnThr;
        private TextView btnLine;
        private TextView btn_secline;
    }
}
