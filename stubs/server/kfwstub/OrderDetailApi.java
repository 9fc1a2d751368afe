/*
 * 替身服务器：订单详情区域的接口（notes/api.md E12、E13、E15-E17、E28、E39）。
 * 每个订单（5001-5020）有自己的流程步骤、客户与客服、日志、短信、档案、账单与备注；
 * 提交一步（E28）完成该步并记入日志与短信，添加备注（E39）记入备注与日志。
 */
package kfwstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OrderDetailApi {

    /** 一步中要填写的一项：type 1 单行文字，2 多行文字，3 照片；canempty 1 可空，2 必填 */
    static final class Field {
        final String key, title, canempty, type;

        Field(String key, String title, String canempty, String type) {
            this.key = key;
            this.title = title;
            this.canempty = canempty;
            this.type = type;
        }
    }

    /** 一步的一个操作按钮 */
    static final class Button {
        final String flowstepid, text, smstpl;
        final List<Field> fields;

        Button(String flowstepid, String text, String smstpl, Field... fields) {
            this.flowstepid = flowstepid;
            this.text = text;
            this.smstpl = smstpl;
            this.fields = Arrays.asList(fields);
        }
    }

    /** 流程中的一步 */
    static final class Step {
        final String title, description;
        final List<Button> buttons;
        boolean finished;

        Step(String title, String description, Button... buttons) {
            this.title = title;
            this.description = description;
            this.buttons = Arrays.asList(buttons);
        }
    }

    /** 一个订单在详情区域的数据 */
    static final class Order {
        final String id;
        String orderstate = "20";
        String realname, mobile;
        String adminname = "客服小李", adminmobile = "021-60000001";
        final List<Step> steps = new ArrayList<>();
        final List<String[]> log = new ArrayList<>();      // title, content
        final List<String[]> sms = new ArrayList<>();      // name, mobile, content, operatename, time
        final List<String> files = new ArrayList<>();
        final List<String[]> notes = new ArrayList<>();    // description, noticeuser, noticekfw
        String totalpreincome = "200.00", totalbalancenum = "2", balacednum = "1", income = "120.00";
        final List<String> incomeinfo = new ArrayList<>();

        Order(String id) {
            this.id = id;
        }

        /** 第一步未完成的步骤，全部完成时为 null */
        Step current() {
            for (Step s : steps) {
                if (!s.finished) {
                    return s;
                }
            }
            return null;
        }
    }

    private static final String[] NAMES = {"张先生", "李女士", "王女士", "赵先生", "陈先生"};

    /** 订单号 -> 订单（每次 register 重新写入种子） */
    static Map<String, Order> orders = new LinkedHashMap<>();

    static Order order(String id) {
        return orders.get(id);
    }

    static void register(StubServer server) {
        orders = new LinkedHashMap<>();
        for (int i = 0; i < 20; i++) {
            Order o = seed(String.valueOf(5001 + i), i);
            orders.put(o.id, o);
        }

        // E12 订单流程步骤与客户信息
        orderRoute(server, "api/orders/getOrderStateInfo", (req, staff, o) -> {
            JSONArray data = new JSONArray();
            for (Step s : o.steps) {
                JSONArray buttons = new JSONArray();
                for (Button b : s.buttons) {
                    JSONArray vars = new JSONArray();
                    for (Field f : b.fields) {
                        vars.put(new JSONObject().put("key", f.key).put("title", f.title)
                                .put("canempty", f.canempty).put("type", f.type));
                    }
                    buttons.put(new JSONObject().put("flowstepid", b.flowstepid).put("operationtext", b.text)
                            .put("smstpl", b.smstpl).put("ordersid", o.id).put("flowvarlist", vars));
                }
                data.put(new JSONObject().put("title", s.title).put("description", s.description)
                        .put("finish", s.finished ? "1" : "0").put("button", buttons));
            }
            JSONObject reply = new JSONObject(StubServer.ok(data));
            reply.put("userinfo", new JSONObject().put("mobile", o.mobile).put("adminmobile", o.adminmobile)
                    .put("adminname", o.adminname).put("avatar", "").put("email", "")
                    .put("realname", o.realname).put("orderstate", o.orderstate).put("adminvatar", ""));
            return reply.toString();
        });

        // E13 订单日志
        orderRoute(server, "api/orders/orderLog", (req, staff, o) -> {
            JSONArray data = new JSONArray();
            for (String[] l : o.log) {
                data.put(new JSONObject().put("title", l[0]).put("content", l[1]));
            }
            return StubServer.ok(data);
        });

        // E15 短信记录
        orderRoute(server, "api/orders/orderSmsLog", (req, staff, o) -> {
            JSONArray data = new JSONArray();
            for (String[] s : o.sms) {
                data.put(new JSONObject().put("name", s[0]).put("nametype", "客户").put("mobile", s[1])
                        .put("content", s[2]).put("operatename", s[3]).put("operatenametype", "服务者")
                        .put("time", s[4]));
            }
            return StubServer.ok(data);
        });

        // E16 订单档案
        orderRoute(server, "api/orders/orderFileLog", (req, staff, o) -> {
            JSONArray data = new JSONArray();
            for (String f : o.files) {
                data.put(new JSONObject().put("content", f));
            }
            return StubServer.ok(data);
        });

        // E17 订单账单
        orderRoute(server, "api/orders/incomeLog", (req, staff, o) -> {
            JSONArray info = new JSONArray();
            for (String n : o.incomeinfo) {
                info.put(new JSONObject().put("neirong", n));
            }
            return StubServer.ok(new JSONObject().put("totalpreincome", o.totalpreincome)
                    .put("totalbalancenum", o.totalbalancenum).put("balacednum", o.balacednum)
                    .put("income", o.income).put("incomeinfo", info));
        });

        // E28 提交一步（表单的各项与附件以 "@#@#" 连接）：完成该步
        orderRoute(server, "api/orders/saveOrderState", (req, staff, o) -> {
            Step step = null;
            Button button = null;
            for (Step s : o.steps) {
                for (Button b : s.buttons) {
                    if (b.flowstepid.equals(req.param("flowstepid"))) {
                        step = s;
                        button = b;
                    }
                }
            }
            if (button == null) {
                return StubServer.fail(2, "流程步骤不存在");
            }
            if (step != o.current()) {
                return StubServer.fail(2, step.finished ? "该步骤已完成" : "请先完成上一步");
            }
            List<String> keys = split(req.param("keys", ""));
            List<String> values = split(req.param("values", ""));
            StringBuilder content = new StringBuilder(button.text);
            for (Field f : button.fields) {
                int at = keys.indexOf(f.key);
                String value = at < 0 || at >= values.size() ? "" : values.get(at).trim();
                if (value.isEmpty() && "2".equals(f.canempty)) {
                    return StubServer.fail(2, "请填写" + f.title);
                }
                if (!value.isEmpty()) {
                    content.append("，").append(f.title).append("：").append(value);
                }
            }
            step.finished = true;
            o.log.add(new String[]{step.title, content.toString()});
            if (!button.smstpl.isEmpty()) {
                o.sms.add(new String[]{o.realname, o.mobile, button.smstpl, staff.name, now()});
            }
            o.files.addAll(split(req.param("filetitles", "")));
            if (o.current() == null) {
                o.orderstate = "30";
            }
            return StubServer.ok("提交成功", new JSONArray());
        });

        // E39 添加备注（可通知客户、客服）
        orderRoute(server, "api/orders/saveAddNote", (req, staff, o) -> {
            String description = req.param("description", "").trim();
            if (description.isEmpty()) {
                return StubServer.fail(2, "备注内容不能为空");
            }
            o.notes.add(new String[]{description, req.param("noticeuser", "0"), req.param("noticekfw", "0")});
            o.log.add(new String[]{"添加备注", description});
            if ("1".equals(req.param("noticeuser"))) {
                o.sms.add(new String[]{o.realname, o.mobile, description, staff.name, now()});
            }
            return StubServer.ok("保存成功", new JSONArray());
        });
    }

    /** 一个订单的接口：处理前检查 token 与订单号 */
    private interface OrderHandler {
        String handle(StubServer.Req req, State.Staff staff, Order o) throws Exception;
    }

    private static void orderRoute(StubServer server, String path, OrderHandler handler) {
        server.route(path, req -> {
            State.Staff staff = server.requireToken(req);
            Order o = orders.get(req.param("ordersid", ""));
            return o == null ? StubServer.fail(2, "订单不存在") : handler.handle(req, staff, o);
        });
    }

    /** 种子：四步流程，第 i 个订单已完成 i % 5 步（5 个一轮，第五个全部完成） */
    private static Order seed(String id, int i) {
        Order o = new Order(id);
        o.realname = NAMES[i % NAMES.length];
        o.mobile = String.format("139%08d", 10000 + i);
        o.steps.add(new Step("接单确认", "与客户确认服务需求",
                new Button("11", "确认接单", "您的订单已由服务师傅接单，稍后将与您联系。")));
        o.steps.add(new Step("预约上门", "与客户约定上门时间",
                new Button("21", "预约完成", "师傅已与您约好上门时间，请保持电话畅通。",
                        new Field("visittime", "上门时间", "2", "1"),
                        new Field("remark", "备注", "1", "2"))));
        o.steps.add(new Step("上门服务", "到达现场完成服务",
                new Button("31", "服务完成", "本次服务已完成，感谢您的支持。",
                        new Field("servicecontent", "服务内容", "2", "2"),
                        new Field("photo", "现场照片", "1", "3")),
                new Button("32", "无法服务", "",
                        new Field("reason", "原因", "2", "2"))));
        o.steps.add(new Step("结单", "确认费用并结单",
                new Button("41", "确认结单", "",
                        new Field("fee", "实收金额", "2", "1"))));
        o.log.add(new String[]{"订单创建", "客户" + o.realname + "提交了订单"});
        int done = i % 5;
        for (int s = 0; s < done; s++) {
            Step step = o.steps.get(s);
            Button b = step.buttons.get(0);
            step.finished = true;
            o.log.add(new String[]{step.title, b.text});
            if (!b.smstpl.isEmpty()) {
                o.sms.add(new String[]{o.realname, o.mobile, b.smstpl, "王师傅", "2016-05-1" + s + " 10:30"});
            }
        }
        if (done == o.steps.size()) {
            o.orderstate = "30";
        }
        o.files.add("客户报修单.jpg");
        o.incomeinfo.add("预约金 200.00元");
        o.incomeinfo.add("第1次服务结算 120.00元");
        return o;
    }

    /** "@#@#a@#@#b" -> [a, b] */
    private static List<String> split(String joined) {
        List<String> out = new ArrayList<>();
        if (joined.startsWith("@#@#")) {
            out.addAll(Arrays.asList(joined.substring(4).split("@#@#", -1)));
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
