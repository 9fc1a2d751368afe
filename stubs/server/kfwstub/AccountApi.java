/*
 * 替身服务器：登录、找回密码与个人账号的接口：
 * 个人资料、评价、换手机、退出登录、编辑资料与头像、意见反馈。
 */
package kfwstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountApi {

    /** 客户对种子账号的评价（新的在前），每条带订单号 ordersid：订单区的 5005-5024（“客户已评价”通知指向其中几张） */
    public static List<JSONObject> evaluations;
    /** 收到的意见反馈 */
    public static List<String> feedbacks;
    /** 换手机：验证码发往的新手机号，以员工 id 为键 */
    private static Map<String, String> pendingMobile;
    /** 已存头像的张数：每张新头像一个地址，图片缓存按地址取不到旧图 */
    private static int avatarCount;

    static void register(StubServer server) {
        State state = server.state;
        evaluations = new ArrayList<>();
        feedbacks = new ArrayList<>();
        pendingMobile = new HashMap<>();
        avatarCount = 0;
        String[] labels = {"准时上门", "态度好", "专业", "耐心细致", "收费合理"};
        for (int i = 1; i <= 20; i++) {
            Map<String, Object> e = new HashMap<>();
            e.put("ordersid", String.valueOf(5004 + i));
            e.put("uavatar", "");
            e.put("realname", "客户" + i);
            e.put("mobile", String.format("139****%04d", i));
            e.put("assesslevel", String.valueOf(i % 4 == 0 ? 3 : 5));
            e.put("item1level", String.valueOf(i % 4 == 0 ? 3 : 5));
            e.put("item2level", "4");
            e.put("item3level", String.valueOf(i % 2 == 0 ? 4 : 5));
            e.put("assess", "第" + i + "单服务很满意");
            e.put("labels", new JSONArray().put(labels[i % 5]).put(labels[(i + 2) % 5]));
            e.put("time", String.format("2016-05-%02d 10:30", i));
            evaluations.add(0, new JSONObject(e));
        }

        // 登录（密码只从 POST 表单读）
        server.route("api/signup/login", req -> {
            String mobile = req.param("mobile", "");
            State.Staff s = state.staffByMobile(mobile);
            if (s == null || !s.password.equals(req.form.get("password"))) {
                return StubServer.fail(2, "手机号或密码错误");
            }
            JSONObject data = new JSONObject();
            data.put("token", state.issueToken(s));
            data.put("id", s.id);
            data.put("mobile", s.mobile);
            return StubServer.ok("登录成功", data);
        });

        // 找回密码：发验证码
        server.route("api/signup/findpasssms", req -> {
            State.Staff s = state.staffByMobile(req.param("mobile", ""));
            if (s == null) {
                return StubServer.fail(2, "该手机号未注册");
            }
            state.issueSmsCode(s);
            JSONObject data = new JSONObject();
            data.put("providerid", s.id);
            return StubServer.ok("验证码已发送", data);
        });

        // 找回密码：校验验证码
        server.route("api/signup/findpassauth", req -> {
            State.Staff s = state.staffById(req.param("providerid", ""));
            if (s == null || s.smsCode == null || !s.smsCode.equals(req.param("code"))) {
                return StubServer.fail(1105, "验证码错误或已过期");
            }
            return StubServer.ok("验证成功", new JSONObject());
        });

        // 找回密码：设新密码（须先通过验证；密码只从 POST 表单读）
        server.route("api/signup/findpasschange", req -> {
            State.Staff s = state.staffById(req.param("providerid", ""));
            String password = req.form.getOrDefault("password", "");
            if (s == null || s.smsCode == null) {
                return StubServer.fail(2, "请先获取验证码");
            }
            if (password.isEmpty()) {
                return StubServer.fail(2, "密码不能为空");
            }
            s.password = password;
            s.smsCode = null;
            return StubServer.ok("密码修改成功", new JSONObject());
        });

        // 换手机：向新手机号发验证码
        server.route("api/provider/sendMobileSms", req -> {
            State.Staff s = server.requireToken(req);
            String mobile = req.param("mobile", "");
            State.Staff other = state.staffByMobile(mobile);
            if (other != null && other != s) {
                return StubServer.fail(2, "该手机号已被使用");
            }
            state.issueSmsCode(s);
            pendingMobile.put(s.id, mobile);
            return StubServer.ok("验证码已发送", new JSONObject());
        });

        // 换手机：验证码对上才改
        server.route("api/provider/editMobile", req -> {
            State.Staff s = server.requireToken(req);
            String mobile = req.param("mobile", "");
            if (s.smsCode == null || !s.smsCode.equals(req.param("code")) || !mobile.equals(pendingMobile.get(s.id))) {
                return StubServer.fail(1105, "验证码错误或已过期");
            }
            s.mobile = mobile;
            s.smsCode = null;
            return StubServer.ok("手机号修改成功", new JSONObject());
        });

        // 个人资料
        server.route("api/provider/getProviderInfo", req -> {
            State.Staff s = server.requireToken(req);
            JSONObject summary = summary(evaluations);
            // 接单数：订单区已接的单（新单、已拒绝的除外）；服务中：待上门的单
            int taken = 0, inService = 0;
            for (OrdersApi.Order o : OrdersApi.orders) {
                if (o.providerid.equals(s.id) && !o.state.equals(OrdersApi.ASSIGN) && !o.state.equals(OrdersApi.REFUSED)) {
                    taken++;
                    inService += o.state.equals(OrdersApi.SERVICE) ? 1 : 0;
                }
            }
            JSONObject data = new JSONObject();
            data.put("accountbank", "示例银行").put("accountcard", "6200********0001").put("accountname", s.name);
            data.put("state", "1").put("areatitle", "上海市浦东新区");
            data.put("assesslevel", summary.getString("assesslevel")).put("avatar", s.portrait);
            data.put("balance", "2300.00").put("company", s.company).put("description", "");
            data.put("email", "").put("goodrate", summary.getString("goodrate")).put("income", "12800.50");
            data.put("inserviceordersnum", String.valueOf(inService)).put("mailingaddress", "").put("mobile", s.mobile);
            data.put("ordersnum", String.valueOf(taken)).put("realname", s.name).put("workyearnum", "5");
            data.put("fieldsIds", new JSONArray()).put("goodnessIds", new JSONArray()).put("identityIds", new JSONArray());
            data.put("providerProduct", new JSONArray());
            return StubServer.ok(data);
        });

        // 客户对我的评价：评分汇总与分页列表
        server.route("api/provider/getEvaluationList", req -> {
            server.requireToken(req);
            int page = req.intParam("page", 1);
            int perpage = req.intParam("perpage", 15);
            JSONObject data = summary(evaluations);
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * perpage; i < Math.min(page * perpage, evaluations.size()); i++) {
                list.put(evaluations.get(i));
            }
            data.put("evaluationList", list);
            JSONObject reply = new JSONObject(StubServer.ok(data));
            return reply.put("datacount", String.valueOf(evaluations.size())).toString();
        });

        // 一个订单的评价，zonghe 为全部评价的汇总
        server.route("api/orders/getEvaluationInfo", req -> {
            server.requireToken(req);
            for (JSONObject e : evaluations) {
                if (e.getString("ordersid").equals(req.param("ordersid"))) {
                    JSONObject data = new JSONObject(e.toString()).put("zonghe", summary(evaluations));
                    return new JSONObject(StubServer.ok(data)).put("datacount", 1).toString();
                }
            }
            return new JSONObject(StubServer.ok(new JSONObject())).put("datacount", 0).toString();
        });

        // 退出登录：token 作废
        server.route("api/signup/logout", req -> {
            server.requireToken(req).token = null;
            return StubServer.ok("退出成功", new JSONObject());
        });

        // 编辑资料（KFWNetworkCenter.getEditInfo）：姓名、公司，可带头像
        server.route("api/provider/editInfo", req -> {
            State.Staff s = server.requireToken(req);
            if (req.param("realname", "").isEmpty()) {
                return StubServer.fail(2, "姓名不能为空");
            }
            s.name = req.param("realname");
            s.company = req.param("company", "");
            saveAvatar(server, s, req);
            return StubServer.ok("保存成功", new JSONArray());
        });

        // 上传头像（KFWNetworkCenter.getAvatar）
        server.route("api/provider/editAvatar", req -> {
            State.Staff s = server.requireToken(req);
            if (!saveAvatar(server, s, req)) {
                return StubServer.fail(2, "请选择头像");
            }
            return StubServer.ok("头像上传成功", new JSONObject().put("avatar", s.portrait));
        });

        // 意见反馈（KFWNetworkCenter.getFeedBack）
        server.route("api/provider/feedback", req -> {
            server.requireToken(req);
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                return StubServer.fail(2, "反馈内容不能为空");
            }
            feedbacks.add(content);
            return StubServer.ok("感谢您的反馈", new JSONArray());
        });
    }

    /** 头像文件存为 avatar/<id>-<n>.jpg（第 n 张），资料里的 avatar 指向它 */
    private static boolean saveAvatar(StubServer server, State.Staff s, StubServer.Req req) {
        byte[] avatar = req.files.get("avatar");
        if (avatar == null) {
            return false;
        }
        String path = "avatar/" + s.id + "-" + (++avatarCount) + ".jpg";
        server.raw(path, avatar);
        s.portrait = server.baseUrl + path;
        return true;
    }

    /** 评价汇总：好评率（4 星以上占比）、三项平均星级、平均总星级、全部标签 */
    private static JSONObject summary(List<JSONObject> list) throws Exception {
        int good = 0;
        int[] sums = new int[4];
        Set<String> labels = new LinkedHashSet<>();
        for (JSONObject e : list) {
            int level = Integer.parseInt(e.getString("assesslevel"));
            good += level >= 4 ? 1 : 0;
            sums[0] += level;
            for (int k = 1; k <= 3; k++) {
                sums[k] += Integer.parseInt(e.getString("item" + k + "level"));
            }
            JSONArray l = e.getJSONArray("labels");
            for (int k = 0; k < l.length(); k++) {
                labels.add(l.getString(k));
            }
        }
        int n = Math.max(1, list.size());
        JSONObject o = new JSONObject();
        o.put("goodrate", String.valueOf(good * 100 / n));
        o.put("assesslevel", String.valueOf(Math.round(sums[0] * 10f / n) / 10f));
        for (int k = 1; k <= 3; k++) {
            o.put("item" + k + "level", String.valueOf(Math.round((float) sums[k] / n)));
        }
        return o.put("labelsIds", new JSONArray(labels));
    }
}
