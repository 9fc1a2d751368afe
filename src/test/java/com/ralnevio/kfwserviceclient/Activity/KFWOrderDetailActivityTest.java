/*
 * Tests the order-record screen, which is reached by clicking tile 0 of the order detail hub,
 * against a StubServer that has a login set up before each test. openRecord and rows are
 * package-visible static helpers, so they can be called from outside this class. tab clicks a tab,
 * waits until its list shows the expected text, and returns every row's text.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 订单记录：日志、信息网页、短信、档案、账单 */
@RunWith(RobolectricTestRunner.class)
public class KFWOrderDetailActivityTest {

    /**
     * Fresh server for each test, kept so its baseUrl can be checked against the web tab's URL.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = KFWTestSupport.server();
        KFWTestSupport.loggedIn(server);
    }

    /** 从订单详情的“订单记录”格打开 */
    static KFWOrderDetailActivity openRecord(String orderId, String currentStep) {
        // The hub is opened at the given current step; its first tile opens the record screen.
        OrderDetailnewActivity hub = OrderDetailnewActivityTest.open(orderId, currentStep).get();
        OrderDetailnewActivityTest.tile(hub, 0);
        return KFWTestSupport.startedFrom(hub, KFWOrderDetailActivity.class);
    }

    /** 列表各行（含列表头）显示的文字 */
    static String rows(KFWOrderDetailActivity record, int listId) {
        ListView list = (ListView) record.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // Every adapter position is rendered, header rows included, each with a null convertView;
        // the texts are joined with no separator, so expected strings rely on the line endings
        // texts itself produces.
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(KFWTestSupport.texts(adapter.getView(i, null, list)));
        }
        return sb.toString();
    }

    /** 点页卡，等列表显示出来 */
    private static String tab(KFWOrderDetailActivity record, int tabId, int listId, String expected) {
        record.findViewById(tabId).performClick();
        // The rows are read again after the wait so the returned string reflects the loaded list.
        KFWTestSupport.waitFor(expected, () -> rows(record, listId).contains(expected));
        return rows(record, listId);
    }

    @Test
    public void recordTabsShowServerEntries() {
        KFWOrderDetailActivity record = openRecord("5023", "上门服务");
        // The last log entries appearing marks the load as complete; startsWith then checks the
        // order of the first entries.
        KFWTestSupport.waitFor("log", () -> rows(record, R.id.listView_order_one).contains("预约上门\n预约完成\n"));
        assertTrue(rows(record, R.id.listView_order_one).startsWith("订单创建\n客户陈静提交了订单\n接单确认\n确认接单\n"));

        record.findViewById(R.id.order_tab_two).performClick();
        WebView web = (WebView) record.findViewById(R.id.order_Msgweb);
        // The info tab loads a page whose URL carries provider 1001 and the order id.
        assertEquals(server.baseUrl + "api/customer/orderinfo?providerid=1001&orderid=5023", shadowOf(web).getLastLoadedUrl());

        String sms = tab(record, R.id.order_tab_three, R.id.listView_order_three, "接收人：陈静 13900000023");
        assertTrue(sms, sms.contains("师傅已与您约好上门时间，请保持电话畅通。\n服务者 王师傅\n2016-05-11 10:30\n"));
        tab(record, R.id.order_tab_four, R.id.listView_order_four, "已上传的档案\n客户报修单.jpg\n");
        // 账单取自这张订单：预计收入 320，已结算一次
        String bill = tab(record, R.id.order_tab_five, R.id.listView_order_five, "第1次服务结算 320.00元");
        assertTrue(bill, bill.contains("预约金 320.00元") && bill.contains("1次完成") && bill.contains("1次服务"));
    }

    @Test
    public void orderWithoutSmsShowsEmptyList() {
        KFWOrderDetailActivity record = openRecord("5001", "接单确认");
        KFWTestSupport.waitFor("log", () -> rows(record, R.id.listView_order_one).contains("订单创建"));
        record.findViewById(R.id.order_tab_three).performClick();
        // The SMS tab shows a dialog while it fetches; the dialog closing marks the reply, after
        // which the list has no rows and yields an empty string.
        KFWTestSupport.waitFor("sms reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", rows(record, R.id.listView_order_three));
    }
}
