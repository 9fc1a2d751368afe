/*
 * Static helpers shared by the tests. server and loggedIn prepare StubServer seed data and a saved
 * login; waitFor runs the main looper until no HTTP worker is busy and a condition holds, which is
 * how tests wait for any network result. texts, lastToast and startedFrom read what the app showed
 * or started, while network and failNextRequest change connectivity or make one request fail.
 */
package com.ralnevio.kfwserviceclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import kfwstub.State;
import kfwstub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 测试公用：替身服务器、登录状态、等待主线程回调、读屏幕文字 */
public final class KFWTestSupport {

    /**
     * Only static helpers; no instances.
     */
    private KFWTestSupport() {
    }

    /** 启动替身服务器（每个测试重新写入种子数据） */
    public static StubServer server() {
        StubServer server = StubServer.start();
        // reset runs even when start returns a server that is already running, so each test gets
        // the seed data again.
        server.reset();
        return server;
    }

    /** 种子账号已登录：token、uid、手机号写入 userInfo */
    public static State.Staff loggedIn(StubServer server) {
        State.Staff staff = server.state.staffByMobile(State.SEED_MOBILE);
        String token = server.state.issueToken(staff);
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the values are in place before any activity built
        // afterwards reads them.
        editor.putString("token", token).putString("uid", staff.id).putString("phone", staff.mobile).commit();
        return staff;
    }

    /**
     * 让主线程运行，直到没有请求在途、条件成立（最多 10 秒）。
     * 先等在途的请求都回来，免得较早的应答在条件成立之后才到，盖掉页面上的结果。
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Uses real time, which the paused main looper's clock does not affect.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs main-looper work queued so far, including callbacks posted by worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (!requestInFlight()) {
                // A second idle runs callbacks the finished requests posted after the first idle.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // pass still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                // Gives worker threads real time to make progress between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** xUtils 替身的请求线程中有没有正在处理请求的（空闲的线程停在线程池取任务处） */
    private static boolean requestInFlight() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().startsWith("HttpUtils #")) {
                continue;
            }
            boolean idle = false;
            for (StackTraceElement frame : e.getValue()) {
                // An idle pool worker waits inside the pool's getTask; a thread busy with a
                // request has no such frame.
                idle |= frame.getMethodName().equals("getTask");
            }
            if (!idle) {
                return true;
            }
        }
        // With no worker threads at all, nothing counts as in flight.
        return false;
    }

    /** 一个视图树里全部文字 */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Only the TextView's own visibility is checked, so unlike KFWConsultTestSupport.text, a
        // visible TextView inside a hidden layout is still included.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** 最近一条自定义提示的文字 */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null for toasts with no view, or whose view lacks R.id.toast_text, as with plain
        // text toasts.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView text = (TextView) toast.getView().findViewById(R.id.toast_text);
        return text == null ? null : text.getText().toString();
    }

    /** 取 from 启动的下一个页面并建立它 */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        // Consumes the intent, so the next call returns the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        // The class name must match exactly; a subclass of type fails.
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        // Built with the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 断网（false）或恢复网络（true） */
    public static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means no active network; otherwise a connected Wi-Fi network is reported.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** 接口 path 的下一次请求出错（HTTP 500，应用按网络错误处理），之后照常 */
    public static void failNextRequest(StubServer server, String path) {
        // The handler in place now is kept so every request after the first still reaches it.
        StubServer.Handler real = server.handler(path);
        java.util.concurrent.atomic.AtomicBoolean down = new java.util.concurrent.atomic.AtomicBoolean(true);
        server.route(path, req -> {
            // getAndSet makes exactly one request fail, even if two arrive at once.
            if (down.getAndSet(false)) {
                throw new IllegalStateException("network down");
            }
            return real.handle(req);
        });
    }
}
