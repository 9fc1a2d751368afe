/*
 * Lists distributed customer clues in a plain list view, one KFWDisClueBean per row, with a
 * clueType fixed at construction that decides which buttons and status text each row shows. Only
 * type 0 rows can act: Return opens the refusal screen for that clue, and Follow opens a
 * confirmation dialog whose confirm button sends a follow request. When the server answers that
 * request with code "1", the clue is removed from the list and the list redraws. The context is
 * used both to start screens and, cast to Activity, for the network call.
 */
package com.ralnevio.kfwserviceclient.Adapter.disclue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.dispatch.KFWClueRefuseActivity;
import com.ralnevio.kfwserviceclient.CustomView.CustomDialog;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.beancule.KFWDisClueBean;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KFWAdapterFollow extends BaseAdapter {

    private Context context = null;
    private List<KFWDisClueBean> list = null;
    /**
     * 0 shows the return and follow buttons, 1 and 2 hide both, and 3 hides both and shows the
     * return time and review state; any other value leaves the buttons as the layout declares
     * them.
     */
    private int clueType = 0;
    /**
     * Replaced on every Follow tap; the dialog's buttons dismiss whichever dialog this field holds
     * when they are pressed.
     */
    private CustomDialog dialog = null;

    public KFWAdapterFollow(Context context, List<KFWDisClueBean> list, int clueType) {
        this.context = context;
        this.list = list;
        this.clueType = clueType;
    }

    /**
     * Caches the seven text views and two buttons of one row so findViewById runs only when a view
     * is first inflated.
     */
    class ViewHolder {
        TextView listItem_name;
        TextView listItem_area;
        TextView listItem_product;
        TextView listItem_supplement;
        TextView listItem_time1;
        TextView listItem_time1_t;
        TextView listItem_time2;
        Button listItem_btnReturn;
        Button listItem_btnFollow;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // list must be non-null; it is stored as given, so removals in followOperation shrink the
        // caller's list too.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_cluefollow, null);
            holder.listItem_name = (TextView) convertView.findViewById(R.id.listItem_name);
            holder.listItem_area = (TextView) convertView.findViewById(R.id.listItem_area);
            holder.listItem_product = (TextView) convertView.findViewById(R.id.listItem_product);
            holder.listItem_supplement = (TextView) convertView.findViewById(R.id.listItem_supplement);
            holder.listItem_time1 = (TextView) convertView.findViewById(R.id.listItem_time1);
            holder.listItem_time2 = (TextView) convertView.findViewById(R.id.listItem_time2);
            holder.listItem_btnReturn = (Button) convertView.findViewById(R.id.listItem_btnReturn);
            holder.listItem_btnFollow = (Button) convertView.findViewById(R.id.listItem_btnFollow);
            holder.listItem_time1_t = (TextView) convertView.findViewById(R.id.listItem_time1_t);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.listItem_name.setText(list.get(position).getCustomerName());
        holder.listItem_area.setText(list.get(position).getIntentionArea());
        holder.listItem_product.setText(list.get(position).getIntentionProduct());
        holder.listItem_supplement.setText(list.get(position).getIntentionSupplement());
        holder.listItem_time1.setText(list.get(position).getDistributionTime());
        holder.listItem_time2.setText(list.get(position).getFailureTime());
        // Set before the switch as the default label; case 3 replaces it and the distribution time
        // with return values.
        holder.listItem_time1_t.setText("分配时间:");
        switch (clueType) {
            case 0:
                holder.listItem_btnReturn.setVisibility(View.VISIBLE);
                holder.listItem_btnFollow.setVisibility(View.VISIBLE);
                holder.listItem_btnReturn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent refIntent = new Intent(context, KFWClueRefuseActivity.class);
                        Bundle bundle = new Bundle();
                        // refType 2 and the clue id, sent as a string, are the extras the refusal
                        // screen receives for this clue.
                        bundle.putInt("refType", 2);
                        bundle.putString("clueWorkId", list.get(position).getClueId() + "");
                        refIntent.putExtras(bundle);
                        context.startActivity(refIntent);
                    }
                });

                holder.listItem_btnFollow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the confirmation with dialog type 0, the only type whose confirm
                        // button acts, for the clue at this row's position.
                        setShowDialog("确认跟进", "再想想", "确认跟进该客户的线索吗？", 0, position);
                    }
                });
                break;
            case 1:
                holder.listItem_btnReturn.setVisibility(View.GONE);
                holder.listItem_btnFollow.setVisibility(View.GONE);
                break;
            case 2:
                holder.listItem_btnReturn.setVisibility(View.GONE);
                holder.listItem_btnFollow.setVisibility(View.GONE);
                break;
            case 3:
                holder.listItem_btnReturn.setVisibility(View.GONE);
                holder.listItem_btnFollow.setVisibility(View.GONE);
                holder.listItem_time1_t.setText("退回时间:");
                holder.listItem_time1.setText(list.get(position).getReturntime());
                // getClueState must hold an integer string, or parseInt throws; state 1 shows
                // under review, 2 a reasonable return and any other number an unreasonable one,
                // each in its own color.
                if (Integer.parseInt(list.get(position).getClueState()) == 1) {
                    holder.listItem_time2.setText("审核中");
                    holder.listItem_time2.setTextColor(context.getResources().getColor(R.color.kfw_color_v));
                } else if (Integer.parseInt(list.get(position).getClueState()) == 2) {
                    holder.listItem_time2.setText("合理退回");
                    holder.listItem_time2.setTextColor(context.getResources().getColor(R.color.kfw_color_t));
                } else {
                    holder.listItem_time2.setText("不合理退回");
                    holder.listItem_time2.setTextColor(context.getResources().getColor(R.color.kfw_color_p));
                }
                break;
        }
        return convertView;
    }

    private void setShowDialog(String yStr, String nStr, String mStr, final int type, final int position) {
        final KFWDisClueBean bean = list.get(position);
        // A new dialog is built for each call and stored in the field that the listeners dismiss.
        this.dialog = new CustomDialog(context);
        this.dialog.setMessage(mStr);
        this.dialog.setYesOnclickListener(yStr, new CustomDialog.onYesOnclickListener() {
            public void onYesClick() {
                if (type == 0) {
                    // Operation code 3 is the follow request, for the clue captured when the
                    // dialog opened.
                    followOperation(3, bean.getClueId(), bean);
                }
                dialog.dismiss();
            }
        });

        this.dialog.setNoOnclickListener(nStr, new CustomDialog.onNoOnclickListener() {
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        // The feature is requested before show so that the dialog's window is created without a
        // title bar.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.show();
    }

    /**
     * Builds the follow URL from the operation and clue id, then issues a GET; context must be an
     * Activity, or the cast throws ClassCastException before any request is made.
     */
    private void followOperation(int operationType, String workid, final KFWDisClueBean bean) {
        KFWNetworkCenter.getInstance();
        String string_url = KFWNetworkCenter.getInstance().getFollowOperation(context, operationType, workid);
        KFWGetDataUtils.methodGet(string_url, context, (Activity) context, new KFWGetDataUtils.HandleResult() {
            // The data callbacks are unused here; only returnCode acts on the reply.
            @Override
            public JSONObject returnData(JSONObject jsonObject) {
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jsonArray) {
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jsonObject) {
                // A reply missing msg or code throws inside the try and is only printed, so the
                // row stays and no toast shows; codes other than "1" also change nothing.
                try {
                    String string_msg = jsonObject.getString("msg");
                    // Only code "1" removes the row. It is removed as the clue itself, not by its
                    // index, since other replies may have shrunk the list while this one ran.
                    if (jsonObject.getString("code").equals("1")) {
                        ToastView_custom tv = new ToastView_custom(context);
                        tv.showCustom(context, string_msg);
                        list.remove(bean);
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // With no connection nothing is shown and the list is left unchanged.
            @Override
            public JSONObject returnNoConnected() {
                return null;
            }
        });
    }

}
