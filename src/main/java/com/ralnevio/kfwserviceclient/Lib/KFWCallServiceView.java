/*
 * Builds a full-screen popup that shows a service contact's name and mobile number with a call
 * button and a back button. The constructor inflates the layout, wires the buttons and sizes the
 * window to the screen; showAsDropDown then displays it and dismiss closes it. The call button
 * places a direct call only when the SIM is ready, and otherwise shows an error toast on the home
 * activity held by KFWActivityCenter. The string list, adapter and item listener form a separate
 * menu path that only reads itemList and select_item.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import com.ralnevio.kfwserviceclient.Model.KFWModel_clientInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_popItem;
import com.ralnevio.kfwserviceclient.R;

import java.util.ArrayList;

public class KFWCallServiceView implements
        AdapterView.OnItemClickListener {
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private ArrayList<String> itemList = new ArrayList<String>();
    private Context context;
    private OnItemClickListener listener;
    int select_item;
    private String tel = "";


    public KFWCallServiceView(final Context context_tmp,final KFWModel_clientInfo clientInfo)

    {
        context = context_tmp;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.view_callservice, null);
        View home = view.findViewById(R.id.cp_content);
        // An empty click listener still makes the content area clickable, so taps on it are
        // consumed and do not reach the views behind it.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageButton button_back = (ImageButton) view.findViewById(R.id.cp_back);
        // The alpha range is 0 to 255, so 205 leaves the back button background about 80% opaque.
        button_back.getBackground().setAlpha(205);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageButton button_call = (ImageButton) view.findViewById(R.id.cp_buttoncall);
        // Read once at construction; both the label below and the call button use this value.
        tel = clientInfo.getAdminmobile();
        button_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fallback number is applied only when the button is tapped, so the mobile
                // label keeps whatever value was read at construction.
                if (tel == null || tel.equals("")) {
                    tel = "4001234567";
                }
                // Proceeds only when the SIM state is READY; an absent SIM or any other state
                // falls to the toast branch.
                if (KFWTools.getSimState(context_tmp)) {
                    // ACTION_CALL dials at once without opening the dialer and needs the
                    // CALL_PHONE permission. Unlike KFWCallphoneView, the popup stays open after
                    // the call starts.
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel://" + tel));
                    context.startActivity(intent);

                } else {
                    ToastView_custom toast = new ToastView_custom(context_tmp);
                    toast.showCustom(KFWActivityCenter.getInstance().getMain_activity(), context_tmp.getResources().getDrawable(R.drawable.error), "无sim卡");
                }

            }
        });

        TextView textView_name = (TextView) view.findViewById(R.id.service_name);
        textView_name.setText("姓名：" + clientInfo.getAdminname());

        TextView textView_phone = (TextView) view.findViewById(R.id.service_mobile);
        textView_phone.setText("手机：" + tel);


        DisplayMetrics dm = context_tmp.getApplicationContext().getResources()
                .getDisplayMetrics();
        int widthSize = dm.widthPixels;
        int heightSize = dm.heightPixels;

        // Sized to the full screen in pixels, for example 1080 × 1920, so the popup covers the
        // whole display.
        popupWindow = new PopupWindow(view, widthSize, heightSize);

        // Sets a transparent background drawable; older platform versions need a background before
        // outside touches and the back key can close a PopupWindow.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    /**
     * Passes the tapped position to the listener if one is set, then always closes the popup, even
     * when no listener is registered.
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
     * Renders each itemList entry with the item_popmenu row layout. The row at select_item gets
     * the highlight colour and mark; select_item is never assigned here, so it keeps its default
     * of 0.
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
            // A new row view is inflated only when there is none to recycle; the holder is stored
            // in its tag so later calls skip the findViewById lookups.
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
                // The icon must be cleared because a recycled row may still show the selection
                // mark from an earlier position.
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
     * Appends each item's string value in order and keeps duplicates. A null list throws
     * NullPointerException when the loop starts.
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
        // Converts 68 dp to pixels; at density 2.0 this gives 136, so the popup's top sits 136 px
        // above the anchor's bottom edge.
        int px = (int) (68 * density);
        popupWindow.showAsDropDown(parent, 0, -px);
        // These flags are set after the window is shown, so the update() call that follows is
        // needed to apply them to the visible window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
