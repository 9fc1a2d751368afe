/*
 * 替身服务器：派单线索的接口。
 * 线索状态：5 新线索待受理，11 已受理待呼叫客户，12 待跟进，1 确认跟进，13 暂不跟进，14 已退回，
 * 0 已拒绝（不再派给本员工）。线索列表的 tab 就是状态：12 待跟进、1 确认跟进、13 暂不跟进、14 已退回。
 * 受理、呼叫、跟进、拒绝、退回成功时 data 为 []（应用只在 returnCode 里认成功）。
 * 每条种子线索有一段录音：一段纯音 WAV，路径 upload/record/<线索id>.wav。
 */
package kfwstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class ClueApi {

    static final int NEW = 5, ACCEPTED = 11, FOLLOWING = 12, FOLLOWED = 1, NOT_FOLLOWED = 13, RETURNED = 14,
            REFUSED = 0;

    /** 一条派给员工的线索 */
    static final class Clue {
        String id;
        String staffId;
        String realname;
        String mobile;
        /** 1 虚拟号码（subTel 转 subExt），2 呼叫后直接拨打客户手机 */
        int phoneShow;
        String subTel = "";
        String subExt = "";
        String area;
        String product;
        String[] intention;
        int isSales;
        int state;
        long assignedtime;
        long calledtime;
        /** 需在此时刻前处理（秒） */
        long deadline;
        /** 退回：1 审核中，2 合理退回，3 不合理退回 */
        int returncode;
        long returntime;
        String reason = "";
        final List<String> notes = new ArrayList<>();
        String record;
    }

    private final StubServer server;
    private final List<Clue> clues = new ArrayList<>();
    /** 拒接或超时次数 */
    private int failedNum = 2;

    private ClueApi(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        ClueApi api = new ClueApi(server);
        api.seed();

        // 线索列表：tab 为状态，currentPage 从 1 起，perPage 条一页
        server.route("api/consult/getWorkOrdersList", req -> {
            State.Staff s = server.requireToken(req);
            int tab = req.intParam("tab", FOLLOWING);
            int page = req.intParam("currentPage", 1);
            int per = req.intParam("perPage", 15);
            List<Clue> all = new ArrayList<>();
            for (Clue c : api.clues) {
                if (c.staffId.equals(s.id) && c.state == tab) {
                    all.add(c);
                }
            }
            if (all.isEmpty()) {
                return StubServer.fail(1206, "没有数据");
            }
            int from = (page - 1) * per;
            if (from >= all.size()) {
                return StubServer.fail(1207, "没有更多数据了");
            }
            JSONArray data = new JSONArray();
            for (Clue c : all.subList(from, Math.min(all.size(), from + per))) {
                data.put(api.row(c));
            }
            return StubServer.ok(data);
        });

        // 线索详情
        server.route("api/consult/workOrdersDetail", req -> {
            Clue c = api.mine(req);
            return c == null ? gone() : StubServer.ok(api.detail(c));
        });

        // 受理、呼叫客户、确认跟进、暂不跟进
        server.route("api/consult/acceptance", req -> api.move(req, NEW, ACCEPTED, "受理成功"));
        server.route("api/consult/callUser", req -> {
            Clue c = api.mine(req);
            if (c != null && c.state == FOLLOWING) {
                // 已呼叫过：再拨一次
                return StubServer.reply(2, "请拨打客户电话", new JSONArray());
            }
            if (c != null && c.state == ACCEPTED) {
                c.calledtime = now();
            }
            return api.move(req, ACCEPTED, FOLLOWING, "呼叫成功");
        });
        server.route("api/consult/confirmFollow", req -> api.move(req, FOLLOWING, FOLLOWED, "跟进成功"));
        server.route("api/consult/notFollow", req -> api.move(req, FOLLOWING, NOT_FOLLOWED, "已设为暂不跟进"));

        // 拒绝（新线索或待呼叫）、退回（待跟进）
        server.route("api/consult/refuse", req -> {
            Clue c = api.mine(req);
            String bad = badReason(req, 2);
            if (c == null || (c.state != NEW && c.state != ACCEPTED)) {
                return gone();
            }
            if (bad != null) {
                return StubServer.fail(2, bad);
            }
            c.state = REFUSED;
            c.reason = req.param("reasonContent");
            api.failedNum++;
            return StubServer.ok("已拒绝该线索", new JSONArray());
        });
        server.route("api/consult/returnWorkorder", req -> {
            Clue c = api.mine(req);
            String bad = badReason(req, 3);
            if (c == null || c.state != FOLLOWING) {
                return gone();
            }
            if (bad != null) {
                return StubServer.fail(2, bad);
            }
            c.state = RETURNED;
            c.returncode = 1;
            c.returntime = now();
            c.reason = req.param("reasonContent");
            return StubServer.ok("退回申请已提交", new JSONArray());
        });

        // 退回原因（三条）
        server.route("api/consult/returnReason", req -> {
            server.requireToken(req);
            return StubServer.ok(reasons("客户电话无法接通", "客户已无此需求", "重复线索"));
        });

        // 拒绝原因（两条）与拒接或超时次数
        server.route("api/consult/refuseDetail", req -> {
            server.requireToken(req);
            JSONObject data = new JSONObject();
            data.put("failedNum", api.failedNum);
            data.put("reason", reasons("客户区域不在服务范围", "暂时无法接单"));
            return StubServer.ok(data);
        });

        // 添加备注（表单 POST）
        server.route("api/consult/remarks", req -> {
            Clue c = api.mine(req);
            String note = req.param("note", "").trim();
            if (c == null) {
                return gone();
            }
            if (note.length() < 5) {
                return StubServer.fail(2, "备注不能少于5个字");
            }
            c.notes.add(note);
            return StubServer.ok("备注已保存", new JSONObject());
        });
    }

    /** 种子线索：两条新线索、一条待呼叫、两条待跟进，各状态列表也各有一条 */
    private void seed() {
        long now = now();
        add("7001", "张女士", NEW, 2, "13912345678", now, "上海市浦东新区", "家庭保洁", "三室两厅", "周末上门");
        add("7002", "李先生", NEW, 1, "4008001234", now, "上海市徐汇区", "空调清洗", "挂机两台");
        add("7003", "王先生", FOLLOWING, 1, "4008001234", now - 3600, "上海市静安区", "油烟机清洗");
        add("7004", "赵女士", FOLLOWING, 2, "13700001111", now - 7200, "上海市闵行区", "地板打蜡", "约八十平");
        add("7005", "钱先生", FOLLOWED, 2, "13600002222", now - 86400, "上海市长宁区", "家电维修");
        add("7006", "孙女士", NOT_FOLLOWED, 2, "13500003333", now - 86400, "上海市普陀区", "管道疏通");
        Clue back = add("7007", "周先生", RETURNED, 2, "13400004444", now - 172800, "上海市杨浦区", "开荒保洁");
        back.returncode = 2;
        back.returntime = now - 86400;
        back.reason = "客户电话一直无法接通";
        clues.get(2).notes.add("客户希望下午上门");
    }

    private Clue add(String id, String name, int state, int phoneShow, String phone, long assigned,
                     String area, String product, String... intention) {
        Clue c = new Clue();
        c.id = id;
        c.staffId = server.state.staffByMobile(State.SEED_MOBILE).id;
        c.realname = name;
        c.state = state;
        c.phoneShow = phoneShow;
        if (phoneShow == 1) {
            c.subTel = phone;
            c.subExt = id.substring(1);
            c.mobile = "";
        } else {
            c.mobile = phone;
        }
        c.area = area;
        c.product = product;
        c.intention = intention;
        c.isSales = clues.size() % 2 == 0 ? 1 : 0;
        c.assignedtime = assigned;
        c.deadline = now() + 30 * 60;
        c.record = "upload/record/" + id + ".wav";
        server.raw(c.record, tone(2 + clues.size() % 3, 440));
        clues.add(c);
        return c;
    }

    /** 请求的线索（须属于 token 的员工，且未被拒绝）；没有时为 null */
    private Clue mine(StubServer.Req req) {
        State.Staff s = server.requireToken(req);
        String id = req.param("workordersid", "").trim();
        for (Clue c : clues) {
            if (c.id.equals(id) && c.staffId.equals(s.id) && c.state != REFUSED) {
                return c;
            }
        }
        return null;
    }

    /** 状态 from 的线索改为 to；否则 code 4（线索已被处理） */
    private String move(StubServer.Req req, int from, int to, String msg) {
        Clue c = mine(req);
        if (c == null || c.state != from) {
            return gone();
        }
        c.state = to;
        return StubServer.ok(msg, new JSONArray());
    }

    private static String gone() {
        return StubServer.fail(4, "该线索已被处理");
    }

    /** 原因须是列表中的一条，说明不少于 10 个字；合格时为 null */
    private static String badReason(StubServer.Req req, int count) {
        int id = req.intParam("reasonId", 0);
        if (id < 1 || id > count || req.param("reasonContent", "").trim().length() < 10) {
            return "请选择原因并详细描述，不少于10个字";
        }
        return null;
    }

    private static JSONArray reasons(String... contents) throws Exception {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < contents.length; i++) {
            arr.put(new JSONObject().put("reasonId", i + 1).put("content", contents[i]));
        }
        return arr;
    }

    /** 待受理、待呼叫、待跟进的线索在倒计时 */
    private static boolean counting(Clue c) {
        return c.state == NEW || c.state == ACCEPTED || c.state == FOLLOWING;
    }

    /** 还剩几分钟须处理 */
    private static String minutesLeft(Clue c) {
        return String.valueOf(Math.max(1, (c.deadline - now()) / 60));
    }

    private JSONObject row(Clue c) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", c.id);
        o.put("realname", c.realname);
        o.put("assignedtime", c.assignedtime);
        o.put("howLongTimeout", counting(c) ? minutesLeft(c) + "分钟后失效" : "无");
        o.put("areatitle", c.area);
        o.put("producttitle", c.product);
        o.put("intentionext", new JSONArray(c.intention));
        o.put("returncode", c.returncode);
        o.put("returntime", c.returntime);
        return o;
    }

    private JSONObject detail(Clue c) throws Exception {
        JSONObject o = new JSONObject();
        o.put("realname", c.realname);
        o.put("howLongTimeout", counting(c) ? minutesLeft(c) : "无");
        o.put("areatitle", c.area);
        o.put("producttitle", c.product);
        o.put("assignedtime", c.assignedtime);
        o.put("isHoliday", "0");
        o.put("calledtime", c.calledtime);
        o.put("timeout", 30 * 60);
        o.put("countdown", counting(c) ? 2 : 1);
        o.put("intentionext", new JSONArray(c.intention));
        o.put("state", c.state);
        o.put("phoneShow", c.phoneShow);
        o.put("subTel", c.subTel);
        o.put("subExt", c.subExt);
        o.put("mobile", c.mobile);
        String url = server.baseUrl + c.record;
        o.put("serviceVoice", new JSONArray().put(new JSONObject().put("url", url).put("starttime", String.valueOf(c.assignedtime - 600))));
        o.put("audioList", new JSONArray().put(new JSONObject().put("url", url).put("starttime", String.valueOf(c.assignedtime))));
        o.put("isSales", c.isSales);
        JSONArray notes = new JSONArray();
        for (String n : c.notes) {
            notes.put(new JSONObject().put("content", n));
        }
        o.put("note", notes);
        return o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** 一段 seconds 秒、hz 赫兹的纯音：8 kHz、16 位单声道 PCM 的 WAV 文件 */
    static byte[] tone(int seconds, int hz) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return b.array();
    }
}
