/*
 * Shows a toast with a custom layout and the given text, then cancels it after about 500 ms
 * through handler message 1. The three showCustom overloads differ only in how they get a
 * LayoutInflater. Each overload cancels the toast held in mToast, replaces it, and reschedules the
 * cancel message, so only the newest toast's timer remains pending.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.kfwserviceclient.R;

public class ToastView_custom extends View
{
    /**
     * The one toast this instance can still cancel; each showCustom call replaces it.
     */
    private Toast mToast;

    /**
     * 消息处理
     */
    private Handler m_Handler = new Handler()
    {
        // Because the Handler is built without a looper argument, it runs on the looper of the
        // thread that built this object, so that thread must have one; message 1 is the only one
        // acted on.
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 1://定时器
                    // Cancels whichever toast mToast holds now; a new call cancels the older toast
                    // and its pending message, so each toast gets its own 500 ms.
                    cancelToast();
                    break;
                default:
                    break;
            }
        }
    };

    public ToastView_custom(Context context)
    {
        super(context);

    }

    /**
     * 显示自定义提示
     *
     * @param activity       上下文
     * @param string_content
     */
    public void showCustom(Activity activity, Drawable drawable_sign, String string_content)
    {
        // The drawable argument is not read; apart from that, this behaves like the other
        // overloads.
        View view_custom = activity.getLayoutInflater().inflate(R.layout.toast_custom, null);

        // Cancels any toast still showing from an earlier call before the reference is replaced,
        // so toasts do not stack.
        cancelToast();
        mToast = new Toast(activity);

        mToast.setView(view_custom);

        mToast.show();

        //定时器0.5秒后消失
        Message delayMsg = m_Handler.obtainMessage(1);
        // obtainMessage only builds the message and does not queue it, so this removes only an
        // earlier pending cancel, which would otherwise cut the new toast short.
        m_Handler.removeMessages(1);
        m_Handler.sendMessageDelayed(delayMsg, 500);

        // The toast holds this same view, so setting the text after show() still changes what is
        // displayed.
        TextView textView_content = (TextView) view_custom.findViewById(R.id.toast_text);
        textView_content.setText(string_content);
    }


    /**
     * 显示自定义提示
     *
     * @param activity       上下文
     * @param string_content 显示内容
     */
    public void showCustom(Activity activity, String string_content)
    {
        // Same steps and timing as the overload above.
        View view_custom = activity.getLayoutInflater().inflate(R.layout.toast_custom, null);

        cancelToast();
        mToast = new Toast(activity);

        mToast.setView(view_custom);


        mToast.show();

        //定时器0.5秒后消失
        Message delayMsg = m_Handler.obtainMessage(1);
        m_Handler.removeMessages(1);
        m_Handler.sendMessageDelayed(delayMsg, 500);

        TextView textView_content = (TextView) view_custom.findViewById(R.id.toast_text);
        textView_content.setText(string_content);
    }


    /**
     * 显示自定义提示
     *
     * @param activity       上下文
     * @param string_content 显示内容
     */
    public void showCustom(Context activity, String string_content)
    {

        // With only a Context, the inflater comes from LayoutInflater.from instead of from an
        // Activity.
        View view_custom = LayoutInflater.from(activity).inflate(R.layout.toast_custom, null);

        cancelToast();
        mToast = new Toast(activity);

        mToast.setView(view_custom);


        mToast.show();

        //定时器0.5秒后消失
        Message delayMsg = m_Handler.obtainMessage(1);
        m_Handler.removeMessages(1);
        m_Handler.sendMessageDelayed(delayMsg, 500);

        TextView textView_content = (TextView) view_custom.findViewById(R.id.toast_text);
        textView_content.setText(string_content);
    }

    /**
     * Does nothing before the first toast, while mToast is still null.
     */
    public void cancelToast()
    {
        if (mToast == null)
            return;
        mToast.cancel();
    }
}
