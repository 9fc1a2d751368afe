/*
 * Tests the evaluation screen, which is opened with an "orderId" extra. Its list header summarises
 * all evaluations, and row 1 shows this order's evaluation. Tests cover the summary, how a label
 * too wide for a line is laid out, and the empty view shown when no evaluation is returned.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import kfwstub.AccountApi;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 查看一个订单的评价（订单详情、系统消息打开它，带 orderId） */
@RunWith(RobolectricTestRunner.class)
public class KFWReadEvaluationActivityTest {

    @Before
    public void setUp() {
        KFWTestSupport.loggedIn(KFWTestSupport.server());
    }

    private KFWReadEvaluationActivity open(String orderId) {
        Intent intent = new Intent().putExtra("orderId", orderId);
        return Robolectric.buildActivity(KFWReadEvaluationActivity.class, intent).setup().get();
    }

    @Test
    public void orderEvaluationWithSummary() {
        KFWReadEvaluationActivity page = open("5008");
        ListView list = (ListView) page.findViewById(R.id.listView_read_eval);
        // A set adapter marks the evaluation load as done.
        KFWTestSupport.waitFor("evaluation", () -> list.getAdapter() != null);
        // 表头是全部评价的汇总，下面一行是这个订单的评价
        assertEquals("75%", ((TextView) page.findViewById(R.id.head_percent)).getText().toString());
        assertTrue(KFWTestSupport.texts(page.findViewById(R.id.linear_add_newtextview)).contains("收费合理"));
        // Position 1 because position 0 is the summary header.
        String row = KFWTestSupport.texts(list.getAdapter().getView(1, null, list));
        assertTrue(row, row.startsWith("客户4\n139****0004\n2016-05-04 10:30\n第4单服务很满意\n"));
    }

    @Test
    public void firstLabelWiderThanARowTakesARowAlone() throws Exception {
        // 250 characters, enough to be wider than a full row of labels.
        String wide = "很".repeat(250);
        // Editing the first evaluation's labels before opening puts the wide label into the data
        // both the header and the row are built from.
        AccountApi.evaluations.get(0).put("labels", new JSONArray().put(wide).put("态度好"));
        KFWReadEvaluationActivity page = open("5024");
        ListView list = (ListView) page.findViewById(R.id.listView_read_eval);
        KFWTestSupport.waitFor("evaluation", () -> list.getAdapter() != null);
        // 表头（全部评价的标签）与这条评价的标签：这个标签单占第一行，其余接在后面
        LinearLayout head = (LinearLayout) page.findViewById(R.id.linear_add_newtextview);
        assertEquals(wide + "\n", KFWTestSupport.texts(head.getChildAt(0)));
        LinearLayout labs = (LinearLayout) list.getAdapter().getView(1, null, list).findViewById(R.id.linear_addread_labs);
        assertEquals(wide + "\n", KFWTestSupport.texts(labs.getChildAt(0)));
        // The next label starts its own line, shown with a leading space.
        assertEquals(" 态度好\n", KFWTestSupport.texts(labs.getChildAt(1)));
    }

    @Test
    public void orderWithoutEvaluationShowsEmptyImage() {
        KFWReadEvaluationActivity page = open("9999");
        // The hidden list marks that nothing was returned for order 9999.
        KFWTestSupport.waitFor("empty", () -> page.findViewById(R.id.listView_read_eval).getVisibility() == View.GONE);
        // A single child in the empty container is the empty-state image.
        assertEquals(1, ((android.widget.LinearLayout) page.findViewById(R.id.lineae_add_nullview)).getChildCount());
    }
}
