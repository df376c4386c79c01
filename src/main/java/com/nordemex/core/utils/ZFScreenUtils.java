/*
 * Screen size in pixels and dp-to-pixel conversion, all taken from the context's display metrics.
 */
package com.nordemex.core.utils;

import android.content.Context;

public final class ZFScreenUtils {

    private ZFScreenUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 获取屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度（像素）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int convertDpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest. For example, 10 dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, which becomes 26 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
