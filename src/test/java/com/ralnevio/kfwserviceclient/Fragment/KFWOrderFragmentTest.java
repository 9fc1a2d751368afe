package com.ralnevio.kfwserviceclient.Fragment;

import static com.ralnevio.kfwserviceclient.KFWTestSupport.texts;
import static com.ralnevio.kfwserviceclient.KFWTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWEScreeningOrderActivtiy;
import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWSendMessageActivity;
import com.ralnevio.kfwserviceclient.Activity.OrderDetailnewActivity;
import com.ralnevio.kfwserviceclient.Activity.OrderDetailnewActivityTest;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Model.KFWModel_order;
import com.ralnevio.kfwserviceclient.R;

import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import kfwstub.OrdersApi;
import kfwstub.State;
import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 订单页：四个标签的列表与翻页、筛选、上下班、开始与拒绝新单、未读红点 */
@RunWith(RobolectricTestRunner.class)
public class KFWOrderFragmentTest {

    private StubServer server;
    private State.Staff staff;
    private ActivityController<KFWHomeActivity> controller;
    private KFWHomeActivity home;

    @Before
    public void setUp() {
        server = KFWTestSupport.server();
        staff = KFWTestSupport.loggedIn(server);
    }

    /**
     * Home opens on the order tab.
     */
    private void openHome() {
        controller = Robolectric.buildActivity(KFWHomeActivity.class).setup();
        home = controller.get();
    }

    /** 离开主页再回来（onResume 重新读取） */
    private void comeBack() {
        // Pause then resume, so onResume fetches again.
        controller.pause().resume();
    }

    private ListView list(int id) {
        return (ListView) home.findViewById(id);
    }

    private int count(int id) {
        // -1 means no adapter yet, kept apart from an empty list.
        return list(id).getAdapter() == null ? -1 : list(id).getAdapter().getCount();
    }

    private ExpandableListView newOrders() {
        return (ExpandableListView) home.findViewById(R.id.listView_newOrder);
    }

    private int newOrderCount() {
        // The new-order list holds one group per order.
        return newOrders().getExpandableListAdapter().getGroupCount();
    }

    /** 点标签并等到该页列表有 n 行 */
    private void showTab(int tabId, int listId, int n) {
        home.findViewById(tabId).performClick();
        waitFor(n + " rows", () -> count(listId) == n);
    }

    /**
     * Counts orders in the stub's order list by state. Tests change that list, so expected counts
     * are computed rather than hard-coded.
     */
    private int orders(String state) {
        int n = 0;
        for (OrdersApi.Order o : OrdersApi.orders) {
            n += o.state.equals(state) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void eachTabListsItsOrdersAndPullUpAppendsPageTwo() {
        openHome();
        waitFor("new orders", () -> newOrderCount() == orders(OrdersApi.ASSIGN));
        OrdersApi.Order first = OrdersApi.orders.get(0);
        assertTrue(texts(newOrders()).contains("客户：" + first.realname + "\n类型：安装\n预计收益：" + first.preincome + "元"));

        // 处理中 18 张：第一页 15 张，滚到底再上拉取第二页
        showTab(R.id.main_tab_two, R.id.listView_dealOrder, 15);
        ListView deal = list(R.id.listView_dealOrder);
        // Select row 14, the last of page 1, so the list sits at its bottom before the pull-up.
        deal.setSelection(14);
        shadowOf(Looper.getMainLooper()).idle();
        View swipe = home.findViewById(R.id.main_refresh_two);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag from y 400 up to y 100, a 300 px pull-up, triggers loading page 2.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor("page 2", () -> count(R.id.listView_dealOrder) == 18);

        // 点一行打开订单详情
        deal.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("com.ralnevio.kfwserviceclient.Activity.OrderDetailnewActivity", detail.getComponent().getClassName());
        // After scrolling, child 0 is the first visible item, not item 0.
        assertEquals(((KFWModel_order) deal.getItemAtPosition(deal.getFirstVisiblePosition())).getOrdersid(), detail.getSerializableExtra("orderId"));

        showTab(R.id.main_tab_three, R.id.listView_nextOrder, 3);
        String visit = texts(list(R.id.listView_nextOrder));
        assertTrue(visit, visit.contains("上门服务\n预约明天 10:00\n") && visit.contains("订单收益：") && visit.contains("预计收益："));
        showTab(R.id.main_tab_four, R.id.listView_finishOrder, 2);
        assertTrue(texts(list(R.id.listView_finishOrder)).contains("上门服务\n\n客户："));
    }

    @Test
    public void homeTabsSwitchAndTheShownTabStays() {
        openHome();
        waitFor("new orders", () -> newOrderCount() > 0);
        // Tapping the tab already shown must leave the new-order list visible.
        home.findViewById(R.id.home_tab_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(newOrders().isShown());
        // 消息页的请求还没回来就切回订单页：消息页仍在主页上，收到应答不出错
        home.findViewById(R.id.home_tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newOrders().isShown());
        home.findViewById(R.id.home_tab_order).performClick();
        waitFor("new orders again", () -> newOrders().isShown() && newOrderCount() > 0);

        // 重建主页（如旋转屏幕）：恢复的标签页面接着用，不另叠一份，订单页照常取单
        home.findViewById(R.id.home_tab_personal).performClick();
        home.findViewById(R.id.home_tab_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) home.findViewById(R.id.home_content);
        // Count the pages in home_content before recreating. The same count afterwards proves
        // restored fragments were reused, not added again.
        int pages = content.getChildCount();
        controller.recreate();
        home = controller.get();
        waitFor("new orders after recreate", () -> newOrders().isShown() && newOrderCount() > 0);
        assertEquals(pages, ((ViewGroup) home.findViewById(R.id.home_content)).getChildCount());
    }

    @Test
    public void tabWithoutOrdersShowsEmptyRow() {
        // With no UNUSUAL orders, tab four is empty. It shows a single "暂无订单" row, so the row
        // count is 1, not 0.
        OrdersApi.orders.removeIf(o -> o.state.equals(OrdersApi.UNUSUAL));
        openHome();
        showTab(R.id.main_tab_four, R.id.listView_finishOrder, 1);
        assertEquals("暂无订单\n", texts(list(R.id.listView_finishOrder)));
    }

    @Test
    public void filterATab() {
        openHome();
        showTab(R.id.main_tab_two, R.id.listView_dealOrder, 15);
        home.findViewById(R.id.order_top_all).performClick();
        // Pause home as a real start of another activity would. Resuming later must apply the
        // chosen filter.
        controller.pause();
        KFWEScreeningOrderActivtiy filter = KFWTestSupport.startedFrom(home, KFWEScreeningOrderActivtiy.class);
        ListView choices = (ListView) filter.findViewById(R.id.screen_list);
        waitFor("filter items", () -> choices.getAdapter() != null && choices.getChildCount() == 4);
        assertEquals("全部订单\n安装\n维修\n保养\n", texts(choices));
        // Item 3 is "保养". The filter screen must finish on a tap.
        choices.getChildAt(3).performClick();
        assertTrue(filter.isFinishing());

        controller.resume();
        // Only 6 of the 18 orders in progress are of that type.
        waitFor("filtered", () -> count(R.id.listView_dealOrder) == 6);
        assertEquals("保养", ((TextView) home.findViewById(R.id.top_all_title)).getText().toString());
        String rows = texts(list(R.id.listView_dealOrder));
        assertFalse(rows, rows.contains("类型：安装") || rows.contains("类型：维修"));
    }

    @Test
    public void goOffAndOnDuty() {
        openHome();
        waitFor("new orders", () -> newOrderCount() > 0);
        TextView state = (TextView) home.findViewById(R.id.order_swtich_text);
        View toggle = home.findViewById(R.id.order_switch_button);
        assertEquals("上班", state.getText().toString());

        toggle.performClick();
        // canordersstate "1" is off duty and "2" is on duty on the server.
        waitFor("off duty", () -> "1".equals(OrdersApi.provider(staff).canordersstate));
        waitFor("toast", () -> home.getString(R.string.state_off).equals(KFWTestSupport.lastToast()));
        assertEquals("下班", state.getText().toString());

        toggle.performClick();
        waitFor("on duty", () -> "2".equals(OrdersApi.provider(staff).canordersstate));

        // 服务器上的状态变了：回到主页时开关跟随
        OrdersApi.provider(staff).canordersstate = "1";
        comeBack();
        waitFor("switch follows", () -> "下班".equals(state.getText().toString()));
        // When off duty, the toggle is unchecked as well as labelled.
        assertFalse(((android.widget.ToggleButton) toggle).isChecked());
    }

    /** 展开第一张新单，返回它的操作栏 */
    private View openFirstNewOrder() {
        openHome();
        // These tests expect 4 new orders. Beginning or rejecting one leaves 3.
        waitFor("new orders", () -> newOrderCount() == 4);
        ExpandableListView list = newOrders();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Let the group expand. The child at index 1 is then the expanded group's action bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(list.isGroupExpanded(0));
        return list.getChildAt(1);
    }

    private View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup was shown or it was already dismissed.
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    @Test
    public void beginANewOrderShowsTheCustomersContact() {
        OrdersApi.Order order = OrdersApi.orders.get(0);
        // Beginning an order shows the customer's contact in a popup.
        openFirstNewOrder().findViewById(R.id.newOrder_begin).performClick();
        waitFor("contact popup", () -> popup() != null);
        String contact = texts(popup());
        assertTrue(contact, contact.contains("姓名：" + order.realname + "\n手机：" + order.mobile + "\n邮箱：" + order.email));
        assertTrue(contact.contains("拨打电话"));
        // 开始后订单转入处理中，新单列表刷新
        assertEquals(OrdersApi.DOING, order.state);
        waitFor("list reloaded", () -> newOrderCount() == 3);
    }

    @Test
    public void rejectANewOrderWithAReasonRemovesIt() {
        OrdersApi.Order order = OrdersApi.orders.get(0);
        openFirstNewOrder().findViewById(R.id.newOrder_reject).performClick();
        View reasons = popup();
        assertTrue(texts(reasons).contains("距离太远\n时间冲突\n不擅长该服务\n取消"));
        // The second reason must be sent as refusedtype "2".
        reasons.findViewById(R.id.rj_two).performClick();
        waitFor("rejected", () -> newOrderCount() == 3);
        assertEquals(OrdersApi.REFUSED, order.state);
        assertEquals("2", order.refusedtype);
        assertFalse(texts(newOrders()).contains("客户：" + order.realname + "\n类型：安装\n预计收益：" + order.preincome));
        assertEquals("已拒绝", KFWTestSupport.lastToast());
    }

    @Test
    public void replyArrivingAfterATabSwitchReachesItsOwnTab() {
        openHome();
        waitFor("new orders", () -> newOrderCount() == orders(OrdersApi.ASSIGN));
        // 新单页刷新的应答被压住，其间换到处理中页
        OrdersApi.orders.get(0).realname = "赵新";
        CountDownLatch release = new CountDownLatch(1);
        StubServer.Handler real = server.handler("api/orders/orderList");
        // Only the new-order request is held. Other tabs' requests go through at once.
        server.route("api/orders/orderList", req -> {
            if (OrdersApi.ASSIGN.equals(req.param("cate"))) {
                release.await();
            }
            return real.handle(req);
        });
        // Resume starts the held new-order refresh. The tab then changes before the reply is
        // released.
        comeBack();
        home.findViewById(R.id.main_tab_two).performClick();
        release.countDown();
        waitFor("deal orders", () -> count(R.id.listView_dealOrder) == 15);
        // The late reply must fill the new-order list, not the tab now shown.
        assertEquals("赵新", ((KFWModel_order) newOrders().getExpandableListAdapter().getGroup(0)).getRealname());
    }

    @Test
    public void unreadDotFollowsTheServer() throws Exception {
        openHome();
        View dot = home.findViewById(R.id.home_unread);
        waitFor("dot shown", () -> dot.getVisibility() == View.VISIBLE);
        // 在别处把两类消息都读了
        for (String type : new String[]{"1", "2"}) {
            // Mark both types read from outside the app. The stream is closed once the request
            // completes.
            new URL(server.baseUrl + "api/notice/markAllRead?type=" + type + "&token=" + staff.token).openStream().close();
        }
        comeBack();
        waitFor("dot hidden", () -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void finishingAStepInTheDetailMovesTheOrderToTheNextTab() {
        openHome();
        showTab(R.id.main_tab_two, R.id.listView_dealOrder, 15);
        ListView deal = list(R.id.listView_dealOrder);
        OrdersApi.Order order = OrdersApi.order(((KFWModel_order) deal.getItemAtPosition(0)).getOrdersid());
        deal.getChildAt(0).performClick();
        ActivityController<OrderDetailnewActivity> hub =
                Robolectric.buildActivity(OrderDetailnewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        controller.pause().stop();
        waitFor("current step", () -> "预约上门".equals(OrderDetailnewActivityTest.text(hub.get(), R.id.od_title)));

        hub.get().findViewById(R.id.step_text_one).performClick();
        KFWSendMessageActivity form = KFWTestSupport.startedFrom(hub.get(), KFWSendMessageActivity.class);
        hub.pause().stop();
        // Field 0 takes the appointment time, which later shows in the visit tab's title.
        OrderDetailnewActivityTest.field(form, 0).setText("周六上午");
        form.findViewById(R.id.button_send).performClick();
        waitFor("form closed", form::isFinishing);
        // Restarting the detail screen makes it reload and move to the next step.
        hub.restart().resume();
        waitFor("next step", () -> "上门服务".equals(OrderDetailnewActivityTest.text(hub.get(), R.id.od_title)));

        // 返回订单页：订单已在“待上门”中，标题为当前步与预约时间
        hub.get().onBackPressed();
        controller.restart().resume();
        // The visit tab had 3 orders. This one makes 4.
        showTab(R.id.main_tab_three, R.id.listView_nextOrder, 4);
        assertTrue(texts(list(R.id.listView_nextOrder)).contains("上门服务\n周六上午\n客户：" + order.realname));
        assertEquals(OrdersApi.SERVICE, order.state);
    }

    @Test
    public void invalidTokenLogsOut() {
        staff.token = "expired";
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), KFWHomeActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        openHome();
        waitFor("logged out", () -> home.getString(R.string.tokenInvalid).equals(KFWTestSupport.lastToast()));
        // Mode 0 is MODE_PRIVATE, the same file the app writes.
        assertEquals(null, RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("token", null));
    }
}
