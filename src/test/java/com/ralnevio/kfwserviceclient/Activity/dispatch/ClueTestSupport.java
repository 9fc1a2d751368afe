/*
 * Static helpers shared by the clue tests. They set up a logged-in server with the home page on
 * top, simulate push messages, read the activity the application itself starts, and open the
 * confirm page the way a push would. Other helpers wait on view text, read the application's saved
 * clue queue, click the latest dialog's confirm button, give every media source a duration, check
 * which clue tab the home page opened on, and fetch raw bytes from the server. confirmByPush
 * relies on push, nextStarted, shows and onTop being called in that order.
 */
package com.ralnevio.kfwserviceclient.Activity.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Base.KFWClientApplication;
import com.ralnevio.kfwserviceclient.Base.KFWConstant;
import com.ralnevio.kfwserviceclient.KFWConsultTestSupport;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kfwstub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** 线索测试公用：推送、前台页面、线索队列、对话框、录音与铃声可播放、主页的线索列表 */
public final class ClueTestSupport {

    private ClueTestSupport() {
    }

    /** 新的替身服务器数据、已登录、主页在前台、录音与铃声可播放 */
    public static StubServer loggedInOnHome() {
        StubServer server = KFWTestSupport.server();
        KFWTestSupport.loggedIn(server);
        // Set before any page creates a player, so recording and ringtone players get a duration.
        mediaPlayable();
        // Code that looks at the top activity now sees the home page.
        onTop(KFWHomeActivity.class);
        return server;
    }

    public static KFWClientApplication app() {
        return (KFWClientApplication) RuntimeEnvironment.getApplication();
    }

    /** ActivityManager.getRunningTasks 报告 top 在最前（Robolectric 默认没有任务） */
    public static void onTop(Class<? extends Activity> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), top);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Each call replaces the whole task list with this single task.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** 推送服务送来一条消息 */
    public static void push(int builderId, String clueId, boolean tapped) {
        UMessage msg = new UMessage();
        // builder_id selects how the app handles the message; the clue tests pass
        // KFWConstant.MSG_ID.
        msg.builder_id = builderId;
        msg.title = "新消息";
        // A null clueId sends a message without the workordersid extra.
        if (clueId != null) {
            msg.extra.put("workordersid", clueId);
        }
        // Hands the message to the push agent as if it had just arrived, passing tapped through.
        PushAgent.getInstance(app()).deliver(msg, tapped);
    }

    /** 应用自己（非某个页面）启动的下一个页面 */
    public static Intent nextStarted(Class<? extends Activity> type) {
        // Reads from the application's shadow, so only starts made with the application context
        // are seen. Reading also removes the intent from the queue.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 线索推送打开的确认页，显示出客户 name 后成为前台页面 */
    public static ActivityController<KFWConfirmActivity> confirmByPush(String clueId, String name) {
        push(KFWConstant.MSG_ID, clueId, false);
        Intent intent = nextStarted(KFWConfirmActivity.class);
        // The clue id must reach the confirm page as the workordersid extra.
        assertEquals(clueId, intent.getStringExtra("workordersid"));
        // Robolectric does not launch started intents by itself, so the activity is built and set
        // up from the intent here.
        ActivityController<KFWConfirmActivity> controller = Robolectric.buildActivity(KFWConfirmActivity.class, intent).setup();
        shows(controller.get(), R.id.tv_confirm_name, name);
        // Set only after the customer is shown, so later pushes find the confirm page on top.
        onTop(KFWConfirmActivity.class);
        return controller;
    }

    /** 等到页面上 id 的文字为 text */
    public static void shows(Activity activity, int id, String text) {
        TextView view = (TextView) activity.findViewById(id);
        // The view is looked up once; the poll repeats until its text equals the expected text
        // exactly.
        KFWTestSupport.waitFor(text, () -> text.equals(view.getText().toString()));
    }

    /** 太短的文字被拒绝（提示 refusal，页面不关）；够长的提交后页面关闭 */
    public static void shortRefusedThenSent(Activity screen, int field, int send, String tooShort, String refusal, String enough) {
        TextView text = (TextView) screen.findViewById(field);
        text.setText(tooShort);
        screen.findViewById(send).performClick();
        // The short text must be refused at once with a toast while the screen stays open.
        assertEquals(refusal, KFWTestSupport.lastToast());
        assertFalse(screen.isFinishing());
        text.setText(enough);
        screen.findViewById(send).performClick();
        // Sending happens asynchronously, so the test polls until the screen is finishing.
        KFWTestSupport.waitFor("sent", screen::isFinishing);
    }

    /** 保存的线索队列（去掉应用留下的空格） */
    public static List<String> queue() {
        List<String> ids = new ArrayList<>();
        // The saved list may be null when nothing was saved; the result is then an empty list.
        List<String> saved = app().getClueIds();
        if (saved != null) {
            for (String id : saved) {
                // Each id is trimmed because the app stores ids with surrounding spaces.
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** 点最近对话框的确认按钮 */
    public static void confirmDialog() {
        // Takes the most recently shown dialog; the null check gives a clear failure when no
        // dialog appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.dialog_yes).performClick();
    }

    /** 录音与铃声都能建立播放器，各长 3 秒 */
    public static void mediaPlayable() {
        // Every data source gets a duration of 3000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** from 打开的主页：咨询标签的线索模式，停在线索分页 clueType（0 待跟进 1 确认跟进 2 暂不跟进 3 已退回），等该页列表载入 */
    public static KFWHomeActivity clueTabFrom(Activity from, int clueType) {
        KFWHomeActivity home = KFWTestSupport.startedFrom(from, KFWHomeActivity.class);
        // fragmentType 1 selects the consult tab. The default of 0 makes the check fail if the
        // extra is missing.
        assertEquals(1, home.getIntent().getIntExtra("fragmentType", 0));
        // The default of -1 never equals a real clue type, so a missing extra fails the check.
        assertEquals(clueType, home.getIntent().getIntExtra("clueType", -1));
        // Returns only after the visible clue list has an adapter.
        KFWTestSupport.waitFor("clue list", () -> KFWConsultTestSupport.<ListView>shownList(home).getAdapter() != null);
        return home;
    }

    public static String fetch(String url) throws Exception {
        // Decodes the response body as UTF-8.
        return new String(fetchBytes(url), StandardCharsets.UTF_8);
    }

    public static byte[] fetchBytes(String url) throws Exception {
        // toASCIIString percent-encodes non-ASCII characters, such as Chinese text in query
        // values, before the connection opens. try-with-resources closes the stream.
        try (InputStream in = new URL(new URI(url).toASCIIString()).openStream()) {
            return in.readAllBytes();
        }
    }
}
