/*
 * 替身服务器：消息区域的接口：订单动态（按发信人分组）、系统通知、
 * 未读数、标记已读。列表的 state 参数："0" 只要未读，"1" 全部。
 */
package kfwstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MessagesApi {

    /** 一条消息：系统通知（from 为 null）或某位发信人的订单动态 */
    static final class Notice {
        String id, typetitle, title, message, hreftype, createtime, relatedobjectid, identitytitle;
        boolean unread;
        Sender from;
    }

    /** 订单动态的发信人 */
    static final class Sender {
        String fromid, fromtype, realname, avatar;
    }

    /** 最新的在前 */
    static final List<Notice> notices = new ArrayList<>();
    static final List<Sender> senders = new ArrayList<>();

    static void register(StubServer server) {
        seed(server.baseUrl);

        // 订单动态：有消息的发信人，任一未读则该发信人为未读
        server.route("api/notice/getOrdersNoticeList", req -> {
            server.requireToken(req);
            boolean unreadOnly = !"1".equals(req.param("state"));
            JSONArray rows = new JSONArray();
            for (Sender s : senders) {
                boolean unread = false;
                for (Notice n : thread(s)) {
                    unread |= n.unread;
                }
                if (!unreadOnly || unread) {
                    rows.put(new JSONObject().put("fromid", s.fromid).put("fromtype", s.fromtype)
                            .put("realname", s.realname).put("avatar", s.avatar).put("state", unread ? "1" : "0"));
                }
            }
            return page(req, rows);
        });

        // 一位发信人的全部消息（app 总是传 state=0，这里是整段会话）
        server.route("api/notice/getOrdersPmList", req -> {
            server.requireToken(req);
            JSONArray rows = new JSONArray();
            for (Sender s : senders) {
                if (s.fromid.equals(req.param("fromid")) && s.fromtype.equals(req.param("fromtype"))) {
                    for (Notice n : thread(s)) {
                        rows.put(json(n));
                    }
                }
            }
            JSONObject paged = new JSONObject(page(req, rows));
            return StubServer.ok(paged.get("data"));
        });

        // 系统通知
        server.route("api/notice/getSystemNoticeList", req -> {
            server.requireToken(req);
            boolean unreadOnly = !"1".equals(req.param("state"));
            JSONArray rows = new JSONArray();
            for (Notice n : notices) {
                if (n.from == null && (!unreadOnly || n.unread)) {
                    rows.put(json(n));
                }
            }
            return page(req, rows);
        });

        // 打开消息时该先看哪个页卡：0 动态，1 系统（只有系统未读时）
        server.route("api/notice/selectUnreadType", req -> {
            server.requireToken(req);
            JSONObject o = new JSONObject(StubServer.ok(new JSONObject()));
            o.put("unreadtype", unread(false) == 0 && unread(true) > 0 ? "1" : "0");
            return o.toString();
        });

        // 标记一条已读，返回剩余的系统未读数
        server.route("api/notice/markRead", req -> {
            server.requireToken(req);
            for (Notice n : notices) {
                if (n.id.equals(req.param("id"))) {
                    n.unread = false;
                    return StubServer.ok(new JSONObject().put("systemcount", unread(true)));
                }
            }
            return StubServer.fail(2, "消息不存在");
        });

        // 全部标为已读：type 1 订单动态，2 系统通知
        server.route("api/notice/markAllRead", req -> {
            server.requireToken(req);
            String type = req.param("type", "");
            if (!type.equals("1") && !type.equals("2")) {
                return StubServer.fail(2, "类型错误");
            }
            for (Notice n : notices) {
                if ((n.from == null) == type.equals("2")) {
                    n.unread = false;
                }
            }
            return StubServer.ok("已全部标为已读", new JSONObject());
        });

        // 两类未读数（字符串）；app 在判断 code 之前就读 data，code 11 时也给对象
        server.route("api/notice/selectUnreadTypeCount", req -> {
            if (server.state.staffForToken(req.param("token")) == null) {
                return StubServer.reply(11, "登录已失效，请重新登录", new JSONObject());
            }
            return StubServer.ok(new JSONObject().put("ordercount", String.valueOf(unread(false)))
                    .put("systemcount", String.valueOf(unread(true))));
        });
    }

    /** 未读条数：system 为真数系统通知，否则数订单动态 */
    static int unread(boolean system) {
        int count = 0;
        for (Notice n : notices) {
            if (n.unread && (n.from == null) == system) {
                count++;
            }
        }
        return count;
    }

    private static List<Notice> thread(Sender s) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) {
            if (n.from == s) {
                list.add(n);
            }
        }
        return list;
    }

    /** 按 page、perpage 取一页，datacount 为总数 */
    private static String page(StubServer.Req req, JSONArray rows) throws Exception {
        int perpage = req.intParam("perpage", 15);
        int from = (req.intParam("page", 1) - 1) * perpage;
        JSONArray data = new JSONArray();
        for (int i = Math.max(from, 0); i < rows.length() && i < from + perpage; i++) {
            data.put(rows.get(i));
        }
        JSONObject o = new JSONObject(StubServer.ok(data));
        o.put("datacount", rows.length());
        return o.toString();
    }

    private static JSONObject json(Notice n) throws Exception {
        return new JSONObject().put("id", n.id).put("typetitle", n.typetitle).put("title", n.title)
                .put("message", n.message).put("hreftype", n.hreftype).put("createtime", n.createtime)
                .put("state", n.unread ? "1" : "0").put("relatedobjectid", n.relatedobjectid)
                .put("identitytitle", n.identitytitle);
    }

    private static Notice notice(String id, Sender from, String typetitle, String title, String message,
                                 String hreftype, String related, String identity, boolean unread, String time) {
        Notice n = new Notice();
        n.id = id;
        n.from = from;
        n.typetitle = typetitle;
        n.title = title;
        n.message = message;
        n.hreftype = hreftype;
        n.relatedobjectid = related;
        n.identitytitle = identity;
        n.unread = unread;
        n.createtime = time;
        notices.add(n);
        return n;
    }

    /**
     * 种子：20 条系统通知（最新两条公告已读），各种 hreftype 轮流出现；17 位发信人各两条订单动态，
     * 前 16 位各有一条未读；最后一位（罗兰）另有 14 条已读回复，会话共 16 条，超过一页。
     * 订单号 5001-5020 与订单区的种子对应。
     */
    private static void seed(String baseUrl) {
        notices.clear();
        senders.clear();
        String[][] kinds = {
                {"99", "公告", "系统公告", "平台将于周日凌晨维护"},
                {"1", "公告", "新消息", "您有一条新的消息"},
                {"2", "订单", "订单已结算", "订单 %s 已结算，请查看账单"},
                {"3", "订单", "新订单", "您有新订单 %s，请尽快处理"},
                {"4", "评价", "客户已评价", "订单 %s 的客户给了评价"},
                {"5", "资料", "服务能力已更新", "您的服务能力已审核通过"},
                {"6", "资料", "资料已审核", "您的资料已审核通过"},
        };
        for (int i = 0; i < 20; i++) {
            String[] k = kinds[i % kinds.length];
            String order = k[3].contains("%s") ? String.valueOf(5001 + i) : "0";
            notice(String.valueOf(120 - i), null, k[1], k[2] + (20 - i), String.format(k[3], order), k[0], order,
                    i % 2 == 0 ? "" : "客服", i >= 2, String.format("2016-05-%02d 09:30", 28 - i));
        }
        String[] names = {"张三", "李四", "王五", "赵六", "孙七", "周八", "吴九", "郑十", "陈一",
                "刘二", "杨光", "黄河", "林海", "何山", "高远", "马力", "罗兰"};
        for (int i = 0; i < names.length; i++) {
            Sender s = new Sender();
            s.fromid = String.valueOf(3001 + i);
            s.fromtype = i % 3 == 0 ? "客服" : "客户";
            s.realname = names[i];
            s.avatar = baseUrl + "avatar/" + s.fromid + ".png";
            senders.add(s);
            String order = String.valueOf(5001 + i);
            notice(String.valueOf(201 + 2 * i), s, "订单", names[i] + "留言", "订单 " + order + "：请明天上午上门",
                    "2", order, s.fromtype, i < 16, "2016-05-20 10:00");
            notice(String.valueOf(202 + 2 * i), s, "订单", names[i] + "确认", "订单 " + order + " 已确认服务时间",
                    "3", order, "", false, "2016-05-19 16:00");
        }
        Sender last = senders.get(senders.size() - 1);
        for (int j = 1; j <= 14; j++) {
            notice(String.valueOf(300 + j), last, "订单", last.realname + "回复" + j, "订单 5017：第 " + j + " 次回复",
                    "2", "5017", "", false, "2016-05-18 09:00");
        }
    }
}
