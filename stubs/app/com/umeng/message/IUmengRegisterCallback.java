/*
 * 友盟推送 (Umeng push) 的替身（本项目自写）：PushAgent.register 的结果回调（主线程）。
 * Stand-in for Umeng push written for this project.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
