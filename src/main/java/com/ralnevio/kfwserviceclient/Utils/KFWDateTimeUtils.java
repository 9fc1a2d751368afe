/*
 * Stateless date helpers: formatting epoch milliseconds, comparing two date strings, finding the
 * weekday of a "yyyy.MM.dd" string and its Chinese label, and counting calendar days between two
 * dates. Parse errors are printed and turned into 0, which getDayWeek(int) then maps to an empty
 * label.
 */
package com.ralnevio.kfwserviceclient.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具：格式化、比较日期、星期、两日相差天数
 */
public class KFWDateTimeUtils {

    /**
     * 按给定格式格式化毫秒时间（也用于 "mm:ss" 的时长显示）
     */
    public String getFormat(long time, SimpleDateFormat formatter) {
        // The result depends on the formatter's pattern. With "mm:ss", 125000 ms gives 02:05, and
        // any duration of an hour or more wraps because hours are not in the pattern.
        return formatter.format(new Date(time));
    }

    /**
     * 比较两个日期字符串：date1 晚于 date2 返回 1，相同返回 0，早于返回 -1；解析失败返回 0
     */
    public int compare_date(String date1, String date2, DateFormat df) {
        // Both strings must match df's pattern. A parse failure also returns 0, so the caller
        // cannot tell it apart from two equal dates.
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 当前年份，选中的年份比它大时只显示星期
     */
    public int getYearPlus() {
        // Reads the year from the device's current clock in the default time zone.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * "yyyy.MM.dd" 的日期是星期几：1 周日，2 周一 ... 7 周六；解析失败返回 0
     */
    public int getDayWeek(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Only the "yyyy.MM.dd" pattern is accepted; input like "2024-01-02" throws
            // ParseException and the method returns 0.
            calendar.setTime(new SimpleDateFormat("yyyy.MM.dd").parse(date));
            return calendar.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 星期几的数字（同 getDayWeek(String)）转成显示文字，如 2 -> "周一"
     */
    public String getDayWeek(int dayWeek) {
        // Matches the values of Calendar.DAY_OF_WEEK. The 0 that getDayWeek(String) returns on
        // failure, like any value outside 1 to 7, gives an empty string.
        switch (dayWeek) {
            case Calendar.SUNDAY:
                return "周日";
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
            default:
                return "";
        }
    }

    /**
     * 两个日期相差的天数（忽略时分秒），toDate 在后为正，如今天到明天为 1
     */
    public int getDaysOfTwo(Date fromDate, Date toDate) {
        // Both dates are cut to midnight in the default time zone. So 23:00 on one day to 01:00
        // the next counts as 1 day even though only 2 hours pass.
        Calendar from = Calendar.getInstance();
        from.setTime(fromDate);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        // to is cleared the same way as from. A 23-hour day then gives 23/24, about 0.96, which
        // rounds to 1, and a reversed order gives a negative count.
        Calendar to = Calendar.getInstance();
        to.setTime(toDate);
        to.set(Calendar.HOUR_OF_DAY, 0);
        to.set(Calendar.MINUTE, 0);
        to.set(Calendar.SECOND, 0);
        to.set(Calendar.MILLISECOND, 0);
        // 四舍五入，避开夏令时多出或少的一小时
        return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
    }
}
