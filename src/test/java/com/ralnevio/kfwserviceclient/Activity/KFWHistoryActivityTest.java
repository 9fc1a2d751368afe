/*
 * Robolectric tests for the call-history screen. One test opens it from the footer of the consult
 * home's new-consult list and checks that five calls are shown, newest first. Another test starts
 * the screen directly with the stub's calls cleared. It checks that loading more keeps the no-data
 * list, and that opening offline leaves the spinner stopped.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnevio.kfwserviceclient.KFWConsultTestSupport;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import kfwstub.ConsultApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** 新咨询列表底部的“查看历史来电” */
@RunWith(RobolectricTestRunner.class)
public class KFWHistoryActivityTest {

    @Test
    public void footerOpensCallHistory() {
        KFWHomeActivity home = KFWConsultTestSupport.openConsult(KFWTestSupport.server()).get();
        ExpandableListView calls = reload(home, () -> home.findViewById(R.id.consult_tab_two).performClick());
        // The list view's own adapter includes the footer, so its last position is the footer row.
        ListAdapter withFooter = calls.getAdapter();
        withFooter.getView(withFooter.getCount() - 1, null, calls).performClick();

        KFWHistoryActivity history = KFWTestSupport.startedFrom(home, KFWHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.history_list);
        KFWTestSupport.waitFor("history", () -> list.getAdapter() != null);
        // The stub holds five calls; the first has no customer name, so its row starts with a
        // space before the number.
        assertEquals(5, list.getAdapter().getCount());
        String first = KFWTestSupport.texts(list.getAdapter().getView(0, null, list));
        assertTrue(first, first.startsWith(" 13700000002\n") && first.contains("未接通\n用户未接通\n商标注册"));
        String last = KFWTestSupport.texts(list.getAdapter().getView(4, null, list));
        assertTrue(last, last.startsWith("马超 13600000001\n") && last.contains("已接通\n3分20秒\n有限公司注册"));
    }

    @Test
    public void emptyHistoryLoadMoreKeepsNoDataAndOfflineOpenStopsSpinner() {
        KFWTestSupport.loggedIn(KFWTestSupport.server());
        // Clearing the stub's calls makes page 1 empty.
        ConsultApi.calls.clear();
        KFWHistoryActivity history = Robolectric.buildActivity(KFWHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.history_list);
        KFWTestSupport.waitFor("no data", () -> list.getAdapter() != null);
        ListAdapter noData = list.getAdapter();
        // 第 1 页为空后上拉：第 2 页答 1207
        history.onLoad();
        KFWTestSupport.waitFor("page 2", () -> "没有更多数据了".equals(KFWTestSupport.lastToast()));
        // The no-data adapter is kept as it is, not replaced by an empty result.
        assertEquals(noData, list.getAdapter());

        KFWTestSupport.network(false);
        history = Robolectric.buildActivity(KFWHistoryActivity.class).setup().get();
        // The screen is rebuilt offline; the private `mRefreshing` flag must be false after setup.
        assertFalse((Boolean) ReflectionHelpers.getField(history.findViewById(R.id.history_refresh), "mRefreshing"));
    }
}
