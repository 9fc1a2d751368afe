package com.ralnevio.kfwserviceclient.Activity.dispatch;

import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.app;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.clueList;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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

import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** 线索详情：跟进、暂不跟进、退回、添加备注、录音播放 */
@RunWith(RobolectricTestRunner.class)
public class KFWClueDetailActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ClueTestSupport.loggedInOnHome();
    }

    /** 待跟进的线索详情（呼叫客户后或从待跟进列表打开） */
    private ActivityController<KFWClueDetailActivity> open(String clueId, String name) {
        Intent intent = new Intent(app(), KFWClueDetailActivity.class).putExtra("workId", clueId).putExtra("tableIndex", 0);
        ActivityController<KFWClueDetailActivity> controller = Robolectric.buildActivity(KFWClueDetailActivity.class, intent).setup();
        shows(controller.get(), R.id.tv_cd_realName, name);
        return controller;
    }

    /** 点 button，确认对话框，到结果页，再点“查看” */
    private void decide(int button, String result, int tableIndex) {
        KFWClueDetailActivity detail = open("7003", "王先生").get();
        assertEquals("虚拟电话", ((TextView) detail.findViewById(R.id.tv_cd_phone_t)).getText().toString());
        assertEquals("转003", ((TextView) detail.findViewById(R.id.tv_cd_subExt)).getText().toString());
        detail.findViewById(button).performClick();
        ClueTestSupport.confirmDialog();
        KFWTestSupport.waitFor(result, () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(View.GONE, detail.findViewById(R.id.ly_cd_btns).getVisibility());
        KFWClueFollowActivity done = KFWTestSupport.startedFrom(detail, KFWClueFollowActivity.class);
        assertEquals(result, ((TextView) done.findViewById(R.id.tv_cfollw_text)).getText().toString());
        done.findViewById(R.id.dis_followLook).performClick();
        KFWClueDetailActivity again = KFWTestSupport.startedFrom(done, KFWClueDetailActivity.class);
        assertEquals(tableIndex, again.getIntent().getIntExtra("tableIndex", 0));
        assertEquals(View.GONE, again.findViewById(R.id.ly_cd_btns).getVisibility());
    }

    @Test
    public void followedClueIsInConfirmedList() throws Exception {
        decide(R.id.tv_cd_follow, "跟进成功", 1);
        assertTrue(clueList(1).contains("\"id\":\"7003\""));
        assertFalse(clueList(12).contains("\"id\":\"7003\""));
    }

    @Test
    public void notFollowedClueIsInNotFollowedList() throws Exception {
        decide(R.id.tv_cd_noFollow, "暂不跟进成功", 2);
        assertTrue(clueList(13).contains("\"id\":\"7003\""));
        assertFalse(clueList(12).contains("\"id\":\"7003\""));
    }

    @Test
    public void returnedClueIsInReturnedList() throws Exception {
        ActivityController<KFWClueDetailActivity> controller = open("7004", "赵女士");
        KFWClueDetailActivity detail = controller.get();
        detail.findViewById(R.id.tv_cd_return).performClick();
        Intent asked = shadowOf(detail).getNextStartedActivity();
        controller.pause();
        KFWClueRefuseActivity back = Robolectric.buildActivity(KFWClueRefuseActivity.class, asked).setup().get();
        assertEquals("请选择退回原因", ((TextView) back.findViewById(R.id.dis_refuse_title)).getText().toString());
        shows(back, R.id.dis_refuse_radio3, "重复线索");
        ((RadioButton) back.findViewById(R.id.dis_refuse_radio3)).setChecked(true);
        ((TextView) back.findViewById(R.id.popu_add)).setText("与上周派来的线索是同一位客户");
        back.findViewById(R.id.pop_btn_sure).performClick();
        KFWTestSupport.waitFor("returned", back::isFinishing);

        shadowOf(detail).receiveResult(asked, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(KFWHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("fragmentType", 0));
        assertTrue(detail.isFinishing());
        String returned = clueList(14);
        assertTrue(returned, returned.contains("{\"id\":\"7004\"") && returned.contains("\"returncode\":1"));
    }

    @Test
    public void noteOfFiveCharactersIsSaved() {
        ActivityController<KFWClueDetailActivity> controller = open("7003", "王先生");
        KFWClueDetailActivity detail = controller.get();
        assertEquals("客户希望下午上门", ((TextView) detail.findViewById(R.id.tv_cd_notes)).getText().toString());
        detail.findViewById(R.id.iv_cd_addNote).performClick();
        KFWClueAddNoteActivity note = KFWTestSupport.startedFrom(detail, KFWClueAddNoteActivity.class);
        ClueTestSupport.shortRefusedThenSent(note, R.id.et_cAddnote_info, R.id.tv_cAddnote_save,
                "周六来", "备注不能少于5个字！", "客户周六上午在家");
        assertEquals("备注已保存", KFWTestSupport.lastToast());
        controller.pause().resume();
        shows(detail, R.id.tv_cd_notes, "客户希望下午上门\n客户周六上午在家");
    }

    @Test
    public void recordingPlaysAndItsBarMoves() throws Exception {
        // 录音是替身服务器提供的 WAV：时长 = 数据字节数 / 每秒字节数
        String url = server.baseUrl + "upload/record/7003.wav";
        ByteBuffer wav = ByteBuffer.wrap(ClueTestSupport.fetchBytes(url)).order(ByteOrder.LITTLE_ENDIAN);
        int millis = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));

        KFWClueDetailActivity detail = open("7003", "王先生").get();
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.ly_cd_records);
        assertEquals(2, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertTrue(KFWTestSupport.texts(first).startsWith("客服录音"));
        assertEquals("-00:04", ((TextView) first.findViewById(R.id.tv_cd_time2)).getText().toString());

        first.findViewById(R.id.btn_cd_bo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01", ((TextView) first.findViewById(R.id.tv_cd_time1)).getText().toString());
        int played = ((SeekBar) first.findViewById(R.id.skb_cd_progress)).getProgress();
        assertTrue(String.valueOf(played), played >= 1000 && played < 2000);
    }

    @Test
    public void invalidTokenLogsOut() {
        app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        Intent intent = new Intent(app(), KFWClueDetailActivity.class).putExtra("workId", "7003").putExtra("tableIndex", 0);
        KFWClueDetailActivity detail = Robolectric.buildActivity(KFWClueDetailActivity.class, intent).setup().get();
        KFWTestSupport.waitFor("login", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(KFWLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_cd_progress).getVisibility());
    }
}
