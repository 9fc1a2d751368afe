/*
 * Robolectric tests of the home screen's personal tab, run against a StubServer that is reset to
 * its seed data and logged in as the seed staff before each test. personalTab builds the home
 * activity, taps the personal tab and waits until the shown name equals the staff record. Three
 * tests start from it; the others build the activity themselves because they need the load to fail
 * or the token to be wrong. Results are read from views, from toasts, from intents the activity
 * started, and from the server-side staff record, which edits change directly.
 */
package com.ralnevio.kfwserviceclient.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWEditInfoActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWLoginActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWMyFinanceActivity;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import kfwstub.State;
import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 个人主页：资料、我的资料网页、编辑资料、登录失效 */
@RunWith(RobolectricTestRunner.class)
public class KFWPersonalFragmentTest {

    /**
     * Both are replaced before each test, so no server data or staff changes carry over between
     * tests.
     */
    private StubServer server;
    private State.Staff staff;

    /**
     * The server is reset to seed data and the seed staff's token, uid and phone are committed to
     * the "userInfo" preferences, so every test starts logged in.
     */
    @Before
    public void setUp() {
        server = KFWTestSupport.server();
        staff = KFWTestSupport.loggedIn(server);
    }

    /** 主页打开“我的”标签，等资料显示出来 */
    public static ActivityController<KFWHomeActivity> personalTab(State.Staff staff) {
        // setup() takes the activity through create, start and resume before the tab is tapped.
        ActivityController<KFWHomeActivity> controller = Robolectric.buildActivity(KFWHomeActivity.class).setup();
        KFWHomeActivity home = controller.get();
        home.findViewById(R.id.home_tab_personal).performClick();
        // The null check covers the time before the tab's layout is in the view tree; waitFor also
        // waits for requests in flight, so the name compared is the one from the finished
        // response.
        KFWTestSupport.waitFor("profile", () -> home.findViewById(R.id.person_name) != null
                && staff.name.equals(text(home, R.id.person_name)));
        return controller;
    }

    /**
     * Assumes the id exists and is a TextView; a missing view gives a NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileSummaryShownFromServer() {
        // The expected counts and the 4.5 rating (allowing 0.01 either way) are the seed staff's
        // values on the server.
        KFWHomeActivity home = personalTab(staff).get();
        assertEquals("23", text(home, R.id.pc_ordernumber));
        assertEquals("3", text(home, R.id.pc_service));
        assertEquals(4.5f, ((RatingBar) home.findViewById(R.id.pc_rate)).getRating(), 0.01f);
        // 数字 2 秒内涨到服务器给的值
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("23", text(home, R.id.pc_jiedannum));
        assertEquals("12800.50", text(home, R.id.pc_leiji));
        assertEquals("2300.00", text(home, R.id.pc_tixian));
        assertEquals("75", text(home, R.id.pc_haoping));
    }

    @Test
    public void myProfilePageCarriesProviderId() {
        KFWHomeActivity home = personalTab(staff).get();
        ListView list = (ListView) home.findViewById(R.id.person_list);
        // The row view is built fresh and clicked directly; this reaches only a click listener set
        // on the row view itself, not the ListView's item-click listener.
        list.getAdapter().getView(0, null, list).performClick();
        KFWMyFinanceActivity page = KFWTestSupport.startedFrom(home, KFWMyFinanceActivity.class);
        assertEquals("我的资料", text(page, R.id.text_web_title));
        WebView web = (WebView) page.findViewById(R.id.join_web);
        // The URL carries the staff id as providerid; for a staff id of 7 it ends in
        // "api/customer/myprofile?providerid=7".
        assertEquals(server.baseUrl + "api/customer/myprofile?providerid=" + staff.id, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void avatarUploadedAndEditedNameReachesTheTab() {
        ActivityController<KFWHomeActivity> controller = personalTab(staff);
        KFWHomeActivity home = controller.get();
        home.findViewById(R.id.pc_header).performClick();
        KFWEditInfoActivity edit = KFWTestSupport.startedFrom(home, KFWEditInfoActivity.class);
        assertEquals("浦东服务站", text(edit, R.id.editinfo_company));

        // 从相册选一张图：立即上传
        edit.findViewById(R.id.editinfo_header).performClick();
        // The pick intent was started for a result, so it is read from the result queue, not the
        // plain started-activity queue.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers a three-byte stream for the content Uri so the edit screen can open and upload
        // it without a real gallery.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Hands back the pick result as the gallery would; the upload is expected to start from
        // this.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Checks the server-side record, not the screen; for staff id 7 the portrait must end in
        // "avatar/7-1.jpg".
        KFWTestSupport.waitFor("avatar uploaded", () -> staff.portrait.endsWith("avatar/" + staff.id + "-1.jpg"));

        ((TextView) edit.findViewById(R.id.editinfo_name)).setText("李师傅");
        ((TextView) edit.findViewById(R.id.editinfo_company)).setText("闵行服务站");
        edit.findViewById(R.id.editinfo_save).performClick();
        // isFinishing turns true only after the save response has been handled, so the company
        // change below is already on the server.
        KFWTestSupport.waitFor("saved", edit::isFinishing);
        assertEquals("闵行服务站", staff.company);

        // 回到主页：标签重新获取资料
        controller.pause().resume();
        KFWTestSupport.waitFor("new name", () -> "李师傅".equals(text(home, R.id.person_name)));
    }

    @Test
    public void avatarTapBeforeProfileLoadedDoesNothing() {
        // Every profile request in this test gets error code 2 with this message, so the profile
        // never loads.
        server.route("api/provider/getProviderInfo", req -> StubServer.fail(2, "资料暂时无法获取"));
        KFWHomeActivity home = Robolectric.buildActivity(KFWHomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_personal).performClick();
        // Waiting for the server's message as a toast shows the failure was handled before the
        // header is tapped.
        KFWTestSupport.waitFor("failed load", () -> "资料暂时无法获取".equals(KFWTestSupport.lastToast()));
        home.findViewById(R.id.pc_header).performClick();
        // No activity was started, so a header tap with no profile loaded is ignored.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void failedLoadAfterLeavingHomeShowsToast() {
        // Keeps the server's handler thread blocked until the activity is gone, so the failure
        // arrives after destruction.
        CountDownLatch left = new CountDownLatch(1);
        server.route("api/provider/getProviderInfo", req -> {
            left.await(); // 离开主页之后才应答（失败）
            // Throwing makes the request fail instead of returning profile data.
            throw new IllegalStateException("server down");
        });
        ActivityController<KFWHomeActivity> controller = Robolectric.buildActivity(KFWHomeActivity.class).setup();
        controller.get().findViewById(R.id.home_tab_personal).performClick();
        // Lets the tab tap's work run so the request is sent before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        left.countDown();
        // The connection-failure toast must still appear even though the activity that made the
        // request was destroyed.
        KFWTestSupport.waitFor("failure shown", () -> "连接失败,请重试或检查网络".equals(KFWTestSupport.lastToast()));
    }

    @Test
    public void expiredTokenOpensLogin() {
        // The preferences keep the token issued in setUp while the server record now holds a
        // different value.
        staff.token = "expired";
        KFWHomeActivity home = Robolectric.buildActivity(KFWHomeActivity.class).setup().get();
        // 设备上应用的任务栈顶是主页（KFWTools 读它）
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(home, KFWHomeActivity.class);
        // setTasks makes ActivityManager report a single task whose top activity is the home
        // screen.
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        home.findViewById(R.id.home_tab_personal).performClick();
        // peek leaves the intent queued, so startedFrom below can still take and check it.
        KFWTestSupport.waitFor("login", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(home.getString(R.string.tokenInvalid), KFWTestSupport.lastToast());
        KFWTestSupport.startedFrom(home, KFWLoginActivity.class);
        // The home activity finishes itself once the login screen is opened.
        assertTrue(home.isFinishing());
    }
}
