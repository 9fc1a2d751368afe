package com.ralnevio.kfwserviceclient.Activity;

import static com.ralnevio.kfwserviceclient.KFWTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messageSystem;
import com.ralnevio.kfwserviceclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 一位发信人的消息 */
@RunWith(RobolectricTestRunner.class)
public class KFWMessageDetailActivityTest {

    @Test
    public void senderThreadListsThatSendersMessages() {
        KFWTestSupport.loggedIn(KFWTestSupport.server());
        KFWHomeActivity home = Robolectric.buildActivity(KFWHomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_message).performClick();
        waitFor("dynamic list", () -> {
            ListView list = (ListView) home.findViewById(R.id.listView_person);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView senders = (ListView) home.findViewById(R.id.listView_person);
        senders.getAdapter().getView(0, null, senders).performClick();

        KFWMessageDetailActivity detail = KFWTestSupport.startedFrom(home, KFWMessageDetailActivity.class);
        assertEquals("张三", ((TextView) detail.findViewById(R.id.mc_d_name)).getText().toString());
        ListView thread = (ListView) detail.findViewById(R.id.listView_mc_detail);
        waitFor("thread", () -> thread.getAdapter() != null && thread.getAdapter().getCount() == 2);
        assertEquals("张三留言", ((KFWModel_messageSystem) thread.getAdapter().getItem(0)).getTitle());
        assertEquals("张三确认", ((KFWModel_messageSystem) thread.getAdapter().getItem(1)).getTitle());
        String row = KFWTestSupport.texts(thread.getAdapter().getView(0, null, thread));
        assertTrue(row, row.contains("订单 5001：请明天上午上门"));
    }
}
