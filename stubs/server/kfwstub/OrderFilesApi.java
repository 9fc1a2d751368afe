/*
 * 替身服务器：订单照片的上传与保存（uploadFileToTmp、saveUploadFile）。
 * 上传的文件先存为临时文件（按 filepath），保存时挂到订单上；每个订单挂的文件由 filesOf 取得
 * （订单记录的“文件”页可据此列出）。
 */
package kfwstub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class OrderFilesApi {

    /** 一个上传的文件 */
    public static final class StoredFile {
        public final String filepath;
        public final String filename;
        public final byte[] bytes;

        StoredFile(String filepath, String filename, byte[] bytes) {
            this.filepath = filepath;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** 每个服务器上注册的实例（reset 后换成新的） */
    private static final Map<StubServer, OrderFilesApi> REGISTERED =
            Collections.synchronizedMap(new WeakHashMap<StubServer, OrderFilesApi>());

    /** 已上传、尚未保存的文件，按 filepath */
    private final Map<String, StoredFile> tmpFiles = new HashMap<>();
    /** 订单 id -> 已保存的文件（按保存顺序） */
    private final Map<String, List<StoredFile>> orderFiles = new HashMap<>();
    private int uploads = 0;

    /** server 上注册的实例 */
    public static OrderFilesApi of(StubServer server) {
        return REGISTERED.get(server);
    }

    /** 订单已保存的文件（没有则为空表） */
    public List<StoredFile> filesOf(String ordersid) {
        List<StoredFile> files = orderFiles.get(ordersid);
        return files == null ? new ArrayList<StoredFile>() : new ArrayList<>(files);
    }

    static OrderFilesApi register(StubServer server) {
        OrderFilesApi api = new OrderFilesApi();
        REGISTERED.put(server, api);

        // 上传一张图片（multipart，文件段 pic）：存为临时文件，答 filepath、filename
        server.route("api/orders/uploadFileToTmp", req -> {
            server.requireToken(req);
            byte[] pic = req.files.get("pic");
            if (pic == null || pic.length == 0) {
                return StubServer.fail(2, "请选择要上传的图片");
            }
            String filename = req.fileNames.get("pic");
            String filepath = "upload/tmp/" + (++api.uploads) + "_" + filename;
            api.tmpFiles.put(filepath, new StoredFile(filepath, filename, pic));
            JSONObject data = new JSONObject();
            data.put("filepath", filepath);
            data.put("filename", filename);
            return StubServer.ok("上传成功", data);
        });

        // 保存：filepaths / filetitles（各项前缀 "@#@#"）所列的临时文件挂到订单上
        server.route("api/orders/saveUploadFile", req -> {
            server.requireToken(req);
            String ordersid = req.param("ordersid", "");
            List<String> paths = split(req.param("filepaths", ""));
            List<String> titles = split(req.param("filetitles", ""));
            if (ordersid.isEmpty() || paths.isEmpty()) {
                return StubServer.fail(2, "没有要保存的文件");
            }
            for (String path : paths) {
                if (!api.tmpFiles.containsKey(path)) {
                    return StubServer.fail(2, "文件不存在，请重新上传");
                }
            }
            List<StoredFile> files = api.orderFiles.get(ordersid);
            if (files == null) {
                files = new ArrayList<>();
                api.orderFiles.put(ordersid, files);
            }
            for (int i = 0; i < paths.size(); i++) {
                StoredFile tmp = api.tmpFiles.remove(paths.get(i));
                String title = i < titles.size() ? titles.get(i) : tmp.filename;
                files.add(new StoredFile(tmp.filepath, title, tmp.bytes));
            }
            return StubServer.ok("发送成功", new JSONObject());
        });
        return api;
    }

    private static List<String> split(String joined) {
        List<String> items = new ArrayList<>();
        for (String item : joined.split("@#@#")) {
            if (!item.isEmpty()) {
                items.add(item);
            }
        }
        return items;
    }
}
