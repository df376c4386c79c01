package com.nordemex.core.utils;

import java.text.DecimalFormat;

public final class ZFDecimalUtils {
    private final static String TAG = "ZFDecimalUtils";

    private ZFDecimalUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 显示浮点型
     *
     * @param value  需要显示的数据
     * @param format 格式字符串 "#,##0.00" 默认 |"0" "0.00" "#.00" "#,##0.00"
     * @return 输出显示字符串
     */
    public static String DspMoney(double value, String format) {
        //如果数据为空 则直接返回空字符串
        if (ZFObjectUtils.isNullOrEmpty(value)) {
            return "";
        }

        // Symbols follow the default locale, and rounding is HALF_EVEN. For example, 0.125 with
        // "0.00" gives "0.12".
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }

    /**
     * 显示长整型
     *
     * @param value  需要显示的数据
     * @param format 格式字符串 "#,##0.00" 默认 |"0" "0.00" "#.00" "#,##0.00"
     * @return 输出显示字符串
     */
    public static String DspMoney(long value, String format) {
        if (ZFObjectUtils.isNullOrEmpty(value)) {
            return "";
        }

        // Same locale symbols and rounding as the double overload.
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }
}
