/*
 * Shared helpers for tests of the consult area. openConsult logs in, opens the consult tab and
 * waits for the first list to get an adapter; reload runs an action and waits until the shown list
 * or its adapter is a different object. shownList works out which list is on screen across the
 * consult pager, the clue pager, the advice pager and the search page, and rows and text flatten
 * visible row text into strings for assertions. clickAction expands a group and taps a button in
 * the row below it, and popup returns the newest PopupWindow.
 */
package com.ralnevio.kfwserviceclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kfwstub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 咨询区域测试公用：打开咨询标签、找当前分页的列表、读列表各行、点展开后的操作按钮 */
public final class KFWConsultTestSupport {

    /**
     * Only static helpers; no instances.
     */
    private KFWConsultTestSupport() {
    }

    /** 登录后打开主页的咨询标签，等新分配列表到达 */
    public static ActivityController<KFWHomeActivity> openConsult(StubServer server) {
        KFWTestSupport.loggedIn(server);
        ActivityController<KFWHomeActivity> home = Robolectric.buildActivity(KFWHomeActivity.class).setup();
        home.get().findViewById(R.id.home_tab_consult).performClick();
        // adapter returns null for a null list, so this can poll safely before the pager or its
        // pages exist.
        KFWTestSupport.waitFor("consult list", () -> adapter(shownList(home.get())) != null);
        return home;
    }

    /** 做一件会重新加载列表的事（点标签、搜索），等当前分页换上新的列表内容 */
    @SuppressWarnings("unchecked")
    public static <T extends AbsListView> T reload(Activity screen, Runnable action) {
        AbsListView before = shownList(screen);
        // The list and adapter are kept by identity so a change can be detected after the action.
        Object old = adapter(before);
        action.run();
        // Moving the main looper clock 1 s ahead runs delayed posts the action queued before
        // waiting on requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Succeeds only when the list view or its adapter object changes; an action that refills
        // the same adapter object would time out after 10 s.
        KFWTestSupport.waitFor("list reloaded", () -> adapter(shownList(screen)) != null
                && (shownList(screen) != before || adapter(shownList(screen)) != old));
        return (T) shownList(screen);
    }

    /** 屏幕上正显示的列表：分页里当前那一页的（咨询或线索分页；搜索页只有一个列表） */
    @SuppressWarnings("unchecked")
    public static <T extends AbsListView> T shownList(Activity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.consult_viewpager);
        // When the consult pager exists but is hidden, the screen is in clue mode.
        if (pager != null && pager.getVisibility() != View.VISIBLE) {
            // 线索模式：线索的分页
            pager = (ViewPager) screen.findViewById(R.id.consult_clue_viewpager);
        }
        // Also reached when clue mode has no clue pager, falling through to the advice pager.
        if (pager == null) {
            pager = (ViewPager) screen.findViewById(R.id.advice_pages);
        }
        if (pager == null) {
            // No pager at all means the search page, whose single list is returned even if it is
            // null.
            return (T) screen.findViewById(R.id.search_list);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // 分页的滑动不会走完（没有绘制），按页的位置找
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                View list = page.findViewById(R.id.consult_one_list);
                // Pages hold either a consult_one_list or a conmsg_list; the result is null if a
                // page has neither.
                return (T) (list != null ? list : page.findViewById(R.id.conmsg_list));
            }
        }
        // Null when no child sits at the current position, such as before layout.
        return null;
    }

    private static Object adapter(AbsListView list) {
        if (list instanceof ExpandableListView) {
            // ExpandableListView.getAdapter returns the framework's wrapper, so the app's own
            // adapter is taken for identity checks.
            return ((ExpandableListView) list).getExpandableListAdapter();
        }
        return list == null ? null : list.getAdapter();
    }

    /** 列表每一组（每一行）显示的文字 */
    public static List<String> rows(AbsListView list) {
        // Views are built fresh from the adapter with no convertView; for expandable lists only
        // group rows are read, not child rows.
        List<String> rows = new ArrayList<>();
        if (list instanceof ExpandableListView) {
            ExpandableListAdapter adapter = ((ExpandableListView) list).getExpandableListAdapter();
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                rows.add(text(adapter.getGroupView(i, false, null, list)));
            }
        } else {
            ListAdapter adapter = (ListAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                rows.add(text(adapter.getView(i, null, list)));
            }
        }
        return rows;
    }

    /** 一行里看得见的文字（隐藏的部分连同其中的文字都不算），空格分开 */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        // Each TextView's text is followed by a space, so trim drops the last one; visible "A" and
        // "B" give "A B".
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view (INVISIBLE or GONE) drops its whole subtree, including visible children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and EditTexts are TextViews, so their labels and contents are included.
            sb.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** 展开第 group 组，点其操作行里的按钮 */
    public static void clickAction(ExpandableListView list, int group, int buttonId) {
        // getChildAt counts visible rows from the top, so this assumes the list starts at position
        // 0 with every group collapsed.
        list.performItemClick(list.getChildAt(group), group, group);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After expansion the row directly under the group is taken as its action row; this holds
        // only if that group shows one child row right below it.
        list.getChildAt(group + 1).findViewById(buttonId).performClick();
    }

    /** 最近弹出的窗口（滚轮选择框、搜索类型） */
    @SuppressWarnings("unchecked")
    public static <T extends PopupWindow> T popup() {
        // The popup is read through the application's shadow; the caller's type must match or the
        // cast fails.
        return (T) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
