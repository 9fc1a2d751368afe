/*
 * 友盟推送 (Umeng push) 的替身（本项目自写）：消息到达时生成要显示的通知。
 * Stand-in for Umeng push written for this project: the base builds a plain notification from the
 * message's title and text; PushAgent.deliver posts it.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Only getNotification; Umeng's handler also has dealWithCustomMessage.
 */
public class UmengMessageHandler {

    @SuppressWarnings("deprecation")
    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.title)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }
}
