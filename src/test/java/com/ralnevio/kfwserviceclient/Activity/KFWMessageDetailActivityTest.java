/*
 * Robolectric tests for the screen that shows one sender's message thread, run against a
 * StubServer with a logged-in user set up first. One test reaches the screen as a user would, from
 * the home screen's message tab. The others build it directly through open, passing the sender in
 * the "message" extra. Gestures are raw MotionEvents sent to the refresh view. Whether a load has
 * finished is read from that view's private mLoading and mRefreshing booleans through flag.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static com.ralnevio.kfwserviceclient.KFWTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messagePerson;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messageSystem;
import com.ralnevio.kfwserviceclient.R;

import java.util.HashSet;
import java.util.Set;

import kfwstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 一位发信人的消息 */
@RunWith(RobolectricTestRunner.class)
public class KFWMessageDetailActivityTest {

    @Test
    public void senderThreadListsThatSendersMessages() {
        // Login is set up on the server before any activity is built.
        KFWTestSupport.loggedIn(KFWTestSupport.server());
        KFWHomeActivity home = Robolectric.buildActivity(KFWHomeActivity.class).setup().get();
        // The sender list fills in after the tab is clicked, so nothing touches it until its
        // adapter has at least one row.
        home.findViewById(R.id.home_tab_message).performClick();
        waitFor("dynamic list", () -> {
            ListView list = (ListView) home.findViewById(R.id.listView_person);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView senders = (ListView) home.findViewById(R.id.listView_person);
        // Building row 0 with a null convertView and clicking it is what starts the detail screen;
        // startedFrom then takes the activity that home launched.
        senders.getAdapter().getView(0, null, senders).performClick();

        KFWMessageDetailActivity detail = KFWTestSupport.startedFrom(home, KFWMessageDetailActivity.class);
        assertEquals("张三", ((TextView) detail.findViewById(R.id.mc_d_name)).getText().toString());
        ListView thread = (ListView) detail.findViewById(R.id.listView_mc_detail);
        // This sender's thread holds exactly two messages, and the items come back in server order
        // as KFWModel_messageSystem.
        waitFor("thread", () -> thread.getAdapter() != null && thread.getAdapter().getCount() == 2);
        assertEquals("张三留言", ((KFWModel_messageSystem) thread.getAdapter().getItem(0)).getTitle());
        assertEquals("张三确认", ((KFWModel_messageSystem) thread.getAdapter().getItem(1)).getTitle());
        // texts gathers the rendered row's text, so the check covers what is shown and not only
        // the model.
        String row = KFWTestSupport.texts(thread.getAdapter().getView(0, null, thread));
        assertTrue(row, row.contains("订单 5001：请明天上午上门"));
    }

    @Test
    public void failedLoadMoreStopsAndLoadsThatPageAgainAndReturningAddsNoDuplicates() {
        StubServer server = KFWTestSupport.server();
        KFWTestSupport.loggedIn(server);
        // Sender 3017 has enough messages to fill a first page of 15 rows, and page 2 adds one
        // more, giving 16.
        ActivityController<KFWMessageDetailActivity> controller = open("3017", "客户", "罗兰");
        ListView thread = (ListView) controller.get().findViewById(R.id.listView_mc_detail);
        View swipe = controller.get().findViewById(R.id.refresh_mc_detail);
        waitFor("page 1", () -> thread.getAdapter() != null && thread.getCount() == 15);

        // 第二页取失败：底部进度停下；再上拉仍取第二页
        server.route("api/notice/getOrdersPmList", req -> {
            throw new IllegalStateException("down");
        });
        pullUp(thread, swipe);
        // mLoading returning to false shows the footer progress stopped after the failure instead
        // of spinning on.
        waitFor("load failed", () -> !flag(swipe, "mLoading"));
        // Resetting removes the failing route, and login is set up again before the retry.
        server.reset();
        KFWTestSupport.loggedIn(server);
        pullUp(thread, swipe);
        // A count of 16 after the retry means the failed page 2 was requested again and its one
        // row arrived.
        waitFor("page 2", () -> thread.getCount() == 16 && !flag(swipe, "mLoading"));

        // 从打开的页面回来：不再把当前页追加一遍
        controller.pause().resume();
        // The condition holds at once; the call only passes through the wait helper once after
        // resume.
        waitFor("resumed", () -> true);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < thread.getCount(); i++) {
            // Set.add returns false for an id already seen, so any row that resume appends again
            // fails with its index.
            assertTrue("twice: row " + i, ids.add(((KFWModel_messageSystem) thread.getItemAtPosition(i)).getId()));
        }
    }

    @Test
    public void offlineStopsTheSpinnerAndAPullShowsTheToast() {
        KFWTestSupport.loggedIn(KFWTestSupport.server());
        // With the network off before opening, the load made on open fails.
        KFWTestSupport.network(false);
        KFWMessageDetailActivity detail = open("3001", "客服", "张三").get();
        View swipe = detail.findViewById(R.id.refresh_mc_detail);
        // The load on open shows the pull spinner; it must clear even though that load failed.
        waitFor("offline open", () -> !flag(swipe, "mRefreshing"));
        assertEquals("连接失败,请重试或检查网络", KFWTestSupport.lastToast());

        // 联网后下拉取到会话；再断网下拉（在新线程里取）：提示照常显示，进度停下
        KFWTestSupport.network(true);
        pullDown(swipe);
        ListView thread = (ListView) detail.findViewById(R.id.listView_mc_detail);
        waitFor("thread", () -> thread.getAdapter() != null && thread.getCount() == 2 && !flag(swipe, "mRefreshing"));
        KFWTestSupport.network(false);
        // Clearing toasts first ensures the later check sees the toast from this second pull, not
        // the one from opening.
        ShadowToast.reset();
        pullDown(swipe);
        waitFor("offline toast", () -> "连接失败,请重试或检查网络".equals(KFWTestSupport.lastToast())
                && !flag(swipe, "mRefreshing"));
    }

    /** 像点动态列表里的发信人那样打开会话页 */
    private static ActivityController<KFWMessageDetailActivity> open(String fromid, String fromtype, String name) {
        KFWModel_messagePerson sender = new KFWModel_messagePerson();
        sender.setFromid(fromid);
        sender.setFromtype(fromtype);
        sender.setRealname(name);
        return Robolectric.buildActivity(KFWMessageDetailActivity.class, new Intent().putExtra("message", sender)).setup();
    }

    private static boolean flag(View swipe, String field) {
        // Reads a private field of the refresh view by name, so the names passed in must match
        // fields of that view class.
        return ReflectionHelpers.<Boolean>getField(swipe, field);
    }

    /** 滚到底再向上拉 */
    private static void pullUp(ListView list, View swipe) {
        // Selecting the last row scrolls to the bottom, and idling lets the list settle there
        // before the gesture.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Down at y=400, then up at y=100 50 ms later: a 300-pixel upward drag with no moves in
        // between.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** 在顶部向下拉后松手 */
    private static void pullDown(View swipe) {
        long t = SystemClock.uptimeMillis();
        // Down at y=100, moves to 150 and then 400, and release at 400, in 20 ms steps: a
        // 300-pixel downward pull from the top.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 150, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
