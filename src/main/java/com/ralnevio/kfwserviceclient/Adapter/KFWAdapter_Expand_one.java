/*
 * Backs the new-order tab of the order list. Each group is one order from mItems. Every group gets
 * the same children from childArray, each drawn as an action row whose begin and reject buttons
 * are bound to that group's order. Begin fetches start info and shows KFWCallphoneView. Reject
 * opens KFWRejectView, which calls back rejectOrderFromNetwork with a reason and the group index.
 * After either request succeeds, the fragment reloads tab 0, and reloadData swaps in the new list.
 */
package com.ralnevio.kfwserviceclient.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Fragment.KFWOrderFragment;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.AnimatedExpandableListView;
import com.ralnevio.kfwserviceclient.Lib.KFWCallphoneView;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWRejectView;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_order;
import com.ralnevio.kfwserviceclient.Model.KFWModel_startInfo;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWReplyCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单页第一个标签“新单”的可伸缩列表：一组一张订单，组下一行操作（开始、拒绝）。
 * 开始：取客户联系方式并弹出打电话视图；拒绝：选原因后提交；成功后订单页重新加载新单。
 */
public class KFWAdapter_Expand_one extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements KFWRejectView.Rejecter {

    /**
     * Used to host popups and to reach resources and network callbacks.
     */
    private KFWHomeActivity activity_self;
    private LayoutInflater mInflater;
    private ArrayList<KFWModel_order> mItems;
    /**
     * Public, and its size is the child count for every group.
     */
    public List<String> childArray;         // 每组的子行（一行操作栏）
    /**
     * Owner whose refreshData(0) reloads this tab after a begin or reject succeeds.
     */
    private KFWOrderFragment fragment;

    public KFWAdapter_Expand_one(KFWHomeActivity context, ArrayList<KFWModel_order> groups, List<String> childArray, KFWOrderFragment fragment) {
        this.activity_self = context;
        this.mInflater = LayoutInflater.from(context);
        this.mItems = groups;
        this.childArray = childArray;
        this.fragment = fragment;
    }

    // 刷新数据源（调用者再 notifyDataSetChanged）
    public void reloadData(ArrayList<KFWModel_order> objects) {
        // Only the reference changes; the list is not redrawn until notifyDataSetChanged is
        // called.
        mItems = objects;
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public KFWModel_order getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, and hasStableIds returns false, so ids follow list order.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled views are reused, and every field is set below so no data from the previous
        // order remains.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_neworder, parent, false);
        }
        KFWModel_order model_order = mItems.get(groupPosition);
        ImageView imageView_sign = (ImageView) convertView.findViewById(R.id.newOrder_sign);
        TextView textView_title = (TextView) convertView.findViewById(R.id.newOrder_title);
        // 预警类型 "0" 正常，其它为超时提醒
        if (model_order.getWarningtype().equals("0")) {
            imageView_sign.setImageResource(R.drawable.neworder_sign);
            textView_title.setTextColor(activity_self.getResources().getColor(R.color.newOrder_title));
        } else {
            imageView_sign.setImageResource(R.drawable.warn_sign);
            textView_title.setTextColor(activity_self.getResources().getColor(R.color.newOrder_warn));
        }
        textView_title.setText(model_order.getFlowsteptitle());
        ((TextView) convertView.findViewById(R.id.neworder_name)).setText("客户：" + model_order.getRealname());
        ((TextView) convertView.findViewById(R.id.neworder_ptype)).setText("类型：" + model_order.getTitle());
        ((TextView) convertView.findViewById(R.id.neworder_receive)).setText("预计收益：" + model_order.getPreincome() + "元");
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // The same count applies to every group, whatever its position.
        return childArray.size();
    }

    @Override
    public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_neworder_action, parent, false);
        }
        // orderid and groupPosition are captured at bind time, and the listeners are replaced on
        // each bind, so a recycled row acts on its current order.
        final String orderid = mItems.get(groupPosition).getOrdersid();
        Button button_begin = (Button) convertView.findViewById(R.id.newOrder_begin);
        Button button_reject = (Button) convertView.findViewById(R.id.newOrder_reject);
        button_begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderInfo(orderid);
            }
        });
        button_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KFWRejectView rejectView = new KFWRejectView(activity_self, KFWAdapter_Expand_one.this, groupPosition);
                // Both popups anchor to the fragment's static list_neworder view.
                rejectView.showAsDropDown(KFWOrderFragment.list_neworder);
            }
        });
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childArray.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means tapping the action row itself does nothing; only its buttons
        // respond.
        return false;
    }

    /**
     * 开始订单：取客户联系方式，弹出打电话视图，再刷新新单
     */
    private void getOrderInfo(final String orderid) {
        // startOrderInfo builds the full GET URL for this order; KFWReplyCallBack's onOk gets the
        // reply JSON object.
        String string_url = KFWNetworkCenter.getInstance().startOrderInfo(orderid, activity_self);
        KFWNetworkCenter.getInstance().getUtils().send(HttpRequest.HttpMethod.GET, string_url, new KFWReplyCallBack(activity_self) {
            @Override
            public void onOk(JSONObject jsonObject) throws Exception {
                // The "data" object is parsed, and the order id is set on the result before the
                // call popup is built from it.
                KFWModel_startInfo startInfo = KFWJsonToData.getStartInfoJsonString(jsonObject.getJSONObject("data"));
                startInfo.setOrderId(orderid);
                KFWCallphoneView callPhone = new KFWCallphoneView(activity_self, startInfo);
                callPhone.showAsDropDown(KFWOrderFragment.list_neworder);
                // Tab 0 is reloaded right after the popup is shown, so the list refreshes while
                // the popup is open.
                fragment.refreshData(0);
            }
        });
    }

    /**
     * 拒绝订单（KFWRejectView 选好原因后调用）
     *
     * @param type  拒绝原因 "1"-"3"
     * @param index 订单所在的组
     */
    @Override
    public void rejectOrderFromNetwork(String type, int index) {
        // index is the group position that getRealChildView gave to KFWRejectView.
        String orderid = mItems.get(index).getOrdersid();
        String string_url = KFWNetworkCenter.getInstance().rejectOrder(orderid, type, activity_self);
        KFWNetworkCenter.getInstance().getUtils().send(HttpRequest.HttpMethod.GET, string_url, new KFWReplyCallBack(activity_self) {
            @Override
            public void onOk(JSONObject jsonObject) throws Exception {
                // The server's msg is shown as a success toast before the tab reloads.
                new ToastView_custom(activity_self).showCustom(activity_self, activity_self.getResources().getDrawable(R.drawable.success), jsonObject.getString("msg"));
                fragment.refreshData(0);
            }
        });
    }
}
