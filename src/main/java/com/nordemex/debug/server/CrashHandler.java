/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the handler that
 * was there before. On a crash it writes device details and the stack traces to a timestamped log
 * file under the crash folder. It then shows a toast from a new looper thread, waits two seconds
 * and kills the process. init must be called to install the handler, and setCrashFolder must be
 * called before a crash for anything to be logged. Without a folder, the crash goes to the earlier
 * handler, or the process is killed if there was none.
 */
package com.nordemex.debug.server;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.nordemex.core.helper.ZFHelperCommon;
import com.nordemex.core.utils.ZFAppUtils;
import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.core.utils.ZFLogUtils;
import com.nordemex.core.utils.ZFPhoneUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final String TAG = "CrashHandler";

    private Context mContext;
    /**
     * Handler in place before init; crashes that this class does not log are passed on to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Base folder for crash logs; while it is null, handleException returns false and nothing is
     * written.
     */
    private String mCrashFolder;

    public CrashHandler(Context context) {
        mContext = context;
    }

    public void init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setCrashFolder(String crashFolder) {
        mCrashFolder = crashFolder;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        boolean handled = handleException(throwable);
        // The earlier handler runs only when logging failed; if logging succeeded, or no earlier
        // handler exists, the process is ended here instead.
        if (!handled && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            // Give the toast time to show before killing the process
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        boolean result = saveCrashInfo2File(ex);
        if (result) {
            // A Toast needs a Looper on the calling thread, so a new thread prepares one and runs
            // the loop while uncaughtException sleeps.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(mContext, "很抱歉，程序出现异常，即将退出", Toast.LENGTH_LONG).show();
                    Looper.loop(); //启动消息循环处理
                }
            }.start();
            return true;
        }
        return false;
    }

    private String getError(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Prints each cause's own stack trace after the top one, following getCause until it
        // returns null.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return writer.toString();
    }

    private boolean saveCrashInfo2File(Throwable ex) {

        // No folder configured means nothing is logged and uncaughtException falls back to the
        // earlier handler.
        if (mCrashFolder == null) {
            return false;
        }

        StringBuffer info = new StringBuffer();
        info.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>START");

        info.append("DeviceBrand:" + ZFPhoneUtils.getDeviceBrand(mContext) + "\n");
        info.append("DeviceVersion:" + ZFPhoneUtils.getDeviceVersion() + "\n");
        info.append("OSVersion:" + ZFPhoneUtils.getOSVersion() + "\n");
        info.append("AppVersion:" + ZFAppUtils.getAppVersionName(mContext) + "\n");
        info.append("Error:" + getError(ex));

        info.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>END");

        try {
            long timestamp = System.currentTimeMillis();
            String time = ZFHelperCommon.DspDate(new Date(), "yyyyMMdd-HHmmss");
            // The name is the formatted local time, a dash, the epoch milliseconds and .log, so
            // two crashes in the same second still get distinct files.
            String fileName = time + "-" + timestamp + ".log";
            // When external storage is not mounted no file is written, yet true is still returned,
            // so the toast and exit still happen.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Logs go to a Crash subfolder of mCrashFolder, which is created with its parents
                // if missing.
                String path = ZFFileUtils.combinePath(mCrashFolder, "Crash/").getAbsolutePath();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(new File(path, fileName));
                fos.write(info.toString().getBytes());
                Log.i(TAG, "saveCrashInfo2File: " + info.toString());
                fos.close();
            }
            return true;
        } catch (Exception e) {
            // A failed write is logged and reported as false, so uncaughtException defers to the
            // earlier handler when one exists.
            ZFLogUtils.e(TAG, e.getMessage());
        }
        return false;
    }

}
