/*
 * xUtils 2 的替身（本项目自写）：用 HttpURLConnection 在后台线程池里发 GET / POST 请求，
 * 结果（响应正文文本）经主线程 Handler 交给 RequestCallBack：onLoading（上传进度）、
 * onSuccess 或 onFailure（网络异常 / HTTP 状态码 >= 300）。不做缓存。
 * Stand-in for xUtils 2 written for this project.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

    private static final int DEFAULT_POOL_SIZE = 3;
    private static final String HEX = "0123456789ABCDEF";

    private volatile int timeout;
    private int poolSize = DEFAULT_POOL_SIZE;
    private ExecutorService executor;

    /** timeout: 连接和读取超时（毫秒） */
    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /** 本替身不缓存响应，每次都真正发请求，所以此设置无需处理 */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** 请求线程池大小（并发数） */
    public synchronized void configRequestThreadPoolSize(int size) {
        if (size < 1) {
            size = 1;
        }
        if (size != poolSize) {
            poolSize = size;
            if (executor != null) {
                executor.shutdown(); // 已排队的请求照常完成
                executor = null;
            }
        }
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * In xUtils 2, send returns an HttpHandler that can cancel the request, and onStart is called
     * before loading. Here send returns nothing and onStart is never called; only onLoading,
     * onSuccess and onFailure arrive, through the main-thread Handler.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         final RequestParams params, final RequestCallBack<T> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final int requestTimeout = timeout;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                doRequest(method, url, params, callBack, mainHandler, requestTimeout);
            }
        };
        synchronized (this) {
            getExecutor().execute(task);
        }
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "HttpUtils #" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    private <T> void doRequest(HttpRequest.HttpMethod method, String url, RequestParams params,
                               final RequestCallBack<T> callBack, final Handler mainHandler,
                               int requestTimeout) {
        HttpURLConnection conn = null;
        try {
            // Opens the request with HttpURLConnection, where xUtils 2 sends it through Apache
            // HttpClient.
            conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
            conn.setConnectTimeout(requestTimeout);
            conn.setReadTimeout(requestTimeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());

            if (method == HttpRequest.HttpMethod.POST) {
                final long total = params == null ? 0 : params.getContentLength();
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(total);
                if (params != null) {
                    conn.setRequestProperty("Content-Type", params.getContentType());
                }
                OutputStream out = new ProgressOutputStream(conn.getOutputStream(), total,
                        callBack, mainHandler);
                try {
                    if (params != null) {
                        params.writeBody(out);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
            }

            final int code = conn.getResponseCode();
            if (code >= 300) {
                final String reason = conn.getResponseMessage();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException(code, reason), reason);
                    }
                });
                return;
            }

            final String body = readBody(conn);
            mainHandler.post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) body));
                }
            });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    callBack.onFailure(new HttpException(e), msg);
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        String charset = "UTF-8";
        String contentType = conn.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    String name = part.substring("charset=".length()).replace("\"", "").trim();
                    if (Charset.isSupported(name)) {
                        charset = name;
                    }
                }
            }
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    /**
     * app 拼的 URL 多数未编码（空格、中文等）：在 '?' 处分开，查询串保留 '&'、'=' 和已编码的 %XX
     * （如 Uri.encode 编过的文字），其余非安全字符按 UTF-8 百分号编码；'?' 前的部分只编码 URL 中不允许的字符，
     * 并把路径中连续的 '/' 合并为一个（如 "...example//api/consult/remarks"）。
     */
    static String encodeUrl(String url) {
        int q = url.indexOf('?');
        String head = q < 0 ? url : url.substring(0, q);
        int scheme = head.indexOf("://");
        int pathStart = head.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        if (pathStart >= 0) {
            head = head.substring(0, pathStart) + head.substring(pathStart).replaceAll("/{2,}", "/");
        }
        StringBuilder sb = new StringBuilder();
        appendEncoded(sb, head, "-._~!$&'()*+,;=:@/%");
        if (q >= 0) {
            sb.append('?');
            appendEncoded(sb, url.substring(q + 1).replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), "-._~&=%");
        }
        return sb.toString();
    }

    private static void appendEncoded(StringBuilder sb, String s, String keep) {
        byte[] bytes = s.getBytes(Charset.forName("UTF-8"));
        for (byte b : bytes) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || (c < 0x80 && keep.indexOf(c) >= 0)) {
                sb.append((char) c);
            } else {
                sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xf));
            }
        }
    }

    /** 统计已写字节数，按 callBack 的 rate 间隔在主线程报告上传进度 */
    private static class ProgressOutputStream extends FilterOutputStream {

        private final long total;
        private final RequestCallBack<?> callBack;
        private final Handler mainHandler;
        private long current = 0;
        private long lastReport = 0;

        ProgressOutputStream(OutputStream out, long total, RequestCallBack<?> callBack,
                             Handler mainHandler) {
            super(out);
            this.total = total;
            this.callBack = callBack;
            this.mainHandler = mainHandler;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            advance(1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            advance(len);
        }

        private void advance(long n) {
            current += n;
            long now = System.currentTimeMillis();
            if (current >= total || now - lastReport >= callBack.getRate()) {
                lastReport = now;
                final long sent = current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, sent, true);
                    }
                });
            }
        }
    }
}
