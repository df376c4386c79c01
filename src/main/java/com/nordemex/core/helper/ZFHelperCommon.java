package com.nordemex.core.helper;

import com.nordemex.core.utils.ZFDateUtils;

import java.util.Date;

/**
 * Older name of the common helpers; the work is done by ZFDateUtils.
 */
public final class ZFHelperCommon {

    private ZFHelperCommon() {
        throw new Error("无法创建实例");
    }

    public static String DspDate(Date date, String format) {
        return ZFDateUtils.DspDate(date, format);
    }
}
