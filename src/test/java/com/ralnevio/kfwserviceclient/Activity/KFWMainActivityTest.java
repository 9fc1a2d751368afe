/*
 * Robolectric tests for the old main screen. One test checks that the person-center and
 * message-center buttons start the home activity with the matching tab selected. The other tests
 * use `newOrders` to turn every "doing" order into a new one and wait for page 1 of 15 rows. On
 * the shared adapter, they check that a row's bottom bar stays with its row when views are reused,
 * how reject and start behave after request failures, and that picking a filter after page 2
 * reloads from page 1.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_mainOne;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import java.time.Duration;

import kfwstub.OrdersApi;
import kfwstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 旧主页：个人中心、消息中心按钮打开主页的个人、消息标签 */
@RunWith(RobolectricTestRunner.class)
public class KFWMainActivityTest {

    @Test
    public void personAndMessageButtonsOpenHomeTabs() {
        KFWTestSupport.loggedIn(KFWTestSupport.server());
        KFWMainActivity main = Robolectric.buildActivity(KFWMainActivity.class).setup().get();

        main.findViewById(R.id.main_personCenter).performClick();
        KFWHomeActivity home = KFWTestSupport.startedFrom(main, KFWHomeActivity.class);
        // The home activity opens with the personal tab selected.
        assertTrue(home.findViewById(R.id.home_tab_personal).isSelected());

        main.findViewById(R.id.main_messageCenter).performClick();
        home = KFWTestSupport.startedFrom(main, KFWHomeActivity.class);
        assertTrue(home.findViewById(R.id.home_tab_message).isSelected());
    }

    /** 处理中的单都改为新单（新单多到要翻页、滚动），打开旧主页等第 1 页 */
    private KFWAdapter_mainOne newOrders(StubServer server) {
        KFWTestSupport.loggedIn(server);
        // Moving every "doing" order to `ASSIGN` makes enough new orders for more than one page.
        for (OrdersApi.Order o : OrdersApi.orders) {
            o.state = o.state.equals(OrdersApi.DOING) ? OrdersApi.ASSIGN : o.state;
        }
        Robolectric.buildActivity(KFWHomeActivity.class).setup(); // 拒绝请求取主页的登录信息
        main = Robolectric.buildActivity(KFWMainActivity.class).setup().get();
        KFWAdapter_mainOne adapter = (KFWAdapter_mainOne) ((ListView) main.findViewById(R.id.listView_newOrder)).getAdapter();
        // Page 1 holds 15 rows; the test waits until they are all in the adapter.
        KFWTestSupport.waitFor("page 1", () -> adapter.getCount() == 15);
        return adapter;
    }

    /**
     * This is set by `newOrders` and used by the test that calls it.
     */
    private KFWMainActivity main;

    @Test
    public void rowsKeepTheirOwnBarAndRejectTakesTheRowsOrder() {
        StubServer server = KFWTestSupport.server();
        KFWAdapter_mainOne adapter = newOrders(server);
        ListView list = (ListView) main.findViewById(R.id.listView_newOrder);
        // 点开第 1 行的底栏；它的视图滚动后复用给第 14 行：底栏不跟过去
        View row = adapter.getView(0, null, list);
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.linearBottom).getVisibility());
        // Binding the same view to position 13 hides the bar again.
        assertEquals(View.GONE, adapter.getView(13, row, list).findViewById(R.id.linearBottom).getVisibility());

        // 拒绝第 15 行时网络出错：提示，该行仍可操作；再拒绝：拒绝的是它的订单
        KFWTestSupport.failNextRequest(server, "api/orders/refuseService");
        // Binding the view to position 14 makes the reject button under test belong to that row.
        adapter.getView(14, row, list);
        adapter.rejectOrderFromNetwork("1", 14);
        KFWTestSupport.waitFor("failure shown", () -> "请求失败".equals(KFWTestSupport.lastToast()));
        // After a failed reject, row 14's reject button is still enabled.
        assertTrue(adapter.getView(14, row, list).findViewById(R.id.newOrder_reject).isEnabled());
        // 开始一单时网络出错：同样提示
        ShadowToast.reset();
        KFWTestSupport.failNextRequest(server, "api/orders/startServiceInfo");
        adapter.getOrderInfo(adapter.getItem(14).getOrdersid());
        KFWTestSupport.waitFor("begin failure shown", () -> "请求失败".equals(KFWTestSupport.lastToast()));
        OrdersApi.Order order = null;
        // This finds the stub order behind row 14 by comparing ids.
        for (OrdersApi.Order o : OrdersApi.orders) {
            order = o.id.equals(adapter.getItem(14).getOrdersid()) ? o : order;
        }
        // The second reject succeeds: the stub order becomes `REFUSED`, and the reused view's
        // reject button is disabled.
        adapter.rejectOrderFromNetwork("1", 14);
        OrdersApi.Order last = order;
        KFWTestSupport.waitFor("refused and shown", () -> OrdersApi.REFUSED.equals(last.state)
                && !row.findViewById(R.id.newOrder_reject).isEnabled());
    }

    @Test
    public void anotherFilterAfterPageTwoStartsAtPageOne() {
        KFWAdapter_mainOne adapter = newOrders(KFWTestSupport.server());
        main.onLoad();
        KFWTestSupport.waitFor("page 2", () -> {
            // Main-looper time is moved ahead 500 ms on each poll so the adapter can reach the
            // page 2 row count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return adapter.getCount() > 15;
        });
        main.findViewById(R.id.main_homepop_zhu).performClick();
        KFWTestSupport.waitFor("filters", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView filters = (ListView) pop.getContentView().findViewById(R.id.view_poplist);
        // Filter position 1 keeps only install orders.
        filters.performItemClick(null, 1, 1);
        int installs = 0;
        // The expected count is the number of `ASSIGN` orders with type id "1".
        for (OrdersApi.Order o : OrdersApi.orders) {
            installs += o.state.equals(OrdersApi.ASSIGN) && o.typeid.equals("1") ? 1 : 0;
        }
        int expected = installs;
        // The wait ends once the count is no longer 26, the value it waits to move away from after
        // page 2.
        KFWTestSupport.waitFor("installs only", () -> adapter.getCount() != 26);
        // The filtered count equals all matching orders, which shows the filter reloaded from page
        // 1 rather than continuing from page 2.
        assertEquals(expected, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("安装", adapter.getItem(i).getTitle());
        }
    }
}
