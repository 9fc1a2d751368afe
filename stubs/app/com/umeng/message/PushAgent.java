/*
 * 友盟推送 (Umeng push) 的替身（本项目自写）：这里连不上推送服务。register 生成并保存一个设备
 * token（44 位随机十六进制）后在主线程回调；deliver 代替推送服务把一条消息交给已设置的处理者。
 * Stand-in for Umeng push written for this project.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private Context context;
    private volatile String registrationId = "";
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler =
            new UmengNotificationClickHandler();
    private int notificationId = 0;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        } else {
            // 同一进程里应用对象可能重建（如测试），始终用最新的
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** 生成（仅一次）并保存设备 token，在主线程回调 onSuccess */
    public void register(final IUmengRegisterCallback callback) {
        // Unlike the Umeng SDK, which gets the token from the push service and can report
        // onFailure, this stub makes the token locally, keeps it for this object's life, and only
        // ever calls onSuccess.
        synchronized (this) {
            if (registrationId.length() == 0) {
                String hex = UUID.randomUUID().toString().replace("-", "")
                        + UUID.randomUUID().toString().replace("-", "");
                registrationId = hex.substring(0, 44);
            }
        }
        final String token = registrationId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /** 设备 token；register 之前为 "" */
    public String getRegistrationId() {
        return registrationId;
    }

    /** 统计应用启动：本替身无事可做 */
    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    /**
     * 替身专用：代替推送服务送达一条消息（测试和启动程序用，请在主线程调用）。
     * 消息到达：调用 messageHandler.getNotification(context, msg) 并把返回的通知发到通知栏；
     * tapped 为 true 时再模拟用户点击该通知：调用 notificationClickHandler.dealWithCustomAction。
     * 返回 getNotification 生成的通知（可能为 null）。
     */
    public Notification deliver(UMessage msg, boolean tapped) {
        Notification notification = messageHandler.getNotification(context, msg);
        if (notification != null) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(++notificationId, notification);
            }
        }
        if (tapped) {
            notificationClickHandler.dealWithCustomAction(context, msg);
        }
        return notification;
    }
}
