/*
 * A SeekBar that ignores touch: onTouchEvent returns false, so the user cannot drag the thumb and
 * only code moves the progress.
 */
package com.ralnevio.kfwserviceclient.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 录音播放进度条：进度只随播放更新（setMax 为时长，setProgress 为当前位置），不能用手拖动
 */
public class CustomSeekBar extends SeekBar {

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 拖动不会改变播放位置，所以不接收触摸
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
