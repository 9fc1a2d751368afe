/*
 * 替身服务器的共享状态：员工账号与登录 token（各区域的其它数据在各自的 *Api 中）。
 */
package kfwstub;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class State {

    /** 员工（服务商）账号 */
    public static final class Staff {
        public String id;
        public String mobile;
        public String password;
        public String name;
        public String company;
        public String portrait = "";
        public String token;
        /** 最近一次发出的短信验证码（找回密码、换手机） */
        public String smsCode;
    }

    /** 种子账号：手机 13800000001，密码 123456 */
    public static final String SEED_MOBILE = "13800000001";
    public static final String SEED_PASSWORD = "123456";

    public final List<Staff> staff = new ArrayList<>();

    State() {
        Staff s = new Staff();
        s.id = "1001";
        s.mobile = SEED_MOBILE;
        s.password = SEED_PASSWORD;
        s.name = "王师傅";
        s.company = "浦东服务站";
        staff.add(s);
    }

    public Staff staffForToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Staff s : staff) {
            if (token.equals(s.token)) {
                return s;
            }
        }
        return null;
    }

    public Staff staffByMobile(String mobile) {
        for (Staff s : staff) {
            if (s.mobile.equals(mobile)) {
                return s;
            }
        }
        return null;
    }

    public Staff staffById(String id) {
        for (Staff s : staff) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** 发一条短信验证码：六位数字，记在账号上 */
    public String issueSmsCode(Staff s) {
        s.smsCode = String.format("%06d", new java.util.Random().nextInt(1000000));
        return s.smsCode;
    }

    /** 登录：发一个新 token */
    public String issueToken(Staff s) {
        s.token = UUID.randomUUID().toString().replace("-", "");
        return s.token;
    }
}
