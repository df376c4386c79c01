/*
 * Sets a view's width or height in pixels through its layout params.
 */
package com.nordemex.core.utils;

import android.view.View;
import android.view.ViewGroup;

public final class ZFViewUtils {

    private ZFViewUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 设置控件宽度（像素）
     */
    public static void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without a parent may have no params yet. The other dimension then defaults to
        // WRAP_CONTENT here and to MATCH_PARENT in setViewHeight.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        // setLayoutParams requests a new layout, so the change shows even when the existing params
        // object was edited in place.
        view.setLayoutParams(params);
    }

    /**
     * 设置控件高度（像素）
     */
    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }
}
