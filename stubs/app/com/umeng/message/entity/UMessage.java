/*
 * 友盟推送 (Umeng push) 的替身（本项目自写）：一条推送消息。
 * Stand-in for Umeng push written for this project: builder_id selects how the app handles it,
 * extra holds the custom key/values, title/text are shown in the notification.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public int builder_id;
    public Map<String, String> extra = new HashMap<String, String>();
    public String title;
    public String text;

    public UMessage() {
    }
}
