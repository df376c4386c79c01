package com.nordemex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * Static-only utility; the private constructor throws so the class is never instantiated.
 */
public final class ZFAppUtils {
    private static final String TAG = "AppUtils";

    private ZFAppUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 通过包管理器，获取应用程序的版本号
     *
     * @param mContext 上下文
     * @return 返回应用的版本号
     */
    public static int getAppVersionCode(Context mContext) {
        // Stays -1 when the package lookup fails.
        int versionCode = -1;
        PackageManager packageManager;
        PackageInfo packageInfo;
        try {
            //get the info from the currently running application
            packageManager = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ZFLogUtils.d(TAG, e.getMessage());
        }
        return versionCode;
    }

    /**
     * 通过包管理器，获取应用程序的版本名称
     *
     * @param mContext 上下文
     * @return 返回应用的版本名称
     */
    public static String getAppVersionName(Context mContext) {
        // Stays "" when the package lookup fails.
        String versionName = "";
        PackageManager packageManager;
        PackageInfo packageInfo;
        try {
            //get the info from the currently running application
            packageManager = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ZFLogUtils.d(TAG, e.getMessage());
        }
        return versionName;
    }

    /**
     * 单位KB为长整型 获取安装应用程序最大内存占用
     *
     * @return 返回应用的最大内存（KB）
     */
    public static long getMaxMemory() {
        // Bytes to KB. For example, 268435456 / 1024 = 262144.
        return Runtime.getRuntime().maxMemory() / 1024;
    }

    /**
     * 获取内部存储 cache 路径
     *
     * @param context 上下文
     * @return 路径
     */
    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * 获取內部存储 files 路径
     *
     * @param context 上下文
     * @return 路径
     */
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * 获取外部存储 cache 路径
     *
     * @param context 上下文
     * @return 路径
     */
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * 获取外部存储 files 路径
     *
     * @param context 上下文
     * @return 路径
     */
    public static File getExternalFilesDir(Context context) {
        // A null type gives the root of the app's external files directory. External directories
        // can be null when storage is unavailable.
        return context.getExternalFilesDir(null);
    }

    /**
     * 关闭键盘必须阻止窗口冲突
     *
     * @param act 当前 activity
     */
    public static void closeInputMethod(Activity act) {
        // With no focused view there is no window token to hide from, so nothing happens.
        View view = act.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) (act.getApplicationContext())
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏系统虚拟按键
     *
     * @param window 窗口
     */
    public static void hideSystemUI(Window window) {
        View decorView = window.getDecorView();
        // The LAYOUT_* flags keep content laid out full-screen, so it does not resize as the bars
        // toggle. IMMERSIVE_STICKY lets an edge swipe show the bars briefly before they hide
        // again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY           //防止用户第一次看到虚拟按键后导致的UI跳动
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//隐藏虚拟按键
                | View.SYSTEM_UI_FLAG_FULLSCREEN);                                              //隐藏所有系统界面
    }

    /**
     * 显示系统虚拟按键
     *
     * @param window 窗口
     */
    public static void showSystemUI(Window window) {
        View decorView = window.getDecorView();
        // The layout flags are kept so content stays behind the bars and does not jump; only the
        // hide flags are cleared.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 检查应用是否安装
     *
     * @param context     Context
     * @param packageName 完整package name
     * @return true为安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // The NameNotFoundException is the only "not installed" signal, so packages this app
        // cannot see also report false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动应用设置页面
     *
     * @param context 上下文
     */
    public static void startSettings(Context context) {
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is required when context is not an Activity.
        context.startActivity(localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
