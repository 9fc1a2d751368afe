/*
 * 友盟推送 (Umeng push) 的替身（本项目自写）：用户点击通知时的处理，基类什么也不做。
 * Stand-in for Umeng push written for this project; PushAgent.deliver(msg, true) calls it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
