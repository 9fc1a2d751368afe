/*
 * 替身服务器：代替公司的服务器（此处无法获得），供测试与启动使用。
 * 用 JDK 自带的 com.sun.net.httpserver 在本机回环地址上监听 kfw.server 设置的端口，
 * 按应用请求的路径应答；状态保存在内存里，启动时写入种子数据，请求会改变它。
 * 签名参数被忽略（此副本没有签名密钥）。各业务区域的接口在同包的 *Api 类中注册。
 */
package kfwstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** 一个接口的处理：返回应答的 JSON 文本 */
    public interface Handler {
        String handle(Req req) throws Exception;
    }

    /** token 无效时抛出，应答 code 11 */
    public static final class TokenInvalid extends RuntimeException {
    }

    /** 一次请求：查询串与表单（或 multipart 的文本部分）合并在 params 中，表单单独在 form 中，文件在 files 中 */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String key) {
            return params.get(key);
        }

        public String param(String key, String def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String key, int def) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    private static final String LIVE = "kfwstub.live";
    private static StubServer instance;

    public State state = new State();
    private final Map<String, Handler> routes = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer http;
    public final String baseUrl;

    /** 启动（已启动则直接返回）：端口取自系统属性 kfw.server */
    public static synchronized StubServer start() {
        // Robolectric 的每个沙箱各有一份本类：正在监听的服务器记在系统属性里，换沙箱时先停掉它
        Object live = System.getProperties().get(LIVE);
        if (instance == null || live != instance.http) {
            if (live instanceof HttpServer) {
                ((HttpServer) live).stop(0);
            }
            try {
                instance = new StubServer(System.getProperty("kfw.server", "http://127.0.0.1:18089/"));
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            System.getProperties().put(LIVE, instance.http);
        }
        return instance;
    }

    public static synchronized StubServer get() {
        return start();
    }

    private StubServer(String base) throws IOException {
        this.baseUrl = base;
        URI uri = URI.create(base);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        registerAll();
        http.start();
    }

    private void registerAll() {
        AccountApi.register(this);
        OrdersApi.register(this);
        MessagesApi.register(this);
        ConsultApi.register(this);
        ClueApi.register(this);
    }

    /** 测试之间重新写入种子数据 */
    public synchronized void reset() {
        routes.clear();
        rawFiles.clear();
        state = new State();
        registerAll();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** 一个路径现在的处理（测试包一层，让某次请求失败） */
    public Handler handler(String path) {
        return routes.get(path);
    }

    /** 一个路径返回原始字节（网页、录音等） */
    private final Map<String, byte[]> rawFiles = new java.util.concurrent.ConcurrentHashMap<>();

    public void raw(String path, byte[] body) {
        rawFiles.put(path, body);
    }

    // ---- 应答信封 {code,msg,data} ----

    public static String ok(Object data) {
        return reply(1, "成功", data);
    }

    public static String ok(String msg, Object data) {
        return reply(1, msg, data);
    }

    public static String fail(int code, String msg) {
        return reply(code, msg, new JSONArray());
    }

    public static String reply(int code, String msg, Object data) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", String.valueOf(code));
            o.put("msg", msg);
            o.put("data", data == null ? new JSONArray() : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** 检查 token，返回其用户；无效时抛出 TokenInvalid */
    public State.Staff requireToken(Req req) {
        State.Staff staff = state.staffForToken(req.param("token"));
        if (staff == null) {
            throw new TokenInvalid();
        }
        return staff;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            byte[] rawBody = rawFiles.get(path);
            Handler h = routes.get(path);
            if (rawBody != null) {
                body = rawBody;
                type = "application/octet-stream";
            } else if (h == null) {
                status = 404;
                body = ("no route " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                Req req = new Req(ex.getRequestMethod(), path);
                parseQuery(ex.getRequestURI().getRawQuery(), req.params);
                readBody(ex, req);
                req.params.putAll(req.form);
                String out;
                try {
                    synchronized (this) {
                        out = h.handle(req);
                    }
                } catch (TokenInvalid t) {
                    out = fail(11, "登录已失效，请重新登录");
                }
                body = out.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void readBody(HttpExchange ex, Req req) throws IOException {
        byte[] data = readAll(ex.getRequestBody());
        if (data.length == 0) {
            return;
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            parseMultipart(data, boundary, req);
        } else {
            parseQuery(new String(data, StandardCharsets.UTF_8), req.form);
        }
    }

    private static void parseMultipart(byte[] data, String boundary, Req req) {
        String all = new String(data, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        for (String part : all.split(java.util.regex.Pattern.quote(delim))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(head, "name");
            if (name == null) {
                continue;
            }
            String fileName = headerValue(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                req.files.put(name, bytes);
                req.fileNames.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                req.form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
