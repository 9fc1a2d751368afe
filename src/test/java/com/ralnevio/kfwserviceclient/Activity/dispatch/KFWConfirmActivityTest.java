/*
 * Drives the clue confirm page that opens from a push. The tests cover accepting a clue and
 * calling the customer; refusing with a reason and moving to the next queued clue; waiting for
 * refusal reasons and retrying after a lost connection; releasing players; hiding the player when
 * a recording cannot load; and skipping a clue that was already handled. Each test starts from
 * loggedInOnHome and usually opens the page with confirmByPush, so the customer has loaded and the
 * page is on top. The application's saved clue queue, read through queue(), decides which clue the
 * page shows next.
 */
package com.ralnevio.kfwserviceclient.Activity.dispatch;

import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.app;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.confirmByPush;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.push;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.queue;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Base.KFWConstant;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kfwstub.StubServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** 线索破窗：受理、呼叫客户、拒绝、下一条线索 */
@RunWith(RobolectricTestRunner.class)
public class KFWConfirmActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ClueTestSupport.loggedInOnHome();
    }

    @Test
    public void acceptThenCallOpensDialerThenDetail() {
        ActivityController<KFWConfirmActivity> controller = confirmByPush("7001", "张女士");
        KFWConfirmActivity confirm = controller.get();
        View refuse = confirm.findViewById(R.id.dis_refuseBtn);
        // The refuse button is visible only before the clue is accepted.
        assertEquals(View.VISIBLE, refuse.getVisibility());

        // down_Progress is pressed twice: first it accepts the clue after a dialog, then it offers
        // to call the customer.
        confirm.findViewById(R.id.down_Progress).performClick();
        ClueTestSupport.confirmDialog();
        // Acceptance hides the refuse button.
        KFWTestSupport.waitFor("accepted", () -> refuse.getVisibility() == View.GONE);
        assertEquals("受理成功", KFWTestSupport.lastToast());

        confirm.findViewById(R.id.down_Progress).performClick();
        // The call dialog shows the customer's number in dialog_msg.
        TextView number = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg);
        assertEquals("13912345678", number.getText().toString());
        ClueTestSupport.confirmDialog();
        KFWTestSupport.waitFor("dialer", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent dial = shadowOf(confirm).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());

        // 打完电话回到本页：线索已在待跟进，转到线索详情
        controller.pause().resume();
        // Resuming after the call makes the page move on to the clue detail page.
        KFWTestSupport.waitFor("detail", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        KFWClueDetailActivity detail = KFWTestSupport.startedFrom(confirm, KFWClueDetailActivity.class);
        assertTrue(confirm.isFinishing());
        // The clue has left the saved queue once it is handed to the detail page.
        assertTrue(queue().isEmpty());
        shows(detail, R.id.tv_cd_realName, "张女士");
        assertEquals("13912345678", ((TextView) detail.findViewById(R.id.tv_cd_phone)).getText().toString());
        // The decision buttons show because the clue is still pending.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_cd_btns).getVisibility());
    }

    @Test
    public void refuseWithReasonMovesToNextClue() throws Exception {
        ActivityController<KFWConfirmActivity> controller = confirmByPush("7001", "张女士");
        KFWConfirmActivity confirm = controller.get();
        // A second clue arrives while 7001 is shown; it is queued and does not replace the page.
        push(KFWConstant.MSG_ID, "7002", false);

        confirm.findViewById(R.id.dis_refuseBtn).performClick();
        // The refusal page is started for a result; the intent is kept so the result can be
        // delivered back.
        Intent asked = shadowOf(confirm).getNextStartedActivity();
        controller.pause();
        KFWClueRefuseActivity refuse = Robolectric.buildActivity(KFWClueRefuseActivity.class, asked).setup().get();
        shows(refuse, R.id.dis_refuse_radio1, "客户区域不在服务范围");
        assertEquals("拒接或超时：2次", ((TextView) refuse.findViewById(R.id.tv_cf_tips)).getText().toString());
        // The duplicate-clue reason is hidden when refusing from the confirm page.
        assertEquals(View.GONE, refuse.findViewById(R.id.dis_refuse_radio3).getVisibility());

        ((RadioButton) refuse.findViewById(R.id.dis_refuse_radio1)).setChecked(true);
        // A three-character reason is refused; the rule requires at least ten characters.
        ClueTestSupport.shortRefusedThenSent(refuse, R.id.popu_add, R.id.pop_btn_sure,
                "路太远", "请详细描述拒绝原因，不能少于10个字！", "水电&燃气的维修都不在服务范围内");
        // The refusal page reports result code 200 when it finishes after sending.
        assertEquals(200, shadowOf(refuse).getResultCode());

        // Delivers the result. Resuming then loads the next queued clue, 7002, whose customer is
        // 李先生.
        shadowOf(confirm).receiveResult(asked, 200, shadowOf(refuse).getResultIntent());
        controller.resume();
        shows(confirm, R.id.tv_confirm_name, "李先生");
        assertEquals(Arrays.asList("7002"), queue());
        // Reads clue 7001's detail from the server to check that the refusal was recorded; the
        // reply must contain code "4".
        String refused = ClueTestSupport.fetch(KFWNetworkCenter.getInstance().getClueDetailData(app(), "7001"));
        assertTrue(refused, refused.contains("\"code\":\"4\""));
    }

    @Test
    public void refuseWaitsForReasonsAndIsSentAgainAfterNoConnection() throws Exception {
        ActivityController<KFWConfirmActivity> controller = confirmByPush("7001", "张女士");
        CountDownLatch reasons = new CountDownLatch(1);
        // The reasons request blocks for up to 5 seconds on the latch, so the submit button is
        // pressed while the reasons are still loading.
        server.route("api/consult/refuseDetail", req -> {
            reasons.await(5, TimeUnit.SECONDS);
            // org.json accepts this lenient text with unquoted keys and single-quoted strings.
            return StubServer.ok(new JSONObject("{failedNum:2,reason:[{reasonId:1,content:'客户区域不在服务范围'},{reasonId:2,content:'暂时无法接单'}]}"));
        });
        controller.get().findViewById(R.id.dis_refuseBtn).performClick();
        controller.pause();
        KFWClueRefuseActivity refuse = Robolectric.buildActivity(KFWClueRefuseActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ((RadioButton) refuse.findViewById(R.id.dis_refuse_radio1)).setChecked(true);
        ((TextView) refuse.findViewById(R.id.popu_add)).setText("客户所在区域离服务站太远，无法上门");
        refuse.findViewById(R.id.pop_btn_sure).performClick();
        // Submitting before the reasons arrive is refused with a please-wait toast.
        assertEquals("正在获取数据，请稍后...", KFWTestSupport.lastToast());
        // Releasing the latch lets the reasons reply go out.
        reasons.countDown();
        shows(refuse, R.id.dis_refuse_radio1, "客户区域不在服务范围");

        // 没有网络时提交失败，连上后再点可以提交
        KFWTestSupport.network(false);
        refuse.findViewById(R.id.pop_btn_sure).performClick();
        // With the network off, the submission is refused at once with a toast.
        assertEquals("连接失败,请重试或检查网络", KFWTestSupport.lastToast());
        KFWTestSupport.network(true);
        refuse.findViewById(R.id.pop_btn_sure).performClick();
        KFWTestSupport.waitFor("refused", refuse::isFinishing);
        // After the retry succeeds, the page reports result code 200.
        assertEquals(200, shadowOf(refuse).getResultCode());
    }

    @Test
    public void playersAreReleasedOnReloadAndOnLeaving() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<KFWConfirmActivity> controller = confirmByPush("7001", "张女士");
        KFWConfirmActivity confirm = controller.get();
        // The reload on resume creates a second player; the first must already be released.
        controller.pause().resume();
        // Polls until exactly two players have been created.
        KFWTestSupport.waitFor("reloaded", () -> players.size() == 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // 正在播放时离开：播放器释放，进度不再走，应用不再记着本页
        confirm.findViewById(R.id.dis_conrecord_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Tears the page down completely while playback is running.
        controller.pause().stop().destroy();
        SeekBar seek = (SeekBar) confirm.findViewById(R.id.dis_conrecord_seek);
        int played = seek.getProgress();
        // At least 1000 ms were played before the page was destroyed.
        assertTrue(String.valueOf(played), played >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Another second passes with no change, so the progress updates stopped with the page.
        assertEquals(played, seek.getProgress());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        // The application's activityList no longer holds the destroyed page.
        assertFalse(app().activityList.contains(confirm));
    }

    @Test
    public void unloadableRecordingHidesPlayer() {
        // No data source gives a duration, so no recording can load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        KFWConfirmActivity confirm = confirmByPush("7001", "张女士").get();
        assertEquals(View.GONE, confirm.findViewById(R.id.ly_confirm_records).getVisibility());
        // An unplayable recording must not show the parse-error toast.
        assertNotEquals("解析错误，请稍后", KFWTestSupport.lastToast());
    }

    @Test
    public void clueHandledElsewhereSkipsToNext() throws Exception {
        // Sends a refusal of 7001 straight to the server through the URL KFWNetworkCenter builds,
        // so the clue is already handled when the page opens.
        ClueTestSupport.fetch(KFWNetworkCenter.getInstance().getRefuseOperation(app(), 1, "7001", 1, "客户已由其他服务站接走了"));
        // Queues both clues, as two pushes would.
        app().saveClueIds("7001", 1);
        app().saveClueIds("7002", 1);
        Intent intent = new Intent(app(), KFWConfirmActivity.class).putExtra("workordersid", "7001");
        KFWConfirmActivity confirm = Robolectric.buildActivity(KFWConfirmActivity.class, intent).setup().get();
        // The page skips 7001 and shows 7002's customer, and only 7002 is left in the queue.
        shows(confirm, R.id.tv_confirm_name, "李先生");
        assertEquals(Arrays.asList("7002"), queue());
    }
}
