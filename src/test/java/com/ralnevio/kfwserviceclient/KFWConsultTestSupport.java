package com.ralnevio.kfwserviceclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kfwstub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 咨询区域测试公用：打开咨询标签、找当前分页的列表、读列表各组、点展开后的操作按钮 */
public final class KFWConsultTestSupport {

    private KFWConsultTestSupport() {
    }

    /** 登录后打开主页的咨询标签，等新分配列表到达 */
    public static ActivityController<KFWHomeActivity> openConsult(StubServer server) {
        KFWTestSupport.loggedIn(server);
        ActivityController<KFWHomeActivity> home = Robolectric.buildActivity(KFWHomeActivity.class).setup();
        home.get().findViewById(R.id.home_tab_consult).performClick();
        KFWTestSupport.waitFor("consult list", () -> shownList(home.get()) != null
                && shownList(home.get()).getExpandableListAdapter() != null);
        return home;
    }

    /** 点一个标签（或做一件会重新加载列表的事），等当前分页换上新的列表内容 */
    public static ExpandableListView reload(Activity screen, Runnable action) {
        ExpandableListView before = shownList(screen);
        ExpandableListAdapter old = before == null ? null : before.getExpandableListAdapter();
        action.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        KFWTestSupport.waitFor("list reloaded", () -> shownList(screen).getExpandableListAdapter() != null
                && (shownList(screen) != before || shownList(screen).getExpandableListAdapter() != old));
        return shownList(screen);
    }

    /** 屏幕上正显示的列表：分页里当前那一页的 */
    public static ExpandableListView shownList(Activity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.consult_viewpager);
        if (pager == null) {
            return (ExpandableListView) screen.findViewById(R.id.search_list);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // 分页在屏幕外的滚动不会走完（没有绘制），按页位置找
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (ExpandableListView) page.findViewById(R.id.consult_one_list);
            }
        }
        return null;
    }

    /** 列表每一组显示的文字 */
    public static List<String> rows(ExpandableListView list) {
        List<String> rows = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            rows.add(KFWTestSupport.texts(adapter.getGroupView(i, false, null, list)).trim().replace('\n', ' '));
        }
        return rows;
    }

    /** 展开第 group 组，点其操作行里的按钮 */
    public static void clickAction(ExpandableListView list, int group, int buttonId) {
        list.performItemClick(list.getChildAt(group), group, group);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(group + 1).findViewById(buttonId).performClick();
    }

    /** 最近弹出的窗口（滚轮选择框、搜索类型） */
    @SuppressWarnings("unchecked")
    public static <T extends PopupWindow> T popup() {
        return (T) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
