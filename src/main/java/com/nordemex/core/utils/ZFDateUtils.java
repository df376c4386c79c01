package com.nordemex.core.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ZFDateUtils {
    private final static String TAG = "ZFDateUtils";

    private ZFDateUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 字符串时间匹配输出 例如 ”20161108“ 或 "2016-11-08"
     *
     * @param value 时间字符串
     * @return Date 时间对象
     */
    public static Date GetDate(String value) {
        //如果时间字符串为空或null或空格 则直接返回null
        if (ZFObjectUtils.isNullOrEmpty(value)) {
            return null;
        }

        Date date;
        // Keeps only the digits, so "2016-11-08" becomes "20161108" and "2016-11-08 10:20:30"
        // becomes 14 digits.
        ArrayList<String> noTimeChar = new ArrayList<>();
        String pattern = "\\d";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(value);
        while (m.find()) {
            noTimeChar.add(m.group());
        }
        String noTimeAll = TextUtils.join("", noTimeChar.toArray());

        // 按数字位数选择格式 8位为日期 14位为日期时间
        if (noTimeAll.length() == 8) {
            date = GetDate(noTimeAll, "yyyyMMdd");
        } else if (noTimeAll.length() == 14) {
            date = GetDate(noTimeAll, "yyyyMMddHHmmss");
        } else {
            // Any other digit count gives null.
            date = null;
        }

        return date;
    }

    /**
     * 字符串时间匹配输出
     *
     * @param value   时间字符串
     * @param pattern 时间格式化文本
     * @return Date  时间对象
     */
    public static Date GetDate(String value, String pattern) {
        //如果时间字符串为空或null 则直接返回null
        if (ZFObjectUtils.isNullOrEmpty(value)) {
            return null;
        }

        Date date;
        // A new formatter per call keeps this method usable from several threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            // SimpleDateFormat is lenient by default, so "20161340" rolls over to a later date
            // instead of failing.
            date = format.parse(value);
        } catch (ParseException e) {
            ZFLogUtils.println(TAG, e.getMessage());
            date = null;
        }
        return date;
    }

    /**
     * 字符串时间匹配输出
     *
     * @param value 时间字符串
     * @param sdf   时间格式化工具
     * @return Date  时间对象
     */
    public static Date GetDate(String value, SimpleDateFormat sdf) {
        //如果时间字符串为空或null 则直接返回null
        if (ZFObjectUtils.isNullOrEmpty(value)) {
            return null;
        }

        Date date;
        try {
            // The caller owns sdf; a shared instance must not be used from several threads at
            // once.
            date = sdf.parse(value);
        } catch (ParseException e) {
            ZFLogUtils.println(TAG, e.getMessage());
            date = null;
        }
        return date;
    }

    /**
     * 年月日拼装成时间对象
     *
     * @param year  年份
     * @param month 月份
     * @param day   日期
     * @return Date  时间对象
     */
    public static Date GetDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based (January is 0). Hour, minute and second keep the current time
        // because only the date fields are set.
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * 写入时间戳、时间信息类
     *
     * @param date 时间
     * @return Calendar 类
     */
    public static Calendar GetCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 写入时间戳、时间信息类
     *
     * @param value 时间字符串
     * @return 返回时间信息类
     */
    public static Calendar GetCalendar(String value) {
        Calendar calendar = Calendar.getInstance();
        Date date = GetDate(value);
        if (date == null) {
            // An unparseable string gives null, not a Calendar set to now.
            return null;
        }
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 写入时间戳、时间信息类
     *
     * @param value   时间
     * @param pattern 时间格式化文本
     * @return 返回时间信息类
     */
    public static Calendar GetCalendar(String value, String pattern) {
        //如果时间字符串为空或null 则直接返回null
        if (ZFObjectUtils.isNullOrEmpty(value)) {
            return null;
        }

        //如果时间转换错误 则返回null
        Calendar calendar = Calendar.getInstance();
        Date date = GetDate(value, pattern);
        if (date == null) {
            return null;
        }
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 显示时间
     *
     * @param date   时间对象
     * @param format 格式字符串 "yyyy/MM/dd HH:mm:ss"
     * @return 输出时间字符串
     */
    public static String DspDate(Date date, String format) {
        //如果时间对象为null 则直接返回空字符串
        if (date == null) {
            return "";
        }

        // Uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
