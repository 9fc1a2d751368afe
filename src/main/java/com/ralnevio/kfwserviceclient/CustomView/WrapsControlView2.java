/*
 * Measures and lays out children in wrapping rows with 6dp spacing, running the row breaking
 * twice. onMeasure totals the widest row and the row heights, and onLayout repeats the same
 * breaking to place the children. The two loops must stay in step, or children land on rows the
 * measured height did not include.
 */
package com.ralnevio.kfwserviceclient.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的容器：子控件从左到右排，一行放不下就换到下一行（评价标签）
 */
public class WrapsControlView2 extends ViewGroup {

    private final int spacing;

    public WrapsControlView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (getResources().getDisplayMetrics().density * 6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row width here excludes padding, so x starts at 0, while layout starts at the left
        // padding; both give the same break points.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured with this view's own specs through measureChild, which
            // subtracts the padding.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A child moves down only when it is not first in its row. Example at density 2
            // (spacing 12), maxWidth 200, two 90px children: the first ends at 90, x becomes 102,
            // and 102 + 90 = 192 fits. A third 90px child would reach 294 and wraps.
            if (x > 0 && x + w > maxWidth) { // 换行
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // Subtracting spacing drops the trailing gap, so width is the real extent of the
            // widest row.
            width = Math.max(width, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row's height is added here, because the loop adds a row height only when it
        // breaks.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same content width as in measuring, taken from this view's own bounds.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
