/*
 * xUtils 2 的替身（本项目自写）：请求成功时交给 RequestCallBack.onSuccess 的结果，result 为响应正文。
 * Stand-in for xUtils 2 written for this project.
 */
package com.lidroid.xutils.http;

/**
 * Holds only result; xUtils 2 also carries the status code.
 */
public final class ResponseInfo<T> {

    /** 响应正文（文本） */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
