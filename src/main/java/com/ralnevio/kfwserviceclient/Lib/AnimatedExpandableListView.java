/*
 * Extends ExpandableListView so a group's children grow or shrink in height over 300ms instead of
 * appearing at once. While a group animates, its adapter state makes the group report one child: a
 * DummyView that draws the real child views and whose height a ValueAnimator changes. When the
 * animation ends, the state is removed and the real children return. Expanding calls expandGroup
 * at the start, but collapsing calls collapseGroup only at the end, so a collapsing group stays
 * expanded until then. The adapter holds the per-group state and calls back into the list through
 * the parent set in setAdapter.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带动画的可伸缩列表：expandGroupWithAnimation / collapseGroupWithAnimation 让子项高度逐渐展开或收起。
 * 动画期间该组只有一个“占位”子项，它把真正的子项画出来并改变自身高度；动画结束后换回真正的子项（收起时再真正收起该组）。
 * 适配器需继承内部类 AnimatedExpandableListAdapter，子项写在 getRealChildView / getRealChildrenCount 中。
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Also sets the fallback in startAnimation, which waits twice this long.
     */
    private static final long ANIMATION_DURATION = 300;   // 动画时长

    private AnimatedExpandableListAdapter animAdapter;    // 可动画的适配器（普通适配器时为 null）

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Only adapters of the nested type get the back reference that the animation callbacks
        // need.
        if (adapter instanceof AnimatedExpandableListAdapter) {
            animAdapter = (AnimatedExpandableListAdapter) adapter;
            animAdapter.setParent(this);
        } else {
            // 普通适配器：展开收起不带动画
            animAdapter = null;
        }
    }

    /**
     * 带动画展开一组，返回该组是否由收起变为展开
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (animAdapter == null) {
            return expandGroup(groupPos);
        }
        if (groupPos < 0 || groupPos >= animAdapter.getGroupCount()) {
            return false;
        }
        GroupAnimState state = animAdapter.getState(groupPos);
        // Reversing reuses the running state from its current height. expandGroup is skipped
        // because a collapsing group has not actually been collapsed yet.
        if (state != null && !state.expanding) {
            // 正在收起，反向展开
            animAdapter.startAnimation(groupPos, true);
            return true;
        }
        if (isGroupExpanded(groupPos)) {
            return false;
        }
        // 该组不在屏幕上或没有子项时直接展开
        if (!isGroupVisible(groupPos) || animAdapter.getRealChildrenCount(groupPos) == 0) {
            return expandGroup(groupPos);
        }
        // The state is created before expandGroup, so the relayout that expandGroup triggers
        // already sees a single placeholder child.
        animAdapter.startAnimation(groupPos, true);
        return expandGroup(groupPos);
    }

    /**
     * 带动画收起一组，返回该组是否由展开变为收起
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if (animAdapter == null) {
            return collapseGroup(groupPos);
        }
        if (groupPos < 0 || groupPos >= animAdapter.getGroupCount()) {
            return false;
        }
        if (!isGroupExpanded(groupPos)) {
            return false;
        }
        GroupAnimState state = animAdapter.getState(groupPos);
        if (state != null && !state.expanding) {
            // 已经在收起
            return false;
        }
        // Flat position of the group row; the row after it is the first child.
        int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        // 组或其第一个子项不在屏幕上、没有子项时直接收起
        if (!isGroupVisible(groupPos) || flatPos + 1 > getLastVisiblePosition()
                || animAdapter.getRealChildrenCount(groupPos) == 0) {
            // Drops any expansion still running, so the group collapses from its real children.
            animAdapter.stopAnimation(groupPos);
            return collapseGroup(groupPos);
        }
        // The group stays expanded for now; collapseGroup runs from onAnimationFinished.
        animAdapter.startAnimation(groupPos, false);
        return true;
    }

    /** 组是否在可见范围内（列表已布局） */
    private boolean isGroupVisible(int groupPos) {
        // No child views means the list has not been laid out, so nothing counts as visible.
        if (getChildCount() == 0) {
            return false;
        }
        int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        return flatPos >= getFirstVisiblePosition() && flatPos <= getLastVisiblePosition();
    }

    /** 动画结束时由适配器调用 */
    private void onAnimationFinished(AnimatedExpandableListAdapter adapter, int groupPos, boolean expanding) {
        // 适配器已被替换时不处理
        if (adapter != animAdapter) {
            return;
        }
        // Expansion needs nothing more, because expandGroup already ran when it started.
        if (!expanding) {
            collapseGroup(groupPos);
        }
    }

    /** 一组的动画状态 */
    private static class GroupAnimState {
        boolean expanding;          // true 展开，false 收起
        int startHeight = -1;       // 起始高度，-1 表示全部子项高度
        int currentHeight = 0;      // 当前占位高度
        ValueAnimator animator;     // 绑定占位项后才启动
        DummyView dummyView;        // 当前显示的占位项
    }

    /**
     * 占位子项：把真正的子项依次画出来，高度由动画控制
     */
    private static class DummyView extends View {
        /**
         * Real child views drawn one under another, each already measured and laid out by
         * fillDummy.
         */
        private final List<View> views = new ArrayList<View>();
        private int dividerHeight;

        public DummyView(Context context) {
            super(context);
        }

        void setViews(List<View> list, int divider) {
            views.clear();
            views.addAll(list);
            dividerHeight = divider;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Height comes only from the layout params that the adapter and animator set; wrap or
            // match values measure as 0.
            int height = lp != null && lp.height >= 0 ? lp.height : 0;
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // Clipping hides the part of the children below the current animated height.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            int top = 0;
            for (View view : views) {
                // Children that start below the visible height are not drawn.
                if (top >= getHeight()) {
                    break;
                }
                canvas.save();
                canvas.translate(0, top);
                view.draw(canvas);
                canvas.restore();
                top += view.getHeight() + dividerHeight;
            }
            canvas.restore();
        }
    }

    /**
     * 支持动画的适配器。子类实现 getRealChildView / getRealChildrenCount 代替 getChildView / getChildrenCount
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Keyed by group position; a group with an entry is animating and shows only the
         * placeholder.
         */
        private final SparseArray<GroupAnimState> states = new SparseArray<GroupAnimState>();
        private AnimatedExpandableListView parent;

        private void setParent(AnimatedExpandableListView parent) {
            this.parent = parent;
        }

        /** 真正的子项视图 */
        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        /** 真正的子项数量 */
        public abstract int getRealChildrenCount(int groupPosition);

        /** 真正的子项类型数量，默认一种 */
        public int getRealChildTypeCount() {
            return 1;
        }

        private GroupAnimState getState(int groupPos) {
            return states.get(groupPos);
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            GroupAnimState state = states.get(groupPosition);
            if (state != null) {
                // 占位项单独一种类型，不和真正的子项混用
                return getRealChildTypeCount();
            }
            return 0;   // 真正的子项只有一种类型
        }

        @Override
        public final int getChildTypeCount() {
            // One extra type for the placeholder, e.g. 2 when the real children use one type, so
            // recycling never mixes placeholders with real children.
            return getRealChildTypeCount() + 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (states.get(groupPosition) != null) {
                // A single placeholder child stands in for all real children during the animation.
                return 1;
            }
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            GroupAnimState state = states.get(groupPosition);
            if (state == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            // A recycled placeholder is reused; any other view is replaced with a new one.
            DummyView dummy = convertView instanceof DummyView
                    ? (DummyView) convertView : new DummyView(parent.getContext());
            // The animator resizes whichever placeholder was bound last.
            state.dummyView = dummy;
            // Real children are rebuilt on each bind, so the drawn content follows the adapter's
            // data.
            int total = fillDummy(dummy, groupPosition, parent);
            // The third argument is the placeholder's view type, matching getChildType.
            dummy.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, state.currentHeight, getRealChildTypeCount()));
            // Only the first bind after startAnimation starts the animator; later binds just
            // reapply currentHeight. Example: expanding children that total 240px runs 0 to 240,
            // collapsing runs 240 to 0, and a collapse reversed at 100px runs 100 to 240.
            if (state.animator == null) {
                int from = state.startHeight < 0 ? total : state.startHeight;
                int to = state.expanding ? total : 0;
                state.currentHeight = from;
                dummy.getLayoutParams().height = from;
                startAnimator(groupPosition, state, from, to);
            }
            return dummy;
        }

        /** 生成真正的子项交给占位项绘制，返回它们的总高度（最多一屏） */
        private int fillDummy(DummyView dummy, int groupPosition, ViewGroup listView) {
            // Children are measured at exactly the list's inner width.
            int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
            int maxHeight = listView.getHeight();
            int divider = 0;
            if (listView instanceof ExpandableListView) {
                divider = ((ExpandableListView) listView).getDividerHeight();
            }
            int count = getRealChildrenCount(groupPosition);
            List<View> views = new ArrayList<View>();
            int total = 0;
            for (int i = 0; i < count; i++) {
                // convertView is null, so each call makes a new view that the placeholder can
                // keep.
                View child = getRealChildView(groupPosition, i, i == count - 1, null, listView);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Views without params get wrap-content height and type 0.
                    lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                    child.setLayoutParams(lp);
                }
                // A positive fixed height is applied exactly; otherwise the child takes its
                // natural height.
                int heightSpec = lp.height > 0
                        ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                        heightSpec);
                // Laying out at the origin gives the view a size, so it can be drawn outside the
                // list.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                views.add(child);
                total += child.getMeasuredHeight();
                if (i < count - 1) {
                    // Dividers sit only between children.
                    total += divider;
                }
                // 超过一屏的部分看不到，不再生成
                if (maxHeight > 0 && total >= maxHeight) {
                    break;
                }
            }
            dummy.setViews(views, divider);
            return total;
        }

        private void startAnimator(final int groupPosition, final GroupAnimState state, int from, int to) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the height, so a reversal or a rebind can continue from
                    // it.
                    state.currentHeight = (Integer) animation.getAnimatedValue();
                    DummyView dummy = state.dummyView;
                    if (dummy != null && dummy.getLayoutParams() != null) {
                        dummy.getLayoutParams().height = state.currentHeight;
                        // requestLayout makes the list measure the placeholder again at its new
                        // height.
                        dummy.requestLayout();
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                // ValueAnimator.cancel also calls onAnimationEnd, so this flag keeps a canceled
                // run from finishing the group.
                private boolean canceled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The identity check ignores an animator whose state was removed or replaced,
                    // e.g. after stopAnimation or finishAnimation.
                    if (!canceled && states.get(groupPosition) == state) {
                        finishAnimation(groupPosition, state.expanding);
                    }
                }
            });
            state.animator = animator;
            animator.start();
        }

        /** 开始（或反向）某组的动画，占位项绑定后才真正启动 */
        private void startAnimation(int groupPos, boolean expanding) {
            GroupAnimState state = states.get(groupPos);
            if (state == null) {
                state = new GroupAnimState();
                // Expanding starts at 0; collapsing uses -1 so that the bind starts from the full
                // height of the children.
                state.startHeight = expanding ? 0 : -1;
                states.put(groupPos, state);
            } else {
                // 从当前高度反向
                if (state.animator != null) {
                    state.animator.cancel();
                    state.animator = null;
                }
                // Starting from currentHeight keeps the height continuous. The animator is cleared
                // so the next bind starts a new one.
                state.startHeight = state.currentHeight;
            }
            state.expanding = expanding;
            // Makes the list rebind the group, which binds the placeholder and starts the
            // animator.
            notifyDataSetChanged();
            // 占位项一直没有绑定（列表没有重新布局）时直接结束，避免停在占位状态
            final GroupAnimState waiting = state;
            final int group = groupPos;
            if (parent != null) {
                parent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If no animator has been bound after 600ms, the state is finished so the
                        // group leaves placeholder mode. A state that was replaced or has started
                        // is left alone.
                        if (states.get(group) == waiting && waiting.animator == null) {
                            finishAnimation(group, waiting.expanding);
                        }
                    }
                }, ANIMATION_DURATION * 2);
            }
        }

        /** 取消某组的动画 */
        private void stopAnimation(int groupPos) {
            GroupAnimState state = states.get(groupPos);
            if (state != null) {
                // Removed before canceling, so the canceled animator's end callback finds no
                // matching state.
                states.remove(groupPos);
                if (state.animator != null) {
                    state.animator.cancel();
                }
                notifyDataSetChanged();
            }
        }

        /** 动画结束：换回真正的子项，收起时真正收起该组 */
        private void finishAnimation(int groupPos, boolean expanding) {
            // Removed first, so the following refresh shows real children and the collapse acts on
            // a normal group.
            states.remove(groupPos);
            if (parent != null) {
                // Collapses the group when the run was a collapse.
                parent.onAnimationFinished(this, groupPos, expanding);
            }
            notifyDataSetChanged();
        }
    }
}
