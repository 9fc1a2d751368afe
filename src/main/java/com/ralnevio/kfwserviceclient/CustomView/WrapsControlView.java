/*
 * Lays out children in rows from left to right and starts a new row when the next child would pass
 * the right padding edge. onMeasure and onLayout share one pass, place. During measuring it only
 * returns the total height, and during layout it also positions each child.
 */
package com.ralnevio.kfwserviceclient.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签容器：子视图从左到右排列，一行放不下时换到下一行
 */
public class WrapsControlView extends ViewGroup {

    private int spacing;// 标签之间的间距

    public WrapsControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, e.g. 16px at density 2.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, every child fits on a single row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured against at most the row width, with free height.
        measureChildren(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        int height = place(maxWidth, false);
        // An unlimited width is reported as 0 desired width before it is resolved against the
        // spec.
        setMeasuredDimension(resolveSize(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** 按行排放子视图，返回总高度；layout 为 true 时真正摆放 */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > left-padding test keeps a child wider than the row on its own row, instead
            // of wrapping before it forever. Example: width 300, no padding, spacing 16 and three
            // 120px children. The first goes at 0 and the second at 136. The third would end at
            // 392, so it starts a new row.
            if (x > getPaddingLeft() && x + w > right) {
                // 放不下，换行
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // Rows are separated by spacing, with no spacing after the last row.
        return y + rowHeight + getPaddingBottom();
    }
}
