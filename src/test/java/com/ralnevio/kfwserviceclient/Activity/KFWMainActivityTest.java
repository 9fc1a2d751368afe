package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertTrue;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 旧主页：个人中心、消息中心按钮打开主页的个人、消息标签 */
@RunWith(RobolectricTestRunner.class)
public class KFWMainActivityTest {

    @Test
    public void personAndMessageButtonsOpenHomeTabs() {
        KFWTestSupport.loggedIn(KFWTestSupport.server());
        KFWMainActivity main = Robolectric.buildActivity(KFWMainActivity.class).setup().get();

        main.findViewById(R.id.main_personCenter).performClick();
        KFWHomeActivity home = KFWTestSupport.startedFrom(main, KFWHomeActivity.class);
        assertTrue(home.findViewById(R.id.home_tab_personal).isSelected());

        main.findViewById(R.id.main_messageCenter).performClick();
        home = KFWTestSupport.startedFrom(main, KFWHomeActivity.class);
        assertTrue(home.findViewById(R.id.home_tab_message).isSelected());
    }
}
