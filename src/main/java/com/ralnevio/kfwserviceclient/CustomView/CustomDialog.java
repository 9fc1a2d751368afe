/*
 * Two-button dialog whose message, labels and listeners are set before it is shown; onCreate
 * inflates dialog_custom and copies them into the views. Text is applied only in onCreate, so
 * later text changes do not reach the screen. Listeners are read at click time and can be swapped
 * at any moment.
 */
package com.ralnevio.kfwserviceclient.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.R;

public class CustomDialog extends Dialog {

    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    private TextView yesView, noView, msgView;
    private String msgStr, yesStr, noStr;
    private Context context = null;

    public CustomDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_custom);
        // Neither button dismisses the dialog, so each listener must close it itself; touches
        // outside do not close it either.
        setCanceledOnTouchOutside(false);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        yesView = (TextView) findViewById(R.id.dialog_yes);
        noView = (TextView) findViewById(R.id.dialog_no);
        msgView = (TextView) findViewById(R.id.dialog_msg);

    }

    private void initData() {

        // A null field keeps the text defined in the layout.
        if (msgStr != null) {
            msgView.setText(msgStr);
        }

        if (yesStr != null) {
            yesView.setText(yesStr);
        }
        if (noStr != null) {
            noView.setText(noStr);
        }
    }

    /**
     * Takes effect only if called before the dialog is first created.
     */
    public void setMessage(String message) {

        msgStr = message;
    }


    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        //设置取消按钮被点击后，向外界提供监听
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }


    /**
     * A null label keeps the previous label; a null listener makes that button do nothing.
     */
    public void setNoOnclickListener(String label, onNoOnclickListener onNoOnclickListener) {
        if (label != null) {
            noStr = label;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    public void setYesOnclickListener(String label, onYesOnclickListener onYesOnclickListener) {
        if (label != null) {
            yesStr = label;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public interface onYesOnclickListener {
        public void onYesClick();
    }

    public interface onNoOnclickListener {
        public void onNoClick();
    }
}
