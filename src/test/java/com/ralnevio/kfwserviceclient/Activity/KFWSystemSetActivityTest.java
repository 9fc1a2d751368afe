/*
 * Tests the settings screen, reached in setUp by logging in, opening the home screen on the
 * personal tab and clicking its settings button. The tests cover logging out, changing the phone
 * number by SMS code, sending feedback, and the about page. Result code 100 is passed up the chain
 * by hand: the child finishes with 100, settings finishes with 100, and home then opens login and
 * finishes. The staff record from the server state is read directly to check the token, mobile and
 * smsCode.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Fragment.KFWPersonalFragmentTest;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;

import kfwstub.AccountApi;
import kfwstub.State;
import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** 设置：退出登录、更换手机号、意见反馈、关于 */
@RunWith(RobolectricTestRunner.class)
public class KFWSystemSetActivityTest {

    private StubServer server;
    private State.Staff staff;
    private KFWHomeActivity home;
    private KFWSystemSetActivity settings;

    /** 从“我的”标签的设置按钮进入 */
    @Before
    public void setUp() {
        server = KFWTestSupport.server();
        // The logged-in staff record; its token, mobile and smsCode change as the server acts on
        // requests.
        staff = KFWTestSupport.loggedIn(server);
        home = KFWPersonalFragmentTest.personalTab(staff).get();
        home.findViewById(R.id.person_setting_button).performClick();
        settings = KFWTestSupport.startedFrom(home, KFWSystemSetActivity.class);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logOutLandsOnLoginWithUserCleared() {
        settings.findViewById(R.id.sys_loginOut).performClick();
        KFWTestSupport.waitFor("logged out", settings::isFinishing);
        assertEquals(100, shadowOf(settings).getResultCode());
        // Logging out clears the server token and empties the "userInfo" preferences.
        assertNull(staff.token);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getAll().isEmpty());

        // Robolectric does not deliver results, so settings' 100 is passed to home by hand.
        shadowOf(home).receiveResult(settings.getIntent(), 100, null);
        KFWTestSupport.startedFrom(home, KFWLoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void phoneChangedWithSmsCodeAndWrongCodeRefused() {
        settings.findViewById(R.id.bt_xiugai_phone).performClick();
        KFWResetPhoneActivity reset = KFWTestSupport.startedFrom(settings, KFWResetPhoneActivity.class);
        assertEquals("原手机号  " + State.SEED_MOBILE, ((TextView) reset.findViewById(R.id.resetphone_tx)).getText().toString());
        type(reset, R.id.resetphone_phone, "13900000002");
        reset.findViewById(R.id.resetphone_send).performClick();
        KFWTestSupport.waitFor("sms code", () -> "验证码已发送".equals(KFWTestSupport.lastToast()));

        // Chooses a code that always differs from the one sent: "111111" if smsCode is "000000",
        // otherwise "000000".
        type(reset, R.id.resetphone_yanzhengma, "000000".equals(staff.smsCode) ? "111111" : "000000");
        reset.findViewById(R.id.resetphone_save).performClick();
        KFWTestSupport.waitFor("refusal", () -> "验证码错误或已过期".equals(KFWTestSupport.lastToast()));
        // The refused attempt leaves the number unchanged.
        assertEquals(State.SEED_MOBILE, staff.mobile);
        // 倒计时停下：一秒后按钮可用，不再倒数
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the send button shows the resend text again.
        assertEquals("重新发送验证码", ((TextView) reset.findViewById(R.id.resetphone_send)).getText().toString());

        // The code the server actually sent.
        type(reset, R.id.resetphone_yanzhengma, staff.smsCode);
        reset.findViewById(R.id.resetphone_save).performClick();
        KFWTestSupport.waitFor("phone changed", reset::isFinishing);
        assertEquals("13900000002", staff.mobile);
        // 返回 100：设置页也带 100 关闭，个人主页转到登录
        shadowOf(settings).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), null);
        assertTrue(settings.isFinishing());
        assertEquals(100, shadowOf(settings).getResultCode());
        shadowOf(home).receiveResult(settings.getIntent(), 100, null);
        KFWTestSupport.startedFrom(home, KFWLoginActivity.class);
        // 保存的用户已清除：下次从启动器打开也先登录
        assertNull(KFWModel_user.getInstance().getString_token(home));
        // A fresh home screen built with no saved user goes straight to login.
        KFWHomeActivity next = Robolectric.buildActivity(KFWHomeActivity.class).setup().get();
        KFWTestSupport.startedFrom(next, KFWLoginActivity.class);
    }

    @Test
    public void feedbackSentAndEmptyOneRefused() {
        settings.findViewById(R.id.bt_feedback).performClick();
        KFWFeedBackActivity feedback = KFWTestSupport.startedFrom(settings, KFWFeedBackActivity.class);
        feedback.findViewById(R.id.feedback_send).performClick();
        // An empty submission is refused with a toast before anything is sent.
        assertEquals("请输入反馈内容", KFWTestSupport.lastToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.feedback_content, "希望能按区域筛选订单");
        feedback.findViewById(R.id.feedback_send).performClick();
        KFWTestSupport.waitFor("sent", feedback::isFinishing);
        assertEquals("感谢您的反馈", KFWTestSupport.lastToast());
        // The server keeps submitted feedback in order, so the first entry is this text.
        assertEquals("希望能按区域筛选订单", AccountApi.feedbacks.get(0));
    }

    @Test
    public void aboutShowsVersion() {
        settings.findViewById(R.id.bt_aboutus).performClick();
        KFWAboutusActivity about = KFWTestSupport.startedFrom(settings, KFWAboutusActivity.class);
        // The about page shows the version line built into the app.
        assertEquals("v1.7.0 for Android", ((TextView) about.findViewById(R.id.aboutus_build)).getText().toString());
    }
}
