/*
 * Drives the customer-evaluation screen against a StubServer under Robolectric. It checks the
 * rating header, paging of the list, the empty state, how labels are laid out, and what happens
 * after a failed load, on returning to the page and on an offline refresh. setUp gives each test a
 * newly created server. Most tests reach the screen through the home page's personal tab; the last
 * builds it with an ActivityController so it can drive the lifecycle. Loading runs asynchronously,
 * so each check first polls with KFWTestSupport.waitFor.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Fragment.KFWPersonalFragmentTest;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.R;

import java.time.Duration;

import kfwstub.AccountApi;
import kfwstub.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** 客户对我的评价：表头与分页列表 */
@RunWith(RobolectricTestRunner.class)
public class KFWUserEvaluationActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Called before every test, so each test gets a newly created server before it edits data
        // such as AccountApi.evaluations or adds routes.
        server = KFWTestSupport.server();
    }

    /** “我的”标签第 3 行打开评价页 */
    private KFWUserEvaluationActivity open() {
        KFWHomeActivity home = KFWPersonalFragmentTest.personalTab(KFWTestSupport.loggedIn(server)).get();
        ListView menu = (ListView) home.findViewById(R.id.person_list);
        // Builds row index 2, the third menu entry, and clicks it, which should start the
        // evaluation page. Passing a null convertView makes the adapter create the row view
        // directly.
        menu.getAdapter().getView(2, null, menu).performClick();
        // Returns the evaluation activity that home asked to start.
        return KFWTestSupport.startedFrom(home, KFWUserEvaluationActivity.class);
    }

    @Test
    public void pagesOneAndTwoWithRatingHeader() {
        KFWUserEvaluationActivity page = open();
        ListView list = (ListView) page.findViewById(R.id.listView_uevlt);
        // 表头加 15 条
        KFWTestSupport.waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
        // The header shows the rating as a percentage string.
        assertEquals("75%", ((TextView) page.findViewById(R.id.head_percent)).getText().toString());
        // Position 0 is the header, so position 1 is the first evaluation. Customer 20 here and
        // customer 1 as the last row of page 2 show that the 20 evaluations come in descending
        // order.
        View first = list.getAdapter().getView(1, null, list);
        assertTrue(KFWTestSupport.texts(first).startsWith("客户20\n"));

        // 上拉到底加载第 2 页：剩下 5 条接在后面
        page.onLoad();
        // 21 = header + 15 + 5, so page 2 was appended after page 1 rather than replacing it.
        KFWTestSupport.waitFor("page 2", () -> list.getAdapter().getCount() == 21);
        // Advances the main looper by one second so any posted or delayed UI work runs before the
        // last row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Index 20 is the final row once both pages are loaded.
        assertTrue(KFWTestSupport.texts(list.getAdapter().getView(20, null, list)).startsWith("客户1\n"));
    }

    @Test
    public void noEvaluationsShowsEmptyPage() {
        // With the evaluation data emptied, the first page comes back with no rows.
        AccountApi.evaluations.clear();
        KFWUserEvaluationActivity page = open();
        // The empty-page view is itself a KFWSwipeRefreshLayout. It becomes visible while the
        // list's swipe container is set to GONE.
        KFWTestSupport.waitFor("empty page", () -> page.findViewById(R.id.nulldata_refreshuevlt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.swipeRefresh_userData).getVisibility());

        // 在空页面上拉加载：加载停下，仍是空页面
        View empty = page.findViewById(R.id.nulldata_refreshuevlt);
        ((KFWSwipeRefreshLayout) empty).setLoading(true);
        // onLoad is called directly instead of swiping up. The loading flag was set by hand just
        // before, so the test can watch it being cleared.
        page.onLoad();
        KFWTestSupport.waitFor("load ended", () -> {
            // Each poll advances the main looper by half a second so a delayed stop of loading can
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // mLoading is a private field of the swipe layout and is read by reflection.
            return !(Boolean) ReflectionHelpers.getField(empty, "mLoading");
        });
        // Loading more on an empty result must keep the empty page and must not swap the list back
        // in.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void firstLabelWiderThanARowTakesARowAlone() throws Exception {
        // 250 characters, meant to be wider than one row of the label area.
        String wide = "很".repeat(250);
        // Gives the first evaluation two labels: the wide one and a short one.
        AccountApi.evaluations.get(0).put("labels", new JSONArray().put(wide).put("态度好"));
        KFWUserEvaluationActivity page = open();
        ListView list = (ListView) page.findViewById(R.id.listView_uevlt);
        KFWTestSupport.waitFor("page 1", () -> list.getAdapter() != null);
        LinearLayout rows = (LinearLayout) page.findViewById(R.id.linear_add_newtextview);
        // The first child row holds only the wide label, followed by one newline from texts().
        assertEquals(wide + "\n", KFWTestSupport.texts(rows.getChildAt(0)));
        // 这一个加其余 5 个标签，各画一次
        assertEquals(6, KFWTestSupport.texts(rows).split("\n").length);
    }

    @Test
    public void failedLoadOfflineRefreshAndReturnKeepTheListRight() throws Exception {
        // Logs in, then builds the page straight from a controller rather than through the home
        // tab, so pause, restart and resume can be driven.
        KFWTestSupport.loggedIn(server);
        ActivityController<KFWUserEvaluationActivity> controller =
                Robolectric.buildActivity(KFWUserEvaluationActivity.class).setup();
        KFWUserEvaluationActivity page = controller.get();
        ListView list = (ListView) page.findViewById(R.id.listView_uevlt);
        View swipe = page.findViewById(R.id.swipeRefresh_userData);
        KFWTestSupport.waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 16);

        // 加载第 2 页时网络出错：加载停下，再上拉仍取第 2 页
        KFWTestSupport.failNextRequest(server, "api/provider/getEvaluationList");
        ((KFWSwipeRefreshLayout) swipe).setLoading(true);
        // failNextRequest makes only the next call to the list endpoint fail, so the retry reaches
        // the normal route.
        page.onLoad();
        KFWTestSupport.waitFor("failure", () -> "获取失败".equals(KFWTestSupport.lastToast()));
        // After the failure the loading flag must be cleared, or the user could not pull up again.
        assertEquals(false, ReflectionHelpers.getField(swipe, "mLoading"));
        page.onLoad();
        // Reaching 21 means the retry fetched the five remaining evaluations of page 2, so the
        // failed request did not use up the page.
        KFWTestSupport.waitFor("page 2", () -> list.getAdapter().getCount() == 21);

        // 离开再回来：重新取第 1 页，不把第 2 页再接一遍
        controller.pause().stop().restart().start().resume();
        // Waits for the count to move off 21, then requires exactly 16. The reload replaced the
        // list with page 1 instead of appending to it.
        KFWTestSupport.waitFor("reload", () -> list.getAdapter().getCount() != 21);
        assertEquals(16, list.getAdapter().getCount());

        // 断网时下拉刷新：提示并收起刷新
        KFWTestSupport.network(false);
        ((KFWSwipeRefreshLayout) swipe).setRefreshing(true);
        // With the network reported as off, onRefresh is called directly after the refreshing flag
        // is set by hand.
        page.onRefresh();
        KFWTestSupport.waitFor("offline", () -> "连接失败,请重试或检查网络".equals(KFWTestSupport.lastToast()));
        // mRefreshing is read by reflection; it must be false so the refresh spinner closes.
        assertEquals(false, ReflectionHelpers.getField(swipe, "mRefreshing"));
    }
}
