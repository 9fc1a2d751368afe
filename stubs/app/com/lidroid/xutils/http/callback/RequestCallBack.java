/*
 * xUtils 2 的替身（本项目自写）：HttpUtils.send 的回调，全部在主线程调用。
 * Stand-in for xUtils 2 written for this project. onLoading reports upload progress, spaced by
 * the rate (milliseconds) set with setRate.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * No onStart or onCancelled here, unlike xUtils 2.
 */
public abstract class RequestCallBack<T> {

    private static final int DEFAULT_RATE = 1000; // 默认进度回调间隔 (ms)

    private volatile int rate = DEFAULT_RATE;

    /** 进度回调的最小间隔（毫秒） */
    public final int getRate() {
        return rate;
    }

    public final void setRate(int rate) {
        this.rate = rate;
    }

    /** 上传进度：total 总字节数，current 已发送字节数 */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
