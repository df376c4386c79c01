/*
 * Builds menu dialogs and shows toasts at the top, center or bottom of the screen with a custom
 * layout. One toast per position is created on its first use and cached in a static field, then
 * reused for later messages by replacing its text; mToast points at whichever was shown last. Menu
 * dialogs wrap a ZFDialogBeanMenu, which holds the items, the listener and an optional title, in a
 * ZFDialogFragment.
 */
package com.nordemex.core.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.nordemex.core.R;
import com.nordemex.ui.Dialog.ZFDialogBeanMenu;
import com.nordemex.ui.Dialog.ZFDialogFragment;

import java.util.Collection;

/**
 * 界面提示对话框 类
 */
public final class ZFDialogUtils {
    private final static String TAG = "ZFDialogUtils";
    /**
     * Last toast shown, whichever position it belongs to.
     */
    private static Toast mToast;
    /**
     * Per-position toasts, each built on its first show and never reset in this class.
     */
    private static Toast mToastTop;
    private static Toast mToastCenter;
    private static Toast mToastBottom;

    private ZFDialogUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 创建通用菜单对话框
     *
     * @param menuItems 菜单列表
     * @return 对话框界面
     */
    public static ZFDialogFragment createDialogMenu(Collection<? extends CharSequence> menuItems, ZFDialogBeanMenu.OnClickListener listener) {
        return createDialogMenu(null, menuItems, listener);
    }

    public static ZFDialogFragment createDialogMenu(String title, Collection<? extends CharSequence> menuItems, ZFDialogBeanMenu.OnClickListener listener) {
        ZFDialogBeanMenu mMenu = new ZFDialogBeanMenu(menuItems, listener);
        mMenu.setTitle(title);
        return new ZFDialogFragment(mMenu);
    }

    /**
     * 对话框显示信息
     *
     * @param context  上下文
     * @param msg      输出信息
     * @param duration 消息显示时长 实际是定义Toast类的静态常量 Toast.LENGTH_SHORT 短显示0或Toast.LENGTH_LONG 长显示1
     */
    public static void showToastTop(Context context, String msg, int duration) {
        showToast(context, msg, duration, Gravity.TOP);
    }

    /**
     * 对话框显示信息
     *
     * @param context  上下文
     * @param msg      输出信息
     * @param duration 消息显示时长 实际是定义Toast类的静态常量 Toast.LENGTH_SHORT 短显示0或Toast.LENGTH_LONG 长显示1
     */
    public static void showToastCenter(Context context, String msg, int duration) {
        showToast(context, msg, duration, Gravity.CENTER);
    }

    /**
     * 对话框显示信息
     *
     * @param context  上下文
     * @param msg      输出信息
     * @param duration 消息显示时长 实际是定义Toast类的静态常量 Toast.LENGTH_SHORT 短显示0或Toast.LENGTH_LONG 长显示1
     */
    public static void showToastBottom(Context context, String msg, int duration) {
        showToast(context, msg, duration, Gravity.BOTTOM);
    }

    /**
     * 屏幕弹出信息
     *
     * @param context  当前界面上下文 不可Application上下文 影响虚拟按键显示效果
     * @param msg      信息
     * @param duration 显示时长 实际是定义Toast类的静态常量 Toast.LENGTH_SHORT 短显示0或Toast.LENGTH_LONG 长显示1
     * @param gravity  位置 实际是定义的静态常量 Gravity.CENTER 中间或Gravity.BOTTOM 底部或 Gravity.TOP 顶部
     */
    public static void showToast(Context context, String msg, int duration, int gravity) {
        // A gravity other than TOP, CENTER or BOTTOM matches no branch, so nothing is shown.
        if (gravity == Gravity.TOP) {
            if (mToastTop == null) {
                // The cached toast keeps the context and duration from this first call; later
                // calls only change the text, so a different duration or context passed afterwards
                // is not applied.
                mToastTop = Toast.makeText(context, msg, duration);
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // All three positions use this same layout; only gravity and offset differ.
                View toastRoot = inflater.inflate(R.layout.layout_dialog_toast, null);
                mToastTop.setView(toastRoot);
                // Offset of 64 dp from the top edge, converted to pixels for the screen density;
                // the bottom toast uses the same offset from its own edge.
                mToastTop.setGravity(gravity, 0, ZFScreenUtils.convertDpToPx(context, 64));
            }
            mToast = mToastTop;
            // Setting the text before show() makes a reused toast display the new message; on the
            // first call it repeats the text makeText already set.
            mToast.setText(msg);
            mToast.show();
        } else if (gravity == Gravity.CENTER) {
            if (mToastCenter == null) {
                mToastCenter = Toast.makeText(context, msg, duration);
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View toastRoot = inflater.inflate(R.layout.layout_dialog_toast, null);
                mToastCenter.setView(toastRoot);
                // The centered toast gets no vertical offset.
                mToastCenter.setGravity(gravity, 0, 0);
            }
            mToast = mToastCenter;
            mToast.setText(msg);
            mToast.show();
        } else if (gravity == Gravity.BOTTOM) {
            if (mToastBottom == null) {
                mToastBottom = Toast.makeText(context, msg, duration);
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View toastRoot = inflater.inflate(R.layout.layout_dialog_toast, null);
                mToastBottom.setView(toastRoot);
                mToastBottom.setGravity(gravity, 0, ZFScreenUtils.convertDpToPx(context, 64));
            }
            mToast = mToastBottom;
            mToast.setText(msg);
            mToast.show();
        }
    }

}
