/*
 * Tests that pushes and the startup route lead the app to the right screen, and that the clue bell
 * rings and stops. setUp puts a logged-in user on the home page. startRoute then advances the main
 * looper past the startup delay, builds the bell service from the intent the app started, and
 * stores it in bell. ringing() reads that stored service, so a test must call startRoute before it
 * calls ringing().
 */
package com.ralnevio.kfwserviceclient.Base;

import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.app;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.nextStarted;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.push;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.queue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport;
import com.ralnevio.kfwserviceclient.Activity.dispatch.KFWConfirmActivity;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.BadgeView;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.service.KFWClueBellService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** 推送：线索推送打开确认页并响铃、排队与角标；消息推送打开消息标签的系统页；启动时的 1.5 秒跳转 */
@RunWith(RobolectricTestRunner.class)
public class KFWClientApplicationTest {

    /**
     * Set only by startRoute to the service built from the app's own start intent, and null until
     * then.
     */
    private KFWClueBellService bell;

    @Before
    public void setUp() {
        ClueTestSupport.loggedInOnHome();
    }

    /** 启动 1.5 秒后的跳转：启动铃声服务，打开 target 页 */
    private Intent startRoute(Class<? extends Activity> target) {
        // Advancing the main looper by 1500 ms runs the delayed startup route, so the bell service
        // must be the next started service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(KFWClueBellService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) drives both onCreate and onStartCommand, so the service is as far
        // along as a real start would get it.
        bell = Robolectric.buildService(KFWClueBellService.class, service).create().startCommand(0, 1).get();
        return nextStarted(target);
    }

    private boolean ringing() {
        // The player is a private field read by reflection. Null means the service never created
        // one, which counts as silent.
        MediaPlayer player = ReflectionHelpers.getField(bell, "bellPlayer");
        return player != null && player.isPlaying();
    }

    @Test
    public void cluePushOpensConfirmAndBellRingsUntilAccepted() {
        startRoute(KFWHomeActivity.class);
        // After the startup route alone, with no clue pushed yet, the bell must stay silent.
        assertFalse(ringing());

        KFWConfirmActivity confirm = ClueTestSupport.confirmByPush("7001", "张女士").get();
        // The pushed id is now the only entry in the clue queue.
        assertEquals(Arrays.asList("7001"), queue());
        assertTrue(KFWTestSupport.texts(confirm.getWindow().getDecorView()).contains("家庭保洁"));
        // Idling runs work posted to the main looper, which must include starting the bell.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ringing());

        // Accepting the clue goes through down_Progress and then the confirm dialog, and the bell
        // must stop only once the success toast shows.
        confirm.findViewById(R.id.down_Progress).performClick();
        ClueTestSupport.confirmDialog();
        KFWTestSupport.waitFor("accepted", () -> "受理成功".equals(KFWTestSupport.lastToast()));
        assertFalse(ringing());
    }

    @Test
    public void cluePushWithNoRunningTaskOpensConfirm() {
        // An empty task list models a device where the app has no running task, and the push must
        // still open the confirm page carrying the workordersid extra.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        push(KFWConstant.MSG_ID, "7001", false);
        assertEquals("7001", nextStarted(KFWConfirmActivity.class).getStringExtra("workordersid"));
    }

    @Test
    public void secondPushWaitsInQueueWithBadge() {
        KFWConfirmActivity confirm = ClueTestSupport.confirmByPush("7001", "张女士").get();

        // A second push while the confirm page is open must not start another activity.
        push(KFWConstant.MSG_ID, "7002", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Both ids stay queued in arrival order, and the badge shows the queue size, 2.
        assertEquals(Arrays.asList("7001", "7002"), queue());
        BadgeView badge = badgeOn(confirm);
        assertEquals("2", badge.getText().toString());
    }

    /**
     * Scans the siblings of dis_confirm_msg for the first BadgeView and fails the test if there is
     * none.
     */
    private static BadgeView badgeOn(KFWConfirmActivity confirm) {
        ViewGroup box = (ViewGroup) confirm.findViewById(R.id.dis_confirm_msg).getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) box.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    @Test
    public void startRouteOpensOldestQueuedClue() {
        // 7002 is saved before 7001, and the route opens 7002, so the oldest saved clue wins.
        app().saveClueIds("7002", 1);
        app().saveClueIds("7001", 1);
        assertEquals("7002", startRoute(KFWConfirmActivity.class).getStringExtra("workordersid"));
    }

    @Test
    public void tappedMessagePushOpensMessagesTab() {
        push(KFWConstant.MSG_ID_CF, null, true);
        Intent intent = nextStarted(KFWHomeActivity.class);
        // Both extras default to 0 here, so reading 2 and 1 proves the push set them.
        assertEquals(2, intent.getIntExtra("fragmentType", 0));
        assertEquals(1, intent.getIntExtra("xiaoXiType", 0));
        // The home page is built from that exact intent to check that it acts on the extras.
        KFWHomeActivity home = Robolectric.buildActivity(KFWHomeActivity.class, intent).setup().get();
        assertTrue(home.findViewById(R.id.home_tab_message).isSelected());
        // 等系统列表和未读数都到了（未读数的应答不再改页卡），停在第 1 页“系统”
        ListView system = (ListView) home.findViewById(R.id.listView_system);
        // Waiting for the unread badge as well means the count reply has arrived before the page
        // is checked.
        KFWTestSupport.waitFor("system list", () -> system.getAdapter() != null
                && home.findViewById(R.id.unstate_dongtai).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.message_tab_viewpager)).getCurrentItem());
    }
}
