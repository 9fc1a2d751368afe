package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Fragment.KFWPersonalFragmentTest;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import java.time.Duration;

import kfwstub.AccountApi;
import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 客户对我的评价：表头与分页列表 */
@RunWith(RobolectricTestRunner.class)
public class KFWUserEvaluationActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = KFWTestSupport.server();
    }

    /** “我的”标签第 3 行打开评价页 */
    private KFWUserEvaluationActivity open() {
        KFWHomeActivity home = KFWPersonalFragmentTest.personalTab(KFWTestSupport.loggedIn(server)).get();
        ListView menu = (ListView) home.findViewById(R.id.person_list);
        menu.getAdapter().getView(2, null, menu).performClick();
        return KFWTestSupport.startedFrom(home, KFWUserEvaluationActivity.class);
    }

    @Test
    public void pagesOneAndTwoWithRatingHeader() {
        KFWUserEvaluationActivity page = open();
        ListView list = (ListView) page.findViewById(R.id.listView_uevlt);
        // 表头加 15 条
        KFWTestSupport.waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 16);
        assertEquals("75%", ((TextView) page.findViewById(R.id.head_percent)).getText().toString());
        View first = list.getAdapter().getView(1, null, list);
        assertTrue(KFWTestSupport.texts(first).startsWith("客户20\n"));

        // 上拉到底加载第 2 页：剩下 5 条接在后面
        page.onLoad();
        KFWTestSupport.waitFor("page 2", () -> list.getAdapter().getCount() == 21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(KFWTestSupport.texts(list.getAdapter().getView(20, null, list)).startsWith("客户1\n"));
    }

    @Test
    public void noEvaluationsShowsEmptyPage() {
        AccountApi.evaluations.clear();
        KFWUserEvaluationActivity page = open();
        KFWTestSupport.waitFor("empty page", () -> page.findViewById(R.id.nulldata_refreshuevlt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.swipeRefresh_userData).getVisibility());
    }
}
