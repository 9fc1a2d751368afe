/*
 * 替身服务器：登录、找回密码与个人账号的接口（notes/api.md E02-E07、E18-E26）。
 */
package kfwstub;

import org.json.JSONObject;

final class AccountApi {

    static void register(StubServer server) {
        State state = server.state;

        // E02 登录
        server.route("api/signup/login", req -> {
            String mobile = req.param("mobile", "");
            State.Staff s = state.staffByMobile(mobile);
            if (s == null || !s.password.equals(req.param("password"))) {
                return StubServer.fail(2, "手机号或密码错误");
            }
            JSONObject data = new JSONObject();
            data.put("token", state.issueToken(s));
            data.put("id", s.id);
            data.put("mobile", s.mobile);
            return StubServer.ok("登录成功", data);
        });

        // E03 找回密码：发验证码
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

        // E04 找回密码：校验验证码
        server.route("api/signup/findpassauth", req -> {
            State.Staff s = state.staffById(req.param("providerid", ""));
            if (s == null || s.smsCode == null || !s.smsCode.equals(req.param("code"))) {
                return StubServer.fail(1105, "验证码错误或已过期");
            }
            return StubServer.ok("验证成功", new JSONObject());
        });

        // E05 找回密码：设新密码（须先通过验证）
        server.route("api/signup/findpasschange", req -> {
            State.Staff s = state.staffById(req.param("providerid", ""));
            String password = req.param("password", "");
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
    }
}
