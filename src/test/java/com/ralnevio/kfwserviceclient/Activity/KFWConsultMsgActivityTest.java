/*
 * Robolectric tests for the customer detail screen, reached from the first row of the consult
 * home's "待跟进" tab. The basic-info view shows the customer and allows editing; the button text
 * switches between "编辑" and "保存". The records fragment in `conmsg_fra` lists calls, follow-ups,
 * and current and past orders under separate tabs. The tests check the stub's `ConsultApi` data
 * after a save. They change that data to simulate a missing customer and a second page of
 * follow-ups. They also toggle the network to test a failed first page.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.reload;
import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Fragment.KFWConadviceFragment;
import com.ralnevio.kfwserviceclient.KFWConsultTestSupport;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;

import kfwstub.ConsultApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 客户详情：基本资料（查看、修改）和记录（来电、跟进、订单） */
@RunWith(RobolectricTestRunner.class)
public class KFWConsultMsgActivityTest {

    /**
     * This is the detail screen that `setUp` opened for the customer on the first row.
     */
    private KFWConsultMsgActivity detail;

    /** 待跟进列表第一位客户（马超）的“客户详情” */
    @Before
    public void setUp() {
        KFWHomeActivity home = KFWConsultTestSupport.openConsult(KFWTestSupport.server()).get();
        ExpandableListView list = reload(home, () -> home.findViewById(R.id.consult_tab_three).performClick());
        KFWConsultTestSupport.clickAction(list, 0, R.id.btn_detail);
        detail = KFWTestSupport.startedFrom(home, KFWConsultMsgActivity.class);
        // The name field fills in only after the customer reply arrives, so every test starts from
        // loaded data.
        KFWTestSupport.waitFor("customer", () -> text(R.id.basic_name).length() > 0);
    }

    /**
     * Reads the current text of a `TextView` on the detail screen.
     */
    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCustomerAndSavesEditedName() {
        String shown = KFWConsultTestSupport.text(detail.findViewById(R.id.conmsg_fra));
        assertTrue(shown, shown.startsWith("姓名 马超 手机 13600000001 已注册 QQ 10001 微信 machao "
                + "邮箱 machao@example.com 公司 马氏贸易 来源 星桥分配 状态 待跟进 "));
        assertTrue(shown, shown.endsWith("意向产品 有限公司注册 编辑"));

        // The first click enters edit mode and turns the button into "保存".
        detail.findViewById(R.id.msg_edit_btn).performClick();
        assertEquals("保存", text(R.id.msg_edit_btn));
        ((TextView) detail.findViewById(R.id.basic_name)).setText("马超然");
        detail.findViewById(R.id.msg_edit_btn).performClick();
        KFWTestSupport.waitFor("saved", () -> "保存成功".equals(KFWTestSupport.lastToast()));
        // The rename must reach the stub's customer store, not only the screen; the customer is
        // found by mobile number.
        assertEquals("马超然", ConsultApi.customers.stream().filter(c -> c.mobile.equals("13600000001")).findFirst().get().realname);

        // 重新打开基本资料，从服务器读到新名字
        detail.findViewById(R.id.title_conmsgl).performClick();
        // Reopening basic info loads from the server again, and the button is back to "编辑".
        KFWTestSupport.waitFor("reloaded", () -> text(R.id.basic_name).equals("马超然"));
        assertEquals("编辑", text(R.id.msg_edit_btn));
    }

    @Test
    public void unchangedSaveIsRefused() {
        detail.findViewById(R.id.msg_edit_btn).performClick();
        // Two clicks with no edit in between try to save unchanged data.
        detail.findViewById(R.id.msg_edit_btn).performClick();
        assertEquals("您没有做任何更改哦！", KFWTestSupport.lastToast());
        assertEquals("编辑", text(R.id.msg_edit_btn));
    }

    @Test
    public void recordsTabsListCallsFollowUpsAndOrders() {
        // The single call row joins an unanswered call and an answered call of 3 minutes 20
        // seconds, with times matched by pattern.
        List<String> rows = rows(reload(detail, () -> detail.findViewById(R.id.title_conmsgr).performClick()));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("咨询时间：\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d 未接通 用户未接通 有限公司注册 "
                + "\\d\\d:\\d\\d 已接通 3分20秒 有限公司注册 备注： 客户想先了解费用"));

        rows = rows(reload(detail, () -> detail.findViewById(R.id.conAdvice_tab_two).performClick()));
        assertTrue(rows.get(0), rows.get(0).matches("状态：待跟进 跟进事项 意向产品： 有限公司注册 来源： 客服分配 "
                + "提醒时间： [0-9. :]+ 创建时间： [0-9. :]+ 备注： 客户想先了解费用"));

        rows = rows(reload(detail, () -> detail.findViewById(R.id.conAdvice_tab_three).performClick()));
        assertTrue(rows.get(0), rows.get(0).matches("订单号：DD2026001 待付款 [0-9. :]+ 有限公司注册  ×1 王师傅 备注： 等客户确认地址"));

        rows = rows(reload(detail, () -> detail.findViewById(R.id.conAdvice_tab_four).performClick()));
        assertTrue(rows.get(0), rows.get(0).matches("订单号：DD2025009 [0-9. :]+ 小规模记账  ×1 资料审核"));
    }

    @Test
    public void editIsRefusedWhileCustomerIsNotLoaded() {
        // With the customer removed from the stub, the reload of basic info gets no customer.
        ConsultApi.customers.removeIf(c -> c.mobile.equals("13600000001"));
        detail.findViewById(R.id.title_conmsgl).performClick();
        // The test waits for the progress dialog to close, which means the reply has been handled.
        KFWTestSupport.waitFor("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.msg_edit_btn).performClick();
        detail.findViewById(R.id.msg_edit_btn).performClick();
        // Edit mode is never entered, so the button still reads "编辑" after two clicks.
        assertEquals("编辑", text(R.id.msg_edit_btn));
    }

    @Test
    public void callsLeftBeforeTheirReplyKeepTheirRows() {
        ExpandableListView calls = reload(detail, () -> detail.findViewById(R.id.title_conmsgr).performClick());
        // This keeps the adapter of the calls list so the test can tell when that list is rebuilt.
        Object before = calls.getExpandableListAdapter();
        // 来电记录正在刷新时换到跟进记录
        records().onRefresh();
        reload(detail, () -> detail.findViewById(R.id.conAdvice_tab_two).performClick());
        // The calls list still gets new rows from its own reply, even though the follow-up tab is
        // showing by then.
        KFWTestSupport.waitFor("calls refreshed", () -> calls.getExpandableListAdapter() != before);
        List<String> rows = rows(calls);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("咨询时间："));
    }

    @Test
    public void followUpsFirstPageOfflineThenPullUpShowsNextPage() {
        // The added follow-ups must belong to the same customer, so the customer's `userid` is
        // read from the stub.
        int userid = ConsultApi.customers.stream().filter(c -> c.mobile.equals("13600000001")).findFirst().get().userid;
        // 马超共 17 项跟进事项，第 2 页有 2 项
        for (int i = 0; i < 16; i++) {
            ConsultApi.Work work = new ConsultApi.Work();
            work.workid = 9000 + i;
            work.userid = userid;
            work.type = "going";
            ConsultApi.works.add(work);
        }
        reload(detail, () -> detail.findViewById(R.id.title_conmsgr).performClick());
        // The follow-up tab is opened offline, so its first page fails.
        KFWTestSupport.network(false);
        detail.findViewById(R.id.conAdvice_tab_two).performClick();
        KFWTestSupport.network(true);
        // Once the network is back, a pull-up asks for the next page, and only page 2's two rows
        // appear.
        records().onLoad();
        ExpandableListView follows = KFWConsultTestSupport.shownList(detail);
        KFWTestSupport.waitFor("page 2", () -> follows.getExpandableListAdapter() != null);
        assertEquals(2, rows(follows).size());
    }

    /**
     * The records fragment shares the `conmsg_fra` container with basic info; this cast holds only
     * after the records view has been opened.
     */
    private KFWConadviceFragment records() {
        return (KFWConadviceFragment) detail.getSupportFragmentManager().findFragmentById(R.id.conmsg_fra);
    }
}
