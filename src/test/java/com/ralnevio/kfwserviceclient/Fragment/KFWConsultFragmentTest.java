/*
 * Tests the consult tab of the home page against a stub server. That covers the four customer
 * tabs, paging, filtering, token expiry, and the clue mode with its follow and return row buttons.
 * setUp opens home on the consult tab. Most steps go through reload, which runs a click and
 * returns the list then shown, and rows, which reads each row as one string. Several tests first
 * change the stub's static ConsultApi lists, such as works or products, so the server answers
 * differently. HomeConsult finds the fragment, so tests can call onLoad and onRefresh directly,
 * and waitFor polls for replies that arrive off the main thread.
 */
package com.ralnevio.kfwserviceclient.Fragment;

import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.reload;
import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWConsultAllActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWLoginActivity;
import com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport;
import com.ralnevio.kfwserviceclient.Activity.dispatch.KFWClueRefuseActivity;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.KFWConsultTestSupport;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import kfwstub.ConsultApi;
import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** 咨询标签：四个分页的客户列表、翻页、空列表、筛选、登录失效、从线索模式回到咨询；线索模式：行上跟进、退回，空的待跟进 */
@RunWith(RobolectricTestRunner.class)
public class KFWConsultFragmentTest {

    /**
     * All three are set in setUp. The controller is kept so tests can pause, resume or send a new
     * intent to the same home page.
     */
    private StubServer server;
    private ActivityController<KFWHomeActivity> controller;
    private KFWHomeActivity home;

    @Before
    public void setUp() {
        server = KFWTestSupport.server();
        // openConsult returns a controller whose home page already shows the consult tab loaded
        // from this server.
        controller = KFWConsultTestSupport.openConsult(server);
        home = controller.get();
    }

    @Test
    public void tabsListServerCustomersWithNextPage() {
        ExpandableListView list = KFWConsultTestSupport.shownList(home);
        List<String> rows = rows(list);
        // Page 1 of the first tab holds 15 customers, and each row string joins name, phone,
        // status, product and source.
        assertEquals(15, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("张伟 13500000001 新分配客户 意向产品： 有限公司注册 来源： 星桥分配"));

        // 上拉加载第 2 页
        HomeConsult.fragment(home).onLoad();
        // Page 2 adds 2 rows to the 15 already shown, so 17 means it arrived, and index 16 is its
        // last row.
        KFWTestSupport.waitFor("page 2", () -> rows(list).size() == 17);
        assertTrue(rows(list).get(16), rows(list).get(16).startsWith("何涛 13500000017 超时待跟进"));

        // Tab two lists 2 rows. The first starts with a phone number and no name, and the second
        // joins its call records, connected and not connected, into one string.
        rows = rows(reload(home, () -> home.findViewById(R.id.consult_tab_two).performClick()));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("13700000002"));
        assertTrue(rows.get(1), rows.get(1).contains("谢颖 13700000001") && rows.get(1).contains("已接通 1分05秒 一般纳税人记账")
                && rows.get(1).contains("未接通 服务商未接通"));

        rows = rows(reload(home, () -> home.findViewById(R.id.consult_tab_three).performClick()));
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("马超 13600000001 待跟进 意向产品： 有限公司注册 来源： 星桥分配"));
        assertTrue(rows.get(0), rows.get(0).endsWith("客户想先了解费用"));

        rows = rows(reload(home, () -> home.findViewById(R.id.consult_tab_four).performClick()));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("郑浩 13600000004 已成交 意向产品： 商标注册 来源： 电话咨询"));
    }

    @Test
    public void emptyTabShowsNoData() {
        // Removing every work of type "end" leaves tab four empty, and it then shows a single
        // no-record row rather than no rows.
        ConsultApi.works.removeIf(w -> w.type.equals("end"));
        ExpandableListView list = reload(home, () -> home.findViewById(R.id.consult_tab_four).performClick());
        assertEquals("暂无记录", rows(list).get(0));
    }

    @Test
    public void filterBySourceAndProductNarrowsList() {
        reload(home, () -> home.findViewById(R.id.consult_tab_three).performClick());
        home.findViewById(R.id.consult_all).performClick();
        // The filter page is started for a result with request code 100, which is also the result
        // code it sets on save.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        // The filter activity is built by hand from the captured intent, because Robolectric does
        // not start it.
        KFWConsultAllActivity filter = Robolectric.buildActivity(KFWConsultAllActivity.class, request.intent).setup().get();
        ListView products = (ListView) filter.findViewById(R.id.source_list);
        KFWTestSupport.waitFor("products", () -> products.getAdapter() != null);
        // The stub offers 6 products, and the list is filled only after its reply, hence the wait.
        assertEquals(6, products.getAdapter().getCount());

        // 来源选星桥分配；产品先全不选，再选有限公司注册
        ((RadioButton) filter.findViewById(R.id.con_radio_assign)).setChecked(true);
        filter.findViewById(R.id.select_all).performClick();
        products.performItemClick(null, 0, 0);
        filter.findViewById(R.id.con_save).performClick();
        // Saving sets result code 100 even before home is given the result.
        assertEquals(100, shadowOf(filter).getResultCode());

        // Home is paused before the result is delivered, so receiveResult followed by resume
        // follows the same path as returning from the filter page.
        controller.pause();
        Intent result = shadowOf(filter).getResultIntent();
        // The result carries mind 2 and source "101". Applied to tab three, these leave only the
        // one matching customer.
        assertEquals(2, result.getIntExtra("mind", -1));
        assertEquals("101", result.getStringExtra("source"));
        List<String> rows = rows(reload(home, () -> {
            shadowOf(home).receiveResult(request.intent, 100, result);
            controller.resume();
        }));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("马超 13600000001"));
        // 标题随筛选，换标签时换成该标签自己的筛选
        TextView title = (TextView) home.findViewById(R.id.consult_title_text);
        // The title shows the chosen source on the filtered tab. Tab one has no filter of its own,
        // so it shows the all-products title.
        assertEquals("星桥分配", title.getText().toString());
        home.findViewById(R.id.consult_tab_one).performClick();
        assertEquals("全部产品", title.getText().toString());
    }

    @Test
    public void consultFromClueModeListsFirstTab() {
        // 线索页面离开时以线索模式打开主页，再点咨询
        controller.newIntent(new Intent().putExtra("fragmentType", 1));
        // The clue list must finish loading before consult_self is clicked, otherwise its reply
        // could land after the switch.
        KFWTestSupport.waitFor("clue list", () -> KFWConsultTestSupport.<ListView>shownList(home).getAdapter() != null);
        List<String> rows = rows(reload(home, () -> home.findViewById(R.id.consult_self).performClick()));
        // Switching back must load tab one afresh, with the same 15 rows as at start.
        assertEquals(15, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("张伟 13500000001 新分配客户"));
    }

    @Test
    public void invalidTokenLogsOut() {
        // 登录失效的处理先看最上面的页面是不是登录页
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top task is set to home itself, so the expiry handling sees a page other than login.
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        // Changing the seeded staff's token on the stub makes the app's saved token be refused on
        // the next request.
        server.state.staffByMobile(kfwstub.State.SEED_MOBILE).token = "expired";
        home.findViewById(R.id.consult_tab_three).performClick();
        KFWTestSupport.waitFor("login opened", () -> {
            // Each poll advances the main looper by 200 ms, so delayed work after the refusal can
            // run, and then peeks at the next started activity without consuming it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(KFWLoginActivity.class.getName());
        });
    }

    @Test
    public void clueRowFollowMovesItToConfirmedTab() {
        ListView clues = reload(home, () -> home.findViewById(R.id.consult_clue).performClick());
        // The clue list holds 2 rows. Following row 1 shrinks it to one, and that clue then heads
        // tab two, ahead of the customer already listed there.
        assertEquals(2, rows(clues).size());
        clues.getChildAt(1).findViewById(R.id.listItem_btnFollow).performClick();
        ClueTestSupport.confirmDialog();
        KFWTestSupport.waitFor("followed", () -> rows(clues).size() == 1);
        assertEquals("跟进成功", KFWTestSupport.lastToast());
        List<String> rows = rows(reload(home, () -> home.findViewById(R.id.consult_tab_two).performClick()));
        assertTrue(rows.toString(), rows.get(0).startsWith("赵女士 上海市闵行区 地板打蜡 约八十平") && rows.get(1).startsWith("钱先生"));
    }

    @Test
    public void clueRowsFollowedQuicklyBothLeave() throws Exception {
        ListView clues = reload(home, () -> home.findViewById(R.id.consult_clue).performClick());
        clues.getChildAt(0).findViewById(R.id.listItem_btnFollow).performClick();
        ClueTestSupport.confirmDialog();
        // 第一条的应答到了还没处理，第二条已确认跟进
        Thread.sleep(500);
        clues.getChildAt(1).findViewById(R.id.listItem_btnFollow).performClick();
        ClueTestSupport.confirmDialog();
        // Both rows must leave the list, so handling the first reply late must not undo the second
        // follow.
        KFWTestSupport.waitFor("both followed", () -> rows(clues).isEmpty());
    }

    @Test
    public void clueRowReturnAsksForReturnReason() {
        ListView clues = reload(home, () -> home.findViewById(R.id.consult_clue).performClick());
        clues.getChildAt(0).findViewById(R.id.listItem_btnReturn).performClick();
        // Return opens the refuse page with refType 2 and the id of row 0, which is 7003, and its
        // title asks for a return reason.
        KFWClueRefuseActivity back = KFWTestSupport.startedFrom(home, KFWClueRefuseActivity.class);
        assertEquals(2, back.getIntent().getIntExtra("refType", 0));
        assertEquals("7003", back.getIntent().getStringExtra("clueWorkId"));
        assertEquals("请选择退回原因", ((TextView) back.findViewById(R.id.dis_refuse_title)).getText().toString());
    }

    @Test
    public void emptyClueTabShowsNoData() throws Exception {
        for (String id : Arrays.asList("7003", "7004")) {
            // Following both seeded clues through the network center before the tab opens empties
            // the clue list on the server. fetch runs each operation to completion.
            ClueTestSupport.fetch(KFWNetworkCenter.getInstance().getFollowOperation(home, 3, id));
        }
        home.findViewById(R.id.consult_clue).performClick();
        KFWTestSupport.waitFor("no clues", () -> "没有数据".equals(KFWTestSupport.lastToast()));
        ListView clues = KFWConsultTestSupport.shownList(home);
        // An empty clue tab may leave the adapter either unset or empty, and both pass, as long as
        // the no-data toast showed.
        assertTrue(clues.getAdapter() == null || clues.getAdapter().getCount() == 0);
    }

    @Test
    public void filterWithNoProductsStillTogglesSelectAll() {
        // With no products, the filter shows a no-products toast. select_all and save must still
        // work and return an empty source.
        ConsultApi.products.clear();
        home.findViewById(R.id.consult_all).performClick();
        KFWConsultAllActivity filter = Robolectric.buildActivity(KFWConsultAllActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        KFWTestSupport.waitFor("no products", () -> "没有意向产品哦！".equals(KFWTestSupport.lastToast()));
        filter.findViewById(R.id.select_all).performClick();
        filter.findViewById(R.id.con_save).performClick();
        assertEquals("", shadowOf(filter).getResultIntent().getStringExtra("source"));
    }

    @Test
    public void firstPageOfflineThenPullUpShowsNextPage() {
        // 待跟进共 18 项，第 2 页有 3 项
        for (int i = 0; i < 15; i++) {
            ConsultApi.Work work = new ConsultApi.Work();
            work.workid = 9000 + i;
            work.userid = ConsultApi.works.get(0).userid;
            work.type = "going";
            ConsultApi.works.add(work);
        }
        // The first request for tab three is made offline and left to fail for one second before
        // the network returns.
        KFWTestSupport.network(false);
        home.findViewById(R.id.consult_tab_three).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        KFWTestSupport.network(true);
        // The pull-up must then yield page 2, 3 rows, even though page 1 never loaded.
        HomeConsult.fragment(home).onLoad();
        ExpandableListView list = KFWConsultTestSupport.shownList(home);
        KFWTestSupport.waitFor("page 2", () -> list.getExpandableListAdapter() != null);
        assertEquals(3, rows(list).size());
    }

    @Test
    public void consultListFromClueFirstTabOfflineMatchesItsAdapter() {
        // Visiting the clue tab, consult tab two, and then tab one builds the state that the
        // comment below describes.
        reload(home, () -> home.findViewById(R.id.consult_clue).performClick());
        reload(home, () -> home.findViewById(R.id.consult_tab_two).performClick());
        // 回到线索第一页时清空了咨询第一页的数据；断网回到咨询，列表不能还按旧的行数显示
        reload(home, () -> home.findViewById(R.id.consult_tab_one).performClick());
        KFWTestSupport.network(false);
        home.findViewById(R.id.consult_self).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ExpandableListView list = KFWConsultTestSupport.shownList(home);
        // The list view's own count must match the rows its adapter gives, so no stale count is
        // left from before.
        assertEquals(rows(list).size(), list.getCount());
    }

    @Test
    public void clueRefreshOfflineStopsItsSpinner() {
        reload(home, () -> home.findViewById(R.id.consult_clue).performClick());
        KFWConsultFragment fragment = HomeConsult.fragment(home);
        // clueRefreshOne is private and read by reflection. The spinner is set on by hand, as a
        // pull would do, before the offline refresh.
        KFWSwipeRefreshLayout swipe = ReflectionHelpers.getField(fragment, "clueRefreshOne");
        KFWTestSupport.network(false);
        swipe.setRefreshing(true);
        fragment.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // mRefreshing is the layout's private flag, and it must be false once the failed refresh
        // has been handled.
        assertEquals(false, ReflectionHelpers.getField(swipe, "mRefreshing"));
    }

    @Test
    public void replyForTabLeftBeforeItArrivesStaysOnThatTab() {
        ExpandableListView first = KFWConsultTestSupport.shownList(home);
        // The first tab's adapter is remembered, so a new adapter object shows that its refresh
        // reply has landed.
        Object before = first.getExpandableListAdapter();
        // 新分配正在刷新时换到待跟进
        HomeConsult.fragment(home).onRefresh();
        ExpandableListView going = reload(home, () -> home.findViewById(R.id.consult_tab_three).performClick());
        // The late reply must update only the first tab's list, leaving 15 rows there and the 3
        // rows of tab three.
        KFWTestSupport.waitFor("first tab refreshed", () -> first.getExpandableListAdapter() != before);
        assertEquals(15, rows(first).size());
        assertEquals(3, rows(going).size());
    }

    /** 主页里的咨询页面 */
    static final class HomeConsult {
        /**
         * Returns whatever fragment sits in home_content, and the cast fails if that is not the
         * consult fragment.
         */
        static KFWConsultFragment fragment(KFWHomeActivity home) {
            return (KFWConsultFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        }
    }
}
