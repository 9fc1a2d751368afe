/*
 * Draws a ring with a 6 dp stroke: a full light grey circle, then an arc in the theme colour
 * covering progress percent of it, starting at the top and running clockwise.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnevio.kfwserviceclient.R;

/**
 * 好评率圆环：灰色底环上按 progress（0-100）画一段主题色圆弧，从顶部顺时针
 */
public class CustomDrawArcView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = 0;

    public CustomDrawArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置进度 0-100 */
    public void setProgress(int progress) {
        // Clamps to 0–100 before redrawing, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getResources().getDisplayMetrics().density * 6;
        float size = Math.min(getWidth(), getHeight());
        // The oval sits in the top-left square whose side is min(width, height), inset by half the
        // stroke so the stroke stays inside the view.
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.new_theme_color));
        // Each percent is 3.6 degrees, so progress 75 sweeps 270 degrees starting from -90, the
        // top.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
