/*
 * 替身服务器：订单列表、筛选、开始/拒绝订单、上下班状态与未读数的接口。
 * 订单数据（编号、状态、客户联系方式）放在 Order 中；它的流程步骤与记录在 Order.detail（OrderDetailApi），
 * 列表的步骤标题取自流程的当前步，完成一步时订单换列表（OrderDetailApi.finish 写有对应关系）。
 */
package kfwstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrdersApi {

    /** 订单状态（orderList 的 cate）；被拒绝的 REFUSED、全部完成的 DONE 不在任何列表中 */
    public static final String ASSIGN = "assign";
    public static final String DOING = "doing";
    public static final String SERVICE = "service";
    public static final String UNUSUAL = "unusual";
    public static final String REFUSED = "refused";
    public static final String DONE = "done";

    /** 一张订单 */
    public static final class Order {
        public String id;
        public String providerid;
        public String state;
        public String typeid;          // 筛选项 id（orderList 的 pid）
        public String company;
        public String preincome;
        public String income = "0";
        public String payprovider = "1"; // "2" 已结算
        public String warningtype = "0"; // "0" 正常，其它超时
        public String time;            // 秒
        // 客户
        public String realname;
        public String mobile;
        public String email;
        public String areatitle;
        public String num = "1";
        public String description;
        public String invoice = "不需要发票";
        public String providernotice = "";
        public String directllycontact = "1"; // "0" 不可直接联系客户
        public String refusedtype = "";
        /** 列表中步骤标题后的说明（“标题#说明”），可为空 */
        public String stepnote = "";
        /** 流程步骤、日志、短信、档案、账单与备注 */
        OrderDetailApi.Order detail;

        /** 流程当前步的标题（orderList 的 flowsteptitle）；全部完成时为最后一步 */
        public String flowsteptitle() {
            OrderDetailApi.Step step = detail.current();
            String title = step == null ? detail.steps.get(detail.steps.size() - 1).title : step.title;
            return stepnote.isEmpty() ? title : title + "#" + stepnote;
        }
    }

    /** 员工的上下班状态（未读消息数由 MessagesApi 计） */
    public static final class Provider {
        public String canordersstate = "2"; // "2" 上班，"1" 下班
    }

    /** 筛选项 id -> 标题（id "0" 为全部） */
    static final String[][] FILTERS = {{"0", "全部订单"}, {"1", "安装"}, {"2", "维修"}, {"3", "保养"}};

    public static List<Order> orders;
    public static Map<String, Provider> providers;

    static void register(StubServer server) {
        seedOrders();
        providers = new HashMap<>();
        registerOrderLists(server);
        registerNewOrderActions(server);
        registerProviderState(server);
        OrderDetailApi.register(server);
        OrderFilesApi.register(server);
    }

    public static Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    public static Provider provider(State.Staff staff) {
        return providers.computeIfAbsent(staff.id, k -> new Provider());
    }

    // ---- 种子数据 ----

    /** 新单 4、处理中 18（分两页）、待上门 3、已中止 2（订单号 5001-5027），均属种子员工 1001 */
    static void seedOrders() {
        orders = new ArrayList<>();
        String[] names = {"张伟", "李娜", "王芳", "刘洋", "陈静", "杨磊"};
        String[] areas = {"上海市浦东新区", "上海市徐汇区", "上海市闵行区"};
        long now = System.currentTimeMillis() / 1000;
        int n = 0;
        int[][] plan = {{4, 0}, {18, 1}, {3, 2}, {2, 2}};   // 每种状态的张数、流程已完成步数
        String[] states = {ASSIGN, DOING, SERVICE, UNUSUAL};
        for (int s = 0; s < states.length; s++) {
            for (int i = 0; i < plan[s][0]; i++, n++) {
                Order o = new Order();
                o.id = String.valueOf(5001 + n);
                o.providerid = "1001";
                o.state = states[s];
                // 新单只有安装、维修；保养只出现在处理中
                o.typeid = String.valueOf(states[s].equals(DOING) ? 1 + i % 3 : 1 + i % 2);
                o.company = "客户公司" + (n + 1);
                o.preincome = String.valueOf(100 + 10 * n);
                o.time = String.valueOf(now - 3600L * n);
                o.realname = names[n % names.length];
                o.mobile = String.format("139%08d", n + 1);
                o.email = "customer" + (n + 1) + "@example.com";
                o.areatitle = areas[n % areas.length];
                o.description = FILTERS[Integer.parseInt(o.typeid)][1] + "服务，订单 " + o.id;
                o.warningtype = i == 1 ? "1" : "0";
                if (states[s].equals(SERVICE)) {
                    o.stepnote = "预约明天 10:00";
                    o.payprovider = i == 0 ? "2" : "1";
                    o.income = o.payprovider.equals("2") ? o.preincome : "0";
                } else if (states[s].equals(UNUSUAL)) {
                    o.stepnote = "客户取消";
                }
                o.detail = OrderDetailApi.seed(o, plan[s][1]);
                orders.add(o);
            }
        }
        // 一张不能直接联系客户的新单
        orders.get(3).directllycontact = "0";
        orders.get(3).providernotice = "请先联系客服再上门";
    }

    // ---- 订单列表与筛选 ----

    static void registerOrderLists(StubServer server) {
        // 订单列表：按状态与筛选项，每页 perpage 张；datacount 为符合条件的总数
        server.route("api/orders/orderList", req -> {
            State.Staff staff = server.requireToken(req);
            String cate = req.param("cate", ASSIGN);
            String pid = req.param("pid", "0");
            List<Order> hits = new ArrayList<>();
            for (Order o : orders) {
                if (o.providerid.equals(staff.id) && o.state.equals(cate)
                        && (pid.equals("0") || o.typeid.equals(pid))) {
                    hits.add(o);
                }
            }
            int perpage = req.intParam("perpage", 15);
            int from = (req.intParam("page", 1) - 1) * perpage;
            JSONArray data = new JSONArray();
            for (int i = Math.max(0, from); i < hits.size() && i < from + perpage; i++) {
                data.put(listItem(hits.get(i)));
            }
            return withTop(StubServer.ok(data), "datacount", String.valueOf(hits.size()));
        });

        // 订单筛选项
        server.route("api/orders/getOrdersFilter", req -> {
            server.requireToken(req);
            JSONArray data = new JSONArray();
            for (String[] f : FILTERS) {
                data.put(new JSONObject().put("id", f[0]).put("title", f[1]));
            }
            return StubServer.ok(data);
        });
    }

    static JSONObject listItem(Order o) throws Exception {
        return new JSONObject()
                .put("company", o.company)
                .put("flowsteptitle", o.flowsteptitle())
                .put("ordersid", o.id)
                .put("preincome", o.preincome)
                .put("income", o.income)
                .put("realname", o.realname)
                .put("time", o.time)
                .put("title", FILTERS[Integer.parseInt(o.typeid)][1])
                .put("warningtype", o.warningtype)
                .put("payprovider", o.payprovider);
    }

    /** 在应答的顶层加一个键（datacount 与 code、msg 并列） */
    static String withTop(String reply, String key, String value) throws Exception {
        return new JSONObject(reply).put(key, value).toString();
    }

    // ---- 新单：开始、拒绝 ----

    static void registerNewOrderActions(StubServer server) {
        // 开始订单：订单转入处理中（流程第一步完成），返回客户联系方式
        server.route("api/orders/startServiceInfo", req -> {
            Order o = newOrderOf(server, req);
            if (o == null) {
                return StubServer.fail(2, "订单不存在或已处理");
            }
            begin(o, server.requireToken(req));
            JSONObject data = new JSONObject()
                    .put("areatitle", o.areatitle)
                    .put("mobile", o.mobile)
                    .put("realname", o.realname)
                    .put("email", o.email)
                    .put("num", o.num)
                    .put("providernotice", o.providernotice)
                    .put("invoice", o.invoice)
                    .put("description", o.description)
                    .put("directllycontact", o.directllycontact)
                    .put("type", FILTERS[Integer.parseInt(o.typeid)][1]);
            return StubServer.ok(data);
        });

        // 开始服务（应用中无调用者）：同样把新单转入处理中
        server.route("api/orders/startService", req -> {
            Order o = newOrderOf(server, req);
            if (o == null) {
                return StubServer.fail(2, "订单不存在或已处理");
            }
            begin(o, server.requireToken(req));
            return StubServer.ok("已开始服务", new JSONArray());
        });

        // 拒绝订单：原因 1-3
        server.route("api/orders/refuseService", req -> {
            Order o = newOrderOf(server, req);
            String type = req.param("refusedtype", "");
            if (o == null) {
                return StubServer.fail(2, "订单不存在或已处理");
            }
            if (!type.matches("[123]")) {
                return StubServer.fail(2, "请选择拒绝原因");
            }
            o.state = REFUSED;
            o.refusedtype = type;
            return StubServer.ok("已拒绝", new JSONArray());
        });
    }

    /** 本人名下、仍是新单的订单；token 无效时抛出 */
    static Order newOrderOf(StubServer server, StubServer.Req req) {
        State.Staff staff = server.requireToken(req);
        Order o = order(req.param("ordersid", ""));
        return o != null && o.providerid.equals(staff.id) && o.state.equals(ASSIGN) ? o : null;
    }

    /** 完成流程第一步（确认接单），订单随之转入处理中 */
    static void begin(Order o, State.Staff staff) {
        OrderDetailApi.Step first = o.detail.steps.get(0);
        OrderDetailApi.Button confirm = first.buttons.get(0);
        OrderDetailApi.finish(o.detail, first, confirm, confirm.text, "", staff);
    }

    // ---- 上下班状态、未读 ----

    static void registerProviderState(StubServer server) {
        // 上班 "2" / 下班 "1"
        server.route("api/provider/updateCanOrdersState", req -> {
            Provider p = provider(server.requireToken(req));
            String v = req.param("canordersstate", "");
            if (!v.equals("1") && !v.equals("2")) {
                return StubServer.fail(2, "状态错误");
            }
            p.canordersstate = v;
            return StubServer.ok(v.equals("2") ? "已上班" : "已下班", new JSONArray());
        });

        // 上下班状态与未读消息数（消息区的订单动态与系统通知未读之和）
        server.route("api/provider/selectUnreadCount", req -> {
            Provider p = provider(server.requireToken(req));
            return StubServer.ok(new JSONObject()
                    .put("canordersstate", p.canordersstate)
                    .put("unreadcount", String.valueOf(MessagesApi.unread(false) + MessagesApi.unread(true))));
        });
    }
}
