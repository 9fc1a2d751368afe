/*
 * 替身服务器：Consult 区域的接口：咨询客户、来电、跟进事项、产品、历史来电。
 * 状态（客户、跟进事项、来电、客户订单、产品目录）在本类里，register() 时重新写入种子数据。
 */
package kfwstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConsultApi {

    /** 产品目录中的一个产品（类型、类别、产品三级） */
    public static final class Product {
        public int id;
        public String title;
        int typeId, catId;
        String typeTitle, catTitle;
    }

    /** 咨询客户 */
    public static final class Customer {
        public int userid;
        public String realname = "", mobile, qq = "", weixin = "", email = "", company = "";
        public int type;// 1 已注册
    }

    /** 跟进事项：type 为 newc 新分配、going 待跟进、end 跟进结束 */
    public static final class Work {
        public int workid, userid, sharetype;
        public String type;
        public long createtime, noticetime, updatetime;// noticetime 0 为未设提醒
        public List<Integer> products = new ArrayList<>();
        public List<String> notes = new ArrayList<>();
        public String endtitle = "已成交";// 跟进结束时的状态，不再跟进（isfollow 1）结束的为“不跟进”

        /** 最新的一条备注，没有为空 */
        String latestNote() {
            return notes.isEmpty() ? "" : notes.get(notes.size() - 1);
        }
    }

    /** 一次来电：state 2 接通，0 用户未接，1 服务商未接；workid 0 为尚未处理（新咨询） */
    public static final class Call {
        public int tid, userid, state, productid, sharetype, workid;
        public long startcalltime;
        public String calltimelength = "";
    }

    /** 客户的订单：paytype 1 未付款，2 已付款 */
    public static final class Order {
        int userid, productid, paytype;
        String ordersno, num, statetitle, provider, flowstep;
        long createtime;
        List<String> notes = new ArrayList<>();
    }

    public static final String[] SHARE_NAMES = {"", "电话咨询", "星桥分配", "未付款订单", "自己新建"};
    static final int PER_PAGE = 15;

    public static List<Product> products;
    public static List<Customer> customers;
    public static List<Work> works;
    public static List<Call> calls;
    static List<Order> orders;
    private static int nextId;

    static void register(StubServer server) {
        seed();

        // 筛选用的产品：意向产品（跟进事项）、咨询产品（来电）
        server.route("api/consult/intentionProduct", req -> {
            server.requireToken(req);
            JSONArray arr = new JSONArray();
            for (Product p : products) {
                arr.put(new JSONObject().put("id", p.id).put("title", p.title));
            }
            return arr.length() == 0 ? StubServer.fail(1206, "没有意向产品") : StubServer.ok(arr);
        });
        server.route("api/consult/consultProduct", req -> {
            server.requireToken(req);
            JSONArray arr = new JSONArray();
            for (Product p : products) {
                for (Call c : calls) {
                    if (c.productid == p.id) {
                        arr.put(new JSONObject().put("id", p.id).put("title", p.title));
                        break;
                    }
                }
            }
            return arr.length() == 0 ? StubServer.fail(1206, "没有咨询产品") : StubServer.ok(arr);
        });

        // 客户列表（新分配、待跟进、跟进结束），按来源、产品、关键字筛选
        server.route("api/consult/workorders", req -> {
            server.requireToken(req);
            String type = req.param("type", "");
            int sharetype = req.intParam("sharetype", 0);
            List<Integer> pids = ids(req.param("relateproductid", ""));
            String keyword = req.param("keyword", "");
            List<Work> list = new ArrayList<>();
            for (Work w : works) {
                Customer c = customer(w.userid);
                if ((type.isEmpty() || type.equals(w.type)) && (sharetype == 0 || sharetype == w.sharetype)
                        && (pids.isEmpty() || !java.util.Collections.disjoint(pids, w.products)) && matches(c, keyword)) {
                    list.add(w);
                }
            }
            list.sort(Comparator.comparingLong((Work w) -> w.updatetime).reversed());
            JSONArray arr = new JSONArray();
            for (Work w : list) {
                Customer c = customer(w.userid);
                arr.put(new JSONObject().put("workid", w.workid).put("userid", w.userid).put("realname", c.realname)
                        .put("mobile", c.mobile).put("createtime", "" + w.createtime)
                        .put("noticetime", w.noticetime == 0 ? "" : "" + w.noticetime)
                        .put("statetitle", stateTitle(w)).put("state", state(w))
                        .put("sharetypename", SHARE_NAMES[w.sharetype])
                        .put("note", w.latestNote())
                        .put("relateproducts", productArray(w.products, "pid")));
            }
            return page(req, arr);
        });

        // 新咨询：尚未处理的来电，按客户和日期分组
        server.route("api/consult/newcall", req -> {
            server.requireToken(req);
            Map<String, List<Call>> groups = new LinkedHashMap<>();
            for (Call c : callsFor(req)) {
                if (c.workid == 0) {
                    groups.computeIfAbsent(c.userid + " " + day(c.startcalltime), k -> new ArrayList<>()).add(c);
                }
            }
            JSONArray arr = new JSONArray();
            for (List<Call> group : groups.values()) {
                arr.put(callGroup(group).put("realname", customer(group.get(0).userid).realname));
            }
            return page(req, arr);
        });

        // 历史来电：全部来电，一条一行
        server.route("api/consult/history", req -> {
            server.requireToken(req);
            JSONArray arr = new JSONArray();
            for (Call c : callsFor(req)) {
                Customer u = customer(c.userid);
                arr.put(new JSONObject().put("realname", u.realname).put("usermobile", u.mobile)
                        .put("startcalltime", "" + c.startcalltime).put("state", c.state)
                        .put("calltimelength", c.calltimelength).put("title", product(c.productid).title));
            }
            return page(req, arr);
        });

        // 客户资料及其最近的跟进事项
        server.route("api/user/getUserInfo", req -> {
            server.requireToken(req);
            Customer c = customer(req.intParam("userid", 0));
            if (c == null) {
                return StubServer.fail(2, "客户不存在");
            }
            Work w = null;
            for (Work x : works) {
                if (x.userid == c.userid && (w == null || x.updatetime >= w.updatetime)) {
                    w = x;
                }
            }
            JSONObject wo = new JSONObject().put("statetitle", w == null ? "" : stateTitle(w))
                    .put("sharetype", w == null ? "" : SHARE_NAMES[w.sharetype])
                    .put("noticetime", w == null ? "0" : "" + w.noticetime)
                    .put("updatetime", w == null ? "0" : "" + w.updatetime).put("state", w == null ? 0 : state(w))
                    .put("relateproducts", productArray(w == null ? new ArrayList<>() : w.products, "pid"));
            return StubServer.ok(new JSONObject().put("userid", c.userid).put("realname", c.realname)
                    .put("mobile", c.mobile).put("qq", c.qq).put("weixin", c.weixin).put("email", c.email)
                    .put("company", c.company).put("type", c.type).put("workorders", wo));
        });

        // 修改客户资料
        server.route("api/user/saveUserInfo", req -> {
            server.requireToken(req);
            Customer c = customer(req.intParam("userid", 0));
            if (c == null) {
                return StubServer.fail(2, "客户不存在");
            }
            c.realname = req.param("realname", "");
            c.qq = req.param("qq", "");
            c.weixin = req.param("weixin", "");
            c.email = req.param("email", "");
            c.company = req.param("company", "");
            return StubServer.ok("保存成功", new JSONArray());
        });

        // 客户的来电记录（按日期分组）和跟进记录
        server.route("api/user/usercall", req -> {
            server.requireToken(req);
            int userid = req.intParam("userid", 0);
            Map<String, List<Call>> groups = new LinkedHashMap<>();
            for (Call c : sortedCalls()) {
                if (c.userid == userid) {
                    groups.computeIfAbsent(day(c.startcalltime), k -> new ArrayList<>()).add(c);
                }
            }
            JSONArray arr = new JSONArray();
            for (List<Call> group : groups.values()) {
                Work w = work(group.get(0).workid);
                arr.put(callGroup(group).put("notecontent", notes(w == null ? new ArrayList<>() : w.notes)));
            }
            return page(req, arr);
        });
        server.route("api/user/userFollow", req -> {
            server.requireToken(req);
            int userid = req.intParam("userid", 0);
            JSONArray arr = new JSONArray();
            for (Work w : works) {
                if (w.userid == userid) {
                    arr.put(new JSONObject().put("userid", w.userid).put("workid", w.workid)
                            .put("statetitle", stateTitle(w)).put("mobile", customer(userid).mobile)
                            .put("createtime", "" + w.createtime).put("noticetime", "" + w.noticetime)
                            .put("sharetype", w.sharetype).put("relateproducts", productArray(w.products, "pid"))
                            .put("notecontent", notes(w.notes))
                            .put("content", w.latestNote()));
                }
            }
            return page(req, arr);
        });

        // 客户的订单：paytype 1 未付款，2 已付款
        server.route("api/user/userOrders", req -> {
            server.requireToken(req);
            int userid = req.intParam("userid", 0);
            int paytype = req.intParam("paytype", 1);
            JSONArray arr = new JSONArray();
            for (Order o : orders) {
                if (o.userid == userid && o.paytype == paytype) {
                    arr.put(new JSONObject().put("ordersno", o.ordersno).put("title", product(o.productid).title)
                            .put("num", o.num).put("createtime", "" + o.createtime).put("statetitle", o.statetitle)
                            .put("providerrealname", o.provider).put("flowsteptitle", o.flowstep)
                            .put("notecontent", notes(o.notes)));
                }
            }
            return page(req, arr);
        });

        // 产品目录（类型 -> 类别 -> 产品）
        server.route("api/consult/noteProduct", req -> {
            server.requireToken(req);
            JSONArray types = new JSONArray();
            JSONObject type = null, cat = null;
            for (Product p : products) {
                if (type == null || type.getInt("id") != p.typeId) {
                    type = new JSONObject().put("id", p.typeId).put("title", p.typeTitle).put("children", new JSONArray());
                    types.put(type);
                    cat = null;
                }
                if (cat == null || cat.getInt("id") != p.catId) {
                    cat = new JSONObject().put("id", p.catId).put("title", p.catTitle).put("children", new JSONArray());
                    type.getJSONArray("children").put(cat);
                }
                cat.getJSONArray("children").put(new JSONObject().put("id", p.id).put("title", p.title));
            }
            return StubServer.ok(types);
        });

        // 已关联的产品：跟进事项的产品，或所选来电咨询的产品
        server.route("api/consult/selectedProduct", req -> {
            server.requireToken(req);
            Work w = work(req.intParam("workid", 0));
            List<Integer> pids = new ArrayList<>();
            if (w != null) {
                pids.addAll(w.products);
            } else {
                for (Call c : callsByTid(req.param("tid", ""))) {
                    if (!pids.contains(c.productid)) {
                        pids.add(c.productid);
                    }
                }
            }
            return StubServer.ok(productArray(pids, "productid"));
        });

        // 添加备注、新建跟进事项
        server.route("api/consult/noteFollow", req -> {
            server.requireToken(req);
            String note = req.param("note", "");
            String mobile = req.param("mobile", "");
            if (note.isEmpty()) {
                return StubServer.fail(2, "备注不能为空");
            }
            Customer c = customer(req.intParam("userid", 0));
            if (!mobile.isEmpty()) {
                c = null;
                for (Customer x : customers) {
                    if (x.mobile.equals(mobile)) {
                        c = x;
                    }
                }
                if (c == null) {
                    c = addCustomer("", mobile);
                }
            }
            List<Call> picked = callsByTid(req.param("tid", ""));
            Work w = work(req.intParam("workid", 0));
            if (w == null) {
                if (c == null && !picked.isEmpty()) {
                    c = customer(picked.get(0).userid);
                }
                if (c == null) {
                    return StubServer.fail(2, "客户不存在");
                }
                w = addWork(c.userid, "going", picked.isEmpty() ? 4 : 1, now());
            }
            for (Call call : picked) {
                call.workid = w.workid;
            }
            w.notes.add(note);
            w.updatetime = now();
            if (req.intParam("isfollow", 2) == 2) {
                w.type = "going";
                String notice = req.param("noticetime", "");
                w.noticetime = notice.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(notice).getTime() / 1000;
                List<Integer> pids = ids(req.param("relateproduct", ""));
                if (!pids.isEmpty()) {
                    w.products = pids;
                }
            } else {
                w.type = "end";
                w.endtitle = "不跟进";
                w.noticetime = 0;
            }
            return StubServer.ok("保存成功", new JSONArray());
        });
    }

    // ---- 种子数据 ----

    private static void seed() {
        nextId = 1;
        products = new ArrayList<>();
        customers = new ArrayList<>();
        works = new ArrayList<>();
        calls = new ArrayList<>();
        orders = new ArrayList<>();
        addProduct(1, "工商服务", 11, "公司注册", 101, "有限公司注册");
        addProduct(1, "工商服务", 11, "公司注册", 102, "个体户注册");
        addProduct(1, "工商服务", 12, "工商变更", 103, "地址变更");
        addProduct(2, "财税服务", 21, "代理记账", 201, "小规模记账");
        addProduct(2, "财税服务", 21, "代理记账", 202, "一般纳税人记账");
        addProduct(3, "知识产权", 31, "商标", 301, "商标注册");
        long now = now();
        // 新分配：17 位客户（第 2 页有 2 位），最早两位已过提醒时间
        String[] names = {"张伟", "王芳", "李娜", "刘洋", "陈静", "杨帆", "赵磊", "黄敏", "周杰", "吴婷",
            "徐强", "孙丽", "胡军", "朱琳", "高鹏", "林雪", "何涛"};
        for (int i = 0; i < names.length; i++) {
            Customer c = addCustomer(names[i], "1350000" + String.format("%04d", i + 1));
            Work w = addWork(c.userid, "newc", i % 2 == 0 ? 2 : 3, now - 3600L * (i + 1));
            w.noticetime = i < 15 ? now + 86400 : now - 3600;
            w.products.add(i % 3 == 0 ? 101 : 201);
        }
        // 待跟进
        Customer ma = addCustomer("马超", "13600000001");
        ma.qq = "10001";
        ma.weixin = "machao";
        ma.email = "machao@example.com";
        ma.company = "马氏贸易";
        ma.type = 1;
        Work going = addWork(ma.userid, "going", 2, now - 86400 * 3);
        going.noticetime = now + 86400;
        going.products.add(101);
        going.notes.add("客户想先了解费用");
        Customer luo = addCustomer("罗欣", "13600000002");
        Work w2 = addWork(luo.userid, "going", 2, now - 86400 * 4);
        w2.noticetime = now + 7200;
        w2.products.add(201);
        Customer qian = addCustomer("钱程", "13600000003");
        Work w3 = addWork(qian.userid, "going", 4, now - 86400 * 5);
        w3.noticetime = now + 3600;
        w3.products.add(101);
        // 跟进结束
        Customer zheng = addCustomer("郑浩", "13600000004");
        Work end = addWork(zheng.userid, "end", 1, now - 86400 * 10);
        end.products.add(301);
        end.notes.add("已签约");
        // 来电：马超的两次已处理（属于其跟进事项），谢颖和一个新号码的来电尚未处理
        addCall(ma.userid, now - 86400 * 3, 2, "3分20秒", 101, 1, going.workid);
        addCall(ma.userid, now - 86400 * 3 + 600, 0, "", 101, 1, going.workid);
        Customer xie = addCustomer("谢颖", "13700000001");
        addCall(xie.userid, now - 300, 2, "1分05秒", 202, 1, 0);
        addCall(xie.userid, now - 240, 1, "", 202, 2, 0);
        Customer unknown = addCustomer("", "13700000002");
        addCall(unknown.userid, now - 120, 0, "", 301, 2, 0);
        // 马超的订单
        addOrder(ma.userid, "DD2026001", 101, 1, "待付款", "王师傅", "", now - 86400 * 2);
        orders.get(0).notes.add("等客户确认地址");
        addOrder(ma.userid, "DD2025009", 201, 2, "", "", "资料审核", now - 86400 * 30);
    }

    private static void addProduct(int typeId, String typeTitle, int catId, String catTitle, int id, String title) {
        Product p = new Product();
        p.typeId = typeId;
        p.typeTitle = typeTitle;
        p.catId = catId;
        p.catTitle = catTitle;
        p.id = id;
        p.title = title;
        products.add(p);
    }

    private static Customer addCustomer(String name, String mobile) {
        Customer c = new Customer();
        c.userid = nextId++;
        c.realname = name;
        c.mobile = mobile;
        customers.add(c);
        return c;
    }

    private static Work addWork(int userid, String type, int sharetype, long createtime) {
        Work w = new Work();
        w.workid = 500 + nextId++;
        w.userid = userid;
        w.type = type;
        w.sharetype = sharetype;
        w.createtime = createtime;
        w.updatetime = createtime;
        works.add(w);
        return w;
    }

    private static void addCall(int userid, long time, int state, String length, int productid, int sharetype, int workid) {
        Call c = new Call();
        c.tid = 900 + nextId++;
        c.userid = userid;
        c.startcalltime = time;
        c.state = state;
        c.calltimelength = length;
        c.productid = productid;
        c.sharetype = sharetype;
        c.workid = workid;
        calls.add(c);
    }

    private static void addOrder(int userid, String no, int productid, int paytype, String statetitle,
                                 String provider, String flowstep, long createtime) {
        Order o = new Order();
        o.userid = userid;
        o.ordersno = no;
        o.productid = productid;
        o.paytype = paytype;
        o.num = "1";
        o.statetitle = statetitle;
        o.provider = provider;
        o.flowstep = flowstep;
        o.createtime = createtime;
        orders.add(o);
    }

    // ---- 查询与应答 ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Customer customer(int userid) {
        for (Customer c : customers) {
            if (c.userid == userid) {
                return c;
            }
        }
        return null;
    }

    private static Work work(int workid) {
        for (Work w : works) {
            if (w.workid == workid) {
                return w;
            }
        }
        return null;
    }

    private static Product product(int id) {
        for (Product p : products) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private static boolean matches(Customer c, String keyword) {
        return keyword.isEmpty() || c.realname.contains(keyword) || c.mobile.contains(keyword);
    }

    private static String stateTitle(Work w) {
        return "newc".equals(w.type) ? "新分配" : "going".equals(w.type) ? "待跟进" : w.endtitle;
    }

    private static int state(Work w) {
        return "newc".equals(w.type) ? 1 : "going".equals(w.type) ? 2 : 3;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy.MM.dd").format(seconds * 1000);
    }

    /** 逗号分隔的 id */
    private static List<Integer> ids(String s) {
        List<Integer> list = new ArrayList<>();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(Integer.parseInt(part.trim()));
            }
        }
        return list;
    }

    private static List<Call> sortedCalls() {
        List<Call> list = new ArrayList<>(calls);
        list.sort(Comparator.comparingLong((Call c) -> c.startcalltime).reversed());
        return list;
    }

    private static List<Call> callsByTid(String tids) {
        List<Call> list = new ArrayList<>();
        for (Call c : calls) {
            if (ids(tids).contains(c.tid)) {
                list.add(c);
            }
        }
        return list;
    }

    /** 来电的筛选：state 1 时按来源 stateobjecttype，另按产品、关键字 */
    private static List<Call> callsFor(StubServer.Req req) {
        boolean bySource = req.intParam("state", 0) == 1;
        int source = req.intParam("stateobjecttype", 0);
        List<Integer> pids = ids(req.param("productid", ""));
        String keyword = req.param("keyword", "");
        List<Call> list = new ArrayList<>();
        for (Call c : sortedCalls()) {
            if ((!bySource || c.sharetype == source) && (pids.isEmpty() || pids.contains(c.productid))
                    && matches(customer(c.userid), keyword)) {
                list.add(c);
            }
        }
        return list;
    }

    /** 一组来电：客户、日期和每次通话 */
    private static JSONObject callGroup(List<Call> group) throws Exception {
        Customer u = customer(group.get(0).userid);
        JSONArray data = new JSONArray();
        for (Call c : group) {
            data.put(new JSONObject().put("startcalltime", "" + c.startcalltime).put("state", c.state)
                    .put("calltimelength", c.calltimelength).put("title", product(c.productid).title)
                    .put("tid", c.tid).put("workid", c.workid).put("noteid", c.workid == 0 ? 0 : 1));
        }
        return new JSONObject().put("userid", u.userid).put("usermobile", u.mobile)
                .put("c", day(group.get(0).startcalltime)).put("data", data);
    }

    private static JSONArray productArray(List<Integer> pids, String idKey) throws Exception {
        JSONArray arr = new JSONArray();
        for (int id : pids) {
            arr.put(new JSONObject().put(idKey, id).put("title", product(id).title));
        }
        return arr;
    }

    private static JSONArray notes(List<String> notes) throws Exception {
        JSONArray arr = new JSONArray();
        for (String n : notes) {
            arr.put(new JSONObject().put("content", n));
        }
        return arr;
    }

    /** 分页：第 1 页为空答 1206，超出最后一页答 1207 */
    private static String page(StubServer.Req req, JSONArray all) throws Exception {
        int page = req.intParam("page", 1);
        int per = req.intParam("perpage", PER_PAGE);
        if (all.length() == 0 && page <= 1) {
            return StubServer.fail(1206, "暂无数据");
        }
        int from = (page - 1) * per;
        if (from >= all.length()) {
            return StubServer.fail(1207, "没有更多数据了");
        }
        JSONArray slice = new JSONArray();
        for (int i = from; i < Math.min(from + per, all.length()); i++) {
            slice.put(all.get(i));
        }
        return StubServer.ok(slice);
    }
}
