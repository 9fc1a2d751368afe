/*
 * 替身服务器：订单详情区域的接口。
 * 订单列表（OrdersApi）的每张订单有自己的流程步骤、客服、日志、短信、档案、账单与备注（OrdersApi.Order.detail）；
 * 提交一步完成该步并记入日志与短信，订单随之换到下一个列表（见 finish）；添加备注记入备注与日志。
 * 档案页也列出保存到订单上的文件（OrderFilesApi）。
 */
package kfwstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

    /** 一步的一个操作按钮；stop 为真时中止订单（该步不算完成） */
    static final class Button {
        final String flowstepid, text, smstpl;
        final List<Field> fields;
        boolean stop;

        Button(String flowstepid, String text, String smstpl, Field... fields) {
            this.flowstepid = flowstepid;
            this.text = text;
            this.smstpl = smstpl;
            this.fields = Arrays.asList(fields);
        }
    }

    /** 流程中的一步；list 为当前步是这一步时订单所在的列表（OrdersApi 的 cate） */
    static final class Step {
        final String title, description, list;
        final List<Button> buttons;
        boolean finished;

        Step(String title, String description, String list, Button... buttons) {
            this.title = title;
            this.description = description;
            this.list = list;
            this.buttons = Arrays.asList(buttons);
        }
    }

    /** 一个订单在详情区域的数据（客户、订单号与所在列表在 order 中） */
    static final class Order {
        final OrdersApi.Order order;
        String orderstate = "20";
        String adminname = "客服小李", adminmobile = "021-60000001";
        final List<Step> steps = new ArrayList<>();
        final List<String[]> log = new ArrayList<>();      // title, content
        final List<String[]> sms = new ArrayList<>();      // name, mobile, content, operatename, time
        final List<String> files = new ArrayList<>();
        final List<String[]> notes = new ArrayList<>();    // description, noticeuser, noticekfw
        String totalpreincome, totalbalancenum, balacednum, income;
        final List<String> incomeinfo = new ArrayList<>();

        Order(OrdersApi.Order order) {
            this.order = order;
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

    static Order order(String id) {
        OrdersApi.Order o = OrdersApi.order(id);
        return o == null ? null : o.detail;
    }

    static void register(StubServer server) {
        // 订单流程步骤与客户信息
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
                            .put("smstpl", b.smstpl).put("ordersid", o.order.id).put("flowvarlist", vars));
                }
                data.put(new JSONObject().put("title", s.title).put("description", s.description)
                        .put("finish", s.finished ? "1" : "0").put("button", buttons));
            }
            JSONObject reply = new JSONObject(StubServer.ok(data));
            reply.put("userinfo", new JSONObject().put("mobile", o.order.mobile).put("adminmobile", o.adminmobile)
                    .put("adminname", o.adminname).put("avatar", "").put("email", "")
                    .put("realname", o.order.realname).put("orderstate", o.orderstate).put("adminvatar", ""));
            return reply.toString();
        });

        // 订单日志
        orderRoute(server, "api/orders/orderLog", (req, staff, o) -> {
            JSONArray data = new JSONArray();
            for (String[] l : o.log) {
                data.put(new JSONObject().put("title", l[0]).put("content", l[1]));
            }
            return StubServer.ok(data);
        });

        // 短信记录
        orderRoute(server, "api/orders/orderSmsLog", (req, staff, o) -> {
            JSONArray data = new JSONArray();
            for (String[] s : o.sms) {
                data.put(new JSONObject().put("name", s[0]).put("nametype", "客户").put("mobile", s[1])
                        .put("content", s[2]).put("operatename", s[3]).put("operatenametype", "服务者")
                        .put("time", s[4]));
            }
            return StubServer.ok(data);
        });

        // 订单档案：提交步骤时的文件与保存到订单上的照片
        orderRoute(server, "api/orders/orderFileLog", (req, staff, o) -> {
            JSONArray data = new JSONArray();
            for (String f : o.files) {
                data.put(new JSONObject().put("content", f));
            }
            for (OrderFilesApi.StoredFile f : OrderFilesApi.of(server).filesOf(o.order.id)) {
                data.put(new JSONObject().put("content", f.filename));
            }
            return StubServer.ok(data);
        });

        // 订单账单
        orderRoute(server, "api/orders/incomeLog", (req, staff, o) -> {
            JSONArray info = new JSONArray();
            for (String n : o.incomeinfo) {
                info.put(new JSONObject().put("neirong", n));
            }
            return StubServer.ok(new JSONObject().put("totalpreincome", o.totalpreincome)
                    .put("totalbalancenum", o.totalbalancenum).put("balacednum", o.balacednum)
                    .put("income", o.income).put("incomeinfo", info));
        });

        // 提交一步（表单的各项与附件以 "@#@#" 连接）：完成该步（“无法服务”中止订单）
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
            String note = "";
            for (Field f : button.fields) {
                int at = keys.indexOf(f.key);
                String value = at < 0 || at >= values.size() ? "" : values.get(at).trim();
                if (value.isEmpty() && "2".equals(f.canempty)) {
                    return StubServer.fail(2, "请填写" + f.title);
                }
                if (!value.isEmpty()) {
                    content.append("，").append(f.title).append("：").append(value);
                    note = note.isEmpty() ? value : note;
                }
            }
            o.files.addAll(split(req.param("filetitles", "")));
            finish(o, step, button, content.toString(), note, staff);
            return StubServer.ok("提交成功", new JSONArray());
        });

        // 添加备注（可通知客户、客服）
        orderRoute(server, "api/orders/saveAddNote", (req, staff, o) -> {
            String description = req.param("description", "").trim();
            if (description.isEmpty()) {
                return StubServer.fail(2, "备注内容不能为空");
            }
            o.notes.add(new String[]{description, req.param("noticeuser", "0"), req.param("noticekfw", "0")});
            o.log.add(new String[]{"添加备注", description});
            if ("1".equals(req.param("noticeuser"))) {
                o.sms.add(new String[]{o.order.realname, o.order.mobile, description, staff.name, now()});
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
            Order o = order(req.param("ordersid", ""));
            return o == null ? StubServer.fail(2, "订单不存在") : handler.handle(req, staff, o);
        });
    }

    /**
     * 提交 step 的 button：记入日志与短信，完成该步，订单换到新的当前步所在的列表；
     * note（表单第一项）写在待上门、已中止列表的步骤标题后。订单状态与流程的对应：
     *   新单 assign：当前步“接单确认”；开始订单、开始服务或“确认接单”后转入处理中 doing；
     *   处理中 doing：当前步“预约上门”，“预约完成”后转入待上门 service（标题后为上门时间）；
     *   待上门 service：当前步“上门服务”，“服务完成”后回到处理中 doing（当前步“结单”），
     *     “无法服务”转入已中止 unusual（该步不算完成，标题后为原因）；
     *   “确认结单”后全部完成：done，不在任何列表中，详情的 orderstate 为 30。
     */
    static void finish(Order o, Step step, Button button, String content, String note, State.Staff staff) {
        o.log.add(new String[]{step.title, content});
        if (!button.smstpl.isEmpty()) {
            o.sms.add(new String[]{o.order.realname, o.order.mobile, button.smstpl, staff.name, now()});
        }
        step.finished = !button.stop;
        Step next = o.current();
        o.order.state = button.stop ? OrdersApi.UNUSUAL : next == null ? OrdersApi.DONE : next.list;
        boolean noted = o.order.state.equals(OrdersApi.SERVICE) || o.order.state.equals(OrdersApi.UNUSUAL);
        o.order.stepnote = noted ? note : "";
        if (next == null) {
            o.orderstate = "30";
        }
    }

    /** 种子：order 的四步流程，前 done 步已完成 */
    static Order seed(OrdersApi.Order order, int done) {
        Order o = new Order(order);
        o.steps.add(new Step("接单确认", "与客户确认服务需求", OrdersApi.ASSIGN,
                new Button("11", "确认接单", "您的订单已由服务师傅接单，稍后将与您联系。")));
        o.steps.add(new Step("预约上门", "与客户约定上门时间", OrdersApi.DOING,
                new Button("21", "预约完成", "师傅已与您约好上门时间，请保持电话畅通。",
                        new Field("visittime", "上门时间", "2", "1"),
                        new Field("remark", "备注", "1", "2"))));
        Button cannot = new Button("32", "无法服务", "", new Field("reason", "原因", "2", "2"));
        cannot.stop = true;
        o.steps.add(new Step("上门服务", "到达现场完成服务", OrdersApi.SERVICE,
                new Button("31", "服务完成", "本次服务已完成，感谢您的支持。",
                        new Field("servicecontent", "服务内容", "2", "2"),
                        new Field("photo", "现场照片", "1", "3")),
                cannot));
        o.steps.add(new Step("结单", "确认费用并结单", OrdersApi.DOING,
                new Button("41", "确认结单", "",
                        new Field("fee", "实收金额", "2", "1"))));
        o.log.add(new String[]{"订单创建", "客户" + order.realname + "提交了订单"});
        for (int s = 0; s < done; s++) {
            Step step = o.steps.get(s);
            Button b = step.buttons.get(0);
            step.finished = true;
            o.log.add(new String[]{step.title, b.text});
            if (!b.smstpl.isEmpty()) {
                o.sms.add(new String[]{order.realname, order.mobile, b.smstpl, "王师傅", "2016-05-1" + s + " 10:30"});
            }
        }
        o.files.add("客户报修单.jpg");
        // 账单取自订单自己的数字：预约金为预计收入，已结算（payprovider "2"）的有一次结算
        o.totalpreincome = order.preincome + ".00";
        o.totalbalancenum = "1";
        o.balacednum = order.payprovider.equals("2") ? "1" : "0";
        o.income = order.income + ".00";
        o.incomeinfo.add("预约金 " + o.totalpreincome + "元");
        if (o.balacednum.equals("1")) {
            o.incomeinfo.add("第1次服务结算 " + o.income + "元");
        }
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
