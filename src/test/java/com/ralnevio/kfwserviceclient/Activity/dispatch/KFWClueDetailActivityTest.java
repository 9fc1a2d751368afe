/*
 * Exercises the clue-detail activity against a StubServer. It covers deciding on a pending clue
 * (follow, not follow, return) and finding it on the matching home clue tab, adding a note,
 * playing and releasing recordings, a recording that fails to load, and logout on a stale token.
 * Each test starts from loggedInOnHome, so media sources have a duration and the home page is on
 * top. Pages opened from the detail page are taken from the intents it started. A result is handed
 * back with receiveResult.
 */
package com.ralnevio.kfwserviceclient.Activity.dispatch;

import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.app;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.shows;
import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.reload;
import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.rows;
import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.shownList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWLoginActivity;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** 线索详情：跟进、暂不跟进、退回（之后在主页相应的线索分页里）、添加备注、录音播放 */
@RunWith(RobolectricTestRunner.class)
public class KFWClueDetailActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ClueTestSupport.loggedInOnHome();
    }

    /** 待跟进的线索详情（呼叫客户后或从待跟进列表打开） */
    private ActivityController<KFWClueDetailActivity> open(String clueId, String name) {
        // tableIndex 0 is the pending tab, the list this detail page is normally opened from.
        Intent intent = new Intent(app(), KFWClueDetailActivity.class).putExtra("workId", clueId).putExtra("tableIndex", 0);
        ActivityController<KFWClueDetailActivity> controller = Robolectric.buildActivity(KFWClueDetailActivity.class, intent).setup();
        // Waiting on the customer name makes sure the detail request has come back before the
        // caller acts.
        shows(controller.get(), R.id.tv_cd_realName, name);
        return controller;
    }

    /** 点 button，确认对话框，到结果页，再点“查看”，从那里返回主页的线索分页 tableIndex，给出该页各行 */
    private List<String> decide(int button, String result, int tableIndex) {
        KFWClueDetailActivity detail = open("7003", "王先生").get();
        // Clue 7003 shows a virtual number with an extension.
        assertEquals("虚拟电话", ((TextView) detail.findViewById(R.id.tv_cd_phone_t)).getText().toString());
        assertEquals("转003", ((TextView) detail.findViewById(R.id.tv_cd_subExt)).getText().toString());
        detail.findViewById(button).performClick();
        // Each decision asks for confirmation in a dialog before the request is sent.
        ClueTestSupport.confirmDialog();
        // The result page is started only after the server answers, so the test polls for a
        // started intent without consuming it.
        KFWTestSupport.waitFor(result, () -> shadowOf(detail).peekNextStartedActivity() != null);
        // The decision buttons are hidden once a decision is made.
        assertEquals(View.GONE, detail.findViewById(R.id.ly_cd_btns).getVisibility());
        KFWClueFollowActivity done = KFWTestSupport.startedFrom(detail, KFWClueFollowActivity.class);
        assertEquals(result, ((TextView) done.findViewById(R.id.tv_cfollw_text)).getText().toString());
        done.findViewById(R.id.dis_followLook).performClick();
        KFWClueDetailActivity again = KFWTestSupport.startedFrom(done, KFWClueDetailActivity.class);
        // The 查看 button on the result page reopens the detail page with the tab the clue now
        // belongs to.
        assertEquals(tableIndex, again.getIntent().getIntExtra("tableIndex", 0));
        assertEquals(View.GONE, again.findViewById(R.id.ly_cd_btns).getVisibility());
        again.findViewById(R.id.back_cluedetail).performClick();
        // Going back from the reopened detail opens home on that tab; rows gives the text of each
        // row in order.
        return rows(shownList(ClueTestSupport.clueTabFrom(again, tableIndex)));
    }

    @Test
    public void followedClueIsInConfirmedList() {
        List<String> rows = decide(R.id.tv_cd_follow, "跟进成功", 1);
        // The decided clue is listed first, ahead of the clue the server already had on the
        // confirmed tab.
        assertTrue(rows.toString(), rows.get(0).startsWith("王先生 上海市静安区 油烟机清洗") && rows.get(1).startsWith("钱先生"));
    }

    @Test
    public void notFollowedClueIsInNotFollowedList() {
        List<String> rows = decide(R.id.tv_cd_noFollow, "暂不跟进成功", 2);
        // The same ordering holds on the not-followed tab, where the existing clue is 孙女士's.
        assertTrue(rows.toString(), rows.get(0).startsWith("王先生 上海市静安区 油烟机清洗") && rows.get(1).startsWith("孙女士"));
    }

    @Test
    public void returnedClueIsInReturnedList() {
        ActivityController<KFWClueDetailActivity> controller = open("7004", "赵女士");
        KFWClueDetailActivity detail = controller.get();
        detail.findViewById(R.id.tv_cd_return).performClick();
        // The return-reason page is started for a result; the intent is kept so the result can be
        // delivered back to this page later.
        Intent asked = shadowOf(detail).getNextStartedActivity();
        // Pausing the detail page matches it going to the background while the reason page is in
        // front.
        controller.pause();
        KFWClueRefuseActivity back = Robolectric.buildActivity(KFWClueRefuseActivity.class, asked).setup().get();
        assertEquals("请选择退回原因", ((TextView) back.findViewById(R.id.dis_refuse_title)).getText().toString());
        // Waits for the reasons to load. Radio 3, the duplicate-clue reason, is available when
        // returning a clue.
        shows(back, R.id.dis_refuse_radio3, "重复线索");
        ((RadioButton) back.findViewById(R.id.dis_refuse_radio3)).setChecked(true);
        ((TextView) back.findViewById(R.id.popu_add)).setText("与上周派来的线索是同一位客户");
        back.findViewById(R.id.pop_btn_sure).performClick();
        KFWTestSupport.waitFor("returned", back::isFinishing);

        // Delivers the reason page's result code and data to the detail page, as a real
        // finish-for-result would.
        shadowOf(detail).receiveResult(asked, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        // With that result, the detail page opens home on the pending tab and finishes itself.
        KFWHomeActivity home = ClueTestSupport.clueTabFrom(detail, 0);
        assertTrue(detail.isFinishing());
        assertFalse(rows(shownList(home)).toString().contains("赵女士"));
        // consult_tab_four is the returned tab. reload clicks it and gives back the list once it
        // has been refilled.
        List<String> returned = rows(reload(home, () -> home.findViewById(R.id.consult_tab_four).performClick()));
        // The returned clue is listed first and ends with the status 审核中.
        assertTrue(returned.toString(), returned.get(0).startsWith("赵女士 上海市闵行区") && returned.get(0).endsWith("审核中"));
    }

    @Test
    public void noteOfFiveCharactersIsSaved() {
        ActivityController<KFWClueDetailActivity> controller = open("7003", "王先生");
        KFWClueDetailActivity detail = controller.get();
        assertEquals("客户希望下午上门", ((TextView) detail.findViewById(R.id.tv_cd_notes)).getText().toString());
        detail.findViewById(R.id.iv_cd_addNote).performClick();
        KFWClueAddNoteActivity note = KFWTestSupport.startedFrom(detail, KFWClueAddNoteActivity.class);
        // A four-character note is refused; the rule requires at least five.
        ClueTestSupport.shortRefusedThenSent(note, R.id.et_cAddnote_info, R.id.tv_cAddnote_save,
                "周六来", "备注不能少于5个字！", "客户周六上午在家");
        assertEquals("备注已保存", KFWTestSupport.lastToast());
        // pause and resume make the detail page reload, so the new note appears on its own line
        // after the old one.
        controller.pause().resume();
        shows(detail, R.id.tv_cd_notes, "客户希望下午上门\n客户周六上午在家");
    }

    @Test
    public void recordingPlaysAndItsBarMoves() throws Exception {
        // 录音是替身服务器提供的 WAV：时长 = 数据字节数 / 每秒字节数
        String url = server.baseUrl + "upload/record/7003.wav";
        // WAV header fields are little-endian.
        ByteBuffer wav = ByteBuffer.wrap(ClueTestSupport.fetchBytes(url)).order(ByteOrder.LITTLE_ENDIAN);
        // In a canonical 44-byte header, offset 40 holds the data size and offset 28 the byte
        // rate. Multiplying as a long avoids int overflow. For example, 64000 data bytes at 16000
        // bytes per second gives 4000 ms.
        int millis = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
        // Registers the computed duration for this exact URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));

        ActivityController<KFWClueDetailActivity> controller = open("7003", "王先生");
        KFWClueDetailActivity detail = controller.get();
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.ly_cd_records);
        // The server gives clue 7003 two recordings, one row each.
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertTrue(KFWTestSupport.texts(first).startsWith("客服录音"));
        // Before playback, tv_cd_time2 shows the remaining time with a leading minus.
        assertEquals("-00:04", ((TextView) first.findViewById(R.id.tv_cd_time2)).getText().toString());

        first.findViewById(R.id.btn_cd_bo).performClick();
        // idle runs pending tasks such as starting playback. idleFor then advances the clock one
        // second so the progress updates can run.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01", ((TextView) first.findViewById(R.id.tv_cd_time1)).getText().toString());
        int played = ((SeekBar) first.findViewById(R.id.skb_cd_progress)).getProgress();
        // Progress is in milliseconds: after one second it must be at least 1000 and below 2000.
        assertTrue(String.valueOf(played), played >= 1000 && played < 2000);

        // 添加备注回来后详情重新载入，录音行重建：点播放，显示的那一行走动
        detail.findViewById(R.id.iv_cd_addNote).performClick();
        KFWClueAddNoteActivity note = KFWTestSupport.startedFrom(detail, KFWClueAddNoteActivity.class);
        ((TextView) note.findViewById(R.id.et_cAddnote_info)).setText("客户周六上午在家");
        note.findViewById(R.id.tv_cAddnote_save).performClick();
        KFWTestSupport.waitFor("note saved", note::isFinishing);
        // Returning from the note page reloads the detail page and rebuilds the recording rows.
        controller.pause().resume();
        shows(detail, R.id.tv_cd_notes, "客户希望下午上门\n客户周六上午在家");
        // Row 0 is fetched again because the reload replaced the old row views.
        View shown = rows.getChildAt(0);
        shown.findViewById(R.id.btn_cd_bo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01", ((TextView) shown.findViewById(R.id.tv_cd_time1)).getText().toString());
        played = ((SeekBar) shown.findViewById(R.id.skb_cd_progress)).getProgress();
        assertTrue(String.valueOf(played), played >= 1000 && played < 2000);
    }

    @Test
    public void recordingPlayersAreReleased() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from this point on, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ViewGroup rows = (ViewGroup) open("7003", "王先生").get().findViewById(R.id.ly_cd_records);
        rows.getChildAt(0).findViewById(R.id.btn_cd_bo).performClick();
        rows.getChildAt(1).findViewById(R.id.btn_cd_bo).performClick();
        // 两行各读时长的、第一行播放的都已释放，只留第二行正在播放的
        assertEquals(4, players.size());
        for (MediaPlayer player : players.subList(0, 3)) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        // The last player created belongs to the row pressed last, and it is still playing.
        assertTrue(players.get(3).isPlaying());
    }

    @Test
    public void unloadableRecordingLeavesOtherRowPlayable() {
        // 每隔一次建不成播放器：第一行（建行时、点播放时）取不到录音，第二行取得到
        int[] made = {0};
        // made counts the lookups; odd counts get null, so creating that player fails, and even
        // counts get 3 seconds. Trace: 1 is row 1's build (fails), 2 is row 2's build, 3 is row
        // 1's play (fails), 4 is row 2's play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> ++made[0] % 2 == 1 ? null : new ShadowMediaPlayer.MediaInfo(3000, 0));
        ViewGroup rows = (ViewGroup) open("7003", "王先生").get().findViewById(R.id.ly_cd_records);
        View second = rows.getChildAt(1);
        rows.getChildAt(0).findViewById(R.id.btn_cd_bo).performClick();
        second.findViewById(R.id.btn_cd_bo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The second row still plays and its clock moves after the first row failed.
        assertEquals("00:01", ((TextView) second.findViewById(R.id.tv_cd_time1)).getText().toString());
    }

    @Test
    public void invalidTokenLogsOut() {
        // The stale token makes the detail request fail as an invalid login.
        app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        Intent intent = new Intent(app(), KFWClueDetailActivity.class).putExtra("workId", "7003").putExtra("tableIndex", 0);
        KFWClueDetailActivity detail = Robolectric.buildActivity(KFWClueDetailActivity.class, intent).setup().get();
        // Polls without consuming the intent, then reads it to check that the login page was
        // started.
        KFWTestSupport.waitFor("login", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(KFWLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The loading overlay stays visible because the detail data never arrives.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_cd_progress).getVisibility());
    }
}
