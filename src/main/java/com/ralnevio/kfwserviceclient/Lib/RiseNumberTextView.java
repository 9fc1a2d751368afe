/*
 * Animates the text from 0 up to a target number with a ValueAnimator. The withNumber overload
 * called last decides whether values show as whole numbers or with two decimals. setDuration
 * (default 1000 ms) and setOnEnd configure the run, and start builds and launches a fresh animator
 * on every call.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字增长的 TextView：start 后在 duration 内从 0 涨到设定的数字，小数显示两位
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

    /** 增长结束的回调 */
    public interface EndListener {
        void onEndFinish();
    }

    private float number;
    /**
     * True after withNumber(int) and false after withNumber(float); read by start and by every
     * update.
     */
    private boolean isInt;
    private long duration = 1000;
    private EndListener endListener;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RiseNumberTextView withNumber(float number) {
        this.number = number;
        isInt = false;
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        isInt = true;
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener listener) {
        endListener = listener;
    }

    @Override
    public void start() {
        final DecimalFormat format = new DecimalFormat("0.00");
        // Integer targets use ofInt, so each update yields an Integer; the float path yields Float
        // values.
        ValueAnimator animator = isInt ? ValueAnimator.ofInt(0, (int) number) : ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                // Example: a float update of 3.14159 shows "3.14" and an integer update of 42
                // shows "42"; the "0.00" pattern always keeps two decimals, so 5f shows "5.00".
                setText(isInt ? value.toString() : format.format(value));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 结束监听在 start 之后才设置，结束时再取
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }
}
