/*
 * A TextView badge drawn as a rounded, colored label over a corner of a target view, hidden until
 * it has a count or text. setTargetView puts the badge and the target into a shared FrameLayout.
 * It reuses the target's parent when that already is one; otherwise it swaps a new FrameLayout
 * into the target's place, using the target's old layout params. The badge's FrameLayout params
 * set its corner and margins. Older badges aimed at the same target are removed when a new one is
 * attached.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：贴在目标控件角上的小圆角文字（数量或短文字）。
 * setTargetView 时把目标控件放进一个 FrameLayout，角标叠在目标上面；同一目标只保留最新的一个角标。
 */
public class BadgeView extends TextView {

    /**
     * Compared in setTargetView to find older badges on the same target.
     */
    private View targetView;   // 角标所在的目标控件

    public BadgeView(Context context) {
        super(context);
        // 默认：白色小字，红色圆角背景，右上角，没有内容时不显示
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // 5dp horizontal and 1dp vertical padding, rounded to pixels.
        setPadding(dip2Px(5), dip2Px(1), dip2Px(5), dip2Px(1));
        // 9dp corner radius.
        setBackground(9, Color.parseColor("#d3321b"));
        setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        setLayoutParams(lp);
        // Starts hidden; setBadgeCount or setBadgeText makes it visible.
        setVisibility(View.GONE);
    }

    /** 设置背景：圆角半径(dp)和颜色 */
    public void setBackground(int dipRadius, int badgeColor) {
        float radius = dip2Px(dipRadius);
        // Eight values give an x and a y radius for each of the four corners, all equal here.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(badgeColor);
        setBackgroundDrawable(background);
    }

    /** 显示数量，0 及以下隐藏 */
    public void setBadgeCount(int count) {
        // The text is set even when the badge is hidden, e.g. 0 or -3 is stored as text but the
        // badge is gone.
        setText(String.valueOf(count));
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** 显示一段文字（如“销售到家”），空文字隐藏 */
    public void setBadgeText(String text) {
        setText(text);
        // Null or empty text hides the badge.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** 角标在目标上的位置，如 Gravity.RIGHT | Gravity.TOP */
    public void setBadgeGravity(int gravity) {
        // Existing frame params are edited in place; other params are replaced by new top-right
        // ones before the gravity is applied.
        FrameLayout.LayoutParams lp = getBadgeParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    /** 角标外边距(dp) */
    public void setBadgeMargin(int leftDip, int topDip, int rightDip, int bottomDip) {
        FrameLayout.LayoutParams lp = getBadgeParams();
        lp.setMargins(dip2Px(leftDip), dip2Px(topDip), dip2Px(rightDip), dip2Px(bottomDip));
        setLayoutParams(lp);
    }

    /** 把角标贴到目标控件上 */
    public void setTargetView(View target) {
        // The badge first leaves any previous parent, so it can move between targets; a null
        // target leaves it detached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        targetView = target;
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        FrameLayout container;
        // An existing FrameLayout parent is used as it is, so the badge is placed relative to that
        // whole frame.
        if (parent instanceof FrameLayout) {
            container = (FrameLayout) parent;
        } else if (parent instanceof ViewGroup) {
            // 用一个 FrameLayout 替换目标的位置，目标和角标都放进去
            ViewGroup group = (ViewGroup) parent;
            // The index and params let the new container take over the target's exact place in its
            // parent.
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            group.removeView(target);
            container = new FrameLayout(getContext());
            group.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // A target with no ViewGroup parent, e.g. one not yet attached, gets no badge.
            return;
        }
        // 同一目标上旧的角标去掉，避免叠加
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            // Looping from the end keeps the indexes valid while removing. This badge is already
            // detached, so only other badges on the same target are removed.
            if (child instanceof BadgeView && ((BadgeView) child).targetView == target) {
                container.removeViewAt(i);
            }
        }
        // Added last so it draws above the target.
        container.addView(this);
    }

    private FrameLayout.LayoutParams getBadgeParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) params;
        }
        // Fallback for a badge with no frame params yet, using the same top-right default as the
        // constructor.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        return lp;
    }

    private int dip2Px(float dip) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 5dp at density 1.5 gives 7.5 + 0.5, which
        // truncates to 8.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
