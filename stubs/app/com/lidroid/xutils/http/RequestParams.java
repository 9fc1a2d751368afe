/*
 * xUtils 2 的替身（本项目自写）：POST 请求的参数。只有文本参数时正文为
 * application/x-www-form-urlencoded (UTF-8)；加入 File 后整个正文改为 multipart/form-data
 * （文本参数为文本段，文件段以参数名命名，带文件名，类型 application/octet-stream）。
 * Stand-in for xUtils 2 written for this project.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Unlike xUtils 2's RequestParams, this stub keeps only body parameters: it has no query-string
 * parameters and no headers, so query values have to be part of the URL.
 */
public class RequestParams {

    private static final String CHARSET = "UTF-8";
    private static final String CRLF = "\r\n";

    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>(); // String 或 File
    private boolean hasFile = false;
    private String boundary;

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
        hasFile = true;
    }

    // ---- 以下供 HttpUtils 写请求正文 ----

    /** 正文的 Content-Type */
    public String getContentType() {
        if (hasFile) {
            return "multipart/form-data; boundary=" + getBoundary();
        }
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    /** 正文字节数 */
    public long getContentLength() throws IOException {
        if (!hasFile) {
            return formBody().length;
        }
        long length = 0;
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            length += partHeader(names.get(i), value).length;
            if (value instanceof File) {
                length += ((File) value).length();
            } else {
                length += text(value).getBytes(CHARSET).length;
            }
            length += CRLF.length();
        }
        length += closing().length;
        return length;
    }

    /** 把正文写到 out */
    public void writeBody(OutputStream out) throws IOException {
        if (!hasFile) {
            out.write(formBody());
            return;
        }
        byte[] buffer = new byte[8192];
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            out.write(partHeader(names.get(i), value));
            if (value instanceof File) {
                InputStream in = new FileInputStream((File) value);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(text(value).getBytes(CHARSET));
            }
            out.write(CRLF.getBytes(CHARSET));
        }
        out.write(closing());
    }

    private byte[] formBody() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(names.get(i), CHARSET));
            sb.append('=');
            sb.append(URLEncoder.encode(text(values.get(i)), CHARSET));
        }
        return sb.toString().getBytes(CHARSET);
    }

    private byte[] partHeader(String name, Object value) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(getBoundary()).append(CRLF);
        sb.append("Content-Disposition: form-data; name=\"").append(quote(name)).append('"');
        if (value instanceof File) {
            sb.append("; filename=\"").append(quote(((File) value).getName())).append('"').append(CRLF);
            sb.append("Content-Type: application/octet-stream").append(CRLF);
        } else {
            sb.append(CRLF);
            sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(CRLF);
        }
        sb.append(CRLF);
        return sb.toString().getBytes(CHARSET);
    }

    private byte[] closing() throws UnsupportedEncodingException {
        return ("--" + getBoundary() + "--" + CRLF).getBytes(CHARSET);
    }

    private String getBoundary() {
        if (boundary == null) {
            boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        }
        return boundary;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString(); // 空值按空串发送
    }

    private static String quote(String s) {
        return s == null ? "" : s.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }
}
