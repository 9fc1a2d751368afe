/*
 * Opens the order-detail activity against a StubServer and checks the step strip, the action
 * buttons for each step, the arrows that move between steps, the customer-info tile, and logout on
 * an expired token. setUp gives each test a newly created, logged-in server. The static helpers
 * open, text, tile and field are also used from other test classes. open returns only after the
 * step title shows the expected step. Some tests replace the order-state route with server.route
 * before the page loads, either to throw or to edit the real reply.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import kfwstub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 订单详情：流程步骤条、客户信息、登录失效（完成一步见 KFWOrderFragmentTest，从订单页进入） */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailnewActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = KFWTestSupport.server();
        // Every test starts with a stored token; expiredTokenLogsOut overwrites it.
        KFWTestSupport.loggedIn(server);
    }

    /** 像订单列表那样打开一个订单的详情，等流程显示出来 */
    static ActivityController<OrderDetailnewActivity> open(String orderId, String currentStep) {
        // Only orderId is put in the intent; the page loads everything else from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailnewActivity.class);
        intent.putExtra("orderId", orderId);
        ActivityController<OrderDetailnewActivity> hub = Robolectric.buildActivity(OrderDetailnewActivity.class, intent).setup();
        // od_title shows the current step name only after the order state has loaded. Returning
        // earlier would let callers read views that are still empty.
        KFWTestSupport.waitFor("step " + currentStep, () -> currentStep.equals(text(hub.get(), R.id.od_title)));
        return hub;
    }

    /**
     * Returns the text of the TextView with this id. It throws ClassCastException if the view is
     * not a TextView, and NullPointerException if no view has that id.
     */
    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 点第 position 个功能格 */
    static void tile(OrderDetailnewActivity hub, int position) {
        ((GridView) hub.findViewById(R.id.grid_detail_sign)).performItemClick(null, position, position);
    }

    @Test
    public void stripShowsServerStepsWithCurrentOne() {
        OrderDetailnewActivity hub = open("5023", "上门服务").get();
        String strip = KFWTestSupport.texts(hub.findViewById(R.id.od_scroll_text));
        // The strip lists the server's steps in order, one per line, and includes the current
        // step.
        assertTrue(strip, strip.contains("接单确认\n预约上门\n上门服务\n结单"));
        assertEquals("到达现场完成服务", text(hub, R.id.od_description));
        // On 上门服务 the first action button is hidden; the other two name the step's outcomes.
        assertEquals(View.GONE, hub.findViewById(R.id.step_text_one).getVisibility());
        assertEquals("服务完成", text(hub, R.id.step_text_two));
        assertEquals("无法服务", text(hub, R.id.step_text_three));

        // Clicking step_forward shows the step before the current one, 预约上门, and its first button
        // appears.
        hub.findViewById(R.id.step_forward).performClick();
        KFWTestSupport.waitFor("previous step", () -> "预约上门".equals(text(hub, R.id.od_title)));
        assertEquals("预约完成", text(hub, R.id.step_text_one));
    }

    @Test
    public void failedRefreshOnReturnKeepsTheStepShown() {
        ActivityController<OrderDetailnewActivity> controller = open("5023", "上门服务");
        OrderDetailnewActivity hub = controller.get();
        hub.findViewById(R.id.step_forward).performClick();
        KFWTestSupport.waitFor("previous step", () -> "预约上门".equals(text(hub, R.id.od_title)));
        // 回到页面时刷新失败（网络错误）：箭头仍从“预约上门”走
        AtomicInteger calls = new AtomicInteger();
        // Replaces the order-state route with one that counts calls and throws, so the refresh
        // made on returning to the page fails.
        server.route("api/orders/getOrderStateInfo", req -> {
            calls.incrementAndGet();
            throw new IllegalStateException("network down");
        });
        // This lifecycle sequence mimics leaving the page and coming back, which triggers the
        // refresh.
        controller.pause().stop().restart().start().resume();
        // Waiting for exactly one call makes sure the failed refresh has finished before the arrow
        // is pressed.
        KFWTestSupport.waitFor("refresh failed", () -> calls.get() == 1);
        // step_backward moves to the next step. Landing on 上门服务 proves the failed refresh left the
        // displayed step at 预约上门.
        hub.findViewById(R.id.step_backward).performClick();
        KFWTestSupport.waitFor("next step", () -> "上门服务".equals(text(hub, R.id.od_title)));
        assertEquals("服务完成", text(hub, R.id.step_text_two));
    }

    @Test
    public void orderInState10ShowsNoActionButtons() {
        // Keeps the server's existing handler so the new route can call it and change just one
        // field of its reply.
        StubServer.Handler real = server.handler("api/orders/getOrderStateInfo");
        server.route("api/orders/getOrderStateInfo", req -> {
            JSONObject reply = new JSONObject(real.handle(req));
            // Forces orderstate in the reply's userinfo object to "10".
            reply.getJSONObject("userinfo").put("orderstate", "10");
            return reply.toString();
        });
        OrderDetailnewActivity hub = open("5023", "上门服务").get();
        // With that state, all three action buttons are hidden even on the 上门服务 step.
        assertEquals(View.GONE, hub.findViewById(R.id.step_text_one).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.step_text_two).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.step_text_three).getVisibility());
    }

    /** 表单第 index 项的输入框 */
    public static TextView field(KFWSendMessageActivity form, int index) {
        // Each child of linear_sendContent is one form item that contains an editText_content
        // view. The index counts children from 0.
        LinearLayout content = (LinearLayout) form.findViewById(R.id.linear_sendContent);
        return (TextView) content.getChildAt(index).findViewById(R.id.editText_content);
    }

    @Test
    public void customerInfoTileOpensCustomerPage() {
        OrderDetailnewActivity hub = open("5001", "接单确认").get();
        // Tile position 1 opens the customer-info page.
        tile(hub, 1);
        KFWJoinServiceActivity page = KFWTestSupport.startedFrom(hub, KFWJoinServiceActivity.class);
        WebView web = (WebView) page.findViewById(R.id.join_web);
        // The page loads the customer-info URL on the server, with providerid 1001 and the order
        // id from the intent as query parameters.
        assertEquals(server.baseUrl + "api/customer/customerinfo?providerid=1001&ordersid=5001",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void expiredTokenLogsOut() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the value synchronously, so the token "expired" is in place before the
        // page sends its first request.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        // KFWTools.tokenInvalid 先看最上面的页面是不是登录页
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, OrderDetailnewActivity.class);
        // Robolectric reports no running tasks by default, so a single task is set with the detail
        // page on top for the top-page check.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent intent = new Intent(app, OrderDetailnewActivity.class);
        intent.putExtra("orderId", "5001");
        Robolectric.buildActivity(OrderDetailnewActivity.class, intent).setup();
        KFWTestSupport.waitFor("logout", () -> "登录已失效，请重新登录".equals(KFWTestSupport.lastToast()));
        // Logout removes the token from the userInfo preferences.
        assertNull(app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("token", null));
    }
}
