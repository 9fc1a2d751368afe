/*
 * Robolectric tests for login, forgotten password and the join page, all run against the stub
 * server. A successful login is checked through the token, uid and phone stored in the "userInfo"
 * shared preferences. Failed attempts are checked through toasts and field errors. The
 * password-reset flow goes from the login screen to the SMS-code screen and then to the reset
 * screen. It reads the code the stub stored on the staff record, sets a new password, and logs in
 * with it.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import kfwstub.State;
import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** 登录、找回密码、加盟页 */
@RunWith(RobolectricTestRunner.class)
public class KFWLoginActivityTest {

    /**
     * The server is kept so tests can look up and change staff records in its state.
     */
    private StubServer server;
    private KFWLoginActivity login;

    @Before
    public void setUp() {
        server = KFWTestSupport.server();
        // Each test starts a new login screen, so no input carries over.
        login = Robolectric.buildActivity(KFWLoginActivity.class).setup().get();
    }

    private SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    private void logIn(String phone, String password) {
        ((TextView) login.findViewById(R.id.login_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_in_button).performClick();
    }

    @Test
    public void seededAccountLogsInAndOpensHome() {
        // The seed account exists in the stub with its seed password.
        logIn(State.SEED_MOBILE, State.SEED_PASSWORD);
        KFWTestSupport.waitFor("home opened", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(KFWHomeActivity.class.getName(), home.getComponent().getClassName());
        State.Staff staff = server.state.staffByMobile(State.SEED_MOBILE);
        // The stored token and uid must equal the stub staff record's values.
        assertEquals(staff.token, userInfo().getString("token", null));
        assertEquals(staff.id, userInfo().getString("uid", null));
        assertEquals(State.SEED_MOBILE, userInfo().getString("phone", null));
    }

    @Test
    public void plainLoginSendsThePasswordInTheForm() {
        // Calling the network method directly skips form checks and tests only the request.
        login.getLoginFromNetwork(State.SEED_MOBILE, State.SEED_PASSWORD);
        KFWTestSupport.waitFor("logged in", () -> userInfo().getString("token", null) != null);
        assertEquals(server.state.staffByMobile(State.SEED_MOBILE).token, userInfo().getString("token", null));
    }

    /** 17 开头的手机号：能取找回密码的验证码，也能登录 */
    @Test
    public void numberStartingWith17GetsSmsCodeAndLogsIn() {
        State.Staff staff = server.state.staffByMobile(State.SEED_MOBILE);
        // The stub's copy of the number is changed, so both the code request and the login use the
        // 17-prefixed number.
        staff.mobile = "17012345678";
        requestSmsCode(staff);
        logIn(staff.mobile, State.SEED_PASSWORD);
        KFWTestSupport.waitFor("logged in", () -> userInfo().getString("token", null) != null);
    }

    @Test
    public void emptyPhoneAndWrongPasswordAreRefused() {
        logIn("", State.SEED_PASSWORD);
        TextView phone = (TextView) login.findViewById(R.id.login_phone);
        // An empty phone is caught on the form, with the field's error set to the error string.
        assertEquals(login.getString(R.string.error_field_phone), String.valueOf(phone.getError()));

        logIn(State.SEED_MOBILE, "wrong1");
        KFWTestSupport.waitFor("refusal", () -> "手机号或密码错误".equals(KFWTestSupport.lastToast()));
        // A refused login stores no token and opens no screen.
        assertNull(userInfo().getString("token", null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** 忘记密码：输入手机号并取得验证码 */
    private KFWFindMMActivity requestSmsCode(State.Staff staff) {
        login.findViewById(R.id.button_wangjimima).performClick();
        KFWFindMMActivity find = KFWTestSupport.startedFrom(login, KFWFindMMActivity.class);
        ((TextView) find.findViewById(R.id.findMM_phone)).setText(staff.mobile);
        find.findViewById(R.id.findMM_send).performClick();
        // The stub stores the issued code on the staff record, which lets the reset test read it
        // back.
        KFWTestSupport.waitFor("sms code", () -> staff.smsCode != null && "验证码已发送".equals(KFWTestSupport.lastToast()));
        return find;
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        State.Staff staff = server.state.staffByMobile(State.SEED_MOBILE);
        KFWFindMMActivity find = requestSmsCode(staff);

        ((TextView) find.findViewById(R.id.findMM_yanzhengma)).setText(staff.smsCode);
        find.findViewById(R.id.findMM_next).performClick();
        KFWTestSupport.waitFor("reset screen", () -> shadowOf(find).peekNextStartedActivity() != null);
        KFWResetMMActivity reset = KFWTestSupport.startedFrom(find, KFWResetMMActivity.class);
        ((TextView) reset.findViewById(R.id.reset_mm)).setText("654321");
        reset.findViewById(R.id.reset_finish).performClick();
        // The reset is complete once the stub staff record holds the new password.
        KFWTestSupport.waitFor("password changed", () -> "654321".equals(staff.password));

        logIn(State.SEED_MOBILE, "654321");
        KFWTestSupport.waitFor("logged in", () -> userInfo().getString("token", null) != null);
        assertEquals(staff.token, userInfo().getString("token", null));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        State.Staff staff = server.state.staffByMobile(State.SEED_MOBILE);
        KFWFindMMActivity find = requestSmsCode(staff);
        ((TextView) find.findViewById(R.id.findMM_yanzhengma)).setText("000000".equals(staff.smsCode) ? "111111" : "000000");
        find.findViewById(R.id.findMM_next).performClick();
        KFWTestSupport.waitFor("refusal", () -> "验证码错误或已过期".equals(KFWTestSupport.lastToast()));
        assertNull(shadowOf(find).getNextStartedActivity());
        // 倒计时停下：一秒后按钮可用，不再倒数
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("重新发送验证码", ((TextView) find.findViewById(R.id.findMM_send)).getText().toString());
    }

    @Test
    public void joinPageOpensJoinUrl() {
        login.findViewById(R.id.login_join_button).performClick();
        KFWJoinServiceActivity join = KFWTestSupport.startedFrom(login, KFWJoinServiceActivity.class);
        WebView web = (WebView) join.findViewById(R.id.join_web);
        assertNotNull(web);
        // The join page loads a path under the stub server's base URL.
        assertEquals(server.baseUrl + "help/appjoining.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(KFWTestSupport.texts(join.getWindow().getDecorView()).contains("服务者加盟"));
    }
}
