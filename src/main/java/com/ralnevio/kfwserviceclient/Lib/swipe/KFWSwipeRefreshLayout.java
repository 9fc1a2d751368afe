/*
 * Wraps one content view and turns gestures on it into refresh and load callbacks.
 * onInterceptTouchEvent takes over a downward drag once the content is at its top, onTouchEvent
 * moves the content down at half the finger distance, and a release past the trigger distance
 * calls setRefreshing(true) and then onRefresh. Loading starts in tryLoad, reached from a scroll
 * listener placed on the found list or from an upward swipe seen in dispatchTouchEvent. Gestures
 * start neither while one is active, and both stay active until the caller calls
 * setRefreshing(false) or setLoading(false); meanwhile dispatchDraw paints the bars over the
 * content.
 */
package com.ralnevio.kfwserviceclient.Lib.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉加载控件（support-v4 r7 没有 SwipeRefreshLayout，这里基于 FrameLayout 自己实现）。
 * 包一个 ListView / ExpandableListView（或其它视图）：
 * 列表在顶部时下拉超过一定距离松手 = OnRefreshListener.onRefresh()；
 * 列表滚到最底部 = OnLoadListener.onLoad()。
 * 刷新时顶部、加载时底部各画一条四色滚动的进度条，颜色由 setColor 给出。
 */
public class KFWSwipeRefreshLayout extends FrameLayout {

    /** 下拉刷新监听 */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 上拉加载监听 */
    public interface OnLoadListener {
        void onLoad();
    }

    /** 模式：都可以、只下拉刷新、只上拉加载、都不可以 */
    public enum Mode {
        BOTH, PULL_FROM_START, PULL_FROM_END, DISABLED
    }

    /**
     * Example: 100 px of finger travel moves the content 50 px.
     */
    private static final float DRAG_RATE = 0.5f;          // 手指移动距离与内容下移距离之比
    private static final int TRIGGER_DISTANCE_DP = 64;    // 下拉触发刷新的距离
    private static final int MAX_DRAG_DP = 120;           // 内容最多下移
    private static final int BAR_HEIGHT_DP = 4;           // 进度条高度
    private static final long SWEEP_DURATION = 1600;      // 四色滚动一周的时间
    private static final long RESET_DURATION = 200;       // 松手回弹时间
    private static final int INVALID_POINTER = -1;

    private OnRefreshListener mRefreshListener;
    private OnLoadListener mLoadListener;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mLoadNoFull = false;                  // 列表不满一屏时是否也加载
    /**
     * These flags change only through setRefreshing and setLoading; the layout sets them to true
     * itself before calling a listener, and only the caller turns them off.
     */
    private boolean mRefreshing = false;
    private boolean mLoading = false;

    private View mTarget;                                 // 被包裹的内容（直接子控件，优先取列表）
    private AbsListView mList;                            // 内容中的列表（没有时为 null）
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private final float mMaxDrag;
    private final int mBarHeight;

    // 下拉手势状态
    private float mInitialY;
    /**
     * Y of the latest ACTION_DOWN, recorded in dispatchTouchEvent for every gesture, even when a
     * child handles it.
     */
    private float mDownY;
    private boolean mBeingDragged;
    /**
     * The pointer whose movement drives the drag; it is swapped when fingers are added or lifted.
     */
    private int mActivePointerId = INVALID_POINTER;
    private float mDragOffset;                            // 当前内容下移量
    private ValueAnimator mResetAnimator;

    // 进度条
    private final int[] mColors = new int[]{
            0xFF33B5E5, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444};
    private final Paint mBarPaint = new Paint();
    private long mRefreshStart;
    private long mLoadStart;

    public KFWSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mTriggerDistance = TRIGGER_DISTANCE_DP * density;
        mMaxDrag = MAX_DRAG_DP * density;
        // The dp values become pixels once here. With density 2 the trigger is 128 px, the maximum
        // 240 px and the bar 8 px, and the bar is never thinner than 1 px.
        mBarHeight = Math.max(1, (int) (BAR_HEIGHT_DP * density + 0.5f));
        mBarPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    /** 设置模式 */
    public void setMode(Mode mode) {
        // null is taken as DISABLED.
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    /**
     * 设置进度条颜色，参数是四个颜色资源 id（如 R.color.xxx、android.R.color.holo_xxx）
     */
    public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        // The arguments are colour resource ids resolved now; raw ARGB values would be looked up
        // as ids.
        mColors[0] = getResources().getColor(colorRes1);
        mColors[1] = getResources().getColor(colorRes2);
        mColors[2] = getResources().getColor(colorRes3);
        mColors[3] = getResources().getColor(colorRes4);
        invalidate();
    }

    /**
     * false：列表内容不满一屏时不自动加载（只有列表能滚动且滚到底部才加载）；
     * true：不满一屏时在底部上拉也会加载
     */
    public void setLoadNoFull(boolean loadNoFull) {
        mLoadNoFull = loadNoFull;
    }

    /** 显示/隐藏顶部刷新进度（只改显示，不会回调 onRefresh） */
    public void setRefreshing(boolean refreshing) {
        // Repeating the current state returns early, so a second setRefreshing(true) does not
        // restart the bar's sweep.
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            // dispatchDraw measures the sweep's phase from this time.
            mRefreshStart = SystemClock.uptimeMillis();
            // 手动开始刷新时内容回到原位
            animateOffsetToStart();
        }
        invalidate();
    }

    /** 显示/隐藏底部加载进度（只改显示，不会回调 onLoad） */
    public void setLoading(boolean loading) {
        if (mLoading == loading) {
            return;
        }
        mLoading = loading;
        if (loading) {
            mLoadStart = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    // ---------------------------------------------------------------- 内容与列表

    /** 找到被包裹的内容：优先取列表，否则取第一个子控件；再找出其中的列表 */
    private void ensureTarget() {
        // A child that is an AbsListView wins; otherwise the first child is kept. Example:
        // children header and ListView give the ListView, while a single FrameLayout holding a
        // list gives the FrameLayout, and findList then finds the nested list. With no children
        // both stay null.
        View found = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                found = child;
                break;
            }
            if (found == null) {
                found = child;
            }
        }
        mTarget = found;
        AbsListView list = findList(found);
        // The listener is set only when the found list changes, so the frequent calls from
        // onLayout and onInterceptTouchEvent cost one tree walk and no re-registration.
        // setOnScrollListener replaces any listener the list already had.
        if (list != mList) {
            mList = list;
            if (mList != null) {
                // 页面代码没有给这些列表设滚动监听，这里用它判断滚到底部
                mList.setOnScrollListener(mScrollListener);
            }
        }
    }

    /** 在内容中找第一个列表 */
    private static AbsListView findList(View view) {
        // Searches depth-first in child order and returns the first list met.
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureTarget();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Children may be added or swapped after inflation, so the target is looked up again on
        // every layout.
        ensureTarget();
    }

    private final AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        // The last scroll state the list reported, read by onScroll.
        private int scrollState = SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            scrollState = state;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 只在用户滑动或惯性滚动时判断，数据刷新引起的重新布局不触发加载
            if (scrollState != SCROLL_STATE_IDLE) {
                tryLoad();
            }
        }
    };

    /** 内容能否继续向上滚（没到顶） */
    private boolean canChildScrollUp() {
        if (mTarget == null) {
            return false;
        }
        // A view that reports it can scroll up, or has a positive scrollY, is not at its top.
        if (mTarget.canScrollVertically(-1) || mTarget.getScrollY() > 0) {
            return true;
        }
        if (mList != null) {
            AbsListView list = mList;
            // For lists, a first visible position after 0, or a first child whose top lies above
            // the top padding, means not at top. Example: position 0 with child top -10 and
            // padding 0 returns true. An empty list counts as at top.
            return list.getChildCount() > 0
                    && (list.getFirstVisiblePosition() > 0
                    || list.getChildAt(0).getTop() < list.getPaddingTop());
        }
        return false;
    }

    /** 列表是否已经到底 */
    private static boolean isListAtBottom(AbsListView list) {
        int count = list.getCount();
        // An empty list counts as at the bottom; since isListFull is then false, tryLoad goes on
        // only when setLoadNoFull(true) was called.
        if (count == 0 || list.getChildCount() == 0) {
            return true;
        }
        if (list.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The list is at the bottom when the last item is visible and its bottom lies within the
        // bottom padding edge.
        return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /** 列表内容是否超过一屏（能滚动） */
    private static boolean isListFull(AbsListView list) {
        int count = list.getCount();
        if (count == 0 || list.getChildCount() == 0) {
            return false;
        }
        // Items outside the visible range already mean scrollable; otherwise the list is full only
        // if the first or last child is cut off by a padding edge.
        if (list.getFirstVisiblePosition() > 0 || list.getLastVisiblePosition() < count - 1) {
            return true;
        }
        View first = list.getChildAt(0);
        View last = list.getChildAt(list.getChildCount() - 1);
        return first.getTop() < list.getPaddingTop()
                || last.getBottom() > list.getHeight() - list.getPaddingBottom();
    }

    private boolean canRefresh() {
        // Refresh needs a listener and a mode that allows the top, and is refused while refreshing
        // or loading; canLoad mirrors this for the bottom.
        return isEnabled() && mRefreshListener != null
                && (mMode == Mode.BOTH || mMode == Mode.PULL_FROM_START)
                && !mRefreshing && !mLoading;
    }

    private boolean canLoad() {
        return isEnabled() && mLoadListener != null
                && (mMode == Mode.BOTH || mMode == Mode.PULL_FROM_END)
                && !mLoading && !mRefreshing;
    }

    /** 列表到底时开始加载 */
    private void tryLoad() {
        if (!canLoad() || mList == null) {
            return;
        }
        AbsListView list = mList;
        if (!isListAtBottom(list)) {
            return;
        }
        // 不满一屏且不允许时不加载
        if (!mLoadNoFull && !isListFull(list)) {
            return;
        }
        // Loading is marked before the callback, so scroll events fired during onLoad fail canLoad
        // and do not call it again.
        setLoading(true);
        mLoadListener.onLoad();
    }

    // ---------------------------------------------------------------- 触摸

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 在底部向上拉（列表已无法再滚）也算加载
                if (!mBeingDragged && mDownY - ev.getY() > mTouchSlop) {
                    tryLoad();
                }
                break;
            default:
                break;
        }
        // Always passed on, so children receive every event as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // 列表滚动时会要求父控件不拦截，但回到顶部后仍要能下拉，所以只向上传递
        if (mList != null) {
            // The flag is not stored here, so onInterceptTouchEvent keeps being called and can
            // still start a drag, while ancestors still receive the request.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(disallow);
            }
        } else {
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The target is looked up first so canChildScrollUp checks the current content.
        ensureTarget();
        // When a refresh is not possible nothing is intercepted and children receive the whole
        // gesture.
        if (!canRefresh()) {
            mBeingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;
            default:
                break;
        }
        // Once checkStartDrag sets mBeingDragged, later events go to onTouchEvent and the child
        // receives ACTION_CANCEL, as ViewGroup does after interception.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches arrive here only when no child consumed them or after interception; with no
        // refresh possible and no drag in progress, the default handling applies.
        if (!canRefresh() && !mBeingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子控件不接收触摸（如空数据图片）时由这里接手
                mActivePointerId = ev.getPointerId(0);
                mInitialY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!mBeingDragged) {
                    checkStartDrag(ev);
                    return true;
                }
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return true;
                }
                // Example: mInitialY 100 and the finger at 300 give (300 - 100) * 0.5 = 100 px,
                // clamped to 0..mMaxDrag, so dragging above the start leaves offset 0.
                float offset = (ev.getY(index) - mInitialY) * DRAG_RATE;
                setDragOffset(Math.max(0, Math.min(offset, mMaxDrag)));
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // 换成新按下的手指，保持当前位移
                int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                // Rebasing the start so that (y - mInitialY) * DRAG_RATE still equals mDragOffset
                // keeps the content from jumping.
                mInitialY = ev.getY(index) - mDragOffset / DRAG_RATE;
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A refresh needs an ACTION_UP ending a real drag at least mTriggerDistance deep;
                // with density 2 that is 128 px of offset, or 256 px of finger travel past the
                // slop point. A cancel never triggers one.
                boolean trigger = mBeingDragged && mDragOffset >= mTriggerDistance
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                mBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                // The content springs back before refreshing; during a refresh the top bar shows
                // instead of an offset.
                animateOffsetToStart();
                // canRefresh is checked again because the listener, the mode or the loading state
                // may have changed during the drag.
                if (trigger && canRefresh()) {
                    setRefreshing(true);
                    mRefreshListener.onRefresh();
                }
                return true;
            }
            default:
                return true;
        }
    }

    /** 下拉距离超过 touchSlop 且内容在顶部时开始拖动 */
    private void checkStartDrag(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        if (index < 0) {
            return;
        }
        float y = ev.getY(index);
        if (canChildScrollUp()) {
            // 列表还没到顶，从到顶的位置重新计算下拉距离
            mInitialY = y;
            return;
        }
        // Example: with slop 16 and a start at y 200, the drag begins past 216, and mInitialY
        // becomes 216 so the offset grows from 0 instead of jumping by the slop.
        if (y - mInitialY > mTouchSlop) {
            mInitialY = mInitialY + mTouchSlop;
            mBeingDragged = true;
            // Stops a running rebound so it does not fight the finger.
            cancelResetAnimator();
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) == mActivePointerId) {
            // The remaining pointer is index 0 or 1, whichever is not lifting, and the start is
            // rebased the same way as for a new pointer.
            int newIndex = index == 0 ? 1 : 0;
            if (newIndex < ev.getPointerCount()) {
                mActivePointerId = ev.getPointerId(newIndex);
                mInitialY = ev.getY(newIndex) - mDragOffset / DRAG_RATE;
            }
        }
    }

    private void setDragOffset(float offset) {
        mDragOffset = offset;
        if (mTarget != null) {
            // translationY moves the content visually without changing layout; invalidate redraws
            // the pull bar.
            mTarget.setTranslationY(offset);
        }
        invalidate();
    }

    private void cancelResetAnimator() {
        if (mResetAnimator != null) {
            mResetAnimator.cancel();
            mResetAnimator = null;
        }
    }

    /** 内容回弹到原位 */
    private void animateOffsetToStart() {
        cancelResetAnimator();
        // Nothing to animate when the content is already at rest.
        if (mDragOffset <= 0) {
            setDragOffset(0);
            return;
        }
        // A 200 ms decelerating rebound from the current offset, with each frame going through
        // setDragOffset.
        mResetAnimator = ValueAnimator.ofFloat(mDragOffset, 0);
        mResetAnimator.setDuration(RESET_DURATION);
        mResetAnimator.setInterpolator(new DecelerateInterpolator());
        mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setDragOffset((Float) animation.getAnimatedValue());
            }
        });
        mResetAnimator.start();
    }

    // ---------------------------------------------------------------- 绘制

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Bars are drawn after the children so they stay on top.
        super.dispatchDraw(canvas);
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mRefreshing) {
            // An active refresh bar replaces the pull bar.
            drawSweepBar(canvas, 0, now - mRefreshStart);
        } else if (mDragOffset > 0) {
            // 下拉中：第一种颜色的条从中间向两边伸长，到触发距离时铺满
            float progress = Math.min(1f, mDragOffset / mTriggerDistance);
            // Example: width 400, trigger 128 px and offset 64 px give progress 0.5 and a bar from
            // x 100 to 300.
            float half = width * progress / 2f;
            mBarPaint.setColor(mColors[0]);
            canvas.drawRect(width / 2f - half, 0, width / 2f + half, mBarHeight, mBarPaint);
        }
        if (mLoading) {
            // The load bar sits on the bottom edge.
            drawSweepBar(canvas, getHeight() - mBarHeight, now - mLoadStart);
        }
        // Redraws roughly every 30 ms, and stops scheduling itself once both flags are false.
        if (mRefreshing || mLoading) {
            // 进度条持续滚动
            postInvalidateDelayed(30);
        }
    }

    /** 四种颜色依次从左向右滚动的进度条 */
    private void drawSweepBar(Canvas canvas, int top, long elapsed) {
        int width = getWidth();
        float segment = width / 4f;
        // shift is the elapsed fraction of the 1600 ms period times the width. Example: width 400
        // and 2000 ms elapsed give 400 / 1600 * 400 = 100, so segments of 100 px start at 100,
        // 200, 300 and 0.
        float shift = (elapsed % SWEEP_DURATION) / (float) SWEEP_DURATION * width;
        int bottom = top + mBarHeight;
        for (int i = 0; i < 4; i++) {
            mBarPaint.setColor(mColors[i]);
            float left = (i * segment + shift) % width;
            float right = left + segment;
            canvas.drawRect(left, top, Math.min(right, width), bottom, mBarPaint);
            // Example: 2200 ms gives shift 150; the third colour then runs from 350 to 450 and is
            // drawn as 350–400 plus 0–50.
            if (right > width) {
                // 超出右边的部分从左边接上
                canvas.drawRect(0, top, right - width, bottom, mBarPaint);
            }
        }
    }
}
