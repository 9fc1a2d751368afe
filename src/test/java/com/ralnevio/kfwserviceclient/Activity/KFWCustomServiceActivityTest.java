/*
 * Robolectric test for the dedicated-service screen, opened from tile 2 of order 5001's detail
 * hub. The screen shows the order's contact and dials either that contact or the service line.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 专属客服：显示订单的客服并拨打 */
@RunWith(RobolectricTestRunner.class)
public class KFWCustomServiceActivityTest {

    @Before
    public void setUp() {
        KFWTestSupport.loggedIn(KFWTestSupport.server());
    }

    @Test
    public void contactShowsOrderContactAndDialsIt() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is set to ready so that tapping a call option starts a dial intent.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        OrderDetailnewActivity hub = OrderDetailnewActivityTest.open("5001", "接单确认").get();
        OrderDetailnewActivityTest.tile(hub, 2);
        KFWCustomServiceActivity contact = KFWTestSupport.startedFrom(hub, KFWCustomServiceActivity.class);
        String texts = KFWTestSupport.texts(contact.getWindow().getDecorView());
        // A whole name line and a whole number line must both appear among the texts.
        assertTrue(texts, texts.contains("客服小李\n") && texts.contains("021-60000001\n"));

        contact.findViewById(R.id.linear_call_custom).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://021-60000001", call.getDataString());
        contact.findViewById(R.id.linear_call_service).performClick();
        // The second call option dials the fixed service line, not the order contact.
        assertEquals("tel://400-0000-000", shadowOf(contact).getNextStartedActivity().getDataString());
    }
}
