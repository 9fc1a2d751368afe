/*
 * xUtils 2 的替身（本项目自写）：只保留请求方法枚举 HttpRequest.HttpMethod（GET / POST）。
 * Stand-in for xUtils 2 written for this project.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    /** HttpUtils.send 的请求方法 */
    public enum HttpMethod {
        /**
         * xUtils 2 also has PUT, DELETE, HEAD and others.
         */
        GET, POST
    }
}
