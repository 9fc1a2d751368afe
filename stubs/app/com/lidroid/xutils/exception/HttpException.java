/*
 * xUtils 2 的替身（本项目自写）：请求失败（网络异常或 HTTP 状态码 >= 300）时交给 onFailure 的异常。
 * Stand-in for xUtils 2 written for this project.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    /** code: HTTP 状态码 */
    public HttpException(int code, String detailMessage) {
        // The code only goes into the message; xUtils 2 also keeps it for getExceptionCode.
        super("HTTP " + code + (detailMessage == null ? "" : " " + detailMessage));
    }
}
