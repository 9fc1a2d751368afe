/*
 * Shows a full-screen popup of reject-reason buttons for one order and reports the chosen reason
 * to a Rejecter. The constructor stores the callback and order index, inflates the layout and
 * routes every button to onClick. Buttons one to three map to the codes "1", "2" and "3", close
 * the popup and then call rejectOrderFromNetwork with that code and the stored index. The back
 * button and the fourth button only close the popup without calling back.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.ralnevio.kfwserviceclient.R;

import java.util.ArrayList;

public class KFWRejectView implements   AdapterView.OnItemClickListener,View.OnClickListener {
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private ArrayList<String> itemList;
    private Context context;
    private OnItemClickListener listener;
    int select_item;
    private Rejecter rejecter;

    /** 收到拒绝原因的适配器（KFWAdapter_mainOne、KFWAdapter_Expand_one） */
    public interface Rejecter {
        void rejectOrderFromNetwork(String type, int index);
    }


    /**
     * The order index should match a position the Rejecter understands, because it is returned
     * unchanged with each reason code.
     */
    public KFWRejectView( Context context_tmp, Rejecter rejecter_tmp ,int index)

    {
        context = context_tmp;
        rejecter=rejecter_tmp;
        // Position of the order in rejecter, passed back with the reason code.
        select_item=index;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.view_rejectorder, null);

        Button one=(Button)view.findViewById(R.id.rj_one);
        Button two=(Button)view.findViewById(R.id.rj_two);
        Button three=(Button)view.findViewById(R.id.rj_three);
        Button four=(Button)view.findViewById(R.id.rj_four);
        ImageButton button_back=(ImageButton)view.findViewById(R.id.rj_back);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        button_back.setOnClickListener(this);

        DisplayMetrics dm = context_tmp.getApplicationContext().getResources()
                .getDisplayMetrics();
        int widthSize = dm.widthPixels;
        int heightSize = dm.heightPixels;

        popupWindow = new PopupWindow(view, widthSize, heightSize);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    /**
     * Each reason button maps to a code and continues past the switch; back and the fourth button
     * return early, so the Rejecter is not called for them.
     */
    @Override
    public void onClick(View v) {
        String type=new String();
        switch (v.getId()) {
            case R.id.rj_back:
                dismiss();
                return;
            case R.id.rj_one:
                type="1";
                break;
            case R.id.rj_two:
                type="2";
                break;
            case R.id.rj_three:
                type="3";
                break;
            case R.id.rj_four:
                dismiss();
                return;
            // An unrecognised id leaves the code unassigned but still reaches the dismiss and
            // callback below.
            default:
                break;
        }
        // The popup is closed before the callback runs, so it is already gone when
        // rejectOrderFromNetwork is called.
        dismiss();
        rejecter.rejectOrderFromNetwork(type,select_item);
    }
    /**
     * Forwards the position to the listener if one is set, then always dismisses; nothing in this
     * class registers itself as an item-click target.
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

    public void showAsDropDown(View parent) {
        DisplayMetrics dm = new DisplayMetrics();

        float density = context.getResources().getDisplayMetrics().density;
        // Converts 70 dp to pixels; at density 2.0 this gives 140 px, the distance the popup is
        // raised above the anchor.
        int px = (int) (70 * density);
        popupWindow.showAsDropDown(parent, 0, -px);
        // Set after showing, so update() applies them to the visible window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
