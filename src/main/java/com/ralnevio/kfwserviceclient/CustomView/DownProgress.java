/*
 * Draws a circular countdown toward an end time: an outer ring, a filled inner disc, a title, the
 * remaining time and a progress arc. setData supplies the end instant, the full span and the host
 * Activity. onDraw then reschedules itself through mHandler every 100 ms while the countdown runs.
 * The countdown runs only from 09:00 until 18:00 local time; outside that it shows a pause label.
 * On expiry formatRemaining shows a toast, then hands the clue queue to KFWClientApplication or
 * finishes the host Activity.
 */
package com.ralnevio.kfwserviceclient.CustomView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ralnevio.kfwserviceclient.Base.KFWClientApplication;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.ParseException;

@SuppressLint("DrawAllocation")
public class DownProgress extends View {
    /**
     * 画笔
     */
    private Paint paint;
    /**
     * 圆环颜色
     */
    private int roundColor;
    /**
     * 圆环背景颜色
     */
    private int roundbgColor;
    /**
     * 圆环进度条颜色
     */
    private int roundProgressColor;
    /**
     * 标题颜色
     */
    private int titleColor;
    /**
     * 时间颜色
     */
    private int timeColor;
    /**
     * 圆环宽度
     */
    private float roundWidth;
    /**
     * 中间标题大小
     */
    private float titleSize;
    /**
     * 底部时间大小
     */
    private float timeSize;
    /**
     * 当前进度
     */
    private int curProgress = 0;
    /**
     * 最长进度 默认100
     */
    private long maxProgress = 100;
    /**
     * 中间标题
     */
    private String title = "";
    /**
     * 底部时间
     */
    private String time = "";
    /**
     * 进度条样式(圆环，圆饼)
     */
    private int style = 0;
    /**
     * Gap in pixels, after density scaling, between the outer ring's centre line and the edge of
     * the filled inner disc.
     */
    private int circlewidth = 12;
    /**
     * 小时
     */
    private String hText = "";
    /**
     * 分
     */
    private String mText = "";
    /**
     * 秒+毫秒
     */
    private String sText = "";

    /**
     * 执行线程是否继续
     */
    private boolean isDownTime = true;
    /**
     * 倒计时结束状态
     */
    private int finishState = -1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Message 1 redraws only while isDownTime is true, so clearing it ends the 100 ms loop
        // that onDraw keeps scheduling; message 2 clears the flag.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (isDownTime) {
                        invalidate();
                    }
                    break;
                case 2:
                    isDownTime = false;
                default:
                    break;
            }
        }
    };
//===========================================================

    private long sub;
    /**
     * End instant in milliseconds, compared with System.currentTimeMillis() in onDraw; set by
     * setData.
     */
    private long stopTime = 1;



    //==========================================================


    private Activity context;

    public DownProgress(Context context) {
        this(context, null);
    }

    public DownProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //使用自定义属性 和整数int值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.DownProgress);
        paint = new Paint();
        //获取自定义属性的值
        maxProgress = mTypedArray.getInteger(R.styleable.DownProgress_max,100);
        roundWidth = mTypedArray.getDimension(R.styleable.DownProgress_roundWidth, 10);
        roundColor = mTypedArray.getColor(R.styleable.DownProgress_roundColor, getResources().getColor(R.color.kfw_color_n));
        roundbgColor = mTypedArray.getColor(R.styleable.DownProgress_roundbgColor,getResources().getColor(R.color.kfw_color_l));
        roundProgressColor = mTypedArray.getColor(R.styleable.DownProgress_roundProgressColor, getResources().getColor(R.color.kfw_color_m));
        titleColor = mTypedArray.getColor(R.styleable.DownProgress_titleColor, getResources().getColor(R.color.color_white));
        timeColor = mTypedArray.getColor(R.styleable.DownProgress_roundColor, getResources().getColor(R.color.kfw_color_n));
        titleSize = mTypedArray.getDimension(R.styleable.DownProgress_titleSize, 22);
        timeSize = mTypedArray.getDimension(R.styleable.DownProgress_timeSize, 18);
        title = mTypedArray.getString(R.styleable.DownProgress_title);
        time = mTypedArray.getString(R.styleable.DownProgress_time);
        // Each size is multiplied by display density and truncated to whole pixels: a titleSize of
        // 22 at density 2 becomes 44.
        titleSize = (int) (context.getResources().getDisplayMetrics().density * titleSize);
        timeSize = (int) (context.getResources().getDisplayMetrics().density * timeSize);
        roundWidth = (int) (context.getResources().getDisplayMetrics().density * roundWidth);
        circlewidth = (int) (context.getResources().getDisplayMetrics().density * circlewidth);
        //使用完TypedArray后，应该调用recycle（）方法
        mTypedArray.recycle();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry uses only the width, so the ring fits a square view; with width 300 and
        // roundWidth 20, centre is 150 and radius 140, which keeps the stroke inside the bounds.
        int centre = getWidth() / 2;

        int radius = (int) (centre - roundWidth / 2); // 圆环的半径
        //外环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);
//中间背景
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(roundbgColor);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius - circlewidth, paint);
//中景

        paint.setStrokeWidth(0);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setFakeBoldText(true);
        paint.setColor(titleColor);
        paint.setTextSize(titleSize);
        float strSecWidth = paint.measureText("" + title);

        // title is null when the attribute is missing, and then nothing is drawn here.
        if (title != null) {
            canvas.drawText(title,
                    centre - ( strSecWidth) / 2,
                    centre + titleSize / 2 - 30, paint);
        }
//底部时间
        paint.setStrokeWidth(0);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setFakeBoldText(false);
        paint.setColor(timeColor);
        paint.setTextSize(timeSize);

        Calendar instance = Calendar.getInstance();
        int curHour = instance.get(Calendar.HOUR_OF_DAY);

        // Hour-of-day check: the countdown runs for hours 9 through 17 only; other hours take the
        // pause branch.
        if(curHour >= 9 && curHour < 18){
            Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
            long cur = curDate.getTime();
            // Up to 30 minutes past stopTime the text is drawn and formatRemaining handles expiry.
            // If the deadline had already passed by more than that, the view is marked finished
            // without calling it, so no toast and no finish happen.
            if ((stopTime - cur) >= -1800000) {
                String timeText = formatRemaining(stopTime - cur);
                float textWid = paint.measureText(timeText);
                canvas.drawText(timeText, centre - textWid / 2, centre + titleSize + 10, paint);
            }else{
                finishState = 1;
            }
//进度圆弧
            paint.setStrokeWidth(roundWidth+1);
            paint.setColor(roundProgressColor);
            paint.setAntiAlias(true); // 消除锯齿
            //绘制的区域
            RectF oval = new RectF(centre - radius, centre - radius,
                    centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
            switch (style) {
                case STROKE:
                    paint.setStyle(Paint.Style.STROKE);
                    // The sweep grows as time passes: with maxProgress 600000 and 150000 ms left,
                    // 360 * 450000 / 600000 gives 270 degrees, starting from the top at 270.
                    canvas.drawArc(oval, 270, (360 * (maxProgress - (stopTime - cur)) / maxProgress), false, paint); // 根据进度画圆弧
                    break;
                case FILL:
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    if (curProgress != 0) {
                        canvas.drawArc(oval, 270, 360 * (maxProgress - (stopTime - cur)) / maxProgress, true, paint); // 根据进度画圆弧
                    }
                    break;
            }

            // Keeps redrawing every 100 ms until finishState is set, which formatRemaining does on
            // the first draw at or past the end.
            if(finishState < 0){
                mHandler.sendEmptyMessageDelayed(1, 100);
            }

        }else{
            float textWid = paint.measureText("倒计时暂停");
            canvas.drawText("倒计时暂停", centre - textWid / 2, centre + titleSize + 10, paint);
            // With maxProgress above 100, message 2 clears isDownTime and the loop ends. With 100
            // or less and the flag still on, polling continues every 100 ms, so the countdown
            // resumes by itself once the hour is back in range.
            if(isDownTime && maxProgress > 100){
                mHandler.sendEmptyMessageDelayed(2,100);
            }else{
                mHandler.sendEmptyMessageDelayed(1, 100);
            }
        }

    }

    public void setMaxProgress(long progress) {
        this.maxProgress = progress;
    }


    /**
     * downTime must contain a colon, since the text before and after the first colon goes to hText
     * and mText; "10:30" gives 10 and 30. postInvalidate lets this run off the UI thread.
     */
    public synchronized void setCurProgress(int curprogress, String downTime) {
        this.curProgress = curprogress;
        this.time = downTime;
        String[] ts = time.split(":");
        hText = ts[0];
        mText = ts[1];
        postInvalidate();
    }

    public synchronized void setCurProgress2(String mmTimes) {
        sText = mmTimes;
        postInvalidate();
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Turns remaining milliseconds into minutes:seconds:hundredths, with minutes taken modulo 60:
     * 125430 gives "02:05:43". Zero or negative input returns "00:00:00" and triggers the expiry
     * handling.
     */
    public String formatRemaining(long t) {
        String s = null;
        long haomiao;
        long miao;//秒
        long fen;//分
        long hour;//小时
        // Once time runs out a toast is shown, and the host either moves to the next queued clue
        // or finishes if none remain. This happens once per countdown: finishState, set here,
        // keeps later redraws from repeating it until setData starts a new countdown.
        if (t <= 0) {
            // context stays null until setData is called; in that case only finishState is set.
            if(context != null && finishState < 0){
                ToastView_custom custom = new ToastView_custom(context);
                custom.showCustom(context,"该线索已超时");
                //判断是否有线索在前
                List<String> clueids = KFWClientApplication.getInstance().getClueIds();
                if(clueids!=null && clueids.size()>0){
                    KFWClientApplication.getInstance().pushMainHandler(clueids);
                }else {
                    context.finish();

                }
            }
            finishState = 1;
            s = "00:00:00";
        } else {
            haomiao = t % 1000 / 10; //毫秒
            miao = t / 1000 % 60;
            fen = t / 1000 / 60 % 60;
            hour = t / 1000 / 60 / 60;
            String strmin = "";
            if(fen < 10){
                strmin = "0"+fen;
            }else{
                strmin = fen + "";
            }

            s = strmin
                    +":"
                    + String.format("%02d", miao)
                    + ":"
                    + String.format("%02d", haomiao);
        }
        return s;
    }

    public static final int STROKE = 0;
    public static final int FILL = 1;

    /**
     * @param endTime
     * 距离倒计时结束时间
     * @param maxTime
     * 查看倒计时分母
     * @throws ParseException
     */
    public void setData(long endTime, long maxTime,Activity context) throws ParseException {
        // endTime is an absolute instant in ms and maxTime the full span used as the arc's
        // denominator. After a finished countdown the state is reset and the redraw loop
        // restarted. On a first call only an out-of-hours redraw is requested; in hours the loop
        // starts from the next onDraw.
        this.context = context;
        stopTime = endTime;
        setMaxProgress(maxTime);
        if(finishState != -1){
            finishState = -1;//重置为继续
            isDownTime = true;
            mHandler.sendEmptyMessageDelayed(1, 100);
        }else{
            Calendar instance = Calendar.getInstance();
            int curHour = instance.get(Calendar.HOUR_OF_DAY);
            if(curHour <9 || curHour >= 18){
                invalidate();
            }
        }
    }
    //================改变 isDownTime=====================//

    public void setDownTime(boolean downTime){

        // Only turning the countdown off is accepted, and only when maxProgress is above 100; true
        // is ignored, so a restart must go through setData.
        if(!downTime){
            if(maxProgress>100){
                this.isDownTime=downTime;
            }
        }

    }

}
