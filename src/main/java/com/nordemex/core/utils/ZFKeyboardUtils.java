/*
 * Reports the soft keyboard's height and hides it. The listener works out how much of the window's
 * bottom is covered each time the content view is laid out. It calls back only when that height
 * changes. Hiding is handed to ZFAppUtils.closeInputMethod.
 */
package com.nordemex.core.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ZFKeyboardUtils {

    private ZFKeyboardUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 软键盘高度变化监听
     */
    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        ZFAppUtils.closeInputMethod(activity);
    }

    /**
     * 监听软键盘：内容视图每次布局时计算窗口被遮住的高度，变化时回调（0 为隐藏）
     */
    public static void registerSoftInputChangedListener(final Activity activity, final OnSoftInputChangedListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        // A one-element array lets the anonymous listener update a captured local. It holds the
        // last height reported and starts at 0, so nothing is reported until part of the window is
        // covered.
        final int[] last = {0};
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View decor = activity.getWindow().getDecorView();
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                // The covered height is the root height minus the bottom of the visible frame,
                // floored at 0. For example, a root of 2340 px with the visible frame ending at
                // 1500 gives 840.
                int height = Math.max(0, decor.getRootView().getHeight() - visible.bottom);
                // Global layout fires on every relayout, so only a changed height reaches the
                // listener.
                if (height != last[0]) {
                    last[0] = height;
                    listener.onSoftInputChanged(height);
                }
            }
        });
    }
}
