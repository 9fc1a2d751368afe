/*
 * Robolectric tests for the note screen opened from an order's detail hub. `setUp` logs in against
 * the stub server and opens order 5005 in the "预约上门" state. `openNote` taps hub tile 3 and takes
 * the activity that the hub started. One test saves a note that contains "&" and then reads it
 * back from two lists of the record screen. The other checks that an empty note is refused and the
 * screen stays open.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 添加备注 */
@RunWith(RobolectricTestRunner.class)
public class KFWAddEditActivityTest {

    /**
     * Each test opens a fresh hub in `setUp`, so no state carries over between tests.
     */
    private OrderDetailnewActivity hub;

    @Before
    public void setUp() {
        KFWTestSupport.loggedIn(KFWTestSupport.server());
        hub = OrderDetailnewActivityTest.open("5005", "预约上门").get();
    }

    private KFWAddEditActivity openNote() {
        OrderDetailnewActivityTest.tile(hub, 3);
        return KFWTestSupport.startedFrom(hub, KFWAddEditActivity.class);
    }

    @Test
    public void noteIsSavedAndShownInRecord() {
        KFWAddEditActivity note = openNote();
        ((TextView) note.findViewById(R.id.add_edittext)).setText("客户要求周末上门&带梯子");
        // The test depends on this click, because afterwards it expects the note in the record's
        // third tab as well as in the log.
        note.findViewById(R.id.sendmsg_custom).performClick();
        note.findViewById(R.id.save_editbutton).performClick();
        // Saving is asynchronous, so the test polls until the screen finishes instead of asserting
        // right after the click.
        KFWTestSupport.waitFor("note saved", note::isFinishing);

        // Tile 0 on the same hub opens the order record, where the saved note should now appear.
        OrderDetailnewActivityTest.tile(hub, 0);
        KFWOrderDetailActivity record = KFWTestSupport.startedFrom(hub, KFWOrderDetailActivity.class);
        // The newest entry is expected last, as a label line followed by the note text on its own
        // line.
        KFWTestSupport.waitFor("note in log", () ->
                KFWOrderDetailActivityTest.rows(record, R.id.listView_order_one).endsWith("添加备注\n客户要求周末上门&带梯子\n"));
        record.findViewById(R.id.order_tab_three).performClick();
        KFWTestSupport.waitFor("note sent to customer", () ->
                KFWOrderDetailActivityTest.rows(record, R.id.listView_order_three).contains("客户要求周末上门&带梯子"));
    }

    @Test
    public void emptyNoteIsRefused() {
        KFWAddEditActivity note = openNote();
        note.findViewById(R.id.save_editbutton).performClick();
        assertEquals("备注内容不能为空", KFWTestSupport.lastToast());
        // A refused save must leave the screen open so the user can type a note.
        assertFalse(note.isFinishing());
    }
}
