/*
 * Shows a full-screen popup with a customer's start details (name, mobile, email, count, area,
 * description, invoice and notice) and a call button. The directllycontact value chosen at
 * construction decides the button's mode: "0" hides the call label, swaps in a disabled image and
 * makes the button just close the popup; any other value dials the customer's mobile when the SIM
 * is ready and shows an error toast otherwise. showAsDropDown and dismiss control visibility, and
 * the string list, adapter and item listener follow the same pattern as in KFWCallServiceView.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Model.KFWModel_popItem;
import com.ralnevio.kfwserviceclient.Model.KFWModel_startInfo;
import com.ralnevio.kfwserviceclient.R;

import java.util.ArrayList;

public class KFWCallphoneView implements
        AdapterView.OnItemClickListener {
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private ArrayList<String> itemList = new ArrayList<String>();
    private Context context;
    /**
     * Kept as a field so the click handler can read the mobile number later, when the call is
     * placed.
     */
    private KFWModel_startInfo startInfo;
    private OnItemClickListener listener;
    int select_item;


    public KFWCallphoneView(final Context context_tmp, KFWModel_startInfo info)

    {
        context = context_tmp;
        startInfo = info;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.view_callphone, null);
        View home = view.findViewById(R.id.cp_content);
        TextView name = (TextView) view.findViewById(R.id.call_name);
        name.setText("姓名：" + startInfo.getRealname());
        TextView phone = (TextView) view.findViewById(R.id.call_phone);
        phone.setText("手机：" + startInfo.getMobile());
        TextView email = (TextView) view.findViewById(R.id.call_email);
        email.setText("邮箱：" + startInfo.getEmail());
        TextView count = (TextView) view.findViewById(R.id.call_count);
        // The count is shown with the 个 unit suffix, for example 3 becomes "3个".
        count.setText(startInfo.getNum() + "个");
        TextView location = (TextView) view.findViewById(R.id.call_location);
        location.setText(startInfo.getAreatitle());
        TextView description = (TextView) view.findViewById(R.id.cp_descripution);
        description.setText(startInfo.getDescription());
        TextView fapiao = (TextView) view.findViewById(R.id.call_fapiao);
        fapiao.setText(startInfo.getInvoice());
        TextView beizhu = (TextView) view.findViewById(R.id.call_beizhu);
        beizhu.setText(startInfo.getProvidernotice());

        ImageButton button_call = (ImageButton) view.findViewById(R.id.cp_buttoncall);
        // Compared as a string, so the value must be non-null; only the exact text "0" selects the
        // disabled mode.
        if (startInfo.getDirectllycontact().equals("0")) {
            TextView tx_cp=(TextView)view.findViewById(R.id.cp_call);
            tx_cp.setVisibility(View.GONE);
            // 禁用拨号
            button_call.setImageDrawable(context_tmp.getResources().getDrawable(R.drawable.no_callphone_btn));
            button_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the disabled mode the call button behaves like the back button.
                    dismiss();
                }
            });
        } else {
            button_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a ready SIM the popup stays open with a toast; a successful call
                    // start closes it.
                    if (KFWTools.getSimState(context_tmp)) {
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel://" + startInfo.getMobile()));
                        context.startActivity(intent);
                        dismiss();
                    } else {
                        ToastView_custom toast = new ToastView_custom(context_tmp);
                        toast.showCustom(KFWActivityCenter.getInstance().getMain_activity(), context_tmp.getResources().getDrawable(R.drawable.error), "无sim卡");
                    }

                }
            });
        }

        // An empty listener makes the content area clickable so taps on it are consumed and do not
        // reach the views behind it.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageButton button_back = (ImageButton) view.findViewById(R.id.cp_back);
        // Sets the back button background to 205 of 255, about 80% opaque.
        button_back.getBackground().setAlpha(205);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Looks up the same notice view as beizhu above; the scrolling movement method lets long
        // notice text scroll inside its TextView.
        TextView textView_beizhu = (TextView) view.findViewById(R.id.call_beizhu);
        textView_beizhu.setMovementMethod(new ScrollingMovementMethod());
        TextView textView_description = (TextView) view.findViewById(R.id.cp_descripution);
        // Likewise lets a long description scroll within its view.
        textView_description.setMovementMethod(new ScrollingMovementMethod());

        DisplayMetrics dm = context_tmp.getApplicationContext().getResources()
                .getDisplayMetrics();
        int widthSize = dm.widthPixels;
        int heightSize = dm.heightPixels;

        // Covers the whole screen, using the application context's pixel size.
        popupWindow = new PopupWindow(view, widthSize, heightSize);

        // A transparent background drawable is needed on older platform versions for outside
        // touches and the back key to close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    /**
     * Forwards the position to the listener if one is set, then always dismisses.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (listener != null) {
            listener.onItemClick(position);
        }
        dismiss();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Renders itemList rows with item_popmenu and highlights the row at select_item, which keeps
     * its default of 0 because nothing here assigns it.
     */
    private final class PopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A view is inflated only when none is recycled; the holder in its tag avoids repeat
            // lookups.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_popmenu, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.groupItem = (TextView) convertView
                        .findViewById(R.id.menu_content);
                holder.imageItem = (ImageView) convertView
                        .findViewById(R.id.menu_sign);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.groupItem.setText(itemList.get(position));
            if (position == select_item) {
                holder.groupItem.setTextColor(context.getResources().getColor(R.color.popMenu_select));
                holder.imageItem.setImageDrawable(context.getResources().getDrawable(R.drawable.popmenu_try));
            } else {
                holder.groupItem.setTextColor(context.getResources().getColor(R.color.color_white));
                // Clears any selection mark left on a recycled row.
                holder.imageItem.setImageDrawable(null);

            }
            return convertView;
        }

        private final class ViewHolder {
            TextView groupItem;
            ImageView imageItem;
        }

    }

    /**
     * Appends string values in order and keeps duplicates; a null list throws
     * NullPointerException.
     */
    public void addItems(ArrayList<KFWModel_popItem> array_data) {
        for (KFWModel_popItem s : array_data) {
            itemList.add(s.getString_value());
        }
    }

    public void addItem(String item) {
        itemList.add(item);
    }

    public void showAsDropDown(View parent) {
        DisplayMetrics dm = new DisplayMetrics();

        float density = context.getResources().getDisplayMetrics().density;
        // Converts 70 dp to pixels; at density 3.0 this gives 210 px, the distance the popup is
        // raised above the anchor's bottom edge.
        int px = (int) (70 * density);
        popupWindow.showAsDropDown(parent, 0, -px);
        // Set after showing, so update() below applies them to the visible window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
