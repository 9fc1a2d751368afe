/*
 * Tests the messages tab of the home page against a stub server. That covers the dynamic and
 * system lists with paging, unread badges, the corner menu, opening by push extras, token expiry,
 * failed requests and recreation. setUp starts the server and logs in, and each test then calls
 * openMessages, which builds home and caches the fragment that every helper reads views from. call
 * sends requests straight to the stub with the saved token, so server state can change behind the
 * app, as from another device. waitFor polls because list and count replies arrive asynchronously.
 */
package com.ralnevio.kfwserviceclient.Fragment;

import static com.ralnevio.kfwserviceclient.KFWTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWLoginActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWOrderDetailActivity;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messageSystem;
import com.ralnevio.kfwserviceclient.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import kfwstub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** 消息页卡：动态与系统列表、未读标记、菜单、按 xiaoXiType 打开 */
@RunWith(RobolectricTestRunner.class)
public class KFWMessageFragmentTest {

    /**
     * controller, home and fragment are set only by openMessages, so it must run before any view
     * helper.
     */
    private StubServer server;
    private ActivityController<KFWHomeActivity> controller;
    private KFWHomeActivity home;
    private KFWMessageFragment fragment;

    @Before
    public void setUp() {
        server = KFWTestSupport.server();
        KFWTestSupport.loggedIn(server);
    }

    /** 打开主页：extras 为 null 时点消息标签，否则按推送那样带参数打开 */
    private void openMessages(Intent extras) {
        // Null extras give an empty intent, so home opens on its default tab and the test then
        // clicks the messages tab.
        Intent intent = extras == null ? new Intent() : extras;
        controller = Robolectric.buildActivity(KFWHomeActivity.class, intent).setup();
        home = controller.get();
        if (extras == null) {
            home.findViewById(R.id.home_tab_message).performClick();
        }
        // Waits until some fragment fills home_content before casting it, and the cast assumes
        // that fragment is the messages one.
        waitFor("messages tab", () -> home.getSupportFragmentManager().findFragmentById(R.id.home_content) != null);
        fragment = (KFWMessageFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private int rows(int listId) {
        ListAdapter adapter = ((ListView) view(listId)).getAdapter();
        // -1 means no adapter has been set yet, which a wait can tell apart from an empty list, 0.
        return adapter == null ? -1 : adapter.getCount();
    }

    private KFWModel_messageSystem systemRow(int position) {
        return (KFWModel_messageSystem) ((ListView) view(R.id.listView_system)).getAdapter().getItem(position);
    }

    private void openSystemTab() {
        view(R.id.message_tab_xitong).performClick();
        // 15 rows is one full first page of system messages.
        waitFor("system list", () -> rows(R.id.listView_system) == 15);
    }

    /** 点右上角菜单里写着 label 的一项 */
    private void pickMenu(String label) {
        view(R.id.message_selectbutton).performClick();
        // The menu is the content of the latest popup window, and items are matched by equal text.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.view_morelist);
        for (int i = 0; i < menu.getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** 像另一台设备那样直接向替身服务器发请求 */
    private JSONObject call(String pathAndQuery) throws Exception {
        // The token comes from the userInfo preferences, or is empty if none is saved. It is added
        // as "&token=", so pathAndQuery must already hold a '?', as in
        // "api/notice/selectUnreadTypeCount?".
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("token", "");
        try (InputStream in = new URL(server.baseUrl + pathAndQuery + "&token=" + token).openStream()) {
            // The whole body is read and decoded as UTF-8 before it is parsed as JSON.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void bothListsShowServerMessagesWithPage2() {
        openMessages(null);
        // The dynamic list goes from 15 rows to 16 after onLoad, so its page 2 adds one row. The
        // system list goes from 15 to 18, so its page 2 adds 3.
        waitFor("dynamic page 1", () -> rows(R.id.listView_person) == 15);
        ListView person = (ListView) view(R.id.listView_person);
        String row = KFWTestSupport.texts(person.getAdapter().getView(0, null, person));
        assertTrue(row, row.contains("张三") && row.contains("客服"));
        fragment.onLoad();
        waitFor("dynamic page 2", () -> rows(R.id.listView_person) == 16);

        openSystemTab();
        ListView system = (ListView) view(R.id.listView_system);
        row = KFWTestSupport.texts(system.getAdapter().getView(0, null, system));
        assertTrue(row, row.contains("订单:订单已结算18") && row.contains("订单 5003 已结算，请查看账单"));
        fragment.onLoad();
        waitFor("system page 2", () -> rows(R.id.listView_system) == 18);
    }

    @Test
    public void badgesAndHomeDotFollowServerUnreadCounts() throws Exception {
        openMessages(null);
        // The home dot is forced visible first, so its later hiding can only come from the app
        // handling the new counts.
        KFWHomeActivity.unread_imageView.setVisibility(View.VISIBLE);
        waitFor("badges", () -> view(R.id.unstate_dongtai).getVisibility() == View.VISIBLE
                && view(R.id.unstate_mc_xitong).getVisibility() == View.VISIBLE);

        // Both message types are marked read on the server behind the app's back. Only the pause
        // and resume of home makes the fragment fetch counts again.
        call("api/notice/markAllRead?type=1");
        call("api/notice/markAllRead?type=2");
        controller.pause().resume();
        waitFor("badges cleared", () -> view(R.id.unstate_dongtai).getVisibility() == View.GONE
                && view(R.id.unstate_mc_xitong).getVisibility() == View.GONE
                && KFWHomeActivity.unread_imageView.getVisibility() == View.GONE);
    }

    @Test
    public void tappingUnreadSystemMessageMarksItReadAndOpensItsOrder() throws Exception {
        openMessages(null);
        openSystemTab();
        KFWModel_messageSystem first = systemRow(0);
        // State "1" marks the row as unread, and the tap must mark it read on the server.
        assertEquals("1", first.getState());
        ListView system = (ListView) view(R.id.listView_system);
        system.getAdapter().getView(0, null, system).performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(KFWOrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The order page gets the row's related object id as orderId, and indexid 2.
        assertEquals(first.getRelatedobjectid(), opened.getExtras().get("orderId"));
        assertEquals(2, opened.getIntExtra("indexid", 0));
        waitFor("marked read", () -> {
            try {
                // The server's unread system count is polled until it reads "17".
                return "17".equals(call("api/notice/selectUnreadTypeCount?").getJSONObject("data").getString("systemcount"));
            } catch (Exception e) {
                // call throws checked exceptions, which the lambda cannot, so they are rethrown as
                // an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void markAllReadClearsTabBadgeAndLeavesEmptyList() {
        openMessages(null);
        openSystemTab();
        // The badge must be visible before marking all read, so its hiding is caused by the menu
        // pick. The empty view then shows, and the dynamic badge is left untouched.
        waitFor("system badge", () -> view(R.id.unstate_mc_xitong).getVisibility() == View.VISIBLE);
        pickMenu("全部设为已读");
        waitFor("badge cleared", () -> view(R.id.unstate_mc_xitong).getVisibility() == View.GONE
                && view(R.id.nulldata_refreshsystem).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.unstate_dongtai).getVisibility());

        // 动态：列表空过之后再显示全部，“暂无消息”不再留在列表下面
        view(R.id.message_tab_dongtai).performClick();
        // The dynamic list gets the same round: marked read until empty, then refilled by showing
        // all, with its empty view hidden again.
        waitFor("dynamic list", () -> rows(R.id.listView_person) == 15);
        pickMenu("全部设为已读");
        waitFor("dynamic empty", () -> view(R.id.nulldata_refreshperson).getVisibility() == View.VISIBLE);
        pickMenu("显示全部");
        waitFor("dynamic all", () -> view(R.id.person_refresh).getVisibility() == View.VISIBLE);
        assertEquals(15, rows(R.id.listView_person));
        assertEquals(View.GONE, view(R.id.nulldata_refreshperson).getVisibility());
    }

    @Test
    public void unreadOnlyListsOnlyUnreadMessages() {
        // 面向 Android 7 及以上构建时，读保存的筛选不能用全局可读模式（会抛出 SecurityException）
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        openMessages(null);
        openSystemTab();
        pickMenu("显示全部");
        // Showing all puts id 120 first. Unread only puts id 118 first, and every row left has
        // state "1".
        waitFor("all messages", () -> rows(R.id.listView_system) == 15 && "120".equals(systemRow(0).getId()));
        pickMenu("只显示未读消息");
        waitFor("unread only", () -> "118".equals(systemRow(0).getId()));
        for (int i = 0; i < rows(R.id.listView_system); i++) {
            assertEquals("1", systemRow(i).getState());
        }
    }

    @Test
    public void xiaoXiTypeOneOpensSystemTab() {
        // The extras model a push for the system messages, with fragmentType 2 and xiaoXiType 1,
        // and no tab is clicked.
        openMessages(new Intent().putExtra("fragmentType", 2).putExtra("xiaoXiType", 1));
        // Waiting for the dynamic badge too means the count reply has come, and it must not move
        // the pager off page 1.
        waitFor("system list and counts", () -> rows(R.id.listView_system) == 15
                && view(R.id.unstate_dongtai).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewPager) view(R.id.message_tab_viewpager)).getCurrentItem());
        assertEquals(home.getResources().getColor(R.color.new_theme_color),
                ((TextView) view(R.id.msg_text_tongzhi)).getCurrentTextColor());
    }

    @Test
    public void invalidTokenSendsToLogin() {
        // A fresh token is issued on the stub for staff 1001, and the test relies on this to have
        // the app's saved token refused.
        server.state.issueToken(server.state.staffById("1001"));
        // 设备上 getRunningTasks 给出本应用的任务，栈顶是主页
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), KFWHomeActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        openMessages(null);
        waitFor("token refused", () -> "登录已失效，请重新登录".equals(KFWTestSupport.lastToast()));
        // The login page is started only after a delay, so the looper is advanced past it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor("login", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(KFWLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Expiry must also remove the saved token.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("token", null));
    }

    @Test
    public void failedListRequestsStopTheSpinnersAndKeepThePage() {
        openMessages(null);
        waitFor("dynamic page 1", () -> rows(R.id.listView_person) == 15);
        KFWSwipeRefreshLayout person = (KFWSwipeRefreshLayout) view(R.id.person_refresh);
        // Any request on this route now throws on the stub, so the app sees a failed request.
        server.route("api/notice/getOrdersNoticeList", req -> {
            throw new IllegalStateException("down");
        });
        pickMenu("显示全部");
        // Only the refresh spinner is checked here, and its private flag is read by reflection.
        waitFor("dynamic refresh failed", () -> !flag(person, "mRefreshing"));
        person.setLoading(true);    // 上拉到底：显示加载进度，再 onLoad
        fragment.onLoad();
        waitFor("dynamic load failed", () -> !flag(person, "mLoading"));
        // A failed load must not advance the static page counter past 1.
        assertEquals(1, KFWMessageFragment.page);
        KFWTestSupport.network(false);      // 断网时上拉：同样停下，页数不变
        person.setLoading(true);
        fragment.onLoad();
        waitFor("dynamic load offline", () -> !flag(person, "mLoading"));
        assertEquals(1, KFWMessageFragment.page);
        KFWTestSupport.network(true);

        openSystemTab();
        View system = view(R.id.system_refresh);
        server.route("api/notice/getSystemNoticeList", req -> {
            throw new IllegalStateException("down");
        });
        pickMenu("显示全部");
        // The system list's failed refresh must stop its spinner too and show the fetch-failed
        // toast.
        waitFor("system refresh failed", () -> !flag(system, "mRefreshing"));
        assertEquals("获取失败", KFWTestSupport.lastToast());
    }

    @Test
    public void recycledSystemRowsKeepTheLayoutOfTheirItem() {
        openMessages(null);
        openSystemTab();
        ListView system = (ListView) view(R.id.listView_system);
        for (int top : new int[]{1, 2, 3, 5, 7, 9}) {     // 每次滚过一行或两行
            system.setSelection(top);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(system.getChildCount() > 0);
            for (int i = 0; i < system.getChildCount(); i++) {
                // A row whose item has a non-empty identitytitle must hold mc_sys_name inside a
                // RelativeLayout, and other rows must not. This checks each visible row, including
                // recycled ones, after every scroll.
                boolean named = !systemRow(system.getFirstVisiblePosition() + i).getIdentitytitle().isEmpty();
                View name = system.getChildAt(i).findViewById(R.id.mc_sys_name);
                assertEquals("row " + (system.getFirstVisiblePosition() + i), named, name.getParent() instanceof RelativeLayout);
            }
        }
    }

    @Test
    public void recreatedHomeStillLoadsTheMessagesTab() {
        openMessages(null);
        waitFor("dynamic page 1", () -> rows(R.id.listView_person) == 15);
        // After recreate, the messages tab is clicked on the new activity and must load its 15
        // dynamic rows again.
        controller.recreate();
        KFWHomeActivity recreated = controller.get();
        recreated.findViewById(R.id.home_tab_message).performClick();
        waitFor("restored list", () -> {
            ListView list = (ListView) recreated.findViewById(R.id.listView_person);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 15;
        });
    }

    /**
     * Reads a private boolean field of the swipe layout by reflection, such as mRefreshing or
     * mLoading.
     */
    private static boolean flag(View swipe, String field) {
        return ReflectionHelpers.<Boolean>getField(swipe, field);
    }
}
