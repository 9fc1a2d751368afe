/*
 * Robolectric tests for the consult-customer search screen, opened from the consult home's search
 * button. `searchFor` types a keyword, taps search and returns the list that `reload` hands back.
 * The tests cover the default "新分配用户" type and a switch to "待跟进" with a phone-number prefix. They
 * also cover an empty keyword, a keyword with no match, a pull-up before any search, and an
 * offline pull-down that must stop the spinner.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.reload;
import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWConsultTestSupport;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** 按关键字搜索咨询客户 */
@RunWith(RobolectricTestRunner.class)
public class KFWConSearchActivityTest {

    /**
     * Each test gets a newly started search screen from `setUp`.
     */
    private KFWConSearchActivity search;

    @Before
    public void setUp() {
        KFWHomeActivity home = KFWConsultTestSupport.openConsult(KFWTestSupport.server()).get();
        home.findViewById(R.id.consult_search).performClick();
        search = KFWTestSupport.startedFrom(home, KFWConSearchActivity.class);
    }

    /**
     * `reload` performs the click and returns the list after it is refilled.
     */
    private ExpandableListView searchFor(String keyword) {
        ((TextView) search.findViewById(R.id.search_input)).setText(keyword);
        return reload(search, () -> search.findViewById(R.id.search_btn).performClick());
    }

    @Test
    public void keywordFindsMatchingCustomers() {
        // Before any choice is made, the search type is "新分配用户".
        assertEquals("新分配用户", ((TextView) search.findViewById(R.id.search_type)).getText().toString());
        List<String> rows = rows(searchFor("王芳"));
        // Exactly one customer matches "王芳" in the default type.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("王芳 13500000002"));
        // 关键字整个送到服务器（含 &）
        assertEquals("没有搜索到相关客户", rows(searchFor("王芳&李")).get(0));

        // 换成“待跟进”，按手机号搜
        search.findViewById(R.id.search_type).performClick();
        KFWConsultTestSupport.popup().getContentView().findViewById(R.id.search_pvitem3).performClick();
        // "1360000000" is a prefix shared by several numbers, so three customers of the "待跟进" type
        // match.
        rows = rows(searchFor("1360000000"));
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("马超 13600000001 待跟进"));
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchShowsNoData() {
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索关键字", KFWTestSupport.lastToast());
        // A null adapter shows that no request was made and no list was built.
        assertNull(((ExpandableListView) search.findViewById(R.id.search_list)).getExpandableListAdapter());

        assertEquals("没有搜索到相关客户", rows(searchFor("不存在的客户")).get(0));
    }

    @Test
    public void pullUpBeforeAnySearchShowsNextPageAndOfflinePullStopsSpinner() {
        // 还没搜索就上拉：空关键字的第 2 页是新分配的第 16、17 位
        search.onLoad();
        // The first row must be the 16th new-assigned customer, which shows that the empty keyword
        // is sent with page 2.
        ExpandableListView list = (ExpandableListView) search.findViewById(R.id.search_list);
        KFWTestSupport.waitFor("page 2", () -> list.getExpandableListAdapter() != null);
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("林雪 13500000016"));

        // 断网时下拉，刷新圈要停
        KFWSwipeRefreshLayout refresh = (KFWSwipeRefreshLayout) search.findViewById(R.id.consult_search_refresh);
        KFWTestSupport.network(false);
        // The spinner is forced on first, so the assertion proves that `onRefresh` turns it off.
        refresh.setRefreshing(true);
        search.onRefresh();
        assertFalse((Boolean) ReflectionHelpers.getField(refresh, "mRefreshing"));
    }
}
